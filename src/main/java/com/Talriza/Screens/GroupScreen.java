/*
 * Lists the user's groups. A GroupListController is bound to the list and to the new-post button
 * and receives the stop and restart callbacks. The options menu offers logout and new group;
 * unregistered users get a dialog inviting them to register instead of the new-group screen. The
 * extras iSiteId and showAddMembers, read in onCreate, let onResume open either that group's post
 * list or, when the phone has contacts, AddMembers inside the parent TabGroupActivity. The title
 * text is written to a static view owned by SitesSettingPostsScreen.
 */
package com.Talriza.Screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.R;
import com.Talriza.Util.Code;
import com.Talriza.ViewController.GroupListController;

/**
 * implementation of a view to list the user's groups.
 * 
 */
public class GroupScreen extends BaseScreen {
	public ListView listview;
	private GroupListController mGroupListController;
	public TalrizaProgressScreen talrizaProgressScreen = null;
	/**
	 * Set from the "iSiteId" extra and cleared after onResume uses it for the post-list branch and
	 * again in onStop, so navigation happens only once per launch.
	 */
	private String iGroupId = null;
	/**
	 * Set only when the extra is true, and reset in onResume after the AddMembers branch runs.
	 */
	private boolean showAddMembers = false;

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.refresh, menu);

		// Logout is hidden for users without a registered account.
		if (GlobalDataSource.getInstance().noAccRegistered)
			menu.findItem(R.id.menu_logout).setVisible(false);
		else
			menu.findItem(R.id.menu_logout).setVisible(true);

		menu.findItem(R.id.menu_new_group)
		.setVisible(true);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens registration with the "saveSite" extra, then finishes this screen.
		case R.id.menu_save_site:
			Intent i = new Intent(this, RegisterLoginScreen.class);
			i.putExtra("saveSite", "yes");
			startActivity(i);
			finish();
			break;

		case R.id.menu_new_group:
			if (GlobalDataSource.getInstance().noAccRegistered)
				try {
					// The dialog is built on the parent activity's context; any exception while
					// building or showing it is swallowed.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							this.getParent());
					// The positive button, labelled "No Thanks", only dismisses the dialog; the
					// negative button, "Yes Please!", opens registration.
					builder.setTitle("Please Register");
					builder.setMessage("Only registered users can create spaces. Would you like to join?");
					builder.setPositiveButton("No Thanks",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					builder.setNegativeButton("Yes Please!",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent theIntent = new Intent(
											GroupScreen.this,
											RegisterLoginScreen.class);
									theIntent.putExtra("saveSite", "yes");
									startActivity(theIntent);
									finish();
								}
							});

					AlertDialog alert = builder.create();
					// Showing a dialog on an activity that is finishing fails, so it is skipped in
					// that case.
					if (!isFinishing())
						alert.show();
				} catch (Exception e) {
				}
			else {
				//Calling Mixpanel Event API for sending the information to Mixpanel
				try {
					// Analytics are optional: a missing metrics object is skipped, and any error,
					// even out of memory, is ignored.
					if (GlobalDataSource.getInstance().mMPMetrics != null)
						GlobalDataSource.getInstance().mMPMetrics
								.event("New group");
				} catch (OutOfMemoryError err) {
				} catch (Exception ex) {
				}
				i = new Intent(this, NewGroupScreen.class);
				startActivity(i);
			}
			break;

		}
		// Every item, handled or not, is also passed to the base class.
		return super.onOptionsItemSelected(item);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The title and controller are set up again after a restore, which replaces the controller
		// made in onCreate.
		super.onRestoreInstanceState(savedInstanceState);
		setTitle();
		init();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talriza_sitelist);
		
		//Calling Mixpanel Event API for sending the information to Mixpanel
		try{
			if(GlobalDataSource.getInstance().mMPMetrics!=null)
				GlobalDataSource.getInstance().mMPMetrics.event("View Site");
		}
		catch(OutOfMemoryError e){}
		catch (Exception e){}

		this.setTitle();
		try {
		// Reads ANDROID_ID through Settings.System; any failure leaves Code.DEVICE_ID unchanged.
		Code.DEVICE_ID = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		this.init();
		// Extras are read after init, so they only affect onResume. A null group id is ignored,
		// and showAddMembers is only ever set to true here.
		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("iSiteId")
				&& b.getString("iSiteId") != null) {
			iGroupId = b.getString("iSiteId");
		}
		if (b != null && b.containsKey("showAddMembers")
				&& b.getBoolean("showAddMembers")) {
			showAddMembers = b.getBoolean("showAddMembers");
		}
	}

	protected void onResume() {
		super.onResume();
		SitesSettingPostsScreen.customTitle.setText("Groups");

		// With a group id, the post list opens unless AddMembers was requested; both are started
		// as child activities of the parent tab group.
		if (iGroupId != null  && !showAddMembers) {
			Intent intent = new Intent(getParent(),
					TalrizaPostListScreen.class);
			intent.putExtra("iSiteId", iGroupId);
			((TabGroupActivity) getParent()).startChildActivity(
					"TalrizaPostListScreen", intent);
			iGroupId = null;
		} else if (iGroupId != null  && showAddMembers) {
			try {
				Cursor cursor = getContentResolver().query(
						Contacts.People.CONTENT_URI,
						new String[] { Contacts.People._ID, "display_name" }, null, null,
						"UPPER(display_name) ASC");
				startManagingCursor(cursor);
				//If the user has contacts listed in the phone book then only navigate to add members screen
				if (cursor.getCount() > 0) {
				Intent intent = new Intent(getParent(), AddMembers.class);
				TabGroupActivity parentActivity = (TabGroupActivity) getParent();
				intent.putExtra("iSiteId", iGroupId);
				parentActivity.startChildActivity("AddMembers", intent);
				}
				cursor.close();
			} catch (Exception err) {
				
			}
			showAddMembers = false;
		}
	}

	private void setTitle() {
		SitesSettingPostsScreen.customTitle.setTextSize(18);
		SitesSettingPostsScreen.customTitle.setTypeface(Typeface.SERIF);
		SitesSettingPostsScreen.customTitle.setText("Groups");
	}

	private void init() {
		listview = (ListView) findViewById(R.id.sitelist_siteListView);
		listview.setDividerHeight(0);

		mGroupListController = new GroupListController(this);

		listview.setOnItemClickListener(mGroupListController);
		listview.setCacheColorHint(Color.TRANSPARENT);
		findViewById(R.id.sitelist_newPostButton).setOnClickListener(
				mGroupListController);
	}

	/**
	 * Clearing the id here stops a later onResume from navigating to that group again.
	 */
	public void onStop() {
		iGroupId = null;
		mGroupListController.onStop();
		super.onStop();
	}

	public void onRestart() {
		mGroupListController.onRestart();
		super.onRestart();
	}

	/**
	 * The right button opens registration with "saveSite" and finishes this screen; the left
	 * button does nothing.
	 */
	private class OnDialogOkListener implements
			TalrizaCustomDialog.IDialogButtonClickListener {
		@Override
		public void doLeftButtonClick() {
		}

		@Override
		public void doRightButtonClick() {
			Intent theIntent = new Intent(GroupScreen.this,
					RegisterLoginScreen.class);
			theIntent.putExtra("saveSite", "yes");
			startActivity(theIntent);
			finish();
		}
	}
}
