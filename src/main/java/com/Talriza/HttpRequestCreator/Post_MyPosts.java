/*
 * Builds the form fields for creating a post and can append each media entry to a tempposts row,
 * whose text the second constructor turns back into fields. Every constructor adds title, source
 * "13", body, private, autopost, latitude, longitude and tags in that order, then numbered
 * media[i] fields, then site_id when it is not null. The list constructors turn each media map
 * into a data string and, unless tempposts_id is -1, append "|media[i],<data>" to that row's media
 * column. The third constructor also copes with a null activity and ends with parent_id.
 */
package com.Talriza.HttpRequestCreator;

import android.app.Activity;
import android.content.ContentResolver;
import android.util.DisplayMetrics;

import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.Screens.NewPostScreen;
import com.Talriza.Util.TalrizaMiscellaneous;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.NameValuePair;

public class Post_MyPosts {
	private List<NameValuePair> mListNameValuePair;
	/**
	 * Activity used only to read the display size that decides how much image data each media
	 * entry carries.
	 */
	private Activity mContext;
	private long tempposts_id;
	private TalrizaMiscellaneous talrizaMiscellaneous;

	/**
	 * mediaList must not be null, and every map needs a "type" value; a missing "type", or a
	 * missing "url" on a non-image entry, throws NullPointerException out of the constructor.
	 */
	public Post_MyPosts(String title, String body, String isPrivate,
			String doAutopost, String latitude, String longitude, String tags,
			List<HashMap<String, Object>> mediaList, String site_id,
			ContentResolver cr, Activity c, long tempposts_id) {

		mContext = c;

		talrizaMiscellaneous = new TalrizaMiscellaneous();

		mListNameValuePair = new Vector<NameValuePair>();

		NameValuePair mNameValuePair = new NameValuePair("title", title);
		mListNameValuePair.add(mNameValuePair);

		NameValuePair mNameValuePair1 = new NameValuePair("source", "13");
		mListNameValuePair.add(mNameValuePair1);

		NameValuePair mNameValuePair2 = new NameValuePair("body", body);
		mListNameValuePair.add(mNameValuePair2);

		NameValuePair mNameValuePair3 = new NameValuePair("private", isPrivate);
		mListNameValuePair.add(mNameValuePair3);

		NameValuePair mNameValuePair4 = new NameValuePair("autopost",
				doAutopost);
		mListNameValuePair.add(mNameValuePair4);

		NameValuePair mNameValuePair5 = new NameValuePair("latitude", latitude);
		mListNameValuePair.add(mNameValuePair5);

		NameValuePair mNameValuePair6 = new NameValuePair("longitude",
				longitude);
		mListNameValuePair.add(mNameValuePair6);

		NameValuePair mNameValuePair7 = new NameValuePair("tags", tags);
		mListNameValuePair.add(mNameValuePair7);

		int len = mediaList.size();

		if (len > 0) {

			for (int i = 0; i < len; i++) {

				HashMap<String, Object> _filedata = mediaList.get(i);
				String dataString = null;
				// equalsIgnoreCase means "Image" or "IMAGE" also take the image branch.
				if (_filedata.get("type").toString()
						.equalsIgnoreCase("image")) {

					// Any exception here, such as a missing "iQuality" or "name" on a large screen
					// or a null activity, leaves dataString null, so the entry is dropped.
					try {
						DisplayMetrics metrics = new DisplayMetrics();
						mContext.getWindowManager().getDefaultDisplay()
								.getMetrics(metrics);

						// Small screens send only the image uri, larger ones add quality and name
						if (metrics.widthPixels <= 320
								&& metrics.heightPixels <= 480) {
							dataString = "|Postrous_image|"
									+ _filedata.get("uri");
						} else {
							dataString = "|Postrous_image|"
									+ _filedata.get("uri")
									+ "|Talriza_iQuality|"
									+ _filedata.get("iQuality").toString()
									+ "|Talriza_iQuality|"
									+ _filedata.get("name").toString();

						}
					} catch (Exception e) {
					}

				} else {
					dataString = _filedata.get("url").toString();
				}
				// A dropped entry still uses up its index, so if entry 1 fails the keys sent are
				// media[0] and media[2].
				if (dataString != null) {
					NameValuePair mNameValuePair8 = new NameValuePair(
							"media[" + i + "]", dataString);
					// -1 means there is no tempposts row to update. The text is appended with
					// SQLite's || operator, so the column must already hold text, since NULL ||
					// text stays NULL. The write happens before the pair is added, so a failing
					// execSQL leaves the constructor without adding this field.
					if (tempposts_id != -1) {
						GlobalDataSource
								.getInstance().databaseControl.db
								.execSQL("UPDATE tempposts SET media = media || ? WHERE rowid = ?",
										new Object[] {
												"|media[" + i + "]," + dataString,
												tempposts_id });
					}
					mListNameValuePair.add(mNameValuePair8);
				}

			}

		}
		// site_id is optional and, when given, comes after all media fields.
		if (site_id != null) {
			NameValuePair mNameValuePair8 = new NameValuePair("site_id", site_id);
			mListNameValuePair.add(mNameValuePair8);
		}

	}

	/**
	 * Rebuilds the fields from media text stored earlier. Unlike the list constructor, it reads no
	 * display metrics and cannot drop entries because of missing map keys.
	 */
	public Post_MyPosts(String title, String body, String isPrivate,
			String doAutopost, String latitude, String longitude, String tags,
			String storedMedia, String site_id, ContentResolver cr, Activity c,
			long tempposts_id) {

		mContext = c;

		talrizaMiscellaneous = new TalrizaMiscellaneous();

		mListNameValuePair = new Vector<NameValuePair>();

		NameValuePair mNameValuePair = new NameValuePair("title", title);
		mListNameValuePair.add(mNameValuePair);

		NameValuePair mNameValuePair1 = new NameValuePair("source", "13");
		mListNameValuePair.add(mNameValuePair1);

		NameValuePair mNameValuePair2 = new NameValuePair("body", body);
		mListNameValuePair.add(mNameValuePair2);

		NameValuePair mNameValuePair3 = new NameValuePair("private", isPrivate);
		mListNameValuePair.add(mNameValuePair3);

		NameValuePair mNameValuePair4 = new NameValuePair("autopost",
				doAutopost);
		mListNameValuePair.add(mNameValuePair4);

		NameValuePair mNameValuePair5 = new NameValuePair("latitude", latitude);
		mListNameValuePair.add(mNameValuePair5);

		NameValuePair mNameValuePair6 = new NameValuePair("longitude",
				longitude);
		mListNameValuePair.add(mNameValuePair6);

		NameValuePair mNameValuePair7 = new NameValuePair("tags", tags);
		mListNameValuePair.add(mNameValuePair7);

		// Here the media arrive as the tempposts.media text the list constructor wrote, one
		// "|media[i],<data>" piece per entry, and each data is sent as given, with no database
		// update.
		if (storedMedia != null && storedMedia.trim().length() > 0) {

			// For "|media[0],a|media[2],b" the split gives "", "a", "b", so the fields become
			// media[1]=a and media[2]=b: numbers come from piece positions, not from the stored
			// indices.
			String _split_str[] = storedMedia.split("\\|media\\[\\d+\\],");

			int len = _split_str.length;

			for (int i = 0; i < len; i++) {

				// Blank pieces are skipped but keep their index: the text before the first piece
				// is blank, so the first entry is media[1].
				if (_split_str[i] != null && _split_str[i].trim().length() > 0) {

					NameValuePair mNameValuePair8 = new NameValuePair(
							"media[" + i + "]", _split_str[i]);
					mListNameValuePair.add(mNameValuePair8);
				}
			}

		}
		if (site_id != null) {
			NameValuePair mNameValuePair8 = new NameValuePair("site_id", site_id);
			mListNameValuePair.add(mNameValuePair8);
		}
	}

	/**
	 * Reply form: the same as the list constructor, except that the title is the literal "title"
	 * and postId is sent as "parent_id" after everything else.
	 */
	public Post_MyPosts(String body, String isPrivate, String doAutopost,
			String latitude, String longitude, String tags,
			List<HashMap<String, Object>> mediaList, String site_id,
			ContentResolver cr, NewPostScreen c, long tempposts_id, int postId) {

		// A NewPostScreen is kept in the Activity field; a null value is handled when reading
		// metrics below.
		mContext = c;

		talrizaMiscellaneous = new TalrizaMiscellaneous();

		mListNameValuePair = new Vector<NameValuePair>();

		NameValuePair mNameValuePair = new NameValuePair("title", "title");
		mListNameValuePair.add(mNameValuePair);

		NameValuePair mNameValuePair1 = new NameValuePair("source", "13");
		mListNameValuePair.add(mNameValuePair1);

		NameValuePair mNameValuePair2 = new NameValuePair("body", body);
		mListNameValuePair.add(mNameValuePair2);

		NameValuePair mNameValuePair3 = new NameValuePair("private", isPrivate);
		mListNameValuePair.add(mNameValuePair3);

		NameValuePair mNameValuePair4 = new NameValuePair("autopost",
				doAutopost);
		mListNameValuePair.add(mNameValuePair4);

		NameValuePair mNameValuePair5 = new NameValuePair("latitude", latitude);
		mListNameValuePair.add(mNameValuePair5);

		NameValuePair mNameValuePair6 = new NameValuePair("longitude",
				longitude);
		mListNameValuePair.add(mNameValuePair6);

		NameValuePair mNameValuePair7 = new NameValuePair("tags", tags);
		mListNameValuePair.add(mNameValuePair7);

		int len = mediaList.size();

		if (len > 0) {

			for (int i = 0; i < len; i++) {

				HashMap<String, Object> _filedata = mediaList.get(i);
				String dataString = null;
				if (_filedata.get("type").toString()
						.equalsIgnoreCase("image")) {

					try {
						DisplayMetrics metrics = new DisplayMetrics();
						// With a null activity the metrics stay 0 by 0, which passes the 320 by
						// 480 test, so images are sent as the uri alone.
						if (mContext != null) {
							mContext.getWindowManager().getDefaultDisplay()
									.getMetrics(metrics);
						}

						if (metrics.widthPixels <= 320
								&& metrics.heightPixels <= 480) {
							dataString = "|Postrous_image|"
									+ _filedata.get("uri");
						} else {
							dataString = "|Postrous_image|"
									+ _filedata.get("uri")
									+ "|Talriza_iQuality|"
									+ _filedata.get("iQuality").toString()
									+ "|Talriza_iQuality|"
									+ _filedata.get("name").toString();

						}
					} catch (Exception e) {
					}
				} else {
					dataString = _filedata.get("url").toString();
				}

				if (dataString != null) {
					NameValuePair mNameValuePair8 = new NameValuePair(
							"media[" + i + "]", dataString);
					if (tempposts_id != -1) {
						GlobalDataSource
								.getInstance().databaseControl.db
								.execSQL("UPDATE tempposts SET media = media || ? WHERE rowid = ?",
										new Object[] {
												"|media[" + i + "]," + dataString,
												tempposts_id });
					}
					mListNameValuePair.add(mNameValuePair8);
				}
			}

		}
		if (site_id != null) {
			NameValuePair mNameValuePair8 = new NameValuePair("site_id", site_id);
			mListNameValuePair.add(mNameValuePair8);
		}

		// postId 42 becomes "42"; parent_id is added even when no media or site_id are present.
		NameValuePair mNameValuePair8 = new NameValuePair("parent_id", ""
				+ postId);
		mListNameValuePair.add(mNameValuePair8);

	}

	/**
	 * Returns the live Vector, so fields a caller adds to it are sent too.
	 */
	public final List<NameValuePair> getRequestParams() {
		return mListNameValuePair;
	}
}
