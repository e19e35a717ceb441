/*
 * Reads a whole file into memory on the shared thread pool, either from the app's assets or from a
 * filesystem path, depending on LoaderInfo.type. It then hands the filled LoaderInfo back to
 * LocalMassLoader on the main thread. There is no progress reporting and no chunking.
 */
package cc.com.privitia.loader;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import cc.com.privitia.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

class LocalLoader extends AsyncTask<LoaderInfo, Integer, LoaderInfo> {

	private static final String TAG = "LocalLoader"; 
	public LocalLoader() {
	}

	public void load(LoaderInfo loaderInfo) {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,loaderInfo);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(LoaderInfo loaderInfo) {
		Log.e(TAG, "onPostExecute: "+loaderInfo.url);
		LocalMassLoader.onLoadComplete(this, loaderInfo); 
	}


	@Override
	protected LoaderInfo doInBackground(LoaderInfo... params) {
		LoaderInfo loaderInfo = params[0];
			loadFile(loaderInfo);
		return loaderInfo;
	}
	
	
	private void loadFile(LoaderInfo loaderInfo){
		Log.e(TAG, "loadFile: "+loaderInfo.url);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// type is an Integer that gets unboxed for the comparison; a null type throws inside
			// the try and is caught. A type other than ASSETS or SD leaves buf untouched.
			if(loaderInfo.type==LocalMassLoader.ASSETS){
				AssetManager assetManager = Global.main.getAssets();
			    // For ASSETS the url is a path relative to the assets folder; for SD it is a
			    // filesystem path.
			    InputStream is = assetManager.open(loaderInfo.url);	 
				int length;

				while ((length = is.read(buf)) != -1) {
					 bos.write(buf, 0, length);
				}
				loaderInfo.buf = bos.toByteArray();
				is.close();
			}else if(loaderInfo.type==LocalMassLoader.SD){
				
				File file = new File(loaderInfo.url);
			    FileInputStream is = new FileInputStream(file);
				int length;
				while ((length = is.read(buf)) != -1) {
					 bos.write(buf, 0, length);
				}
				loaderInfo.buf = bos.toByteArray();
				is.close();
			}
			 
			 bos.close();
			
		} catch (Exception e) {
			// On any failure buf keeps its previous value, which is null for a fresh LoaderInfo,
			// and onPostExecute still reports completion.
			e.printStackTrace();
		} 
	} 
}
