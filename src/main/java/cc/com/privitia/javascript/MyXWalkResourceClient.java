/*
 * When caching is on, requests under Global.resourceIP are served from the local resource folder:
 * the path after the prefix is looked up through VersionManager, and when that gives no bytes the
 * file is fetched on the calling thread through ResManager, written under ResManager.resPath and
 * its version recorded. Bytes found either way come back as a UTF-8 response typed by the url's
 * extension; other urls, or a fetch that gives nothing, fall back to the base client.
 */
package cc.com.privitia.javascript;

import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

import cc.com.privitia.Global;
import cc.com.privitia.managers.ResManager;
import cc.com.privitia.managers.VersionManager;
import cc.com.privitia.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * 资源请求拦截：版本未变时读本地缓存，否则下载并缓存
 */
public class MyXWalkResourceClient extends XWalkResourceClient {
	private static final String TAG = "MyXWalkResourceClient";

	public MyXWalkResourceClient(XWalkView view) {
		super(view);
	}

	@Override
	public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
		if (Global.cacheRes && url.startsWith(Global.resourceIP)) {
			String item = url.substring(Global.resourceIP.length());
			byte[] buf = VersionManager.getVerionResLocal(item);
			if (buf == null || buf.length == 0) {
				// 在加载线程中同步下载
				String version = VersionManager.getVersion(item);
				// The one-slot array receives the result; null there means nothing came back, so
				// nothing is written or recorded.
				Object[] list = new Object[1];
				ResManager.loadFile(url, list);
				buf = (byte[]) list[0];
				if (buf != null) {
					FileUtils.writeFile(new File(ResManager.resPath + "/" + item), buf);
					VersionManager.updateVersion(item, version);
					Log.e(TAG, "下载缓存 " + item + " " + version);
				}
			}
			if (buf != null) {
				String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
				return new WebResourceResponse(mime, "UTF-8", new ByteArrayInputStream(buf));
			}
		}
		return super.shouldInterceptLoadRequest(view, url);
	}
}
