/*
 * Serves resource bytes from a local cache directory (resPath), with a fallback to the bundled
 * assets only for favicon requests. It also offers blocking HTTP helpers that return their results
 * through list[0] of a caller-supplied array. On failure those helpers leave that slot untouched.
 */
package cc.com.privitia.managers;

import android.content.res.AssetManager;
import android.util.Log;

import cc.com.privitia.Global;
import cc.com.privitia.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResManager {
	private static final String TAG = "ResManager";
	public static String resPath;
	
	public static byte[] getRes(String url){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// resPath is a static that must be set before use; the url is simply appended to it.
		String localPath = resPath+url;
		if(isInsideResPath(localPath) && FileUtils.isFileExist(localPath)){
			try {
				File file = new File(localPath);
			      FileInputStream is = new FileInputStream(file);
					byte[] buf = new byte[1024];
					int length;

					while ((length = is.read(buf)) != -1) {
						 bos.write(buf, 0, length);
					}
					is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Only favicon URLs fall back to assets; any other file missing from the cache gives
			// an empty result.
			if(url.indexOf("favicon.ico")!=-1){
				AssetManager assetManager = Global.main.getAssets();
			    byte[] buf = new byte[1024];
			    // Drops the first character, so "/favicon.ico" becomes the asset name
			    // "favicon.ico".
			    String name = url.substring(1, url.length());
			    try {
			    	  InputStream is = assetManager.open(name);	
						int length;

						while ((length = is.read(buf)) != -1) {
							 bos.write(buf, 0, length);
						}
						is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		// Never null: the result is empty when nothing was read, and holds only the bytes read so
		// far if reading failed partway.
		return bos.toByteArray();
	}
	
	private static boolean isInsideResPath(String localPath){
		try {
			// Canonical paths resolve ".." and links, so "res/../x" is judged by where it really
			// points; a null resPath becomes the literal "null".
			String base = new File(String.valueOf(resPath)).getCanonicalPath();
			String target = new File(localPath).getCanonicalPath();
			// The trailing separator keeps a sibling such as "/dataX" from matching the base
			// "/data".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Blocks the calling thread for the full GET, so it must not run on the main thread.
	 */
	public static void loadFile(String loadUrl,final Object[] list){
		HttpURLConnection conn = null;
		try {
			URL url= new URL(loadUrl);
			conn = (HttpURLConnection)url.openConnection();
			 conn.setRequestProperty("Cache-control", "no-cache");
			 InputStream is = conn.getInputStream();
			 ByteArrayOutputStream bos = new ByteArrayOutputStream();
			 byte[] buf = new byte[1024];
			 int length;
			 while ((length = is.read(buf)) != -1) {
				 bos.write(buf, 0, length);
			 }
				list[0] = bos.toByteArray();
				bos.close();
				is.close();
		} catch (Exception e) {
			Log.e(TAG, "e.printStackTrace"+e.getMessage() );
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	public static void getLoadFileSize(String loadUrl,final Object[] list){
		HttpURLConnection conn = null;
		try {
			URL url= new URL(loadUrl);
			conn = (HttpURLConnection)url.openConnection();
			// Asks for an uncompressed body, so that Content-Length gives the byte count of the
			// file itself.
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.connect();
			// Stores an Integer, which is -1 when the server sends no length.
			list[0] =  conn.getContentLength();
		} catch (Exception e) {
			Log.e(TAG, "e.printStackTrace" );
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			
		}
	}
	
	public static void loadFile(String loadUrl,int from,int len,int allSize ,final Object[] list){
		HttpURLConnection conn = null;
		try {
			URL url= new URL(loadUrl);
			conn = (HttpURLConnection)url.openConnection();
			// When from has reached allSize no request is made and list[0] keeps its old value.
			if(allSize>from){
				 int to = from+len;
				 Log.e("synchronized loadFile",loadUrl+" "+from+"  "+to+"  "+allSize);
				 // Example: from 200000 and len 100000 request bytes=200000-299999; the server may
				 // return fewer bytes at the end of the file.
				 String range = "bytes="+from+"-"+(to-1);
				 conn.setRequestProperty("Range", range);
				 conn.setRequestProperty("Cache-control", "no-cache");
				 InputStream is = conn.getInputStream();
				 ByteArrayOutputStream bos = new ByteArrayOutputStream();
				 byte[] buf = new byte[1024];
				 int length;
				 while ((length = is.read(buf)) != -1) {
					 bos.write(buf, 0, length);
				 }
					list[0] =  bos.toByteArray();
					bos.close();
					is.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "e.printStackTrace" );
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
