package com.Talriza.Util;

import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.net.Uri;

import com.Talriza.DataBinder.Callback;

/**
 * Downloads one image, saves it under dirPath and hands it to the callback as a UrlBitmap. A
 * failed download gives no callback; a failed save only leaves the image uncached.
 */
public class TalrizaWorkerThread implements Runnable {

	private String url;
	private Callback cb;
	private String dirPath;

	public TalrizaWorkerThread(String url, Callback cb, String dirPath) {
		this.url = url;
		this.cb = cb;
		this.dirPath = dirPath;
	}

	/**
	 * The cached file of url under dirPath: the encoded url is the name, so each url has its own.
	 * TalrizaMiscellaneous looks images up the same way.
	 */
	static File getImageFile(String dirPath, String url) {
		return new File(dirPath, Uri.encode(url));
	}

	public void run() {
		Bitmap bitmap = new TalrizaMiscellaneous().getImageFromServer(url);
		if (bitmap == null) {
			return;
		}

		// Written to a temp name of this thread first, so a reader never finds a half-written image,
		// even while another thread fetches the same url.
		File file = getImageFile(dirPath, url);
		File temp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
		try {
			FileOutputStream out = new FileOutputStream(temp);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			temp.renameTo(file);
		} catch (Exception e) {
			temp.delete();
		}

		cb.onComplete(new UrlBitmap(url, bitmap));
	}

	/**
	 * A downloaded image with the url it came from.
	 */
	public static class UrlBitmap {
		public String url;
		public Bitmap mBitmap;

		public UrlBitmap(String url, Bitmap mBitmap) {
			this.url = url;
			this.mBitmap = mBitmap;
		}
	}
}
