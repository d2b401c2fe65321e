/*
 * Composer tests run against the ServerTest server through AppRun. They cover a new post's space,
 * tags, privacy and place; the photo quality chosen in the settings tab on a large screen against
 * the unchanged file on a small one; a failed upload resent by tapping it; a list cursor surviving
 * another thread's database access; a reply to a group post; posting without an account with the
 * server up and down; shared text and photos; and attachment limits, removal and a discarded
 * draft. Gallery is a content provider the tests fill with temporary files under the media
 * authority, so picked uris resolve to them.
 */
package com.Talriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.HttpHandler.HttpRequest;
import com.Talriza.HttpRequestCreator.Post_MyGroup;
import com.Talriza.HttpRequestCreator.Post_MySite;
import com.Talriza.HttpRequestCreator.Post_MyPosts;
import com.Talriza.Screens.LoginScreen;
import com.Talriza.Screens.NewPostScreen;
import com.Talriza.Screens.VideoScreen;
import com.Talriza.Service.DatabaseService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ComposerTest extends ServerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void newPostGoesToThePickedSpaceWithItsTagsPrivacyAndPlace() throws Exception
	{
		Activity home = home();
		// Creates the space trips on the server through the app's own request classes, outside the
		// screens, and keeps the site_id it returns.
		String trips = new JSONObject(new HttpRequest("https://talriza.com/phone2/site", new Post_MySite("trips", null, null, "1").getRequestParams()).doPost()).getJSONObject("info").getString("site_id");
		// Gives trips an external blog; after trips is picked, the AutoPost checkbox is expected
		// to show, already checked.
		server.addExternal(trips, "Blog", "http://blog.example/");
		// An earlier post tagged travel in trips gives the tag picker below an entry to choose.
		new HttpRequest("https://api.talriza.com/phone2/upload", new Post_MyPosts("Old", "", "0", "0", "", "", "travel", (String) null, trips, null, null, -1).getRequestParams()).doMultipartPost(null);
		// Refresh starts DatabaseService; waiting for both spaces and for the sync to end keeps
		// later reads off a database still being written.
		AppRun.menu(AppRun.shown(AppRun.shown(home)), R.id.menu_refresh);
		AppRun.waitUntil(() -> spaces(home).size() == 2 && !DatabaseService.isRunning);

		AppRun.shown(AppRun.shown(home)).findViewById(R.id.sitelist_newPostButton).performClick();
		NewPostScreen post = (NewPostScreen) AppRun.follow();
		// With no title and no message, send is refused with a toast.
		post.newpost_sendButton.performClick();
		assertEquals("Title/ Message cannot be blank", ShadowToast.getTextOfLatestToast());

		// Before a space is picked, the AutoPost checkbox is not shown.
		post.findViewById(R.id.infoButton).performClick();
		AppRun.idle();
		assertTrue(!post.newpost_autopostCheckBox.isShown());
		// A touch on the space field opens the space selector; cancelling it, as Back would, must
		// still let the next touch open a new one.
		post.newpost_siteEditText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AlertDialog backedOut = ShadowAlertDialog.getLatestAlertDialog();
		backedOut.cancel();
		AppRun.idle();
		post.newpost_siteEditText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue("the selector opens again", ShadowAlertDialog.getLatestAlertDialog() != backedOut);
		// Item 1 is trips, as the next assertion confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("trips", post.newpost_siteEditText.getText().toString());
		assertTrue(post.newpost_autopostCheckBox.isShown() && post.newpost_autopostCheckBox.isChecked());
		// Marking the post private unchecks and disables AutoPost, which is why the server records
		// no autoposts for it at the end.
		post.newpost_privateCheckBox.performClick();
		assertTrue(!post.newpost_autopostCheckBox.isChecked() && !post.newpost_autopostCheckBox.isEnabled());
		post.findViewById(R.id.newpost_tagImgView).performClick();
		// Item 0 of the tag list is travel; the negative button closes the picker, and the typed
		// ", food" gives the tags ["travel","food"].
		ListView tags = ShadowAlertDialog.getLatestAlertDialog().getListView();
		tags.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.idle();
		post.newpost_tagEditText.append(", food");
		Location place = new Location("network");
		place.setLatitude(48.5);
		place.setLongitude(2.25);
		// The composer reads the network provider's last known fix and sends it as latitude 48.5
		// and longitude 2.25.
		shadowOf((LocationManager) post.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("network", place);
		post.newpost_titleEditText.setText("Hello");
		post.newpost_msgEditText.setText("From the road");
		post.newpost_sendButton.performClick();
		// Right after send, the post waits in tempposts under trips before the upload thread sends
		// it.
		assertEquals(1, queued("Hello", trips));

		// Sending brings up the home screen; uploaded then waits for the server copy and for the
		// list row.
		Activity after = AppRun.follow();
		JSONObject sent = uploaded(after, "Hello");
		assertEquals(trips, sent.getString("site_id"));
		assertEquals("From the road", sent.getString("body"));
		assertEquals("[\"travel\",\"food\"]", sent.getJSONArray("tags").toString());
		assertEquals(true, sent.getBoolean("private"));
		assertEquals("48.5 2.25", sent.getString("latitude") + " " + sent.getString("longitude"));
		// No autoposts, because the post went out private.
		assertEquals(0, server.autoposts(sent.getString("post_id")).size());
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void photoOnALargeScreenIsSentAtTheChosenQualityAndAVideoOpensItsScreen() throws Exception
	{
		Activity home = home();
		Gallery gallery = Robolectric.setupContentProvider(Gallery.class, "media");
		Uri photo = gallery.add("images", photo(1200, 800));
		// 3072 zero bytes, shown in the attachment list as 3.00 KB (3072 / 1024).
		Uri video = gallery.add("video", file("clip.mp4", 3072));
		((TabActivity) home).getTabHost().setCurrentTab(1);
		AppRun.idle();
		ExpandableListView quality = (ExpandableListView) AppRun.shown(AppRun.shown(home)).findViewById(R.id.settingscreen_expandablephotolist);
		// Child 2 of group 0 is the quality whose result is checked at the end: the 1200x800 photo
		// comes back 500 wide, scale 500/1200, so 800 × 0.4167 = 333.3 rounds to 333.
		quality.getExpandableListAdapter().getChildView(0, 2, true, null, quality).performClick();
		((TabActivity) home).getTabHost().setCurrentTab(0);
		AppRun.shown(AppRun.shown(home)).findViewById(R.id.sitelist_newPostButton).performClick();
		NewPostScreen post = (NewPostScreen) AppRun.follow();
		pick(post, photo);
		pick(post, video);
		post.findViewById(R.id.newpost_attachButton_li).performClick();
		AppRun.idle();
		List<String> rows = AppRun.rows(post.newpost_attachListView);
		// Row 1 is the video, with its size shown as 3.00 KB.
		assertEquals("Video_002.3gp|3.00 KB", rows.get(1));
		// Tapping the video row opens VideoScreen with the path from the provider's _data column.
		post.newpost_attachListView.performItemClick(null, 1, 1);
		Activity player = AppRun.follow();
		assertEquals(VideoScreen.class, player.getClass());
		assertEquals(gallery.files.get(video).getPath(), player.getIntent().getStringExtra("file"));
		post.findViewById(R.id.writeButton).performClick();
		AppRun.idle();
		post.newpost_titleEditText.setText("Pictures");
		post.newpost_sendButton.performClick();
		Activity after = AppRun.follow();
		JSONObject sent = uploaded(after, "Pictures");
		// Only the photo counts as an image part.
		assertEquals("1", sent.getString("image_parts_count"));
		// Fetches the medium thumbnail from the URL the server stored and decodes it to check its
		// size.
		byte[] got = new URL(sent.getString("thumbnail_url_medium")).openStream().readAllBytes();
		BufferedImage low = ImageIO.read(new ByteArrayInputStream(got));
		assertEquals("500x333", low.getWidth() + "x" + low.getHeight());
	}

	@Test
	public void photoOnASmallScreenIsSentAsTaken() throws Exception
	{
		Activity home = home();
		Gallery gallery = Robolectric.setupContentProvider(Gallery.class, "media");
		Uri photo = gallery.add("images", photo(1200, 800));
		AppRun.shown(AppRun.shown(home)).findViewById(R.id.sitelist_newPostButton).performClick();
		NewPostScreen post = (NewPostScreen) AppRun.follow();
		pick(post, photo);
		post.newpost_titleEditText.setText("Small");
		post.newpost_sendButton.performClick();
		Activity after = AppRun.follow();
		byte[] got = new URL(uploaded(after, "Small").getString("thumbnail_url_medium")).openStream().readAllBytes();
		// On a small screen the uploaded bytes equal the gallery file byte for byte, as a plain
		// copy of the stream gives.
		assertTrue(Arrays.equals(Files.readAllBytes(gallery.files.get(photo).toPath()), got));
	}

	@Test
	public void uploadThatFailedIsSentAgainWithItsPhotoAndVideoWhenTapped() throws Exception
	{
		Activity home = home();
		Gallery gallery = Robolectric.setupContentProvider(Gallery.class, "media");
		Uri photo = gallery.add("images", photo(640, 480));
		Uri video = gallery.add("video", file("clip.mp4", 3072));
		ListView spaces = (ListView) AppRun.shown(AppRun.shown(home)).findViewById(R.id.sitelist_siteListView);
		AppRun.tap(spaces, 0);
		AppRun.shown(AppRun.shown(home)).findViewById(R.id.postlist_newPostButton).performClick();
		NewPostScreen post = (NewPostScreen) AppRun.follow();
		pick(post, photo);
		pick(post, video);
		post.newpost_titleEditText.setText("Trip");
		// Nothing listens on port 1 of localhost, so the upload fails and the row turns into a
		// failed entry.
		System.setProperty("talriza.server", "http://127.0.0.1:1");
		post.newpost_sendButton.performClick();
		Activity after = AppRun.follow();
		AppRun.waitUntil(() -> posts(after).toString().contains("Upload failed - tap to restart"));

		// With the server reachable again, a tap on the failed row may resend it.
		System.setProperty("talriza.server", server.baseUrl());
		ListView list = (ListView) AppRun.shown(AppRun.shown(after)).findViewById(R.id.postlist_postListView);
		// Tapped while another upload runs, it waits for that one, and goes when tapped again
		GlobalDataSource.getInstance().isPrevPostUploading = true;
		AppRun.tap(list, 0);
		// Gives the tapped upload time to start if it were going to; the row must still read
		// pending and the server must not hold the post.
		Thread.sleep(500);
		AppRun.idle();
		assertTrue(posts(after).toString(), posts(after).get(0).startsWith("Trip|Upload pending"));
		assertNull(serverPost("Trip"));
		GlobalDataSource.getInstance().isPrevPostUploading = false;
		// The second tap calls performItemClick directly rather than AppRun.tap, so the main
		// thread is not run while awaitUpload waits.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		awaitUpload("Trip");
		// The server kept both parts: the video's 3072 bytes and the photo's exact file length, so
		// this 640x480 photo went unscaled.
		List<Integer> sizes = server.uploads(uploaded(after, "Trip").getString("post_id"));
		assertEquals(2, sizes.size());
		assertTrue(sizes.toString(), sizes.contains(3072) && sizes.contains((int) gallery.files.get(photo).length()));
	}

	@Test
	public void aListsCursorStaysReadableWhenAnUploadTakesTheDatabase() throws Exception
	{
		// Opens a cursor on the singleton's shared connection; another thread then asks for the
		// instance, as an upload does, and the cursor must still count its row afterwards.
		Cursor rows = DatabaseControl.getInstance(RuntimeEnvironment.getApplication(), "Talriza").db.rawQuery("SELECT 1", null);
		Thread upload = new Thread(() -> DatabaseControl.getInstance(RuntimeEnvironment.getApplication(), "Talriza"));
		upload.start();
		upload.join();
		assertEquals(1, rows.getCount());
	}

	@Test
	public void replyFromAGroupPostIsStoredUnderThatPost() throws Exception
	{
		Activity home = home();
		// Creates the group Family and posts Dinner into it through the app's request classes,
		// outside the screens.
		String group = new JSONObject(new HttpRequest("https://talriza.com/phone2/site", new Post_MyGroup("Family", "family", "0").getRequestParams()).doPost()).getJSONObject("info").getString("site_id");
		new HttpRequest("https://api.talriza.com/phone2/upload", new Post_MyPosts("Dinner", "", "0", "0", "", "", "", (String) null, group, null, null, -1).getRequestParams()).doMultipartPost(null);
		AppRun.menu(AppRun.shown(AppRun.shown(home)), R.id.menu_refresh);
		AppRun.waitUntil(() -> spaces(home).size() == 2 && !DatabaseService.isRunning);
		// Row 1 is the group after annspace, and row 0 of its posts is Dinner, whose tap opens the
		// post screen with the Reply menu.
		AppRun.tap((ListView) AppRun.shown(AppRun.shown(home)).findViewById(R.id.sitelist_siteListView), 1);
		AppRun.tap((ListView) AppRun.shown(AppRun.shown(home)).findViewById(R.id.postlist_postListView), 0);
		Activity web = AppRun.follow();
		AppRun.menu(web, R.id.menu_reply);
		NewPostScreen reply = (NewPostScreen) AppRun.follow();
		// A reply has a fixed target, so the space field is hidden.
		assertEquals(View.GONE, reply.findViewById(R.id.SiteEditTextLayout).getVisibility());
		reply.newpost_msgEditText.setText("On my way");
		reply.newpost_sendButton.performClick();
		AppRun.follow();
		// The server counts the reply under Dinner, not as a new post.
		AppRun.waitUntil(() -> serverPost("Dinner").optInt("replies_count") == 1);
	}

	@Test
	public void postWithoutAnAccountMakesAHeadlessSpaceAndAsksToRegister() throws Exception
	{
		// Started with no login, the composer hides the space field.
		NewPostScreen post = (NewPostScreen) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), NewPostScreen.class));
		assertEquals(View.GONE, post.findViewById(R.id.newpost_siteEditText).getVisibility());
		post.newpost_titleEditText.setText("Hi there");
		post.newpost_sendButton.performClick();
		// Sending without an account makes a headless space on the server and brings up the home
		// screen.
		Activity home = AppRun.follow();
		// Advances the main looper clock by a second, running anything posted with up to that
		// delay, so the Please Register dialog shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Please Register", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		AppRun.waitUntil(() -> spaces(home).size() == 1);
		AppRun.tap((ListView) AppRun.shown(AppRun.shown(home)).findViewById(R.id.sitelist_siteListView), 0);
		assertTrue(posts(home).toString(), posts(home).get(0).startsWith("Hi there|Posted by you|"));
		// Looks the headless account up by the app's token and checks that the post reached the
		// server.
		assertEquals("Hi there", server.sites(GlobalDataSource.getInstance().apiToken).getJSONObject(0).getJSONArray("posts").getJSONObject(0).getJSONObject("info").getString("title"));
	}

	@Test
	public void sharedTextWaitsForTheLoginAndASharedPhotoOpensTheComposerAtOnce() throws Exception
	{
		serverUser("ann@example.com", "pw1", "annspace");
		// Shared text with no login is parked in the topost table, and the login screen opens.
		Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this");
		AppRun.start(text.setClass(RuntimeEnvironment.getApplication(), NewPostScreen.class));
		assertEquals(1, count("SELECT * FROM topost WHERE tText = 'Look at this'"));
		LoginScreen login = (LoginScreen) AppRun.shown(AppRun.follow());
		login.login_emailEditText.setText("ann@example.com");
		login.login_passwordEditText.setText("pw1");
		login.findViewById(R.id.login_doneButton).performClick();
		AppRun.follow();
		// After login the home screen starts, then one composer holding the parked text.
		NewPostScreen parked = (NewPostScreen) AppRun.follow();
		assertEquals("Look at this", parked.newpost_msgEditText.getText().toString());
		assertNull("one composer", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Gallery gallery = Robolectric.setupContentProvider(Gallery.class, "media");
		Intent photo = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, gallery.add("images", photo(64, 64)));
		// After a restart the stored login lets a shared photo open the composer at once, with one
		// attachment and the space annspace.
		restartProcess();
		NewPostScreen shared = (NewPostScreen) AppRun.start(photo.setClass(RuntimeEnvironment.getApplication(), NewPostScreen.class));
		assertEquals("1", ((TextView) shared.findViewById(R.id.newpost_attachNum)).getText().toString());
		assertEquals("annspace", shared.newpost_siteEditText.getText().toString());
	}

	@Test
	public void attachmentRulesTooLargePhotoRemovedAttachmentAndDiscardedDraft() throws Exception
	{
		Activity home = home();
		Gallery gallery = Robolectric.setupContentProvider(Gallery.class, "media");
		RandomAccessFile big = new RandomAccessFile(folder.newFile("big.jpg"), "rw");
		// 5 MB plus one byte: the composer refuses it with a toast, and the attach button stays
		// invisible.
		big.setLength(5 * 1024 * 1024 + 1);
		big.close();
		Uri tooBig = gallery.add("images", new File(folder.getRoot(), "big.jpg"));
		Uri photo = gallery.add("images", photo(64, 64));
		// 1536 KB, shown as 1.50 MB in the list and in the total line.
		Uri video = gallery.add("video", file("clip.mp4", 1536 * 1024));
		AppRun.shown(AppRun.shown(home)).findViewById(R.id.sitelist_newPostButton).performClick();
		NewPostScreen post = (NewPostScreen) AppRun.follow();
		pick(post, tooBig);
		assertEquals("File too large to attach", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, post.findViewById(R.id.newpost_attachButton_li).getVisibility());

		pick(post, photo);
		pick(post, video);
		post.findViewById(R.id.newpost_attachButton_li).performClick();
		post.newpost_editButton.performClick();
		AppRun.idle();
		ListView list = post.newpost_attachListView;
		// Deleting row 0, the photo, in edit mode leaves only the video, and the total reads 1.50
		// MB out of 100 MB.
		list.getAdapter().getView(0, null, list).findViewById(R.id.attachList_delete).performClick();
		assertEquals("[Video_001.3gp|1.50 MB|[Delete]]", AppRun.rows(list).toString());
		assertEquals("1.50 MB used out of 100 MB.", post.newpost_attachmentTextView.getText().toString());
		post.newpost_doneButton.performClick();
		assertEquals("1", ((TextView) post.findViewById(R.id.newpost_attachNum)).getText().toString());
		// Cancel asks whether to discard; the left dialog button confirms, and the composer
		// finishes.
		post.newpost_cancelButton.performClick();
		AppRun.tapDialog(R.id.leftbutton);
		assertTrue(post.isFinishing());
	}

	@Test
	public void postWithoutAnAccountWhenTheServerIsDownKeepsTheDraftToSendAgain() throws Exception
	{
		// With the server down and no account, making the headless space fails.
		System.setProperty("talriza.server", "http://127.0.0.1:1");
		NewPostScreen post = (NewPostScreen) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), NewPostScreen.class));
		post.newpost_titleEditText.setText("Hi there");
		post.newpost_sendButton.performClick();
		// No fix was set, so the composer warns about the location and still goes on to send.
		assertTrue(ShadowToast.showedToast("Location not available"));
		AppRun.waitUntil(() -> ShadowToast.showedToast("Error in setting the connection with server..."));
		assertTrue(post.newpost_sendButton.isEnabled() && !post.isFinishing());
		// After the failure the send button is enabled again, the composer stays open and no
		// profile row was saved.
		assertEquals(0, count("SELECT * FROM userprofile"));
	}

	/**
	 * Creates ann on the server, logs in and waits until one space is listed and the sync has
	 * ended.
	 */
	private Activity home() throws Exception
	{
		serverUser("ann@example.com", "pw1", "annspace");
		AppRun.login("ann@example.com", "pw1");
		Activity home = AppRun.follow();
		AppRun.waitUntil(() -> spaces(home).size() == 1 && !DatabaseService.isRunning);
		return home;
	}

	/** Picks the item from the gallery through the composer's Add button. */
	private static void pick(NewPostScreen post, Uri item)
	{
		post.findViewById(R.id.addButton).performClick();
		// The Add button opens a dialog whose item 2 starts ACTION_PICK; the result carries the
		// gallery uri back.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(item));
		AppRun.idle();
	}

	/** The rows of the post list that the Spaces tab of the home screen shows. */
	private static List<String> posts(Activity home)
	{
		return AppRun.rows((ListView) AppRun.shown(AppRun.shown(home)).findViewById(R.id.postlist_postListView));
	}

	/**
	 * How many posts with this title wait in tempposts for the space, read on a connection of its
	 * own: the composer's thread reopens the app's shared one meanwhile.
	 */
	private static int queued(String title, String siteId)
	{
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("Talriza").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try
		{
			return (int) DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM tempposts WHERE vTitle = ? AND iSiteId = ?", new String[] { title, siteId });
		}
		finally
		{
			// Closed in finally so the read-only connection never outlives the count.
			db.close();
		}
	}

	/**
	 * Waits, without running the main thread, until the server holds the post and the app's
	 * upload has ended: a screen that reloads meanwhile reopens the database under the upload.
	 */
	private void awaitUpload(String title) throws InterruptedException
	{
		for (int i = 0; serverPost(title) == null || GlobalDataSource.getInstance().isPrevPostUploading; i++)
		{
			// 1200 rounds of 50 ms give the same 60 s limit as AppRun.waitUntil.
			assertTrue("upload of " + title, i < 1200);
			Thread.sleep(50);
		}
	}

	/** Waits for the upload of the post to end and the space's list to show it; gives the post as the server holds it. */
	private JSONObject uploaded(Activity home, String title) throws Exception
	{
		AppRun.waitUntil(() -> serverPost(title) != null && !GlobalDataSource.getInstance().isPrevPostUploading);
		AppRun.waitUntil(() -> posts(home).toString().contains(title + "|Posted by"));
		// An empty tempposts proves the queued row was removed once the upload succeeded.
		assertEquals(0, count("SELECT * FROM tempposts"));
		return serverPost(title);
	}

	/** The post of ann's spaces on the server with this title, or null. */
	private JSONObject serverPost(String title)
	{
		// Walks each of ann's spaces and its posts and returns the info of the first post whose
		// title matches.
		JSONArray sites = server.sites("ann@example.com");
		for (int i = 0; i < sites.length(); i++)
		{
			JSONArray posts = sites.optJSONObject(i).optJSONArray("posts");
			for (int j = 0; j < posts.length(); j++)
			{
				if (posts.optJSONObject(j).optJSONObject("info").optString("title").equals(title))
				{
					return posts.optJSONObject(j).optJSONObject("info");
				}
			}
		}
		return null;
	}

	private File photo(int width, int height) throws Exception
	{
		// TemporaryFolder.newFile throws if the name already exists, so each test calls photo at
		// most once.
		File file = folder.newFile("photo.jpg");
		// A black RGB image of the given size, written as JPEG.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	private File file(String name, int size) throws Exception
	{
		File file = folder.newFile(name);
		// Zero bytes of the exact size, so the uploaded length can be compared with it.
		Files.write(file.toPath(), new byte[size]);
		return file;
	}

	/** The host's media store, as a gallery app leaves it: one row per picked file. */
	public static class Gallery extends AppRun.QueryProvider
	{
		private final Map<Uri, File> files = new HashMap<Uri, File>();

		Uri add(String kind, File file)
		{
			// Numbered by the count of added files whatever the kind: the first add gives
			// .../images/media/1, the second .../video/media/2.
			Uri uri = Uri.parse("content://media/external/" + kind + "/media/" + (files.size() + 1));
			files.put(uri, file);
			return uri;
		}

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			File file = files.get(uri);
			// One row with the columns the composer reads: _data is the path, _size the length in
			// bytes, _display_name the file name.
			MatrixCursor row = new MatrixCursor(new String[] { "_data", "_size", "_display_name" });
			row.addRow(new Object[] { file.getPath(), file.length(), file.getName() });
			return row;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException
		{
			// Opens the file mapped to the uri read-only for the composer to read.
			return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}
}
