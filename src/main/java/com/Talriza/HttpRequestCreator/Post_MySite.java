/*
 * Builds the form parameters for a site: "address" always comes first, and "private",
 * "site_password" and "post_permission" follow, in that order, only for arguments that are not
 * null.
 */
package com.Talriza.HttpRequestCreator;

import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.NameValuePair;

public class Post_MySite {

	private List<NameValuePair> mListNameValuePair = new Vector<NameValuePair>();

	public Post_MySite(String address, String isPrivate, String sitePassword,
			String postPermission) {
		NameValuePair mNameValuePair = new NameValuePair("address", address);
		mListNameValuePair.add(mNameValuePair);
		// Only null is skipped; an empty string is still sent as a field with an empty value.
		if (isPrivate != null) {
			NameValuePair mNameValuePair1 = new NameValuePair("private", isPrivate);
			mListNameValuePair.add(mNameValuePair1);
		}
		if (sitePassword != null) {
			NameValuePair mNameValuePair1 = new NameValuePair("site_password",
					sitePassword);
			mListNameValuePair.add(mNameValuePair1);
		}
		if (postPermission != null) {
			NameValuePair mNameValuePair1 = new NameValuePair(
					"post_permission", postPermission);
			mListNameValuePair.add(mNameValuePair1);
		}
	}

	public final List<NameValuePair> getRequestParams() {
		return mListNameValuePair;
	}

}
