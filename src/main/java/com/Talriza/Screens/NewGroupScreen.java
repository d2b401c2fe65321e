/*
 * Shows the space-creation form under a custom serif title bar, keeps its name, address and
 * private views in public fields, and sends cancel, create and address taps to one
 * NewGroupController.
 */
package com.Talriza.Screens;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.Talriza.R;
import com.Talriza.ViewController.NewGroupController;

/*
 * The purpose of this screen is to let the user enter a name and an address
 * to create a new space.
 */
public class NewGroupScreen extends BaseScreen {

	public TalrizaProgressScreen talrizaProgressScreen = null;

	public EditText newgroup_groupNameEditText;
	public EditText newgroup_groupAddressEditText;
	public CheckBox newgroup_privateCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView or the platform throws;
		// setFeatureInt then fills the custom title bar with talriza_customtitle, whose text view
		// is set just below.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.newgroupscreen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.talriza_customtitle);
		TextView customTitle = (TextView) findViewById(R.id.titlebar_text);
		customTitle.setText("Create Space");
		customTitle.setTypeface(Typeface.SERIF);

		// The controller is built before the fields below are assigned, so they are still null
		// while its constructor runs; they are set before any click can arrive.
		NewGroupController newGroupController = new NewGroupController(this);
		newgroup_groupNameEditText = (EditText) findViewById(R.id.newgroup_groupNameEditText);
		newgroup_groupAddressEditText = (EditText) findViewById(R.id.newgroup_groupAdressEditText);
		newgroup_privateCheckBox = (CheckBox) findViewById(R.id.newgroup_privateCheckBox);
		findViewById(R.id.newgroup_cancelButton).setOnClickListener(newGroupController);
		findViewById(R.id.newgroup_createButton).setOnClickListener(newGroupController);
		findViewById(R.id.newgroup_addresstextview).setOnClickListener(newGroupController);
	}
}
