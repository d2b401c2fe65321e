package com.Talriza.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.Talriza.Datasource.GlobalDataSource;
import com.Talriza.HttpRequestCreator.Get_MySites;
import com.Talriza.HttpRequestCreator.Post_Me;
import com.Talriza.JsonHandler.Parser.GetMyProfileParser;
import com.Talriza.JsonHandler.Parser.GetMySitesParser;
import com.Talriza.Util.Code;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Keeps the signed-in user's profile, sites and posts in the database. Screens start it when they
 * come to the front (the Refresh menu too) and stop it when they leave. While a token is held,
 * each start syncs from the server off the main thread, unless a sync is already running, and then
 * tells GlobalDataSource.callback to reload.
 */
public class DatabaseService extends Service
{
	/** True while a sync runs. */
	public static boolean isRunning = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		final String token = GlobalDataSource.getInstance().apiToken;
		if (token != null && !isRunning)
		{
			isRunning = true;
			new Thread()
			{
				public void run()
				{
					try
					{
						new GetMyProfileParser(post("https://talriza.com/phone2/me", new Post_Me(token, Code.DEVICE_ID).getRequestParams())).parse();
						new GetMySitesParser(post("https://talriza.com/phone2/sites", new Get_MySites(token).getRequestParams()), false).parse();
					}
					catch (Exception e)
					{
					}
					isRunning = false;
					try
					{
						GlobalDataSource.getInstance().callback.onComplete(null);
					}
					catch (Exception e)
					{
					}
				}
			}.start();
		}
		return START_NOT_STICKY;
	}

	private static String post(String url, List<NameValuePair> params) throws Exception
	{
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(Code.serverURL(url));
		post.setEntity(new UrlEncodedFormEntity(params));
		try
		{
			return EntityUtils.toString(client.execute(post).getEntity());
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
