/*
 * Handles a registration response: the "info" object goes to the profile parser, then the "sites"
 * array goes to GetMySitesParser in registration mode, whose result is returned.
 */
package com.Talriza.JsonHandler.Parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationParser {

	private String responseString = "";
	JSONObject mObject = null;

	JSONObject infoObject = null;
	GetMyProfileParser myProfileParser = null;

	JSONArray sitesArray = null;
	GetMySitesParser mySitesParser = null;

	public RegistrationParser(String response) {
		responseString = response;

	}

	/**
	 * Returns null when both steps succeed. Any exception thrown here yields the response's
	 * "message" field, or the time-out text when the response is not a JSON object or has no
	 * message. A null response gives the connection error text.
	 */
	public final synchronized String parse() {

		if (responseString != null) {
			try {
				mObject = new JSONObject(responseString);
				infoObject = mObject.getJSONObject("info");
				myProfileParser = new GetMyProfileParser(infoObject
						.toString());
				myProfileParser.parse();
				infoObject = null;

				sitesArray = mObject.getJSONArray("sites");
				mObject = null;
				mySitesParser = new GetMySitesParser(sitesArray, true);
				sitesArray = null;

				return mySitesParser.parse();
			} catch (Exception e) {
				JSONObject errorObject = null;
				try {
					errorObject = new JSONObject(responseString);
					return errorObject.getString("message");
				} catch (JSONException ex) {
					return "Connection has been timed out. Please try again!";
				}
			}
		} else {
			return "Error in setting the connection with server...";
		}
	}

}
