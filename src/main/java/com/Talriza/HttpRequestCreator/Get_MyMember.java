/*
 * Builds the request parameters for fetching members, holding only the given token under
 * "api_token"; getRequestParams returns that stored list.
 */
package com.Talriza.HttpRequestCreator;

import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.NameValuePair;

public class Get_MyMember {

	List<NameValuePair> mListNameValuePair = new Vector <NameValuePair>();
	
	public Get_MyMember (String apitoken){
		NameValuePair mNameValuePair = new NameValuePair("api_token",apitoken);
		mListNameValuePair.add(mNameValuePair);
	}
	
	public List <NameValuePair> getRequestParams(){
		return mListNameValuePair;
	}
}
