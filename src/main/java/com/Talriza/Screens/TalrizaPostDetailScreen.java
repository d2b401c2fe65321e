/*
 * Shows one post, chosen by the iPostId extra of the starting intent, and closes at once when that
 * extra is absent. The post title is read from the local posts table and written to the static
 * title view of SitesSettingPostsScreen, on create and on each resume. The view, autopost and
 * delete buttons are wired to a TalrizaPostDetailController unless the id is "-1", in which case
 * they are hidden. onStop and onRestart are passed on to that controller.
 */
package com.Talriza.Screens;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.HttpHandler.HttpRequestResponseBinder;
import com.Talriza.R;
import com.Talriza.ViewController.TalrizaPostDetailController;

import java.util.Hashtable;
import java.util.List;

/*
 * The purpose of this screen is to display single post.
 * This screen needs an iPostId string to run
 */
public class TalrizaPostDetailScreen extends BaseScreen {

	public String iPostId = null;
	public String isGroup = "0";
	private TalrizaPostDetailController mTalrizaPostDetailController;

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Build.VERSION.SDK is a string, so it is parsed before the comparison with the Donut
		// code; releases older than Donut get a separate layout.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT) {
			// 1.5
			setContentView(R.layout.postdetail1_5);
		} else {
			setContentView(R.layout.postdetail);
		}
		Bundle startingBundle = getIntent().getExtras();
		if (startingBundle != null)
			iPostId = startingBundle.getString("iPostId");
		// With no extras, or no iPostId key, the id stays null and the activity finishes without
		// setting the title or building the controller.
		if (iPostId == null) {
			finish();
		} else {
			setTitle();
			init();
		}

	}

	@Override
	protected void onResume() {
		setTitle();
		super.onResume();
	}

	private void setTitle() {
		// Any exception here, such as a missing vTitle column or an unset static title view, is
		// discarded and skips the remaining steps, so the screen keeps whatever title it already
		// showed.
		try {
			// The database handle is stored on the shared singleton, so later readers of
			// GlobalDataSource get this instance.
			GlobalDataSource.getInstance().databaseControl = DatabaseControl
					.getInstance(this, "Talriza");
			// quotes are doubled so the id cannot break out of the SQL literal
			Hashtable<String, List<String>> data = GlobalDataSource
					.getInstance().databaseControl
					.select("SELECT vTitle FROM posts WHERE iPostId = '"
							+ String.valueOf(iPostId).replace("'", "''") + "' ");

			// The result maps column names to lists of values, and the first row's vTitle becomes
			// the title. An empty list leaves the previous title text in place.
			if (data != null) {
				if (data.get("vTitle").size() > 0) {
					SitesSettingPostsScreen.customTitle.setText(data.get(
							"vTitle").get(0));
				}

			}
			SitesSettingPostsScreen.customTitle.setTextSize(18);
			SitesSettingPostsScreen.customTitle.setTypeface(Typeface.SERIF);
		} catch (Exception er) {

		}
	}

	private void likePost() {
		HttpRequestResponseBinder request = new HttpRequestResponseBinder(
				11,
				"https://talriza.com/api/2/users/me/likes?", this);
		request.execute();
	}

	private void init() {
		mTalrizaPostDetailController = new TalrizaPostDetailController(this);
		// The id "-1" hides the three action buttons and leaves them without listeners. Because
		// the id has no letters, equalsIgnoreCase acts like equals here.
		if (iPostId.equalsIgnoreCase("-1")) {
			findViewById(R.id.postDetail_viewPostButton).setVisibility(
					View.GONE);
			findViewById(R.id.postDetail_autopstButton).setVisibility(
					View.GONE);
			findViewById(R.id.postDetail_deletePostButton).setVisibility(
					View.GONE);
		} else {
			findViewById(R.id.postDetail_viewPostButton)
					.setOnClickListener(
							mTalrizaPostDetailController);
			findViewById(R.id.postDetail_autopstButton).setOnClickListener(
					mTalrizaPostDetailController);
			findViewById(R.id.postDetail_deletePostButton).setOnClickListener(
					mTalrizaPostDetailController);
		}
	}
	@Override
	public void onStop() {
		mTalrizaPostDetailController.onStop();
		super.onStop();
	}
	@Override
	public void onRestart() {
		mTalrizaPostDetailController.onRestart();
		super.onRestart();
	}
}
