/*
 * Drives the screen for creating a group space: button clicks are checked by validation(), then
 * postNewGroup() looks for a local group with the same address and, if none is found,
 * postMyGroup() shows a progress dialog and starts the create request. onTaskFinish closes the
 * dialog and reads the result as the new site id. It opens the members step only when the device
 * has contacts. The progress dialog lives on the screen field talrizaProgressScreen, which
 * showProgressIndicator and cancelProgress share.
 */
package com.Talriza.ViewController;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Contacts;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.HttpHandler.HttpRequestResponseBinder;
import com.Talriza.HttpRequestCreator.Post_MyGroup;
import com.Talriza.R;
import com.Talriza.Screens.NewGroupScreen;
import com.Talriza.Screens.TalrizaProgressScreen;
import com.Talriza.Screens.SitesSettingPostsScreen;
import com.Talriza.Util.TalrizaMiscellaneous;

public class NewGroupController implements View.OnClickListener {
	private NewGroupScreen context;
	/**
	 * Set in postNewGroup before the duplicate lookup; it stays null until the first create
	 * attempt.
	 */
	private DatabaseControl databaseControl;

	public NewGroupController(NewGroupScreen context) {
		this.context = context;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.newgroup_cancelButton:
			try {
				// Any failure of the analytics call, including OutOfMemoryError, is swallowed so
				// the screen still finishes.
				if (GlobalDataSource.getInstance().mMPMetrics != null) {
					GlobalDataSource.getInstance().mMPMetrics
							.event("New Group Cancel");
				}
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
			context.finish();
			break;
		case R.id.newgroup_createButton:
			try {
				if (GlobalDataSource.getInstance().mMPMetrics != null) {
					GlobalDataSource.getInstance().mMPMetrics
							.event("New Group Create");
				}
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
			// The request is posted only when every check in validation() passes.
			if (validation()) {
				postNewGroup();
			}
			break;

		// Tapping the address label moves focus to the address field and opens the soft keyboard
		// for it.
		case R.id.newgroup_addresstextview:
			context.newgroup_groupAddressEditText.requestFocus();
			InputMethodManager mgr = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(context.newgroup_groupAddressEditText, 0, null);
			break;
		}

	}

	/***
	 * Checking the validation fields that all mandatory values have been
	 * entered or not.
	 * 
	 * @return
	 */
	private boolean validation() {
		// Checks run in order: name, then address, then network; the first failure shows its toast
		// and returns false. Fields are trimmed for the check only, so "  x " passes but is later
		// sent untrimmed.
		boolean isEntered = false;
		if (context.newgroup_groupNameEditText.getText().toString().trim()
				.length() == 0) {
			context.newgroup_groupNameEditText.requestFocus();
			Toast.makeText(context, "Please Enter Space Name",
					Toast.LENGTH_SHORT).show();
			isEntered = false;
		} else if (context.newgroup_groupAddressEditText.getText().toString()
				.trim().length() == 0) {
			context.newgroup_groupAddressEditText.requestFocus();
			Toast.makeText(context, "Please Enter Space Address",
					Toast.LENGTH_SHORT).show();
			isEntered = false;
		} else if (!TalrizaMiscellaneous.isNetworkConnAvailable(context)) {
			Toast.makeText(context, "No network connection available",
					Toast.LENGTH_SHORT).show();
			isEntered = false;
		} else {
			isEntered = true;
		}
		return isEntered;
	}

	private void postNewGroup() {

		String groupName = context.newgroup_groupNameEditText.getText()
				.toString();
		String groupAddress = context.newgroup_groupAddressEditText.getText()
				.toString();

		// The privacy checkbox becomes "1" or "0" and is passed on as a string.
		int isPrivate = context.newgroup_privateCheckBox.isChecked() ? 1 : 0;

		/***
		 * Check whether a space with this address already exists in the local
		 * database. If not, the new space is posted to the server.
		 */

		databaseControl = DatabaseControl.getInstance(context,
				"Talriza");

		// Quotes in the address are doubled to fit the SQL string literal, so a"b is matched as
		// "a""b". Only rows with isGroup = '1' count, so a plain site with the same name does not
		// block a group.
		int count = databaseControl
				.getTotalCount("SELECT iSiteId FROM sites WHERE vName = \""
						+ groupAddress.replace("\"", "\"\"") + "\" AND isGroup = '1' ");

		if (count > 0) {
			Toast.makeText(context, "Space Already Exists", Toast.LENGTH_SHORT)
					.show();
		} else {
			postMyGroup(groupName, groupAddress, String.valueOf(isPrivate));
		}
	}

	/***
	 * Sends the request to create a new space with the given name, address
	 * and privacy flag.
	 */
	private void postMyGroup(String groupName, String groupAddress,
			String is_private) {

		showProgressIndicator();

		Post_MyGroup groupRequest = new Post_MyGroup(groupName, groupAddress,
				is_private);

		// Posting group request
		HttpRequestResponseBinder mHttpRequestResponseBinder = new HttpRequestResponseBinder(
				9,
				groupRequest.getRequestParams(), this);
		mHttpRequestResponseBinder.execute();

		// Logged right after the request is started, before any result is handled here.
		try {
			if (GlobalDataSource.getInstance().mMPMetrics != null) {
				GlobalDataSource.getInstance().mMPMetrics
						.event("New Group Created");
			}
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
	}

	private final void showProgressIndicator() {

		// Any earlier dialog is closed first so the field holds just the new one.
		if (context.talrizaProgressScreen != null) {
			cancelProgress();
		}

		context.talrizaProgressScreen = new TalrizaProgressScreen(context);
		context.talrizaProgressScreen.show();
		context.talrizaProgressScreen.setText("Creating Space...");
	}

	public final void cancelProgress() {

		try{
			// The reference is cleared only when the dialog is showing; one that is not showing
			// keeps its reference until showProgressIndicator replaces it.
			if (context.talrizaProgressScreen != null
					&& context.talrizaProgressScreen.isShowing()) {
				context.talrizaProgressScreen.cancel();
				context.talrizaProgressScreen.dismiss();
				context.talrizaProgressScreen = null;
			}
		}catch(Exception e){}
	}

	public final void onTaskFinish(Object obj) {
		cancelProgress();

		// A null result only closes the dialog and leaves the screen open.
		if (obj != null) {
			try {
				// A numeric result such as "42" is the new site id; any non-numeric text fails
				// parseInt and is shown as a toast instead.
				int iSiteId = Integer.parseInt(obj.toString());

				// Offer adding members only when there are contacts

				try {
					Cursor cursor = context.getContentResolver().query(Contacts.People.CONTENT_URI,
							new String[] { Contacts.People._ID, Contacts.People.DISPLAY_NAME },
							null,
							null, "UPPER(display_name) ASC");
					context.startManagingCursor(cursor);

					// With at least one contact, the posts screen is opened for site 42 with
					// showAddMembers set; with none, the screen just closes.
					if(cursor.getCount() > 0 ){
						Intent intent = new Intent(context, SitesSettingPostsScreen.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("iSiteId",""+iSiteId);
						intent.putExtra("showAddMembers", true);
						context.startActivity(intent);
					}

					cursor.close();

				}catch (Exception e) {
				}
				// Reached even when the contacts query throws, since that inner failure is
				// swallowed.
				context.finish();
			} catch (Exception e) {
				Toast.makeText(context, obj + "", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
