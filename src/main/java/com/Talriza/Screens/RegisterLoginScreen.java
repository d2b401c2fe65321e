/*
 * Hosts registration and login as two tabs under a custom title bar. Login is selected by default,
 * and Register is chosen when the launching intent asks for it. The static title view is filled in
 * before the tabs are built, because tab screens such as RegisterScreen write their own titles
 * into it. Search presses are swallowed, and Back replaces this screen with MainScreen.
 */
package com.Talriza.Screens;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.Talriza.R;
import com.Talriza.ViewController.RegisterLoginScreenController;

public class RegisterLoginScreen extends TabActivity {
	/**
	 * Static so child tab screens can set the title; it points at the view of the most recently
	 * created instance.
	 */
	static TextView customTitle;

	private RegisterLoginScreenController mRegisterLoginScreenController;
	public TabHost tabhost;


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_SEARCH){
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(RegisterLoginScreen.this,MainScreen.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView or the framework rejects it; the title layout is
		// attached only after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.registerlogin);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.talriza_customtitle);
		customTitle = (TextView)findViewById(R.id.titlebar_text);
		init();

		Bundle bundle = getIntent().getExtras();
		// Either this flag or a saveSite extra equal to "yes" in any letter case overrides the
		// default Login tab chosen in init() and shows Register at index 0.
		if(bundle != null && bundle.containsKey("showRegisterTab") && bundle.getBoolean("showRegisterTab")){
			tabhost.setCurrentTab(0);	
		}

		if(bundle != null && bundle.getString("saveSite") != null && bundle.getString("saveSite").equalsIgnoreCase("yes"))
		{
			tabhost.setCurrentTab(0);
		}
	}

	/**
	 * init()
	 * 
	 * In this init we will instantiate the Controller and set up the tabs
	 */
	private void init() {
		mRegisterLoginScreenController = new RegisterLoginScreenController(this);

		Resources res = getResources(); // Resource object to get Drawables
		tabhost = getTabHost();

		Intent intent;
		TabHost.TabSpec spec;

		intent = new Intent(this,RegisterScreen.class);
		spec = tabhost.newTabSpec("Register").setIndicator(null,res.getDrawable(R.drawable.register_normal)).setContent(intent);
		tabhost.addTab(spec);
		// Registered before the Login tab is added, so later selections such as the setCurrentTab
		// calls reach the controller.
		tabhost.setOnTabChangedListener(mRegisterLoginScreenController);

		intent = new Intent(this,LoginScreen.class);
		spec = tabhost.newTabSpec("Login").setIndicator(null,res.getDrawable(R.drawable.login_pressed)).setContent(intent);
		tabhost.addTab(spec);
		
		// Tabs are indexed in the order added: 0 is Register and 1 is Login, so Login is the
		// default.
		tabhost.setCurrentTab(1);

	}
}
