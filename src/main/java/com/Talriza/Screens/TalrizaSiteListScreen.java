/*
 * Lists the user's spaces as the tab's entry screen. onCreate opens the shared database, logs a
 * view event, stores the device id globally, builds the list controller and reads an optional
 * iSiteId and showAddMembers flag. Each resume resets the shared title and opens the new-post
 * screen while the topost table holds rows. It then sends a pending site id either to the post
 * list or to AddMembers, starts a version request and, after a first post, shows a register prompt
 * once. checkForNewVersion parses a version response given as an object and offers an upgrade,
 * limited by a shared last-alert time.
 */
package com.Talriza.Screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.HttpHandler.HttpRequestResponseBinder;
import com.Talriza.HttpRequestCreator.Check_NewVersion;
import com.Talriza.R;
import com.Talriza.Util.Code;
import com.Talriza.ViewController.TalrizaSiteListController;

import org.json.JSONException;
import org.json.JSONObject;

public class TalrizaSiteListScreen extends BaseScreen {

	public ListView								listview;

	private TalrizaSiteListController	mTalrizaSiteListController;

	public TalrizaProgressScreen			talrizaProgressScreen	= null;

	/**
	 * The site to open on the next resume; it is cleared once sent and again in onStop, so it acts
	 * only once.
	 */
	private String									iSiteId					= null;

	/**
	 * Set only when the extra is true. With an iSiteId it sends the next resume to AddMembers
	 * instead of the post list, and it resets after that attempt.
	 */
	private boolean								showAddMembers			= false;
	
	String										upgradeAppMessage		= "A newer version of the Talriza app is available."
																				+ "Would you like to see what is new?";

	String										upgradeurl				= null;

	String										appStoreurl				= null;

	String										latestVersion			= null;

	/**
	 * Only its presence matters: checkForNewVersion offers the upgrade only if this was parsed.
	 */
	String										upgradeAlertWait		= null;

	Object										mObject					= null;

	/**
	 * Items 1 and 2 of the inflated menu are found by position: 1 is shown to unregistered users
	 * and 2 to registered ones, and logout is shown only to registered ones.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.refresh, menu);
		if (GlobalDataSource.getInstance().noAccRegistered) {
			MenuItem mItemSaveSite = menu.getItem(1);
			mItemSaveSite.setVisible(true);
			menu.findItem(R.id.menu_logout).setVisible(false);

		}
		else {
			menu.getItem(2).setVisible(true);
			menu.findItem(R.id.menu_logout).setVisible(true);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Sends the user to registration with saveSite set and closes this list.
		case R.id.menu_save_site:
			Intent intent=new Intent(TalrizaSiteListScreen.this, RegisterLoginScreen.class);
			intent.putExtra("saveSite", "yes");
			startActivity(intent);
			finish();
			break;
		case R.id.menu_new_site:
			try {
				if(GlobalDataSource.getInstance().mMPMetrics!=null){
					GlobalDataSource.getInstance().mMPMetrics.event("New Site");
				}
			} catch (OutOfMemoryError e) {
				
			}catch (Exception e) {
			}
			Intent i = new Intent(TalrizaSiteListScreen.this, NewGroupScreen.class);
			startActivity(i);
			break;
		}
		return (super.onOptionsItemSelected(item));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		setTitle();
		init();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.talriza_sitelist);

		// The database handle is set here, before setTitle and before onResume's topost count,
		// which uses it.
		GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(TalrizaSiteListScreen.this, "Talriza");

		try {
			if(GlobalDataSource.getInstance().mMPMetrics!=null){
				GlobalDataSource.getInstance().mMPMetrics.event("View Site");
			}
		} catch (OutOfMemoryError e) {
			
		}catch (Exception e) {
		}
		
		setTitle();

		try {
			// ANDROID_ID is stored in the static Code.DEVICE_ID; if the lookup fails, the old
			// value stays.
			Code.DEVICE_ID = android.provider.Settings.System.getString(this.getContentResolver(), android.provider.Settings.System.ANDROID_ID);
		}
		catch (Exception e) {
		}

		init();
		Bundle mBundle = getIntent().getExtras();
		// A null iSiteId extra is ignored, so the field stays null.
		if ((mBundle != null) && mBundle.containsKey("iSiteId")) {
			if(mBundle.getString("iSiteId")!=null){
				iSiteId = mBundle.getString("iSiteId");
			}
		}

		if ((mBundle != null) && mBundle.containsKey("showAddMembers")) {
			if(mBundle.getBoolean("showAddMembers")){
				showAddMembers = mBundle.getBoolean("showAddMembers");
			}
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SitesSettingPostsScreen.customTitle.setText("Spaces");

		// Any row left in topost opens the new-post screen with the topost flag set. This is checked
		// on resume: the tab creates two site lists, and only the one shown opens it.
		String select_topost = " SELECT * FROM topost ";

		// A count of 1 or more starts NewPostScreen as its own activity rather than as a tab
		// child.
		int totalCount = GlobalDataSource.getInstance().databaseControl.getTotalCount(select_topost);
		if(totalCount>0){
			Intent postScreenIntent= new Intent(this,NewPostScreen.class);
			postScreenIntent.putExtra("topost", true);
			startActivity(postScreenIntent);
		}

		// See if iSiteId is not null here
		if (iSiteId != null && !showAddMembers)
		{
			// The post list opens as a tab child and iSiteId is cleared, so later resumes stay on
			// this list.
			Intent intent = new Intent(getParent(), TalrizaPostListScreen.class);
			intent.putExtra("iSiteId", iSiteId);
			((TabGroupActivity) getParent()).startChildActivity("TalrizaPostListScreen", intent);
			iSiteId = null;
		}
		else
		{
			if ((iSiteId != null) && showAddMembers)
			{
				try
				{
					Cursor contactCursor = getContentResolver().query(Contacts.People.CONTENT_URI, new String[] { Contacts.People._ID, Contacts.People.DISPLAY_NAME }, null, null,
							"UPPER(" + Contacts.People.DISPLAY_NAME + ") ASC");
					startManagingCursor(contactCursor);
					// AddMembers opens only when the device has at least one contact. Either way
					// showAddMembers is cleared below, while iSiteId stays until onStop.
					if (contactCursor.getCount() > 0)
					{
						Intent mIntent = new Intent(getParent(), AddMembers.class);
						TabGroupActivity parentActivity = (TabGroupActivity) getParent();
						mIntent.putExtra("iSiteId", iSiteId);
						parentActivity.startChildActivity("AddMembers", mIntent);
					}
					contactCursor.close();
				}
				catch (Exception e)
				{
				}
				showAddMembers = false;
			}
		}

		// Runs on every resume, so each resume sends a new version request.
		checkVersion();
		
		//Display the register alert once, shortly after the first post
		try
		{
			if(GlobalDataSource.getInstance().isFirstPost)
			{
				// The flag is cleared at once, before the 1000 ms delay ends, so later resumes
				// schedule no second alert; the runnable skips the alert if the screen is
				// finishing by then.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (!TalrizaSiteListScreen.this.isFinishing())
						{
							showRegisterAlert();
						}
					}
				}, 1000L);
				GlobalDataSource.getInstance().isFirstPost = false;
			}
		}
		catch (Exception e)
		{
		}
	}

	private String	registerAlertMessage	= "When you're ready, tap Menu and then select either Save Site or Register to unlock more features.";

	/**
	 * mURL is kept in upgradeurl, while the "Yes please!" button opens the store details page
	 * directly.
	 */
	private void showUpgradeAlert(String mURL)
	{
		upgradeurl = mURL;
		AlertDialog.Builder alertbox = new AlertDialog.Builder(getParent());

		alertbox.setTitle("Upgrade Available");
		alertbox.setMessage(upgradeAppMessage);

		alertbox.setPositiveButton("No thanks", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		alertbox.setNegativeButton("Yes please!", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.Talriza"));
				startActivity(goToMarket);
			}
		});
		AlertDialog alert = alertbox.create();
		if (!isFinishing())
		{
			try
			{
				// show the upgrade alert at most once an hour
				if ((System.currentTimeMillis() - GlobalDataSource.getInstance().mLastAlertTime) > 1000 * 60 * 60)
				{
					// The hour is 1000 * 60 * 60 = 3,600,000 ms. The time is stored globally only
					// when the alert is shown, so a skipped alert does not restart the hour.
					alert.show();
					GlobalDataSource.getInstance().mLastAlertTime = System.currentTimeMillis();
				}
			}
			catch (Exception e)
			{
			}

		}
	}

	public void checkForNewVersion(Object mObject)
	{
		try
		{
			try
			{
				// A parse failure leaves the remaining fields at their earlier values, null at
				// first; new Float(null) below then throws, and the outer catch swallows it, so
				// nothing is shown.
				JSONObject versionJson = new JSONObject(mObject.toString());
				appStoreurl = versionJson.getString("app_store_url");
				latestVersion = versionJson.getString("latest_app_version");
				upgradeAlertWait = versionJson.getString("upgrade_alert_wait");

			}
			catch (JSONException e)
			{
			}

			PackageInfo packInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String versionName = packInfo.versionName;
			// Versions compare as floats, e.g. installed "1.2" against latest "1.3" gives 1.3 >
			// 1.2, so the prompt is offered. A non-numeric version name throws and is swallowed.
			Float installedVersion = new Float(versionName);

			Float availableVersion = new Float(latestVersion);

			if (availableVersion > installedVersion)
			{
				if (upgradeAlertWait != null)
				{
					showUpgradeAlert(GlobalDataSource.getInstance().URL_ANDROIDMARKET);
				}
			}

		}
		catch (Exception e)
		{
		}

	}

	/**
	 * Sets the shared static title view to "Spaces" in an 18 serif face. onResume sets the text
	 * again because the post list screen writes site names into the same view.
	 */
	private void setTitle()
	{
		SitesSettingPostsScreen.customTitle.setTextSize(18);
		SitesSettingPostsScreen.customTitle.setTypeface(Typeface.SERIF);
		SitesSettingPostsScreen.customTitle.setText("Spaces");
	}

	/**
	 * Needs the site list layout in place; one controller serves as both the item-click and the
	 * new-post click listener.
	 */
	private void init()
	{
		listview = (ListView) findViewById(R.id.sitelist_siteListView);
		listview.setDividerHeight(0);
		mTalrizaSiteListController = new TalrizaSiteListController(TalrizaSiteListScreen.this);
		listview.setOnItemClickListener(mTalrizaSiteListController);
		listview.setCacheColorHint(Color.TRANSPARENT);
		findViewById(R.id.sitelist_newPostButton).setOnClickListener(mTalrizaSiteListController);
	}

	/**
	 * Builds request parameters for the android platform and starts an HttpRequestResponseBinder
	 * with code 10 and this screen; a failure to start is swallowed.
	 */
	private void checkVersion()
	{
		Check_NewVersion mCheckNewVersion = new Check_NewVersion("android");
		HttpRequestResponseBinder req = new HttpRequestResponseBinder(10, mCheckNewVersion.getRequestParams(), this);
		try
		{
			req.execute();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Clearing iSiteId stops a site id received once from being sent again when the screen comes
	 * back from the background.
	 */
	public void onStop()
	{
		iSiteId = null;
		mTalrizaSiteListController.onStop();
		super.onStop();
	}

	@Override
	public void onRestart()
	{
		mTalrizaSiteListController.onRestart();
		super.onRestart();
	}

	/**
	 * Search goes to the parent activity, and its result is returned.
	 */
	public boolean onSearchRequested()
	{
		return (getParent().onSearchRequested());
	}

	/**
	 * "Yes Please!" does the same as the save-site menu item: it opens registration with saveSite
	 * "yes" and finishes this screen. Like the other dialogs, it is built on the parent's context.
	 */
	public void showRegisterAlert()
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(getParent());
	
		alertbox.setTitle("Please Register");
		alertbox.setMessage(registerAlertMessage);
	
		alertbox.setPositiveButton("No Thanks", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		alertbox.setNegativeButton("Yes Please!", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				Intent intent = new Intent(TalrizaSiteListScreen.this, RegisterLoginScreen.class);
				intent.putExtra("saveSite", "yes");
				startActivity(intent);
				finish();
			}
		});
		AlertDialog alert = alertbox.create();
		if (!isFinishing())
		{
			try
			{
				alert.show();
			}
			catch (Exception e)
			{
			}
		}
	}
}
