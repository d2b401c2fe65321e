/*
 * Runs the post composer screen for the NewPostScreen activity. It switches between three panels
 * (main text, post info, attachment list) with slide animations, tracks the current panel in
 * TYPE_DISPLAY, and tracks the soft keyboard through showhidekeyboard and a ResultReceiver. The
 * chosen site and its stored tags come from the local SQLite database through DatabaseControl, and
 * site_id, set by setSite or the site selector, feeds the tag, autopost and send queries. On send
 * it validates the input, may rebuild the database, stores the tags and a temporary post row, and
 * builds a Post_MyPosts request on a background thread. That request goes through postHandler to
 * HttpRequestResponseBinder, whose result comes back in onTaskFinish.
 */
package com.Talriza.ViewController;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.DataBinder.AttachListDatabinder;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.HttpHandler.HttpRequestResponseBinder;
import com.Talriza.HttpRequestCreator.Post_MyPosts;
import com.Talriza.R;
import com.Talriza.Screens.MainScreen;
import com.Talriza.Screens.NewPostScreen;
import com.Talriza.Screens.TalrizaCustomDialog;
import com.Talriza.Screens.TalrizaProgressScreen;
import com.Talriza.Screens.SitesSettingPostsScreen;
import com.Talriza.Screens.VideoScreen;
import com.Talriza.Screens.WebScreen;
import com.Talriza.Util.TalrizaMiscellaneous;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * One instance is the click, animation, touch and focus listener, so each callback decides what to
 * do from the view id or from the current TYPE_DISPLAY.
 */
public class NewPostScreenController implements View.OnClickListener, Animation.AnimationListener, View.OnTouchListener, View.OnFocusChangeListener {

	/**
	 * The activity whose public views, mediaList and progress screen this controller reads and
	 * changes directly.
	 */
	public NewPostScreen context;
	
	private SharedPreferences app_preferences;
	
	/**
	 * A new adapter is created each time the attachment panel opens, in showAttachedList, so it
	 * stays null until then. showAttachmentsEditables, the attach branch of handleDoneButton and
	 * the attachList_delete click all need that panel to have been opened first.
	 */
	public AttachListDatabinder adapter;
	
	/**
	 * -1 means a new post. For a reply it holds the parent post id, and it decides between
	 * postMyPosts and postReplyToPosts and between request codes 0 and 15.
	 */
	private int parent_id = -1;
	
	/**
	 * What this controller believes about the soft keyboard (true means shown). showHideKeyBoard
	 * branches on it, and KeyPadStatusResultReceiver corrects it from the IME result codes.
	 */
	public boolean showhidekeyboard = false;

	private InputMethodManager imm;
	
	private KeyPadStatusResultReceiver mPadStatusResultReceiver;

	/**
	 * The code last passed to HttpRequestResponseBinder; onTaskFinish compares it with 8 to pick
	 * its follow-up.
	 */
	private int TYPE_OF_CALL = -1;

	/**
	 * Holds MAINPOST, INFOPOST or ATTACH. The show methods set it before starting their animation,
	 * because the animation callbacks read it to decide which panels to show or hide.
	 */
	private int TYPE_DISPLAY = 0;
	private final static int MAINPOST = 0;
	private final static int INFOPOST = 1;
	private final static int ATTACH   = 2;

	/**
	 * The selected site id as a string. It is pasted into SQL text and into the util and tempposts
	 * inserts, and it stays null until setSite finds a row or the user picks a site.
	 */
	private String site_id = null;

	/**
	 * onTouch fires for every touch event on the site field, so this flag stops a second selector
	 * dialog while one is open.
	 */
	private boolean isSiteSelectorOpen = false;

	/**
	 * Stay empty until createPost reads a location fix. Because they are fields, a later send that
	 * finds no fix keeps the earlier values.
	 */
	private String latitude = "", longitude = "";
	
	/**
	 * Row id returned by the tempposts insert. It stays -1 without an API token, for a reply, or
	 * when the insert fails, and it is cast to int for Message.arg1.
	 */
	public long tempposts_id = -1;
	
	private static final String TAG = "NewPostScreenController";
	
	public NewPostScreenController(NewPostScreen mNewPostScreen) {
		context = mNewPostScreen;
		// Used by every keyboard show and hide call, each of which passes mPadStatusResultReceiver
		// to get the outcome back.
		imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		/*
		 * Set the BackgroundResource for writeButton
		 */
		context.findViewById(R.id.writeButton).setBackgroundResource(R.drawable.icon_pressed);
		((ImageView) context.findViewById(R.id.writeButton)).setImageResource(R.drawable.icon_edit_active);
		// Stores the geotag checkbox state under the key "newpost_geoTagCheckBox".
		app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The no-argument Handler binds to the looper of the constructing thread, so
		// onReceiveResult runs on that thread.
		mPadStatusResultReceiver = new KeyPadStatusResultReceiver(new Handler());
        // For a reply, the "postId" extra must be a numeric string; otherwise Integer.parseInt
        // throws and construction fails.
        if(context.getIntent().getBooleanExtra("isReply", false)) {
        	parent_id = Integer.parseInt(context.getIntent().getStringExtra("postId"));
        }
	}

	/*
	 * Animation sliding the attachment or info view in from the right
	 */
	private Animation inFromRightAnimation() {

		// Relative-to-parent X offsets: it starts one parent width to the right (+1.0) and ends in
		// place (0.0), with no vertical movement.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		// Each of the four animations reports to this controller, so onAnimationStart and
		// onAnimationEnd set panel visibility from TYPE_DISPLAY.
		inFromRight.setAnimationListener(this);

		// All four slides last 500 ms and speed up as they go.
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/*
	 * Animation sliding the main view out to the left
	 */
	private Animation outToLeftAnimation() {

		// Moves from in place (0.0) to one parent width to the left (-1.0), which takes the main
		// panel off screen while another slides in.
		Animation outToLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		outToLeft.setAnimationListener(this);

		outToLeft.setDuration(500);
		outToLeft.setInterpolator(new AccelerateInterpolator());
		return outToLeft;
	}

	/*
	 * Animation to display main view again
	 */
	private Animation inFromLeftAnimation() {

		// Starts one parent width to the left (-1.0) and ends in place, the reverse of
		// outToLeftAnimation.
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		inFromLeft.setAnimationListener(this);

		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	/*
	 * Animation sliding the attachment or info view out to the right
	 */
	private Animation outToRightAnimation() {

		// Moves from in place to one parent width to the right, the reverse of
		// inFromRightAnimation.
		Animation outToRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		outToRight.setAnimationListener(this);

		outToRight.setDuration(500);
		outToRight.setInterpolator(new AccelerateInterpolator());
		return outToRight;
	}
	/*
	 * Extract Tags of the current site from Database into the tag selection arrays
	 */
	private String[] result_tag_arr;
	/**
	 * Runs parallel to result_tag_arr: entry i is whether tag i is ticked in the tag dialog. A new
	 * setTags call resets every entry to false.
	 */
	private boolean[] result_tag_checked;

	/**
	 * Loads the distinct trimmed tags stored for site_id, in ascending order. When the query gives
	 * no rows, both arrays keep whatever a previous call left in them, or stay null.
	 */
	public void setTags() {
		// Reassigns the shared databaseControl on GlobalDataSource; other methods here read that
		// field without setting it.
		GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context, "Talriza");
		Hashtable<String, List<String>> result_tag = GlobalDataSource.getInstance().databaseControl.select("SELECT DISTINCT(TRIM(vTags)) AS vTags FROM util WHERE iSiteId = '" + site_id + "' ORDER BY vTags ASC, LENGTH(vTags) ASC ");

		// select returns each column name mapped to the list of that column's values, one per row.
		if (result_tag != null && result_tag.size() > 0 && result_tag.get("vTags").size() > 0) {
			result_tag_arr = new String[result_tag.get("vTags").size()];
			result_tag.get("vTags").toArray(result_tag_arr);
			result_tag_checked = new boolean[result_tag_arr.length];
		}

	}
	/*
	 * Display all the Tags from Database 
	 */
	private void showTags() {
		// No dialog appears until setTags has found at least one tag.
		if (result_tag_arr != null && result_tag_arr.length > 0) {

			new AlertDialog.Builder(context)
			.setTitle("Select Tag")
			.setIcon(0)
			.setMultiChoiceItems(
					result_tag_arr, result_tag_checked, new DialogInterface.OnMultiChoiceClickListener() {

						// Keeps result_tag_checked in step with the ticks, so reopening the dialog
						// shows the same selection.
						@Override
						public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
							if (isChecked) {                    
								result_tag_checked[whichButton] = true;
							} else {
								result_tag_checked[whichButton] = false;
							}    
						}
					}
					).setNegativeButton("OK", new DialogInterface.OnClickListener() {

						// Despite being the negative button, "OK" updates the tag text field from
						// the ticks.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// res collects ticked tags that are not yet in the text. Unticked tags
							// that are in the text are cut out of str.
							String res = null;
							String str =  context.newpost_tagEditText.getText().toString();
							int len = result_tag_checked.length;
							// The loop runs from the last tag to the first, so res lists tags in
							// reverse array order. Example: tags [a, b, c], with a and c ticked
							// and neither in the text, gives res "c, a".
							for (int i = len - 1; i >= 0 ; i--) {
								if (result_tag_checked[i] == true) {
									if (str.contains(result_tag_arr[i]) == false) {
										if (res == null) {
											res = result_tag_arr[i];
										} else {
											res += ", " + result_tag_arr[i];
										}
									}
								} else {
									// Presence is tested with String.contains, so a tag also
									// counts as present when it appears inside longer text.
									if (str.contains(result_tag_arr[i]) == true) {
										// Removing the tag leaves a double comma, which is
										// collapsed. Example: "a,b,c" with b unticked becomes
										// "a,,c", then "a, c".
										str = str.replace(result_tag_arr[i], "").trim().replace(",,", ", ");
										// Removes a comma left at the start: ",x" becomes "x", and
										// a lone "," becomes empty.
										if (str.trim().indexOf(",") == 0) {
											if (str.trim().length() == 1) {
												str = "";
											} else {
												str = str.substring(1) ;
											}
										}
										// Removes a comma left at the end, such as "a," becoming
										// "a".
										if ( str.length() > 1 && str.trim().indexOf(",") == str.trim().length() - 1) {
											str = str.substring(0, str.trim().length() - 1);
										}
									}
									// This runs for every unticked tag, found or not, so the field
									// is rewritten with the current str each time.
									context.newpost_tagEditText.setText(str);
								}
							}
							// Newly ticked tags go after the existing text, with ", " added unless
							// the text is blank or already ends in a comma form. Example: text "a"
							// and res "c" give "a, c".
							if (res != null) {
								if (str.trim().length() > 0) {
									if (str.endsWith(",") == true || str.endsWith(" ,") == true || str.endsWith(", ") == true) {
										context.newpost_tagEditText.append(res);
									} else {
										context.newpost_tagEditText.append(", " + res);
									}
								} else {
									context.newpost_tagEditText.append(res);
								}
							} 
						}
					} ).
					create().show();
		}
	}
	/*
	 * Select the current site from Database and show it
	 */
	public void setSite() {
		// Picks a site only when an API token exists. The order is the global iSiteId, then
		// iLastSiteId if that row still exists, then the primary site when there is more than one
		// site, and otherwise the whole sites table.
		Hashtable<String, List<String>> hm = null; 
		if (GlobalDataSource.getInstance().apiToken != null) {
			GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context, "Talriza");

			if (GlobalDataSource.getInstance().iSiteId != null) {
				// The CASE expression shows the URL as the name whenever vName is empty.
				hm = GlobalDataSource.getInstance().databaseControl.select("SELECT iSiteId,  (CASE WHEN vName == \"\" THEN  vUrl ELSE vName END) AS vName FROM sites WHERE iSiteId = '" + GlobalDataSource.getInstance().iSiteId + "'");
			} else {
				int count;
				if (GlobalDataSource.getInstance().iLastSiteId != null) {
					count = GlobalDataSource.getInstance().databaseControl.getTotalCount("SELECT iSiteId,  (CASE WHEN vName == \"\" THEN  vUrl ELSE vName END) AS vName FROM sites WHERE iSiteId = '" + GlobalDataSource.getInstance().iLastSiteId + "' ");
					if (count > 0)
						hm = GlobalDataSource.getInstance().databaseControl.select("SELECT iSiteId,  (CASE WHEN vName == \"\" THEN  vUrl ELSE vName END) AS vName FROM sites WHERE iSiteId = '" + GlobalDataSource.getInstance().iLastSiteId + "'");
				}
				if (hm ==  null) {
					// With one site or none, the unfiltered query is used and only its first row
					// is applied below. With two or more, the site flagged iPrimary is used.
					count = GlobalDataSource.getInstance().databaseControl.getTotalCount("SELECT iSiteId FROM sites");
					if (count > 1)
						hm = GlobalDataSource.getInstance().databaseControl.select("SELECT iSiteId,  (CASE WHEN vName == \"\" THEN  vUrl ELSE vName END) AS vName FROM sites WHERE iPrimary = '1'");
					else
						hm = GlobalDataSource.getInstance().databaseControl.select("SELECT iSiteId,  (CASE WHEN vName == \"\" THEN  vUrl ELSE vName END) AS vName FROM sites");
				}
			}
			// Only the first row is applied. If nothing matched, the field text and site_id keep
			// their earlier values.
			if (hm  != null && hm.size() > 0 && hm.get("vName").size() > 0 && hm.get("vName").get(0) != null) {
				context.newpost_siteEditText.setText(hm.get("vName").get(0));
				site_id = hm.get("iSiteId").get(0);
			}
		}
		// Runs even without a token, so the autopost row is hidden and unchecked for users who are
		// not logged in.
		setAutoPostCheckBox();
	}

	/**
	 * Autopost is enabled and ticked only when an API token exists and the site has at least one
	 * externals row; otherwise it is unticked, disabled and its row hidden. It reads
	 * GlobalDataSource.databaseControl without setting it, so that field must already be set.
	 */
	public void setAutoPostCheckBox() {
		int count;
		if (GlobalDataSource.getInstance().apiToken != null ) {

			count = GlobalDataSource.getInstance().databaseControl.getTotalCount("SELECT iExternalId FROM externals WHERE iSiteId = '" + site_id + "'");
			if ( count == 0) {
				context.newpost_autopostCheckBox.setChecked(false);
				context.newpost_autopostCheckBox.setEnabled(false);
				context.findViewById(R.id.newpost_autopostCheckBox_li).setVisibility(View.GONE);
			} else {
				context.newpost_autopostCheckBox.setChecked(true);
				context.newpost_autopostCheckBox.setEnabled(true);
				context.findViewById(R.id.newpost_autopostCheckBox_li).setVisibility(View.VISIBLE);
			}
		} else {
			context.newpost_autopostCheckBox.setChecked(false);
			context.newpost_autopostCheckBox.setEnabled(false);
			context.findViewById(R.id.newpost_autopostCheckBox_li).setVisibility(View.GONE);


		}
	}
	/*
	 * Handling all the Button Onclick 
	 */
	@Override
	public void onClick(View v) {
		// The same listener serves every button, check box and attachment delete icon, so the view
		// id selects the action.
		switch (v.getId()) {

		case R.id.newpost_attachButton_li:
			// The panel only changes when it is not already shown, so repeated taps do not restart
			// the slide.
			if (TYPE_DISPLAY != ATTACH) {
				showAttach();
				hideMain();
			}
			break;
		case R.id.infoButton:
			if (TYPE_DISPLAY != INFOPOST) {
				showInfo();
				hideMain();
			}
			break;
		case R.id.addButton:
			context.showAttachmentOptionsSelector();
			break;
		case R.id.writeButton:
			// Returns to the main panel from whichever panel is showing; on the main panel the tap
			// does nothing.
			if (TYPE_DISPLAY == INFOPOST) {
				showMain();
				hideInfo();
			} else if (TYPE_DISPLAY == ATTACH) {
				showMain();
				hideAttach();
			}
			break;
		case R.id.hideshowButton: 
			// While the site field has focus, focus moves to the message if the title has text, or
			// to the title otherwise, and the keyboard is requested there. Any other time the
			// button toggles the keyboard.
			if (context.newpost_siteEditText != null && context.newpost_siteEditText.isFocused()) {
				if (context.newpost_titleEditText.getText().toString().trim().length() > 0) {
					context.newpost_msgEditText.requestFocus();
					imm.showSoftInput(context.newpost_msgEditText, 0, mPadStatusResultReceiver);
				} else {
					context.newpost_titleEditText.requestFocus();
					imm.showSoftInput(context.newpost_titleEditText, 0, mPadStatusResultReceiver);
				}
				showhidekeyboard = true;
			} else {
				showHideKeyBoard();
			}
			break;
		case R.id.newpost_editButton:
			showAttachmentsEditables();
			break;

		case R.id.newpost_cancelButton: 
			handleCancelButton();
			break;

		case R.id.newpost_sendButton:
			// Any error from the metrics event, even OutOfMemoryError, is swallowed so that it
			// cannot stop the send.
			try {
				if(GlobalDataSource.getInstance().mMPMetrics!=null)
					GlobalDataSource.getInstance().mMPMetrics.event("Post Sent");
			} catch (OutOfMemoryError ome) {
			} catch (Exception e) {
			}
			// Order matters: the input is validated first, then chkDatabase may rebuild the
			// database file, and only then does createPost write to it.
			if (chkValid() == true) {
				chkDatabase();
				createPost();
			}
			break;
		case R.id.newpost_doneButton:
			// After handleDoneButton has switched back from either panel, showMain and hideInfo
			// still run in every case.
			handleDoneButton();
			showMain();
			hideInfo();
			break;
		case R.id.newpost_tagImgView:
			showTags();
			break;
		case R.id.newpost_geoTagCheckBox:
			// Saves the geotag choice whenever the box is tapped, under the key named after the
			// box.
			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putBoolean("newpost_geoTagCheckBox", context.newpost_geoTagCheckBox.isChecked());
			editor.commit();
			
			break;
		case R.id.newpost_privateCheckBox:
			// Making the post private unticks and disables autopost. Unticking private enables the
			// autopost box again.
			if (((CheckBox)context.findViewById(R.id.newpost_privateCheckBox)).isChecked() == true) {
				((CheckBox)context.findViewById(R.id.newpost_autopostCheckBox)).setChecked(false);
				context.findViewById(R.id.newpost_autopostCheckBox).setEnabled(false);
			} else {
				context.findViewById(R.id.newpost_autopostCheckBox).setEnabled(true);
			}
			break;
		case R.id.attachList_delete: {
			// mediaEntry is typed Object, so this calls List.remove(Object). That removes the first
			// entry equal to the tag, not the entry at a position.
			Object mediaEntry = v.getTag();
			context.mediaList.remove(mediaEntry);
			// The size total is recomputed before the list is redrawn, so the MB line matches the
			// remaining entries.
			chkAttachmentMBs();
			adapter.notifyDataSetChanged();
			break;
		}
		default:
			break;
		}
	}

	
	/**
	 * The groupmember table serves as a marker. When sqlite_master has no row with that name, the
	 * whole database file is replaced.
	 */
	private void chkDatabase() {
		int count = DatabaseControl.getInstance(context, "Talriza").getTotalCount("SELECT name FROM sqlite_master WHERE name='groupmember' " );
		if ( count == 0) {
			createUpdateDatabase();
		}
	}
	
	/**
	 * Replaces the database with the bundled Talriza.sqlite asset, which discards every local row
	 * such as sites, tags and temporary posts.
	 */
	private void createUpdateDatabase() {
		try {
			System.out.println("11111111111111111111111111111111111111");
			// The shared connection is closed first so the file can be deleted while nothing holds
			// it open.
			if (DatabaseControl.db != null)
				DatabaseControl.db.close();
			context.deleteDatabase("Talriza");
			// Opening and closing once creates the database file and its folder, so the
			// FileOutputStream below has a path to write to.
			SQLiteDatabase db = context.openOrCreateDatabase("Talriza", Context.MODE_PRIVATE, null);
	    	try {
	    		db.close();
	    	} catch(Exception e) {
				e.printStackTrace();
			}
	    	InputStream myInput = context.getAssets().open("Talriza.sqlite");
	    	// The name must match the one deleted above.
	    	OutputStream myOutput = new FileOutputStream(context.getDatabasePath("Talriza"));
	    	byte[] buffer = new byte[1024];
	    	int length;
	    	// Copies in 1 KB chunks until read returns -1 at the end of the asset.
	    	while ((length = myInput.read(buffer))>0) {
	    		myOutput.write(buffer, 0, length);
	    	}
	 
	    	//Close the streams
	    	try {
	    		myOutput.flush();
	    		myOutput.close();
	    		myInput.close();
	    	} catch(Exception e) {
				e.printStackTrace();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

	}
	/*
	 * if isDelete true display the delete button,which is previously false else set false ,make delete button disappear
	 */
	private void showAttachmentsEditables() {
		// Flips delete mode and redraws, so the adapter can show or hide the per-item delete
		// controls.
		if (adapter.isDelete) {
			adapter.isDelete = false;
		} else {
			adapter.isDelete = true;
		}
		adapter.notifyDataSetChanged();
	}

	/*
	 * Checking validity  Title/message is blank Toast " Title/ Message cannot be blank" 
	 */
	private boolean chkValid() {
		// Fails only when the title, the message and the attachment list are all empty, and
		// whitespace counts as empty. Example: title " ", message "" and no media show the toast
		// and return false.
		boolean isvalid = true;
		String title = context.newpost_titleEditText.getText().toString();
		String msg = context.newpost_msgEditText.getText().toString();

		if (title.trim().length() <= 0 && msg.trim().length() <= 0 && context.mediaList.size() <= 0 ) {
			Toast.makeText(context, "Title/ Message cannot be blank", Toast.LENGTH_SHORT).show();
			isvalid = false;
		} 

		return isvalid;
	}
	/*
	 *  Handling the device back onClick
	 */
	public void onBack() {
		// Back steps from the info or attach panel to the main panel. On the main panel it leaves
		// at once for an empty draft and asks for confirmation otherwise.
		if (TYPE_DISPLAY == INFOPOST) {
			showMain();
			hideInfo();
			// Passing true runs the focus branch for the title, which sets showhidekeyboard and
			// calls showHideKeyBoard.
			onFocusChange(context.newpost_titleEditText,true);
		} else if (TYPE_DISPLAY == ATTACH) {
			showMain();
			hideAttach();
		} else {
			String title = context.newpost_titleEditText.getText().toString();
			String msg = context.newpost_msgEditText.getText().toString();
			
			if (title.trim().length() <= 0 && msg.trim().length() <= 0 && context.mediaList.size() <= 0) {
				cancel();
			} else {
				TalrizaCustomDialog dialog = new TalrizaCustomDialog(context, "Delete Draft" , "Sure you want to delete this draft?", new OnDialogOkListener(),false);
				dialog.show();
			}
		}
	}

	/**
	 * The cursor has to stay open while the dialog shows, because the dialog reads the vName
	 * column from it. It is closed on a pick, on Cancel or when the dialog is cancelled.
	 */
	public void showSiteSelector() {
		if (isSiteSelectorOpen == false) {
			isSiteSelectorOpen = true;
			GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context, "Talriza");
			// The id is aliased to _id because Android cursor-backed list adapters need that
			// column. The primary site is listed first, then the rest by name.
			final Cursor cursor = DatabaseControl.db.rawQuery("SELECT iSiteId AS _id,  (CASE WHEN vName == \"\" THEN  vUrl ELSE vName END) AS vName FROM sites ORDER BY iPrimary DESC, LOWER(vName) ASC", null);
			// The position of the current site becomes the pre-checked item, or 0 when it is not
			// found. equalsIgnoreCase(null) is false, so a null site_id also gives 0.
			int checkedItem = 0;
			int len = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < len; i++) {
				if (cursor.getString(cursor.getColumnIndex("_id")).equalsIgnoreCase(site_id))
					checkedItem = i;
				cursor.moveToNext();
			}
			new AlertDialog.Builder(context)
			.setTitle("Select Site")
			.setIcon(0)
			.setSingleChoiceItems(cursor, checkedItem, "vName", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					cursor.moveToPosition(whichButton);
					context.newpost_siteEditText.setText(cursor.getString(cursor.getColumnIndex("vName")));
					site_id = cursor.getString(cursor.getColumnIndex("_id"));
					// Remembered so setSite falls back to this site next time no iSiteId is set.
					GlobalDataSource.getInstance().iLastSiteId = site_id;
					cursor.close();
					isSiteSelectorOpen = false;
					dialog.dismiss();
					// A new site can change both whether autopost applies and which tags are
					// stored.
					setAutoPostCheckBox();
					setTags();
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					cursor.close();
					isSiteSelectorOpen = false;
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cursor.close();
					isSiteSelectorOpen = false;
				}
			}).create().show();
		}
	}

	private void handleDoneButton() {
		if (TYPE_DISPLAY == INFOPOST) {
			showMain();
			hideInfo();
			onFocusChange(context.newpost_titleEditText,true);
		} else if (TYPE_DISPLAY == ATTACH) {		
			// Delete mode is switched off before leaving the list, so it does not carry over to
			// the next time the panel opens.
			adapter.isDelete = false;
			adapter.notifyDataSetChanged();
			showMain();
			hideAttach();
		}
	}
	/*
	 * From the main view ask to discard the draft, from the info view go back to the main view
	 */
	private void handleCancelButton() {
		// There is no branch for ATTACH because showAttach hides the cancel button.
		if (TYPE_DISPLAY == MAINPOST) {
			String title = context.newpost_titleEditText.getText().toString();
			String msg = context.newpost_msgEditText.getText().toString();
			if (title.trim().length() <= 0 && msg.trim().length() <= 0 && context.mediaList.size() <= 0) {
				cancel();
			} else {
				TalrizaCustomDialog dialog = new TalrizaCustomDialog(context, "Delete Draft" , "Sure you want to delete this draft?",
						new OnDialogOkListener(),false);
				dialog.show();
			}
		} else if (TYPE_DISPLAY == INFOPOST) {
			showMain();
			hideInfo();
		}
	}
	/*
	 *  Leave the composer, opening the main screen when there is no API token
	 */
	private void cancel() {
		// Leaves the composer. Content shared in through stream or text extras only finishes, and
		// without an API token MainScreen is opened before finishing.
		try {
			if(GlobalDataSource.getInstance().mMPMetrics!=null)
				GlobalDataSource.getInstance().mMPMetrics.event("Post Canceled");
		} catch (OutOfMemoryError ome) {
		} catch (Exception e) {
		}
		if (context.isExtraStreamUri == true || context.isExtraText == true) {
			context.finish();
		} else if (GlobalDataSource.getInstance().apiToken == null) {
			Intent intent = new Intent(context, MainScreen.class);
			context.startActivity(intent);
			context.finish();
		} else {
			context.finish();
		}
	}	
	/*
	 * display or hide the Keyboard
	 */
	private void showHideKeyBoard() {
		try {
			// When the keyboard is believed shown it is hidden from both fields. If the first hide
			// call returns false and the attach panel is not shown, the keyboard is shown instead.
			if (showhidekeyboard) {
				boolean status = imm.hideSoftInputFromWindow(context.newpost_titleEditText.getWindowToken(), 0, mPadStatusResultReceiver);
				imm.hideSoftInputFromWindow(context.newpost_msgEditText.getWindowToken(), 0, mPadStatusResultReceiver);
				showhidekeyboard = false;
				if (status != true && TYPE_DISPLAY != ATTACH) {
					imm.showSoftInput(context.newpost_msgEditText, 0, mPadStatusResultReceiver);
					imm.showSoftInput(context.newpost_titleEditText, 0, mPadStatusResultReceiver);
					showhidekeyboard = true;
				}
			} else {
				// Showing requests the keyboard for the message field and then the title field; on
				// the attach panel nothing is shown.
				if (TYPE_DISPLAY != ATTACH) {
					imm.showSoftInput(context.newpost_msgEditText, 0, mPadStatusResultReceiver);
					imm.showSoftInput(context.newpost_titleEditText, 0, mPadStatusResultReceiver);
					showhidekeyboard = true;
				}
			}
		} catch (Exception e) {
			
		}
	}
	/*
	 * Display Attached Layout
	 * Animation [Start]       
	 * Button enable[" Done","Edit"] disable["Cancel"]
	 * Show Attachment list 
	 */
	private void showAttach() {
		// TYPE_DISPLAY is set before the animation starts, because onAnimationStart reads it to
		// make the attach panel visible.
		TYPE_DISPLAY = ATTACH;
		context.findViewById(R.id.newpost_attach_Li).startAnimation(inFromRightAnimation());
		context.newpost_doneButton.setVisibility(View.VISIBLE);
		context.newpost_editButton.setVisibility(View.VISIBLE);
		context.newpost_cancelButton.setVisibility(View.GONE);
		showAttachedList();
	}

	private void showAttachedList() {
		// A new adapter is bound each time. The extra notify 10 ms later redraws the list once the
		// view has been laid out.
		adapter = new AttachListDatabinder(context, this);
		context.newpost_attachListView.setAdapter(adapter);
		context.newpost_attachListView.postDelayed(new Runnable(){
			public void run(){
				adapter.notifyDataSetChanged();
			}
		}, 10);
		context.newpost_attachListView.setOnItemClickListener(listener);
		adapter.notifyDataSetChanged();
		chkAttachmentMBs();
	}

	private void chkAttachmentMBs() {
		// Adds up the sizes in MB. Example: entries of 1048576 and 524288 bytes give "1.50 MB used
		// out of 100 MB."; no limit is enforced here.
		int len = context.mediaList.size();
		float size = 0.0f;
		DecimalFormat df = new DecimalFormat("0.00");
		for (int i = 0 ; i < len; i++) {
			HashMap<String , Object> hm = context.mediaList.get(i);
			try {
				// "size" is read as bytes. If it is missing or not a number, the length of the
				// file at the "url" path is used instead.
				size += Float.parseFloat(hm.get("size").toString()) / 1024f / 1024f;
			} catch (Exception e) {
				File file = new File(hm.get("url").toString());
				size += file.length() / 1024f / 1024f ;
			}
		}
		context.newpost_attachmentTextView.setText(df.format(size) + " MB used out of 100 MB.");
	}


	/**
	 * Tapping an attachment opens VideoScreen for type "video" (any letter case) and WebScreen for
	 * everything else, passing the url as "file".
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			HashMap<String , Object> hm = context.mediaList.get(pos);
			if (hm.get("type").toString().equalsIgnoreCase("video")) {
				Intent video = new Intent(context, VideoScreen.class);
				video.putExtra("file", hm.get("url").toString());
				context.startActivity(video);
			} else {
				Intent web = new Intent(context, WebScreen.class);
				web.putExtra("file",hm.get("url").toString());
				context.startActivity(web);
			}
		}
	};

	/**
	 * The confirm dialog's left button discards the draft through cancel(); the right button does
	 * nothing here.
	 */
	private class OnDialogOkListener implements TalrizaCustomDialog.IDialogButtonClickListener {

		@Override
		public void doLeftButtonClick() { 
			cancel();
		}

		@Override
		public void doRightButtonClick() {
		}
	}

	private void showInfo() {
		try {
			if(GlobalDataSource.getInstance().mMPMetrics!=null)
				GlobalDataSource.getInstance().mMPMetrics.event("Post Composer Info");
		} catch (OutOfMemoryError ome) {
		} catch (Exception e) {
		}
		// The private option is only offered when an API token exists.
		if (GlobalDataSource.getInstance().apiToken == null) {
			context.findViewById(R.id.newpost_privateCheckBox_li).setVisibility(View.GONE);
		} else {
			context.findViewById(R.id.newpost_privateCheckBox_li).setVisibility(View.VISIBLE);
		}

		TYPE_DISPLAY = INFOPOST;
		int count;
		GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context, "Talriza");
		// With no stored tags for the site, the tag button gets the disabled image; showTags then
		// shows no dialog because the tag array is empty or null.
		count = GlobalDataSource.getInstance().databaseControl.getTotalCount("SELECT DISTINCT(TRIM(vTags)) AS vTags FROM util WHERE iSiteId = '" + site_id + "' ");
		if (count == 0) {
			((ImageView)context.findViewById(R.id.newpost_tagImgView)).setImageResource(R.drawable.btn_addtag_disable);
		} else {
			((ImageView)context.findViewById(R.id.newpost_tagImgView)).setImageResource(R.drawable.addbuttonselector);
		}

		context.findViewById(R.id.newpost_infopost).startAnimation(inFromRightAnimation());
		context.newpost_doneButton.setVisibility(View.VISIBLE);
		context.newpost_cancelButton.setVisibility(View.GONE);
	}

	private void showMain() {
		// TYPE_DISPLAY goes back to MAINPOST first, so the end of the outgoing panel's animation
		// hides the info and attach panels.
		TYPE_DISPLAY = MAINPOST;
		((ImageView)context.findViewById(R.id.writeButton)).setBackgroundResource(R.drawable.icon_pressed);
		((ImageView)context.findViewById(R.id.writeButton)).setImageResource(R.drawable.icon_edit_active);
		// Focus goes to the message when a title exists, otherwise to the title.
		if (context.newpost_titleEditText.getText().toString().trim().length() > 0) {
			context.newpost_msgEditText.requestFocus();
		} else {
			context.newpost_titleEditText.requestFocus();
		}
		context.findViewById(R.id.newpost_mainpost).startAnimation(inFromLeftAnimation());
		context.newpost_sendButton.setVisibility(View.VISIBLE);
		context.newpost_cancelButton.setVisibility(View.VISIBLE);
		context.attachbar.setVisibility(View.VISIBLE);
		// Refreshes the attachment badge, since attachments may have been removed on the attach
		// panel.
		chkAttachments();
	}

	private void hideAttach() {
		context.findViewById(R.id.newpost_attach_Li).startAnimation(outToRightAnimation());
		context.newpost_doneButton.setVisibility(View.GONE);
		context.newpost_editButton.setVisibility(View.GONE);
	}

	private void hideInfo() {
		context.findViewById(R.id.newpost_infopost).startAnimation(outToRightAnimation());
		context.newpost_doneButton.setVisibility(View.GONE);
	}

	private  void hideMain() {
		// Swaps the write button to its inactive look while another panel shows.
		context.findViewById(R.id.writeButton).setBackgroundResource(R.drawable.iconbuttonselector);
		((ImageView)context.findViewById(R.id.writeButton)).setImageResource(R.drawable.icon_edit_inactive);
		// showhidekeyboard is forced true so showHideKeyBoard takes the hide path. TYPE_DISPLAY
		// already names the new panel, so for ATTACH the show-again fallback is skipped and the
		// hide is sent twice.
		if (TYPE_DISPLAY == ATTACH) {
			showhidekeyboard = true;
			showHideKeyBoard();
			showhidekeyboard = true;
			showHideKeyBoard();
		} else {
			showhidekeyboard = true;
			showHideKeyBoard();
		}
		context.findViewById(R.id.newpost_mainpost).startAnimation(outToLeftAnimation());
		context.newpost_sendButton.setVisibility(View.GONE);
		context.attachbar.setVisibility(View.GONE);
	}

	public void chkAttachments() {
		try {
			// The badge shows the attachment count, and its text size drops from 10 to 8 once
			// there are ten or more. With no attachments the button is made INVISIBLE, which keeps
			// its layout space.
			if (context.mediaList.size() > 0) {
				context.findViewById(R.id.newpost_attachButton_li).setVisibility(View.VISIBLE);
				((TextView)context.findViewById(R.id.newpost_attachNum)).setText(context.mediaList.size()  + "");
				if (context.mediaList.size() > 9) {
					((TextView)context.findViewById(R.id.newpost_attachNum)).setTextSize(8f);
				} else {
					((TextView)context.findViewById(R.id.newpost_attachNum)).setTextSize(10f);
				}
			} else {
				context.findViewById(R.id.newpost_attachButton_li).setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {}
	}

	/*
	 * Check the network, read the location if geotagging is on, store the tags and
	 * (with an API token) a temporary post, then send the post on a background thread.
	 */

	private void createPost() {
		// Without a network connection only a toast appears, and nothing is stored or sent.
		if (TalrizaMiscellaneous.isNetworkConnAvailable(context) == false) {
			Toast.makeText(context, "No Network Connection available", Toast.LENGTH_SHORT).show();
		} else {
			showProgressIndicator();
			// Send is disabled until onTaskFinish enables it again; with a token the activity
			// finishes instead.
			context.findViewById(R.id.newpost_sendButton).setEnabled(false);
			final String title = context.newpost_titleEditText.getText().toString();
			final String msg = context.newpost_msgEditText.getText().toString();
			final String isprivate, autopost;
			if(context.newpost_privateCheckBox.isChecked() == true)
				isprivate = "1"; else isprivate = "0";
			if(context.newpost_autopostCheckBox.isChecked() == true )
				autopost = "1"; else autopost = "0";
			final String tags = context.newpost_tagEditText.getText().toString();

			if (context.newpost_geoTagCheckBox.isChecked()) {
				LocationManager locationManager =  (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
				Location loc = null;
				try {
					// Providers are tried in the order given by the GPS, NETWORK and PASSIVE
					// string resources, and the first non-null last-known fix is used. Its
					// coordinates are stored as plain decimal strings.
					if (locationManager.getLastKnownLocation(context.getResources().getString(R.string.GPS)) != null) {
						loc = locationManager.getLastKnownLocation(context.getResources().getString(R.string.GPS));
					} else if (locationManager.getLastKnownLocation(context.getResources().getString(R.string.NETWORK)) != null) {
						loc = locationManager.getLastKnownLocation(context.getResources().getString(R.string.NETWORK));
					} else if (locationManager.getLastKnownLocation(context.getResources().getString(R.string.PASSIVE)) != null) {
						loc = locationManager.getLastKnownLocation(context.getResources().getString(R.string.PASSIVE));
					} 
					if (loc != null) {
						latitude = loc.getLatitude() + "";
						longitude = loc.getLongitude() + "";
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.LOCATIONNOTAVAILABLE), Toast.LENGTH_SHORT).show();
					}
				} catch(Exception e) {
					Toast.makeText(context, context.getResources().getString(R.string.LOCATIONNOTAVAILABLE), Toast.LENGTH_SHORT).show();
				}
			}
			if (tags != null && tags.trim().length() > 0) {
				// Tags are split on commas but not trimmed, so "a, b" stores "a" and " b"; setTags
				// trims them when reading. Failed inserts are ignored.
				String[] tag_arr = tags.split(",");
				int len = tag_arr.length;
				String insert;
				GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context, "Talriza");
				for (int i = 0; i < len; i++) {
					try{
						insert = "INSERT INTO util (vTags, iSiteId) VALUES (?, " + site_id + " )";
						DatabaseControl.db.execSQL(insert, new Object[] { tag_arr[i] });
					} catch(Exception e) {
					}
				}

			}
			// With an API token, a new post first gets a tempposts row; replies get none.
			if (GlobalDataSource.getInstance().apiToken != null) {
				if (parent_id == -1) {
					String uploadStatus = "Uploading ...";
					// The upload status text is written into the vAuthor column of the temporary
					// row.
					if(GlobalDataSource.getInstance().isPrevPostUploading == true)
						uploadStatus = "Upload pending";
					GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context, "Talriza");

					try {
						// title, body and tags are bound as parameters
						final String insert = "INSERT INTO tempposts (iPostId, iSiteId, iViews, iComments, iReplies,vTitle, vThumbnailUrlSmall, vThumbnailUrlMedium, iContentPartsCount, dDate, iPrivate, iCommentEnabled, vAuthor, vAuthorImageUrl35, vAuthorImageUrl75, iImagePartsCount, tBody, media, autopost, latitude, longitude, tags) VALUES (" + -1 + ", " + site_id + ", " + 0 + ", " + 0 + ", " + 0 + ", ?, \"" + "" + "\", \"" + "" + "\", " + 0 + ", \"" + new TalrizaMiscellaneous().getFormattedTimeString() + "\", " + isprivate + ", " + "1" + ", \"" +  uploadStatus + "\", \"\", \"\", " + 0 +", ?,\""+ "" + "\", \"" + autopost + "\", \"" + latitude + "\", \"" + longitude + "\", ?)"; 
						// Of the 22 columns, only title, body and tags are bound; the rest are
						// literals, with iPostId -1.
						SQLiteStatement statement = DatabaseControl.db.compileStatement(insert);
						statement.bindString(1, title);
						statement.bindString(2, msg);
						statement.bindString(3, tags);
						// The returned row id links the temporary row to the request. If anything
						// throws, tempposts_id stays -1.
						tempposts_id = statement.executeInsert();
					}catch(Exception e)
					{
					}
				}
				final String privateFlag = isprivate;
				final String autopostFlag = autopost;
				// The Post_MyPosts request is built on a new thread. postMyPosts and
				// postReplyToPosts then hand it to postHandler, which starts the HTTP call on the
				// handler's thread.
				Runnable rn = new Runnable() {
					public void run() {
						try {
							if (parent_id == -1) {
								postMyPosts(title, msg, privateFlag, autopostFlag, latitude, longitude, tags, context.mediaList, site_id, tempposts_id);
							} else {
								postReplyToPosts(title, msg, privateFlag, autopostFlag, latitude, longitude, tags, context.mediaList, site_id, tempposts_id,parent_id);
							}
						} catch (Exception e) {
						}
					}
				};
				Thread t = new Thread(rn);
				t.start();
				// With a token the activity does not wait for the result. The posts list for the
				// site opens with CLEAR_TOP unless both extras flags are true, and the composer
				// finishes.
				Toast.makeText(context, "Post Uploading...", Toast.LENGTH_SHORT).show();
				cancelProgress();
				if (context.isExtraStreamUri == false || context.isExtraText == false) {
					Intent intent = new Intent(context, SitesSettingPostsScreen.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("iSiteId", site_id);
					context.startActivity(intent);
				}
				context.finish();
			} else {
				final String privateFlag = isprivate;
				final String autopostFlag = autopost;
				// Without a token the composer stays open with the progress screen, and
				// onTaskFinish later decides what happens.
				Runnable rn = new Runnable() {
					public void run() {
						try {
							postMyPosts(title, msg, privateFlag, autopostFlag, latitude, longitude, tags, context.mediaList, site_id, tempposts_id);
						} catch (Exception e) {
						}
					}
				};
				Thread t = new Thread(rn);
				t.start();
			}
		}
	}


	private void postReplyToPosts(final String title, final String body, final String isPrivate, final String doAutopost, 
			String latitude, String longitude, String tags, List<HashMap<String, Object>> mediaList, final String site_id, final long tempposts_id, int parentId) 
	{
		GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context, "Talriza");
		// This reply constructor receives no title, and parentId is added as its last argument.
		Post_MyPosts postRequest = new Post_MyPosts(body, isPrivate, doAutopost, latitude, longitude, tags, mediaList, site_id, context.getContentResolver(), context, tempposts_id,parentId);
		
		Message msg = new Message();
		msg.obj = postRequest;
		// tempposts_id is cast to int to fit arg1, and postHandler passes it on as iTempReview.
		msg.arg1 = (int) tempposts_id;
		postHandler.sendMessage(msg);
		
	}
	
	private void postMyPosts(final String title, final String body, final String isPrivate, final String doAutopost, 
			String latitude, String longitude, String tags, List<HashMap<String, Object>> mediaList, final String site_id, final long tempposts_id) 
	{
		GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context, "Talriza");
		// The only difference from the reply path is the title argument and the absent parent id.
		Post_MyPosts postRequest = new Post_MyPosts(title, body, isPrivate, doAutopost, latitude, longitude, tags, mediaList, site_id, context.getContentResolver(), context, tempposts_id);
		
		Message msg = new Message();
		msg.obj = postRequest;
		msg.arg1 = (int) tempposts_id;
		postHandler.sendMessage(msg);
	}
	/*
	 * Runs the prepared request: 8 without an API token, 0 for a new post, 15 for a reply
	 */
	private Handler postHandler = new Handler()
	{
		// Exactly four posts rows for the site set the review flag together with this temporary
		// id; any error in that check is ignored.
		public void handleMessage(Message msg) {
			if(msg.obj != null) { 
				try {
					if (DatabaseControl.getInstance(context, "Talriza").getTotalCount("SELECT rowid FROM posts WHERE iSiteId = '" + site_id + "'  ") == 4){
						GlobalDataSource.getInstance().isDisplayReview = true;
						GlobalDataSource.getInstance().iTempReview = msg.arg1;
					}
				} catch(Exception e) {}	
				Post_MyPosts postRequest = (Post_MyPosts)msg.obj;
				
				// The request code is chosen here from apiToken and parent_id rather than carried
				// in the message: 8 without a token, 0 for a new post, 15 for a reply.
				if (GlobalDataSource.getInstance().apiToken == null) {
					TYPE_OF_CALL = 8;
					HttpRequestResponseBinder mHttpRequestResponseBinder=new HttpRequestResponseBinder(8,
			        		postRequest.getRequestParams(), NewPostScreenController.this);
					mHttpRequestResponseBinder.execute(new Void[] {});
				} else if(parent_id == -1) {
					TYPE_OF_CALL = 0;
					HttpRequestResponseBinder mHttpRequestResponseBinder=new HttpRequestResponseBinder(0,
			        		postRequest.getRequestParams(), NewPostScreenController.this);
					mHttpRequestResponseBinder.execute(new Void[] {});
				} else {
					TYPE_OF_CALL = 15;
					HttpRequestResponseBinder mHttpRequestResponseBinder=new HttpRequestResponseBinder(15,
			        		postRequest.getRequestParams(), NewPostScreenController.this);
					mHttpRequestResponseBinder.execute(new Void[] {});
				}
			}
		}
	};
	/*
	 * Called when the post request has finished
	 */
	public final void onTaskFinish(Object obj) {
		// Progress is dismissed and send enabled again before anything else, so the screen can be
		// used when the result is an error.
		cancelProgress();
		context.findViewById(R.id.newpost_sendButton).setEnabled(true);
		// A non-null result is shown as a toast and the composer stays open for another try.
		if(obj != null) {
			Toast.makeText(context, obj + "", Toast.LENGTH_SHORT).show();
		} else if (TYPE_OF_CALL == 8) {
			// Without a token, the posts list opens and the registration check runs unless both
			// extras flags are true, in which case only a toast appears; either way the composer
			// finishes.
			if (context.isExtraStreamUri == true && context.isExtraText == true) {
				Toast.makeText(context, "Post Uploaded", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(context, SitesSettingPostsScreen.class);
				context.startActivity(intent);
				showAlert_registration();
			}
			context.finish();
		} else {
			context.finish();
		}
	}

	private void showAlert_registration() {
		try {
			// Sets isFirstPost when the userprofile row matching the fixed values in the query has
			// a non-blank vToken and the site has no posts rows. Any exception is printed and
			// ignored.
			int count = DatabaseControl.getInstance(context, "Talriza").getTotalCount("SELECT rowid FROM posts WHERE iSiteId = '" + site_id + "'  ");
			Hashtable<String, List<String>> result = GlobalDataSource.getInstance().databaseControl.select("SELECT vToken  FROM userprofile WHERE iUserId = 'null' AND vPassword = '' AND vNickName = '_***HEADLESS*USER***_' AND vDisplayName = '_***HEADLESS*USER***_' AND vShortName = '_***HEADLESS*USER***_'");
			Log.i("RESULT", result + "");
			Log.i("RESULT SIZE", result.size() + "");

			Log.i("RESULT", result.get("vToken").get(0)+"");
			if (result != null && result.size() > 0 && result.get("vToken").size() > 0 && result.get("vToken").get(0).trim().length() > 0 && count == 0) { 
				Log.i("HERE", "TRUE");
				GlobalDataSource.getInstance().isFirstPost = true;

			}
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	private final void showProgressIndicator() {
		// Any earlier progress screen is dismissed first, so only one is ever open.
		if (context.talrizaProgressScreen != null) {
			cancelProgress();
		}
		context.talrizaProgressScreen = new TalrizaProgressScreen(context, false);

		context.talrizaProgressScreen.show();
		context.talrizaProgressScreen.setText("Creating new post...");
	}

	public final void cancelProgress() {
		try {
			// The reference is cleared only when the screen was showing, and errors while
			// dismissing are ignored.
			if (context.talrizaProgressScreen != null && context.talrizaProgressScreen.isShowing()) {
				context.talrizaProgressScreen.cancel();
				context.talrizaProgressScreen.dismiss();
				context.talrizaProgressScreen = null;
			}
		} catch (Exception e) {}
	}


	@Override
	public void onAnimationEnd(Animation animation) {
		// All four animations report here, so the result depends only on TYPE_DISPLAY, not on
		// which animation ended. Example: on the way to INFOPOST, both the slide-in and the
		// slide-out leave the main and attach panels gone.
		if (TYPE_DISPLAY == INFOPOST) {
			context.findViewById(R.id.newpost_mainpost).setVisibility(View.GONE);
			context.findViewById(R.id.newpost_attach_Li).setVisibility(View.GONE);
		} else if (TYPE_DISPLAY == ATTACH) {
			context.findViewById(R.id.newpost_infopost).setVisibility(View.GONE);
			context.findViewById(R.id.newpost_mainpost).setVisibility(View.GONE);
			context.findViewById(R.id.newpost_attach_Li).setVisibility(View.VISIBLE);
		} else {
			context.findViewById(R.id.newpost_infopost).setVisibility(View.GONE);
			context.findViewById(R.id.newpost_attach_Li).setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Going to ATTACH keeps the main panel visible while it slides out, then onAnimationEnd
		// hides it.
		if (TYPE_DISPLAY == ATTACH ) {
			context.findViewById(R.id.newpost_attach_Li).setVisibility(View.VISIBLE);
			context.findViewById(R.id.newpost_mainpost).setVisibility(View.VISIBLE);
			context.findViewById(R.id.newpost_infopost).setVisibility(View.GONE);
		} else if (TYPE_DISPLAY == INFOPOST) {
			context.findViewById(R.id.newpost_infopost).setVisibility(View.VISIBLE);
		} else {
			context.findViewById(R.id.newpost_mainpost).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When the title or message gains focus, showhidekeyboard is set true, so showHideKeyBoard
		// first tries to hide the keyboard and shows it only if that hide returns false. Losing
		// focus just clears the flag.
		if (v.getId() == R.id.newpost_titleEditText) {
			if (hasFocus) {
				showhidekeyboard = true;
				showHideKeyBoard();
			} else {
				showhidekeyboard = false;
			}
		} else if (v.getId() == R.id.newpost_msgEditText) {
			if (hasFocus) {
				showhidekeyboard = true;
				showHideKeyBoard();
			} else {
				showhidekeyboard = false;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch event on the site field opens the selector; isSiteSelectorOpen prevents
		// duplicates. Returning false lets the field handle the event too.
		if (v.getId() == R.id.newpost_siteEditText) {
			showSiteSelector();
		}
		return false;
	}

	private class KeyPadStatusResultReceiver extends ResultReceiver {
		public KeyPadStatusResultReceiver(Handler handler) {
			super(handler);

		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			switch (resultCode) {
			// The keyboard was already showing, so the flag is set and the toggle runs, which
			// takes its hide path.
			case InputMethodManager.RESULT_UNCHANGED_SHOWN:
				showhidekeyboard = true;
				showHideKeyBoard();
				break;
			// Only the flag is cleared; other result codes are ignored.
			case InputMethodManager.RESULT_HIDDEN:
				showhidekeyboard = false;
				break;

			default:
				break;
			}
		}
	}

}
