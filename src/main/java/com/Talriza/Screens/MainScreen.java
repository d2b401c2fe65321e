/*
 * Launch screen with login and register buttons, both handled by MainScreenController. On create
 * it makes or replaces the Mixpanel MPMetrics object held in GlobalDataSource, resets apiToken,
 * stores the files path and device id in Code, and starts a background thread that deletes cache
 * files. When opened with a "logout" extra equal to "true", it finishes at once and no controller
 * is created.
 */
package com.Talriza.Screens;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.R;
import com.Talriza.Util.Code;
import com.Talriza.ViewController.MainScreenController;
import com.mixpanel.android.mpmetrics.MPMetrics;

import java.io.File;

/*
 * Main Screen which is used for registeration or for login 
**/
public class MainScreen extends Activity {
	public ImageView loginButton;

	public ImageView registerButton;

	private MainScreenController mMainScreenController;

	private static final String TAG = "MainScreen";

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The search key is consumed and does nothing here.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else
			return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
try{
	// On first launch it creates the metrics object and logs "App Launched". Later launches flush
	// the old object and replace it without logging that event.
	if(GlobalDataSource.getInstance().mMPMetrics==null)
	{
		GlobalDataSource.getInstance().mMPMetrics=new MPMetrics(this, GlobalDataSource.getInstance().MIXPANEL_API_TOKEN);
		GlobalDataSource.getInstance().mMPMetrics.event("App Launched");
	}
	else
	{
		GlobalDataSource.getInstance().mMPMetrics.flush();
		GlobalDataSource.getInstance().mMPMetrics=new MPMetrics(this, GlobalDataSource.getInstance().MIXPANEL_API_TOKEN);		
	}
	
}
catch(OutOfMemoryError e){}
 catch (Exception e){}
		
		
		setContentView(R.layout.mainscreen);
		// Clears any API token left from an earlier session.
		GlobalDataSource.getInstance().apiToken = null;

		Code.pathName = getFilesDir().getPath();
		try {
		Code.DEVICE_ID = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		Bundle bundle = getIntent().getExtras();
		//Only after the user logout, the bundle logout will get available with true. In this case, the activity has to get destroyed
		if (bundle != null && bundle.get("logout") != null
				&& bundle.get("logout").toString().equalsIgnoreCase("true")) {
			finish();
		}
		else{
			try {
				clearData();
				init();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs on a separate thread so file deletion does not block startup. It first deletes each
	 * direct entry of the cache directory; File.delete fails on non-empty directories, so a second
	 * pass lists what remains and deletes the files inside the first remaining entry. Any
	 * exception, such as listFiles returning null, ends the cleanup silently.
	 */
	private void clearData() {
		final Runnable clearRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					File temp = new File(getCacheDir().getPath());
					File[] tempFiles = temp.listFiles();
					for (File delTmp : tempFiles) {
						delTmp.delete();
					}

					temp.delete();

					temp = new File(getCacheDir().getPath());
					tempFiles = temp.listFiles();
					if (tempFiles.length > 0)
						tempFiles = tempFiles[0].listFiles();
					for (File delTmp : tempFiles) {
						delTmp.delete();
					}

					if (tempFiles.length > 0)
						tempFiles[0].delete();
					temp.delete();
				} catch (Exception e) {
				}

			}
		};
		Thread clearThread = new Thread(clearRunnable);
		clearThread.start();
	}

	private void init() {
		mMainScreenController = new MainScreenController(MainScreen.this);

		loginButton = (ImageView) findViewById(R.id.mainscreen_loginbutton);

		registerButton = (ImageView) findViewById(R.id.mainscreen_registerbutton);

		loginButton.setOnClickListener(mMainScreenController);

		registerButton.setOnClickListener(mMainScreenController);
	}

	protected void onStop() {
		super.onStop();
		// Stops the controller before flushing analytics; a missing metrics object makes the flush
		// throw, which is ignored.
		mMainScreenController.onStop();
		
		try {
			//Flushing mixpanel while the Activity is stopping.
			GlobalDataSource.getInstance().mMPMetrics.flush();
		} catch(Exception e) {}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Opened for logout, the screen finishes without a controller.
		if (mMainScreenController != null)
			mMainScreenController.cancelTimer();
	}

}
