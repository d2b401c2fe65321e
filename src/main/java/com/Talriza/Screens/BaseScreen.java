/*
 * Base activity for the app's screens: it swallows the search key, builds a shared options menu
 * offering refresh, register or logout, and copies the GlobalDataSource session fields plus
 * Code.PASSWORD into the saved state bundle and back. Each onStart launches DatabaseService and
 * deletes cached files on a background thread, and each onPause stops the service. Logout asks for
 * confirmation through TalrizaCustomDialog, then deletes stored files, turns off auto-login, nulls
 * the session fields, empties the database tables and returns to SitesSettingPostsScreen with
 * clear-top.
 */
package com.Talriza.Screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.R;
import com.Talriza.Service.DatabaseService;
import com.Talriza.Util.Code;

import java.io.File;

public class BaseScreen extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returning true marks the search key as handled, so the default search UI does not open.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallow the search key

			if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Forwards the request to the parent activity when this screen is embedded in one; standalone
	 * it returns false, so no search starts.
	 */
	public boolean onSearchRequested() {
		if (getParent() != null) {
			return getParent().onSearchRequested();
		}
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.refresh, menu);

		if(GlobalDataSource.getInstance().noAccRegistered)
		{
		// Selects the fifth item by position, so it depends on the item order in R.menu.refresh;
		// items not made visible here keep the visibility set in the menu resource.
		menu.getItem(4).setVisible(true);
		}
		else
		menu.findItem(R.id.menu_logout).setVisible(true);
		
		return true;
	}




	@Override
	protected void onSaveInstanceState(Bundle outState) {
		GlobalDataSource gDS =GlobalDataSource.getInstance();
		// Each key written here must match the one read in onRestoreInstanceState, or the restored
		// field comes back as null or false.
		outState.putBoolean("isPrevPostUploading", gDS.isPrevPostUploading);
		outState.putString("apiToken", gDS.apiToken);
		outState.putString("iUserId", gDS.iUserId);
		outState.putString("iSiteId", gDS.iSiteId);
		outState.putString("iLastSiteId", gDS.iLastSiteId);
		outState.putString("tempposts_id", gDS.tempposts_id);
		outState.putBoolean("noAccRegistered", gDS.noAccRegistered);
		outState.putLong("endTime", gDS.endTime);
		outState.putString("password", Code.PASSWORD);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		GlobalDataSource gDS =GlobalDataSource.getInstance();
		gDS.isPrevPostUploading = savedInstanceState.getBoolean("isPrevPostUploading");
		gDS.apiToken = savedInstanceState.getString("apiToken");
		gDS.iUserId = savedInstanceState.getString("iUserId");
		gDS.iSiteId = savedInstanceState.getString("iSiteId");
		gDS.iLastSiteId = savedInstanceState.getString("iLastSiteId");
		gDS.tempposts_id = savedInstanceState.getString("tempposts_id");
		gDS.noAccRegistered = savedInstanceState.getBoolean("noAccRegistered");
		gDS.endTime = savedInstanceState.getLong("endTime");
		Code.PASSWORD = savedInstanceState.getString("password");
		// Restore also recomputes the files path and device id, which are not kept in the bundle;
		// if reading the id throws, Code.DEVICE_ID keeps its previous value.
		Code.pathName = getFilesDir().getPath();
		
		try {
			Code.DEVICE_ID = Settings.System.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) 
		{
		case R.id.menu_refresh: //refresh the database
			refresh();
			
			return true;
			
		case R.id.menu_register:
			register();
			return true;
			
		case R.id.menu_logout:
			logout();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Unlike onStart, this passes the string extra "refresh" = "true" to the service.
	 */
	public void refresh(){
		Toast.makeText(this, "Refreshing", Toast.LENGTH_SHORT).show();
		Intent mService = new Intent(this, DatabaseService.class);
    	mService.putExtra("refresh", "true");
    	startService(mService);
    	
	}
	
	@Override
	protected void onStart() {
		
		// The service is started on every onStart and stopped on every onPause, so returning to a
		// screen starts it again.
		startService(new Intent(this, DatabaseService.class));
		
		clearCacheData();
		 
		super.onStart();
	}
	
	private void clearFilesData() {
		try {
			final String path =  getFilesDir().getPath();
			clearData(path);
		} catch (Exception e) {
		}
	}
	
	
	private void clearCacheData() {
		try {
			final String path =  getCacheDir().getPath();
			clearData(path);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Runs on a new thread so file deletion does not block the caller. File.delete removes only
	 * files and empty directories, so non-empty subdirectories survive the first loop. Any
	 * exception, including a null listing when path is not a readable directory, ends the thread
	 * silently through the catch.
	 */
	private void clearData(final String path) {
		Runnable runnable = new Runnable() {
					public void run() {
					try {
						File f = new File(path);
						File files[] =f.listFiles();
						
						
						for(File file:files)
						{
							file.delete();
						}
						f.delete();
						// Whatever path was passed, this second pass reopens the cache directory
						// and, when it has entries, deletes the children of its first entry;
						// listFiles gives no guaranteed order.
						f = new File(getCacheDir().getPath());
						files = f.listFiles();
						if(files.length>0)
							files = files[0].listFiles();
						
						for(File files1:files)
						{
							files1.delete();
						}
						
						if(files.length>0)
							files[0].delete();
					
						f.delete();
					} catch (Exception e) {
					}
				}
			};
			Thread th = new Thread(runnable);
			th.start();
	}
	
	
	
	@Override
	protected void onPause() {
		stopService(new Intent(this, DatabaseService.class));
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Flushes pending metrics if a metrics object exists; any failure is ignored so
			// destruction always proceeds.
			if(GlobalDataSource.getInstance().mMPMetrics !=null)
			GlobalDataSource.getInstance().mMPMetrics.flush();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	private void logout(){
		try {
			TalrizaCustomDialog d = new TalrizaCustomDialog(this, "Logout", "Are you sure you want to log out?", new OnDialogOkListener(), false, true);
			d.show();
		} catch (Exception e) {
			// If showing the dialog with this activity throws, it is retried with the parent
			// activity as the dialog's context.
			TalrizaCustomDialog d = new TalrizaCustomDialog(getParent(), "Logout", "Are you sure you want to log out?", new OnDialogOkListener(), false, true);
			d.show();
		}
		
	}
	
	/**
	 * Opens RegisterLoginScreen with saveSite = "yes", then finishes the parent activity if there
	 * is one, otherwise this activity.
	 */
	private void register()
	{

		Intent intent = new Intent(this, RegisterLoginScreen.class);
		intent.putExtra("saveSite", "yes");
		startActivity(intent);
		
		if (getParent() != null )
			getParent().finish();
		else
			finish();
	
	}
	
	/**
	 * The left button performs the logout; the right button does nothing here.
	 */
	private  class  OnDialogOkListener implements TalrizaCustomDialog.IDialogButtonClickListener
	{

		@Override
		public void doLeftButtonClick() {
			// Both deletions run on their own background threads, so they may still be running
			// when the next screen starts.
			clearFilesData();
			clearCacheData();
			GlobalDataSource gDS =GlobalDataSource.getInstance();
    			try {
    				if(gDS.mMPMetrics!=null)
    					gDS.mMPMetrics.event("Logout");
    			} catch (OutOfMemoryError e) {
    			}catch (Exception e) {
				}
    			
    			Intent intent = new Intent(BaseScreen.this, SitesSettingPostsScreen.class);
    	    	SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(BaseScreen.this);
    	    	SharedPreferences.Editor editor = mPrefs.edit();
    	    	// commit writes synchronously, so auto-login is off before the session fields are
    	    	// cleared.
    	    	editor.putBoolean("talriza_autoLogin", false);
    			editor.commit();
    			GlobalDataSource.getInstance().apiToken = null;
    			GlobalDataSource.getInstance().callback = null;
    			GlobalDataSource.getInstance().iSiteId = null;
    			GlobalDataSource.getInstance().iUserId =  null;
    			GlobalDataSource.getInstance().noAccRegistered =  false;
    			// Fetches DatabaseControl again by name before emptying the tables, so emptying
    			// does not depend on the field's earlier value.
    			GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(BaseScreen.this, "Talriza");
    			GlobalDataSource.getInstance().databaseControl.emptyAllTables();
    			intent.putExtra("logout", "true");
    			// With clear-top, if SitesSettingPostsScreen is already in the task, the
    			// activities above it are closed instead of a new copy being stacked on top.
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    	startActivity(intent);
    	    	
    	    	// Only the parent is finished here; this activity itself is not finished in this
    	    	// method.
    	    	if (getParent() != null )
    				getParent().finish();
			
			
		}

		@Override
		public void doRightButtonClick() {
		}
		
	}
	
}
