package com.Talriza;

import android.app.Activity;
import android.widget.ListView;

import com.Talriza.DataBase.DatabaseControl;
import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.HttpHandler.HttpRequest;
import com.Talriza.HttpRequestCreator.Register_Me;
import com.Talriza.Service.DatabaseService;
import com.Talriza.Util.Code;
import com.Talriza.server.TalrizaServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * A test of the app against the server replacement: each test starts with a fresh process and a
 * fresh server, and the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest
{
	protected TalrizaServer server;

	@Before
	public void startServer()
	{
		restartProcess();
		server = new TalrizaServer(0);
		System.setProperty("talriza.server", server.baseUrl());
	}

	/** Lets the sync the screens started end first, so that it writes into no later test. */
	@After
	public void stopServer() throws Exception
	{
		AppRun.waitUntil(() -> !DatabaseService.isRunning);
		server.stop();
		System.clearProperty("talriza.server");
	}

	/** A user with a first space, made on the server as another device of that user would. */
	protected static void serverUser(String email, String password, String address)
	{
		new HttpRequest("https://talriza.com/phone2/register", new Register_Me(null, null, email, password, address, null).getRequestParams()).doRegister();
	}

	/** The spaces that the Spaces tab of the home screen lists. */
	protected static List<String> spaces(Activity home)
	{
		return AppRun.rows((ListView) AppRun.shown(AppRun.shown(home)).findViewById(R.id.sitelist_siteListView));
	}

	/** How many rows the app's database gives for the query. */
	protected static int count(String query)
	{
		return DatabaseControl.getInstance(RuntimeEnvironment.getApplication(), "Talriza").getTotalCount(query);
	}

	/** What a new process of the app starts with: no session in memory. */
	protected static void restartProcess()
	{
		ReflectionHelpers.setStaticField(GlobalDataSource.class, "globalDataSource", null);
		DatabaseService.isRunning = false;
		Code.PASSWORD = "";
	}
}
