/*
 * Swaps the two tab icons of the register/login tab host so that the selected tab shows its
 * pressed image.
 */
package com.Talriza.ViewController;

import android.widget.ImageView;
import android.widget.TabHost;

import com.Talriza.R;
import com.Talriza.Screens.RegisterLoginScreen;

public class RegisterLoginScreenController implements TabHost.OnTabChangeListener {
	private RegisterLoginScreen context;
	public RegisterLoginScreenController(RegisterLoginScreen context) {
		this.context = context;		
	}

	public final void onTabChanged(String tabName) {		
        // Tab 0 is the register tab and tab 1 is the login tab. The name match is exact, so any
        // tab name other than "Register" highlights login.
        if (tabName.equals("Register")) {
            ImageView iv = (ImageView)(context.tabhost.getTabWidget().getChildAt(0)).findViewById(android.R.id.icon);
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable.register_pressed));
            
            ImageView iv1 = (ImageView)(context.tabhost.getTabWidget().getChildAt(1)).findViewById(android.R.id.icon);
            iv1.setImageDrawable(context.getResources().getDrawable(R.drawable.login_normal));

        } else 
        {
            ImageView iv = (ImageView)(context.tabhost.getTabWidget().getChildAt(0)).findViewById(android.R.id.icon);
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable.register_normal));
            
            ImageView iv1 = (ImageView)(context.tabhost.getTabWidget().getChildAt(1)).findViewById(android.R.id.icon);
            iv1.setImageDrawable(context.getResources().getDrawable(R.drawable.login_pressed));
        }
	}

}
