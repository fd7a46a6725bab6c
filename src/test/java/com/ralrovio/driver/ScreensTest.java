/*
 * Runs one test per activity class listed in screens(). The runner builds a separate instance for
 * each row and passes the class to the constructor, which stores it for the single test method.
 * That test first looks the class up in the package manager, then drives it through the lifecycle
 * and inspects its content view.
 */
package com.ralrovio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts each of the nine screens as Android does and checks that it is declared and shows its
 * layout, a single view filling the screen.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The "{0}" name labels each run with its class, so a failing screen is identified directly.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] {
				{ com.ralrovio.driver.pages.BasicLayoutActivity.class },
				{ com.ralrovio.driver.pages.ContentViewActivity.class },
				{ com.ralrovio.driver.pages.LayoutOnlyActivity.class },
				{ com.ralrovio.driver.panels.PlainScreenActivity.class },
				{ com.ralrovio.driver.panels.SimpleScreenActivity.class },
				{ com.ralrovio.driver.panels.StaticScreenActivity.class },
				{ com.ralrovio.driver.screens.PlainLayoutActivity.class },
				{ com.ralrovio.driver.screens.SimpleLayoutActivity.class },
				{ com.ralrovio.driver.screens.StaticLayoutActivity.class },
		});
	}

	private final Class<? extends Activity> screen;

	public ScreensTest(Class<? extends Activity> screen) {
		this.screen = screen;
	}

	@Test
	public void startsAndShowsItsLayout() throws PackageManager.NameNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		// The returned info is unused; this call only fails the test by throwing
		// NameNotFoundException when the activity is missing from the manifest.
		app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0);

		// visible() attaches the window; without it isShown() below would be false.
		Activity activity = Robolectric.buildActivity(screen).create().start().resume().visible().get();
		// This frame holds whatever view setContentView supplied.
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		View layout = content.getChildAt(0);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().height);
		assertTrue(layout.isShown());
	}
}
