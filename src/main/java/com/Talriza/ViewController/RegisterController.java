/*
 * Drives the registration screen: it handles the cancel, done and address-label clicks, and it
 * clears the password field when that field gains focus. On done, the entered email and password
 * are first checked against the local userprofile table, and an exact single match goes straight
 * to the success path. Otherwise the network is checked, the fields are validated and a progress
 * dialog is shown. The bundled database is then restored if needed, and a registration request is
 * sent with this controller passed along. onTaskFinish turns a non-null result into a toast, and
 * turns null into a local password update and a move to SitesSettingPostsScreen.
 */
package com.Talriza.ViewController;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.HttpHandler.HttpRequestResponseBinder;
import com.Talriza.HttpRequestCreator.Register_Me;
import com.Talriza.R;
import com.Talriza.Screens.MainScreen;
import com.Talriza.Screens.TalrizaCustomDialog;
import com.Talriza.Screens.TalrizaProgressScreen;
import com.Talriza.Screens.RegisterScreen;
import com.Talriza.Screens.SitesSettingPostsScreen;
import com.Talriza.Util.Code;
import com.Talriza.Util.RegisterInputValidation;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.List;

public class RegisterController implements View.OnClickListener ,View.OnFocusChangeListener{

	private RegisterScreen context;
	private RegisterInputValidation registerInputValidation;

	public RegisterController(RegisterScreen context) {
		this.context = context;
		registerInputValidation = new RegisterInputValidation(context);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel returns to MainScreen and finishes this screen, so back does not return to the
		// form.
		case R.id.registerscreen_cancelbutton:
			Intent intent=new Intent(context,MainScreen.class);
			context.startActivity(intent);
			context.finish();
			break;
		case R.id.registerscreen_donebutton:
			String username = context.register_emailEditText.getText().toString();
			String password = context.register_passwordEditText.getText().toString();
			String siteAddress = context.register_siteAddressEditText.getText().toString();
			// The password is kept in Code.PASSWORD even if validation later fails.
			Code.PASSWORD = password;
			context.databaseControl=GlobalDataSource.getInstance().databaseControl= DatabaseControl.getInstance(context, "Talriza");			
			// Single quotes are doubled so a value stays inside its SQL literal; for example
			// O'Neil becomes 'O''Neil'. The result maps column names to lists of values.
			Hashtable<String, List<String>> existingUser=context.databaseControl.select("SELECT iUserId FROM userprofile WHERE vEmail = '"+username.replace("'", "''")+"' AND vPassword = '"+password.replace("'", "''")+"'");
			if(existingUser!=null && existingUser.size() >0){
				// Only exactly one matching iUserId row counts as an existing user; zero or
				// several rows fall through to a normal registration.
				if(existingUser.get("iUserId").size()==1){
					Toast.makeText(context, "Already a User", Toast.LENGTH_SHORT).show();
					// Passing null takes the success branch of onTaskFinish, which opens
					// SitesSettingPostsScreen without any network request.
					onTaskFinish(null);
					return;
				}
			}
			// The network check comes before validation, so an offline user sees the network
			// dialog even when fields are empty.
			if (registerInputValidation.isNetworkConnAvailable()) {
				if (isInputValid(username, password, siteAddress)) {
					showProgressIndicator();
					registration();
				}
			}else {
				TalrizaCustomDialog talrizaCustomDialog = new TalrizaCustomDialog(context, "No Network Connection","No internet connection is available.\n Please try again later.", new OnDialogOkListener(),true);
				talrizaCustomDialog.show();				
			}
			break;
		case R.id.register_addresstextview:
			context.register_siteAddressEditText.requestFocus();
			InputMethodManager keyboard=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboard.showSoftInput(context.register_siteAddressEditText, 0, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Any dialog already stored on the screen is cancelled first, so at most one registration
	 * progress dialog is referenced.
	 */
	private void showProgressIndicator(){
		if (context.talrizaProgressScreen != null) {
			cancelProgress();
		}
		context.talrizaProgressScreen = new TalrizaProgressScreen(context, false);
		context.talrizaProgressScreen.show();
		context.talrizaProgressScreen.setText("Registering...");
	}

	/**
	 * Only a showing dialog is cancelled and dismissed, and the field is then nulled. Exceptions
	 * are swallowed, so calling this twice or after the window is gone has no effect.
	 */
	public void cancelProgress() {
		try {
			if (context.talrizaProgressScreen != null && context.talrizaProgressScreen.isShowing()) {
				context.talrizaProgressScreen.cancel();
				context.talrizaProgressScreen.dismiss();
				context.talrizaProgressScreen = null;
			}
		} catch (Exception ex) {			
		}
	}

	/**
	 * Fields are checked in the order email, password, site address, and only the first empty one
	 * is reported. The site address is labelled "Username" to match the screen. Only a length of
	 * zero fails, so whitespace-only input passes.
	 */
	private boolean isInputValid(String userName, String password, String siteAddress) {

		TalrizaCustomDialog talrizaCustomDialog;
		if (userName.length() == 0) {
			talrizaCustomDialog = new TalrizaCustomDialog(context, "Registration failed", "Email cannot be empty.", new OnDialogOkListener(),true);
			talrizaCustomDialog.show();
			return false;
		} else if (password.length() == 0) {
			talrizaCustomDialog = new TalrizaCustomDialog(context, "Registration failed", "Password cannot be empty.", new OnDialogOkListener(),true);
			talrizaCustomDialog.show();
			return false;
		} else if (siteAddress.length() == 0) {
			talrizaCustomDialog = new TalrizaCustomDialog(context, "Registration failed", "Username cannot be empty.", new OnDialogOkListener(),true);
			talrizaCustomDialog.show();
			return false;
		}
		return true;
	}

	/**
	 * chkDatabase runs before the request so the local schema exists when the result is stored.
	 * The fields are read again from the screen here, not taken from onClick.
	 */
	private void registration() {
		chkDatabase();
		String iToken = "YOUR_API_TOKEN";
		String ideviceid = Code.DEVICE_ID;
		String email = context.register_emailEditText.getText().toString();
		String password = context.register_passwordEditText.getText().toString();
		String siteAddress = context.register_siteAddressEditText.getText().toString();
		
		Register_Me mRequestMe = new Register_Me(iToken, ideviceid, email, password, siteAddress,context.token);
		HttpRequestResponseBinder httpRequestResponseBinder = new HttpRequestResponseBinder(4, mRequestMe.getRequestParams(), this);
		httpRequestResponseBinder.execute();
	}

	// checks whether the correct database is present
	// if not it creates a new database
	private void chkDatabase() {
		// The groupmember table serves as the marker; a count of zero means it is absent, and then
		// the whole database is replaced.
		int iExists = DatabaseControl.getInstance(context, "Talriza").getTotalCount("SELECT name FROM sqlite_master WHERE name='groupmember' ");
		
		if (iExists == 0) {
			createUpdateDatabase();
		}
	}

	/**
	 * The shared handle is closed before the file is deleted. openOrCreateDatabase then creates
	 * the database file and its directory, and the Talriza.sqlite asset is copied over it in
	 * 1024-byte chunks until read returns 0 or -1. Any exception is printed and swallowed, which
	 * can leave a partly written file.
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
			InputStream assetsDB = context.getAssets().open("Talriza.sqlite");
			OutputStream dbOut = new FileOutputStream(context.getDatabasePath("Talriza"));
			byte[] buffer = new byte[1024];
			int length;
			while ((length = assetsDB.read(buffer)) > 0) {
				dbOut.write(buffer, 0, length);
			}
			try {
				dbOut.flush();
				dbOut.close();
				assetsDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onTaskFinish(Object obj) {

		cancelProgress();

		if (obj != null) {
			String errorMessage="";
			// Server text is reworded to the screen's label; for example "Site address already
			// taken" becomes "Username already taken".
			if(obj.toString().contains("Site address")){
				errorMessage = obj.toString().replaceAll("Site address", "Username");
			}else{
				errorMessage = obj.toString();
			}
			if(errorMessage!=null)
				Toast.makeText(context, errorMessage + "", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// Success path: every row of util is deleted, and the typed password is stored in
				// the userprofile row matching the email and GlobalDataSource.iUserId.
				GlobalDataSource.getInstance().databaseControl = DatabaseControl.getInstance(context, "Talriza");
				GlobalDataSource.getInstance().databaseControl.db.delete("util", null, null);
				GlobalDataSource.getInstance().databaseControl.compileStatement("UPDATE userprofile SET vPassword = '"+context.register_passwordEditText.getText().toString().replace("'", "''")+"' WHERE vEmail = '"+context.register_emailEditText.getText().toString().replace("'", "''")+"' AND iUserId = " + GlobalDataSource.getInstance().iUserId+" ");
				GlobalDataSource.getInstance().noAccRegistered = false;
				Intent intent=new Intent(context,SitesSettingPostsScreen.class);			
				// CLEAR_TOP removes activities above SitesSettingPostsScreen if it is already in
				// the task.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				context.finish();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Neither dialog button adds any action here.
	 */
	private class OnDialogOkListener implements TalrizaCustomDialog.IDialogButtonClickListener{
		public void doLeftButtonClick() {			
		}
		public void doRightButtonClick() {			
		}
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When the password field gains focus with non-blank text, it is emptied, so the user must
		// type the password again before pressing done.
		if(v.getId()==R.id.register_passwordEditText){
			if(hasFocus){
			if(context.register_passwordEditText.getText().toString().trim().length()>0)
				context.register_passwordEditText.setText("");
			}
		}
	}
}
