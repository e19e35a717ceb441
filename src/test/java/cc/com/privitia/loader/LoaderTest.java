/*
 * Checks MassLoader's network loads, its chunked range loads and LocalMassLoader's asset and file
 * reads against the loopback server. One callback records each result: a LoaderInfo as its url, a
 * space and its bytes as text, or null text for no bytes; any other result as it is. It also
 * records every progress byte count.
 */
package cc.com.privitia.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import cc.com.privitia.ServerBase;
import cc.com.privitia.managers.ResManager;
import cc.com.privitia.utils.FileUtils;

public class LoaderTest extends ServerBase {
	private List<Object> loaded = new CopyOnWriteArrayList<>();
	private List<Integer> progress = new CopyOnWriteArrayList<>();
	private MassLoaderCallback<Object, LoaderInfo> callback = new MassLoaderCallback<Object, LoaderInfo>() {
		public void onLoaded(Object res) {
			loaded.add(res instanceof LoaderInfo ? ((LoaderInfo) res).url + " " + string(((LoaderInfo) res).buf) : res);
		}

		public void onProgressUpdate(LoaderInfo info) {
			progress.add(info.bytesLoaded);
		}
	};

	private static String string(byte[] buf) {
		return buf == null ? null : new String(buf);
	}

	@Test
	public void massLoaderLoadsEachPendingUrlOnce() throws Exception {
		String[] names = { "a", "bb", "ccc", "dddd" };
		for (String name : names) {
			files.put(name, name.getBytes());
			MassLoader.load(MassLoader.BYTEARRAY, url + name, callback);
		}
		// A second request for a url that is still pending returns null instead of loading again.
		assertNull(MassLoader.load(MassLoader.BYTEARRAY, url + "a", callback));
		waitFor(() -> loaded.size() == names.length);
		// Once loads end, exactly four results show that no url was loaded twice, and each
		// progress count equals its file's length, 1 to 4 bytes.
		finishLoads();
		assertEquals(names.length, loaded.size());
		for (String name : names) {
			assertTrue(loaded.contains(url + name + " " + name) && progress.contains(name.length()));
		}
	}

	@Test
	public void massLoaderGivesJsonAsText() throws Exception {
		files.put("j", "{\"v\":1}".getBytes());
		MassLoader.load(MassLoader.JSON, url + "j", callback);
		// The missing file gets a 404, reported as a null result; the JSON file comes back as its
		// text.
		MassLoader.load(MassLoader.JSON, url + "missing", callback);
		waitFor(() -> loaded.size() == 2);
		assertTrue(loaded.contains("{\"v\":1}") && loaded.contains(null));
	}

	@Test
	public void rangedLoadEndsAtAFailedChunk() throws Exception {
		// Only the first and third 100000-byte ranges are served.
		files.put("big bytes=0-99999", "A".getBytes());
		files.put("big bytes=200000-299999", "C".getBytes());
		LoaderInfo info = new LoaderInfo();
		info.url = url + "big";
		info.type = MassLoader.BYTEARRAY;
		// 250000 bytes spans 0-99999, 100000-199999 and 200000-299999; the first gives A, the
		// second gets a 404 and is reported as null, and the third, C, is never reported.
		info.size = 250000;
		info.callback = callback;
		new Loader().load(info);
		waitFor(() -> loaded.size() == 2);
		finishLoads();
		assertEquals(Arrays.asList(url + "big A", url + "big null"), loaded);
	}

	@Test
	public void localMassLoaderReadsAssetsAndFiles() throws Exception {
		FileUtils.writeFile(new File(ResManager.resPath + "/f.txt"), "F".getBytes());
		LocalMassLoader.load(LocalMassLoader.ASSETS, "favicon.ico", callback);
		LocalMassLoader.load(LocalMassLoader.SD, ResManager.resPath + "/f.txt", callback);
		// An asset, a file under resPath and a missing file; the missing one is reported with null
		// bytes.
		LocalMassLoader.load(LocalMassLoader.SD, ResManager.resPath + "/missing.txt", callback);
		waitFor(() -> loaded.size() == 3);
		assertTrue(loaded.contains(ResManager.resPath + "/f.txt F") && loaded.contains(ResManager.resPath + "/missing.txt null"));
		byte[] icon = main.getAssets().open("favicon.ico").readAllBytes();
		assertTrue(loaded.contains("favicon.ico " + new String(icon)));
	}
}
