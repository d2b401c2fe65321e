package com.Talriza.Util;

/**
 * Values shared across screens, controllers and requests. The screens fill them in: PASSWORD at
 * login or registration, DEVICE_ID from the device's ANDROID_ID, pathName with the app's files
 * directory (where upload copies are written, see TalrizaMiscellaneous).
 */
public class Code {

	public static String PASSWORD;

	public static String DEVICE_ID;

	public static String pathName;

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
