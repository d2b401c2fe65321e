/*
 * Shows the email and password login form. One LoginController, created in init, handles the done
 * and cancel buttons and focus changes on the password field; the edit texts and token are public
 * fields. The title lives in a static view of RegisterLoginScreen and is reset on create and on
 * every resume. Back returns to MainScreen and finishes this screen.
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

import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.R;
import com.Talriza.ViewController.LoginController;

/**
 * implementation of a view to enter the e-mail id/password details.
 */
public class LoginScreen extends BaseScreen {
	public EditText login_emailEditText;
	public EditText login_passwordEditText;
	private LoginController mLoginController;
	public String token;
	public TalrizaProgressScreen talrizaProgressScreen = null;

	/**
	 * No items are inflated, and selections are reported as handled without action.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return true;

	}

	/**
	 * Back opens MainScreen and finishes this screen; every other key gets default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(LoginScreen.this, MainScreen.class);
			startActivity(intent);
			finish();
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		init();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Devices older than Donut get the login1_5 layout; Build.VERSION.SDK is parsed from its
		// string form.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT) {
			setContentView(R.layout.login1_5);
		} else
			setContentView(R.layout.login);

		//Calling Mixpanel Event API for sending the information to Mixpanel
		try{
			if(GlobalDataSource.getInstance().mMPMetrics!=null)
				GlobalDataSource.getInstance().mMPMetrics.event("Login");
		}
		catch(OutOfMemoryError e){}
		catch (Exception e){}

		
		RegisterLoginScreen.customTitle.setText("Login");
		RegisterLoginScreen.customTitle.setTextSize(18);
		RegisterLoginScreen.customTitle
				.setTypeface(Typeface.SERIF);
		init();

	}

	protected void onResume() {
		RegisterLoginScreen.customTitle.setText("Login");
		RegisterLoginScreen.customTitle.setTextSize(18);
		RegisterLoginScreen.customTitle
				.setTypeface(Typeface.SERIF);

		super.onResume();
	}

	private void init() {
		try {
			// Null when the launching intent carries no "token" extra.
			token = getIntent().getStringExtra("token");
			
		} catch (NullPointerException e) {
			
			
			
		}

		// Views are wired to the controller only after it exists, so every listener below shares
		// this one instance.
		mLoginController = new LoginController(LoginScreen.this);

		login_emailEditText = (EditText) findViewById(R.id.login_emailedittext);
		login_passwordEditText = (EditText) findViewById(R.id.login_passwordEditText);
		// The password field is given the default typeface explicitly.
		login_passwordEditText.setTypeface(Typeface.DEFAULT);

		login_passwordEditText.setOnFocusChangeListener(mLoginController);

		findViewById(R.id.login_doneButton).setOnClickListener(mLoginController);

		findViewById(R.id.login_cancelButton).setOnClickListener(
				mLoginController);

	}

	/**
	 * If no metrics object exists, the flush throws and the exception is ignored.
	 */
	protected void onStop() {
		super.onStop();
		try {
			//Flushing mixpanel while the Activity is stopping.
			GlobalDataSource.getInstance().mMPMetrics.flush();
		} catch(Exception e) {}
		
	}

}
