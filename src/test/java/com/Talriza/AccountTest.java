/*
 * Account tests run against the ServerTest server through AppRun: registering, with a field check
 * and an address already taken; logging in with a wrong and then the right password and staying
 * signed in after a process restart; and logging out, which empties the profile and site tables so
 * the next start stays on MainScreen.
 */
package com.Talriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.Talriza.Screens.MainScreen;
import com.Talriza.Screens.RegisterScreen;
import com.Talriza.Screens.SitesSettingPostsScreen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ServerTest
{
	@Test
	public void registerChecksItsFieldsAndOpensTheNewSpace() throws Exception
	{
		Activity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainScreen.class));
		main.findViewById(R.id.mainscreen_registerbutton).performClick();
		// The Register button opens a tab host; shown gives the RegisterScreen inside its current
		// tab.
		RegisterScreen register = (RegisterScreen) AppRun.shown(AppRun.follow());
		register.register_emailEditText.setText("ann@example.com");
		register.findViewById(R.id.registerscreen_donebutton).performClick();
		// With only the e-mail filled in, the empty password is the reported check, shown in a
		// custom dialog rather than a toast.
		assertEquals("Password cannot be empty.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

		AppRun.register("ann@example.com", "pw1", "annspace");
		Activity home = AppRun.follow();
		assertTrue(home instanceof SitesSettingPostsScreen);
		AppRun.waitUntil(() -> spaces(home).toString().contains("annspace"));

		// A second account asking for the same address is refused by the server, and its message
		// arrives as a toast.
		AppRun.register("bob@example.com", "pw2", "annspace");
		AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Username has already been taken", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginWithTheRightPasswordOpensTheSpacesAndIsKeptForTheNextStart() throws Exception
	{
		serverUser("ann@example.com", "pw1", "annspace");
		AppRun.login("ann@example.com", "wrong");
		AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());

		AppRun.login("ann@example.com", "pw1");
		Activity home = AppRun.follow();
		AppRun.waitUntil(() -> spaces(home).toString().contains("annspace"));

		// After restarting, MainScreen comes up first and then moves on to the spaces screen by
		// itself because the login was stored.
		restartProcess();
		AppRun.launch();
		assertTrue(AppRun.follow() instanceof MainScreen);
		Activity next = AppRun.follow();
		assertTrue(next instanceof SitesSettingPostsScreen);
		AppRun.waitUntil(() -> spaces(next).toString().contains("annspace"));
	}

	@Test
	public void logoutEmptiesTheTablesAndTheNextStartStaysOnMainScreen() throws Exception
	{
		AppRun.register("ann@example.com", "pw1", "annspace");
		Activity home = AppRun.follow();
		AppRun.waitUntil(() -> spaces(home).size() == 1);

		// The home screen is a tab activity whose tab holds a group; the options menu belongs to
		// the screen two levels in.
		AppRun.menu(AppRun.shown(AppRun.shown(home)), R.id.menu_logout);
		AppRun.tapDialog(R.id.leftbutton);
		assertTrue(AppRun.follow() instanceof SitesSettingPostsScreen);
		assertTrue(AppRun.follow() instanceof MainScreen);
		assertEquals(0, count("SELECT * FROM userprofile") + count("SELECT * FROM sites"));

		restartProcess();
		AppRun.launch();
		assertTrue(AppRun.follow() instanceof MainScreen);
		// Runs everything posted; no further started activity proves MainScreen stayed put.
		AppRun.idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
