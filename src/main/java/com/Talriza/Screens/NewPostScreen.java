/*
 * Activity for composing a post, opened either from inside the app or as the target of a share
 * from another app that carries a stream URI or text. onCreate takes the shared payload, or a
 * pending one saved earlier in the topost table. It makes sure the bundled SQLite database is
 * installed and an API token is loaded. It then either stores the payload and sends the user to
 * RegisterLoginScreen, or queues a handler message that builds the form and fills it. With no
 * payload it builds the form at once. Attachments from the camera, video recorder, gallery or a
 * share become HashMap entries in mediaList, and the controller's adapter is notified and
 * chkAttachments called as they change.
 */
package com.Talriza.Screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.R;
import com.Talriza.Util.Code;
import com.Talriza.ViewController.NewPostScreenController;
import com.mixpanel.android.mpmetrics.MPMetrics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class NewPostScreen extends BaseScreen {

	/**
	 * Created anew on each init() and registered as the listener for the form's views; it stays
	 * null until init runs.
	 */
	private NewPostScreenController mNewPostScreenController;
	public EditText newpost_siteEditText, newpost_titleEditText,
			newpost_msgEditText, newpost_tagEditText;
	public CheckBox newpost_autopostCheckBox, newpost_geoTagCheckBox,newpost_privateCheckBox;
	public TextView newpost_attachmentTextView;
	public ListView newpost_attachListView;
	private SharedPreferences app_preferences;
	public LinearLayout attachbar;
	/**
	 * Each entry describes one attachment with keys url, name, size, type ("image" or "video"),
	 * iQuality and uri, built by getImageAttachment or getVideoAttachment.
	 */
	public List<HashMap<String, Object>> mediaList = new ArrayList<HashMap<String, Object>>();

	public int parent_id = -1;

	public TalrizaProgressScreen talrizaProgressScreen=null;

	private MediaScannerConnection mMediaScanner;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
	 * picker returned.
	 */
	private final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
	private final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 2;
	private final int SELECT_IMAGE_FROM_GALLERY_REQUEST_CODE = 3;
	Uri imageUri;
	/**
	 * Order matters: showAttachmentOptionsSelector maps item index 0, 1 and 2 to photo, video and
	 * gallery.
	 */
	private String[] mAddAttachOptions = { "Take Photo", "Take Video",
			"Select From Gallery" };
	public ImageView newpost_doneButton, newpost_sendButton, newpost_editButton,
			newpost_cancelButton;

	/**
	 * Set in onCreate when a shared payload is handled with a token present;
	 * onRestoreInstanceState uses them to choose handleSharing over init.
	 */
	public boolean isExtraStreamUri = false, isExtraText = false;
	private Uri extraStreamUri = null;
	private String extraText = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(GlobalDataSource.getInstance().apiToken != null){
			super.onCreateOptionsMenu(menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(GlobalDataSource.getInstance().apiToken != null){
			super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnState = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mNewPostScreenController.onBack();
			returnState = true;
		} else
			super.onKeyDown(keyCode, event);
		return returnState;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Track Events for specific CallBacks....
		try
		{
			if(GlobalDataSource.getInstance().mMPMetrics != null){
				GlobalDataSource.getInstance().mMPMetrics.event("Post");
			} 

		}
		catch(Exception e2)
		{}	

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.createpost);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				// A stream extra that is not a Uri makes the cast throw, which leaves no stream to
				// attach.
				extraStreamUri = (Uri) bundle
						.get(Intent.EXTRA_STREAM);
			} catch (Exception e) {
				extraStreamUri = null;
			}
			try {
				// Double quotes become spaces; a missing text extra makes replace throw, so
				// extraText ends up null.
				extraText = (String) bundle.get(Intent.EXTRA_TEXT);
				extraText = extraText.replace('"', ' ');
			} catch (Exception e) {
				extraText = null;
			}
			// A "topost" extra replays a payload saved before login: a stored URI wins over stored
			// text, and the table is emptied whenever the key is present so the payload is used
			// once.
			if (bundle.containsKey("topost")) {
				if (bundle.getBoolean("topost")) {
					GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(
							NewPostScreen.this, "Talriza");
					Hashtable<String, List<String>> list = GlobalDataSource.getInstance().databaseControl
							.select(" SELECT vUri, tText FROM topost LIMIT 0, 1");
					List<String> uris = list.get("vUri");
					List<String> texts = list.get("tText");
					if (uris != null && uris.size() > 0
							&& uris.get(0).trim().length() > 0) {
						extraStreamUri = Uri
								.parse(uris.get(0));
					} else if (texts != null && texts.size() > 0
							&& texts.get(0).trim().length() > 0) {
						extraText = texts.get(0);
					}
				}
				GlobalDataSource.getInstance().databaseControl.emptyTable("topost");
			}
		}

		this.app_preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// copyDataBase runs before the token check because it loads the token through
		// checkNoAccountRegistration; it also queues the handler message that builds the form.
		if (extraStreamUri != null) {	// HAVE SOME DATA TO POST

			copyDataBase();

			// Without a token the URI is saved as the only row of topost so it can be posted after
			// RegisterLoginScreen, and this screen closes.
			if (GlobalDataSource.getInstance().apiToken == null) {
				GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(
						NewPostScreen.this, "Talriza");
				GlobalDataSource.getInstance().databaseControl.emptyTable("topost");
				ContentValues values = new ContentValues();
				values.put("vUri", extraStreamUri.toString());
				GlobalDataSource.getInstance().databaseControl.db.insert("topost", null, values);

				Intent intent = new Intent(NewPostScreen.this,
						RegisterLoginScreen.class);
				startActivity(intent);
				finish();
			} else { // SHARING OF IMAGE/VIDEO

				isExtraStreamUri = true;
				handleSharing();
			}
		} else if (extraText != null) {

			copyDataBase();

			// Same as the stream case, but the text is stored in the tText column.
			if (GlobalDataSource.getInstance().apiToken == null) {
				GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(
						NewPostScreen.this, "Talriza");
				GlobalDataSource.getInstance().databaseControl.emptyTable("topost");
				ContentValues values = new ContentValues();
				values.put("tText", extraText);
				GlobalDataSource.getInstance().databaseControl.db.insert("topost", null, values);
				Intent intent = new Intent(NewPostScreen.this,
						RegisterLoginScreen.class);
				startActivity(intent);
				finish();
			} else {

				isExtraText = true; // SHARING OF TEXT
				handleSharing();
			}

		} else {

			// NOT FROM EXTERNAL APP
			this.init();
			// Runs after init because it needs newpost_msgEditText and overrides the minimum line
			// count init set.
			this.setPostBody_editTextHeight();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// These flags are plain fields, not saved in the bundle; they hold whatever onCreate set
		// for this instance.
		if (isExtraStreamUri) {
			handleSharing();
		} else if (isExtraText) {
			handleSharing();
		} else {
			this.init();
			this.setPostBody_editTextHeight();
		}
	}

	/**
	 * Creates a new analytics client, flushing any existing one first, and sets the static
	 * Code.pathName and Code.DEVICE_ID; it does not call init itself.
	 */
	private void handleSharing() {

		try
		{
			if(GlobalDataSource.getInstance().mMPMetrics == null){
				GlobalDataSource.getInstance().mMPMetrics = new MPMetrics(this, GlobalDataSource.getInstance().MIXPANEL_API_TOKEN);	      
				GlobalDataSource.getInstance().mMPMetrics.event("App Launched");
			}
			else
			{
				GlobalDataSource.getInstance().mMPMetrics.flush();
				GlobalDataSource.getInstance().mMPMetrics = new MPMetrics(this, GlobalDataSource.getInstance().MIXPANEL_API_TOKEN);
			}
		}
		catch(OutOfMemoryError  e)
		{
		}
		catch(Exception e2)
		{}

		Code.pathName = this.getFilesDir().getPath();
		try{
			// ANDROID_ID is read through Settings.System; on failure Code.DEVICE_ID keeps its
			// earlier value.
			Code.DEVICE_ID = android.provider.Settings.System.getString(
					getContentResolver(), android.provider.Settings.System.ANDROID_ID); 
		}
		catch (Exception e) {
		}

		app_preferences = PreferenceManager
		.getDefaultSharedPreferences(this);
	}

	/**
	 * Looks for the placeholder user that a no-account registration stores; if it has a non-blank
	 * token, that token is used and noAccRegistered is set, otherwise the saved login is tried.
	 */
	private void checkNoAccountRegistration() {
		GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(NewPostScreen.this,
				"Talriza");
		// Table Named:userprofile;
		String noAccQuery = "SELECT vToken " + " FROM userprofile"
		+ " WHERE iUserId = 'null'"
		+ " AND vNickName = '_***HEADLESS*USER***_'"
		+ " AND vDisplayName = '_***HEADLESS*USER***_'"
		+ " AND vShortName = '_***HEADLESS*USER***_'";
		Hashtable<String, List<String>> result = GlobalDataSource.getInstance().databaseControl
		.select(noAccQuery);

		// The checks short-circuit, so an empty result or a blank token falls through to
		// chkAutoLogin.
		if (result != null && result.size() > 0 && result.get("vToken").size()>0 && result.get("vToken").get(0).trim().length() > 0) {
			GlobalDataSource.getInstance().apiToken = result.get("vToken").get(0);
			GlobalDataSource.getInstance().noAccRegistered = true;
		} else {
			this.chkAutoLogin();
		}
	}

	private void chkAutoLogin() {
		// Perform Auto Login Task

		boolean autoLogin = this.app_preferences.getBoolean(
				"talriza_autoLogin", false);

		// Only when the talriza_autoLogin preference is true does it load a token and user id;
		// otherwise apiToken is left as it was.
		if (autoLogin) {

			GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(
					NewPostScreen.this, "Talriza");
			Hashtable<String, List<String>> data = GlobalDataSource.getInstance().databaseControl
			.select(" SELECT iUserId, vToken FROM userprofile");

			if (data != null) {
				// Only the first userprofile row is used when several exist.
				if (data.get("vToken").size() > 0) {
					// AUTH TOKEN
					GlobalDataSource.getInstance().apiToken = data.get("vToken").get(0);
					// USER ID
					GlobalDataSource.getInstance().iUserId = data.get("iUserId").get(0);
				}
			}
		}
	}

	/**
	 * Installs assets/Talriza.sqlite as the app database when the stored version is below 8 (the
	 * default -1 makes a fresh install copy it). In both branches it then checks for a token and
	 * queues exactly one of the two handler messages, the stream message taking precedence.
	 */
	private void copyDataBase() {

		Editor ed = this.app_preferences.edit();

		// Database version will be 8.
		if (this.app_preferences.getInt("talriza_isUpdatedVersion", -1) < 8) {
			// Copy Data Base
			ed.putBoolean("talriza_dataBaseStored", false);
			ed.putBoolean("talriza_autoLogin", false);
			try {
				// Closes the shared static connection before the file is deleted and overwritten.
				if (DatabaseControl.db != null)
					DatabaseControl.db.close();
				deleteDatabase("Talriza");
				// Opening the database first creates the file and its directory, so
				// getDatabasePath names an existing location before the asset bytes are written
				// over it.
				SQLiteDatabase db = openOrCreateDatabase(
						"Talriza",
						SQLiteDatabase.OPEN_READWRITE, null);

				/** NOTE: assets/Talriza.sqlite -- DATABASE NAME MUST CHANGE HERE! **/

				InputStream assetsDB = getAssets().open("Talriza.sqlite");
				OutputStream dbOut = new FileOutputStream(
						getDatabasePath("Talriza"));
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at end of stream; the loop also stops on a 0-byte read.
				while ((length = assetsDB.read(buffer)) > 0) {
					dbOut.write(buffer, 0, length);
				}
				db.close();
				dbOut.flush();
				dbOut.close();
				assetsDB.close();
				ed.putBoolean("talriza_dataBaseStored", true);
				ed.putInt("talriza_isUpdatedVersion", 8);
				
				//register device info to Mixpanel
				if (GlobalDataSource.getInstance().mMPMetrics != null) {
					 HashMap<String, String> deviceProperties = new HashMap<String, String>();
				     deviceProperties.put("OS", Build.VERSION.SDK);
				     deviceProperties.put("Device Make/Model", Build.MODEL);
				     deviceProperties.put("Device ID", Code.DEVICE_ID);
				     deviceProperties.put("App Version", getResources().getString(R.string.versionCode));

						DisplayMetrics dm = new DisplayMetrics();
						this.getWindowManager().getDefaultDisplay().getMetrics(dm);
				     deviceProperties.put("Resolution", dm.widthPixels+" X "+dm.heightPixels);
				     
					GlobalDataSource.getInstance().mMPMetrics.registerSuperProperties(deviceProperties);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// Committed whether or not the copy succeeded.
			ed.commit();
			this.checkNoAccountRegistration();
			if (extraStreamUri != null) {
				// The Handler was created on the main thread along with the activity, so this
				// message runs on a later pass of the main looper, after onCreate returns.
				extraStreamHandler.sendMessage(new Message());
			} else if (extraText != null) {
				extraTextHandler.sendMessage(new Message());
			}
		} else {
			this.checkNoAccountRegistration();
			if (extraStreamUri != null) {
				extraStreamHandler.sendMessage(new Message());
			} else if (extraText != null) {
				extraTextHandler.sendMessage(new Message());
			}
		}
	}

	/**
	 * Finds the views and wires them to a fresh controller; it must run after setContentView. Site
	 * visibility and focus depend on whether a token is loaded and whether the intent is a reply.
	 */
	private void init() {
		mNewPostScreenController = new NewPostScreenController(this);
		newpost_msgEditText = (EditText) findViewById(R.id.newpost_msgEditText);
		if (GlobalDataSource.getInstance().apiToken == null) {
			findViewById(R.id.siteLabel).setVisibility(View.GONE);
			findViewById(R.id.newpost_siteEditText).setVisibility(View.GONE);
		} else {
			// Overridden by setPostBody_editTextHeight, which every caller runs right after init.
			newpost_msgEditText.setMinLines(13);
			findViewById(R.id.siteLabel).setVisibility(View.VISIBLE);
			findViewById(R.id.newpost_siteEditText).setVisibility(View.VISIBLE);
			newpost_siteEditText = (EditText) findViewById(R.id.newpost_siteEditText);
			newpost_siteEditText.setOnTouchListener(mNewPostScreenController);
		}
		newpost_autopostCheckBox = (CheckBox) findViewById(R.id.newpost_autopostCheckBox);
		
		mNewPostScreenController.setSite();
		mNewPostScreenController.setTags();
		
		newpost_attachListView = (ListView) findViewById(R.id.newpost_attachListView);
		newpost_attachmentTextView = (TextView) findViewById(R.id.newpost_attachmentTextView);
		attachbar = (LinearLayout) findViewById(R.id.attachmentBarMenu);

		newpost_titleEditText = (EditText) findViewById(R.id.newpost_titleEditText);
		newpost_titleEditText.requestFocus();
		// For a reply to a real post (postId other than "-1") the site row is hidden and typing
		// starts in the message body; a reply with postId "-1" shows the site row.
		if (getIntent().getBooleanExtra("isReply", false)) {
			if (getIntent().getStringExtra("postId").compareTo("-1") != 0) {
				findViewById(R.id.SiteEditTextLayout).setVisibility(View.GONE);
				newpost_msgEditText.setFocusable(true);
				newpost_msgEditText.requestFocus();
				
				// Track Events for specific CallBacks....
				try
				{
					if(GlobalDataSource.getInstance().mMPMetrics != null){
						GlobalDataSource.getInstance().mMPMetrics.event("Replied To Post");
					} 

				}
				catch(OutOfMemoryError e1)
				{}
				catch(Exception e2)
				{}

			} else {
				findViewById(R.id.SiteEditTextLayout).setVisibility(View.VISIBLE);
			}
		}
		newpost_tagEditText = (EditText) findViewById(R.id.newpost_tagEditText);
		newpost_geoTagCheckBox = (CheckBox) findViewById(R.id.newpost_geoTagCheckBox);
		newpost_privateCheckBox = (CheckBox) findViewById(R.id.newpost_privateCheckBox);
		
		newpost_titleEditText.setOnFocusChangeListener(mNewPostScreenController);
		newpost_msgEditText.setOnFocusChangeListener(mNewPostScreenController);
		newpost_geoTagCheckBox.setOnClickListener(mNewPostScreenController);

		findViewById(R.id.writeButton).setOnClickListener(
				mNewPostScreenController);
		findViewById(R.id.infoButton).setOnClickListener(
				mNewPostScreenController);
		findViewById(R.id.addButton).setOnClickListener(
				mNewPostScreenController);
		findViewById(R.id.hideshowButton).setOnClickListener(
				mNewPostScreenController);
		findViewById(R.id.newpost_attachButton_li).setOnClickListener(
				mNewPostScreenController);
		findViewById(R.id.newpost_tagImgView).setOnClickListener(mNewPostScreenController);
		findViewById(R.id.newpost_privateCheckBox).setOnClickListener(mNewPostScreenController);

		newpost_cancelButton = (ImageView) findViewById(R.id.newpost_cancelButton);
		newpost_doneButton = (ImageView) findViewById(R.id.newpost_doneButton);
		newpost_sendButton = (ImageView) findViewById(R.id.newpost_sendButton);
		newpost_editButton = (ImageView) findViewById(R.id.newpost_editButton);
		newpost_editButton.setOnClickListener(mNewPostScreenController);
		newpost_cancelButton.setOnClickListener(mNewPostScreenController);
		newpost_sendButton.setOnClickListener(mNewPostScreenController);
		newpost_doneButton.setOnClickListener(mNewPostScreenController);
		newpost_titleEditText.requestFocus();

		// The geo-tag checkbox restores the last saved choice, defaulting to checked when none is
		// stored.
		boolean newpost_geoTagCheckBox_isChecked = PreferenceManager
				.getDefaultSharedPreferences(this).getBoolean(
						"newpost_geoTagCheckBox", true);
		newpost_geoTagCheckBox.setChecked(newpost_geoTagCheckBox_isChecked);

	}

	/**
	 * Returns the file path (DATA column) of the first row the content URI resolves to.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
		.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public void showAttachmentOptionsSelector() {

		new AlertDialog.Builder(NewPostScreen.this)
		.setTitle("Add Attachment")
		.setIcon(0)
		.setItems(mAddAttachOptions,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into mAddAttachOptions.
				switch (which) {
				case 0:
					startCameraIntentForTakingPicture();
					break;
				case 1:
					startCameraIntentForTakingVideos();
					break;
				case 2:
					startPhotoGalleryIntent();
					break;
				}
				dialog.dismiss();
			}
		})

		.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
			}
		}).create().show();
	}

	private void startPhotoGalleryIntent() {
		Intent intent = new Intent();
		intent.setAction( Intent.ACTION_PICK );
		// onActivityResult tells images from videos by whether the returned URI contains "images".
		intent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*" );
		startActivityForResult(intent, SELECT_IMAGE_FROM_GALLERY_REQUEST_CODE);
	}

	private void startCameraIntentForTakingVideos() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// This title matches the file name the scanner client looks for when the recorder
			// returns no URI.
			final String VIDEO_TITLE = "new-video-name.mp4";
			ContentValues cv = new ContentValues();
			cv.put(MediaStore.Video.VideoColumns.TITLE, VIDEO_TITLE);
			cv.put(MediaStore.Video.VideoColumns.DESCRIPTION,
			"Video capture by camera");
			getContentResolver().insert(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);

			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

			// DEFAULT QUALITY
			int iVideoQuality = 1;

			GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(
					NewPostScreen.this, "Talriza");
			Hashtable<String, List<String>> data = GlobalDataSource.getInstance().databaseControl
			.select("SELECT  iVideoQuality FROM photovideoquality");
			if (data.get("iVideoQuality").size() > 0) {
				iVideoQuality = Integer
				.parseInt(data.get("iVideoQuality").get(0));
			}
			// The stored setting is inverted for EXTRA_VIDEO_QUALITY: stored 0 sends 1, and any
			// other value sends 0; with no row, the default 1 also sends 0.
			if (iVideoQuality == 0)
				iVideoQuality = 1;
			else
				iVideoQuality = 0;
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, iVideoQuality);
			startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
		} else {
			Toast.makeText(this, "sdcard not available", Toast.LENGTH_SHORT)
			.show();
		}
	}

	private void startCameraIntentForTakingPicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// The camera is asked to write to a fixed test.jpg on external storage;
			// onActivityResult and the scanner client read that same file name.
			File out = new File(Environment.getExternalStorageDirectory(), "test.jpg");
			Uri imageUri=Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		} catch (Exception e) {
		}
		
		startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For each request code it logs an event, then adds an attachment on RESULT_OK or shows a
		// toast otherwise; any exception returns early and skips chkAttachments.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			try{
				// Track Events for specific CallBacks....
				try
				{
					if(GlobalDataSource.getInstance().mMPMetrics != null){
						GlobalDataSource.getInstance().mMPMetrics.event("Take Photo");
					} 

				}
				catch(OutOfMemoryError e1)
				{}
				catch(Exception e2)
				{}	

				if (resultCode == Activity.RESULT_OK) {

					// A null result intent means the camera wrote only to EXTRA_OUTPUT, so the
					// file is inserted into MediaStore and attached with its real length.
					if (data == null) {
						File f = new File("/sdcard/test.jpg");
						try {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.TITLE, f.getName());
							values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
							// insertImage copies the file into MediaStore and returns its content
							// URI string; the temporary file is deleted only after the attachment
							// is built.
							Uri u = Uri.parse(MediaStore.Images.Media.insertImage(this.getContentResolver(), f.getAbsolutePath(), f.getName(), "Image capture by camera"));
							HashMap hm = getImageAttachment(u, f.length());
							if (hm != null) {
								mediaList.add(hm);
							}
							if (mNewPostScreenController.adapter != null) {
								mNewPostScreenController.adapter.notifyDataSetChanged();
							}
							f.delete();
						} catch (FileNotFoundException e) {
						}
					} else if (data.getData() == null) {
						// A result without a URI is resolved by scanning the fixed file; the
						// attachment is then added later in onScanCompleted.
						isMediaScannerForImage = true;
						mMediaScanner = new MediaScannerConnection(this, mMediaScannerConnectionClient);
						mMediaScanner.connect();
					} else {
						HashMap hm = getImageAttachment(data.getData(), 0);
						if (hm != null) {
							mediaList.add(hm);
						}
					}
				} else if (resultCode == Activity.RESULT_CANCELED) {
					// Picture was not taken
					Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
				} else {
					// Picture was not taken
					Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				return;
			}
		} else if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
			try{
				// Track Events for specific CallBacks....
				try
				{
					if(GlobalDataSource.getInstance().mMPMetrics != null){
						GlobalDataSource.getInstance().mMPMetrics.event("Take Video");
					} 

				}
				catch(OutOfMemoryError e1)
				{}
				catch(Exception e2)
				{}	

				if (resultCode == Activity.RESULT_OK) {
					// Without a returned URI the recorded file is found by scanning
					// new-video-name.mp4; with one, it is attached directly.
					if ((data.getData()) == null) {
						isMediaScannerForImage = false;
						mMediaScanner = new MediaScannerConnection(this, mMediaScannerConnectionClient);
						mMediaScanner.connect();
					} else
						mediaList.add(getVideoAttachment(data.getData()));
				} else if (resultCode == Activity.RESULT_CANCELED) {
					Toast.makeText(this, "video was not taken", Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(this, "video was not taken", Toast.LENGTH_SHORT).show();
			}catch(Exception e){
				return;
			}
		} else if (requestCode == SELECT_IMAGE_FROM_GALLERY_REQUEST_CODE) {
			try{
				// Track Events for specific CallBacks....
				try
				{
					if(GlobalDataSource.getInstance().mMPMetrics != null){
						GlobalDataSource.getInstance().mMPMetrics.event("Select from Gallery");
					} 

				}
				catch(OutOfMemoryError e1)
				{}
				catch(Exception e2)
				{}	

				if (resultCode == Activity.RESULT_OK) {
					// The URI text decides the kind: one containing "images" is an image, and
					// anything else is treated as video.
					if ((data.getData().toString().contains("images"))) {
						HashMap hm = getImageAttachment(data.getData(), 0);
						if (hm != null) {
							mediaList.add(hm);
						}
					} else
						mediaList.add(getVideoAttachment(data.getData()));

				} else if (resultCode == Activity.RESULT_CANCELED) {
					Toast.makeText(this, "gallery was not taken", Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(this, "gallery was not taken", Toast.LENGTH_SHORT).show();
			}catch(Exception e){
				return;
			}
		}
		try{
			// Refreshes the controller's attachment state after each handled result; failures here
			// are ignored.
			mNewPostScreenController.chkAttachments();
		}catch(Exception e){}
	}

	/**
	 * Builds an attachment map from the MediaStore row for the URI, or returns null (with a toast)
	 * when the file exceeds 5 MB, and null on any exception. length is the caller's known byte
	 * count, used only when MediaStore reports no size.
	 */
	private HashMap getImageAttachment(Uri contentUri, long length) {

HashMap hm = null;

try{
 // can post image
 String[] proj = { MediaStore.Images.Media.DATA,
   MediaStore.Images.Media.SIZE,
   MediaStore.Images.ImageColumns.DISPLAY_NAME };

 Cursor cursor = managedQuery(contentUri, proj, null, null, null);
 int column_index = cursor
   .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
 cursor.moveToFirst();

 hm = new HashMap();
 hm.put(
   "url",
   cursor
     .getString(column_index));
 hm
   .put(
    "name",
    cursor
      .getString(cursor
        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME)));

 if (cursor.getString(cursor
   .getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)) != null) {
  // 5 * 1024 * 1024 = 5,242,880 bytes; a size too large for an int makes parseInt throw, and the
  // catch then returns null.
  if (Integer
    .parseInt(cursor
      .getString(cursor
        .getColumnIndexOrThrow(MediaStore.Images.Media.SIZE))) > 5 * 1024 * 1024) {
   Toast toast = Toast.makeText(NewPostScreen.this,
     "File too large to attach",
     Toast.LENGTH_SHORT);
   toast.show();
   return null;
  }
  
  hm.put(
    "size",
    cursor
      .getString(cursor
        .getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)));
 } else if (cursor.getString(cursor
   .getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)) == null
   && length == 0) {
  hm.put("size", "150000");
 } else {
  hm.put("size", "" + (length >= 800000 ? 200000 : length));
 }
 hm.put("type", "image");
 GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(
   NewPostScreen.this, "Talriza");
 Hashtable<String, List<String>> result = GlobalDataSource.getInstance().databaseControl
   .select("SELECT iPhotoQuality FROM photovideoquality");
 // The stored quality is a String while the fallback is the Integer 0, so readers of iQuality may
 // see either type.
 if (result.get("iPhotoQuality").size() > 0)
  hm.put("iQuality", result.get("iPhotoQuality").get(0));
 else
  hm.put("iQuality", 0);
 
 hm.put("uri", contentUri);
}catch(Exception e){
 hm = null;
}

return hm;
}

/**
 * Builds the same map as getImageAttachment but with no size limit, no size fallback and no try
 * block, so query failures reach the caller's catch; the iQuality fallback is Integer 1.
 */
private HashMap getVideoAttachment(Uri contentUri) {

 String[] proj = { MediaStore.Images.Media.DATA,
   MediaStore.Video.VideoColumns.SIZE,
   MediaStore.Video.VideoColumns.DISPLAY_NAME };

 Cursor cursor = managedQuery(contentUri, proj, null, null, null);
 int column_index = cursor
   .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
 cursor.moveToFirst();

 HashMap hm = new HashMap();
 hm.put("url", cursor.getString(column_index));
 hm.put("name", cursor.getString(cursor
   .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME)));
 hm.put("size", cursor.getString(cursor
   .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE)));
 hm.put("type", "video");

 GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(
   NewPostScreen.this, "Talriza");
 Hashtable<String, List<String>> result = GlobalDataSource.getInstance().databaseControl
   .select("SELECT  iVideoQuality FROM photovideoquality");
 if (result.get("iVideoQuality").size() > 0)
  hm.put("iQuality", result.get("iVideoQuality").get(0));
 else
  hm.put("iQuality", 1);
 
 hm.put("uri", contentUri);
 return hm;
}

/**
 * Runs on the main looper after copyDataBase queues it: it builds the form, then attaches the
 * shared URI as an image or video using the same "images" test as the gallery.
 */
private Handler extraStreamHandler = new Handler() {
	public void handleMessage(Message msg) {
		init();
		setPostBody_editTextHeight();
		try
		{
			if (extraStreamUri != null) {
				if ((extraStreamUri.toString().contains("images"))) {
					HashMap hm = getImageAttachment(extraStreamUri, 0);
					if (hm != null) {
						mediaList.add(hm);
					}
				} else
					mediaList.add(getVideoAttachment(extraStreamUri));
				mNewPostScreenController.chkAttachments();
				if (mNewPostScreenController.adapter != null)
					mNewPostScreenController.adapter.notifyDataSetChanged();
			}
		}catch(Exception e){}
	}
};

/**
 * Builds the form and puts the shared text into the message body.
 */
private Handler extraTextHandler = new Handler() {
	public void handleMessage(Message msg) {
		init();
		setPostBody_editTextHeight();
		if(extraText != null){
			newpost_msgEditText.setText(extraText);
		}
	}
};

private MediaScannerConnectionClient mMediaScannerConnectionClient = new MediaScannerConnectionClient() {
	public void onMediaScannerConnected() {
		// isMediaScannerForImage, set just before connect, selects which fixed file to scan.
		if (mMediaScanner.isConnected()) {
			if (isMediaScannerForImage)
				mMediaScanner.scanFile(Environment.getExternalStorageDirectory() + "/test.jpg", null);
			else
				mMediaScanner.scanFile(Environment.getExternalStorageDirectory() + "/new-video-name.mp4", null);
		}
	}

	// The scanned file's URI is routed as in the gallery case, on the thread that created the
	// activity, as chkAttachments is through mediaScannerHandler. The connection is closed
	// whether or not the scan found the file.
	public void onScanCompleted(String path, final Uri uri) {
		runOnUiThread(new Runnable() {
			public void run() {
				contentUri_mediascanner = uri;
				if (contentUri_mediascanner != null) {
					contentUriPath_mediascanner = contentUri_mediascanner.toString();
					if (contentUriPath_mediascanner.contains("images")) {
						HashMap hm = getImageAttachment(contentUri_mediascanner, 0);
						if (hm != null) {
							mediaList.add(hm);
						}
					} else
						mediaList.add(getVideoAttachment(contentUri_mediascanner));
					if (mNewPostScreenController.adapter != null)
						mNewPostScreenController.adapter.notifyDataSetChanged();
					mediaScannerHandler.sendMessage(new Message());
				}
			}
		});
		// runOnUiThread posts the runnable when called off the UI thread, so disconnecting here
		// does not wait for the attachment to be added.
		mMediaScanner.disconnect();
	}
};

/**
 * Posted from the scan runnable so chkAttachments runs on a later main-looper pass, after the list
 * and adapter have been updated.
 */
private Handler mediaScannerHandler = new Handler() {
	public void handleMessage(Message msg) {
		mNewPostScreenController.chkAttachments();
	}
};

/**
 * Written only by the scan callback's runnable.
 */
private Uri contentUri_mediascanner = null;
private String contentUriPath_mediascanner = null;
/**
 * Set in onActivityResult before each scan: true for a photo, false for a video.
 */
private boolean isMediaScannerForImage = true;

/**
 * Picks the message box's minimum line count from screen size: 14 if width exceeds 320 or height
 * exceeds 480 pixels, else 8; e.g. 480×800 gives 14 and 320×480 gives 8.
 */
private void setPostBody_editTextHeight() {
	DisplayMetrics dm = new DisplayMetrics();
	this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	if (dm.widthPixels > 320 ||  dm.heightPixels >480) {
		newpost_msgEditText.setMinLines(14);		
	} else
		newpost_msgEditText.setMinLines(8);
}

@Override
protected void onPause() {
	super.onPause();
}
}
