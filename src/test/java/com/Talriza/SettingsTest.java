/*
 * Covers the Settings tab of the home screen: the profile greeting and avatar, the tab icons'
 * pressed state, and photo and video quality choices that are saved, restored after a restart and
 * used by the composer. It also covers the About links and the buttons that start other screens or
 * send intents. Each test registers or starts from MainScreen, then settings() switches the tab
 * host to its second tab and returns the screen shown inside it. Results are read from
 * Robolectric's shadows of the started activities, dialogs, intents and views.
 */
package com.Talriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Talriza.HttpHandler.HttpRequest;
import com.Talriza.JsonHandler.Parser.RegistrationParser;
import com.Talriza.Screens.AboutScreen;
import com.Talriza.Screens.AutoPostScreen;
import com.Talriza.Screens.MainScreen;
import com.Talriza.Screens.NewPostScreen;
import com.Talriza.Screens.SitesSettingPostsScreen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class SettingsTest extends ServerTest
{
	@Test
	public void profileGreetsTheUserByNameWithTheAvatarFromTheServer() throws Exception
	{
		AppRun.register("ann@example.com", "pw1", "annspace");
		SitesSettingPostsScreen home = (SitesSettingPostsScreen) AppRun.follow();
		// Before switching, the Settings tab shows its normal icon. The switch must swap it for
		// the pressed one and un-press the Spaces icon.
		assertEquals(R.drawable.settings_normal, tabIcon(home, 1));
		Activity settings = settings(home);
		assertEquals(R.drawable.icon_spaces_normal, tabIcon(home, 0));
		assertEquals(R.drawable.settings_pressed, tabIcon(home, 1));
		assertEquals("Hi, annspace", ((TextView) settings.findViewById(R.id.profile_userName)).getText().toString());
		ImageView avatar = (ImageView) settings.findViewById(R.id.profile_userImage);
		// The avatar comes from the server after the screen is drawn, so its bitmap is polled for.
		AppRun.waitUntil(() -> AppRun.bitmap(avatar) != null);
		assertEquals(75, AppRun.bitmap(avatar).getWidth());
		// Switching back reverses both icons.
		home.tabhost.setCurrentTab(0);
		assertEquals(R.drawable.icon_spaces_pressed, tabIcon(home, 0));
		assertEquals(R.drawable.settings_normal, tabIcon(home, 1));
	}

	@Test
	public void theHeadlessUserIsWelcomedWithoutAName() throws Exception
	{
		AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainScreen.class));
		// Makes an account with no email or name. The parser yields null for that answer, and the
		// test expects exactly that.
		assertNull(new RegistrationParser(new HttpRequest("https://talriza.com/phone2/no_account_registration", null).doPost()).parse());
		// Clears the in-memory session, so the second start must rely on what was stored.
		// MainScreen then goes straight to the home screen.
		restartProcess();
		AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainScreen.class));
		Activity settings = settings((SitesSettingPostsScreen) AppRun.follow());
		assertEquals("Hi, welcome to Talriza", ((TextView) settings.findViewById(R.id.profile_userName)).getText().toString());
	}

	@Test
	public void qualityChoicesAreSavedCheckedAgainAndTakenByTheComposer() throws Exception
	{
		AppRun.register("ann@example.com", "pw1", "annspace");
		Activity settings = settings((SitesSettingPostsScreen) AppRun.follow());
		// Photo row 1 and video row 0 are tapped. The database row checked next must hold both
		// values.
		tapQuality(settings, R.id.settingscreen_expandablephotolist, 1);
		tapQuality(settings, R.id.settingscreen_expandablevideolist, 0);
		assertEquals(1, count("SELECT * FROM photovideoquality WHERE iPhotoQuality = '1' AND iVideoQuality = '0'"));

		// After a simulated process restart, the radio buttons must be checked from the stored
		// row, not from memory.
		restartProcess();
		AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainScreen.class));
		settings = settings((SitesSettingPostsScreen) AppRun.follow());
		assertTrue(qualityRow(settings, R.id.settingscreen_expandablephotolist, 1).isChecked());
		assertTrue(qualityRow(settings, R.id.settingscreen_expandablevideolist, 0).isChecked());

		settings.findViewById(R.id.settingscreen_postbutton).performClick();
		NewPostScreen composer = (NewPostScreen) AppRun.follow();
		// The composer only offers capture when external storage reports mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		attach(composer, 1);
		// Item 1 starts video capture. The stored video choice 0 arrives as EXTRA_VIDEO_QUALITY 1.
		assertEquals(1, shadowOf(composer).getNextStartedActivityForResult().intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg");
		// Inserts a real MediaStore entry, so the picked uri resolves to something the content
		// resolver can open.
		Uri photo = composer.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		attach(composer, 2);
		// Feeds the uri back as the picker's result, as if the user had chosen that image.
		shadowOf(composer).receiveResult(shadowOf(composer).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
		AppRun.idle();
		// The attached image takes the stored photo choice, 1, as its iQuality.
		assertEquals("1", composer.mediaList.get(0).get("iQuality"));
	}

	@Test
	public void aboutOpensItsPagesInWebScreenAndTheLogoInTheBrowser() throws Exception
	{
		AppRun.register("ann@example.com", "pw1", "annspace");
		AppRun.menu(settings((SitesSettingPostsScreen) AppRun.follow()), R.id.menu_about);
		AboutScreen about = (AboutScreen) AppRun.follow();
		int[] links = { R.id.aboutscreen_privacypolicy, R.id.aboutscreen_termsofservice, R.id.aboutscreen_followontwitter };
		String[] urls = { "http://www.blogapp.example/privacy", "http://www.blogapp.example/tos", "http://twitter.com/blogapp" };
		// Each About link opens a WebScreen whose last loaded URL must match the link at the same
		// index.
		for (int i = 0; i < links.length; i++)
		{
			about.findViewById(links[i]).performClick();
			WebView page = (WebView) AppRun.follow().findViewById(R.id.webview);
			assertEquals(urls[i], shadowOf(page).getLastLoadedUrl());
		}
		about.findViewById(R.id.sourcebits_logo).performClick();
		// The logo does not open a WebScreen. It starts a view intent from the application, which
		// is read here.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.appstudio.example/", browser.getDataString());
	}

	@Test
	public void autopostButtonOpensAutoPostScreen() throws Exception
	{
		AppRun.register("ann@example.com", "pw1", "annspace");
		settings((SitesSettingPostsScreen) AppRun.follow()).findViewById(R.id.settingscreen_autopostbutton).performClick();
		Activity autopost = AppRun.follow();
		assertTrue(autopost instanceof AutoPostScreen);
		// The screen's text must include the explanation of AutoPost.
		assertTrue(AppRun.screenText(autopost).contains("AutoPost sends your Talriza posts"));
	}

	@Test
	public void postHelpLoveAndShareAppButtons() throws Exception
	{
		AppRun.register("ann@example.com", "pw1", "annspace");
		Activity settings = settings((SitesSettingPostsScreen) AppRun.follow());
		settings.findViewById(R.id.settingscreen_postbutton).performClick();
		assertTrue(AppRun.follow() instanceof NewPostScreen);

		settings.findViewById(R.id.settingscreen_helpbtn).performClick();
		Intent help = AppRun.chosen();
		// Help opens a chooser for a mail intent addressed to the support address.
		assertEquals("support@helpdesk.example", help.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		settings.findViewById(R.id.settingscreen_lovebtn).performClick();
		AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Write a Review", shadowOf(review).getTitle());
		// The positive button of the review dialog starts no activity.
		review.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		settings.findViewById(R.id.settingscreen_lovebtn).performClick();
		// The negative button opens the app's store page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.idle();
		assertEquals("market://details?id=com.Talriza", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		settings.findViewById(R.id.settingscreen_shareappbtn).performClick();
		Intent share = AppRun.chosen();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Share sends the app's shareapp string as plain send text.
		assertEquals(settings.getString(R.string.shareapp), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Taps the Settings tab of the home screen; gives the screen the tab shows. */
	private static Activity settings(SitesSettingPostsScreen home)
	{
		// Setting the tab alone is not enough. Idling lets the tab's activity start and lay out
		// before it is read.
		home.tabhost.setCurrentTab(1);
		AppRun.idle();
		return AppRun.shown(AppRun.shown(home));
	}

	/** The drawable resource the home tab's icon shows. */
	private static int tabIcon(SitesSettingPostsScreen home, int tab)
	{
		ImageView icon = (ImageView) home.tabhost.getTabWidget().getChildAt(tab).findViewById(android.R.id.icon);
		// The drawable's source resource id shows which of the normal or pressed icons is set.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** The radio button of a row of the quality list, as its adapter draws it. */
	private static RadioButton qualityRow(Activity settings, int listId, int row)
	{
		ExpandableListView list = (ExpandableListView) settings.findViewById(listId);
		// Builds the child view with nothing to recycle, so the checked state comes straight from
		// the adapter's data.
		return (RadioButton) list.getExpandableListAdapter().getChildView(0, row, false, null, list).findViewById(R.id.explist_radio2);
	}

	/** Opens the quality list and taps one of its rows. */
	private static void tapQuality(Activity settings, int listId, int row)
	{
		ExpandableListView list = (ExpandableListView) settings.findViewById(listId);
		// The group is expanded first, and the click goes to the radio button's parent row, as a
		// user's tap would.
		list.expandGroup(0);
		((View) qualityRow(settings, listId, row).getParent()).performClick();
	}

	/** Taps the composer's add button and the item of its "Add Attachment" list. */
	private static void attach(NewPostScreen composer, int item)
	{
		composer.findViewById(R.id.addButton).performClick();
		// Clicks an item of the latest dialog's list and idles, so the intent it starts can be
		// read.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		AppRun.idle();
	}
}
