/*
 * Drives the app's start, page loading, resource cache, back key, screen unlock, lifecycle and
 * keyboard handling under Robolectric against ServerBase's loopback server, reading the results
 * from the Global fields and from the url, scripts and bridges that the XWalkView records. Most
 * tests point Global.resourceIP at the server and then call controller.start themselves. They then
 * poll with waitFor, since the loads run off the main thread and post back to it.
 */
package cc.com.privitia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

import cc.com.privitia.channelSdk.ChannelSdk;
import cc.com.privitia.javascript.MyJavaScriptInterface;
import cc.com.privitia.javascript.MyXWalkResourceClient;
import cc.com.privitia.javascript.MyXWalkUIClient;
import cc.com.privitia.managers.ResManager;
import cc.com.privitia.managers.VersionManager;
import cc.com.privitia.utils.FileUtils;
import cc.com.slg.R;

public class AppTest extends ServerBase {

	/**
	 * Moves the paused main looper's clock forward and runs the delayed posts that fall due, so
	 * timing tests need no real wait.
	 */
	private void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void startWithServer(String version) {
		// The body becomes the server's version; the map lists index.html at version 2,
		// tab-separated, and index.html itself is served.
		files.put("nowVersionS.txt", version.getBytes());
		files.put("map.txt", "index.html\t2\n".getBytes());
		files.put("index.html", "<html></html>".getBytes());
		// Overrides the manifest address that create stored, so the loads begun by start reach
		// this server.
		Global.resourceIP = url;
		controller.start();
	}

	@Test
	public void splashOpensMainAfterTwoSeconds() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(1, Global.wavPayFlag);
		// A back press during the splash must not end it: at 1900 ms nothing has started and it is
		// not finishing.
		start.onBackPressed();
		idleFor(1900);
		assertFalse(start.isFinishing());
		assertNull(shadowOf(start).getNextStartedActivity());
		// The last 100 ms reach the 2000 ms mark, when MainActivity is started and the splash
		// finishes.
		idleFor(100);
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void mainSetsUpFromManifest() {
		// ServerBase has only called create, so these are the manifest's values, before any test
		// points resourceIP at the server.
		assertEquals("http://127.0.0.1:8765/", Global.resourceIP);
		assertTrue(Global.cacheRes);
		assertEquals("official", Global.channel);
		assertEquals("index.html", Global.indexFileName);
		assertTrue(Global.main == main && ChannelSdk.getInstance().activity == main);
		XWalkView view = (XWalkView) main.findViewById(R.id.xwalkview);
		assertTrue(view == main.walkview && main.findViewById(R.id.image) != null);
		assertTrue(view.bridges.get("native") instanceof MyJavaScriptInterface);
		assertTrue(view.uiClient instanceof MyXWalkUIClient && view.resourceClient instanceof MyXWalkResourceClient);
		assertTrue(view.getSettings().javaScriptEnabled && view.getSettings().allowUniversalAccessFromFileURLs);
		assertFalse(view.getSettings().mediaPlaybackRequiresUserGesture);
		assertEquals(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString(), ResManager.resPath);
		int flags = main.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0 && (flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		View decor = main.getWindow().getDecorView();
		// Clearing the flags and dispatching the change by reflection, as the system would, must
		// make the activity hide the navigation bar again.
		decor.setSystemUiVisibility(0);
		ReflectionHelpers.callInstanceMethod(decor, "dispatchSystemUiVisibilityChanged", ReflectionHelpers.ClassParameter.from(int.class, 0));
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
	}

	@Test
	public void newVersionFetchesMapAndLoadsPage() throws Exception {
		// The trailing newline must still parse as version 2, as the stored versionNum shows.
		startWithServer("2\n");
		waitFor(() -> Global.pageLoaded);
		assertEquals(url + "index.html", main.walkview.url);
		// The fetched map is kept as localMap.txt, byte for byte.
		assertEquals("index.html\t2\n", read("localMap.txt"));
		assertEquals(2, main.getPreferences(0).getInt("versionNum", 0));
		assertTrue(hits.contains("map.txt"));
	}

	@Test
	public void sameVersionUsesLocalMap() throws Exception {
		// A stored map and a matching version must let the start skip map.txt.
		FileUtils.writeFile(new File(ResManager.resPath + "/localMap.txt"), "index.html\t2\n".getBytes());
		Global.nowVersion = 2;
		startWithServer("2");
		waitFor(() -> Global.pageLoaded);
		assertEquals(url + "index.html", main.walkview.url);
		assertFalse(hits.contains("map.txt"));
	}

	@Test
	public void sameVersionWithoutLocalMapFetchesMap() throws Exception {
		// The version matches but no map is stored, so the map is fetched and stored anyway.
		Global.nowVersion = 2;
		startWithServer("2");
		waitFor(() -> Global.pageLoaded);
		assertTrue(hits.contains("map.txt"));
		assertEquals("index.html\t2\n", read("localMap.txt"));
	}

	@Test
	public void missingVersionFileLoadsNothing() throws Exception {
		// No files are served, so nowVersionS.txt gets a 404; the test waits for its failure log
		// and checks that no page was loaded.
		Global.resourceIP = url;
		controller.start();
		waitFor(() -> ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(l -> l.msg.endsWith("nowVersionS.txt 加载失败")));
		assertTrue(hits.contains("nowVersionS.txt"));
		assertNull(main.walkview.url);
		assertFalse(Global.loadIndex);
	}

	@Test
	public void noNetworkOpensSettingsAndLoadedPageGetsOnStart() {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric then reports no active network.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline, loadGameIndex opens the wireless settings and loads no url.
		main.loadGameIndex();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		assertNull(main.walkview.url);
		// With loadIndex set, the same call, still offline, must run onStart on the page.
		Global.loadIndex = true;
		main.loadGameIndex();
		assertTrue(main.walkview.scripts.contains("javascript: onStart()"));
	}

	@Test
	public void pageLoadedRemovesSplashAndCallsLoadMain() {
		// A failed load leaves pageLoaded false; only FINISHED counts.
		main.walkview.uiClient.onPageLoadStopped(main.walkview, url, XWalkUIClient.LoadStatus.FAILED);
		assertFalse(Global.pageLoaded);
		main.walkview.uiClient.onPageLoadStopped(main.walkview, url, XWalkUIClient.LoadStatus.FINISHED);
		assertTrue(Global.pageLoaded && main.walkview.scripts.contains("javascript:loadMain()"));
		// The splash image stays until 1000 ms after loadMain and is gone at that mark.
		idleFor(900);
		assertTrue(main.findViewById(R.id.image) != null);
		idleFor(100);
		assertNull(main.findViewById(R.id.image));
	}

	@Test
	public void backAsksPageOnceSplashIsGoneAndBridgeEndsGame() {
		// Before loadMain, back sends the page nothing.
		main.onBackPressed();
		assertTrue(main.walkview.scripts.isEmpty());
		main.loadMain();
		// Waiting out the 1000 ms splash removal arms the back key, which now asks the page to
		// confirm quitting.
		idleFor(1000);
		main.onBackPressed();
		assertTrue(main.walkview.scripts.contains("javascript:showAlert('是否退出游戏','onBackPressed','退出','取消')"));
		((MyJavaScriptInterface) main.walkview.bridges.get("native")).onBackPressed();
		// The bridge call above, made as the page's confirm would make it, must finish the
		// activity.
		assertTrue(main.isFinishing());
	}

	@Test
	public void resourceIsCachedByVersion() throws Exception {
		Global.resourceIP = url;
		// The server lists version 1 and nothing is cached yet, so the first request downloads A1,
		// stores it and records the version.
		VersionManager.init("js/a.js\t1\n".getBytes());
		files.put("js/a.js", "A1".getBytes());
		assertEquals("A1", intercept("js/a.js"));
		assertEquals("A1", read("js/a.js"));
		assertEquals("js/a.js\t1\n", read("versionMap.txt"));
		// With the server emptied, the same request must come from the cache, leaving one entry in
		// hits.
		files.clear();
		assertEquals("A1", intercept("js/a.js"));
		assertEquals(1, hits.size());
		// A newly listed version makes the cached copy stale, so A2 is fetched and the recorded
		// version becomes 2.
		VersionManager.init("js/a.js\t2\n".getBytes());
		files.put("js/a.js", "A2".getBytes());
		assertEquals("A2", intercept("js/a.js"));
		assertEquals("js/a.js\t2\n", read("versionMap.txt"));
	}

	@Test
	public void faviconComesFromAssetsAndUncachedRequestsGoToTheView() throws Exception {
		Global.resourceIP = url;
		VersionManager.init(new byte[0]);
		byte[] icon = main.getAssets().open("favicon.ico").readAllBytes();
		// favicon.ico must be answered with the asset's bytes, not from the server.
		WebResourceResponse response = main.walkview.resourceClient.shouldInterceptLoadRequest(main.walkview, url + "favicon.ico");
		assertArrayEquals(icon, response.getData().readAllBytes());
		// Another host falls through to the base client, which gives null.
		assertNull(main.walkview.resourceClient.shouldInterceptLoadRequest(main.walkview, "http://127.0.0.2/a.js"));
		// With caching off, even the server's own urls go to the view and no request is made.
		Global.cacheRes = false;
		files.put("a.js", "A".getBytes());
		assertNull(main.walkview.resourceClient.shouldInterceptLoadRequest(main.walkview, url + "a.js"));
		assertTrue(hits.isEmpty());
	}

	private String intercept(String item) throws Exception {
		// Asserts the MIME type taken from the .js extension and returns the body as text.
		WebResourceResponse response = main.walkview.resourceClient.shouldInterceptLoadRequest(main.walkview, url + item);
		assertEquals("text/javascript", response.getMimeType());
		return new String(response.getData().readAllBytes());
	}

	@Test
	public void unlockReloadsPageOnlyWithoutCache() throws Exception {
		// With the manifest's caching setting, unlocking reloads nothing.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(main.walkview.url);
		// Without caching, and once the page has loaded before, unlocking must reload index.html
		// from resourceIP and turn autoLogin on, which the bridge then reports.
		Global.cacheRes = false;
		Global.autoLogin = false;
		Global.loadIndex = true;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Global.resourceIP + "index.html", main.walkview.url);
		assertTrue(((MyJavaScriptInterface) main.walkview.bridges.get("native")).getAutoLogin());
	}

	@Test
	public void lifecycleDrivesViewAndPage() throws Exception {
		Global.resourceIP = url;
		// Resumed, timers run and the view shows; paused, both stop.
		controller.start().resume();
		assertFalse(main.walkview.timersPaused || main.walkview.hidden);
		controller.pause();
		assertTrue(main.walkview.timersPaused && main.walkview.hidden);
		// A stop before the page has ever loaded sends no onStop.
		controller.stop();
		assertFalse(main.walkview.scripts.contains("javascript: onStop()"));
		Global.loadIndex = true;
		// After a restart with loadIndex set, stop does tell the page.
		controller.restart().stop();
		assertTrue(main.walkview.scripts.contains("javascript: onStop()"));
		// Held in a local so its bridges can still be checked after destroy.
		XWalkView view = main.walkview;
		// Lets the loads begun by start end, so none is still running when destroy clears
		// Global.main.
		finishLoads();
		controller.destroy();
		assertTrue(Global.main == null && ChannelSdk.getInstance().activity == null && view.bridges.isEmpty());
	}

	@Test
	public void keyboardShrinksContent() {
		// Made visible so the content child has a root height to measure against.
		controller.visible();
		View child = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		int height = child.getRootView().getHeight();
		// With root height H, a visible bottom of H/2 hides H/2, more than H/4, so the child is
		// sized to H/2.
		display.setHeight(height / 2);
		child.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(height / 2, child.getLayoutParams().height);
		// Full height hides nothing, so the height goes back to MATCH_PARENT, which is -1.
		display.setHeight(height);
		child.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(-1, child.getLayoutParams().height);
	}

	@Test
	public void scriptRunsOnUiThread() throws Exception {
		// Called from another thread, the script is only posted: after join the view has none, and
		// it appears once the main looper runs.
		Thread thread = new Thread(() -> MyJavaScriptInterface.evaluateJavascript("javascript:x()", MyJavaScriptInterface.defaulCallback));
		thread.start();
		thread.join();
		assertTrue(main.walkview.scripts.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.walkview.scripts.contains("javascript:x()"));
	}
}
