/*
 * Shows either a web page or a local image in a WebView, and for a post opened in detail mode it
 * offers menu actions on that post: refresh, share, reply, auto-post, delete, like and unlike.
 * onCreate reads the intent extras into the post fields, and those fields decide which items
 * onCreateOptionsMenu makes visible. Each network action builds a request and passes it, together
 * with this screen, to HttpRequestResponseBinder. onDeletePost, onAutoPostFinish and
 * checkLikeResponse each take a result object for the delete, auto-post and like requests. A
 * single progress dialog is kept in talrizaProgressScreen: showProgressIndicator replaces it and
 * cancelProgress closes it.
 */
package com.Talriza.Screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.HttpHandler.HttpRequestResponseBinder;
import com.Talriza.HttpRequestCreator.AutoPost_MyPost;
import com.Talriza.HttpRequestCreator.Delete_MyPost;
import com.Talriza.HttpRequestCreator.Like_ThisPost;
import com.Talriza.R;
import com.Talriza.Util.TalrizaMiscellaneous;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

public class WebScreen extends BaseScreen {
	private WebView webView;
	public TalrizaProgressScreen talrizaProgressScreen = null;
	private ProgressBar progressBar;
	/**
	 * Stays null unless the extras set post_detail. It is used both in local SQL, through
	 * sqlLiteral, and in the request parameters.
	 */
	private String iPostId = null;
	private boolean post_detail = false;
	/**
	 * Only the value "1", compared ignoring case, turns on the like, unlike and reply menu items.
	 */
	private String isGroup = "0";
	private String iSiteId = null;
	/**
	 * Trimmed and compared ignoring case with "false". Any other value, including an empty string,
	 * counts as already liked.
	 */
	private String isLike = "false";
	/**
	 * Set when a like or unlike item is chosen, and used up once by onPrepareOptionsMenu, which
	 * swaps the two items.
	 */
	public boolean isLikePressed = false;
	public boolean isUnlikePressed = false;

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.refresh, menu);
		if (post_detail) {
			DatabaseControl databaseControl = DatabaseControl.getInstance(this,
					"Talriza");
			// Counts rows in externals that share the site of this post, found through a subquery
			// on posts. One or more matches reveals the item at index 8.
			int count = databaseControl.getTotalCount("SELECT iExternalId FROM "
					+ "externals" + " WHERE iSiteId =  (SELECT iSiteId FROM "
					+ "posts" + " WHERE iPostId = " + sqlLiteral(iPostId) + ")");

			if (count > 0) {
				menu.getItem(8).setVisible(true);
			}
			menu.getItem(9).setVisible(true);
			menu.findItem(R.id.menu_deletePost).setVisible(true);
		}

		// For group posts the isLike value picks which item is shown. For example, "False " trims
		// to "False" and matches, so Like is shown and Unlike hidden.
		if (isGroup.compareToIgnoreCase("1") == 0) {
			if (isLike.trim().compareToIgnoreCase("false") == 0) {
				menu.findItem(R.id.menu_likePost).setVisible(true);
				menu.findItem(R.id.menu_unlikePost).setVisible(false);
			} else {

				menu.findItem(R.id.menu_likePost).setVisible(false);
				menu.findItem(R.id.menu_unlikePost).setVisible(true);
			}
			menu.findItem(R.id.menu_reply).setVisible(true);
		} else {
			menu.findItem(R.id.menu_likePost).setVisible(false);

		}

		// Exactly one of the two is revealed: the item at index 4 when no account is registered,
		// otherwise logout.
		if (GlobalDataSource.getInstance().noAccRegistered)
			menu.getItem(4).setVisible(true);
		else
			menu.findItem(R.id.menu_logout).setVisible(true);

		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// The swap depends only on which item was pressed, not on the server reply. Both flags are
		// reset so the swap happens just once.
		if (isUnlikePressed) {
			menu.findItem(R.id.menu_unlikePost).setVisible(false);
			menu.findItem(R.id.menu_likePost).setVisible(true);
			isUnlikePressed = false;
			isLikePressed = false;
		}
		if (isLikePressed) {
			menu.findItem(R.id.menu_unlikePost).setVisible(true);
			menu.findItem(R.id.menu_likePost).setVisible(false);
			isLikePressed = false;
			isUnlikePressed = false;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refreshWebView();
			break;

		case R.id.menu_post_autopost:
			try {
				// Metrics calls are wrapped so that an Exception or OutOfMemoryError from
				// analytics never stops the menu action that follows.
				if (GlobalDataSource.getInstance().mMPMetrics != null) {
					GlobalDataSource.getInstance().mMPMetrics
							.event("Autopost Post");
				}
			} catch (OutOfMemoryError ex) {
			} catch (Exception ex) {
			}
			TalrizaCustomDialog autopostDialog = new TalrizaCustomDialog(
					this, "AutoPost", "Sure you want to autopost?",
					new OnDialogAutoPostListener(), false);
			autopostDialog.show();

			break;
		case R.id.menu_deletePost:

			try {
				if (GlobalDataSource.getInstance().mMPMetrics != null) {
					GlobalDataSource.getInstance().mMPMetrics
							.event("Delete Post");
				}
			} catch (OutOfMemoryError ex) {
			} catch (Exception ex) {
			}
			showDeleteAlert();

			break;

		case R.id.menu_sharePost:
			sharePost();
			break;

		case R.id.menu_reply:
			replyToPost();
			break;
		case R.id.menu_likePost:
			try {
				if (GlobalDataSource.getInstance().mMPMetrics != null) {
					GlobalDataSource.getInstance().mMPMetrics.event("Like Post");
				}
			} catch (OutOfMemoryError ex) {
			} catch (Exception ex) {
			}
			// These flags are set before the request is sent, so the next onPrepareOptionsMenu
			// swaps Like and Unlike straight away.
			isLikePressed =true;
			isUnlikePressed =false;
			showProgressIndicator();
			likePost();
			break;
		case R.id.menu_unlikePost:

			isUnlikePressed =true;
			isLikePressed =false;
			showProgressIndicator();
			unlikePost();
			break;
		}

		// The superclass handler runs for every item, handled here or not, and its result is
		// returned.
		return super.onOptionsItemSelected(item);

	}

	private void showDeleteAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete Post");
		builder.setMessage("Sure you want to delete?");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				showProgressIndicator();
				deletePost();
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		// The dialog is shown only while the activity is not finishing. Any failure from show is
		// swallowed, so nothing is displayed in that case.
		if (!isFinishing())
			try {
				alert.show();
			} catch (Exception ex) {
			}
	}

	private void replyToPost() {
		Intent intent = new Intent(this, NewPostScreen.class);
		intent.putExtra("isReply", true);
		intent.putExtra("postId", iPostId);
		startActivity(intent);
	}

	private void unlikePost() {
		if (TalrizaMiscellaneous.isNetworkConnAvailable(this)) {
			// The post id goes straight into the URL path, and no parameters are sent. The
			// progress dialog opened by the caller stays up until a result arrives, except when
			// there is no network, where it is closed below.
			String url = "https://talriza.com/api/2/users/me/likes/"
					+ iPostId;
			HttpRequestResponseBinder httpRequestResponseBinder = new HttpRequestResponseBinder(
					12, url, null, this);
			httpRequestResponseBinder.execute();
			
			try {
				if (GlobalDataSource.getInstance().mMPMetrics != null) {
					GlobalDataSource.getInstance().mMPMetrics
							.event("Post Unliked");
				}
			} catch (OutOfMemoryError ex) {
			} catch (Exception ex) {
			}
		} else {
			Toast.makeText(this, "No Network connection available",
					Toast.LENGTH_SHORT).show();
			cancelProgress();
		}
	}
	private void likePost() {

		if (TalrizaMiscellaneous.isNetworkConnAvailable(this)) {
			// Like_ThisPost builds the request parameters from the post id alone, and the URL
			// itself is fixed.
			Like_ThisPost like_ThisPost = new Like_ThisPost(iPostId);
			String url = "https://talriza.com/api/2/users/me/likes?";
			HttpRequestResponseBinder httpRequestResponseBinder = new HttpRequestResponseBinder(
					11, url, like_ThisPost.getRequestParams(),
					this);
			httpRequestResponseBinder.execute();
			
			try {
				if (GlobalDataSource.getInstance().mMPMetrics != null) {
					GlobalDataSource.getInstance().mMPMetrics
							.event("Post Liked");
				}
			} catch (OutOfMemoryError ex) {
			} catch (Exception ex) {
			}
		} else {
			Toast.makeText(this, "No Network connection available",
					Toast.LENGTH_SHORT).show();
			cancelProgress();
		}

	}

	private void sharePost() {
		try {
			if (GlobalDataSource.getInstance().mMPMetrics != null) {
				GlobalDataSource.getInstance().mMPMetrics.event("Share Post");
			}
		} catch (OutOfMemoryError ex) {
		} catch (Exception ex) {
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, " Check out my post");
		send.putExtra(Intent.EXTRA_TITLE, "Talriza");

		GlobalDataSource.getInstance().databaseControl = DatabaseControl
				.getInstance(this, "Talriza");

		// The share text is the vUrl of the post's local row. If no row or value exists, nothing
		// is shared and the user gets no message.
		Hashtable<String, List<String>> result = GlobalDataSource.getInstance().databaseControl
				.select("SELECT vUrl FROM " + "posts"
						+ " WHERE iPostId = " + sqlLiteral(iPostId));

		if (result != null && !result.isEmpty()) {
			if (result.get("vUrl").size() > 0) {
				send.putExtra(Intent.EXTRA_TEXT, result.get("vUrl").get(
						0)
						+ " \n \n \n Powered by Talriza.com");
				// The message/rfc822 type limits the chooser to apps that handle email-style
				// messages.
				send.setType("message/rfc822");
				startActivity(Intent.createChooser(send, "Talriza"));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.webscreen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.talriza_customtitle);
		TextView tvPage = (TextView) findViewById(R.id.titlebar_text);
		tvPage.setTextSize(18);
		tvPage.setTypeface(Typeface.SERIF);
		Bundle bundle = getIntent().getExtras();
		// getExtras is dereferenced directly, so this screen expects to be started with extras.
		if (bundle.getString("title") != null) {
			tvPage.setText(bundle.getString("title"));
		}

		if (bundle.containsKey("post_detail")) {
			post_detail = bundle.getBoolean("post_detail");
			iPostId = bundle.getString("iPostId");
		}

		if (bundle.containsKey("isGroup")) {
			isGroup = bundle.getString("isGroup");
		}

		if (bundle.containsKey("iSiteId")) {
			iSiteId = bundle.getString("iSiteId");
		}

		if (bundle.containsKey("isLike")) {
			isLike = bundle.getString("isLike");
		}

		// finish only asks the system to close the activity, so the rest of onCreate still runs.
		if (post_detail && iPostId == null) {
			finish();
		}

		progressBar = (ProgressBar) findViewById(R.id.webProgressBar);
		if (post_detail) {
			try {
				if (GlobalDataSource.getInstance().mMPMetrics != null) {
					GlobalDataSource.getInstance().mMPMetrics
							.event("View Post");
				}
			} catch (OutOfMemoryError ex) {
			} catch (Exception ex) {
			}
		}
		// Create the web view object
		webView = (WebView) findViewById(R.id.webview);
		// Clearing the cache here, together with LOAD_NO_CACHE below, makes every page load come
		// from the network.
		webView.clearCache(true);
		webView.setNextFocusUpId(R.id.webview);
		webView.setNextFocusDownId(R.id.webview);
		webView.setNextFocusLeftId(R.id.webview);
		webView.setNextFocusRightId(R.id.webview);
		webView.clearHistory();

		webView.setWebChromeClient(new WebChromeClient() {
			// WebChromeClient reports progress from 0 to 100, which matches the ProgressBar's
			// default maximum.
			public void onProgressChanged(WebView view, int progress) {
				try {
					progressBar.setProgress(progress);
				} catch (Exception ex) {
				}

			}
		});
		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				Toast.makeText(WebScreen.this, "Oh no! " + description,
						Toast.LENGTH_SHORT).show();
			}
		});

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// enable javascript for the web view
		webView.getSettings().setJavaScriptEnabled(true);
		try {
			// CookieSyncManager is created before CookieManager is used. Every cookie is then
			// removed, so each opening of the screen starts with no web session.
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
		} catch (Exception ex) {
		}
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.getSettings().setUserAgentString("Talriza-AndroidPhone/2.0.1");
		String fileName = null;

		if (bundle.getString("file") != null) {
			fileName = bundle.getString("file");
			FrameLayout mContentView = (FrameLayout) getWindow()
					.getDecorView().findViewById(android.R.id.content);

			View zoomControls = webView.getZoomControls();

			// The WebView's zoom controls are added on top of the content frame so the user can
			// zoom the image.
			mContentView.addView(zoomControls,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT));
			
			zoomControls.setVisibility(View.VISIBLE);

			String html = "<html>" + "<center>"
					+ "<img src=\"" + fileName + "\">"
					+ "</html>";

			webView.loadDataWithBaseURL("file:///", html,
					"text/html", "utf-8", "");
			// The initial scale is 15 percent, so a large image starts zoomed far out.
			webView.setInitialScale(15);
		} else {
			String url = bundle.getString("url");
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back always closes the progress dialog and the activity, and returns true so the
		// WebView's own history is not used.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelProgress();
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private final void showProgressIndicator() {
		try {
			if (talrizaProgressScreen != null) {
				// Any dialog already held is closed and dropped first, so only one progress dialog
				// is ever tracked.
				this.cancelProgress();
				talrizaProgressScreen = null;
			}

			talrizaProgressScreen = new TalrizaProgressScreen(this);
			talrizaProgressScreen.show();
			talrizaProgressScreen.setText("Loading...");
		} catch (Exception ex) {
		}
	}

	public final void cancelProgress() {
		try {
			if (talrizaProgressScreen != null) {
				// The dialog is dismissed and the reference cleared only while it is showing. A
				// dialog that is not showing is left in the field.
				if (talrizaProgressScreen.isShowing()) {
					talrizaProgressScreen.cancel();
					talrizaProgressScreen.dismiss();
					talrizaProgressScreen = null;
				}
			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelProgress();
		finish();
	}

	public void refreshWebView() {
		webView.reload();
		super.refresh();
	}

	private static String sqlLiteral(String value) {
		// String.valueOf turns null into the text "null", which then becomes the quoted literal
		// 'null'. A value such as 12'3 becomes '12''3'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private void removeCacheFiles() {
		// Only the direct entries of webviewCache are deleted. File.delete does not remove a
		// directory that still has content.
		File mFile = new File(getCacheDir().getPath() + "/webviewCache");
		String[] mFiles = mFile.list();
		for (String file : mFiles) {
			File f1 = new File(getCacheDir().getPath() + "/webviewCache" + "/"
					+ file);
			f1.delete();
		}

	}

	private void doAutoPost() {
		if (TalrizaMiscellaneous.isNetworkConnAvailable(this)) {
			GlobalDataSource.getInstance().databaseControl = DatabaseControl
					.getInstance(this, "Talriza");
			// The site id is looked up in the local posts row, because the auto-post request needs
			// it along with the post id and the API token.
			String statement = "SELECT iSiteId FROM " + "posts"
					+ " WHERE iPostId = " + sqlLiteral(iPostId) + " ";
			Hashtable<String, List<String>> data = GlobalDataSource.getInstance().databaseControl
					.select(statement);
			// When no row matches the post, the user sees an error toast and no request is sent.
			if (data.get("iSiteId").size() > 0) {
				AutoPost_MyPost mAutoPost_MyPost = new AutoPost_MyPost(iPostId,
						GlobalDataSource.getInstance().apiToken, data.get(
								"iSiteId").get(0));

				HttpRequestResponseBinder httpRequestResponseBinder = new HttpRequestResponseBinder(
						7, mAutoPost_MyPost.getRequestParams(),
						this);
				httpRequestResponseBinder.execute();
			} else {
				Toast.makeText(this, "Some error occurred. Please try again .",
						Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			Toast.makeText(this, "No Network connection available",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void deletePost() {
		if (TalrizaMiscellaneous.isNetworkConnAvailable(this)) {

			// The request carries only the post id and the API token. The progress dialog opened
			// in showDeleteAlert stays up until onDeletePost runs.
			Delete_MyPost mDelete_MyPost = new Delete_MyPost(iPostId,GlobalDataSource.getInstance().apiToken);

			HttpRequestResponseBinder httpRequestResponseBinder = new HttpRequestResponseBinder(
					3, mDelete_MyPost.getRequestParams(),
					this);
			httpRequestResponseBinder.execute();
		} else {
			Toast.makeText(this, "No Network connection available",
					Toast.LENGTH_SHORT).show();
			cancelProgress();
		}
	}

	public void onDeletePost(Object obj) {
		// A non-null result is an error message; the post row and the screen are left as they
		// are.
		if (obj != null) {
			Toast.makeText(this, (String) obj, Toast.LENGTH_SHORT).show();
			cancelProgress();
			return;
		}
		Toast.makeText(this, "Post deleted successfully.", Toast.LENGTH_SHORT)
				.show();

		// The local row is removed with a bound parameter so the id needs no escaping. A database
		// failure is ignored, so the screen still closes.
		try {
			GlobalDataSource.getInstance().databaseControl = DatabaseControl
					.getInstance(this, "Talriza");
			DatabaseControl.db.delete("posts",
					"iPostId = ?", new String[] { iPostId });
		} catch (Exception ex) {
		}

		cancelProgress();
		finish();

	}

	public void onAutoPostFinish(Object obj) {
		// A non-null result is shown as a toast. A null result gives no feedback, and no progress
		// dialog was opened for auto-post, so there is none to close.
		if (obj != null) {
			Toast.makeText(this, (String) obj, Toast.LENGTH_SHORT).show();
			return;
		}
	}

	private class OnDialogDeleteListener implements
			TalrizaCustomDialog.IDialogButtonClickListener {

		/**
		 * The left button mirrors the OK button of showDeleteAlert: it shows progress, then sends
		 * the delete.
		 */
		public void doLeftButtonClick() {
			showProgressIndicator();
			deletePost();
		}

		public void doRightButtonClick() {

		}
	}

	private class OnDialogAutoPostListener implements
			TalrizaCustomDialog.IDialogButtonClickListener {

		/**
		 * The left button starts the auto-post. The right button does nothing here.
		 */
		public void doLeftButtonClick() {
			doAutoPost();
		}

		public void doRightButtonClick() {

		}
	}

	public void checkLikeResponse(Object obj) {
		// The progress dialog is closed for any result. Only a non-null result schedules one page
		// reload, 5000 ms later, on a Handler bound to the current thread's looper.
		cancelProgress();
		if (obj != null) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					refreshWebView();
				}
			}, 5000);

		}
	}

}
