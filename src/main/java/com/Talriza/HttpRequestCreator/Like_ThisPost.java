/*
 * Builds the form parameters for liking a post, holding the given post id as the single "post_id"
 * pair that getRequestParams returns.
 */
package com.Talriza.HttpRequestCreator;

import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.NameValuePair;

public class Like_ThisPost {
	
	List <NameValuePair> mListNameValuePair = new Vector <NameValuePair>();

	public Like_ThisPost(String iPostId){
		
		NameValuePair mNameValuePair = new NameValuePair("post_id",iPostId);
		mListNameValuePair.add(mNameValuePair);
	}
	
	public List <NameValuePair> getRequestParams(){
		return mListNameValuePair;
	}

}
