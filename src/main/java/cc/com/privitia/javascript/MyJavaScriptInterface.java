/*
 * Links the page and the app both ways: the annotated methods answer page calls with Global values
 * or end Global.main, and the static evaluateJavascript sends script to Global.main's walkview.
 * Both need Global.main to be set.
 */
package cc.com.privitia.javascript;

import android.util.Log;
import android.webkit.ValueCallback;

import org.xwalk.core.JavascriptInterface;

import cc.com.privitia.Global;

/**
 * 注册给页面的 native 对象
 */
public class MyJavaScriptInterface {
	private static final String TAG = "MyJavaScriptInterface";

	public static ValueCallback<String> defaulCallback = new ValueCallback<String>() {
		@Override
		public void onReceiveValue(String value) {
			Log.e(TAG, "evaluateJavascript >>>> " + value);
		}
	};

	/**
	 * 在UI线程执行页面脚本
	 */
	public static void evaluateJavascript(final String jsStr, final ValueCallback<String> callback) {
		// Posting lets load threads call this; the script reaches the view later, after this
		// method has returned.
		Global.main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Global.main.walkview.evaluateJavascript(jsStr, callback);
			}
		});
	}

	/**
	 * 页面确认退出游戏
	 */
	@JavascriptInterface
	public void onBackPressed() {
		Log.e(TAG, "onBackPressed");
		Global.main.finish();
	}

	@JavascriptInterface
	public boolean getAutoLogin() {
		return Global.autoLogin;
	}

	@JavascriptInterface
	public int getWavPayFlag() {
		return Global.wavPayFlag.intValue();
	}
}
