/*
 * Syncs the local sites table with a server list of sites, one JSON object per site. parse() walks
 * the array and writes each site's "info" through parseSite, marking the row with iUpdated = '1'.
 * It then hands that site's posts, tags and externals arrays to their own parsers; the tags and
 * externals parsers get the site id that parseSite just stored in iSiteId. After the loop,
 * unmarked rows are deleted and every mark is reset to '0', so only sites present in this response
 * remain. The array comes either already parsed (registration) or as raw text.
 */
package com.Talriza.JsonHandler.Parser;

import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.JsonUtil.JsonResponseKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMySitesParser implements JsonResponseKeys.SitesKeys {
	/**
	 * Raw JSON text for the string constructor; stays "" when built from a parsed array, so the
	 * error fallback in parse() then returns null.
	 */
	private String responseString = "";
	private JSONArray sitesArray = null;
	/**
	 * Chooses the input in parse(): true reads sitesArray, false parses responseString as an
	 * array.
	 */
	private boolean fromRegistration = true;
	/**
	 * Id of the site last written by parseSite, read by parse() when it builds the tags and
	 * externals parsers for that site.
	 */
	private String iSiteId = null;
	/**
	 * True only around the parseSite call in parse(), making the written row carry iUpdated = '1'
	 * so the delete after the loop keeps it.
	 */
	private boolean chkSite = false;
	JSONArray mArray = null;
	JSONObject mObject = null;
	JSONArray postsArray = null;
	GetMyPostsParser myPostsParser = null;
	JSONArray tagsArray = null;
	GetMyTagsParser myTagsParser = null;
	JSONArray externalsArray = null;
	GetMyExternalsParser myExternalParser = null;

	JSONObject sitesjObject = null;

	/**
	 * Values of the site being written, overwritten by each parseSite call.
	 */
	String vName = "";
	int iPrimary = 0;
	int iPrivate = 0;
	int iGroup = 0;
	int iPostPermission = 0;
	String vHostName = "";
	String vUrl = "";
	String dReverseDate = "";
	String iReverseOrderPost;
	String dUpdatedDate = "";
	String secret = null;

	public GetMySitesParser(String response, boolean fromRegistration) {
		responseString = response;
		this.fromRegistration = fromRegistration;
	}

	public GetMySitesParser(JSONArray response, boolean fromRegistration) {
		sitesArray = response;
		this.fromRegistration = fromRegistration;
	}

	/**
	 * Returns null on success. On any exception the delete and reset are skipped, and the method
	 * returns the "message" field of responseString when that text is a JSON object holding one,
	 * else null. A site without a posts, tags or externals array throws JSONException and ends the
	 * pass at that site.
	 */
	public final synchronized String parse() {

		try {
			if (!fromRegistration) {
				mArray = new JSONArray(responseString);
			} else {
				mArray = sitesArray;
			}
			// An empty array marks no site, so the delete below removes every unmarked site row.
			for (int i = 0; i < mArray.length(); i++) {
				mObject = mArray.getJSONObject(i);
				chkSite = true;
				parseSite(mObject);
				// Cleared right after, so a direct call to parseSite from outside writes iUpdated
				// = '0'.
				chkSite = false;

				postsArray = mObject.getJSONArray("posts");
				myPostsParser = new GetMyPostsParser(postsArray.toString());
				myPostsParser.parse();

				tagsArray = mObject.getJSONArray("tags");
				myTagsParser = new GetMyTagsParser(tagsArray.toString(),
						iSiteId);
				myTagsParser.parse();

				externalsArray = mObject.getJSONArray("externals");
				myExternalParser = new GetMyExternalsParser(externalsArray
						.toString(), iSiteId);
				myExternalParser.parse();
			}
			// Sites not refreshed in this pass are removed, then the flags are reset
			GlobalDataSource.getInstance().databaseControl.db
					.execSQL(" DELETE FROM sites WHERE iUpdated IS NULL OR iUpdated = '0'");
			// This must follow the delete: resetting first would leave every row at '0' and the
			// delete would remove all sites.
			GlobalDataSource.getInstance().databaseControl.db
					.execSQL(" UPDATE sites SET iUpdated = '0' ");
		} catch (Exception e) {
			JSONObject errorObject;
			try {
				errorObject = new JSONObject(responseString);
				return errorObject.getString("message");
			} catch (JSONException e1) {
				return null;
			}
		}
		return null;
	}

	// Single quotes are doubled so the value fits inside a single-quoted SQL literal
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// Double quotes are doubled so the value fits inside a double-quoted SQL literal
	private static String dquote(String value) {
		return value == null ? null : value.replace("\"", "\"\"");
	}

	/**
	 * Writes one site's "info" object to the sites table and returns its site_id. A null obj falls
	 * back to parsing responseString as one object, and throws NullPointerException when that is
	 * null too. site_id, name, primary, private, is_group, view_posts_in_reverse, hostname, url
	 * and updated_at are required, and each throws JSONException when absent.
	 */
	public final synchronized String parseSite(JSONObject obj)
			throws JSONException, NullPointerException {
		// Cleared first, so a failure before site_id is read leaves no id from the previous site.
		iSiteId = null;
		JSONObject rootObj = obj;

		if (rootObj == null) {
			if (responseString == null) {
				throw new NullPointerException();
			} else {
				rootObj = new JSONObject(responseString);
			}
		}

		sitesjObject = rootObj.getJSONObject("info");
		iSiteId = sitesjObject.getString("site_id");
		vName = sitesjObject.getString("name");
		// Double quotes become spaces, so a name written as My "Blog" is stored as My  Blog with a
		// trailing space.
		vName = vName.replace('"', ' ');
		iPrimary = (sitesjObject.getBoolean("primary")) ? 1 : 0;
		iPrivate = (sitesjObject.getBoolean("private")) ? 1 : 0;
		iGroup = (sitesjObject.getBoolean("is_group")) ? 1 : 0;
		// Maps the flag to a sort direction stored in iReverseOrder: true gives "ASC", false gives
		// "DESC".
		iReverseOrderPost = (sitesjObject.getBoolean("view_posts_in_reverse")) ? "ASC"
				: "DESC";
		// A site without member.info.secret does not fail the parse, and stores an empty secret.
		secret = "";
		try {
			secret = rootObj.getJSONObject("member").getJSONObject("info")
					.getString("secret");
		} catch (Exception e) {
		}
		// Reset before the attempt so a missing or non-integer post_permission stores 0 rather
		// than the previous site's value.
		iPostPermission = 0;
		try {
			iPostPermission = sitesjObject.getInt("post_permission");
		} catch (Exception e) {

		}
		vHostName = sitesjObject.getString("hostname");
		vHostName = vHostName.replace('"', ' ');
		vUrl = sitesjObject.getString("url");
		dUpdatedDate = sitesjObject.getString("updated_at");
		// Counts rows with this id to choose between INSERT and UPDATE.
		int count = GlobalDataSource.getInstance().databaseControl
				.getTotalCount("SELECT iSiteId FROM sites WHERE iSiteId = '"
						+ quote(iSiteId) + "' ");
		// chkSite only changes the mark: '1' keeps the row through the delete in parse(), while
		// '0' leaves it to be removed by the next parse() pass unless that pass marks it.
		if (chkSite) {
			if (count == 0) {
				// isGroup is written as a quoted "1" or "0", unlike the bare numbers of iPrimary
				// and iPrivate.
				GlobalDataSource.getInstance().databaseControl.db
						.execSQL("INSERT INTO sites (iSiteId, vName, iPrimary, iPrivate, iPostPermission, vHostName, vUrl, dUpdatedDate, iUpdated, isGroup,iReverseOrder, vSecret) VALUES ('"
								+ quote(iSiteId)
								+ "', \""
								+ dquote(vName)
								+ "\", "
								+ iPrimary
								+ ", "
								+ iPrivate
								+ ", "
								+ iPostPermission
								+ ", \""
								+ dquote(vHostName)
								+ "\", \""
								+ dquote(vUrl)
								+ "\", \""
								+ dquote(dUpdatedDate)
								+ "\", '1', \""
								+ iGroup
								+ "\",\"" + iReverseOrderPost + "\", \""
								+ dquote(secret) + "\")  ");
			} else {
				GlobalDataSource.getInstance().databaseControl.db
						.execSQL("UPDATE sites SET iSiteId = '"
								+ quote(iSiteId)
								+ "', vName = \""
								+ dquote(vName)
								+ "\", iPrimary = "
								+ iPrimary
								+ ", iPrivate = "
								+ iPrivate
								+ ", iPostPermission = "
								+ iPostPermission
								+ ", vHostName = \""
								+ dquote(vHostName)
								+ "\", vUrl = \""
								+ dquote(vUrl)
								+ "\", dUpdatedDate = \""
								+ dquote(dUpdatedDate)
								+ "\", iUpdated = '1', isGroup = \""
								+ iGroup
								+ "\" , iReverseOrder = \""
								+ iReverseOrderPost + "\", vSecret = \""
								+ dquote(secret) + "\" WHERE iSiteId = '"
								+ quote(iSiteId) + "' ");
			}
		} else {
			// Same writes as above, with iUpdated = '0'.
			if (count == 0) {
				GlobalDataSource.getInstance().databaseControl.db
						.execSQL("INSERT INTO sites (iSiteId, vName, iPrimary, iPrivate, iPostPermission, vHostName, vUrl, dUpdatedDate, iUpdated, isGroup,iReverseOrder, vSecret) VALUES ('"
								+ quote(iSiteId)
								+ "', \""
								+ dquote(vName)
								+ "\", "
								+ iPrimary
								+ ", "
								+ iPrivate
								+ ", "
								+ iPostPermission
								+ ", \""
								+ dquote(vHostName)
								+ "\", \""
								+ dquote(vUrl)
								+ "\", \""
								+ dquote(dUpdatedDate)
								+ "\", '0', \""
								+ iGroup
								+ "\",\"" + iReverseOrderPost + "\", \""
								+ dquote(secret) + "\")  ");
			} else {
				GlobalDataSource.getInstance().databaseControl.db
						.execSQL("UPDATE sites SET iSiteId = '"
								+ quote(iSiteId)
								+ "', vName = \""
								+ dquote(vName)
								+ "\", iPrimary = "
								+ iPrimary
								+ ", iPrivate = "
								+ iPrivate
								+ ", iPostPermission = "
								+ iPostPermission
								+ ", vHostName = \""
								+ dquote(vHostName)
								+ "\", vUrl = \""
								+ dquote(vUrl)
								+ "\", dUpdatedDate = \""
								+ dquote(dUpdatedDate)
								+ "\", iUpdated = '0', isGroup = \""
								+ iGroup
								+ "\",iReverseOrder = \""
								+ iReverseOrderPost + "\", vSecret = \""
								+ dquote(secret) + "\" WHERE iSiteId = '"
								+ quote(iSiteId) + "' ");
			}
		}
		return iSiteId;

	}

}
