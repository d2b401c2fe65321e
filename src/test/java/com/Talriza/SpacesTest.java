/*
 * Covers the Spaces tab of the home screen. It checks the upgrade dialog shown when the server
 * reports a newer app version, and a refresh that brings a locked space made elsewhere. It ends by
 * running a post list for a site id with no row through a full pause, stop and resume.
 */
package com.Talriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.Talriza.HttpHandler.HttpRequest;
import com.Talriza.HttpRequestCreator.Post_MySite;
import com.Talriza.Screens.TalrizaPostListScreen;
import com.Talriza.Service.DatabaseService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SpacesTest extends ServerTest
{
	@Test
	public void spacesTabOffersTheUpgradeAndRefreshBringsANewPrivateSpaceWithItsLock() throws Exception
	{
		// A version set on the server makes the home screen offer the upgrade after login.
		server.setLatestAppVersion("2.5");
		serverUser("ann@example.com", "pw1", "annspace");
		AppRun.login("ann@example.com", "pw1");
		Activity home = AppRun.follow();
		// Waits for the dialog, the single space and the end of the sync together, so no
		// background work is left running.
		AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && spaces(home).size() == 1 && !DatabaseService.isRunning);
		assertEquals("Upgrade Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		AppRun.tap((ListView) AppRun.shown(AppRun.shown(home)).findViewById(R.id.sitelist_siteListView), 0);
		// Finishing the post list brings back the Spaces tab that the refresh menu belongs to.
		AppRun.shown(AppRun.shown(home)).finish();
		// Made with the app's own request classes while the app's session is active, as another
		// device would do it.
		new HttpRequest("https://talriza.com/phone2/site", new Post_MySite("hidden", null, "secret", "1").getRequestParams()).doPost();
		AppRun.menu(AppRun.shown(AppRun.shown(home)), R.id.menu_refresh);
		AppRun.waitUntil(() -> spaces(home).size() == 2);
		List<String> spaces = spaces(home);
		assertTrue(spaces.get(0), spaces.get(0).startsWith("annspace") && !spaces.get(0).contains("Locked"));
		// The locked space's row ends with its protected and locked fields. The open space has no
		// "Locked" field.
		assertTrue(spaces.get(1), spaces.get(1).startsWith("hidden") && spaces.get(1).endsWith("Password Protected|Locked"));

		// The posts of a space whose row is gone show nothing, and survive being left and shown again
		Intent gone = new Intent(home, TalrizaPostListScreen.class).putExtra("iSiteId", "404");
		// Must not crash on any lifecycle step, even though there are no posts to show.
		Robolectric.buildActivity(TalrizaPostListScreen.class, gone).setup().pause().stop().restart().start().resume();
	}
}
