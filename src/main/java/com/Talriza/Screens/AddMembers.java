/*
 * Screen where the user types member email addresses into one text field, with done, cancel and
 * add clicks handled by an AddMemberController. Addresses left in the shared static emailAddress
 * list are appended to the field, comma separated, each time the screen resumes. The list is
 * cleared in init and after each merge, so a given entry is appended only once.
 */
package com.Talriza.Screens;

import android.os.Bundle;
import android.widget.EditText;

import com.Talriza.R;
import com.Talriza.ViewController.AddMemberController;

import java.util.ArrayList;

public class AddMembers extends BaseScreen {
	
	/**
	 * Static, so it is shared by every instance and outlives this activity; entries put here are
	 * merged into the field on the next onResume.
	 */
	public static ArrayList<String> emailAddress =  new ArrayList<String>();
	public EditText emailedt;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmemberscreen);
		init();
		// Sets the title through SitesSettingPostsScreen's static customTitle, which must be
		// non-null when this screen is created.
		SitesSettingPostsScreen.customTitle.setText("Add Members");	
	}
	
	private void init() 
	{
		emailedt = (EditText) findViewById(R.id.newpost_tagEditText) ;
		emailedt.setText("");
		emailAddress.clear();
		// One controller instance serves all three buttons.
		AddMemberController ctrl= new AddMemberController(this);
		findViewById(R.id.addmember_donebutton).setOnClickListener(ctrl);
		findViewById(R.id.addmember_cancelButton).setOnClickListener(ctrl);
		
		findViewById(R.id.add_button).setOnClickListener(ctrl);
		
		
	}
	
	@Override
	protected void onResume() {
		if(emailedt.getText().toString().trim().length()>0)
		{
			if(emailedt.getText().toString().trim().charAt(emailedt.getText().toString().trim().length()-1)!=',')
			{
				emailedt.setText(emailedt.getText().toString()+", ");
			}
			
			emailedt.setSelection(emailedt.getText().length());
		}
		
		if(emailAddress.size()>0)
		{
			String memailAddress = emailedt.getText().toString();
			for(int i=0;i<emailAddress.size();i++)
			{
				memailAddress = memailAddress+emailAddress.get(i)+", ";
			}
			emailedt.setText(memailAddress);
			emailedt.setSelection(emailedt.getText().length());
			// Taken once; a later resume adds only newly picked addresses.
			emailAddress.clear();
		}
		
		super.onResume();
	}
	@Override
	protected void onPause() {
				super.onPause();
	}
}
