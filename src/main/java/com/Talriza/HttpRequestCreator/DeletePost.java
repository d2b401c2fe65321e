/*
 * Builds a one-field request parameter list carrying the given token as "api_token", using the
 * org.apache.http BasicNameValuePair type rather than the commons-httpclient pair.
 */
package com.Talriza.HttpRequestCreator;

import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeletePost {
	
	private List <NameValuePair> mListNameValuePair = new Vector <NameValuePair>();

	public DeletePost(String apiToken){
		NameValuePair mNameValuePair = new BasicNameValuePair("api_token",apiToken);
		mListNameValuePair.add(mNameValuePair);
	}
	
	public final List<NameValuePair> getRequestParams(){
		return mListNameValuePair;
	}

}
