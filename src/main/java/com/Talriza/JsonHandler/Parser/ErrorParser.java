/*
 * Pulls the "message" string out of a JSON error response, returning null when the text is not a
 * JSON object or has no such key.
 */
package com.Talriza.JsonHandler.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorParser {

	private String responseString = "";
	
	public ErrorParser(String responseStr)
	{
		this.responseString = responseStr;
	}
	
	public final String parse()
	{
		String message = null;
		
		try 
		{
			JSONObject responseObject = new JSONObject(responseString);
			
			message = responseObject.getString("message");
				
		} 
		catch (JSONException je) { }
		catch (Exception e) { } 

		return message;
	}
}
