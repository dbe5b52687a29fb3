/*
 * Builds most paths from the external storage root, a work folder named in Parameter (private or
 * public) and up to three optional segments, all through sdFile. The check getters return null
 * when nothing is there, while the new getters create directories first. The file helpers copy,
 * delete and rename, and only copyMP4 reports a failure, as an IOException. Both text readers
 * share readTagged, which keeps the tagged lines of a file. The bitmap helpers decode a resource
 * or a file, then scale it through scaleBy or scaleBitmap; when the source is absent they return
 * null instead of throwing.
 */
package com.elravo.solutions.android.cartoon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers of the app: paths and files on external storage, the list.txt and top.txt
 * readers, date strings, and bitmaps decoded and scaled to the 640-pixel-wide design.
 */
public final class Util {

	private static final String LOG_TAG = "Util";
	/**
	 * getCurDateTimeStr and compareDateTimeRange share this pattern, so any string the first
	 * produces can be parsed by the second.
	 */
	private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Only builds the path and never touches the disk; null segments are skipped, so (folder,
	 * null, "x", null) gives folder/x.
	 */
	private static File sdFile(String folder, String a, String b, String c) {
		File f = new File(Environment.getExternalStorageDirectory(), folder);
		for (String s : new String[] {a, b, c})
			if (s != null) f = new File(f, s);
		return f;
	}

	public static String checkDirPathFromSD(String folder, String a, String b, String c) {
		File f = sdFile(folder, a, b, c);
		// Uses exists rather than isDirectory, so this also finds plain files, which is how
		// getFilePathFromSD and getTopMP4PathFromSD use it.
		return f.exists() ? f.getAbsolutePath() : null;
	}

	public static String newDirPathFromSD(String folder, String a, String b, String c, boolean create) {
		File f = sdFile(folder, a, b, c);
		// When create is false nothing is made; null comes back if the path still isn't a
		// directory, for example because a plain file has that name.
		if (create && !f.isDirectory()) f.mkdirs();
		return f.isDirectory() ? f.getAbsolutePath() : null;
	}

	public static void createGroupDir(String name) {
		newDirPathFromSD(Parameter.SAYSOMETHING_WORK_FOLDER_PRI, name, null, null, true);
	}

	public static String getFilePathFromSD(String relative) {
		// Null when the file is missing, unlike the public getter below.
		return checkDirPathFromSD(Parameter.SAYSOMETHING_WORK_FOLDER_PRI, relative, null, null);
	}

	public static String getWorkPathFromSDPUB() {
		return newDirPathFromSD(Parameter.SAYSOMETHING_WORK_FOLDER_PUB, null, null, null, true);
	}

	public static String getFilePathFromSDPUB(String name) {
		// Returns the path whether or not the file exists; UploadVideo and deleteMP4File rely on
		// getting a path to pass on.
		return sdFile(Parameter.SAYSOMETHING_WORK_FOLDER_PUB, name, null, null).getAbsolutePath();
	}

	public static String NewMP4PathFromSDPUB(String name) {
		// Calls getWorkPathFromSDPUB first, so the public folder exists before the new file's path
		// is handed out.
		return getWorkPathFromSDPUB() + File.separator + name;
	}

	public static String getTopMP4PathFromSD(String name) {
		return checkDirPathFromSD(Parameter.SAYSOMETHING_WORK_FOLDER_PRI, Parameter.SAYSOMETHING_TOP_FOLDER, name, null);
	}

	public static String getTopIconPathFromSD(String name) {
		// Icons and videos live in the same top folder, so only the name tells them apart.
		return getTopMP4PathFromSD(name);
	}

	public static String NewTopMP4PathFromSD(String name) {
		return newDirPathFromSD(Parameter.SAYSOMETHING_WORK_FOLDER_PRI, Parameter.SAYSOMETHING_TOP_FOLDER, null, null, true) + File.separator + name;
	}

	public static String getAudioFilePath(String name) {
		return newDirPathFromSD(Parameter.SAYSOMETHING_WORK_FOLDER_PRI, null, null, null, true) + File.separator + name;
	}

	public static String copyMP4(String topName, String newName) throws IOException {
		// The destination path is worked out first, which also creates the public folder that the
		// FileOutputStream below writes into.
		String path = NewMP4PathFromSDPUB(newName);
		// If the top file is missing, this throws FileNotFoundException before the destination
		// file is opened.
		InputStream in = new FileInputStream(sdFile(Parameter.SAYSOMETHING_WORK_FOLDER_PRI, Parameter.SAYSOMETHING_TOP_FOLDER, topName, null));
		OutputStream out = new FileOutputStream(path);
		try {
			byte[] buffer = new byte[1024];
			int read;
			// Copies in 1 KB chunks, writing only the bytes each read returned, so the last
			// partial chunk isn't padded; an existing destination is overwritten.
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
		} finally {
			in.close();
			out.close();
		}
		return path;
	}

	public static void deleteMP4File(String name) {
		// The boolean result of delete is ignored, so a missing file is a silent no-op.
		new File(getFilePathFromSDPUB(name)).delete();
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	public static void deleteDirectory(String path) {
		// listFiles returns null for a missing path or a plain file, so those cases skip straight
		// to the single delete below.
		File[] files = new File(path).listFiles();
		if (files != null)
			for (File f : files) {
				// Depth first, because File.delete fails on a directory that still has entries;
				// the directory itself goes last.
				if (f.isDirectory()) deleteDirectory(f.getAbsolutePath());
				else f.delete();
			}
		new File(path).delete();
	}

	public static void renameFile(String from, String to) {
		// The boolean result of renameTo is ignored, so the caller can't tell whether the move
		// happened.
		new File(from).renameTo(new File(to));
	}

	/**
	 * Deletes the combined sticker frames "ckwNN_camera.png" MouthBounces2 writes into the private
	 * folder.
	 */
	public static void deleteMouthListBySticker() {
		// Looks at the top level of the private folder only; "ckw01_camera.png" matches the
		// pattern, while "ckw01_camera.png.bak" does not.
		File[] files = sdFile(Parameter.SAYSOMETHING_WORK_FOLDER_PRI, null, null, null).listFiles();
		if (files == null) return;
		for (File f : files)
			if (f.getName().matches("ckw\\d+_camera\\.png")) f.delete();
	}

	// The lines of the file that start with "tag,", without that prefix; null when the file is missing.
	private static List<String> readTagged(String path, String tag) {
		File f = new File(path);
		// A missing file gives null, while an existing file with no matching lines gives an empty
		// list; callers can tell the two apart.
		if (!f.exists()) return null;
		List<String> list = new ArrayList<String>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				// Lines are trimmed before matching, so " g,ckw1,A " yields "ckw1,A"; a bare "g"
				// with no comma is skipped.
				if (line.startsWith(tag + ",")) list.add(line.substring(tag.length() + 1));
			}
			br.close();
		} catch (IOException e) {
			Log.e(LOG_TAG, "read " + path + " failed", e);
			// A read error drops the lines already collected and returns null rather than a
			// partial list.
			return null;
		}
		return list;
	}

	/**
	 * list.txt: "v" gives {v=version}, "b" gives {b=whole line}; "g", "c" and "cf" are keyed by
	 * their second field with the whole line as the value, in file order.
	 */
	public static Map<String, String> ReadListTxtCSVfromSD(String path, String tag) {
		List<String> lines = readTagged(path, tag);
		if (lines == null) return null;
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String rest : lines) {
			// "v" and "b" each use a single key, so when the tag repeats, the last line wins.
			if (tag.equals("v")) map.put("v", rest);
			else if (tag.equals("b")) map.put("b", tag + "," + rest);
			else map.put(rest.split(",")[0], tag + "," + rest);
		}
		return map;
	}

	/**
	 * top.txt: "v" gives the version as the first entry, "t" the entries in file order, each the
	 * line without its "t,".
	 */
	public static List<String> ReadTopTxtCSVfromSD(String path, String tag) {
		// Only tagged lines are returned, so the "v" list normally holds one entry and the "t"
		// list holds the entries.
		return readTagged(path, tag);
	}

	public static String getCurDateTimeStr() {
		return new SimpleDateFormat(DATETIME_FORMAT, Locale.US).format(new Date());
	}

	/**
	 * Milliseconds from earlier to later (both from getCurDateTimeStr); an unreadable date counts
	 * as far apart.
	 */
	public static long compareDateTimeRange(String earlier, String later) {
		// A new SimpleDateFormat is made on every call because the class isn't thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_FORMAT, Locale.US);
		try {
			// From 10:00:00 to 10:01:30 on the same day gives 90000; a later value that comes
			// before the earlier one gives a negative result.
			return sdf.parse(later).getTime() - sdf.parse(earlier).getTime();
		} catch (ParseException e) {
			Log.e(LOG_TAG, "compareDateTimeRange: " + e.getMessage());
			return Long.MAX_VALUE;
		}
	}

	public static String getCurDateStr() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public static String dateToString(Date date) {
		// Fourteen digits with no separators, so the result can be used inside file names.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date);
	}

	private static Bitmap decodeRes(Context context, int resId) {
		// A resource id of 0 means "none" and returns null instead of letting decodeResource fail.
		return resId == 0 ? null : BitmapFactory.decodeResource(context.getResources(), resId);
	}

	private static Bitmap decodeFile(String path) {
		return (path == null || !new File(path).exists()) ? null : BitmapFactory.decodeFile(path);
	}

	/**
	 * The rate applies to both sides and each side is rounded, e.g. 640 by 100 at 1.125 becomes
	 * 720 by 113, since 112.5 rounds up.
	 */
	private static Bitmap scaleBy(Bitmap bp, float rate) {
		if (bp == null) return null;
		return scaleBitmap(bp, Math.round(bp.getWidth() * rate), Math.round(bp.getHeight() * rate));
	}

	public static Bitmap scaleBitmap(Bitmap bp, int w, int h) {
		// Passing true turns on bilinear filtering when the size changes.
		return bp == null ? null : Bitmap.createScaledBitmap(bp, w, h, true);
	}

	public static Bitmap resizeBitmapForScreen(Context context, int resId, int screenWidth) {
		// The float cast stops integer division: 720 / 640 would otherwise be 1.
		return scaleBy(decodeRes(context, resId), (float) screenWidth / Parameter.full_w);
	}

	// The banner, as wide as the screen.
	public static Bitmap resizeBitmapToScreenWidth(Context context, int resId, int screenWidth) {
		Bitmap bp = decodeRes(context, resId);
		// The rate is worked out from the bitmap's own width, so the result is exactly screenWidth
		// wide and the height keeps the aspect ratio.
		return bp == null ? null : scaleBy(bp, (float) screenWidth / bp.getWidth());
	}

	public static Bitmap resizeBitmapForScreenFromSD(Context context, String path, int screenWidth) {
		return resizeBitmapForScreenFromSD(context, path, screenWidth, Parameter.full_w);
	}

	public static Bitmap resizeBitmapForScreenFromSD(Context context, String path, int screenWidth, int baseWidth) {
		// baseWidth is the width the picture was drawn for; the overload above passes the design
		// width.
		return scaleBy(decodeFile(path), (float) screenWidth / baseWidth);
	}

	public static Bitmap resizeBitmapToSize(Context context, int resId, int w, int h) {
		// Both sides are given directly, so the aspect ratio isn't kept.
		return scaleBitmap(decodeRes(context, resId), w, h);
	}

	public static Bitmap resizeBitmapToSizeFromSD(Context context, String path, int w, int h) {
		return scaleBitmap(decodeFile(path), w, h);
	}

	// The mouth frame at the sticker's size (210 by 275) times the sticker's zoom rate, as shown.
	public static Bitmap resizeMouthBitmap(Context context, int resId, float rate) {
		return scaleBitmap(decodeRes(context, resId), Math.round(Parameter.MOUTH_STICKER_WIDTH * rate),
				Math.round(Parameter.MOUTH_STICKER_HEIGHT * rate));
	}

	public static Bitmap resizeMouthBitmapFromSD(Context context, String path, float rate) {
		// Same size rule as resizeMouthBitmap, but the frame comes from a file and is null when
		// the path is missing.
		return scaleBitmap(decodeFile(path), Math.round(Parameter.MOUTH_STICKER_WIDTH * rate),
				Math.round(Parameter.MOUTH_STICKER_HEIGHT * rate));
	}

	/**
	 * A photo decoded with the largest power-of-two sample size that still covers the screen,
	 * then scaled to the screen's width.
	 */
	public static Bitmap resizeBitmapFromCamera(Context context, String path, int screenWidth, int screenHeight) {
		if (path == null || !new File(path).exists()) return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		// The sample size doubles only while the next halving still covers both screen sides. For
		// a 4000 by 3000 photo on a 720 by 1280 screen, 2 gives 2000 by 1500, which covers both; 4
		// would give a height of 750, which is under 1280, so the size stays 2.
		while (opts.outWidth / (opts.inSampleSize * 2) >= screenWidth && opts.outHeight / (opts.inSampleSize * 2) >= screenHeight)
			opts.inSampleSize *= 2;
		opts.inJustDecodeBounds = false;
		Bitmap bp = BitmapFactory.decodeFile(path, opts);
		// The decoded bitmap is then scaled to the exact screen width: in the example, 2000 by
		// 1500 times 0.36 becomes 720 by 540.
		return bp == null ? null : scaleBy(bp, (float) screenWidth / bp.getWidth());
	}
}
