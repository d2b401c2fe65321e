/*
 * Stores the signed-in user's profile from a JSON object. parse reads the profile fields and puts
 * the token into the global data source. It then inserts or updates the userprofile row by user id
 * and removes all other rows. The user id is published globally last. An empty token stops the
 * method before any database write.
 */
package com.Talriza.JsonHandler.Parser;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.JsonUtil.JsonResponseKeys;
import com.Talriza.Util.Code;

import org.json.JSONObject;

public class GetMyProfileParser implements JsonResponseKeys.UserProfileKeys {
	
	private String responseString = "";
	
	public GetMyProfileParser(String responseStr)
	{
		this.responseString = responseStr;
	}
	
	public final synchronized void parse()
	{
		try 
		{
			GlobalDataSource globalDataSource = GlobalDataSource.getInstance();
			
			JSONObject userProjObject = new JSONObject(responseString);
			
			// Optional values, left null when the response does not carry them.
			String dEmail 				= null;
			String vImageUrl75 			= null;
			String vImageUrl35 			= null;
        	
			// These keys are required: a missing one throws, and the outer catch abandons the
			// whole update with nothing stored.
			String vNickName 			= userProjObject.getString("nickname");
        	String vDisplayName 		= userProjObject.getString("display_name");
        	String iUserId 				= userProjObject.getString("user_id");
        	String dCreatedDate 		= userProjObject.getString("created_at");
        	String vToken 				= userProjObject.getString("token");
        	String dUpdatedDate 		= userProjObject.getString("updated_at");
        	String vShortName 			= userProjObject.getString("short_name");
        	
        	// Reads stop at the first missing key, so a missing email also leaves both image urls
        	// null.
        	try
        	{
        		dEmail 					= userProjObject.getString("email");
				vImageUrl75 			= userProjObject.getString("image_url_75");
				vImageUrl35 			= userProjObject.getString("image_url_35");
        	}
        	catch(Exception e) { }
			
			// A blank or whitespace-only token returns early. The global token and the table stay
			// as they were.
			if(vToken != null && vToken.trim().length() > 0)
			{
				globalDataSource.apiToken = vToken;
			}
			else
			{
				return;
			}
        	
        	int isEntryExist = GlobalDataSource.getInstance().databaseControl.getTotalCount("SELECT iUserId FROM userprofile WHERE iUserId = '" + iUserId.replace("'", "''") + "' ");
        	
        	if (isEntryExist == 0)
        	{
        		// Only the insert writes vPassword, from Code.PASSWORD. Updates leave the stored
        		// value untouched. Null email or image urls are stored as the text "null" through
        		// String.valueOf.
        		DatabaseControl.db.execSQL("INSERT OR REPLACE INTO userprofile (iUserId,vPassword, vEmail, vToken, vNickName, vDisplayName, vShortName, dUpdatedDate, dCreatedDate, vImageUrl35, vImageUrl75, iUpdated) " +
					                 		       "VALUES (?, ?  , ?, ?, ?, ?, ?, ?, ?, ?, ?, '1') ",
					                 		       new Object[] { iUserId, String.valueOf(Code.PASSWORD), String.valueOf(dEmail), vToken, vNickName, vDisplayName, vShortName, dUpdatedDate, dCreatedDate, String.valueOf(vImageUrl35), String.valueOf(vImageUrl75) });
        	}
        	else
        	{
        		DatabaseControl.db.execSQL("UPDATE userprofile SET " +
        						                "iUserId = ?, " +
        						                "vEmail = ?, " +
							 				    "vToken = ?, " +
							 				    "vNickName = ?, " +
							 				    "vDisplayName = ?, " +
							 				    "vShortName = ?, " +
							 				    "dUpdatedDate = ?, " +
							 				    "dCreatedDate = ?, " +
							 				    "vImageUrl35 = ?, " +
							 				    "vImageUrl75 = ?, " +
							 				    "iUpdated = '1' " + "WHERE iUserId = ? ",
							 				    new Object[] { iUserId, String.valueOf(dEmail), vToken, vNickName, vDisplayName, vShortName, dUpdatedDate, dCreatedDate, String.valueOf(vImageUrl35), String.valueOf(vImageUrl75), iUserId });
        	}
        	
			// Keep only the profile refreshed in this pass
			DatabaseControl.db.execSQL(" DELETE FROM userprofile WHERE iUpdated IS NULL OR iUpdated = '0'");
			
	   		DatabaseControl.db.execSQL(" UPDATE userprofile SET iUpdated = '0'");
        	
	   		// Set only after all writes succeed. A failure after the token assignment leaves the
	   		// new apiToken alongside the previous iUserId.
	   		globalDataSource.iUserId = iUserId;
		} 
		catch (Exception e) { }
	}
}
