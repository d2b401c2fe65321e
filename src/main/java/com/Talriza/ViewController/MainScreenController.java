package com.Talriza.ViewController;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.DataBinder.IntroductionAdapter;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.R;
import com.Talriza.Screens.CustomGallery;
import com.Talriza.Screens.MainScreen;
import com.Talriza.Screens.RegisterLoginScreen;
import com.Talriza.Screens.SitesSettingPostsScreen;
import com.Talriza.Util.Code;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/***
 * Act as controller class of MainScreen. Whatever events take place in MainScreen that will be handled here.
 * 
 */
public class MainScreenController implements View.OnClickListener {
	/** Reference is kept for Global MainScreen Activity object */
	private MainScreen context;

	/** CustomGallery to show application introduction */
	private CustomGallery introduction;

	/** IntroductionAdapter to provide data-binding for introduction */
	private IntroductionAdapter introductionAdapter;

	/** Timer to hold timertask as for handling interval */
	private Timer timer;

	/** TimerTask to schedule and post task at start interval as given. */
	private TimerTask timerTask;

	/** flag is passed as true when animation is taking place. */
	private boolean shouldStartAnimation = false;

	/**
	 * Default shared preferences of the application. Holds the auto login
	 * flag, the database stored flag and the stored database version.
	 */
	private SharedPreferences app_preferences;

	/** handler for gallery animation */
	private Handler animationhandler = new Handler() {
		// The timer thread must not touch views, so each tick is relayed here. The handler runs on
		// the looper of the thread that built this controller.
		public void handleMessage(Message msg) {
			startGalleryAnimation();
		}
	};

	/**
	 * Main flow of application is controlled here. Necessary initialisation and
	 * necessary item action and layout binding being performed here. From here
	 * login screen or register screen is being fired
	 * 
	 * @param con
	 */
	public MainScreenController(MainScreen con) {
		// Order matters here: copyDataBase may replace the database file, so it must run before
		// checkNoAccountRegistration reads tempposts and userprofile. That check may start another
		// screen and finish this one, but showIntroduction still runs afterwards.
		context = con;

		/*
		 * Getting DataBase object ref
		 */
		DatabaseControl.getInstance(context,
				"Talriza");

		/** clear temp post on every launch */
		DatabaseControl.getInstance(context, "Talriza")
				.emptyTable("topost");

		/*** Clear previous site list */
		GlobalDataSource.getInstance().iSiteId = null;

		/**
		 * Getting Preference file's reference and setting it for app_preferences
		 */
		app_preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		/** copyDataBase. first time database will be empty. */
		copyDataBase();

		/**
		 * checkNoAccount Registration for if no account mode is on then
		 * redirect to SitesSettingsPostsScreen
		 */
		checkNoAccountRegistration();

		/** Showing application introduction layout */
		showIntroduction();
	}

	/**
	 * get the introduction layout Gallery object references as
	 * introductionGallery. the controller is set for that gallery.
	 */
	private void showIntroduction() {
		introduction = (CustomGallery) context
				.findViewById(R.id.introduction_gallery);
		introductionAdapter = new IntroductionAdapter(context);
		introduction.setAdapter(introductionAdapter);
		// Any touch stops the automatic slides for the rest of this screen, because nothing else
		// calls createTimer. Returning isSliding consumes the touch while the adapter reports a
		// slide in progress.
		introduction.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				cancelTimer();
				return introductionAdapter.isSliding;
			}
		});

		// First slide after 3 seconds, then every 5 seconds.
		createTimer();

		// Setting selection listener for introductionGallery
		introduction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {

				// The flag is set only by startGalleryAnimation, so the in-animation plays only
				// for timer-driven changes and not for user swipes.
				if (shouldStartAnimation) {
					shouldStartAnimation = false;
					introductionAdapter.setInAnimation(position);
				}

				// Positions 0 to 2 map to the three indicator dots. Any other position leaves the
				// dots unchanged.
				switch (position) {
				case 0:
					context.findViewById(R.id.indicator1).setBackgroundResource(
							R.drawable.dotconnection);
					context.findViewById(R.id.indicator2).setBackgroundResource(
							R.drawable.dotdummy);
					context.findViewById(R.id.indicator3).setBackgroundResource(
							R.drawable.dotdummy);
					break;

				case 1:
					context.findViewById(R.id.indicator1).setBackgroundResource(
							R.drawable.dotdummy);
					context.findViewById(R.id.indicator2).setBackgroundResource(
							R.drawable.dotconnection);
					context.findViewById(R.id.indicator3).setBackgroundResource(
							R.drawable.dotdummy);
					break;
				case 2:
					context.findViewById(R.id.indicator1).setBackgroundResource(
							R.drawable.dotdummy);
					context.findViewById(R.id.indicator2).setBackgroundResource(
							R.drawable.dotdummy);
					context.findViewById(R.id.indicator3).setBackgroundResource(
							R.drawable.dotconnection);

					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Create the timer that drives the introduction slides, cancelling any
	 * previous one.
	 */
	private void createTimer() {

		// Both are cancelled before they are replaced, so only one task ever posts ticks.
		if (timer != null) {
			timer.cancel();
		}

		if (timerTask != null) {
			timerTask.cancel();
		}

		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				animationhandler.sendMessage(new Message());
			}
		};

		// The first slide comes 3000 ms after creation and later ones every 5000 ms. Because the
		// rate is fixed, delayed ticks are run in quick succession to catch up.
		timer.scheduleAtFixedRate(timerTask, 3000L,
				5000L);
	}

	/**
	 * Cancel the introduction timer; MainScreen also calls it when it is destroyed
	 */
	public void cancelTimer() {

		// The fields are nulled so that repeated touches and createTimer find nothing left to
		// cancel.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Introduction Animation in gallery for slide right
	 */
	private void startGalleryAnimation() {
		int pos = introduction.getSelectedItemPosition();

		// The slideshow wraps from the last slide back to the first: 0 to 1 to 2 to 0. Three
		// slides are assumed.
		if (pos == 2) {
			introductionAdapter.setOutAnimation(pos);
			shouldStartAnimation = true;
			introduction.setSelection(0);

		} else {
			shouldStartAnimation = true;
			introductionAdapter.setOutAnimation(pos);
			introduction.setSelection(pos + 1);
		}
	}

	/**
	 * Checking for Auto Login status. If AutoLogin flag true then Jump to
	 * Landing screen. check the if AutoLogin data stored on database. If exists
	 * then password and other parameter is set on temp variable in Code Class.
	 */
	private void chkAutoLogin() {

		// copyDataBase resets the flag to false whenever it recopies the database.
		boolean autoLogin = app_preferences.getBoolean(
				"talriza_autoLogin", false);

		if (autoLogin) {
			GlobalDataSource.getInstance().databaseControl = DatabaseControl
					.getInstance(context, "Talriza");

			Hashtable<String, List<String>> data = GlobalDataSource
					.getInstance()
					.databaseControl
					.select(" SELECT iUserId,vPassword, vToken FROM userprofile");
			// Only the first row is used. A non-null result is assumed to contain all three column
			// keys. An empty profile table leaves the user on this screen.
			if (data != null && data.get("vToken").size() > 0) {
				GlobalDataSource.getInstance().apiToken = data.get("vToken")
						.get(0);
				GlobalDataSource.getInstance().iUserId = data.get("iUserId")
						.get(0);

				String password = data.get("vPassword").get(0);
				if (password != null) {
					// A null password keeps whatever Code.PASSWORD already held.
					Code.PASSWORD = password;
				}

				Intent intent = new Intent(context, SitesSettingPostsScreen.class);
				context.startActivity(intent);
				context.finish();
			}
		}
	}

	/***
	 * first check whether the post has been saved while uploading. if uploading
	 * status being as "Uploading" upon this the latest post ID checked to it
	 * being previous or not. If current uploading post then leave else we will
	 * mark as failed.
	 */
	private void checkNoAccountRegistration() {

		// This first recovers an interrupted upload, then checks for a headless account, and falls
		// back to auto login.
		GlobalDataSource.getInstance().databaseControl = DatabaseControl
				.getInstance(context, "Talriza");
		try {
			Hashtable<String, List<String>> data = GlobalDataSource
					.getInstance()
					.databaseControl
					.select("SELECT rowid, vAuthor FROM tempposts ORDER BY iPostId DESC ");

			if (data != null) {
				// Only the newest temp post, by highest iPostId, is examined. If it still says
				// Uploading, it is marked failed unless an upload is running in this process for
				// that same rowid (compared case-insensitively). If an upload is running but
				// tempposts_id is null, the row is left alone.
				if (data.get("rowid").size() > 0
						&& data.get("vAuthor").get(0).trim()
								.contains("Uploading")) {
					if (!GlobalDataSource.getInstance().isPrevPostUploading) {
						// Update temp record as failed
							DatabaseControl.db
							.execSQL("UPDATE tempposts SET vAuthor = \"Upload failed - tap to restart\" WHERE rowid = '"
									+ data.get("rowid").get(0) + "' ");
					} else {
						if (GlobalDataSource.getInstance().isPrevPostUploading) {
							if (GlobalDataSource.getInstance().tempposts_id != null
									&& !GlobalDataSource.getInstance().tempposts_id
											.equalsIgnoreCase(data.get("rowid")
													.get(0))) {
								// Update temp record as failed
									DatabaseControl.db
									.execSQL("UPDATE tempposts SET vAuthor = \"Upload failed - tap to restart\" WHERE rowid = '"
											+ data.get("rowid").get(0) + "' ");
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}

		// The first block swallows its exceptions, so a broken temp post never prevents this
		// check. A headless account is a userprofile row whose iUserId is the literal text null
		// and whose name columns hold the marker string.
		try {
			Hashtable<String, List<String>> result = GlobalDataSource
					.getInstance()
					.databaseControl
					.select("SELECT vToken  FROM userprofile WHERE iUserId = 'null' AND vNickName = '_***HEADLESS*USER***_' AND vDisplayName = '_***HEADLESS*USER***_' AND vShortName = '_***HEADLESS*USER***_'");

			// A blank or whitespace-only token counts as no headless account. Any exception here
			// leaves the user on this screen without trying auto login.
			if (result != null	&& result.size() > 0
					&& result.get("vToken").size() > 0
					&& result.get("vToken").get(0).trim().length() > 0) {
				GlobalDataSource.getInstance().apiToken = result.get("vToken")
						.get(0);
				GlobalDataSource.getInstance().noAccRegistered = true;
				Intent intent = new Intent(context, SitesSettingPostsScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				context.finish();

			} else {
				// Auto login is tried only when no headless token was found.
				chkAutoLogin();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Whenever the database being updated with a version, the data for which
	 * version being stored by isUpdatedVersion. if the apps stored version is
	 * less the data being cleared and database being copied from assets.
	 * KeyValue-Pair data stored in preference (type shared preference) persists
	 * after app killing. The flag KEY=VALUE -->
	 * talriza_isUpdatedVersion=isUpdatedVersion purpose is while updating
	 * with new version of app, the existing data database has to be cleared and
	 * copied database from new version has to be put for proper functionality
	 * of app.
	 */
	private void copyDataBase() {

		/*
		 * Editor for the preferences; changes are persisted by commit() at the
		 * end of this method.
		 */
		SharedPreferences.Editor editor = app_preferences.edit();

		/*
		 * Get the Integer value from a preference file, if not specified it
		 * would return -1
		 */
		int isUpdatedVersion = app_preferences.getInt(
				"talriza_isUpdatedVersion", -1);

		// If stored version is older than 8 then the database being
		// copied from assets folder
		if (isUpdatedVersion < 8) {
			// A stored version below 8, including -1 when none has been stored yet, forces a fresh
			// copy. Both flags are cleared first, so a failed copy leaves auto login off.
			editor.putBoolean("talriza_dataBaseStored", false);
			editor.putBoolean("talriza_autoLogin", false);

			// Creating the database and closing it again makes sure the databases directory and
			// file exist before the raw FileOutputStream writes to that path.
			try {

				/** Delete database before copying */
				if (DatabaseControl.db != null)
					DatabaseControl.db.close();
				context.deleteDatabase("Talriza");
				/** Create the empty database file and close it again */
				SQLiteDatabase db = context.openOrCreateDatabase(
						"Talriza", Context.MODE_PRIVATE,
						null);
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Open your local db as the input stream
				InputStream myInput = context.getAssets().open(
						"Talriza.sqlite");

				// Open the empty db as the output stream
				OutputStream myOutput = new FileOutputStream(
						context.getDatabasePath("Talriza"));

				// Running a loop to write bytes from assets database folder to
				// database file
				byte[] buffer = new byte[1024];
				int length;

				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}

				// Close the streams
				try {
					myOutput.flush();
					myOutput.close();
					myInput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The flags are set only after the whole copy finished without an exception.
				// Otherwise the version stays below 8 and the next launch copies again.
				editor.putBoolean("talriza_dataBaseStored", true);
				editor.putInt("talriza_isUpdatedVersion", 8);

				// Super properties are registered only on launches that recopy the database.
				if (GlobalDataSource.getInstance().mMPMetrics != null) {

					HashMap<String, String> superProperties = new HashMap<String, String>();
					superProperties.put("OS", Build.VERSION.SDK);
					superProperties.put("Device Make/Model", Build.MODEL);
					superProperties.put("Device ID", Code.DEVICE_ID);
					superProperties
							.put("App Version",
									context.getResources().getString(
											R.string.versionCode));

					DisplayMetrics metrics = new DisplayMetrics();
					context.getWindowManager().getDefaultDisplay()
							.getMetrics(metrics);
					// This gives, for example, "480 X 800".
					superProperties.put("Resolution", new StringBuilder(
							String.valueOf(metrics.widthPixels)).append(" X ")
							.append(metrics.heightPixels).toString());
					GlobalDataSource.getInstance().mMPMetrics
							.registerSuperProperties(superProperties);
				}

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Commit runs on every launch. After a failed copy it persists the cleared flags.
		editor.commit();
	}

	@Override
	public void onClick(View v) {

		// Both buttons open RegisterLoginScreen, and the extra selects which tab shows. This
		// screen is finished so Back does not return to the introduction.
		switch (v.getId()) {

		case R.id.mainscreen_registerbutton:
			Intent intent = new Intent(context, RegisterLoginScreen.class);
			intent.putExtra("showRegisterTab", true);
			context.startActivity(intent);
			context.finish();
			break;

		case R.id.mainscreen_loginbutton:
			intent = new Intent(context, RegisterLoginScreen.class);
			intent.putExtra("showRegisterTab", false);
			context.startActivity(intent);
			context.finish();
			break;
		}
	}

	public void onStop() {
		// Preferences are only read during construction, so dropping the reference here does not
		// affect later clicks.
		app_preferences = null;
	}
}
