// Stand-in for Crosswalk's settings (Crosswalk is a renderer and is not rebuilt): it keeps the
// values the app sets.
package org.xwalk.core;

public class XWalkSettings {

	public boolean javaScriptEnabled;
	public boolean allowUniversalAccessFromFileURLs;
	public boolean mediaPlaybackRequiresUserGesture = true;

	public void setJavaScriptEnabled(boolean flag) {
		javaScriptEnabled = flag;
	}

	public void setAllowUniversalAccessFromFileURLs(boolean flag) {
		allowUniversalAccessFromFileURLs = flag;
	}

	public void setMediaPlaybackRequiresUserGesture(boolean require) {
		mediaPlaybackRequiresUserGesture = require;
	}
}
