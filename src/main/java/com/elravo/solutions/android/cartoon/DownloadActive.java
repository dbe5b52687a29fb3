/*
 * Downloads files over HTTP into a hidden ".saysomethingserver" folder on external storage, and
 * can unpack zip archives there. Each public download method first sends a POST to read the status
 * code and content length, then shuts that client down. It then sizes the target file and hands
 * off to a run method. The run method sends a second POST with a Range header and streams the body
 * into the file. Integer codes report the outcome: 1 means success and negative values mean
 * failure. The isPause field is read inside both streaming loops, and
 * Parameter.IS_NOTCOMPLETED_FILE names a video or image download that has not finished.
 */
package com.elravo.solutions.android.cartoon;

import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class DownloadActive {
	
	/**
	 * When true during streaming, every chunk triggers a fresh ranged request from
	 * downloadPosition and a seek back to that offset before reading continues.
	 */
	boolean isPause ;
	
	/***
	 *     For Download All files from server 
	 */
		public int downloadFileToSD(String serverPath, String filename, String dirname, String downloadtype) throws Exception {
			
		   			 // Stays -2 when the probe is not HTTP 200 or anything throws; otherwise it
		   			 // takes the code returned by runFile.
		   			 int returnstatus = -2;
		   			 
		             try {
		   	             URL url = new URL(serverPath);
		   			 HttpClient httpclient = new DefaultHttpClient();
		   			 // The connect timeout is 10000 ms for both the probe and the transfer client;
		   			 // the resume path uses 20000 ms.
		   			 HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
		             HttpPost httppost = new HttpPost(serverPath);
		             HttpResponse response = null;
		   	         
		   	         response = httpclient.execute(httppost);
		   	         
		   	         if(response.getStatusLine().getStatusCode() == 200){
		   	         
				   	            // The probe's content length sizes the file, and its connection
				   	            // manager is shut down here because runFile opens its own client
				   	            // for the transfer.
				   	            long filelen=response.getEntity().getContentLength();
				   	            httpclient.getConnectionManager().shutdown();
				   	            
				   				File file = null;
				   				// A null dirname places the file directly in .saysomethingserver;
				   				// otherwise the file goes into that named subfolder.
				   				if(dirname == null)
				   				   file = new File(Environment.getExternalStorageDirectory()+File.separator+".saysomethingserver",filename);
				   				else
				   				   file = new File(Environment.getExternalStorageDirectory()+File.separator+".saysomethingserver"+File.separator+dirname,filename);
				   				
				   				// Only "downloadmp4" and "downloadpng" are recorded, so
				   				// Loading.onStop can delete a half-written file of those kinds;
				   				// "txt" downloads are not tracked.
				   				if(downloadtype.equals("downloadmp4") || downloadtype.equals("downloadpng")){
				   	            	Parameter.IS_NOTCOMPLETED_FILE = filename;
				   	            }
				   				
				   				// In "rws" mode, content and metadata are written synchronously,
				   				// and setLength reserves the full size before any data arrives.
				   				// For example, a filelen of 5000 gives a 5000-byte file that is
				   				// later filled in place.
				   				RandomAccessFile randOut = new RandomAccessFile(file, "rws");
				   				
				   	            randOut.setLength(filelen);
				   	            randOut.close();
				   	            
				   	            returnstatus = runFile(url, file, filelen, downloadtype );
		   	           
		   			 }else
		   				 httpclient.getConnectionManager().shutdown();
		             }
		   	         catch (Exception e) {
		             e.printStackTrace();
		             
		             Log.e("", "downloadFile error >>>" + e.getMessage());
		             
		         }               
		             return returnstatus;
		             
		  }
		/**
		 * Returns 1 when the stream reaches its end, -2 on an IOException or a failed resume
		 * request, and -99 otherwise.
		 */
		public int runFile(URL url, File file, long filelen,  String downloadtype){

			 Long startPosition = 0L;
	         Long endPosition = filelen;
	         Long downloadPosition = 0L;
	         int returnstatus;
	         RandomAccessFile randOut = null;
	         InputStream in = null;
	         try {
	        	 
	        	 HttpClient httpclient = new DefaultHttpClient();
	  			 HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
	        	 
	             HttpPost httppost = new HttpPost(url.toString());
	             
	             // With a filelen of 5000, the header becomes "bytes=0-5000", which asks for the
	             // body from offset 0 onward.
	             httppost.setHeader("Range", "bytes=" + startPosition + "-"+ endPosition);
	             
	             HttpResponse response = httpclient.execute(httppost);
	             
	             randOut = new RandomAccessFile(file, "rws");
	             
	             randOut.seek(startPosition);
	             
	             in = response.getEntity().getContent();
	             
	             // The buffer is 10 KB, and each write stores len bytes at the file pointer, which
	             // advances so successive chunks land back to back.
	             byte[] b = new byte[1024 * 10];
	             
	             int len;
	             
	             
	             
	             while ((len = in.read(b)) != -1) {
	            	
	            	 
	                 randOut.write(b, 0, len);
	                	 
	                 // The resume path builds a new client, asks for the range from
	                 // downloadPosition, seeks the file there, and the loop then reads from the
	                 // new stream.
	                 if(isPause){
	                 
	                	      try {
		            	    	
		            	    	  httpclient = new DefaultHttpClient();
		            	    	  HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 20000);
		            	    	  httppost = new HttpPost(url.toString());
		      	                
		      			          httppost.setHeader("Range", "bytes=" + downloadPosition + "-"+ endPosition);
		      			          response = httpclient.execute(httppost);
		            			  randOut.seek(downloadPosition);
		            			  in = response.getEntity().getContent();
		            	     
		            	    } catch (Exception e) {
		            		      e.printStackTrace();
		            		      return -2;
		            		  }
	                	 
	                 }
	                
	                
	             }
	             
	             if (len == -1) {//success
	            	  
	            	   // Clearing the marker tells Loading.onStop that the file is complete and
	            	   // must not be deleted.
	            	   Parameter.IS_NOTCOMPLETED_FILE = null;
	            	   returnstatus = 1;
		               
	             }else{//fail
	            	   returnstatus =  -99;
	             }
	             
	             in.close();
	             
	             randOut.close();
	             
	         }catch (IOException e) {
	              
	        	   e.printStackTrace();
	        	   return -2;
	         }finally {
	        	 // close skips nulls, so this works even when the request failed before the stream
	        	 // or the file was opened.
	        	 close(in);
	        	 close(randOut);
	         }
	         
	         return returnstatus;
	         
		}
		
	/***
	 *     For Download Full Version Zip Files
	 */
		public int downloadZip(String path,String gdir,String cdir) throws Exception {
			
			// Unlike downloadFileToSD, exceptions from the URL or the request propagate to the
			// caller. A non-200 status returns -1 instead of -2.
			URL url = new URL(path);
			HttpClient httpclient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
			HttpPost httppost = new HttpPost(path);
			HttpResponse response = null;
			int returnstatus = -2;
			
			response = httpclient.execute(httppost);
			
			if(response.getStatusLine().getStatusCode() == 200){
				
				long filelen=response.getEntity().getContentLength();
				httpclient.getConnectionManager().shutdown();
				// The file name is the text after the last slash, so ".../packs/a.zip" becomes
				// "a.zip", stored in SAYSOMETHING_ZIPFILES_FOLDER.
				String filename = path.substring(path.lastIndexOf("/") + 1);
				
				File file =new File(Environment.getExternalStorageDirectory()+File.separator+".saysomethingserver"+File.separator+Parameter.SAYSOMETHING_ZIPFILES_FOLDER,filename);
				
				RandomAccessFile randOut = new RandomAccessFile(file, "rws");
				
				randOut.setLength(filelen);
				randOut.close();
				
				Log.e("", "download fileszie>>>" + filelen);
				
				returnstatus = runZip(url, file, filelen,gdir,cdir);
				
			}else{
				httpclient.getConnectionManager().shutdown();
				Log.e("", "Connection >>> Timeout");
				
				returnstatus = -1;
			}
			
			return returnstatus;
		}
		
		/**
		 * Returns -2 if an IOException occurs during the transfer. After the transfer it returns
		 * 1, or -1 when extraction throws.
		 */
		public	int runZip(URL url, File file, long filelen, String gdir,String cdir){
			
			Long startPosition = 0L;
			Long endPosition = filelen;
			Long downloadPosition = 0L;
			int returnstatus = -2;
			RandomAccessFile randOut = null;
			InputStream in = null;
			try {
				
				HttpClient httpclient = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
				
				HttpPost httppost = new HttpPost(url.toString());
				
				httppost.setHeader("Range", "bytes=" + startPosition + "-"+ endPosition);
				
				HttpResponse response = httpclient.execute(httppost);
				
				randOut = new RandomAccessFile(file, "rws");
				
				randOut.seek(startPosition);
				
				in = response.getEntity().getContent();
				
				byte[] b = new byte[1024 * 10];
				
				int len;
				
				
				
				while ((len = in.read(b)) != -1) {
					
					
					
					randOut.write(b, 0, len);
					
					// Here a failed resume request is only logged and does not end the download
					// loop.
					if(isPause){
						
						try {
							
							httpclient = new DefaultHttpClient();
							HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 20000);
							httppost = new HttpPost(url.toString());
							
							httppost.setHeader("Range", "bytes=" + downloadPosition + "-"+ endPosition);
							response = httpclient.execute(httppost);
							randOut.seek(downloadPosition);
							in = response.getEntity().getContent();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}
				
				in.close();
				
				randOut.close();
				
				returnstatus = 1;
				
				// A null gdir extracts into .saysomethingserver itself. Otherwise the archive goes
				// into gdir, or into gdir/cdir when cdir is given.
				if(gdir == null){
					try{
						UnZipFolder(file.getAbsoluteFile().toString(),Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+".saysomethingserver");			  
						returnstatus = 1;
					}catch(Exception e){
						e.printStackTrace();
						returnstatus = -1;
					}
				}
				else if(gdir == null)
					returnstatus = 1;
				
				else{
					
					try{
						if(cdir == null)
							UnZipFolder(file.getAbsoluteFile().toString(),Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+".saysomethingserver"+File.separator+gdir);
						else
							UnZipFolder(file.getAbsoluteFile().toString(),Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+".saysomethingserver"+File.separator+gdir+File.separator+cdir);
						
						returnstatus = 1;
						
					}catch(Exception e){
						e.printStackTrace();
						returnstatus = -1;
					}
				}
				
			}catch (IOException e) {
				
				returnstatus = -2;
				e.printStackTrace();
				
			}finally {
				close(in);
				close(randOut);
			}
			
			return returnstatus;
			
		}
		
		/**
		 * Walks the archive entries in order. Directory entries become folders, and each file
		 * entry is created and filled from the entry's bytes. Every entry path is checked by
		 * entryFile before anything is written.
		 */
		public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
			
			Log.e("", "zipFileString>>>" + zipFileString);
			Log.e("", "outPathString>>>" + outPathString);
			
			ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
			FileOutputStream out = null;
			try {
				ZipEntry zipEntry;
				
				String szName = "";
				
				while ((zipEntry = inZip.getNextEntry()) != null) {
					
					szName = zipEntry.getName();
					
					if (zipEntry.isDirectory()) {
						
						// Directory entry names end in "/", so "pack/" is trimmed to "pack" before
						// the folder is resolved.
						szName = szName.substring(0, szName.length() - 1);
						File folder = entryFile(outPathString, szName);
						
						folder.mkdirs();
						
					} else {
						
						File file = entryFile(outPathString, szName);
						// An archive may list a nested file without its folder.
						file.getParentFile().mkdirs();
						file.createNewFile();
						
						// out is reassigned for each entry. Each stream is closed at the end of
						// its entry, and the finally block closes whichever one is still open
						// after an exception.
						out = new FileOutputStream(file);
						
						int len;
						
						byte[] buffer = new byte[1024];
						
						// ZipInputStream.read returns -1 at the end of the current entry, so this
						// loop copies exactly one entry's data.
						while ((len = inZip.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							out.flush();
						}
						
						out.close();
					}
				}
			} finally {
				close(out);
				close(inZip);
			}
		}
		
		/**
		 * Closes a stream while ignoring null and only logging an IOException, so finally blocks
		 * can pass streams that were never opened.
		 */
		private static void close(Closeable stream) {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Both paths are canonicalised, which resolves ".." and links, and the entry is accepted
		 * only if it equals the target or lies beneath it. For example, with target "/sd/x" and
		 * entry "../y", the entry resolves to "/sd/y" and throws. Appending the separator stops
		 * "/sd/xy" from matching "/sd/x".
		 */
		private static File entryFile(String outPathString, String szName) throws IOException {
			String basePath = new File(outPathString).getCanonicalPath();
			File file = new File(outPathString + File.separator + szName);
			String path = file.getCanonicalPath();
			if (!path.equals(basePath) && !path.startsWith(basePath + File.separator)) {
				throw new IOException("Zip entry outside target folder: " + szName);
			}
			return file;
		}
}
