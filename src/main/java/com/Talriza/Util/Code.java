package com.Talriza.Util;

/**
 * Values shared across screens, controllers and requests. The screens fill them in: PASSWORD at
 * login or registration, DEVICE_ID from the device's ANDROID_ID, pathName with the app's files
 * directory (where upload copies are written, see TalrizaMiscellaneous).
 */
public class Code {

	/** Empty until a login or registration: the headless user's profile is saved with it. */
	public static String PASSWORD = "";

	public static String DEVICE_ID;

	public static String pathName;

	/**
	 * Points a URL of the server at the base URL that the system property talriza.server gives
	 * (e.g. http://127.0.0.1:8080). Without the property, the hosts named in the code stay.
	 */
	public static String serverURL(String url) {
		String server = System.getProperty("talriza.server");
		if (server == null || url == null) {
			return url;
		}
		return url.replaceFirst("^https?://(api\\.)?talriza\\.com", server);
	}

	/**
	 * API codes; HttpRequestResponseBinder implements it, no constant is read yet.
	 */
	public interface APICode {
	}

	/**
	 * Server URLs; HttpRequestResponseBinder implements it, no constant is read yet.
	 */
	public interface URLS {
	}
}
