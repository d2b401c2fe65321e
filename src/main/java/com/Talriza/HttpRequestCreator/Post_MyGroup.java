/*
 * Builds the form parameters for creating a group: name, address and the private flag as passed,
 * plus a fixed "is_group" value of "1" that always comes last.
 */
package com.Talriza.HttpRequestCreator;

import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.NameValuePair;

public class Post_MyGroup {


	
	private List<NameValuePair> mListNameValuePair = new Vector<NameValuePair>();

	public Post_MyGroup(String name,String address,String isPrivate){
		NameValuePair mNameValuePair = new NameValuePair("name",name);
		mListNameValuePair.add(mNameValuePair);
		NameValuePair mNameValuePair1 = new NameValuePair("address",address);
		mListNameValuePair.add(mNameValuePair1);
		// The private flag is sent as whatever string the caller gives; nothing here checks or
		// converts it.
		NameValuePair mNameValuePair2 = new NameValuePair("private",isPrivate);
		mListNameValuePair.add(mNameValuePair2);
		NameValuePair mNameValuePair3 = new NameValuePair("is_group","1");
		mListNameValuePair.add(mNameValuePair3);
		
	}
	
	public final List<NameValuePair> getRequestParams() {
		return mListNameValuePair;
	}
}
