/*
 * Settings tab content: creating the group starts UserProfileScreen as its only child, so
 * finishing that child finishes the tab.
 */
package com.Talriza.Screens;

import android.content.Intent;
import android.os.Bundle;

/**
 * Settings tab content: opens UserProfileScreen.
 */
public class TabGroup2Activity extends TabGroupActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startChildActivity("UserProfileScreen", new Intent(this, UserProfileScreen.class));
	}
}
