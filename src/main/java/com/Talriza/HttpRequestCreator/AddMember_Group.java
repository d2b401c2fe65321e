/*
 * Builds the form parameters for adding members by email. The constructor stores one
 * "email_addresses" pair, and getRequestParams hands back that same stored list.
 */
package com.Talriza.HttpRequestCreator;

import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.NameValuePair;

public class AddMember_Group {

	List<NameValuePair> mListNameValuePair = new Vector<NameValuePair>();
	
	public AddMember_Group(String email){
		NameValuePair mNameValuePair = new NameValuePair("email_addresses",email);
		mListNameValuePair.add(mNameValuePair);
	}
	
	public List<NameValuePair> getRequestParams(){
		return mListNameValuePair;
	}
}
