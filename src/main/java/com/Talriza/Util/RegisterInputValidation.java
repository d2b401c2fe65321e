package com.Talriza.Util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Talriza.Screens.LoginScreen;

// This RegisterInputValidation class used to perform all registration client side validation
// and data escape
public class RegisterInputValidation {

	//Context 
	private Context _context;
	
	// CTOR - used to set context
	public RegisterInputValidation (Context ctx) {
		_context = ctx;
	}
	
	// This function used to replace some special chracter from the String
	public String escapeCharactersFromString(String val) {
		String r = val;
		// & must be replaced first; doing it after < or > would turn the &lt; and &gt; just
		// produced into &amp;lt; and &amp;gt;.
		r = r.replaceAll("&", "&amp;");
		r = r.replaceAll("<", "&lt;");
		r = r.replaceAll(">", "&gt;");
		return r;
	}
	
	// This function used to validate password specially limit to 6 character  
	public final boolean isPasswordValid (String _password) {
		// A null password throws here rather than returning false. Exactly 6 characters passes.
		if (_password.length() >= 6) {
			return true;
		} else {
			return false;
		}
	}
	
	//This function check given string is email address or not
	public final boolean isValidEmail(String _email) {
		if (_email == null) {
			return false;
		} else
		{
	    boolean isValid = false;
		if (_email.contains("@") && _email.contains(".")) 
			if ( _email.indexOf('@') < _email.lastIndexOf('.')) {
				isValid = true;
			}
		return isValid;
		}
	}
	
	// This function check Network connectivity 
	public final boolean isNetworkConnAvailable() {
		
		ConnectivityManager cm;
		cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isAvailable();
	}
	
	public final void callLoginService () {
			Intent mIntent = new Intent(_context, LoginScreen.class);
			// CLEAR_TOP clears any activities above an existing LoginScreen in the task instead of
			// stacking another one on top.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    _context.startActivity(mIntent);
    }
	
}
