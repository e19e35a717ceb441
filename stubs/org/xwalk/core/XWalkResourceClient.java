// Stand-in for Crosswalk's resource client (Crosswalk is a renderer and is not rebuilt): null lets
// the view load the url itself.
package org.xwalk.core;

import android.webkit.WebResourceResponse;

public class XWalkResourceClient {

	public XWalkResourceClient(XWalkView view) {
	}

	public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
		return null;
	}
}
