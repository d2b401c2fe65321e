/*
 * Handles the login screen. On Done it looks up the entered email and password in the local
 * userprofile table. It then either logs in online through request type 5 or, when offline, reuses
 * a stored token for a known user. Before an online login it clears the util table on a credential
 * mismatch and rebuilds the database from the bundled Talriza.sqlite asset when the groupmember
 * table is missing. onTaskFinish ends both paths: it closes the progress dialog and either shows
 * an error text or saves the password and opens the sites screen.
 */
package com.Talriza.ViewController;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.HttpHandler.HttpRequestResponseBinder;
import com.Talriza.HttpRequestCreator.Login_Me;
import com.Talriza.R;
import com.Talriza.Screens.LoginScreen;
import com.Talriza.Screens.MainScreen;
import com.Talriza.Screens.TalrizaCustomDialog;
import com.Talriza.Screens.TalrizaProgressScreen;
import com.Talriza.Screens.SitesSettingPostsScreen;
import com.Talriza.Util.Code;
import com.Talriza.Util.RegisterInputValidation;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.List;

public class LoginController implements View.OnClickListener, View.OnFocusChangeListener {

    public DatabaseControl databaseControl;
    private LoginScreen context;
    private RegisterInputValidation loginInputValidation;
    private static final String TAG = "LoginController";
    /**
     * Both callbacks are empty; the dialogs this listener serves only inform the user.
     */
    private class OnDialogOkListener implements TalrizaCustomDialog.IDialogButtonClickListener {
        public void doLeftButtonClick() {
        }

        public void doRightButtonClick() {
        }
    }

	public LoginController (LoginScreen context) {
		this.context = context;
		loginInputValidation = new RegisterInputValidation(context);
	}
	

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_doneButton:
			String username = context.login_emailEditText.getText().toString();
			String password = context.login_passwordEditText.getText().toString();
			// Stored in the static Code.PASSWORD before validation, so it holds the last entered
			// value whether or not the login succeeds.
			Code.PASSWORD = password;
			
			// Database is created, if it is not and set the instance variable in GlobalDataSource. 
			databaseControl = DatabaseControl.getInstance(context,"Talriza");
			GlobalDataSource.getInstance().databaseControl = databaseControl;
			// Single quotes are doubled so the values stay valid inside the SQL string literals; a
			// match on exactly one iUserId row counts as a known user below.
			Hashtable<String, List<String>> storedUser = databaseControl.select("SELECT iUserId, vToken FROM userprofile WHERE vEmail = '"+username.replace("'", "''")+"' AND vPassword = '"+password.replace("'", "''")+"'");
			
			if (loginInputValidation.isNetworkConnAvailable()) {
				if (isInputValid(username,password)) {
					showProgressIndicator();
					// The util table is emptied when the entered credentials don't match exactly
					// one stored user, for example a new account or a changed password.
					if (storedUser == null || storedUser.get("iUserId").size() != 1) {
						try {
							DatabaseControl.db.delete("util", null,null);
						} catch (Exception e) {
						}
					}
					chkDatabase();
					Login_Me mLoginMe = new Login_Me(username,password,context.token);
					HttpRequestResponseBinder httpRequestResponseBinder = new HttpRequestResponseBinder(5,mLoginMe.getRequestParams(), this);
					httpRequestResponseBinder.execute();
				}
			} else {
				// Offline: reuse the stored token of a previously logged in user
				if (storedUser != null && storedUser.get("iUserId").size() == 1
						&& GlobalDataSource.getInstance().apiToken == null) {
		      		  // This path is taken only when no token is set yet; onTaskFinish(null) then
		      		  // follows the same success path as an online login.
		      		  GlobalDataSource.getInstance().apiToken = storedUser.get("vToken").get(0);
		      		  onTaskFinish(null);
				} else {
		      		  TalrizaCustomDialog talrizaCustomDialog = new TalrizaCustomDialog(context, 
			                    "No Network Connection", 
			                    "No internet connection is available.\n Please try again later.",
			                        new OnDialogOkListener(), true);
			            talrizaCustomDialog.show();
				}
			}
			break;
		
		case R.id.login_cancelButton:
			Intent intent = new Intent(context,MainScreen.class);
			context.startActivity(intent);
			context.finish();
			break;
		}
	}
	
	
	private void chkDatabase() {
        // Looks for the groupmember table in sqlite_master; a count of 0 means the database lacks
        // that table and is rebuilt.
        int count = DatabaseControl.getInstance(context, "Talriza").getTotalCount("SELECT name FROM sqlite_master WHERE name='groupmember' ");
        if (count == 0) {
                createUpdateDatabase();
        }
	}
	
	
	/**
	 * Order matters here. The shared connection is closed before the file is deleted. A fresh
	 * empty database is then created and closed, and the asset is copied over its path in
	 * 1024-byte chunks. Any rows in the old file are lost.
	 */
	private void createUpdateDatabase() {
		try {
	        if (DatabaseControl.db != null)
	        	DatabaseControl.db.close();
	        context.deleteDatabase("Talriza");
	        SQLiteDatabase db = context.openOrCreateDatabase("Talriza", Context.MODE_PRIVATE, null);
	        try {
	                db.close();
	        } catch (Exception e) {
	                e.printStackTrace();
	        }
	        InputStream myInput = context.getAssets().open("Talriza.sqlite");
	        OutputStream myOutput = new FileOutputStream(context.getDatabasePath("Talriza"));
	        byte[] buffer = new byte[1024];
	        int length;
	        // read returns -1 at end of stream, which ends the loop; each write uses only the
	        // length of bytes actually read.
	        while ((length = myInput.read(buffer)) > 0){
	                myOutput.write(buffer, 0, length);
	        }
	        try {
	                myOutput.flush();
	                myOutput.close();
	                myInput.close();
	        } catch (Exception e) {
	                e.printStackTrace();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the progress dialog while logging in.
	 */
	private  final void showProgressIndicator() {
		// Any earlier dialog is dismissed first so only one progress dialog is tracked on the
		// screen.
		if (context.talrizaProgressScreen != null) {
			cancelProgress();
			context.talrizaProgressScreen = null;
		}
		
		context.talrizaProgressScreen = new TalrizaProgressScreen(context,false);
		context.talrizaProgressScreen.show();
		context.talrizaProgressScreen.setText("Logging in...");
	}
	
	public final void cancelProgress() {
		try {
			if (context.talrizaProgressScreen != null) {
				// Only a dialog that is showing gets dismissed and cleared; one that is not
				// showing keeps its reference.
				if (context.talrizaProgressScreen.isShowing()) {
					context.talrizaProgressScreen.cancel();
					context.talrizaProgressScreen.dismiss();
					context.talrizaProgressScreen = null;
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * This function is to validate user given input 
	 * @param userName (String)
	 * @param password (String)
	 * @return true if neither field is empty
	 */
	private  boolean isInputValid(String userName,String password) {
		boolean isValid = true; 
        // Checks stop at the first empty field, so at most one dialog appears; whitespace-only
        // input does not count as empty.
        if (userName.length() == 0) {
            TalrizaCustomDialog talrizaCustomDialog = new TalrizaCustomDialog(context, 
                    "Login failed", 
                    "User Name cannot be empty.",new OnDialogOkListener(), true);
            talrizaCustomDialog.show();
            isValid = false;
        } else if (password.length() == 0) {
            TalrizaCustomDialog talrizaCustomDialog = new TalrizaCustomDialog(context, 
                    "Login failed", 
                    "Password cannot be empty.",new OnDialogOkListener(), true);
            talrizaCustomDialog.show();
            isValid = false;
        }
		return isValid;

	}

	
	/**
	 * A non-null result is an error, shown as a toast with the screen left open. Null means
	 * success, whether it comes from the online login or the offline token path.
	 */
	public final void onTaskFinish(Object obj) {
		cancelProgress();
		if (obj != null) {
			Toast.makeText(context, ""+obj, Toast.LENGTH_SHORT).show();
		} else {
		    	try{
		    		// Saves the entered password on the row matching the email and the shared
		    		// iUserId, so a later offline login can match it. CLEAR_TOP drops activities
		    		// above the sites screen.
		    		DatabaseControl.db.execSQL("UPDATE userprofile SET vPassword = ? WHERE vEmail = ? AND iUserId = " + GlobalDataSource.getInstance().iUserId + " ",
		    				new Object[] { context.login_passwordEditText.getText().toString(), context.login_emailEditText.getText().toString() });
		    		GlobalDataSource.getInstance().noAccRegistered = false;
		    		Intent intent = new Intent(context,SitesSettingPostsScreen.class);
	                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        
	    			context.startActivity(intent);
	    			context.finish();
		    	}catch(Exception e){
		    		
		    	}
			
		}
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == R.id.login_passwordEditText) {
			// Focusing the password field clears any non-blank text, so the password has to be
			// retyped in full.
			if (hasFocus && 0 < context.login_passwordEditText.getText().toString().trim().length()){
				context.login_passwordEditText.setText("");
			}
		}
		
	}

}
