/*
 * Drives the add-members screen: it reads the target site id from the launching intent, sends the
 * typed email text to the server as request type 14 for that site, and closes the screen when the
 * request reports success. The progress dialog opens in sendMembers and closes in onComplete, so
 * each request pairs one show with one cancel. The static AddMembers.emailAddress list is cleared
 * before contacts are picked and again after each send.
 */
package com.Talriza.ViewController;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.Talriza.DataBinder.Callback;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.HttpHandler.HttpRequestResponseBinder;
import com.Talriza.HttpRequestCreator.AddMember_Group;
import com.Talriza.R;
import com.Talriza.Screens.AddMembers;
import com.Talriza.Screens.ContactsScreen;
import com.Talriza.Screens.TalrizaProgressScreen;
import com.Talriza.Util.TalrizaMiscellaneous;

public class AddMemberController implements View.OnClickListener, Callback {
	private AddMembers context;
	/**
	 * Stays null when the launching intent has no extras or no "iSiteId" key, and is passed as-is
	 * to the request binder.
	 */
	private String iSiteId = null;
	public TalrizaProgressScreen talrizaProgressScreen = null;
	
	public AddMemberController (AddMembers context) {
		this.context = context;
		Bundle bundle = context.getIntent().getExtras();
		if (null != bundle) {
			if (bundle.containsKey("iSiteId")) {
				iSiteId = bundle.getString("iSiteId");
			}
		}
	}

	
	
	public void onClick(View v) {
		InputMethodManager mgr;
		switch (v.getId()) {
		case R.id.addmember_cancelButton:
			context.finish();
			break;
			
		case R.id.add_button:
			// Clears earlier picks so the contacts screen starts from an empty list; the keyboard
			// is hidden before leaving this screen.
			AddMembers.emailAddress.clear();
			mgr = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(context.emailedt.getWindowToken(), 0);
            Intent intent = new Intent(context,ContactsScreen.class);
			context.startActivity(intent);
			break;
		
		case R.id.addmember_donebutton:
			sendMembers();
			break;
			
		}
		
	}
	
	private void sendMembers() {
		if (context.emailedt.getText().toString().trim().length() == 0) {
			Toast.makeText(context, "Please enter email address.", Toast.LENGTH_SHORT).show();
		} else {
			if (!TalrizaMiscellaneous.isNetworkConnAvailable(context)) {
				Toast.makeText(context, "No network connection!!", Toast.LENGTH_SHORT).show();
			} else {
				String emailAddress = context.emailedt.getText().toString().trim();
				if (emailAddress.length() > 0) {
					showProgressIndicator();
					AddMember_Group add = new AddMember_Group(emailAddress);
					HttpRequestResponseBinder mHttpRequestResponseBinder = new HttpRequestResponseBinder(14,iSiteId, add.getRequestParams(), this);
					mHttpRequestResponseBinder.execute();
					AddMembers.emailAddress.clear();
					// Failures while reporting metrics, including running out of memory, are
					// swallowed so they cannot disturb the request that has already started.
					try {
						GlobalDataSource gbs =  GlobalDataSource.getInstance();
						if (gbs.mMPMetrics != null) {
							gbs.mMPMetrics.event("Added Members");
						}
					}	catch (OutOfMemoryError e){
						
					} catch (Exception e) {

					}
				}
			}
		}
	}

	
	/**
	 * A null result means success and closes the screen; any other object is shown as its text in
	 * a toast and the screen stays open for another try.
	 */
	public void onComplete(Object object) {
		cancelProgress();
		if (object != null) {
			Toast.makeText(context, object.toString(), Toast.LENGTH_SHORT).show();
		} else {
			context.finish();
		}
	}
	
	/**
	 * Shows the progress dialog while members are being added.
	 */
	public final void showProgressIndicator() {
		try {
			// Any earlier dialog is dismissed first so only one progress dialog is tracked at a
			// time; it is built on the parent activity.
			if (this.talrizaProgressScreen != null) {
				cancelProgress();
				this.talrizaProgressScreen = null;
			}
			
			this.talrizaProgressScreen = new TalrizaProgressScreen(context.getParent(), false);
			this.talrizaProgressScreen.show();
			this.talrizaProgressScreen.setText("Adding Members...");
		} catch (Exception e) {
			
		}	
	}
	
	public final void cancelProgress() {
		try {
			if (this.talrizaProgressScreen != null) {
				if (this.talrizaProgressScreen.isShowing()) {
					this.talrizaProgressScreen.cancel();
					this.talrizaProgressScreen.dismiss();
					this.talrizaProgressScreen = null;
				}
			}
		} catch (Exception e) {
			
		}
	}
	
}
