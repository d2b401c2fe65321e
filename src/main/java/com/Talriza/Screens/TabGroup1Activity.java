/*
 * Spaces tab content that starts two TalrizaSiteListScreen children and ignores search requests.
 */
package com.Talriza.Screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Spaces tab content; passes iSiteId and showAddMembers on to TalrizaSiteListScreen when iSiteId is present.
 */
public class TabGroup1Activity extends TabGroupActivity
{
	@Override
	  public boolean onCreateOptionsMenu(Menu menu)
	  {
		super.onCreateOptionsMenu(menu);
	    return true;
	  }

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item)
	  {
	     return (super.onOptionsItemSelected(item));
	  }

	@Override
	public boolean onSearchRequested()
	{
		// Returning false keeps the search UI from opening through a search request; the key
		// handler below covers the search key.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, TalrizaSiteListScreen.class); 
		Bundle bundle = this.getIntent().getExtras();
		// showAddMembers is copied only together with iSiteId, and getBoolean yields false when
		// that key is missing.
		if (bundle!=null && bundle.containsKey("iSiteId")){
			intent.putExtra("iSiteId", bundle.getString("iSiteId"));
			intent.putExtra("showAddMembers", bundle.getBoolean("showAddMembers"));
		}
		// The first child gets no extras; only the second carries iSiteId and showAddMembers.
		startChildActivity("IntermediateScreen", new Intent(TabGroup1Activity.this, TalrizaSiteListScreen.class));
		// Started last, under the key TalrizaSiteListScreen, after the child keyed
		// IntermediateScreen.
		startChildActivity("TalrizaSiteListScreen", intent);
	}
	
}
