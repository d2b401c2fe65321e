package com.mixpanel.android.mpmetrics;

import java.util.HashMap;

import android.content.Context;

/**
 * A stand-in for the Mixpanel analytics library, which can't be had here. It has only the members
 * the app calls, and every event goes nowhere: nothing is recorded or sent.
 */
public class MPMetrics {

	public MPMetrics(Context context, String token) {
	}

	// Records nothing.
	public void event(String name) {
	}

	// Sends nothing.
	public void flush() {
	}

	// Keeps nothing.
	public void registerSuperProperties(HashMap<String, String> properties) {
	}
}
