/*
 * Shows the form for creating a new site: an address field, a password field, a private checkbox,
 * and create and cancel buttons, all under a custom serif title bar. One NewSiteController, built
 * from this activity, handles every click and the key presses in the address field, and it reads
 * the public view fields set here. init looks the views up by id, so it must run after the layout
 * is set. It runs from onCreate and again after state is restored; each run builds a new
 * controller and rebinds every listener.
 */
package com.Talriza.Screens;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.Talriza.R;
import com.Talriza.ViewController.NewSiteController;

/*
 * The purpose of this screen is to provide a screen for the user to enter their
 * site address and password to create a new site.
 */
public class NewSiteScreen extends BaseScreen {

	public TalrizaProgressScreen talrizaProgressScreen = null;

	public CheckBox newsite_allowPostingCheckBox;
	public CheckBox newsite_privateCheckBox;

	public EditText newsite_siteAddressEditText;
	public EditText newsite_sitePasswordEditText;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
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
		// The custom title must be requested before setContentView, and its layout can only be
		// attached with setFeatureInt after it, so these calls must keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.newsitescreen);
		findViewById(R.id.newsite_cancelButton).requestFocus();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.talriza_customtitle);
		TextView customTitle = (TextView) findViewById(R.id.titlebar_text);
		customTitle.setText("Create Space");
		customTitle.setTextSize(18);
		customTitle.setTypeface(Typeface.SERIF);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the soft keyboard on each resume. The address field is used only for its window
		// token; init, run from onCreate, binds it before onResume.
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(newsite_siteAddressEditText
				.getWindowToken(), 0, null);
	}

	private void init() {
		NewSiteController newSiteController = new NewSiteController(this);

		newsite_siteAddressEditText = (EditText) findViewById(R.id.newsite_siteAdressEditText);
		newsite_sitePasswordEditText = (EditText) findViewById(R.id.newsite_sitePasswordEditText);

		newsite_privateCheckBox = (CheckBox) findViewById(R.id.newsite_privateCheckBox);
		newsite_privateCheckBox.setOnClickListener(newSiteController);
		// This moves focus to the private checkbox, overriding the focus given to the cancel
		// button in onCreate, so neither text field starts focused.
		newsite_privateCheckBox.requestFocus();
		findViewById(R.id.newsite_cancelButton)
				.setOnClickListener(newSiteController);
		findViewById(R.id.newsite_createButton)
				.setOnClickListener(newSiteController);
		findViewById(R.id.newsite_addresstextview)
				.setOnClickListener(newSiteController);
		newsite_siteAddressEditText.setOnKeyListener(newSiteController);
	}

}
