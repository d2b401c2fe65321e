/*
 * Builds the request parameters for listing sites: one "token" pair of the org.apache.http
 * BasicNameValuePair type, which getRequestParams returns as the stored list.
 */
package com.Talriza.HttpRequestCreator;

import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Get_MySites {

	List<NameValuePair> mListNameValuePair = new Vector<NameValuePair>();
	 public Get_MySites(String token){
		 NameValuePair mNameValuePair = new BasicNameValuePair("token",token);
		 mListNameValuePair.add(mNameValuePair);
	 }
	 
	 public List<NameValuePair> getRequestParams(){
		 return mListNameValuePair;
	 }
}
