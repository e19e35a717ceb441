/*
 * Callback for loaders: T is the finished result and P the progress value, both used raw by the
 * loaders.
 */
package cc.com.privitia.loader;

public interface MassLoaderCallback<T,P>{

	public void onLoaded(T res);
	public void onProgressUpdate(P progress);
}
