/*
 * Drives the app's post screens under Robolectric against the server that ServerTest starts for
 * each test. Each test first makes the test user's spaces and posts through HTTP calls to that
 * server, then logs in and moves from the Spaces tab to a post list and on to a WebScreen by taps
 * and menu items. The helpers chain together: home logs in, open taps a space row and read taps a
 * post row. Each of them waits until DatabaseService.isRunning is false, so the next step sees
 * synced rows. The checks read rendered rows, toasts, dialogs and shared intents, the app's
 * database through count, and the server's own state.
 */
package com.Talriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.Talriza.Screens.TalrizaAutoPostListScreen;
import com.Talriza.Screens.TalrizaPostListScreen;
import com.Talriza.Screens.WebScreen;
import com.Talriza.Service.DatabaseService;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The posts of a space from the Spaces tab: list, read, share, delete, autopost, like and unlike.
 * Ann's spaces and posts are made on the server first, as another device of hers would.
 */
public class PostsTest extends ServerTest
{
	/**
	 * Email of the test user. answer pairs it with "pw1" for Basic authorization, so every
	 * serverUser call here registers it with that password.
	 */
	private static final String ANN = "ann@example.com";

	/**
	 * The German locale is the point of this test: the second assertion counts stored posts whose
	 * dReverseDate is -1 and expects none of them.
	 */
	@Test
	@Config(qualifiers = "de-rDE")
	public void postListShowsEachPostWithItsDownloadedThumbnailAndAnEmptySpaceShowsNoPosts() throws Exception
	{
		serverUser(ANN, "pw1", "annspace");
		// A second space with no password that is not a group. Its row is the one opened later,
		// when the test checks the list with no posts.
		site("empty", false, false);
		// A field name starting with "media" makes send upload the server's PNG icon in place of
		// the empty value, so this post has a photo whose thumbnail the list must download.
		post(siteOf("annspace"), "Hello", "media[0]", "");
		Activity home = home(2);
		TalrizaPostListScreen posts = open(home, 0);
		// The thumbnail arrives after the list is drawn, so the test polls until a freshly built
		// row 0 has a bitmap.
		AppRun.waitUntil(() -> thumbnail(posts.listview, 0) != null);
		assertEquals("[Hello|Posted by annspace|0|0|just now]", AppRun.rows(posts.listview).toString());
		assertEquals("dates read on a German device", 0, count("SELECT * FROM posts WHERE dReverseDate = -1"));

		// Finishing the post list brings the Spaces tab back, which is what open taps next.
		posts.finish();
		TalrizaPostListScreen none = open(home, 1);
		// Row 1 holds the empty space, so the list shows its "No Posts" text and its adapter has
		// nothing.
		assertEquals("No Posts", ((TextView) none.findViewById(R.id.postlist_noPostsTextView)).getText().toString());
		assertEquals(0, none.listview.getAdapter().getCount());
	}

	@Test
	public void tappingAPostOfAPrivateSpaceOpensWebScreenOnItsUrlWithSecretAndToken() throws Exception
	{
		serverUser(ANN, "pw1", "annspace");
		// A non-empty site_password locks the space, which is what makes the link carry a secret.
		String id = post(site("hidden", true, false), "Secret post");
		WebScreen web = read(open(home(2), 1).listview, 0);
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// The port is whatever the server bound. Both query values must be 32 lowercase hex
		// digits, and the path is the space address followed by the post id.
		assertTrue(url, url.matches("http://127.0.0.1:\\d+/hidden/" + id + "\\?secret=[0-9a-f]{32}&user_token=[0-9a-f]{32}"));
		assertEquals("Secret post", ((TextView) web.findViewById(R.id.titlebar_text)).getText().toString());
	}

	@Test
	public void webScreenSharesThePostAndThePostListSharesTheSpace() throws Exception
	{
		serverUser(ANN, "pw1", "annspace");
		String id = post(siteOf("annspace"), "Hello");
		TalrizaPostListScreen posts = open(home(1), 0);
		// The space link must open the shared text, followed by a space and more text. (?s) lets
		// that trailing text span lines.
		AppRun.menu(posts, R.id.menu_share_site);
		assertTrue(shared().matches("(?s)http://127.0.0.1:\\d+/annspace .*"));
		AppRun.menu(read(posts.listview, 0), R.id.menu_sharePost);
		assertTrue(shared().matches("(?s)http://127.0.0.1:\\d+/annspace/" + id + " .*"));
	}

	@Test
	public void deleteFromTheListsEditModeAndFromWebScreen() throws Exception
	{
		TalrizaPostListScreen posts = twoPostsInEditMode();
		ListView list = posts.listview;
		// Keeps the first row's text so the assertion can show that this exact row is gone, not
		// just that the count dropped.
		String gone = AppRun.rows(list).get(0);
		// Builds row 0 afresh and clicks its delete button. The button only exists because
		// twoPostsInEditMode switched the list to edit mode.
		list.getAdapter().getView(0, null, list).findViewById(R.id.postItemList_deleteitem).performClick();
		// The left button of the app's dialog confirms the delete.
		AppRun.tapDialog(R.id.leftbutton);
		// The delete is answered in the background, so the test polls for the adapter to shrink
		// before checking the server.
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertFalse(AppRun.rows(list).contains(gone));
		assertEquals(1, serverPosts());

		// Leaves edit mode so that tapping a row opens the post instead of offering deletion.
		AppRun.menu(posts, R.id.menu_donePost);
		WebScreen web = read(list, 0);
		AppRun.menu(web, R.id.menu_deletePost);
		// WebScreen confirms through a platform AlertDialog, so its positive button is clicked
		// here, not through tapDialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitUntil(() -> web.isFinishing());
		assertEquals("Post deleted successfully.", ShadowToast.getTextOfLatestToast());
		// Zero only if both the local posts table and the server are empty.
		assertEquals(0, count("SELECT * FROM posts") + serverPosts());
	}

	@Test
	public void autopostFromWebScreenAndTheServicesListOfTheSpace() throws Exception
	{
		serverUser(ANN, "pw1", "annspace");
		// Two external services are attached to the space before login, so the first sync already
		// has them.
		server.addExternal(siteOf("annspace"), "Twitter", "http://twitter.example/ann");
		server.addExternal(siteOf("annspace"), "Facebook", "http://fb.example/ann");
		String id = post(siteOf("annspace"), "Hello");
		Activity home = home(1);
		AppRun.menu(open(home, 0), R.id.menu_autopostSite);
		// The services list replaces the post list inside the home screen's nested screens, two
		// levels down.
		TalrizaAutoPostListScreen services = (TalrizaAutoPostListScreen) AppRun.shown(AppRun.shown(home));
		ListView list = services.listview;
		// Each row is name|URL. The service added second comes first here.
		assertEquals("[Facebook|http://fb.example/ann, Twitter|http://twitter.example/ann]", AppRun.rows(list).toString());
		// Waits for row 1's icon, so the later recycled-row check starts with one icon already
		// loaded.
		AppRun.waitUntil(() -> AppRun.bitmap(list.getAdapter().getView(1, null, list).findViewById(R.id.autopostItemList_autopostImgImageView)) != null);
		// Tapping a service opens a WebScreen on that service's URL.
		AppRun.tap(list, 1);
		assertEquals("http://twitter.example/ann", shadowOf((WebView) AppRun.follow().findViewById(R.id.webview)).getLastLoadedUrl());

		// Finishing the services list shows the post list again in the same nested slot.
		services.finish();
		WebScreen web = read(((TalrizaPostListScreen) AppRun.shown(AppRun.shown(home))).listview, 0);
		AppRun.menu(web, R.id.menu_post_autopost);
		AppRun.tapDialog(R.id.leftbutton);
		// The server records one autopost per service, in the order the assertion below expects.
		AppRun.waitUntil(() -> server.autoposts(id).size() == 2);
		assertEquals("[Twitter, Facebook]", server.autoposts(id).toString());

		// A row recycled for a service whose icon has not come yet shows none meanwhile
		server.addExternal(siteOf("annspace"), "Blog", "http://blog.example/ann");
		// After the WebScreen, the post list is again the screen two levels inside home.
		TalrizaPostListScreen posts = (TalrizaPostListScreen) AppRun.shown(AppRun.shown(home));
		// A refresh is needed so the app learns of the third service added on the server.
		AppRun.menu(posts, R.id.menu_refresh);
		AppRun.waitUntil(() -> !DatabaseService.isRunning);
		// While this thread holds the server's lock, the icon of the service without one cannot
		// arrive, so the recycled row is checked before any download can fill it.
		synchronized (server)
		{
			AppRun.menu(posts, R.id.menu_autopostSite);
			ListView three = ((TalrizaAutoPostListScreen) AppRun.shown(AppRun.shown(home))).listview;
			// With three services the loaded one sits at row 2. Its freshly built view still shows
			// its icon.
			View twitter = three.getAdapter().getView(2, null, three);
			assertNotNull(AppRun.bitmap(twitter.findViewById(R.id.autopostItemList_autopostImgImageView)));
			// Reusing that view for row 0 must drop the old icon and show none.
			assertNull(AppRun.bitmap(three.getAdapter().getView(0, twitter, three).findViewById(R.id.autopostItemList_autopostImgImageView)));
		}
	}

	@Test
	public void likeAndUnlikeAGroupPostFromWebScreen() throws Exception
	{
		serverUser(ANN, "pw1", "annspace");
		// is_group "1" makes this a group space; liking is tested on its post.
		String id = post(site("friends", false, true), "Hello");
		WebScreen web = read(open(home(2), 1).listview, 0);
		AppRun.menu(web, R.id.menu_likePost);
		// Like and unlike are sent in the background, so each step polls the server's record for
		// the test user and the post.
		AppRun.waitUntil(() -> server.likes(ANN, id));
		AppRun.menu(web, R.id.menu_unlikePost);
		AppRun.waitUntil(() -> !server.likes(ANN, id));
	}

	@Test
	public void aDeleteConfirmedWhileTheSyncRunsIsSentAfterItAndTheRowGoes() throws Exception
	{
		TalrizaPostListScreen posts = twoPostsInEditMode();
		ListView list = posts.listview;
		// Holding the server's lock keeps the sync that the refresh starts waiting for its answer.
		synchronized (server)
		{
			AppRun.menu(posts, R.id.menu_refresh);
			// The refresh's sync is stuck on the held lock, so it is still running here.
			assertTrue(DatabaseService.isRunning);
			list.getAdapter().getView(0, null, list).findViewById(R.id.postItemList_deleteitem).performClick();
			AppRun.tapDialog(R.id.leftbutton);
			// While the sync is pending, the confirmed delete has not reached the server.
			assertEquals(2, serverPosts());
		}
		// Once the lock is released, both the sync and the deferred delete finish, and the row
		// goes.
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 1 && !DatabaseService.isRunning);
		assertEquals(1, serverPosts());
		assertEquals(1, count("SELECT * FROM posts"));
	}

	@Test
	public void aPostGoneFromTheServerGetsItsMessageAsAToastOnAutopostAndDelete() throws Exception
	{
		serverUser(ANN, "pw1", "annspace");
		server.addExternal(siteOf("annspace"), "Twitter", "http://twitter.example/ann");
		String id = post(siteOf("annspace"), "Hello");
		WebScreen web = read(open(home(1), 0).listview, 0);
		// Deletes the post on the server directly, with the test user's login, so the app still
		// holds its local copy.
		answer(new HttpDelete(server.baseUrl() + "/phone2/post?post_id=" + id));

		AppRun.menu(web, R.id.menu_post_autopost);
		AppRun.tapDialog(R.id.leftbutton);
		// The autopost fails, and the server's message is shown as a toast.
		AppRun.waitUntil(() -> "No such post".equals(ShadowToast.getTextOfLatestToast()));
		AppRun.menu(web, R.id.menu_deletePost);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete attempt adds a second toast with the same message.
		AppRun.waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("No such post", ShadowToast.getTextOfLatestToast());
		// A failed delete keeps the WebScreen open and the local row in place.
		assertFalse(web.isFinishing());
		assertEquals(1, count("SELECT * FROM posts"));
	}

	@Test
	public void rowsCountRepliesInsteadOfCommentsWhenAnyHasThemAndMarkPrivatePosts() throws Exception
	{
		serverUser(ANN, "pw1", "annspace");
		// "private" set to "1" marks the post, and its row gains a trailing "Private" field.
		String id = post(siteOf("annspace"), "Hello", "private", "1");
		post(siteOf("annspace"), "Open");
		// A reply to the first post, linked by parent_id. Its row's fourth field becomes 1, while
		// the other post keeps 0.
		send("/phone2/post", "parent_id", id, "title", "title", "body", "Nice");
		List<String> rows = AppRun.rows(open(home(1), 0).listview);
		assertTrue(rows.toString(), rows.contains("Hello|Posted by annspace|0|1|just now|Private"));
		assertTrue(rows.toString(), rows.contains("Open|Posted by annspace|0|0|just now"));
	}

	/** Logs in as Ann and waits for the Spaces tab to list that many spaces, synced. */
	private Activity home(int spaces) throws Exception
	{
		AppRun.login(ANN, "pw1");
		Activity home = AppRun.follow();
		// Polls until the tab lists the expected number of spaces and the sync has ended. A sync
		// still running would write rows after the check.
		AppRun.waitUntil(() -> spaces(home).size() == spaces && !DatabaseService.isRunning);
		return home;
	}

	/** Ann's space with two posts, its post list open in edit mode. */
	private TalrizaPostListScreen twoPostsInEditMode() throws Exception
	{
		// Always a single space with two posts, so serverPosts, which reads the first space,
		// counts them.
		serverUser(ANN, "pw1", "annspace");
		post(siteOf("annspace"), "First");
		post(siteOf("annspace"), "Second");
		TalrizaPostListScreen posts = open(home(1), 0);
		// Edit mode makes each row show the delete button that the callers click.
		AppRun.menu(posts, R.id.menu_editPost);
		return posts;
	}

	/** Taps the space at that row of the Spaces tab; gives the post list it shows, synced. */
	private static TalrizaPostListScreen open(Activity home, int row) throws Exception
	{
		// The Spaces tab's screen sits two levels inside the home screen, and its list has this
		// id.
		AppRun.tap((ListView) AppRun.shown(AppRun.shown(home)).findViewById(R.id.sitelist_siteListView), row);
		// Opening a space starts a sync. Waiting for it means the returned list already has the
		// server's posts.
		AppRun.waitUntil(() -> !DatabaseService.isRunning);
		return (TalrizaPostListScreen) AppRun.shown(AppRun.shown(home));
	}

	/** Taps the post at that row; gives the WebScreen it opens, synced. */
	private static WebScreen read(ListView list, int row) throws Exception
	{
		AppRun.tap(list, row);
		// The post opens as a new activity, not inside the home screen, so it is taken with
		// follow.
		WebScreen web = (WebScreen) AppRun.follow();
		AppRun.waitUntil(() -> !DatabaseService.isRunning);
		return web;
	}

	private static Bitmap thumbnail(ListView list, int row)
	{
		// Builds the row with no view to recycle. The image view has no bitmap until the download
		// has finished.
		return AppRun.bitmap(list.getAdapter().getView(row, null, list).findViewById(R.id.postItemList_postImgImageView));
	}

	/** The text that the activity started last sends, through its chooser. */
	private static String shared()
	{
		Intent send = AppRun.chosen();
		// Fails unless the chosen intent is a send, so the text returned is the shared text.
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	private int serverPosts() throws Exception
	{
		// Counts the posts of the test user's first space only. It assumes that space is the only
		// one the caller made posts in.
		return server.sites(ANN).getJSONObject(0).getJSONArray("posts").length();
	}

	private String siteOf(String address) throws Exception
	{
		// Queries the server again on each pass. An address that matches no hostname ends the test
		// with an AssertionError.
		for (int i = 0; i < server.sites(ANN).length(); i++)
		{
			JSONObject info = server.sites(ANN).getJSONObject(i).getJSONObject("info");
			if (info.getString("hostname").equals(address))
			{
				return info.getString("site_id");
			}
		}
		throw new AssertionError("no space " + address);
	}

	/** A space of Ann's made on the server; gives its id. */
	private String site(String address, boolean locked, boolean group) throws Exception
	{
		// An empty site_password leaves the space unlocked. "1" or "0" sets whether it is a group.
		return send("/phone2/site", "address", address, "site_password", locked ? "pw" : "", "is_group", group ? "1" : "0").getString("site_id");
	}

	/** A post of Ann's made on the server, with these more fields ("media[0]" sends a photo); gives its id. */
	private String post(String site, String title, String... more) throws Exception
	{
		// The title and an empty body always come first. Extra fields must come as name/value
		// pairs, because send reads them two at a time.
		List<String> fields = new ArrayList<String>(Arrays.asList("site_id", site, "title", title, "body", ""));
		fields.addAll(Arrays.asList(more));
		return send("/phone2/upload", fields.toArray(new String[0])).getString("post_id");
	}

	/** Posts the fields as a form to the server with Ann's login; gives the answer's "info". */
	private JSONObject send(String path, String... fields) throws Exception
	{
		HttpPost post = new HttpPost(server.baseUrl() + path);
		MultipartEntity form = new MultipartEntity();
		// Steps by two over name/value pairs. An odd count would read past the end of the array.
		for (int i = 0; i < fields.length; i += 2)
		{
			// For a "media" field the value is ignored; the bytes of the server's own PNG icon are
			// uploaded as p.png.
			form.addPart(fields[i], fields[i].startsWith("media") ? new ByteArrayBody(new URL(server.baseUrl() + "/images/icon/p.png").openStream().readAllBytes(), "image/png", "p.png") : new StringBody(fields[i + 1]));
		}
		post.setEntity(form);
		// The server's answer is JSON, and the ids that callers need are under "info".
		return new JSONObject(answer(post)).getJSONObject("info");
	}

	private String answer(HttpRequestBase request) throws Exception
	{
		// Basic authorization is the base64 of "email:password" in UTF-8, sent with every request,
		// including the HttpDelete.
		request.setHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString((ANN + ":pw1").getBytes(StandardCharsets.UTF_8)));
		// A new client is built for each request, and the whole response body is read as a string.
		return EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity());
	}
}
