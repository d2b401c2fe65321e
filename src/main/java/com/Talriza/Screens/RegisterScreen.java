/*
 * Registration form shown inside the Register tab. It picks a layout by platform level, binds the
 * email, password and site address fields, and hands their events to a RegisterController that is
 * given this screen. It labels RegisterLoginScreen's shared title bar on create and on every
 * resume. It also records a "Register" metrics event on create and flushes metrics on stop. Back
 * leaves for MainScreen rather than the tab host.
 */
package com.Talriza.Screens;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.R;
import com.Talriza.ViewController.RegisterController;

public class RegisterScreen extends BaseScreen {

	// View Binders
	public EditText register_emailEditText;
	public EditText register_passwordEditText;
	public EditText register_siteAddressEditText;

	// DataSource
	public DatabaseControl databaseControl;
	public String token;

	// View Controller
	private RegisterController mRegisterController;
	public TalrizaProgressScreen talrizaProgressScreen = null;

	/**
	 * Returning true without adding items leaves the options menu empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Every menu selection is reported as handled without any action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(RegisterScreen.this,MainScreen.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// init() runs again after a restore, creating a fresh controller and rebinding all
		// listeners to it.
		init();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			// The null check and both catches keep a metrics failure, even an OutOfMemoryError,
			// from stopping the screen from opening.
			if (GlobalDataSource.getInstance().mMPMetrics!=null){
				GlobalDataSource.getInstance().mMPMetrics.event("Register");
			}
		}
		catch (OutOfMemoryError ex) {
		}catch (Exception ex) {
		}

		// Build.VERSION.SDK is a numeric string; levels 1 to 3 get the register1_5 layout, and 4
		// and up get the regular one.
		if(Integer.parseInt(Build.VERSION.SDK)<4)
			setContentView(R.layout.register1_5);
		else
			setContentView(R.layout.register);
				
		// Starts empty on each creation.
		token = "";
		// customTitle belongs to RegisterLoginScreen and must already be set by its onCreate, or
		// these calls throw a NullPointerException.
		RegisterLoginScreen.customTitle.setText("Registration");
		RegisterLoginScreen.customTitle.setTextSize(18);
		RegisterLoginScreen.customTitle.setTypeface(Typeface.SERIF);
		init();
	}

	@Override
	protected void onResume() {
		// The title bar is shared by both tabs, so the registration title is restored whenever
		// this screen returns to the foreground.
		RegisterLoginScreen.customTitle.setText("Registration");
		RegisterLoginScreen.customTitle.setTextSize(18);
		RegisterLoginScreen.customTitle.setTypeface(Typeface.SERIF);
		super.onResume();
	}

	/**
	 * init()
	 * 
	 * In this init we will instantiate ViewBinders, Controller and
	 * bind them together
	 */
	private void init() {
		mRegisterController = new RegisterController(this);

		register_emailEditText = (EditText) findViewById(R.id.register_emailEditText);
		register_passwordEditText = (EditText) findViewById(R.id.register_passwordEditText);
		register_passwordEditText.setTypeface(Typeface.DEFAULT);
		register_siteAddressEditText = (EditText) findViewById(R.id.register_siteAddressEditText);
		// The controller is told when the password field gains or loses focus, and it handles the
		// done, cancel and site address clicks.
		register_passwordEditText.setOnFocusChangeListener(mRegisterController);
		findViewById(R.id.registerscreen_donebutton).setOnClickListener(mRegisterController);
		findViewById(R.id.registerscreen_cancelbutton).setOnClickListener(mRegisterController);
		findViewById(R.id.register_addresstextview).setOnClickListener(mRegisterController);
		

	}

	@Override
	protected void onStop() {
		super.onStop();
		try
		{
			// There is no null check here, unlike onCreate; a missing metrics object raises an
			// exception that the catch absorbs.
			GlobalDataSource.getInstance().mMPMetrics.flush();
		}
		catch (Exception e) {
		}
	}
}
