// Stand-in for Crosswalk's UI client (Crosswalk is a renderer and is not rebuilt): the page load
// callbacks the app overrides.
package org.xwalk.core;

public class XWalkUIClient {

	public enum LoadStatus {
		FINISHED, FAILED, CANCELLED
	}

	public XWalkUIClient(XWalkView view) {
	}

	public void onPageLoadStarted(XWalkView view, String url) {
	}

	public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
	}
}
