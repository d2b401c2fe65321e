/*
 * Syncs the util table's tags for one site with a JSON array of tag objects. parse() writes each
 * tag's name with iUpdated = '1', then deletes this site's unmarked tags and resets its marks to
 * '0'; tags of other sites are untouched. Any exception in parse() is swallowed and skips the
 * delete and reset.
 */
package com.Talriza.JsonHandler.Parser;

import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.JsonUtil.JsonResponseKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyTagsParser implements JsonResponseKeys.TagsKeys {
	private String responseString = "";
	private String iSiteId;

	public GetMyTagsParser(String response, String siteId) {
		responseString = response;
		iSiteId = siteId;

	}

	public synchronized void parse() {
		try {
			JSONArray mArray = new JSONArray(responseString);
			for (int i = 0; i < mArray.length(); i++) {
				JSONObject mObject = mArray.getJSONObject(i);
				parseTags(mObject);
			}
			// Example: stored tags A and C, response A and B: A is updated and B inserted with
			// mark '1', C keeps '0' and is deleted, then A and B go back to '0'.
			GlobalDataSource.getInstance().databaseControl.db
					.execSQL(" DELETE FROM util WHERE iSiteId = '" + quote(iSiteId)
							+ "' AND (iUpdated IS NULL OR iUpdated = '0') ");
			GlobalDataSource.getInstance().databaseControl.db
					.execSQL(" UPDATE util SET iUpdated = '0'  WHERE iSiteId = '"
							+ quote(iSiteId) + "'");
		} catch (Exception e) {

		}
	}

	// Single quotes are doubled so the value fits inside a single-quoted SQL literal
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * A tag without "name", or a failing database call, is skipped silently; a null obj parses
	 * responseString as a single object instead.
	 */
	public final synchronized void parseTags(JSONObject obj) throws JSONException {
		if (!(responseString == null && obj == null)) {
			JSONObject jsObject = obj;
			if (obj == null) {
				jsObject = new JSONObject(responseString);
			}

			String vTags = "";
			try {
				// Double quotes are doubled so the tag fits inside a quoted SQL literal
				vTags = jsObject.getString("name").replace("\"", "\"\"");
				// Rows are matched by site id and escaped tag name together.
				int count = GlobalDataSource.getInstance().databaseControl
						.getTotalCount("SELECT vTags FROM util WHERE iSiteId = '"
								+ quote(iSiteId)
								+ "'  AND vTags = \""
								+ vTags
								+ "\" ");
				if (count == 0) {
					GlobalDataSource.getInstance().databaseControl.db
							.execSQL("INSERT INTO util (vTags, iSiteId, iUpdated) VALUES (\""
									+ vTags + "\", '" + quote(iSiteId) + "', '1') ");
				} else {
					GlobalDataSource.getInstance().databaseControl.db
							.execSQL("UPDATE util SET vTags = \"" + vTags
									+ "\", iSiteId = '" + quote(iSiteId)
									+ "', iUpdated = '1'  WHERE iSiteId = '"
									+ quote(iSiteId) + "'  AND vTags = \"" + vTags
									+ "\" ");
				}
			} catch (Exception e) {

			}
		}
	}

}
