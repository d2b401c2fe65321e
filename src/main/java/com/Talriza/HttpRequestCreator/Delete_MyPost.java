/*
 * Builds the form parameters for deleting a post: "post_id" then "token", in that order, in a
 * Vector that getRequestParams returns without copying.
 */
package com.Talriza.HttpRequestCreator;

import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.NameValuePair;

public class Delete_MyPost {
List<NameValuePair> mListNameValuePair = new Vector <NameValuePair>();
	
	public Delete_MyPost(String postId,String apiToken){
		NameValuePair mNameValuePair = new NameValuePair("post_id",postId);
		mListNameValuePair.add(mNameValuePair);
		NameValuePair mNameValuePair1 = new NameValuePair("token",apiToken);
		mListNameValuePair.add(mNameValuePair1);
	}
	public List<NameValuePair> getRequestParams(){
		return mListNameValuePair;
	}
}
