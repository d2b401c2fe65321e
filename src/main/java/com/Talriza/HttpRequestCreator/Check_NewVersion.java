/*
 * Builds the single form parameter for a version check, sending the given platform string under
 * "system_name"; getRequestParams returns that stored list.
 */
package com.Talriza.HttpRequestCreator;

import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.NameValuePair;

public class Check_NewVersion {
	
	List<NameValuePair> mListNameValuePair = new Vector<NameValuePair>();

	public Check_NewVersion(String platform){
		NameValuePair mNameValuePair = new NameValuePair("system_name",platform);
		mListNameValuePair.add(mNameValuePair);
	}
	
	public List<NameValuePair> getRequestParams(){
		return mListNameValuePair;
	}
}
