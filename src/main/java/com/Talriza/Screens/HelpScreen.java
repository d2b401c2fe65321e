/*
 * Shows the help layout and sends taps on its two tutorial entries and its e-mail support entry to
 * one HelpScreenController, which tells the tapped views apart.
 */
package com.Talriza.Screens;

import android.os.Bundle;

import com.Talriza.R;
import com.Talriza.ViewController.HelpScreenController;

/*
 * Help: tutorials and e-mail support.
 */
public class HelpScreen extends BaseScreen {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpscreen);
		HelpScreenController controller = new HelpScreenController(this);
		findViewById(R.id.videoscreen_mobiletutorial).setOnClickListener(controller);
		findViewById(R.id.videoscreen_autopostingtutorial).setOnClickListener(controller);
		findViewById(R.id.videoscreen_emailposteroussupport).setOnClickListener(controller);
	}
}
