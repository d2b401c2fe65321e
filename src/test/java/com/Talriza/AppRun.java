package com.Talriza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Talriza.Screens.LoginScreen;
import com.Talriza.Screens.MainScreen;
import com.Talriza.Screens.RegisterScreen;
import com.Talriza.Service.DatabaseService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as a user would under Robolectric: starts the launcher activity, follows each
 * activity the app starts, waits for its background work, and reads what a screen shows.
 */
public final class AppRun
{
	private AppRun()
	{
	}

	/** Starts the activity that the manifest names as the launcher. */
	public static Activity launch() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(launch);
	}

	/** Waits for the next activity the app starts, and starts it. */
	public static Activity follow() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return start(next[0]);
	}

	public static Activity start(Intent intent) throws Exception
	{
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Runs what is posted to the main thread now, and starts the services the app asked for. */
	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
		{
			Robolectric.buildService(DatabaseService.class, service).create().startCommand(0, 1);
		}
	}

	/** The activity a TabActivity or an ActivityGroup shows. */
	public static Activity shown(Activity group)
	{
		return ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
	}

	/** The text of each row of the list, as its adapter draws it. */
	public static List<String> rows(ListView list)
	{
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			StringBuilder row = new StringBuilder();
			collect(list.getAdapter().getView(i, null, list), row);
			rows.add(row.toString().trim().replace('\n', '|'));
		}
		return rows;
	}

	/** The bitmap that the image view draws, or null while it draws none. */
	public static Bitmap bitmap(View image)
	{
		Drawable drawable = ((ImageView) image).getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/** Taps the row of the list as a finger would. */
	public static void tap(ListView list, int row)
	{
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
		idle();
	}

	/** The intent inside the chooser that the app started last. */
	public static Intent chosen()
	{
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (!Intent.ACTION_CHOOSER.equals(chooser.getAction()))
		{
			throw new AssertionError("not a chooser: " + chooser);
		}
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Opens the activity's options menu and taps the item, which must be shown. */
	public static void menu(Activity activity, int itemId)
	{
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(itemId);
		if (!item.isVisible())
		{
			throw new AssertionError(item.getTitle() + " is not shown");
		}
		activity.onOptionsItemSelected(item);
		idle();
	}

	/** Taps the button of the showing dialog that has it, the latest first. */
	public static void tapDialog(int buttonId)
	{
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--)
		{
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(buttonId) != null)
			{
				dialogs.get(i).findViewById(buttonId).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no dialog shows that button");
	}

	/** Registers through MainScreen's Register tab; gives the Register tab's screen, the request sent. */
	public static RegisterScreen register(String email, String password, String address) throws Exception
	{
		Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainScreen.class));
		main.findViewById(R.id.mainscreen_registerbutton).performClick();
		RegisterScreen register = (RegisterScreen) shown(follow());
		register.register_emailEditText.setText(email);
		register.register_passwordEditText.setText(password);
		register.register_siteAddressEditText.setText(address);
		register.findViewById(R.id.registerscreen_donebutton).performClick();
		return register;
	}

	/** Logs in through MainScreen's Login tab; gives the Login tab's screen, the request sent. */
	public static LoginScreen login(String email, String password) throws Exception
	{
		Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainScreen.class));
		main.findViewById(R.id.mainscreen_loginbutton).performClick();
		LoginScreen login = (LoginScreen) shown(follow());
		login.login_emailEditText.setText(email);
		login.login_passwordEditText.setText(password);
		login.findViewById(R.id.login_doneButton).performClick();
		return login;
	}

	/** Lets background threads and the main thread run until the condition holds (60 s at most). */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 60000;
		while (true)
		{
			idle();
			if (condition.getAsBoolean())
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(50);
		}
	}

	/** The visible texts and button words of the activity's window, one per line. */
	public static String screenText(Activity activity)
	{
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			out.append(view.isClickable() ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()).append('\n');
		}
		else if (view instanceof ImageView && view.getContentDescription() != null && view.isClickable())
		{
			out.append("[").append(view.getContentDescription()).append("]\n");
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** A content provider that a run fills and the app only queries. */
	public abstract static class QueryProvider extends ContentProvider
	{
		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}
}
