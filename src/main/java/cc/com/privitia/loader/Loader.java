/*
 * Downloads one URL on a background thread, either in a single request or as a chain of
 * 100000-byte Range requests when LoaderInfo.size is known. Progress goes to
 * MassLoader.onProgressUpdate while bytes arrive. Each finished request goes to
 * MassLoader.onLoadComplete. The same LoaderInfo is passed from task to task: its from,
 * completeFlag and buf fields carry the state between chunks.
 */
package cc.com.privitia.loader;

import android.os.AsyncTask;
import android.util.Log;

import cc.com.privitia.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class Loader extends AsyncTask<LoaderInfo, LoaderInfo, LoaderInfo> {

	private static final String TAG = "Loader"; 
	public Loader() {
	}

	public void load(LoaderInfo loaderInfo) {
		// Uses the shared thread pool so several downloads run at the same time instead of waiting
		// in line on AsyncTask's serial default executor.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,loaderInfo);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(LoaderInfo loaderInfo) {
		// When the network check fails here, neither the completion callback nor a next chunk
		// runs, so the chain stops without any report.
		if(NetworkUtils.hasNetwork()){
			MassLoader.onLoadComplete(this, loaderInfo); 
			
			// ranged downloads continue with the next chunk until complete
			if(!loaderInfo.completeFlag){
				// An AsyncTask instance can execute only once, so each further chunk needs a new
				// Loader; the shared LoaderInfo already holds the advanced from.
				Loader loaderNext = new Loader();
				loaderNext.load(loaderInfo);
			}
		}
	}

	@Override
	protected void onProgressUpdate(LoaderInfo... values) {
		MassLoader.onProgressUpdate(values[0]);
	}

	@Override
	protected LoaderInfo doInBackground(LoaderInfo... params) {
		LoaderInfo loaderInfo = params[0];
		if(NetworkUtils.hasNetwork()){
			loadFile(loaderInfo);
		}
		return loaderInfo;
	}
	
	
	private void loadFile(LoaderInfo loaderInfo){
		
		HttpURLConnection conn = null;
		try {
			Log.e(TAG, "loadFile");
			URL url= new URL(loaderInfo.url);
			conn = (HttpURLConnection)url.openConnection();
			 // Keeps the chunk's start before from is advanced, because the Range header and the
			 // progress counters both count from this start.
			 int from = loaderInfo.from;
			 if(loaderInfo.size>0){
				 Log.e(TAG, "loadFile size > 0");
				 // request the next chunk of the known-size file
				 int len = 100000;
				 // Example: size 250000 gives bytes=0-99999, then 100000-199999, then
				 // 200000-299999; the third has to=300000 >= 250000, so completeFlag is set and
				 // the chain ends.
				 int to = from+len;
				 loaderInfo.from = to;
				 String range = "bytes="+from+"-"+(to-1);
				 conn.setRequestProperty("Range", range);
				 if(to>=loaderInfo.size)loaderInfo.completeFlag=true;
			 }else{
				 loaderInfo.completeFlag = true;
			 }
			
			 conn.setRequestProperty("Cache-control", "no-cache");
			 InputStream is = conn.getInputStream();
			 Log.e("MyXWalkResourceClient", "infoinfoinfo"+loaderInfo.url);					
			
			 loaderInfo.bytesLoaded=from;
			 // With an unknown size the total comes from Content-Length, which HttpURLConnection
			 // reports as -1 when the server sends none.
			 loaderInfo.bytesTotal=loaderInfo.size==0?conn.getContentLength():loaderInfo.size;
			 publishProgress(loaderInfo);
			 ByteArrayOutputStream bos = new ByteArrayOutputStream();
			 byte[] buf = new byte[1024];
			 int length;
			 while ((length = is.read(buf)) != -1) {
				 bos.write(buf, 0, length);
				 // Progress is absolute within the file, so chunk two at 500 bytes read reports
				 // 100500.
				 loaderInfo.bytesLoaded=from+bos.size();
				 publishProgress(loaderInfo);
			 }
			 loaderInfo.buf = bos.toByteArray();
			 bos.close();
			 is.close();
		} catch (Exception e) {
			Log.e(TAG, "e.printStackTrace" );
			e.printStackTrace();
			// A failed chunk ends the load as failed, so no later chunk is taken in its place.
			loaderInfo.buf = null;
			loaderInfo.completeFlag = true;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		Log.e("MyXWalkResourceClient", "xxxxxxxxxx"+loaderInfo.url);					
	} 
}
