/*
 * Builds the login form parameters: "email" and "password" are always added, in that order, and a
 * "token" pair follows only when a token is given.
 */
package com.Talriza.HttpRequestCreator;

import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.NameValuePair;

public class Login_Me {

	private List<NameValuePair> mListNameValuePair = new Vector<NameValuePair>();

	public Login_Me(String email, String password, String token) {
		NameValuePair mNameValuePair = new NameValuePair("email", email);
		mListNameValuePair.add(mNameValuePair);

		NameValuePair mNameValuePair2 = new NameValuePair("password", password);
		mListNameValuePair.add(mNameValuePair2);

		// A null token, or one that is blank after trimming such as "  ", adds no token field.
		if (token != null && token.trim().length() > 0) {
			NameValuePair mNameValuePair4 = new NameValuePair("token", token);
			mListNameValuePair.add(mNameValuePair4);
		}

	}

	public final List<NameValuePair> getRequestParams() {
		return mListNameValuePair;
	}

}
