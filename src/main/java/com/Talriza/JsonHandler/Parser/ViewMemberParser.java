/*
 * Syncs the groupmember table for one site with a JSON array of member objects. parse() writes
 * each member through parseMember with iUpdated = '1', then deletes this site's unmarked members
 * and resets its marks to '0'. Parse errors propagate to the caller and skip that cleanup, while
 * errors in the cleanup itself are swallowed.
 */
package com.Talriza.JsonHandler.Parser;

import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.JsonUtil.JsonResponseKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewMemberParser implements JsonResponseKeys.ViewMemberKeys {

	private String responseString = "";
	private String iSiteId = null;
	/**
	 * Values of the member being written, overwritten by each parseMember call.
	 */
	String iUserId = null;
	String vEmail = null;
	String vFirstName = null;
	String vLastName = null;
	String vDisplayName = null;
	String vImageUrl75 = null;
	String vImageUrl35 = null;
	String currentRole = null;

	public ViewMemberParser(String response, String siteId) {
		responseString = response;
		iSiteId = siteId;

	}

	/**
	 * Throws JSONException when the response is not an array or a member lacks a required field.
	 */
	public final synchronized void parse() throws JSONException, NullPointerException {
		JSONArray membersArray = new JSONArray(responseString);
		for (int i = 0; i < membersArray.length(); i++) {
			JSONObject obj = membersArray.getJSONObject(i);
			parseMember(obj);
		}
		// Runs only after every member was written, so a failed pass deletes no members.
		try {
			GlobalDataSource.getInstance().databaseControl.db
					.execSQL(" DELETE FROM groupmember WHERE siteId = '"
							+ quote(iSiteId)
							+ "' AND (iUpdated IS NULL OR iUpdated = '0') ");
			GlobalDataSource.getInstance().databaseControl.db
					.execSQL(" UPDATE groupmember SET iUpdated = '0' WHERE siteId = '"
							+ quote(iSiteId) + "' ");
		} catch (Exception e) {
		}
	}

	// Single quotes are doubled so the value fits inside a quoted SQL literal
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Writes one member row for iSiteId. id, email_address, first_name, last_name, display_name,
	 * profile_pic_75, profile_pic_35 and current_role are all required, and a missing one throws
	 * JSONException. A null obj parses responseString as a single object instead.
	 */
	public final synchronized void parseMember(JSONObject obj) throws JSONException {
		if (!(responseString == null && obj == null)) {
			JSONObject jsObject = obj;
			if (obj == null) {
				jsObject = new JSONObject(responseString);
			}
			GlobalDataSource instance = GlobalDataSource.getInstance();

			iUserId = jsObject.getString("id");
			vEmail = jsObject.getString("email_address");
			vFirstName = jsObject.getString("first_name");
			vLastName = jsObject.getString("last_name");
			vDisplayName = jsObject.getString("display_name");
			vImageUrl75 = jsObject.getString("profile_pic_75");
			vImageUrl35 = jsObject.getString("profile_pic_35");
			currentRole = jsObject.getString("current_role");

			// Each site keeps its own row of a member.
			int count = GlobalDataSource.getInstance().databaseControl
					.getTotalCount("SELECT memberid FROM groupmember WHERE memberid = '"
							+ quote(iUserId) + "' AND siteId = ?", iSiteId);
			if (count == 0) {
				instance.databaseControl.db
						.execSQL("INSERT  INTO groupmember (memberid, displayName, profilepicurl35, profilepicurl75, currentRole, firstName, lastName, emailAddress, siteId, iUpdated) VALUES ('"
								+ quote(iUserId)
								+ "', '"
								+ quote(vDisplayName)
								+ "', '"
								+ quote(vImageUrl35)
								+ "', '"
								+ quote(vImageUrl75)
								+ "', '"
								+ quote(currentRole)
								+ "', '"
								+ quote(vFirstName)
								+ "', '"
								+ quote(vLastName)
								+ "', '"
								+ quote(vEmail)
								+ "', '"
								+ quote(iSiteId)
								+ "', '1') ");

			} else {
				// The Object array binds the site id to the ? placeholder, so only this site's row
				// of the member is changed.
				instance.databaseControl.db
						.execSQL("UPDATE groupmember SET memberid = '"
								+ quote(iUserId)
								+ "', displayName = '"
								+ quote(vDisplayName)
								+ "', profilepicurl35 = '"
								+ quote(vImageUrl35)
								+ "', profilepicurl75 = '"
								+ quote(vImageUrl75)
								+ "', currentRole = '"
								+ quote(currentRole)
								+ "', firstName = '"
								+ quote(vFirstName)
								+ "', lastName = '"
								+ quote(vLastName)
								+ "', emailAddress = '"
								+ quote(vEmail)
								+ "', siteId = '"
								+ quote(iSiteId)
								+ "', iUpdated = '1' WHERE memberid = '"
								+ quote(iUserId) + "' AND siteId = ?", new Object[] { iSiteId });

			}
		}
	}
}
