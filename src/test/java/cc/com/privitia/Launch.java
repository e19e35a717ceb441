/*
 * Runs the full start by hand. The splash's 2 s are idled away, the intent the splash started
 * builds MainActivity, and the main looper is pumped every 50 ms for up to 5 s until the page
 * reports loaded. A further idle second passes the splash removal, so the back press then reaches
 * the page's quit prompt; the view's url and scripts and the resource folder's contents are
 * printed.
 */
package cc.com.privitia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.xwalk.core.XWalkView;

import cc.com.privitia.managers.ResManager;

/**
 * The app's start under Robolectric, as the README runs it with the resource server on the
 * manifest's resourceIP. It asserts nothing: it prints the log and what the web view did.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		// Sends Robolectric's log to standard output.
		ShadowLog.stream = System.out;
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent intent = shadowOf(start).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		for (int i = 0; i < 100 && !Global.pageLoaded; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		XWalkView view = main.walkview;
		System.out.println("loaded: " + view.url);
		System.out.println("evaluated: " + view.scripts);
		System.out.println("stored under " + ResManager.resPath + ": " + Arrays.toString(new File(ResManager.resPath).list()));
	}
}
