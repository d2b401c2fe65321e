package com.Talriza.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the signed-in user's sites and posts in the database. Screens start it when they come to
 * the front and stop it when they leave.
 */
public class DatabaseService extends Service
{
	/** True while a sync runs. */
	public static boolean isRunning = false;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
