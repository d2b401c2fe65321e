package com.Talriza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

	/** Runs what is posted to the main thread now. */
	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background threads and the main thread run until the condition holds (20 s at most). */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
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
}
