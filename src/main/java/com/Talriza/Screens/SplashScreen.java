/*
 * Shows a splash layout for about five seconds on a background thread, then finishes and starts
 * MainScreen by class name.
 */
package com.Talriza.Screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.Talriza.R;

public class SplashScreen extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Fifty sleeps of 100 ms add up to 5000 ms; an interrupt ends the wait early.
					while (waited < 5000) {
						sleep(100);
						waited+=100;
					}
				} catch (InterruptedException e) {
				} finally {
					// This is in the finally block, so MainScreen opens even after an interrupt.
					finish();
					Intent i = new Intent();
					i.setClassName(SplashScreen.this, "com.Talriza.Screens.MainScreen");
					startActivity(i);
				}
			}
		};
		splashThread.start();
	}
}
