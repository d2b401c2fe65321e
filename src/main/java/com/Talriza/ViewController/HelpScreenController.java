/*
 * Handles the help screen's buttons. Two of them open fixed help pages in WebScreen through the
 * "url" extra, and the third starts an email to the support address through a chooser.
 */
package com.Talriza.ViewController;

import android.content.Intent;
import android.view.View;

import com.Talriza.R;
import com.Talriza.Screens.HelpScreen;
import com.Talriza.Screens.WebScreen;

public class HelpScreenController implements View.OnClickListener {

	private HelpScreen context;
	
	public HelpScreenController(HelpScreen mHelpScreen) {
		context = mHelpScreen;
	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.videoscreen_autopostingtutorial:
			Intent intent = new Intent(context,WebScreen.class);
			intent.putExtra("url", "http://help.blogapp.example/tag/autoposting");
			context.startActivity(intent);
			break;
			
		case R.id.videoscreen_mobiletutorial:
			Intent mediaintent = new Intent(context,WebScreen.class);
			mediaintent.putExtra("url", "http://help.blogapp.example/tag/mobile");
			context.startActivity(mediaintent);
			break;
		
		case R.id.videoscreen_emailposteroussupport:
			// The message/rfc822 type offers the chooser apps that handle email; the body starts
			// empty, while the subject and title are fixed.
			final Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "help@blogapp.example" });
			i.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Talriza Android App Help");
			i.putExtra(android.content.Intent.EXTRA_TITLE, "Talriza");
			i.putExtra(android.content.Intent.EXTRA_TEXT, "");
			i.setType("message/rfc822");
			context.startActivity(Intent.createChooser(i, "Talriza"));
			break;
		}
	}
}
