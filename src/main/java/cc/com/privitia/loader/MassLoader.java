/*
 * Starts network downloads through Loader and sends each result to its callback. JSON results are
 * turned into a String first, and byte results are delivered as the LoaderInfo itself. A static
 * map keyed by URL refuses a second load of a URL that is still listed.
 */
package cc.com.privitia.loader;

import android.util.Log;

import java.util.HashMap;

public class MassLoader { 
	private static final String TAG = "MassLoader";
	private static HashMap<String,LoaderInfo> infos = new HashMap<String,LoaderInfo>();
	
	public static final int JSON=1;
	public static final int BYTEARRAY=2;
	
	public MassLoader() {

	}

	public static LoaderInfo load(Integer type,String url,MassLoaderCallback callback) {
		
        LoaderInfo info=null;
		// A duplicate URL starts nothing and returns null, so callers must handle a null result.
		if(infos.containsKey(url)){
			Log.e(TAG, "load: 资源包出错，重复url = "+url);
		}else{
			info = new LoaderInfo();
			info.callback = callback;
			info.type = type;
			info.url = url;
			infos.put(url, info);
			start(info);
		}
		
		return info;
	}

	public static void onProgressUpdate(LoaderInfo info) { 
		info.callback.onProgressUpdate(info); 
	}
	
	public static void onLoadComplete(Loader loader,LoaderInfo info) {
		// Loader calls this after every chunk, so the URL leaves the map after the first chunk and
		// each chunk produces its own onLoaded call.
		infos.remove(info.url);
		if(info.type==JSON){
			// Decodes with the platform default charset; a failed load delivers null.
			String json = info.buf == null ? null : new String(info.buf);
			info.callback.onLoaded(json);
			
		}else if(info.type==BYTEARRAY){
			info.callback.onLoaded(info); 
		}
	}
	
	private static void start(LoaderInfo info){
		Loader loader = new Loader();
		loader.load(info);
	} 
	
}
