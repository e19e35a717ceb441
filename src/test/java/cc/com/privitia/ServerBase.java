/*
 * Each test gets a new HTTP server on a free loopback port and a MainActivity that has only been
 * created, so each test chooses when start runs. The server answers from the files map and notes
 * every path in hits and the last exchange in last. The helpers pump the main looper so that work
 * posted from load threads runs; tearDown waits for loads before stopping the server.
 */
package cc.com.privitia;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cc.com.privitia.managers.ResManager;

/**
 * A resource server on loopback and the MainActivity the app creates, for the tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerBase {
	/**
	 * Concurrent collections, because the server's handler thread writes them while the test
	 * thread reads them.
	 */
	protected Map<String, byte[]> files = new ConcurrentHashMap<>();
	protected List<String> hits = new CopyOnWriteArrayList<>();
	protected HttpExchange last;
	protected String url;
	protected ActivityController<MainActivity> controller;
	protected MainActivity main;
	private HttpServer server;

	@Before
	public void setUpServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath().substring(1);
			last = exchange;
			hits.add(path);
			// A request with a Range header is first looked up as the path, a space and the
			// header, e.g. big bytes=0-99999, then as the plain path; no match gives a 404 with no
			// body.
			String range = exchange.getRequestHeaders().getFirst("Range");
			byte[] body = files.getOrDefault(path + " " + range, files.get(path));
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Only create is run; start and the later lifecycle steps are left to each test.
		controller = Robolectric.buildActivity(MainActivity.class).create();
		main = controller.get();
	}

	@After
	public void tearDownServer() throws Exception {
		finishLoads();
		server.stop(0);
	}

	/** Lets the loads a test started end within it. */
	protected void finishLoads() throws Exception {
		ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> loads.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	protected void waitFor(BooleanSupplier condition) throws Exception {
		// On timeout it returns quietly, and the test's own asserts then report the failure.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static String read(String item) throws Exception {
		return new String(Files.readAllBytes(new File(ResManager.resPath + "/" + item).toPath()));
	}
}
