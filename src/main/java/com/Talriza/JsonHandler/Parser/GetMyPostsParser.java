/*
 * Syncs the posts table from a JSON array of post entries. For each element, parse sets chkPost
 * and calls parsePost, which stores every field of the post's "info" object in instance fields and
 * inserts or updates the row by post id. It then deletes the rows of iSiteId that were not marked
 * in this pass and resets the flags. The fields are shared scratch state across calls, and the
 * methods are synchronized so one parse cannot interleave with another on the same instance.
 */
package com.Talriza.JsonHandler.Parser;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.JsonUtil.JsonResponseKeys;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyPostsParser implements JsonResponseKeys.PostsKeys {

	private String responseString = "";
	/**
	 * Filled from each post's "site_id", so the sweep in parse uses the site of the last post
	 * parsed. For an empty array it is never set, and String.valueOf makes the statements match
	 * the text "null".
	 */
	private String iSiteId;
	/**
	 * True only while parse is driving parsePost; it selects whether written rows get iUpdated '1'
	 * (kept by the sweep) or '0'.
	 */
	private boolean chkPost = false;
	
	JSONArray mArray = null;
	JSONObject mObject = null;
	JSONObject postsjObject = null;
	
	String iPostId 					= "";
	int iViews 						= 0;
	int iComments 					= 0;
	int iReplies 					= 0;
	int iLikes 						= 0;
	String vTitle 					= "";
	String vThumbnailUrlSmall 		= "";
	String vThumbnailUrlMedium 		= "";
	String iContentPartsCount 		= "";
	String vUrl 					= "";
	String dDate 					= "";
	/**
	 * Milliseconds since the epoch parsed from dDate, or -1 when the date could not be parsed.
	 */
	long dReverseDate				= -1;
	int iPrivate 					= 0;
	int iCommentEnabled 			= 0;
	String iImagePartsCount 		= "";
	
	String vAuthor 					= null;
	String vAuthorImageUrl35 		= null;
	String vAuthorImageUrl75 		= null;
	
	String fLatitude 				= null;
	String fLongitude 				= null;
	
	Boolean isLike					=false;
	
	private SimpleDateFormat formatter;

	public GetMyPostsParser(String responseStr)
	{
		this.responseString = responseStr;
	}
	
	public synchronized void parse()
	{
		try 
		{
			mArray = new JSONArray(responseString);
			
			for (int i = 0; i < mArray.length(); i++) 
			{
				mObject = mArray.getJSONObject(i);
				chkPost = true;
				// Any exception from parsePost, such as a missing required key, jumps to the catch
				// below. That abandons the remaining posts and the sweep.
				parsePost(mObject);
				chkPost = false;
			}
				
			// Rows not marked as updated in this pass are stale; remove them and reset the flag
			DatabaseControl.db.execSQL(" DELETE FROM posts WHERE iSiteId = ? AND (iUpdated IS NULL OR iUpdated = '0') ",
					new Object[] { String.valueOf(this.iSiteId) });
			
			DatabaseControl.db.execSQL(" UPDATE posts SET iUpdated = '0' WHERE iSiteId = ? ",
					new Object[] { String.valueOf(this.iSiteId) });
			
		} 
		catch(Exception e) { }
	}
	
	public final synchronized void parsePost(JSONObject mObject) throws JSONException, NullPointerException
	{
		// Both inputs null is rejected outright, so the following check always passes.
		if(this.responseString == null && mObject == null)
		{
			throw new NullPointerException();
		}
		
		if(this.responseString != null || mObject != null)
		{
			if(mObject == null)
			{
				mObject = new JSONObject(responseString);
			}
			
			// Every key read directly from "info" is required: getString, getInt and getBoolean
			// throw JSONException when the key is absent.
			postsjObject = mObject.getJSONObject("info");
			
			iPostId 					= postsjObject.getString("post_id");
			iSiteId 					= postsjObject.getString("site_id");
			iViews 						= postsjObject.getInt("views");
			iComments 					= postsjObject.getInt("comment_count");
			iReplies 					= postsjObject.getInt("replies_count");
			iLikes 						= postsjObject.getInt("likes_count");
			// Double quotes in titles are turned into spaces.
			vTitle 						= postsjObject.getString("title").replace('"', ' ');
			vThumbnailUrlSmall 			= postsjObject.getString("thumbnail_url_small");
			vThumbnailUrlMedium 		= postsjObject.getString("thumbnail_url_medium");
			iContentPartsCount 			= postsjObject.getString("content_parts_count");
			vUrl 						= postsjObject.getString("url");
			dDate 						= postsjObject.getString("date");
			isLike						=postsjObject.getBoolean("user_likes_post");
			
			// Reset first, so a date that fails both patterns does not inherit the previous post's
			// value.
			dReverseDate = -1;
			
			// Dates may come with or without a time zone
			try
			{
				// The first pattern expects a trailing zone offset. Locale.US lets English day and
				// month abbreviations parse whatever the device locale is.
				formatter = new SimpleDateFormat("E, dd MMM yyy HH:mm:ss Z", Locale.US);
				Date date = formatter.parse(dDate);
				
				dReverseDate = date.getTime();
			}
			catch(Exception e)
			{
				// The fallback pattern has no offset, so the text is read in the JVM's default
				// time zone. If it also fails, dReverseDate stays -1.
				formatter = new SimpleDateFormat("E, dd MMM yyy HH:mm:ss", Locale.US);
				try
				{
					Date date = formatter.parse(dDate);
					dReverseDate = date.getTime();
				}
				catch (ParseException e1) { }
			}
			
			// Booleans are stored as 1 or 0 and spliced directly into the SQL text.
			iPrivate 					= postsjObject.getBoolean("private")?1:0;
			iCommentEnabled 			= postsjObject.getBoolean("comments_enabled")?1:0;
			iImagePartsCount 			= postsjObject.getString("image_parts_count");
						
			// The optional fields are cleared so that a post lacking them does not keep the values
			// of the post before it.
			vAuthor 					= null;
			vAuthorImageUrl35 			= null;
			vAuthorImageUrl75 			= null;
	        
			fLatitude 					= null;
			fLongitude 					= null;
			
			// The reads stop at the first missing key, so the fields after it stay null. For
			// example, a missing "author_image_url_35" also leaves the 75 url, latitude and
			// longitude null.
			try
			{
				vAuthor 				= postsjObject.getString("author").replace('"', ' ');
				vAuthorImageUrl35 		= postsjObject.getString("author_image_url_35");
				vAuthorImageUrl75 		= postsjObject.getString("author_image_url_75");
				
				fLatitude 				= postsjObject.getString("latitude");
				fLongitude 				= postsjObject.getString("longitude");
				
			}
			catch(Exception e) { }
			
			// Looks the post up by id alone, doubling single quotes for the literal. An existing
			// row is overwritten even if it was stored under another site.
			int isEntryExist = GlobalDataSource.getInstance().databaseControl.getTotalCount("SELECT iPostId FROM posts WHERE iPostId = '" + iPostId.replace("'", "''") + "' ");
			
			if (this.chkPost)
        	{
				if (isEntryExist == 0)
				{
		 			// The author fields go through String.valueOf, so a null author becomes the
		 			// text "null". Latitude and longitude are bound as they are. dReverseDate and
		 			// isLike are spliced in as double-quoted text.
		 			DatabaseControl.db.execSQL("INSERT INTO posts (iPostId, iSiteId, iViews, iComments, iReplies, fLatitude, fLongitude,  vTitle, vThumbnailUrlSmall, vThumbnailUrlMedium, iContentPartsCount, vUrl, dDate, iPrivate, iCommentEnabled, vAuthor, vAuthorImageUrl35, vAuthorImageUrl75, iImagePartsCount, iUpdated, dReverseDate,isLike) " +
							    			 "VALUES (?, ?, "+iViews+", "+iComments+", "+iReplies+", ?, ?,  ?, ?, ?, ?, ?, ?, "+iPrivate+", "+iCommentEnabled+", ?, ?, ?, ?, '1', \""+dReverseDate+"\",\""+isLike+"\") ",
							    			 new Object[] { iPostId, iSiteId, fLatitude, fLongitude, vTitle, vThumbnailUrlSmall, vThumbnailUrlMedium, iContentPartsCount, vUrl, dDate, String.valueOf(vAuthor), String.valueOf(vAuthorImageUrl35), String.valueOf(vAuthorImageUrl75), iImagePartsCount });
				}
				else
				{
	        		// The isLike value is written with a space on each side of it, e.g. " true ",
	        		// unlike the insert above.
	        		DatabaseControl.db.execSQL("UPDATE posts SET " +
								 				   "iPostId = ?, " +
								 				   "iSiteId = ?, " +
								 				   "iViews = " + iViews + ", " +
								 				   "iComments = " + iComments + ", " +
								 				   "iReplies = " + iReplies + ", " +
								 				   "fLatitude = ?, " +
								 				   "fLongitude = ?, " +
								 				   "vTitle = ?, " +
								 				   "vThumbnailUrlSmall = ?, " +
								 				   "vThumbnailUrlMedium = ?, " +
								 				   "iContentPartsCount = ?, " +
								 				   "vUrl = ?, " +
								 				   "dDate = ?, " +
								 				   "iPrivate = " + iPrivate + ", " +
								 				   "iCommentEnabled = " + iCommentEnabled + ", " +
								 				   "vAuthor = ?, " +
								 				   "vAuthorImageUrl35 = ?, " +
								 				   "vAuthorImageUrl75 = ?, " +
								 				   "iImagePartsCount = ?, " +
								 				   "iUpdated = '1', " + 
								 				   "dReverseDate = \"" + dReverseDate + "\" , " +
								 				   "isLike =\" "+isLike+ " \" "+"WHERE iPostId = ? ",
								 				   new Object[] { iPostId, iSiteId, fLatitude, fLongitude, vTitle, vThumbnailUrlSmall, vThumbnailUrlMedium, iContentPartsCount, vUrl, dDate, String.valueOf(vAuthor), String.valueOf(vAuthorImageUrl35), String.valueOf(vAuthorImageUrl75), iImagePartsCount, iPostId });
				}
        	}
			else
			{
				if (isEntryExist == 0)
				{
		 			// Rows written outside parse get iUpdated '0', so the next parse for their
		 			// site deletes them unless that pass marks them again.
		 			DatabaseControl.db.execSQL("INSERT INTO posts (iPostId, iSiteId, iViews, iComments, iReplies, fLatitude, fLongitude,  vTitle, vThumbnailUrlSmall, vThumbnailUrlMedium, iContentPartsCount, vUrl, dDate, iPrivate, iCommentEnabled, vAuthor, vAuthorImageUrl35, vAuthorImageUrl75, iImagePartsCount, iUpdated, dReverseDate,isLike) " +
               			                 		         "VALUES (?, ?, "+iViews+", "+iComments+", "+iReplies+", ?, ?,  ?, ?, ?, ?, ?, ?, "+iPrivate+", "+iCommentEnabled+", ?, ?, ?, ?, '0', \""+dReverseDate+"\", \" "+isLike+" \") ",
               			                 		         new Object[] { iPostId, iSiteId, fLatitude, fLongitude, vTitle, vThumbnailUrlSmall, vThumbnailUrlMedium, iContentPartsCount, vUrl, dDate, String.valueOf(vAuthor), String.valueOf(vAuthorImageUrl35), String.valueOf(vAuthorImageUrl75), iImagePartsCount });
				}
				else
				{
	        		DatabaseControl.db.execSQL("UPDATE posts SET " +
								 				   "iPostId = ?, " +
								 				   "iSiteId = ?, " +
								 				   "iViews = " + iViews + ", " +
								 				   "iComments = " + iComments + ", " +
								 				   "iReplies = " + iReplies + ", " +
								 				   "fLatitude = ?, " +
								 				   "fLongitude = ?, " +
								 				   "vTitle = ?, " +
								 				   "vThumbnailUrlSmall = ?, " +
								 				   "vThumbnailUrlMedium = ?, " +
								 				   "iContentPartsCount = ?, " +
								 				   "vUrl = ?, " +
								 				   "dDate = ?, " +
								 				   "iPrivate = " + iPrivate + ", " +
								 				   "iCommentEnabled = " + iCommentEnabled + ", " +
								 				   "vAuthor = ?, " +
								 				   "vAuthorImageUrl35 = ?, " +
								 				   "vAuthorImageUrl75 = ?, " +
								 				   "iImagePartsCount = ?, " +
								 				   "iUpdated = '0', " +
								 				   "dReverseDate = \"" + dReverseDate + "\"," +
								 				   "isLike =\" "+isLike+ " \" "+"WHERE iPostId = ? ",
								 				   new Object[] { iPostId, iSiteId, fLatitude, fLongitude, vTitle, vThumbnailUrlSmall, vThumbnailUrlMedium, iContentPartsCount, vUrl, dDate, String.valueOf(vAuthor), String.valueOf(vAuthorImageUrl35), String.valueOf(vAuthorImageUrl75), iImagePartsCount, iPostId });
				}
			}
		}
	}
}
