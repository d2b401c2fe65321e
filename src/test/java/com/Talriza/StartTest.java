/*
 * Covers the first screens with no server: the splash screen leads to MainScreen, whose register
 * and login buttons open the matching tab of the register/login screen. It also checks that
 * MainScreen's slide timer thread ends once the screen is left for a tab. Timer threads are found
 * by the default "Timer-" names that java.util.Timer gives them.
 */
package com.Talriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Gallery;

import com.Talriza.Screens.LoginScreen;
import com.Talriza.Screens.MainScreen;
import com.Talriza.Screens.RegisterLoginScreen;
import com.Talriza.Screens.RegisterScreen;
import com.Talriza.Screens.SplashScreen;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void splashLeadsToMainScreenWhoseButtonsOpenTheirTabs() throws Exception
	{
		assertTrue(AppRun.launch() instanceof SplashScreen);
		Activity main = AppRun.follow();
		assertTrue(main instanceof MainScreen);
		// The introduction gallery has three pages.
		assertEquals(3, ((Gallery) main.findViewById(R.id.introduction_gallery)).getAdapter().getCount());

		main.findViewById(R.id.mainscreen_registerbutton).performClick();
		RegisterLoginScreen tabs = (RegisterLoginScreen) AppRun.follow();
		// Register opens the tab host on its first tab.
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertTrue(tabs.getCurrentActivity() instanceof RegisterScreen);

		// MainScreen is started again so its other button can be tried.
		main = AppRun.start(new android.content.Intent(tabs, MainScreen.class));
		main.findViewById(R.id.mainscreen_loginbutton).performClick();
		tabs = (RegisterLoginScreen) AppRun.follow();
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		assertTrue(tabs.getCurrentActivity() instanceof LoginScreen);
	}

	@Test
	public void mainScreenLeftForATabEndsItsSlideTimer() throws Exception
	{
		// A snapshot of existing timer threads, so that only the one MainScreen starts is counted.
		Set<Thread> before = timers();
		ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class).setup();
		Set<Thread> slides = timers();
		slides.removeAll(before);
		// Setup must start exactly one new timer.
		assertEquals(1, slides.size());
		main.get().findViewById(R.id.mainscreen_loginbutton).performClick();
		// Leaving for a tab finishes MainScreen.
		assertTrue(main.get().isFinishing());
		main.pause().stop().destroy();
		// After destroy, the timer thread must stop. The test polls until it is no longer alive.
		AppRun.waitUntil(() -> !slides.iterator().next().isAlive());
	}

	private static Set<Thread> timers()
	{
		// Copies the set of live threads and keeps those named like default java.util.Timer
		// threads.
		Set<Thread> timers = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		timers.removeIf(thread -> !thread.getName().startsWith("Timer-"));
		return timers;
	}
}
