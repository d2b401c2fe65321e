/*
 * Sends one blocking HTTP request per call to the address fixed at construction. The name/value
 * pairs given to the constructor go out as form fields, as a query string or as multipart parts.
 * Authorization uses one of two schemes. The first is a custom "Talriza" header built from the
 * global API token and the device id. The second is HTTP Basic, using the first row of the
 * userprofile table. Each request method builds its own client and returns the response body
 * whatever the HTTP status, or null when it catches an exception; calls share only the fields, so
 * no call order is needed.
 */
package com.Talriza.HttpHandler;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.Util.Code;
import com.Talriza.Util.TalrizaMiscellaneous;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequest {
	private String TAG = "HttpRequest";
	private String hostURL = "";
	private DataOutputStream dos = null;
	private String lineEnd = "\r\n";
	private String twoHyphens = "--";
	private String boundary = "*****";
	/**
	 * Stored by reference, so later changes to the caller's list show up in later calls. Most
	 * methods check it for null, but doRegister and doMultipartPost iterate it directly; there a
	 * null list ends in the caught exception and a null result.
	 */
	private List<NameValuePair> mNameValuePair;
	
	/**
	 * Every method appends to hostURL without adding any separator of its own, so the value
	 * Code.serverURL returns decides where a query string can start.
	 */
	public HttpRequest(String sURL, List<NameValuePair> requestList) {
		this.hostURL = Code.serverURL(sURL);
		this.mNameValuePair = requestList;
	}
		
	/**
	 * Form POST with the "Talriza" header; the token part is included only when GlobalDataSource
	 * holds an apiToken.
	 */
	public final String doPost() {
		String mBody = null;
        try {
        final HttpClientParams mConnectionParams = new HttpClientParams();
		// Both timeouts are 440000 ms, i.e. 440 seconds: the first bounds the wait for a pooled
		// connection, the second bounds each socket read.
		mConnectionParams.setConnectionManagerTimeout(440000);
		mConnectionParams.setSoTimeout(440000);
		org.apache.commons.httpclient.HttpClient httpclient = new org.apache.commons.httpclient.HttpClient();
		httpclient.setParams(mConnectionParams);
		httpclient.getParams().setParameter(org.apache.commons.httpclient.params.HttpMethodParams.USER_AGENT, "Talriza-AndroidPhone/2.0.1");
		PostMethod mPost = new PostMethod(hostURL);
		
		mPost.getParams().setCookiePolicy(org.apache.commons.httpclient.cookie.CookiePolicy.IGNORE_COOKIES);
		if (GlobalDataSource.getInstance().apiToken != null) {
			String sHeader = "api_key=YOUR_API_KEY,token=" + GlobalDataSource.getInstance().apiToken + ",uuid=" + Code.DEVICE_ID;
            mPost.addRequestHeader("Authorization", "Talriza" + " " + sHeader);
        } else {
        	String sHeader = "api_key=YOUR_API_KEY,uuid=" + Code.DEVICE_ID;
            mPost.addRequestHeader("Authorization", "Talriza" + " " + sHeader);
        }
		
		// Fixed client description sent as JSON text on every Talriza-authenticated POST and GET,
		// independent of the real device.
		mPost.addRequestHeader("Talriza-Client-Info", "{\"app_version\":\"2.0\", \"device\":\"Droid\", \"system_name\":\"Android OS\", \"system_version\":\"2.3\"}");
            
            
        if (mNameValuePair != null) {
            // setting name value parameters in http request
            Iterator<NameValuePair> mIterator = mNameValuePair.iterator();
	    	while (mIterator.hasNext()){	    		
	    		NameValuePair pair = mIterator.next();
	    		mPost.addParameter(pair.getName(), pair.getValue());
			}
        }
        // The status code returned here is ignored, so error pages come back as ordinary bodies.
        // The body must be read before releaseConnection, which gives the connection back and
        // drops any unread stream.
        httpclient.executeMethod(mPost);
        mBody = mPost.getResponseBodyAsString();
        mPost.releaseConnection();
		}
        catch(Exception ex)
        {
        	mBody = null;
        }
        return mBody;
	}
	
	/**
	 * Form POST using HTTP Basic credentials read from the local database instead of the Talriza
	 * header; the pairs travel in the body while a fixed api_token rides in the query string.
	 */
	public final String doBasicAuthPost() {
		String mBody = null;
        try {
        DatabaseControl databaseControl = GlobalDataSource.getInstance().databaseControl;
        // select returns one list per column name; get(0) takes the first row. An empty table
        // throws IndexOutOfBoundsException, which the catch turns into a null result.
        Hashtable<String, List<String>> userInfo = databaseControl.select("SELECT vEmail, vPassword FROM userprofile");
        String uname = userInfo.get("vEmail").get(0);
        String pwd = userInfo.get("vPassword").get(0);
		
		final HttpClientParams mConnectionParams = new HttpClientParams();
		mConnectionParams.setConnectionManagerTimeout(440000);
		mConnectionParams.setSoTimeout(440000);
		org.apache.commons.httpclient.HttpClient httpclient = new org.apache.commons.httpclient.HttpClient();
		httpclient.setParams(mConnectionParams);
		httpclient.getParams().setParameter(org.apache.commons.httpclient.params.HttpMethodParams.USER_AGENT, "Talriza-AndroidPhone/2.0.1");
		PostMethod mPost = new PostMethod(hostURL + "?api_token=YOUR_API_TOKEN");
		String sUsrInfo = uname + ":" + pwd;
		// Basic credentials are "email:password" Base64-encoded. getBytes uses the platform
		// default charset, so non-ASCII passwords depend on it.
		byte[] base64 = Base64.encodeBase64(sUsrInfo.getBytes());
        mPost.addRequestHeader("Authorization", "Basic " + new String(base64));        		
       
        if (mNameValuePair != null) {
            // setting name value parameters in http request
            Iterator<NameValuePair> mIterator = mNameValuePair.iterator();
	    	while (mIterator.hasNext()){	    		
	    		NameValuePair pair = mIterator.next();
	    		mPost.addParameter(pair.getName(), pair.getValue());
			}
        }
        httpclient.executeMethod(mPost);
        mBody = mPost.getResponseBodyAsString();
        mPost.releaseConnection();
		}
        catch(Exception ex)
        {
        	mBody = null;
        }
        return mBody;
	}
	
	/**
	 * GET with Basic auth whose parameters go into the URL through formURLRequest.
	 */
	public final String doBasicAuthGetForViewMember() {
		String mBody = null;
        try {
        DatabaseControl databaseControl = GlobalDataSource.getInstance().databaseControl;
        Hashtable<String, List<String>> userInfo = databaseControl.select("SELECT vEmail, vPassword FROM userprofile");
        String uname = userInfo.get("vEmail").get(0);
        String pwd = userInfo.get("vPassword").get(0);
		
        final HttpClientParams mConnectionParams = new HttpClientParams();
		mConnectionParams.setConnectionManagerTimeout(440000);
		mConnectionParams.setSoTimeout(440000);
		org.apache.commons.httpclient.HttpClient httpclient = new org.apache.commons.httpclient.HttpClient();
		httpclient.setParams(mConnectionParams);
        // No "?" is inserted. For example, with pairs (id, 7), hostURL "…/members?" yields
        // "…/members?id=7", whereas a hostURL without a trailing "?" or "&" would glue "id=7" onto
        // the path.
        String sURL = formURLRequest();
        GetMethod mGet = new GetMethod(hostURL + sURL);
		String sUsrInfo = uname + ":" + pwd;
		byte[] base64 = Base64.encodeBase64(sUsrInfo.getBytes());
        mGet.addRequestHeader("Authorization", "Basic " + new String(base64));  
        
        httpclient.executeMethod(mGet);
        mBody = mGet.getResponseBodyAsString();
        // Writes the full response body to the device log under the tag OUTPUT.
        Log.i("OUTPUT", mBody);
        mGet.releaseConnection();
		}
        catch(Exception ex)
        {
        	mBody = null;
        }
        return mBody;
	}
	
	/**
	 * Same as doBasicAuthPost except that no User-Agent is set and no api_token query is appended.
	 */
	public final String doBasicAuthPostForAddMember() {
		String mBody = null;
        try {
        DatabaseControl databaseControl = GlobalDataSource.getInstance().databaseControl;
        Hashtable<String, List<String>> userInfo = databaseControl.select("SELECT vEmail, vPassword FROM userprofile");
        String uname = userInfo.get("vEmail").get(0);
        String pwd = userInfo.get("vPassword").get(0);
		
		final HttpClientParams mConnectionParams = new HttpClientParams();
		mConnectionParams.setConnectionManagerTimeout(440000);
		mConnectionParams.setSoTimeout(440000);
		org.apache.commons.httpclient.HttpClient httpclient = new org.apache.commons.httpclient.HttpClient();
		httpclient.setParams(mConnectionParams);
		PostMethod mPost = new PostMethod(hostURL);
		String sUsrInfo = uname + ":" + pwd;
		byte[] base64 = Base64.encodeBase64(sUsrInfo.getBytes());
        mPost.addRequestHeader("Authorization", "Basic " + new String(base64));        		
        
        if (mNameValuePair != null) {
            // setting name value parameters in http request
            Iterator<NameValuePair> mIterator = mNameValuePair.iterator();
	    	while (mIterator.hasNext()){	    		
	    		NameValuePair pair = mIterator.next();
	    		mPost.addParameter(pair.getName(), pair.getValue());
			}
        }
        httpclient.executeMethod(mPost);
        mBody = mPost.getResponseBodyAsString();
        mPost.releaseConnection();
		}
        catch(Exception ex)
        {
        	mBody = null;
        }
        return mBody;
	}
	
	/**
	 * Unlike doPost, the token is always put in the header; string concatenation turns a null
	 * apiToken into the text "null". The initial "" is overwritten by the body or by null on
	 * failure.
	 */
	public final String doGet() {
		String mBody = "";
        try {
        final HttpClientParams mConnectionParams = new HttpClientParams();
		mConnectionParams.setConnectionManagerTimeout(440000);
		mConnectionParams.setSoTimeout(440000);
		org.apache.commons.httpclient.HttpClient httpclient = new org.apache.commons.httpclient.HttpClient();
		httpclient.setParams(mConnectionParams);
		httpclient.getParams().setParameter(org.apache.commons.httpclient.params.HttpMethodParams.USER_AGENT, "Talriza-AndroidPhone/2.0.1");
		String sURL = formURLRequest();
		GetMethod mGet = new GetMethod(hostURL + sURL);
		String sHeader = "api_key=YOUR_API_KEY,token=" + GlobalDataSource.getInstance().apiToken + ",uuid=" + Code.DEVICE_ID;
        mGet.addRequestHeader("Authorization", "Talriza" + " " + sHeader);
		
		mGet.addRequestHeader("Talriza-Client-Info", "{\"app_version\":\"2.0\", \"device\":\"Droid\", \"system_name\":\"Android OS\", \"system_version\":\"2.3\"}");
            
        httpclient.executeMethod(mGet);        
        mBody = mGet.getResponseBodyAsString();
        mGet.releaseConnection();
		}
        catch(Exception ex)
        {
        	mBody = null;
        }
        return mBody;
	}
	
	/**
	 * Same request shape as doPost: conditional token, client-info header, form fields.
	 */
	public final String doRegister() {
		String mBody = null;
        try {
        final HttpClientParams mConnectionParams = new HttpClientParams();
		mConnectionParams.setConnectionManagerTimeout(440000);
		mConnectionParams.setSoTimeout(440000);
		org.apache.commons.httpclient.HttpClient httpclient = new org.apache.commons.httpclient.HttpClient();
		httpclient.setParams(mConnectionParams);
		httpclient.getParams().setParameter(org.apache.commons.httpclient.params.HttpMethodParams.USER_AGENT, "Talriza-AndroidPhone/2.0.1");
		PostMethod mPost = new PostMethod(hostURL);
		mPost.getParams().setCookiePolicy(org.apache.commons.httpclient.cookie.CookiePolicy.IGNORE_COOKIES);
		String sHeader;
		if (GlobalDataSource.getInstance().apiToken != null) {
			sHeader = "api_key=YOUR_API_KEY,token=" + GlobalDataSource.getInstance().apiToken + ",uuid=" + Code.DEVICE_ID;
            mPost.addRequestHeader("Authorization", "Talriza" + " " + sHeader);
        } else {
        	sHeader = "api_key=YOUR_API_KEY,uuid=" + Code.DEVICE_ID;
            mPost.addRequestHeader("Authorization", "Talriza" + " " + sHeader);
        }
		
		mPost.addRequestHeader("Talriza-Client-Info", "{\"app_version\":\"2.0\", \"device\":\"Droid\", \"system_name\":\"Android OS\", \"system_version\":\"2.3\"}");
        
        // setting name value parameters in http request        
        Iterator<NameValuePair> mIterator = mNameValuePair.iterator();
    	while (mIterator.hasNext()){	    		
    		NameValuePair pair = mIterator.next();
    		mPost.addParameter(pair.getName(), pair.getValue());
		}
        httpclient.executeMethod(mPost);
        mBody = mPost.getResponseBodyAsString();
        mPost.releaseConnection();
		}
        catch(Exception ex)
        {
        	mBody = null;
        }
        return mBody;
	}
	
	/**
	 * DELETE with the Talriza header and the pairs as a query string. No timeouts are set, so the
	 * library defaults apply. The catch leaves mBody null.
	 */
	public final String doDelete() {
		String mBody = null;
        try {
        org.apache.commons.httpclient.HttpClient httpclient = new org.apache.commons.httpclient.HttpClient();
        httpclient.getParams().setParameter(org.apache.commons.httpclient.params.HttpMethodParams.USER_AGENT, "Talriza-AndroidPhone/2.0.1");
        String sURL = formURLRequest();
		DeleteMethod mDelete = new DeleteMethod(hostURL + sURL);
		mDelete.getParams().setCookiePolicy(org.apache.commons.httpclient.cookie.CookiePolicy.IGNORE_COOKIES);
		String sHeader = "api_key=YOUR_API_KEY,token=" + GlobalDataSource.getInstance().apiToken + ",uuid=" + Code.DEVICE_ID;
        mDelete.addRequestHeader("Authorization", "Talriza" + " " + sHeader);
        httpclient.executeMethod(mDelete);        
        mBody = mDelete.getResponseBodyAsString();
        mDelete.releaseConnection();
		}
        catch(Exception ex)
        {
        }
        return mBody;
	}
	
	/**
	 * DELETE with Basic auth and the fixed api_token query; the stored pairs are not sent.
	 */
	public final String doBasicAuthDelete() {
		String mBody = null;
        try {
        DatabaseControl databaseControl = GlobalDataSource.getInstance().databaseControl;
        Hashtable<String, List<String>> userInfo = databaseControl.select("SELECT vEmail, vPassword FROM userprofile");
        String uname = userInfo.get("vEmail").get(0);
        String pwd = userInfo.get("vPassword").get(0);
        
        final HttpClientParams mConnectionParams = new HttpClientParams();
		mConnectionParams.setConnectionManagerTimeout(440000);
		mConnectionParams.setSoTimeout(440000);
		org.apache.commons.httpclient.HttpClient httpclient = new org.apache.commons.httpclient.HttpClient();
		httpclient.setParams(mConnectionParams);
		httpclient.getParams().setParameter(org.apache.commons.httpclient.params.HttpMethodParams.USER_AGENT, "Talriza-AndroidPhone/2.0.1");
		
		DeleteMethod mDelete = new DeleteMethod(hostURL + "?api_token=YOUR_API_TOKEN");
		String sUsrInfo = uname + ":" + pwd;
		byte[] base64 = Base64.encodeBase64(sUsrInfo.getBytes());
        mDelete.addRequestHeader("Authorization", "Basic " + new String(base64));
        httpclient.executeMethod(mDelete);
        mBody = mDelete.getResponseBodyAsString();
        mDelete.releaseConnection();
		}
        catch(Exception ex)
        {
        	mBody = null;
        }
        return mBody;
	}
	
	/**
	 * Joins pairs as name=value with "&" and no leading "?". For example, (id, 7) and (q, "a b")
	 * give "id=7&q=a+b"; a null or empty list gives "".
	 */
	private String formURLRequest() {
        String sURL = "";
        if (mNameValuePair != null) {
        	boolean blnFirst = true; 
            Iterator<NameValuePair> mIterator = mNameValuePair.iterator();
	    	while (mIterator.hasNext()){
	    		NameValuePair pair = mIterator.next();
	    		if (blnFirst) {
	    			// Only values are encoded; names go in raw. The one-argument encode uses the
	    			// platform default charset, and String.valueOf turns a null value into "null".
	    			sURL += pair.getName() + "=" + URLEncoder.encode(String.valueOf(pair.getValue()));
	    			blnFirst = false;
				} else{
					sURL += "&" + pair.getName() + "=" + URLEncoder.encode(String.valueOf(pair.getValue())); 
				}
	    		
			}
        }
        return sURL;
    }
	
	/**
	 * Makes no request and always returns null.
	 */
	public String checkVersion() {
		return null;
	}
	 
	/**
	 * Multipart POST through the HttpClient 4 API with the Talriza header. Pairs whose name
	 * contains "media" become file parts and the rest become text parts. Gallery images are first
	 * written to temporary files, which are deleted after a reply. mContext must be an Activity,
	 * because its display metrics and content resolver are used.
	 */
	public final String doMultipartPost(Activity mContext){
		String mBody = null;
        try {
        TalrizaMiscellaneous talrizaMiscellaneous = new TalrizaMiscellaneous();
		org.apache.http.client.HttpClient mClient = new DefaultHttpClient();
        mClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        mClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Talriza-AndroidPhone/2.0.1");
        HttpPost mPost = new HttpPost(hostURL);
        mPost.setHeader("Connection", "Keep-Alive");
        
		String sHeader = "api_key=YOUR_API_KEY,token=" + GlobalDataSource.getInstance().apiToken + ",uuid=" + Code.DEVICE_ID;
        mPost.setHeader("Authorization", "Talriza" + " " + sHeader);
        
		MultipartEntity mp = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		String mediaUpdatedPath = null;
		
		 for(NameValuePair nvpPost:mNameValuePair) {
			 // Any name containing "media" matches, e.g. "media" or "media[1]"; every other pair
			 // becomes a StringBody.
			 if (nvpPost.getName().contains("media")) {
				 File file = null;
				 String imageUri =nvpPost.getValue();
				 // A value carrying this marker is a content URI to resolve; without it the value
				 // is used as a file path directly.
				 if (imageUri.contains("|Postrous_image|")) {
					 imageUri = imageUri.replace("|Postrous_image|", "");
					// Check default resolution for devices
					 try {
						 DisplayMetrics displaymetrics = new DisplayMetrics();
						 mContext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
						
					 // Only displays no larger than 320×480 pixels take the plain-copy path;
					 // larger ones re-encode the image through writeAtQuality.
					 if (displaymetrics.widthPixels <= 320 && displaymetrics.heightPixels <= 480) {
						 // The MediaStore DATA column gives the filesystem path behind the content
						 // URI so it can be opened as a FileInputStream.
						 Cursor cursor = mContext.getContentResolver().query(Uri.parse(imageUri), null, null, null, null);
						 cursor.moveToFirst();
						 int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						 String imagePath = cursor.getString(idx);
						 cursor.close();
						
						 String copyPath = talrizaMiscellaneous.copyToFile(new FileInputStream(imagePath), imageUri);
						 // Each generated file path is appended with "|" so it can be deleted
						 // after the upload.
						 if(mediaUpdatedPath != null)
							 mediaUpdatedPath += "|" + copyPath;
						 else
							 mediaUpdatedPath = copyPath;
						 file = new File(copyPath);
					 }
					 else {
						 try {
							String [] qualityParts = imageUri.split("\\|Talriza_iQuality\\|");
							// Code for Creating new path
						 	Cursor cursor = mContext.getContentResolver().query(Uri.parse(qualityParts[0]), null, null, null, null);
						 	cursor.moveToFirst();
						 	int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						 	String imagePath = cursor.getString(idx);							 
						 	cursor.close();
							String mImagePath=talrizaMiscellaneous.writeAtQuality(Integer.parseInt(qualityParts[1]), MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.parse(qualityParts[0])), qualityParts[2], qualityParts[0], new FileInputStream(imagePath));
							// to get the image path of updated file
							if(mediaUpdatedPath != null)
							 {
								mediaUpdatedPath += "|"+ mImagePath;
							}
							else
							{
								mediaUpdatedPath = mImagePath;
							}
							file = new File(mImagePath);
						}
						 catch (Exception e) {}
					}
					} catch (NumberFormatException e) {
					} catch (FileNotFoundException e) {
					} catch (IOException e) {}
					
				 }
				 else {
					 // A plain path is never recorded for deletion, so the caller's own file stays
					 // on disk; only the marker text is appended.
					 if(mediaUpdatedPath != null)
						 mediaUpdatedPath += "|Postrous_image|";
					 else
						 mediaUpdatedPath = "|Postrous_image|";
		         	file = new File(nvpPost.getValue());
				}
		         	// The part is added under the pair's own name, so the server sees the same
		         	// field names as were passed in.
		         	FileBody bin = new FileBody(file);
		         	mp.addPart(nvpPost.getName(), bin);                            
		        } else {
		         	StringBody sb = new StringBody(nvpPost.getValue());
		         	mp.addPart(nvpPost.getName(), sb);
		        }
		 }
		 
		 mPost.setEntity(mp);
		 org.apache.http.HttpResponse mResponse = mClient.execute(mPost);
		 mBody = EntityUtils.toString(mResponse.getEntity(), HTTP.UTF_8);
		 // Shutdown comes only after EntityUtils has read the whole body, since the entity streams
		 // from the open connection.
		 mClient.getConnectionManager().shutdown();
		 
		 // Splitting on "|" yields the recorded paths plus leftovers of the markers. For example,
		 // "/a.jpg|Postrous_image||/b.jpg" gives "/a.jpg", "Postrous_image", "" and "/b.jpg", and
		 // a delete is attempted for each. An exception from the request skips this cleanup.
		 if(mBody != null && mediaUpdatedPath != null){
			 String[] paths = mediaUpdatedPath.split("\\|");
			 int filelength = paths.length;
			 for (int i = 0; i < filelength; i++){
				 File fileToDelete;
				 try {
					 fileToDelete = new File(paths[i]);
					 if(fileToDelete != null) {
						 fileToDelete.delete();
				 	 }
				 } catch (Exception e) {}				 
			 }
		 }
		}
        catch(Exception ex)
        {
        	mBody = null;
        }
        return mBody;
	}
}
