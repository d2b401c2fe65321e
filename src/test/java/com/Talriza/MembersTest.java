/*
 * Robolectric tests that drive the app's group ("space") screens against the test server from
 * ServerTest: creating a group, inviting members from the device contacts, and listing members
 * both online and offline. Each test first fills the fake contacts provider People through
 * contacts(), then registers ann and moves through the screens with AppRun. Background sync is
 * tracked by DatabaseService.isRunning, and the tests wait for it to clear before acting on the
 * results. Setup runs through groupPosts, open and settle in that order: register, create the
 * group on the server, refresh, then open its posts.
 */
package com.Talriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.HttpHandler.HttpRequest;
import com.Talriza.HttpRequestCreator.AddMember_Group;
import com.Talriza.HttpRequestCreator.Post_MyGroup;
import com.Talriza.Screens.AddMembers;
import com.Talriza.Screens.ContactsScreen;
import com.Talriza.Screens.NewGroupScreen;
import com.Talriza.Screens.SitesSettingPostsScreen;
import com.Talriza.Screens.TalrizaPostListScreen;
import com.Talriza.Screens.TalrizaSiteListScreen;
import com.Talriza.Service.DatabaseService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/**
 * Inherits `server` from ServerTest, which returns each user's sites as a JSON array, or null when
 * the user has none.
 */
public class MembersTest extends ServerTest
{
	@Test
	public void newSiteChecksItsFieldsCreatesTheGroupAndAsksForMembers() throws Exception
	{
		// Bob has to be in the device contacts so that creating the group goes on to AddMembers.
		// With no contacts the form just closes, as the last test shows.
		contacts("Bob Brown", "bob@example.com");
		AppRun.register("ann@example.com", "pw1", "annspace");
		Activity home = AppRun.follow();
		AppRun.waitUntil(() -> spaces(home).size() == 1);
		AppRun.menu(AppRun.shown(AppRun.shown(home)), R.id.menu_new_site);
		NewGroupScreen create = (NewGroupScreen) AppRun.follow();
		// The name is checked before the address, and toastAfterCreate clears earlier toasts, so
		// each assert sees only the toast from that click.
		assertEquals("Please Enter Space Name", toastAfterCreate(create));
		create.newgroup_groupNameEditText.setText("Book Club");
		assertEquals("Please Enter Space Address", toastAfterCreate(create));
		create.newgroup_groupAddressEditText.setText("annspace");
		// "annspace" is the address ann registered with, so the server rejects it as taken.
		assertEquals("Site address has already been taken", toastAfterCreate(create));

		// Waits for the background work from the rejected attempt to finish before the valid
		// attempt is made.
		AppRun.waitUntil(() -> !DatabaseService.isRunning);
		create.newgroup_groupAddressEditText.setText("books");
		create.newgroup_privateCheckBox.setChecked(true);
		create.findViewById(R.id.newgroup_createButton).performClick();
		Activity next = AppRun.follow();
		assertTrue(next instanceof SitesSettingPostsScreen);
		assertTrue(create.isFinishing());
		// Creation opens SitesSettingPostsScreen, closes the form and shows AddMembers as the
		// nested screen. Cancel then falls back to the site list.
		assertTrue(AppRun.shown(AppRun.shown(next)) instanceof AddMembers);
		AppRun.shown(AppRun.shown(next)).findViewById(R.id.addmember_cancelButton).performClick();
		assertTrue(AppRun.shown(AppRun.shown(next)) instanceof TalrizaSiteListScreen);
		// Index 1, because ann's own site is first and the new group second.
		String group = server.sites("ann@example.com").getJSONObject(1).getJSONObject("info").toString();
		assertTrue(group, group.contains("\"name\":\"Book Club\"") && group.contains("\"hostname\":\"books\"")
				&& group.contains("\"is_group\":true") && group.contains("\"private\":true"));
	}

	@Test
	public void addMembersTakesTheEmailsOfAContactFoundInTheGroupedListAndSendsThem() throws Exception
	{
		// Bob Brown has two e-mails, Al has one, and bea and 42 Club have none.
		contacts("Bob Brown", "bob@example.com", "bob@work.example", "bea", "Al", "al@example.com", "42 Club");
		Activity home = groupPosts();
		AppRun.menu(AppRun.shown(AppRun.shown(home)), R.id.menu_addMember);
		AddMembers add = (AddMembers) AppRun.shown(AppRun.shown(home));
		add.emailedt.setText("carl@example.com");
		add.findViewById(R.id.add_button).performClick();
		ContactsScreen contacts = (ContactsScreen) AppRun.follow();
		ListView list = (ListView) contacts.findViewById(R.id.list);
		// The list is grouped by first letter. Names that start with a digit fall under an empty
		// header, and names without an e-mail still show. Sorting ignores case, so "bea" comes
		// before "Bob Brown".
		assertEquals(Arrays.asList("", "42 Club", "A", "Al", "B", "bea", "Bob Brown"), AppRun.rows(list));
		((EditText) contacts.findViewById(R.id.realname)).setText("BO");
		contacts.findViewById(R.id.searchButton).performClick();
		assertEquals(Arrays.asList("Bob Brown"), AppRun.rows(list));
		// Tapping a contact closes ContactsScreen and hands back all of that contact's e-mails.
		AppRun.tap(list, 0);
		assertTrue(contacts.isFinishing());
		// Pauses and resumes the home screen twice, as coming back from ContactsScreen does,
		// before the field is read.
		backTo(home);
		backTo(home);
		// Each picked e-mail is appended after the typed text, followed by ", ".
		assertEquals("carl@example.com, bob@example.com, bob@work.example, ", add.emailedt.getText().toString());

		add.findViewById(R.id.addmember_donebutton).performClick();
		AppRun.waitUntil(() -> AppRun.shown(AppRun.shown(home)) instanceof TalrizaPostListScreen);
		assertEquals("Book Club", server.sites("bob@work.example").getJSONObject(0).getJSONObject("info").getString("name"));
		assertTrue(server.sites("bob@example.com").length() == 1 && server.sites("carl@example.com").length() == 1);
	}

	@Test
	public void viewMembersListsThemWithTheirPicturesAndOfflineShowsTheSavedOnesOfEachGroup() throws Exception
	{
		Activity home = groupPosts();
		// Book Club is the group that groupPosts opened, so its id is read from the app's global
		// state. Choir Notes is created directly on the server.
		String book = GlobalDataSource.getInstance().iSiteId;
		String choir = new JSONObject(new HttpRequest("https://talriza.com/phone2/site", new Post_MyGroup("Choir Notes", "choir", "0").getRequestParams()).doPost()).getJSONObject("info").getString("site_id");
		addMember(book, "bob@example.com");
		addMember(book, "dan@example.com");
		addMember(choir, "bob@example.com");
		// Each row is "name|email". Ann is shown under her space name, and invited members show
		// their e-mail as the name.
		List<String> members = Arrays.asList("annspace|ann@example.com", "bob@example.com|bob@example.com", "dan@example.com|dan@example.com");
		assertEquals(members, viewMembers(home, 3));

		// Finishing the posts screen returns to the site list, where a refresh brings in Choir
		// Notes as the third space.
		AppRun.shown(AppRun.shown(home)).finish();
		AppRun.menu(AppRun.shown(AppRun.shown(home)), R.id.menu_refresh);
		AppRun.waitUntil(() -> spaces(home).size() == 3 && !DatabaseService.isRunning);
		open(home, "Choir Notes");
		// Choir Notes has only ann and bob, the first two rows.
		assertEquals(members.subList(0, 2), viewMembers(home, 2));

		AppRun.shown(AppRun.shown(home)).finish();
		open(home, "Book Club");
		// Carl is added after going offline. The offline list still holds the three members, so it
		// comes from what the earlier online view saved.
		offline();
		addMember(book, "carl@example.com");
		AppRun.menu(AppRun.shown(AppRun.shown(home)), R.id.menu_viewMember);
		ListView saved = (ListView) AppRun.shown(AppRun.shown(home)).findViewById(R.id.viewmember_listview);
		assertEquals("No network connection!!", ShadowToast.getTextOfLatestToast());
		assertEquals(members, AppRun.rows(saved));
		// The saved member pictures are drawn offline as well.
		assertTrue(picture(saved, 1));
	}

	@Test
	public void contactsSearchWithoutMatchBackToAllAndAContactWithoutEmailStays() throws Exception
	{
		// The empty entry adds a person with an empty name. The expected rows show that such a
		// contact is left out of the list.
		contacts("Bob Brown", "bob@example.com", "bea", "");
		ContactsScreen contacts = (ContactsScreen) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ContactsScreen.class));
		ListView list = (ListView) contacts.findViewById(R.id.list);
		((EditText) contacts.findViewById(R.id.realname)).setText("zed");
		contacts.findViewById(R.id.searchButton).performClick();
		// A search with no match swaps the list for the no-match text.
		assertTrue(contacts.findViewById(R.id.nomatchfoundtext).isShown() && !list.isShown());
		// The back key is consumed here and restores the full list instead of leaving the screen.
		assertTrue(contacts.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Arrays.asList("B", "bea", "Bob Brown"), AppRun.rows(list));
		// Row 0 is the "B" header, so row 1 is bea, who has no e-mail and therefore keeps the
		// screen open.
		AppRun.tap(list, 1);
		assertEquals("No email address for this contact", ShadowToast.getTextOfLatestToast());
		assertFalse(contacts.isFinishing());
		contacts.findViewById(R.id.contactscreen_cancelbutton).performClick();
		assertTrue(contacts.isFinishing());
	}

	@Test
	public void addMembersNeedsContactsAnAddressAndTheNetwork() throws Exception
	{
		// With no arguments the provider is set up but empty.
		contacts();
		Activity home = groupPosts();
		AppRun.menu(AppRun.shown(AppRun.shown(home)), R.id.menu_addMember);
		// Without contacts the add-member menu shows a toast and stays on the posts.
		assertEquals("No Contacts in device", ShadowToast.getTextOfLatestToast());
		assertTrue(AppRun.shown(AppRun.shown(home)) instanceof TalrizaPostListScreen);

		contacts("Bob Brown", "bob@example.com");
		AppRun.menu(AppRun.shown(AppRun.shown(home)), R.id.menu_addMember);
		AddMembers add = (AddMembers) AppRun.shown(AppRun.shown(home));
		// An empty e-mail field is rejected before any network check.
		add.findViewById(R.id.addmember_donebutton).performClick();
		assertEquals("Please enter email address.", ShadowToast.getTextOfLatestToast());
		add.emailedt.setText("bob@example.com");
		offline();
		add.findViewById(R.id.addmember_donebutton).performClick();
		assertEquals("No network connection!!", ShadowToast.getTextOfLatestToast());
		// Offline, the screen stays on AddMembers and the server never receives bob.
		assertTrue(AppRun.shown(AppRun.shown(home)) == add && server.sites("bob@example.com") == null);
	}

	@Test
	public void withoutContactsANewGroupJustClosesAndItsNameThenCountsAsTaken() throws Exception
	{
		contacts();
		AppRun.register("ann@example.com", "pw1", "annspace");
		Activity home = AppRun.follow();
		AppRun.waitUntil(() -> spaces(home).size() == 1);
		AppRun.menu(AppRun.shown(AppRun.shown(home)), R.id.menu_new_site);
		NewGroupScreen create = (NewGroupScreen) AppRun.follow();
		// The new-group form is only used after its background sync has ended.
		AppRun.waitUntil(() -> !DatabaseService.isRunning);
		create.newgroup_groupNameEditText.setText("Chess");
		create.newgroup_groupAddressEditText.setText("chess");
		create.findViewById(R.id.newgroup_createButton).performClick();
		AppRun.waitUntil(() -> create.isFinishing());
		// With no contacts, creating the group opens no further screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The group is still saved locally, marked as a group with isGroup '1'.
		assertEquals(1, count("SELECT * FROM sites WHERE vName = 'Chess' AND isGroup = '1'"));

		AppRun.menu(AppRun.shown(AppRun.shown(home)), R.id.menu_new_site);
		NewGroupScreen again = (NewGroupScreen) AppRun.follow();
		again.newgroup_groupNameEditText.setText("Chess club");
		// An address equal to the saved group's name draws "Space Already Exists", a different
		// message from the server's taken-address toast in the first test.
		again.newgroup_groupAddressEditText.setText("Chess");
		assertEquals("Space Already Exists", toastAfterCreate(again));
	}

	/** Registers ann, makes her group "Book Club" on the server, refreshes and opens its posts. */
	private static Activity groupPosts() throws Exception
	{
		AppRun.register("ann@example.com", "pw1", "annspace");
		Activity home = AppRun.follow();
		// The app must be idle before the direct post, so that the refresh that follows is what
		// picks the group up.
		AppRun.waitUntil(() -> spaces(home).size() == 1 && !DatabaseService.isRunning);
		// The group is created through HttpRequest and not the UI, so the app only learns of it on
		// refresh.
		new HttpRequest("https://talriza.com/phone2/site", new Post_MyGroup("Book Club", "books", "0").getRequestParams()).doPost();
		AppRun.menu(AppRun.shown(AppRun.shown(home)), R.id.menu_refresh);
		AppRun.waitUntil(() -> spaces(home).size() == 2 && !DatabaseService.isRunning);
		open(home, "Book Club");
		return home;
	}

	/** Opens the posts of the space that the Spaces tab lists under this name. */
	private static void open(Activity home, String name) throws Exception
	{
		// A row matches when its text starts with the name, and every matching row is tapped.
		List<String> spaces = spaces(home);
		for (int i = 0; i < spaces.size(); i++)
		{
			if (spaces.get(i).startsWith(name))
			{
				AppRun.tap((ListView) AppRun.shown(AppRun.shown(home)).findViewById(R.id.sitelist_siteListView), i);
			}
		}
		// Opening the posts starts a sync, which settle waits out.
		settle();
	}

	private static void addMember(String siteId, String email)
	{
		// Adds the address to the site's member list with an authenticated post.
		new HttpRequest("https://talriza.com/api/2/users/me/sites/" + siteId + "/members", new AddMember_Group(email).getRequestParams()).doBasicAuthPostForAddMember();
	}

	/** Opens View Members of the open group, gives its rows once this many show their pictures, and goes back to the posts. */
	private static List<String> viewMembers(Activity home, int count) throws Exception
	{
		AppRun.menu(AppRun.shown(AppRun.shown(home)), R.id.menu_viewMember);
		ListView list = (ListView) AppRun.shown(AppRun.shown(home)).findViewById(R.id.viewmember_listview);
		// Pictures load after the rows, so the wait also requires each of the count rows to have
		// its image drawn.
		AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count
				&& IntStream.range(0, count).allMatch(row -> picture(list, row)));
		List<String> rows = AppRun.rows(list);
		// Returns to the posts so that the next menu call reaches them.
		AppRun.shown(AppRun.shown(home)).onBackPressed();
		return rows;
	}

	/** Lets the sync that each screen starts end and its results show, as a user's pause would. */
	private static void settle() throws Exception
	{
		AppRun.waitUntil(() -> !DatabaseService.isRunning);
		// The short sleep and the idle let results posted after the service stops reach the
		// screen.
		Thread.sleep(200);
		AppRun.idle();
	}

	private static void offline()
	{
		// Clearing the active network info makes the app's connectivity check find no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Whether the row's picture is drawn. */
	private static boolean picture(ListView list, int row)
	{
		// Builds a fresh row view from the adapter, with no recycled view, and checks its image.
		return AppRun.bitmap(list.getAdapter().getView(row, null, list).findViewById(R.id.viewmemberImage)) != null;
	}

	/** The user comes back to the home screen from a screen of its own. */
	private static void backTo(Activity home)
	{
		// Instrumentation is taken from the ActivityThread by reflection, so that pausing and then
		// resuming home runs its resume logic as a real return would.
		Instrumentation device = ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation");
		device.callActivityOnPause(home);
		device.callActivityOnResume(home);
		AppRun.idle();
	}

	private static String toastAfterCreate(NewGroupScreen create) throws Exception
	{
		// Resetting first makes the null check below wait for this click's own toast.
		ShadowToast.reset();
		create.findViewById(R.id.newgroup_createButton).performClick();
		AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fills the device's contacts: a name, then its e-mails, then the next name... */
	private static void contacts(String... entries)
	{
		People people = Robolectric.setupContentProvider(People.class, "contacts");
		// Any e-mails given before the first name are attached to person 0.
		long person = 0;
		for (String entry : entries)
		{
			// An entry containing "@" is an e-mail of the latest person. Any other entry,
			// including "", adds a new person.
			if (entry.contains("@"))
			{
				people.db.execSQL("INSERT INTO contact_methods (person, kind, data) VALUES (?, 1, ?)", new Object[] { person, entry });
			}
			else
			{
				people.db.execSQL("INSERT INTO people (display_name) VALUES (?)", new Object[] { entry });
				// Reads the id of the person just inserted, so that the e-mails that follow attach
				// to that person.
				person = people.db.compileStatement("SELECT max(_id) FROM people").simpleQueryForLong();
			}
		}
	}

	/** The device's contacts provider: Contacts.People and their ContactMethods e-mails. */
	public static class People extends AppRun.QueryProvider
	{
		/**
		 * create(null) gives an in-memory database that lasts as long as this provider.
		 */
		SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate()
		{
			db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY, display_name TEXT)");
			db.execSQL("CREATE TABLE contact_methods (_id INTEGER PRIMARY KEY, person INTEGER, kind INTEGER, data TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			String table = uri.getPathSegments().get(0);
			// The first path segment picks the table. Queries on contact_methods are limited to
			// kind 1, the kind contacts() stores e-mails with, and the caller's selection is
			// joined on with AND, so those queries need a selection.
			return db.query(table, projection, table.equals("people") ? selection : "kind = 1 AND " + selection, args, null, null, order);
		}
	}
}
