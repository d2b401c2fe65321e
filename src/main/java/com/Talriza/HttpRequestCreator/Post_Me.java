/*
 * Builds two request parameters of the org.apache.http pair type: the apiToken argument is sent
 * under the key "api_key", followed by the device string under "device".
 */
package com.Talriza.HttpRequestCreator;

import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Post_Me {

	private List<NameValuePair> mListNameValuePair = new Vector<NameValuePair>();

	public Post_Me(String apiToken, String device) {
		NameValuePair mNameValuePair = new BasicNameValuePair("api_key",
				apiToken);
		mListNameValuePair.add(mNameValuePair);

		NameValuePair mNameValuePair1 = new BasicNameValuePair("device", device);
		mListNameValuePair.add(mNameValuePair1);
	}

	public final List<NameValuePair> getRequestParams() {
		return mListNameValuePair;
	}

}
