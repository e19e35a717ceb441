/*
 * Hosts the game page in a Crosswalk XWalkView. onCreate copies manifest metadata into Global,
 * makes the window full-screen, and wires the web view to a "native" JavaScript bridge. Every
 * onStart downloads nowVersionS.txt. If that version differs from the saved one, or no
 * localMap.txt is cached, map.txt is downloaded, handed to VersionManager, saved to disk, and the
 * version is persisted. loadGameIndex then loads the index page once; after that, Global.loadIndex
 * makes later calls only invoke the page's onStart(). Lifecycle callbacks are forwarded to
 * ChannelSdk and pause or resume the web view's timers.
 */
package cc.com.privitia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cc.com.privitia.channelSdk.ChannelSdk;
import cc.com.privitia.javascript.MyJavaScriptInterface;
import cc.com.privitia.javascript.MyXWalkResourceClient;
import cc.com.privitia.javascript.MyXWalkUIClient;
import cc.com.privitia.loader.LoaderInfo;
import cc.com.privitia.loader.MassLoader;
import cc.com.privitia.loader.MassLoaderCallback;
import cc.com.privitia.managers.ResManager;
import cc.com.privitia.managers.VersionManager;
import cc.com.privitia.utils.AndroidBug5497Workaround;
import cc.com.privitia.utils.FileUtils;
import cc.com.privitia.utils.NetworkUtils;
import cc.com.slg.R;

import java.io.File;

import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;

/**
 * 主界面activity
 * 
 */
public class MainActivity extends Activity {

	public static final String TAG = "MainActivity";
	public XWalkView walkview;
	Handler handler = new Handler();
	private ScreenListener screenListener; // 锁屏监听

	/**
	 * Parsed in loadVersion and read later by loadVersionMap and saveVersion, so the value saved
	 * is always the one from the most recent version download.
	 */
	private int newVersion;// 最新版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "MainActivity >>>> 跳转进 MainActivity......");
		super.onCreate(savedInstanceState);
		ApplicationInfo ai = null;
		// If the lookup fails, ai stays null and Global keeps its defaults: an empty resource URL
		// and cacheRes true.
		try {
			ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (ai != null) {
			Global.resourceIP = ai.metaData.getString("resourceIP");
			// A missing cacheRes key reads as false here, which turns on the index reload after
			// unlock below.
			Global.cacheRes = ai.metaData.getBoolean("cacheRes");
			Global.channel = ai.metaData.getString("channel");
			Global.indexFileName = ai.metaData.getString("indexFileName");
			Log.e(TAG, "提取编译参数>>>"+Global.resourceIP 
					+","+ Global.cacheRes 
					+","+ Global.channel
					+","+Global.indexFileName);
		}
		// Resets the load flags before registering this instance, so a recreated activity loads
		// the index into its new web view.
		Global.init();
		// The unlock callback below reaches loadGameIndex through this reference.
		Global.main = this;
		ChannelSdk.getInstance().onCreate(Global.channel, this);
		// 全屏设置，隐藏窗口所有装饰
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 设置屏幕常亮
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setHideVirtualKey();
		// 系统UI变化时重新隐藏虚拟按键
		window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				setHideVirtualKey();
			}
		});
		setContentView(R.layout.layout);
		walkview = findViewById(R.id.xwalkview);

		MyJavaScriptInterface myInterface = new MyJavaScriptInterface();
		// Page scripts reach MyJavaScriptInterface under the global name "native".
		walkview.addJavascriptInterface(myInterface, "native");

		MyXWalkUIClient myUIClient = new MyXWalkUIClient(walkview);
		walkview.setUIClient(myUIClient);
		MyXWalkResourceClient myResourceClient = new MyXWalkResourceClient(walkview);
		walkview.setResourceClient(myResourceClient);
		walkview.setBackgroundColor(Color.TRANSPARENT);
		XWalkSettings webSettings = walkview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowUniversalAccessFromFileURLs(true);
		webSettings.setMediaPlaybackRequiresUserGesture(false);
		// localMap.txt is read and written under this directory, so it must be set before onStart
		// runs loadVersion.
		ResManager.resPath = MainActivity.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();

		// 解决输入法键盘遮挡问题
		AndroidBug5497Workaround.assistActivity(this);

		// Restores the last saved version (0 on first run) so loadVersion has something to compare
		// against.
		readVersion();
		
		Log.e("ResourceResponse2", ""+Thread.currentThread().getId());

		// 解锁后在不缓存资源时重新加载首页
		screenListener = new ScreenListener(MainActivity.this);
		screenListener.begin(new ScreenListener.ScreenStateListener() {

			@Override
			public void onUserPresent() {
				if(!Global.cacheRes){
					Global.loadIndex = false;
					Global.autoLogin = true;
					Global.main.loadGameIndex();
				}
			}

			@Override
			public void onScreenOn() {
			}

			@Override
			public void onScreenOff() {
			}
		});
		Log.e(MainActivity.TAG, "onCreate");
	}
	
	/**
	 * Posted to the UI thread because loader callbacks call it. The flag is set before loadUrl, so
	 * repeated calls, such as one per onStart, call the page's onStart() instead of reloading.
	 * With no network, nothing loads and loadIndex stays false, so a later call tries again. The
	 * URL is a plain concatenation, so resourceIP must end with a separator.
	 */
	public void loadGameIndex(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Global.loadIndex) {
					String jsStr = "javascript: onStart()";
					MyJavaScriptInterface.evaluateJavascript(jsStr, MyJavaScriptInterface.defaulCallback);
					return;
				}else if(NetworkUtils.hasNetwork()){
					Log.e(TAG, "loadGameIndex");
					Global.loadIndex = true;
					walkview.loadUrl(Global.resourceIP + Global.indexFileName);
				}else{
					NetworkUtils.setNetwork();
				}
			}
		});
	}
	
	/**
	 * 加载版本号
	 */
	public void loadVersion() {
		Log.e(TAG, "loadVersion");
		MassLoader.load(MassLoader.BYTEARRAY, Global.resourceIP + "nowVersionS.txt", new MassLoaderCallback<LoaderInfo, LoaderInfo>() {
			public void onProgressUpdate(LoaderInfo value) {
			}

			public void onLoaded(LoaderInfo value) {
				if (value.buf == null) {
					Log.e(TAG, Global.resourceIP + "nowVersionS.txt 加载失败");
				} else {
					// The body is trimmed and parsed as a decimal integer: "12\n" gives 12. Text
					// that is not a number throws NumberFormatException.
					newVersion = Integer.parseInt(new String(value.buf).trim());
					Log.e(TAG,"loadVersion" + Global.nowVersion + "===" + newVersion);
					// Example: saved 11 and server 12 downloads map.txt; saved 12 and server 12
					// uses the cached localMap.txt when it has content.
					if (newVersion != Global.nowVersion) {
						/*** 版本号更新，请求新版本map.txt***/
						loadVersionMap();
					} else {
						/*** 版本号未改变，尝试读取本地localMap.txt ***/
						Log.e(TAG,"版本号未改变，尝试读取本地localMap.txt");
						byte[] mapBuf = ResManager.getRes("/localMap.txt");
						// An empty result counts as no cached map.
						if (0 == mapBuf.length) {
							/*** 本地map.txt不存在，尝试去服务器读取 ***/
							loadVersionMap();
							Log.e(TAG,"本地map.txt不存在，尝试去服务器读取");
						} else {
							VersionManager.init(mapBuf);
							loadGameIndex();
						}
					}
				}
			}
		});
	}

	/**
	 * Order matters. The map is written to localMap.txt before the version is saved, so a later
	 * run whose version matches will find it. If the download fails, nothing is saved, so the next
	 * onStart tries again.
	 */
	private void loadVersionMap() {
		MassLoader.load(MassLoader.BYTEARRAY, Global.resourceIP + "map.txt", new MassLoaderCallback<LoaderInfo, LoaderInfo>() {
			public void onProgressUpdate(LoaderInfo value) {
			}

			public void onLoaded(LoaderInfo value) {
				if (value.buf == null) {
					Log.e(TAG, Global.resourceIP + "nowVersion.txt 加载失败");
				} else {
					Log.e(TAG, "loadVersionMap");
					VersionManager.init(value.buf);
					String localMapPath = ResManager.resPath + "/localMap.txt";
					byte[] mapBuf = value.buf;
					FileUtils.writeFile(new File(localMapPath), mapBuf);
					Log.e(TAG, "保存localMap.txt " + localMapPath + "  " + mapBuf.length);
					saveVersion();
					Global.nowVersion = newVersion;
					loadGameIndex();
				}
			}
		});
	}

	/**
	 * Removes the splash ImageView after 1000 ms and tells the page to run loadMain().
	 */
	public void loadMain() {
		handler.postDelayed(new Runnable() {
			public void run() {
				// 延迟移除启动提示图
				ImageView iv = Global.main.findViewById(R.id.image);
				if (iv != null) {
					ViewGroup pview = (ViewGroup) iv.getParent();
					if (pview != null) {
						pview.removeView(iv);
					}
				}
			}

		}, 1000);
		Log.e(TAG, "loadMain");
		String jsStr = "javascript:loadMain()";
		MyJavaScriptInterface.evaluateJavascript(jsStr, MyJavaScriptInterface.defaulCallback);
	}

	//按下返回键
	@Override
	public void onBackPressed() {
		// While the splash image is still attached, back is ignored. Once it is removed, the page
		// shows an exit prompt. super is never called, so back never finishes the activity
		// directly.
		ImageView iv = Global.main.findViewById(R.id.image);
		//防止在加载过程中，点击界面响应返回事件
		if (iv == null || iv.getParent() == null) {
			String jsStr = "javascript:showAlert('是否退出游戏','onBackPressed','退出','取消')";
			MyJavaScriptInterface.evaluateJavascript(jsStr, MyJavaScriptInterface.defaulCallback);
		}
	}

	public void readVersion() {// 读取版本
		// Stored under "versionNum" in this activity's private preferences; the default is 0.
		Global.nowVersion = getPreferences(MODE_PRIVATE).getInt("versionNum", 0);
	}

	public void saveVersion() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("versionNum", newVersion);
		// commit writes synchronously, before loadVersionMap updates Global.nowVersion.
		editor.commit();
	}

	public void setHideVirtualKey() {
		Window window = getWindow();
		// 实现沉浸效果
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		// Sticky immersive mode exists from KitKat (API 19); older devices fall back to
		// low-profile mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}

		window.getDecorView().setSystemUiVisibility(uiOptions);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Global.onDestroy();
		ChannelSdk.getInstance().onDestroy();
		walkview.onDestroy();
		Log.e(MainActivity.TAG, "onDestroy");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (walkview != null) {
			walkview.resumeTimers();
			walkview.onShow();
		}

		ChannelSdk.getInstance().onResume();
		Log.e(MainActivity.TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (walkview != null) {
			walkview.pauseTimers();
			walkview.onHide();
		}

		ChannelSdk.getInstance().onPause();
		Log.e(MainActivity.TAG, "onPause");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning from the background checks the server version again;
		// if nothing changed and the index is loaded, the page only gets onStart().
		loadVersion();
		Log.e(MainActivity.TAG, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The page is notified only once the index has been loaded into the web view.
		if (Global.loadIndex) {
			String jsStr = "javascript: onStop()";
			MyJavaScriptInterface.evaluateJavascript(jsStr, MyJavaScriptInterface.defaulCallback);
		}
		Log.e(MainActivity.TAG, "onStop");
	}
}
