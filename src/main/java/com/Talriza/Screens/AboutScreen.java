/*
 * Shows the About layout and sends taps on its follow, privacy policy, terms of service and logo
 * views to one AboutScreenController.
 */
package com.Talriza.Screens;

import android.os.Bundle;

import com.Talriza.R;
import com.Talriza.ViewController.AboutScreenController;

/*
 * About the application: privacy policy, terms of service and links.
 */
public class AboutScreen extends BaseScreen {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutscreen);
		// One controller serves all four views, so it must tell them apart by the tapped view
		// itself.
		AboutScreenController controller = new AboutScreenController(this);
		findViewById(R.id.aboutscreen_followontwitter).setOnClickListener(controller);
		findViewById(R.id.aboutscreen_privacypolicy).setOnClickListener(controller);
		findViewById(R.id.aboutscreen_termsofservice).setOnClickListener(controller);
		findViewById(R.id.sourcebits_logo).setOnClickListener(controller);
	}
}
