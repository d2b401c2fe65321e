/*
 * Tab host for the signed-in area, with a Spaces tab and a Settings tab under a custom title bar.
 * The title bar's view is kept in a static field for child screens such as UserProfileScreen. A
 * "logout" extra short-circuits creation: the screen forwards to MainScreen with the activities
 * above it cleared and finishes without building tabs. Otherwise the optional site id and
 * add-members flag are read from the intent. When the site id passes a database query, both are
 * passed on to the Spaces tab.
 */
package com.Talriza.Screens;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.R;
import com.Talriza.ViewController.SitesSettingsPostsScreenController;

public class SitesSettingPostsScreen extends TabActivity
{
	/**
	 * Static so child tab screens can set the title; it refers to the view of the latest instance.
	 */
	static TextView customTitle;

	private SitesSettingsPostsScreenController mSitesSettingsPostsScreenController;
	public TabHost tabhost;
	
	private String iSiteId = null;
	/**
	 * Stays false when the extra is absent.
	 */
	private boolean showAddMembers = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Search presses are consumed so no search UI opens.
		if(keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sites_settings_posts);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.talriza_customtitle);
		customTitle = (TextView)findViewById(R.id.titlebar_text);
		Bundle bundle = getIntent().getExtras();
		// bundle.get returns any type, so toString matches both the string "true" in any case and
		// a boolean true.
		if(bundle != null && bundle.get("logout")!= null && bundle.get("logout").toString().equalsIgnoreCase("true")){
			Intent intent = new Intent(SitesSettingPostsScreen.this, MainScreen.class);
			// CLEAR_TOP removes the activities above an existing MainScreen in the task instead of
			// stacking a new one on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(GlobalDataSource.getInstance().noAccRegistered){
				// The logout flag is forwarded only when no account is registered; otherwise
				// MainScreen opens without it.
				intent.putExtra("logout", "true");
			}
			startActivity(intent);
			// Finishing here means init() never runs and this instance builds no tabs.
			finish();
		}else{
			if(bundle!=null && bundle.containsKey("iSiteId")){
				this.iSiteId = bundle.getString("iSiteId");
			}
			
			if(bundle!=null && bundle.containsKey("showAddMembers")){
				this.showAddMembers = bundle.getBoolean("showAddMembers");
			}
			init();
		}
	}
	
	/**
	 * init()
	 * 
	 * In this init we will instantiate the Controller and set up the tabs
	 */
	private void init()
	{
		mSitesSettingsPostsScreenController = new SitesSettingsPostsScreenController(this);

		Resources res = getResources(); // Resource object to get Drawables
		tabhost = getTabHost();

		Intent intent;
		TabHost.TabSpec spec;

		intent = new Intent(this,TabGroup1Activity.class);
		// A null iSiteId leaves the Spaces intent without extras.
		if(this.iSiteId != null){
			// quotes are doubled so the id stays inside the SQL string literal
			String queryString = "SELECT rowid FROM sites WHERE iSiteId = '"+iSiteId.replace("'", "''")+"' AND isGroup = '1' ";
			try{
				// The extras are attached only when this query returns without throwing; an
				// exception leaves the Spaces tab with a plain intent.
				GlobalDataSource.getInstance().databaseControl.getTotalCount(queryString);
				intent.putExtra("iSiteId", iSiteId);
				intent.putExtra("showAddMembers", showAddMembers);
			} catch(Exception e){}
		}
		
		spec = tabhost.newTabSpec("Spaces").setIndicator("Spaces",res.getDrawable(R.drawable.icon_spaces_pressed)).setContent(intent);
		tabhost.addTab(spec);
		tabhost.requestFocus();
		// The controller is registered after the Spaces tab is added, so it also hears later
		// switches to Settings.
		tabhost.setOnTabChangedListener(mSitesSettingsPostsScreenController);
		
		// Added second, at index 1, this tab opens TabGroup2Activity.
		intent = new Intent(this,TabGroup2Activity.class);
		spec = tabhost.newTabSpec("Settings").setIndicator("Settings",res.getDrawable(R.drawable.settings_normal)).setContent(intent);
		tabhost.requestFocus();
		tabhost.addTab(spec);	
	}
}
