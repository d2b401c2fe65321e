/*
 * Drives the screen for creating a site: clicks are routed by view id, validation() checks the
 * form, postNewSite() rejects an address already stored locally, and postMySite() shows a progress
 * dialog and starts the create request. onTaskFinish closes the dialog and either shows the
 * returned message or finishes the screen. The progress dialog is kept on the screen's
 * talrizaProgressScreen field.
 */
package com.Talriza.ViewController;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.HttpHandler.HttpRequestResponseBinder;
import com.Talriza.HttpRequestCreator.Post_MySite;
import com.Talriza.R;
import com.Talriza.Screens.NewSiteScreen;
import com.Talriza.Screens.TalrizaProgressScreen;
import com.Talriza.Util.TalrizaMiscellaneous;

public class NewSiteController implements View.OnClickListener ,View.OnKeyListener{
	private NewSiteScreen context;

	private DatabaseControl databaseControl;

	public NewSiteController(NewSiteScreen context) {
		this.context = context;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.newsite_cancelButton:
			try {
				if (GlobalDataSource.getInstance().mMPMetrics != null) {
					GlobalDataSource.getInstance().mMPMetrics
							.event("New Site Cancel");
				}
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
			context.finish();
			break;
		case R.id.newsite_createButton:
			try {
				if (GlobalDataSource.getInstance().mMPMetrics != null) {
					GlobalDataSource.getInstance().mMPMetrics
							.event("New Site Create");
				}
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}

			if (validation()) {
				postNewSite();
			}
			break;

		case R.id.newsite_addresstextview:
			context.newsite_siteAddressEditText.requestFocus();
			InputMethodManager mgr = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(context.newsite_siteAddressEditText, 0, null);
			break;
		
		
		// The password field is shown only while the private checkbox is ticked, matching the
		// password check in validation().
		case R.id.newsite_privateCheckBox:
			if(context.newsite_privateCheckBox.isChecked()){
				context.newsite_sitePasswordEditText.setVisibility(View.VISIBLE);
			}else{
				context.newsite_sitePasswordEditText.setVisibility(View.GONE);
			}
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
		boolean isEntered = false;

		// Order of checks is address, then password (only for private sites), then network. The
		// address is trimmed for the check, but the password is not, so a password of spaces
		// passes.
		if (context.newsite_siteAddressEditText.getText().toString().trim()
				.length() == 0) {
			Toast.makeText(context, "Please Enter Site Address",
					Toast.LENGTH_SHORT).show();
			isEntered = false;
		}else if ( context.newsite_privateCheckBox.isChecked() &&
					context.newsite_sitePasswordEditText.getText()
								.toString().length() == 0
					) {
			Toast.makeText(context, "Please Enter Site Password",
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

	private void postNewSite() {

		String siteAddress = context.newsite_siteAddressEditText.getText()
				.toString();

		/***
		 * Check whether a site with this address already exists in the local
		 * database. If not, the new site is posted to the server.
		 */

		databaseControl = DatabaseControl.getInstance(context,
				"Talriza");

		// Quotes are doubled for the SQL literal; unlike the group check, any row in sites with
		// that name counts, whether group or not.
		int count = databaseControl
				.getTotalCount("SELECT iSiteId FROM sites WHERE vName = \""
						+ siteAddress.replace("\"", "\"\"") + "\" ");

		if (count > 0) {
			Toast.makeText(context, "Site Already Exists", Toast.LENGTH_SHORT)
					.show();
		} else {

			// The password stays null for a public site and is filled only when the private box is
			// ticked.
			String site_password = null;
			// Public posting is always sent as "1", and is_private is always sent as null.
			String allowPublicPosting = "1";

			if ( context.newsite_privateCheckBox.isChecked() ) {
				site_password = context.newsite_sitePasswordEditText.getText()
						.toString();
			}

			postMySite(siteAddress,null,site_password,allowPublicPosting);
		}
	}

	/***
	 * Sends the request to create a new site with the given address,
	 * password and public posting flag.
	 */
	private void postMySite(String siteAddress,String is_private,String site_password, String allow_post) {
		showProgressIndicator();

		Post_MySite siteRequest = new Post_MySite(siteAddress,is_private, site_password, allow_post);

		// Posting site name request
		HttpRequestResponseBinder mHttpRequestResponseBinder = new HttpRequestResponseBinder(
				1,
				siteRequest.getRequestParams(), this);
		mHttpRequestResponseBinder.execute();

	}

	private final void showProgressIndicator() {

		// An existing dialog is closed first so only one is tracked.
		if (context.talrizaProgressScreen != null) {
			cancelProgress();
		}

		context.talrizaProgressScreen = new TalrizaProgressScreen(context);
		context.talrizaProgressScreen.show();
		context.talrizaProgressScreen.setText("Creating Space...");
	}

	public final void cancelProgress() {

		try {
			if (context.talrizaProgressScreen != null
					&& context.talrizaProgressScreen.isShowing()) {
				context.talrizaProgressScreen.cancel();
				context.talrizaProgressScreen.dismiss();
				context.talrizaProgressScreen = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The convention here is the reverse of the group screen: a null result means success and
	 * closes the screen, while any non-null object is shown as a message and the form stays open
	 * for another try.
	 */
	public final void onTaskFinish(Object obj) {
		cancelProgress();

		if (obj != null) {
			Toast.makeText(context, obj + "", Toast.LENGTH_SHORT).show();
		} else {
			context.finish();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		v.getId();

		// Returning false leaves every key event unconsumed, so normal key handling still runs.
		return false;
	}
}
