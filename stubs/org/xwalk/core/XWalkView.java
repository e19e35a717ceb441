// Stand-in for Crosswalk's web view (Crosswalk is a renderer and is not rebuilt). It renders and
// runs nothing: loadUrl asks the resource client for the url and reports the page load to the UI
// client. It keeps the url, the scripts and the bridge objects so that the start and the tests can
// read them.
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class XWalkView extends FrameLayout {

	public String url;
	public ArrayList<String> scripts = new ArrayList<String>();
	public HashMap<String, Object> bridges = new HashMap<String, Object>();
	public XWalkUIClient uiClient;
	public XWalkResourceClient resourceClient;
	public boolean timersPaused;
	public boolean hidden;
	private XWalkSettings settings = new XWalkSettings();

	public XWalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addJavascriptInterface(Object object, String name) {
		bridges.put(name, object);
	}

	public void setUIClient(XWalkUIClient client) {
		uiClient = client;
	}

	public void setResourceClient(XWalkResourceClient client) {
		resourceClient = client;
	}

	public XWalkSettings getSettings() {
		return settings;
	}

	public void loadUrl(String url) {
		this.url = url;
		resourceClient.shouldInterceptLoadRequest(this, url);
		uiClient.onPageLoadStarted(this, url);
		// Reported at once and always as FINISHED in this stub, unlike Crosswalk, which reports
		// when loading ends and gives FAILED on errors.
		uiClient.onPageLoadStopped(this, url, XWalkUIClient.LoadStatus.FINISHED);
	}

	public void evaluateJavascript(String script, ValueCallback<String> callback) {
		// Nothing runs and the callback is never called in this stub; Crosswalk runs the script
		// and passes its result to the callback.
		scripts.add(script);
	}

	public void resumeTimers() {
		timersPaused = false;
	}

	public void pauseTimers() {
		timersPaused = true;
	}

	public void onShow() {
		hidden = false;
	}

	public void onHide() {
		hidden = true;
	}

	public void onDestroy() {
		bridges.clear();
	}
}
