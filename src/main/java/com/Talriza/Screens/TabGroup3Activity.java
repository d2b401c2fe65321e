/*
 * Tab content that starts two GroupScreen children and consumes the search key. Only the second
 * child carries iSiteId and showAddMembers, and only when the launching intent has them.
 */
package com.Talriza.Screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

public class TabGroup3Activity extends TabGroupActivity
{
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		return (super.onOptionsItemSelected(item));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_SEARCH){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, GroupScreen.class); 
		Bundle bundle = this.getIntent().getExtras();
		// Unlike TabGroup1Activity, each extra is copied on its own, so showAddMembers passes
		// through even without iSiteId.
		if (bundle!=null && bundle.containsKey("iSiteId")){
			intent.putExtra("iSiteId", bundle.getString("iSiteId"));
		}
		if (bundle!=null && bundle.containsKey("showAddMembers")){
			intent.putExtra("showAddMembers", bundle.getBoolean("showAddMembers"));
		}
		// The first child gets a plain intent; only the child keyed GroupScreen carries the
		// extras.
		startChildActivity("Intermediate3Screen", new Intent(TabGroup3Activity.this, GroupScreen.class));
		startChildActivity("GroupScreen", intent);
	}
}
