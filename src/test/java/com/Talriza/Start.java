package com.Talriza;

import android.app.Activity;

import com.Talriza.server.TalrizaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the server replacement and points the app at it, launches
 * the app as a device would, follows what it opens and prints what the screen shows. Not part of
 * the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		TalrizaServer server = new TalrizaServer(0);
		System.setProperty("talriza.server", server.baseUrl());
		Activity screen = AppRun.launch();
		System.out.println("== " + screen.getClass().getSimpleName() + "\n" + AppRun.screenText(screen));
		screen = AppRun.follow();
		System.out.println("== " + screen.getClass().getSimpleName() + "\n" + AppRun.screenText(screen));
		server.stop();
	}
}
