/*
 * Turns the screen broadcasts into calls on one ScreenStateListener: begin stores the listener and
 * registers a receiver for screen on, screen off and user present (unlock), and each broadcast's
 * action picks the matching method. The receiver reads the listener field when each broadcast
 * arrives, so after a second begin both receivers call the newest listener.
 */
package cc.com.privitia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 屏幕状态监听：亮屏、锁屏、解锁
 */
public class ScreenListener {
	private Context context;
	private ScreenStateListener listener;

	public ScreenListener(Context context) {
		this.context = context;
	}

	public void begin(ScreenStateListener listener) {
		this.listener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Registered without a handler, so onReceive runs on the main thread of the stored
		// context's app.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					ScreenListener.this.listener.onScreenOn();
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					ScreenListener.this.listener.onScreenOff();
				} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
					ScreenListener.this.listener.onUserPresent();
				}
			}
		}, filter);
	}

	public interface ScreenStateListener {
		public void onScreenOn();

		public void onScreenOff();

		public void onUserPresent();
	}
}
