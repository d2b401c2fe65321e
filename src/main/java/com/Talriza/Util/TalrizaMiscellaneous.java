package com.Talriza.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image, file and time helpers. The cached-image lookups need the Context constructor: images are
 * cached in the app's files directory, named as TalrizaWorkerThread saves them. Upload copies go
 * to Code.pathName, also the files directory, since the cache directory is cleared on every screen
 * start.
 */
public class TalrizaMiscellaneous {

	private Context context;

	public TalrizaMiscellaneous() {
	}

	public TalrizaMiscellaneous(Context context) {
		this.context = context;
	}

	// This function check Network connectivity
	public static boolean isNetworkConnAvailable(Context context) {
		return new RegisterInputValidation(context).isNetworkConnAvailable();
	}

	/**
	 * Downloads and decodes an image; blocking, so call it off the main thread.
	 * 
	 * @return the image, or null on any failure
	 */
	public Bitmap getImageFromServer(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(Code.serverURL(url)).openConnection();
			try {
				InputStream in = connection.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isFileExists(String url) {
		return TalrizaWorkerThread.getImageFile(context.getFilesDir().getPath(), url).exists();
	}

	/**
	 * @return the cached image of url, or null if it is missing or can't be decoded
	 */
	public Bitmap getImageFromLocal(String url) {
		return BitmapFactory.decodeFile(TalrizaWorkerThread.getImageFile(context.getFilesDir().getPath(), url).getPath());
	}

	/**
	 * How long ago date was, e.g. "just now", "1 minute ago", "2 hours ago", "3 days ago". A date
	 * in the future counts as just now.
	 */
	public String getTimeDifferenceString(Date date) {
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "just now";
		} else if (minutes < 60) {
			return ago(minutes, "minute");
		} else if (minutes < 24 * 60) {
			return ago(minutes / 60, "hour");
		}
		return ago(minutes / (24 * 60), "day");
	}

	private static String ago(long count, String unit) {
		return count + " " + unit + (count == 1 ? "" : "s") + " ago";
	}

	/**
	 * Now, in the pattern the post list parses, e.g. "Tue, 05 Mar 2024 14:03:09 +0100".
	 */
	public String getFormattedTimeString() {
		return new SimpleDateFormat("E, dd MMM yyy HH:mm:ss Z", Locale.US).format(new Date());
	}

	/**
	 * Copies the stream, which is closed, to a new file for upload. The caller deletes it.
	 * 
	 * @param uri the content uri of the image, not used
	 * @return the new file's path
	 */
	public String copyToFile(FileInputStream in, String uri) throws IOException {
		try {
			File file = File.createTempFile("Talriza", ".jpg", new File(Code.pathName));
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
			return file.getPath();
		} finally {
			in.close();
		}
	}

	/**
	 * Writes the image for upload at the chosen quality: 0 copies the original stream as is, 1
	 * scales it to 1000 pixels on the long side and 2 to 500 (never up), saved as JPEG.
	 * 
	 * @param bitmap the full image
	 * @param name the image's display name, which ends the new file's name (as .jpg)
	 * @param uri the image's content uri
	 * @param in the original image file, closed here
	 * @return the new file's path; the caller deletes it
	 */
	public String writeAtQuality(int quality, Bitmap bitmap, String name, String uri, FileInputStream in) throws IOException {
		if (quality == 0) {
			return copyToFile(in, uri);
		}
		in.close();

		int max = (quality == 1) ? 1000 : 500;
		float scale = Math.min(1f, (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);

		String base = name.replaceFirst("\\.\\w+$", "");
		File file = File.createTempFile("Talriza", "_" + base + ".jpg", new File(Code.pathName));
		FileOutputStream out = new FileOutputStream(file);
		try {
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file.getPath();
	}
}
