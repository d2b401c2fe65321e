/*
 * Lists autopost sites in a ListView and offers a button to add one. A
 * TalrizaAutoPostListController built from this activity handles item clicks and the button. The
 * site id is copied from the GlobalDataSource singleton on create and on restore. The title goes
 * to a static TextView held by SitesSettingPostsScreen, which must already be assigned when this
 * screen starts or resumes. onStop and onRestart are passed to the controller before the base
 * class runs.
 */
package com.Talriza.Screens;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.R;
import com.Talriza.ViewController.TalrizaAutoPostListController;

/*
 * The purpose of this screen is to list the autopost sites and let the user
 * add a new one.
 */
public class TalrizaAutoPostListScreen extends BaseScreen {

	public ListView listview;
	public String iSiteId = null;
	private TalrizaAutoPostListController mTalrizaAutoPostListController;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The menu comes only from the refresh resource, with its logout item made visible; super
		// is not called, so the base class adds no menu items here.
		inflater.inflate(R.menu.refresh, menu);
		menu.findItem(R.id.menu_logout).setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		iSiteId = GlobalDataSource.getInstance().iSiteId;
		init();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.talriza_autopostlist);
		try {
			// The metrics event is optional. It is skipped when no tracker exists, and any
			// exception or out-of-memory error it raises is discarded, so the screen still opens.
			if (GlobalDataSource.getInstance().mMPMetrics != null) {
				GlobalDataSource.getInstance().mMPMetrics
						.event("View Autopost Sites");
			}
		} catch (OutOfMemoryError er) {
		} catch (Exception e) {
		}

		iSiteId = GlobalDataSource.getInstance().iSiteId;
		SitesSettingPostsScreen.customTitle.setText("AutoPost sites");
		SitesSettingPostsScreen.customTitle.setTextSize(18);
		SitesSettingPostsScreen.customTitle.setTypeface(Typeface.SERIF);
		init();

	}

	@Override
	protected void onResume() {
		SitesSettingPostsScreen.customTitle.setText("AutoPost sites");
		SitesSettingPostsScreen.customTitle.setTextSize(18);
		SitesSettingPostsScreen.customTitle.setTypeface(Typeface.SERIF);
		super.onResume();
	}

	private void init() {
		listview = (ListView) findViewById(R.id.autopostlist_autopostListView);
		// No dividers and a transparent cache colour hint let the list draw over the layout
		// background while it scrolls.
		listview.setDividerHeight(0);
		mTalrizaAutoPostListController = new TalrizaAutoPostListController(
				this);
		listview.setOnItemClickListener(mTalrizaAutoPostListController);
		listview.requestFocus();
		listview.setCacheColorHint(Color.TRANSPARENT);
		findViewById(R.id.autopostlist_newPostButton).setOnClickListener(
				mTalrizaAutoPostListController);
	}

	@Override
	public void onStop() {
		mTalrizaAutoPostListController.onStop();
		super.onStop();
	}

	@Override
	public void onRestart() {
		mTalrizaAutoPostListController.onRestart();
		super.onRestart();
	}
}
