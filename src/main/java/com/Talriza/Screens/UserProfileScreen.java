/*
 * Settings screen inside the Settings tab. It picks a layout by platform level and wires its
 * buttons to UserProfileController. On older platforms it binds photo and video radio buttons; on
 * newer ones it fills two expandable lists whose containers grow on expand and shrink on collapse.
 * The title lives on SitesSettingPostsScreen's static view, so that host must exist first, and the
 * title is reapplied on create, restore and each resume. Back simply finishes, and stopping calls
 * the controller's onStop before the framework's.
 */
package com.Talriza.Screens;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.R;
import com.Talriza.ViewBinder.TalrizaExpandablePhotoListAdapter;
import com.Talriza.ViewBinder.TalrizaExpandableVideoListAdapter;
import com.Talriza.ViewController.UserProfileController;

public class UserProfileScreen extends BaseScreen {

	// View Binders
	public RadioButton photoRadioButton1;
	public RadioButton photoRadioButton2;
	public RadioButton photoRadioButton3;

	public RadioButton videoRadioButton1;
	public RadioButton videoRadioButton2;

	// Adapters
	private TalrizaExpandablePhotoListAdapter mTalrizaExpandablePhotoListAdapter;
	/**
	 * Created only at API level 4 and above.
	 */
	private TalrizaExpandableVideoListAdapter mTalrizaExpandableVideoListAdapter;
	
	/**
	 * The expandable lists and their wrapping layouts are bound only at API level 4 and above, and
	 * stay null otherwise.
	 */
	public ExpandableListView photoExpandableListView;
	public ExpandableListView settingscreen_expandablevideolist;
	
	public LinearLayout settingscreen_expandablephotolist_linearlayout;
	public LinearLayout settingscreen_expandablevideolist_linearlayout;

	// View Controller
	private UserProfileController mUserProfileController;
	public TalrizaProgressScreen talrizaProgressScreen = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.refresh, menu);
		
		// About is always shown; then exactly one of the fifth item or logout is shown, depending
		// on whether an account is registered.
		menu.findItem(R.id.menu_about).setVisible(true);
		if(GlobalDataSource.getInstance().noAccRegistered){
			// The item is picked by position, so the refresh menu must hold at least five items or
			// getItem throws.
			menu.getItem(4).setVisible(true);
		}else{
			menu.findItem(R.id.menu_logout).setVisible(true);
		}
			
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Only About is handled here; every selection, About included, still goes on to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.menu_about:
			Intent intent = new Intent(this, AboutScreen.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring repeats the title and calls init() again, which makes a new controller and
		// re-registers all listeners and adapters.
		setTitle();
		init();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Build.VERSION.SDK is parsed as a number; levels below 4 get settingscreen1_5, and the
		// rest get settingscreen.
		if(Integer.parseInt(Build.VERSION.SDK)<4)
			setContentView(R.layout.settingscreen1_5);
		else
			setContentView(R.layout.settingscreen);
		setTitle();
		init();
	}

	@Override
	protected void onResume() {
		setTitle();
		super.onResume();
	}

	private void setTitle() {
		// Depends on SitesSettingPostsScreen.onCreate having set customTitle; if it is still null,
		// this throws.
		SitesSettingPostsScreen.customTitle.setText("Settings");
	}

	/**
	 * init() In this init we will instantiate ViewBinders, Adapters, Controller
	 * and bind them together
	 */
	private void init() {
		mUserProfileController = new UserProfileController(this);

		findViewById(R.id.settingscreen_autopostbutton).setOnClickListener(mUserProfileController);
		findViewById(R.id.settingscreen_postbutton).setOnClickListener(mUserProfileController);
		findViewById(R.id.settingscreen_shareappbtn).setOnClickListener(mUserProfileController);
		findViewById(R.id.settingscreen_helpbtn).setOnClickListener(mUserProfileController);
		findViewById(R.id.settingscreen_lovebtn).setOnClickListener(mUserProfileController);

		// DONUT is level 4, the same boundary used for the layout in onCreate. So radio buttons
		// are looked up under settingscreen1_5 and the lists under settingscreen.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT) {
			photoRadioButton1 = (RadioButton) findViewById(R.id.photoRadioButton1);
			photoRadioButton2 = (RadioButton) findViewById(R.id.photoRadioButton2);
			photoRadioButton3 = (RadioButton) findViewById(R.id.photoRadioButton3);

			videoRadioButton1 = (RadioButton) findViewById(R.id.videoRadioButton1);
			videoRadioButton2 = (RadioButton) findViewById(R.id.videoRadioButton2);

			photoRadioButton1.setOnClickListener(mUserProfileController);
			photoRadioButton2.setOnClickListener(mUserProfileController);
			photoRadioButton3.setOnClickListener(mUserProfileController);
			videoRadioButton1.setOnClickListener(mUserProfileController);
			videoRadioButton2.setOnClickListener(mUserProfileController);

			photoRadioButton1.requestFocus();
			// Runs only after all five radio buttons are bound and listened to.
			mUserProfileController.showPhotoVideo();
		} else {
			mTalrizaExpandablePhotoListAdapter = new TalrizaExpandablePhotoListAdapter(this);
			mTalrizaExpandableVideoListAdapter = new TalrizaExpandableVideoListAdapter(this);
			
			photoExpandableListView = (ExpandableListView) findViewById(R.id.settingscreen_expandablephotolist);
			photoExpandableListView.setAdapter(mTalrizaExpandablePhotoListAdapter);

			settingscreen_expandablevideolist = (ExpandableListView) findViewById(R.id.settingscreen_expandablevideolist);
			settingscreen_expandablevideolist.setAdapter(mTalrizaExpandableVideoListAdapter);
			
			settingscreen_expandablephotolist_linearlayout = (LinearLayout) findViewById(R.id.settingscreen_expandablephotolist_linearlayout);
			settingscreen_expandablevideolist_linearlayout = (LinearLayout) findViewById(R.id.settingscreen_expandablevideolist_linearlayout);
			
			// Gives the photo list initial focus, as the first radio button gets in the other
			// branch.
			photoExpandableListView.requestFocus();
			
			photoExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					// The height is in pixels: any photo group expanding fixes the container at
					// 300 px tall, while the width fills the parent.
					settingscreen_expandablephotolist_linearlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,300));
				}
			}); 
			
			photoExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
				@Override
				public void onGroupCollapse(int groupPosition) {
					// groupPosition is ignored, so any collapse returns the container to its
					// content height, even if another group is still open.
					settingscreen_expandablephotolist_linearlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			});
			
			settingscreen_expandablevideolist.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					// Same as the photo list, with a fixed height of 250 px.
					settingscreen_expandablevideolist_linearlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,250));
				}
			}); 
			
			settingscreen_expandablevideolist.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
				@Override
				public void onGroupCollapse(int groupPosition) {
					settingscreen_expandablevideolist_linearlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back only finishes this screen; no MainScreen is started here, unlike
			// RegisterScreen.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onStop() 
	{
		// The controller's onStop runs before the framework's; mUserProfileController is set by
		// init() during onCreate.
		mUserProfileController.onStop();
		super.onStop();
	}
}
