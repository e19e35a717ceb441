/*
 * Calls ResManager and VersionManager directly, against files under ResManager.resPath and the
 * loopback server.
 */
package cc.com.privitia.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import cc.com.privitia.ServerBase;
import cc.com.privitia.utils.FileUtils;

public class ManagerTest extends ServerBase {

	/**
	 * Paths are appended to resPath as given, so they need a leading slash.
	 */
	private static void write(String path, String text) {
		FileUtils.writeFile(new File(ResManager.resPath + path), text.getBytes());
	}

	@Test
	public void resManagerReadsOnlyBelowResPath() {
		write("/js/a.js", "A");
		// Written one level above resPath; getRes must refuse it and give an empty array, as for a
		// missing file, never null.
		write("/../out.txt", "OUT");
		assertEquals("A", new String(ResManager.getRes("/js/a.js")));
		assertEquals(0, ResManager.getRes("/../out.txt").length);
		assertEquals(0, ResManager.getRes("/none.js").length);
	}

	@Test
	public void resManagerAsksForDocumentedRange() {
		files.put("r", "RANGE".getBytes());
		Object[] list = new Object[1];
		// Start 100 and length 50 give bytes=100-149, with the last byte inclusive; the server
		// ignores the range and sends the whole body.
		ResManager.loadFile(url + "r", 100, 50, 1000, list);
		assertEquals("bytes=100-149", last.getRequestHeaders().getFirst("Range"));
		assertEquals("RANGE", new String((byte[]) list[0]));
		list[0] = null;
		// A start at the total of 1000 makes no request and leaves the slot null.
		ResManager.loadFile(url + "r", 1000, 50, 1000, list);
		assertNull(list[0]);
		assertEquals(1, hits.size());
		ResManager.getLoadFileSize(url + "r", list);
		assertEquals(5, list[0]);
		assertEquals("identity", last.getRequestHeaders().getFirst("Accept-Encoding"));
	}

	@Test
	public void versionManagerComparesAndRecordsVersions() throws Exception {
		write("/versionMap.txt", "a\t1\nb\t1\n");
		write("/a", "old A");
		write("/b", "B");
		// The bad line has no tab and is dropped; a went from 1 to 2, so it has version 2 with or
		// without a slash and no local bytes, while unchanged b gives an empty version and its
		// file.
		VersionManager.init("a\t2\nb\t1\nbad\n".getBytes());
		assertEquals("2", VersionManager.getVersion("/a"));
		assertEquals("", VersionManager.getVersion("b"));
		assertFalse(VersionManager.txtMap.containsKey("bad"));
		assertNull(VersionManager.getVerionResLocal("a"));
		assertArrayEquals("B".getBytes(), VersionManager.getVerionResLocal("b"));
		VersionManager.updateVersion("c", "1");
		assertEquals("a\t1\nb\t1\nc\t1\n", read("versionMap.txt"));
		// Only the set of lines is asserted, not their order.
		VersionManager.updateVersion("a", "2");
		assertEquals(new HashSet<>(Arrays.asList("a\t2", "b\t1", "c\t1")), new HashSet<>(Arrays.asList(read("versionMap.txt").split("\n"))));
	}
}
