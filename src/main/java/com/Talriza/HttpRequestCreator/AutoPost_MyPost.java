/*
 * Builds the form parameters for auto-posting a post to external sites: post_id, then site_id,
 * then an "external_sites" field holding a small JSON object whose "__AUTO_POST_ALL__" key is
 * true.
 */
package com.Talriza.HttpRequestCreator;

import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoPost_MyPost {

	List<NameValuePair> mListNameValuePair = new Vector<NameValuePair>();
	 
	 public AutoPost_MyPost(String postId,String apiToken,String site_id){
		 NameValuePair mNameValuePair = new NameValuePair("post_id",postId);
		 mListNameValuePair.add(mNameValuePair);
		 
		 NameValuePair mNameValuePair1 = new NameValuePair("site_id",site_id);
		 mListNameValuePair.add(mNameValuePair1);
		 
		 JSONObject mObject = new JSONObject();
		 try {
			 mObject.put("__AUTO_POST_ALL__", true);
		} catch (JSONException e) {
		}
		 
		 // The request URL-encodes the JSON text, so {"__AUTO_POST_ALL__":true} is sent as
		 // %7B%22__AUTO_POST_ALL__%22%3Atrue%7D.
		 NameValuePair mNameValuePair2 = new NameValuePair("external_sites",mObject.toString());
		 mListNameValuePair.add(mNameValuePair2);
	 }
	 /**
	  * Returns the stored list itself, so a caller that adds to it changes what later calls
	  * return.
	  */
	 public List<NameValuePair> getRequestParams(){
		 return mListNameValuePair;
	 }
}
