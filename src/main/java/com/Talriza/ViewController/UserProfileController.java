/*
 * Controller for the user profile screen. It reads the current user's display name and image URL
 * from the local userprofile table, shows a greeting, and starts an image download. Its onComplete
 * posts to a handler that re-runs the profile load. The constructor registers it as the global
 * callback, and onStop clears that registration. Clicks open other screens, an email chooser or a
 * review dialog, or write the chosen photo and video quality to the photovideoquality table, which
 * showPhotoVideo reads back to check the matching radio buttons.
 */
package com.Talriza.ViewController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.HttpHandler.HttpRequestResponseBinder;
import com.Talriza.R;
import com.Talriza.Screens.AutoPostScreen;
import com.Talriza.Screens.NewPostScreen;
import com.Talriza.Screens.UserProfileScreen;

import java.util.Hashtable;
import java.util.List;

/**
 * Serves as both the data callback for global and HTTP completions and the click listener for the
 * settings buttons and quality radio buttons.
 */
public class UserProfileController implements com.Talriza.DataBinder.Callback, View.OnClickListener {

	/**
	 * Handler to reload the profile once the callback completes
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler, so showUserProfile touches views there
			// rather than on the thread that called onComplete.
			showUserProfile();
		}
	};

	/** User profile screen instance */
	private UserProfileScreen context;

	/** Database handler */
	private DatabaseControl databaseControl;

	/** Flag to check lower-end device */
	private boolean lowerEndDevice = false;

	/** Review app alert message */
	private String reviewAppMessage = "Your love makes us work harder! Review this app!";

	public UserProfileController(UserProfileScreen context) {
		// Registering here sends later global completions to onComplete until onStop sets the
		// callback back to null.
		GlobalDataSource.getInstance().callback = this;
		this.context = context;

		boolean lowEndDevice = false;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		int height = displaymetrics.heightPixels;
		// A device counts as low end only if all three tests hold. For example, a 320x480 display
		// below ECLAIR_MR1 qualifies, but a 480x800 display or a newer SDK does not.
		// Build.VERSION.SDK is a string, so it is parsed first.
		if (width <= 320 && height <= 480 && Integer.parseInt(android.os.Build.VERSION.SDK) < android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			lowEndDevice = true;
		}

		if (lowEndDevice) {
			lowerEndDevice = true;
			GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context, "Talriza");
			databaseControl = GlobalDataSource.getInstance().databaseControl;
			// Forces the stored photo quality to '2', which showPhotoVideo maps to
			// photoRadioButton3 (2 + 1). That is the only choice handlePhotoRadioButton allows on
			// a low-end device.
			DatabaseControl.db.execSQL("UPDATE photovideoquality  SET iPhotoQuality = '2' ");
		} else {
			lowerEndDevice = false;
		}

		showUserProfile();
	}

	public void onStop() {
		GlobalDataSource.getInstance().callback = null;
	}

	/** Review app alert */
	public void showReviewAlert() {
		// Builds the dialog on the parent activity rather than on the screen itself.
		AlertDialog.Builder builder = new AlertDialog.Builder(context.getParent());
		builder.setTitle("Write a Review");
		builder.setMessage(reviewAppMessage);

		// The positive button only dismisses the dialog. The negative button opens the market URL.
		builder.setPositiveButton("Not Now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builder.setNegativeButton("Review", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				/** Open app market */
				Intent gotomarket = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalDataSource.getInstance().URL_ANDROIDMARKET));
				context.startActivity(gotomarket);
			}
		});

		AlertDialog alert = builder.create();
		// Skipping show while the activity is finishing avoids attaching a dialog to a window that
		// is going away.
		if (context.isFinishing() == false) {
			alert.show();
		}
	}

	/**
	 * Set the downloaded user image
	 */
	public final void onImageDownload(Object object) {
		// A null result leaves the current image in place.
		if (object != null) {
			Bitmap bitmap = (Bitmap) object;
			ImageView image = (ImageView) context.findViewById(R.id.profile_userImage);
			image.setImageBitmap(bitmap);
		}
	}

	/**
	 * Get and display user details
	 */
	private final void showUserProfile() {
		String vDisplayName;

		// Instance of DataBase Handler
		GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context, "Talriza");
		databaseControl = GlobalDataSource.getInstance().databaseControl;
		StringBuilder query = null;
		Hashtable<String, List<String>> fieldValueMap = null;
		try {

			// Profile query
			query = new StringBuilder();
			query.append("SELECT vDisplayName, vImageUrl75 FROM userprofile ");
			query.append("WHERE iUserId = '" + GlobalDataSource.getInstance().iUserId + "' ");
			// select returns a map from column name to the list of values for that column. Row 0
			// is the profile of the current user.
			fieldValueMap = databaseControl.select(query.toString());

			// Check for record
			if (fieldValueMap != null && fieldValueMap.size() > 0) {
				vDisplayName = null;
				if (fieldValueMap.get("vDisplayName").size() > 0) {
					vDisplayName = fieldValueMap.get("vDisplayName").get(0);
					// This sentinel display name gets a generic welcome instead of a personal
					// greeting.
					if (vDisplayName.equalsIgnoreCase("_***HEADLESS*USER***_")) {
						TextView displayNameTextView = (TextView) context.findViewById(R.id.profile_userName);
						displayNameTextView.setText("Hi, welcome to Talriza");
					} else {
						TextView displayNameTextView = (TextView) context.findViewById(R.id.profile_userName);
						displayNameTextView.setText("Hi, " + fieldValueMap.get("vDisplayName").get(0));
					}
				}

				// A null, empty or whitespace-only URL clears the image instead of downloading.
				if (fieldValueMap.get("vImageUrl75").get(0) != null && !fieldValueMap.get("vImageUrl75").get(0).trim().equalsIgnoreCase("")) {

					// Download user image http request
					HttpRequestResponseBinder mHttpRequestResponseBinder = new HttpRequestResponseBinder(2, fieldValueMap.get("vImageUrl75")
							.get(0), UserProfileController.this);
					mHttpRequestResponseBinder.execute();

				} else {
					ImageView image = (ImageView) context.findViewById(R.id.profile_userImage);
					image.setImageBitmap(null);
				}
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void onComplete(Object object) {
		// The result object is ignored. The empty message only triggers showUserProfile on the
		// handler's thread.
		Message msg = new Message();
		handler.sendMessage(msg);
	}

	/**
	 * Button handling
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked view. Ids not listed here are ignored.
		switch (v.getId()) {

		case R.id.settingscreen_postbutton:
			Intent intent = new Intent(context, NewPostScreen.class);
			context.startActivity(intent);
			break;

		case R.id.settingscreen_autopostbutton:
			/** Mixpanel analytics */
			try {
				if (GlobalDataSource.getInstance().mMPMetrics != null) {
					GlobalDataSource.getInstance().mMPMetrics.event("Settings Autopost");
				}
			} catch (OutOfMemoryError mOutOfMemoryError) {
			} catch (Exception e) {
			}

			Intent autopostintent = new Intent(context, AutoPostScreen.class);
			context.startActivity(autopostintent);

			break;

		case R.id.settingscreen_helpbtn:
			/** Mixpanel analytics */
			try {
				if (GlobalDataSource.getInstance().mMPMetrics != null) {
					GlobalDataSource.getInstance().mMPMetrics.event("Settings Help");
				}
			} catch (OutOfMemoryError mOutOfMemoryError) {
			} catch (Exception e) {
			}

			// Opens a mail chooser preset with the support address and subject and an empty body.
			Intent mEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
			mEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@helpdesk.example" });
			mEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Talriza Android App Help");
			mEmailIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Talriza");
			mEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			mEmailIntent.setType("message/rfc822");
			context.startActivity(Intent.createChooser(mEmailIntent, "Talriza"));
			break;

		case R.id.settingscreen_lovebtn:
			/** Mixpanel analytics */
			try {
				if (GlobalDataSource.getInstance().mMPMetrics != null) {
					GlobalDataSource.getInstance().mMPMetrics.event("Settings Love");
				}
			} catch (OutOfMemoryError mOutOfMemoryError) {
			} catch (Exception e) {
			}

			showReviewAlert();
			break;

		case R.id.settingscreen_shareappbtn:
			/** Mixpanel analytics */
			try {
				if (GlobalDataSource.getInstance().mMPMetrics != null) {
					GlobalDataSource.getInstance().mMPMetrics.event("Share App");
				}
			} catch (OutOfMemoryError mOutOfMemoryError) {
			} catch (Exception e) {
			}

			shareApp();
			break;

		// Photo positions are 1 to 3 and video positions are 1 to 2. Each handler stores the
		// position minus one.
		case R.id.photoRadioButton1:
			handlePhotoRadioButton(1);
			break;

		case R.id.photoRadioButton2:
			handlePhotoRadioButton(2);
			break;

		case R.id.photoRadioButton3:
			handlePhotoRadioButton(3);
			break;

		case R.id.videoRadioButton1:
			handleVideoRadioButton(1);
			break;

		case R.id.videoRadioButton2:
			handleVideoRadioButton(2);
			break;
		}
	}

	/**
	 * Handler for sharing the app
	 */
	private void shareApp() {
		/** Mixpanel analytics */
		try {
			if (GlobalDataSource.getInstance().mMPMetrics != null) {
				GlobalDataSource.getInstance().mMPMetrics.event("Share App");
			}
		} catch (OutOfMemoryError mOutOfMemoryError) {
		} catch (Exception e) {
		}

		// If the chooser cannot start, the error is swallowed and nothing is shown.
		try {
			Intent mEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
			mEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out Talriza for Android!!!");
			mEmailIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Check out Talriza for Android!!!");
			mEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getResources().getString(R.string.shareapp));
			mEmailIntent.setType("message/rfc822");
			context.startActivity(Intent.createChooser(mEmailIntent, "Talriza"));
		} catch (Exception e) {

		}
	}

	/**
	 * Display photo and video quality options
	 */
	public void showPhotoVideo() {
		// Stays 0 when the table has no row, so photoRadioButton1 is checked by default.
		int photoQuality = 0;
		Hashtable<String, List<String>> fieldValueMap = null;

		GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context, "Talriza");
		databaseControl = GlobalDataSource.getInstance().databaseControl;

		// Photo query
		String selectQuery = "SELECT  iPhotoQuality FROM photovideoquality";
		fieldValueMap = databaseControl.select(selectQuery);

		if (fieldValueMap.get("iPhotoQuality").size() > 0) {
			// Stored values are zero-based. For example, '1' becomes 1, which resolves to
			// photoRadioButton2.
			photoQuality = Integer.parseInt(fieldValueMap.get("iPhotoQuality").get(0));
		}

		// Looks up the view id by name at runtime, so the stored value plus one must match a
		// photoRadioButton id in the layout.
		RadioButton radioButton = (RadioButton) context.findViewById(context.getResources().getIdentifier("photoRadioButton" + (photoQuality + 1), "id",
				context.getPackageName()));
		radioButton.setChecked(true);

		GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context, "Talriza");
		databaseControl = GlobalDataSource.getInstance().databaseControl;

		// Video query; falls back to the photo position when no row exists
		int videoQuality = photoQuality;
		selectQuery = "SELECT  iVideoQuality FROM photovideoquality";
		fieldValueMap = databaseControl.select(selectQuery);

		if (fieldValueMap.get("iVideoQuality").size() > 0) {
			videoQuality = Integer.parseInt(fieldValueMap.get("iVideoQuality").get(0));
		}

		// Uses the same name lookup as for photo. A stored '0' checks videoRadioButton1.
		radioButton = (RadioButton) context.findViewById(context.getResources().getIdentifier("videoRadioButton" + (videoQuality + 1), "id",
				context.getPackageName()));
		radioButton.setChecked(true);
	}

	/**
	 * Change preference for image size
	 */
	private void handlePhotoRadioButton(int selectedButton) {
		// On low-end devices, positions 1 and 2 are rejected and button 3 is checked again. The
		// early return skips the database write, so the stored value stays '2'.
		if (lowerEndDevice) {
			if (selectedButton < 3) {
				Toast.makeText(context, "Not supported", Toast.LENGTH_SHORT).show();
				context.photoRadioButton1.setChecked(false);
				context.photoRadioButton2.setChecked(false);
				context.photoRadioButton3.setChecked(true);
				return;
			}
		}

		// Sets the checked state of all three buttons explicitly, so exactly the chosen one ends
		// up checked.
		if (selectedButton == 1) {
			context.photoRadioButton1.setChecked(true);
			context.photoRadioButton2.setChecked(false);
			context.photoRadioButton3.setChecked(false);
		} else if (selectedButton == 2) {
			context.photoRadioButton1.setChecked(false);
			context.photoRadioButton2.setChecked(true);
			context.photoRadioButton3.setChecked(false);
		} else if (selectedButton == 3) {
			context.photoRadioButton1.setChecked(false);
			context.photoRadioButton2.setChecked(false);
			context.photoRadioButton3.setChecked(true);
		}

		GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context, "Talriza");
		databaseControl = GlobalDataSource.getInstance().databaseControl;
		// Writes position minus one to every row of the table. For example, button 3 stores '2',
		// which showPhotoVideo turns back into button 3.
		DatabaseControl.db.execSQL("UPDATE photovideoquality  SET iPhotoQuality = '" + (selectedButton - 1) + "' ");
	}

	/**
	 * Change preference for video size
	 */
	private void handleVideoRadioButton(int selectedButton) {
		// Unlike photo quality, video quality has no low-end restriction.
		if (selectedButton == 1) {
			context.videoRadioButton1.setChecked(true);
			context.videoRadioButton2.setChecked(false);

		} else if (selectedButton == 2) {
			context.videoRadioButton1.setChecked(false);
			context.videoRadioButton2.setChecked(true);
		}
		GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context, "Talriza");
		databaseControl = GlobalDataSource.getInstance().databaseControl;
		// Stores the zero-based position. Button 2 stores '1', and showPhotoVideo checks
		// videoRadioButton2 from it.
		DatabaseControl.db.execSQL("UPDATE photovideoquality  SET iVideoQuality = '" + (selectedButton - 1) + "' ");
	}
}
