/*
 * Splash entry point. It logs device details, sets Global.wavPayFlag to 1 on API 21+ and 0 below,
 * then after 2000 ms starts MainActivity and finishes itself so that back cannot return to it.
 */
package cc.com.privitia;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * APP入口activity：
 * 延迟后跳转到主界面MainActivity
 */
public class StartActivity extends Activity {
	private final long SPLASH_LENGTH = 2000;// 延迟2秒

	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.e(MainActivity.TAG,"StartActivity >>>> 游戏启动");
		
		String brand = Global.getDeviceBrand();
		Log.e(MainActivity.TAG,"StartActivity >>>> 手机厂商 " + brand);
		Log.e(MainActivity.TAG,"StartActivity >>>> 当前API等级"
				+Build.VERSION.SDK_INT  
				+"  目标API等级23");
		
		// API 21及以上置1
		Global.wavPayFlag = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)?0:1;

		handler.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				intent.setClass(StartActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, SPLASH_LENGTH);
	}

	/**
	 * Left empty so back does nothing during the splash delay.
	 */
	@Override
	public void onBackPressed() {
	}
}
