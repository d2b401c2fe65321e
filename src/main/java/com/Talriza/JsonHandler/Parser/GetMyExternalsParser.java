/*
 * Syncs the externals table for one site from a JSON array of external entries. parse hands each
 * array element to parseExternal, which inserts or updates the row by external id and marks it
 * with iUpdated '1'. After the loop, parse deletes that site's rows still at '0' or NULL and then
 * resets every remaining flag to '0'. The mark-then-sweep only works in that order. A failure
 * while reading the array skips both sweep statements.
 */
package com.Talriza.JsonHandler.Parser;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.JsonUtil.JsonResponseKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyExternalsParser implements JsonResponseKeys.ExternalsKeys {
	private String responseString = "";
	private String iSiteId;
	
	JSONObject mObject = null;
	
	public GetMyExternalsParser(String responseStr, String siteId)
	{
		this.responseString = responseStr;
		this.iSiteId = siteId;
	}
	
	public synchronized void parse()
	{
		try
		{
			JSONArray externalsArray = new JSONArray(responseString);
				
			for (int i = 0; i < externalsArray.length(); i++) 
			{
				mObject = externalsArray.getJSONObject(i);
				parseExternal(mObject);
			}
			
			// Rows not marked as updated in this pass are stale; remove them and reset the flag
			DatabaseControl.db.execSQL(" DELETE FROM externals WHERE iSiteId = ? AND (iUpdated IS NULL OR iUpdated = '0') ",
					new Object[] { String.valueOf(this.iSiteId) });
			
			DatabaseControl.db.execSQL(" UPDATE externals SET iUpdated = '0'  WHERE iSiteId = ?",
					new Object[] { String.valueOf(this.iSiteId) });
		}
		catch(Exception e) { }
	}
	
	public final synchronized void parseExternal(JSONObject mObject) throws JSONException
	{
		// Runs when either input is non-null; a null object means the whole response string is
		// parsed as a single external.
		if(this.responseString != null || mObject != null)
		{
			if(mObject == null)
			{
				mObject = new JSONObject(responseString);
			}
			
			try
			{
				String vIconUrl 			= mObject.getString("icon_url");
	        	String vUrl 				= mObject.getString("url");
				String iExternalId 			= mObject.getString("external_id");
				String vName 				= mObject.getString("name");
				
				// The lookup is by external id alone, with single quotes doubled for the SQL
				// literal (ab'c becomes 'ab''c'). An existing row is updated even if it belongs to
				// another site, and the update moves it to iSiteId.
				int isEntryExist = GlobalDataSource.getInstance().databaseControl.getTotalCount("SELECT iExternalId FROM externals WHERE iExternalId = '" + iExternalId.replace("'", "''") + "' ");
	        	
				if (isEntryExist == 0)
				{
					// The '1' flag keeps this row out of the DELETE that parse runs after the
					// loop.
					DatabaseControl.db.execSQL("INSERT INTO externals (iExternalId, iSiteId, vIconUrl, vUrl, vName, iUpdated) " +
			                 		         "VALUES (?, ?, ?, ?, ?, '1') ",
			                 		         new Object[] { iExternalId, iSiteId, vIconUrl, vUrl, vName });
				}
				else
				{
	        		DatabaseControl.db.execSQL("UPDATE externals SET " +
							 				   "iExternalId = ?, " +
							 				   "iSiteId = ?, " +
							 				   "vIconUrl = ?, " +
							 				   "vUrl = ?, " +
							 				   "vName = ?, " +
							 				   "iUpdated = '1' " +
							 				   "WHERE iExternalId = ? ",
							 				   new Object[] { iExternalId, iSiteId, vIconUrl, vUrl, vName, iExternalId });
				}
			}
			catch(Exception e) { }
		}
	}
}
