/*
 * One shared instance, made on the first getInstance call, carries the channel and activity from
 * onCreate to the later lifecycle calls, which only log under that channel.
 */
package cc.com.privitia.channelSdk;

import android.app.Activity;
import android.util.Log;

/**
 * The app's hook to its channel's sign-in and pay SDK. That SDK is not rebuilt here: this class
 * keeps the channel and the activity and logs each step.
 */
public class ChannelSdk {
	private static final String TAG = "ChannelSdk";
	private static ChannelSdk instance;

	public String channel;
	public Activity activity;

	public static ChannelSdk getInstance() {
		if (instance == null) {
			instance = new ChannelSdk();
		}
		return instance;
	}

	public void onCreate(String channel, Activity activity) {
		this.channel = channel;
		this.activity = activity;
		Log.e(TAG, "onCreate " + channel);
	}

	public void onResume() {
		Log.e(TAG, "onResume " + channel);
	}

	public void onPause() {
		Log.e(TAG, "onPause " + channel);
	}

	public void onDestroy() {
		Log.e(TAG, "onDestroy " + channel);
		// Only the activity is cleared, so later logs still name the channel until the next
		// onCreate sets both again.
		activity = null;
	}
}
