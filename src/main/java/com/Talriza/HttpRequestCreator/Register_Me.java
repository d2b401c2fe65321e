/*
 * Builds the registration form parameters from email, password and address, in that order, adding
 * a "token" pair only when the token is neither null nor blank after trimming.
 */
package com.Talriza.HttpRequestCreator;

import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.NameValuePair;

public class Register_Me {

	private List<NameValuePair> mListNameValuePair = new Vector<NameValuePair>();

	public Register_Me(String apiToken, String device, String email,
			String password, String address, String token) {
		NameValuePair mNameValuePair = new NameValuePair("email", email);
		mListNameValuePair.add(mNameValuePair);

		NameValuePair mNameValuePair2 = new NameValuePair("password", password);
		mListNameValuePair.add(mNameValuePair2);

		NameValuePair mNameValuePair3 = new NameValuePair("address", address);
		mListNameValuePair.add(mNameValuePair3);

		// For token "abc" four fields are sent; for null, "" or "  " only three.
		if (token != null && token.trim().length() > 0) {
			NameValuePair mNameValuePair4 = new NameValuePair("token", token);
			mListNameValuePair.add(mNameValuePair4);
		}

	}

	public final List<NameValuePair> getRequestParams() {
		return mListNameValuePair;
	}

}
