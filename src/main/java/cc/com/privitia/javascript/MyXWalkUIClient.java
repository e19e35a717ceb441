/*
 * Marks the page as loaded in Global and calls Global.main.loadMain only when a load stops with
 * FINISHED; failed or cancelled loads change nothing.
 */
package cc.com.privitia.javascript;

import android.util.Log;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

import cc.com.privitia.Global;

public class MyXWalkUIClient extends XWalkUIClient {
	private static final String TAG = "MyXWalkUIClient";

	public MyXWalkUIClient(XWalkView view) {
		super(view);
	}

	@Override
	public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
		super.onPageLoadStopped(view, url, status);
		Log.e(TAG, "onPageLoadStopped " + url + " " + status);
		if (status == LoadStatus.FINISHED) {
			Global.pageLoaded = true;
			Global.main.loadMain();
		}
	}
}
