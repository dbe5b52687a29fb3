// Stands in for the app's content server: serves content/ files and zips, counts votes, stores uploads.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

	private static ContentServer running;

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<String, Integer> votes = new HashMap<String, Integer>();

	private ContentServer(final File dataDir, final File uploadDir) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/content/", ex -> {
			String path = ex.getRequestURI().getPath();
			File file = new File(dataDir, path);
			File folder = new File(dataDir, path.replaceAll("\\.zip$", ""));
			if (path.contains(".."))
				answer(ex, 403, new byte[0]);
			else if (file.isFile())
				answer(ex, 200, Files.readAllBytes(file.toPath()));
			else if (path.endsWith(".zip") && folder.isDirectory())
				answer(ex, 200, zip(folder));
			else
				answer(ex, 404, new byte[0]);
		});
		server.createContext("/s/upload_content_vote.php", ex -> {
			String id = query(ex).get("id");
			int count;
			synchronized (votes) {
				count = votes.getOrDefault(id, 0) + 1;
				votes.put(id, count);
			}
			answer(ex, 200, String.valueOf(count).getBytes());
		});
		server.createContext("/s/upload_content.php", ex -> {
			String name = query(ex).get("name");
			if (name == null || name.contains("..")) {
				answer(ex, 403, new byte[0]);
				return;
			}
			uploadDir.mkdirs();
			Files.write(new File(uploadDir, name).toPath(), ex.getRequestBody().readAllBytes());
			answer(ex, 200, "1".getBytes());
		});
		server.setExecutor(pool);
		server.start();
	}

	public static synchronized ContentServer start(File dataDir, File uploadDir) {
		try {
			if (running == null)
				running = new ContentServer(dataDir, uploadDir);
			return running;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		synchronized (ContentServer.class) {
			server.stop(0);
			pool.shutdownNow();
			running = null;
		}
	}

	public int votes(String id) {
		synchronized (votes) {
			return votes.getOrDefault(id, 0);
		}
	}

	// the folder's own files (not its sub-folders) at the zip's top level, as DownloadActive.UnZipFolder unpacks them in place
	private static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		File[] files = folder.listFiles(File::isFile);
		Arrays.sort(files);
		for (File f : files) {
			zip.putNextEntry(new ZipEntry(f.getName()));
			zip.write(Files.readAllBytes(f.toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> map = new HashMap<String, String>();
		String q = ex.getRequestURI().getQuery();
		if (q != null)
			for (String pair : q.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
		return map;
	}

	// the whole body with its Content-Length; the app's Range header always asks for the whole file
	private static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) {
		start(new File("stubs/server-data"), new File("target/uploads"));
		System.out.println("content server on http://127.0.0.1:80/");
	}
}
