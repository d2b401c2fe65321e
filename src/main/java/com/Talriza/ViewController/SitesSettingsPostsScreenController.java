/*
 * Controls the two-tab host shown after sign-in. Creating it saves talriza_autoLogin as true in
 * the default shared preferences. Each tab change logs a metrics event and sets the pressed icon
 * on the selected tab and the normal icon on the other.
 */
package com.Talriza.ViewController;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.R;
import com.Talriza.Screens.SitesSettingPostsScreen;

public class SitesSettingsPostsScreenController implements TabHost.OnTabChangeListener {
	private SitesSettingPostsScreen context;
	public SitesSettingsPostsScreenController(
			SitesSettingPostsScreen context) { 
		this.context = context;
		// The flag is written whenever this controller is built, and commit writes it
		// synchronously before the constructor returns.
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putBoolean("talriza_autoLogin", true);
		editor.commit();
	}

	public final void onTabChanged(String tabName) {
		// Only the exact name "Spaces" selects tab 0; every other name is treated as the settings
		// tab at index 1.
		if (tabName.equals("Spaces")) {
			
			// The metrics call is skipped when no metrics object is set, and any exception it
			// throws is ignored so the icons still update.
			try {
				if(GlobalDataSource.getInstance().mMPMetrics!=null)
					GlobalDataSource.getInstance().mMPMetrics.event("Sites Tab");
			} catch (Exception e) {
				
			}
			
            ImageView iv = (ImageView)(context.tabhost.getTabWidget().getChildAt(0)).findViewById(android.R.id.icon);
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_spaces_pressed));
            
            ImageView iv1 = (ImageView)(context.tabhost.getTabWidget().getChildAt(1)).findViewById(android.R.id.icon);
            iv1.setImageDrawable(context.getResources().getDrawable(R.drawable.settings_normal));

        } else {
        	
			try {
				if(GlobalDataSource.getInstance().mMPMetrics!=null)
					GlobalDataSource.getInstance().mMPMetrics.event("Settings Tab");
			} catch (Exception e) {
				
			}
            // Focus moves to the tab widget only when the settings tab is selected.
            context.tabhost.getTabWidget().requestFocus();
            ImageView iv = (ImageView)(context.tabhost.getTabWidget().getChildAt(0)).findViewById(android.R.id.icon);
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_spaces_normal));
            
            ImageView iv1 = (ImageView)(context.tabhost.getTabWidget().getChildAt(1)).findViewById(android.R.id.icon);
            iv1.setImageDrawable(context.getResources().getDrawable(R.drawable.settings_pressed));
        }
	}
}
