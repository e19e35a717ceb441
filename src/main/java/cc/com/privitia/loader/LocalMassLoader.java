/*
 * Starts local asset or file reads through LocalLoader and passes each result straight to the
 * caller's callback.
 */
package cc.com.privitia.loader;

import android.util.Log;

public class LocalMassLoader {
	private static final String TAG = "LocalMassLoader";
	public static final int ASSETS = 1;
	public static final int SD = 2;
	public LocalMassLoader() {}

	public static LoaderInfo load(int type,String url,MassLoaderCallback callback) {
		LoaderInfo info = new LoaderInfo();
		info.callback = callback;
		info.type = type;
		info.url = url;
		LocalLoader localLoader = new LocalLoader();
		localLoader.load(info); 
		// Returns before the read has finished; buf is filled only when onLoaded fires.
		return info;
	}

	public static void onLoadComplete(LocalLoader loader,LoaderInfo info) {
		// Logs -1 as the length when the read produced no bytes.
		Log.e(TAG, "onLoadComplete: "+info.url+" "+(info.buf==null?-1:info.buf.length));
			info.callback.onLoaded(info); 
	}
}
