/*
 * Routes taps on the about screen's links. Three buttons open a fixed address inside the app's
 * WebScreen by passing it as the "url" extra. The logo tap hands its address to whichever app
 * handles ACTION_VIEW.
 */
package com.Talriza.ViewController;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.Talriza.R;
import com.Talriza.Screens.AboutScreen;
import com.Talriza.Screens.WebScreen;

public class AboutScreenController implements View.OnClickListener {
	private AboutScreen context;
	public AboutScreenController(AboutScreen mAboutScreen) {
		context = mAboutScreen;
	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aboutscreen_privacypolicy:
			Intent intent = new Intent(context,WebScreen.class);
			intent.putExtra("url", "http://www.blogapp.example/privacy");
			context.startActivity(intent);
			break;
			
		case R.id.aboutscreen_termsofservice:
			Intent tosintent = new Intent(context,WebScreen.class);
			tosintent.putExtra("url", "http://www.blogapp.example/tos");
			context.startActivity(tosintent);
			break;
			
		case R.id.aboutscreen_followontwitter:
			Intent followtwitterintent = new Intent(context,WebScreen.class);
			followtwitterintent.putExtra("url", "http://twitter.com/blogapp");
			context.startActivity(followtwitterintent);
			break;
		
		// Unlike the other cases, this one leaves the app: an implicit ACTION_VIEW intent lets the
		// system pick an external viewer for the parsed Uri.
		case R.id.sourcebits_logo:
			Uri uri = Uri.parse("http://www.appstudio.example/");
			Intent sbintent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(sbintent);
			break;
		}
		
	}

}
