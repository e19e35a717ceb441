/*
 * Holds process-wide mutable state that the activities share: manifest settings filled in by
 * MainActivity.onCreate, the hot-update version number, page-load flags, and a reference to the
 * live MainActivity, which is cleared when the activity is destroyed.
 */
package cc.com.privitia;

import android.os.Build;

/**
 * 全局变量
 */
public class Global {
	
	public static int nowVersion;// 当前的热更新版本号

	public static String resourceIP = "";// 路径

	public static boolean autoLogin = false;

	public static boolean pageLoaded = false;

	public static MainActivity main;

	public static boolean loadIndex = false;// 加载首页

	public static boolean cacheRes = true;// 缓存资源

	public static String channel = "";// 渠道名

	public static Number wavPayFlag = 0;

	public static String appName = "";

	public static String indexFileName = "";//首页文件名字



	/**
	 * 退出
	 */
	public static void onDestroy() {
		Global.main = null;
	}

	/**
	 * 重置页面加载状态
	 */
	public static void init() {
		// Clearing loadIndex makes the next loadGameIndex load the index URL again instead of
		// calling onStart() on the page.
		Global.pageLoaded = false;
		Global.loadIndex = false;
	}

	/**
	 * 获取手机品牌
	 */
	public static String getDeviceBrand(){
		return Build.BRAND;
	}
}
