/*
 * Tests the guide that follows the splash. Three seconds after the main activity starts, it opens
 * WelcomeActivity4, but only on first run. The guide's radio dots follow its pager, and the login
 * and register buttons on its last page send a JavaScript call to the main activity's page and
 * close the guide. In every case the main activity's imageView ends hidden.
 */
package com.qt.nongfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.qt.nongfu.ui.WelcomeActivity4;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivity4Test {
	private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

	private WelcomeActivity4 guideAfterSplash() {
		// Three seconds of main-looper time lets the splash's delayed step start the guide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WelcomeActivity4.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(WelcomeActivity4.class, next).setup().get();
	}

	@Test
	public void guideOpensOnceAndUncoversThePage() {
		guideAfterSplash().finish();
		assertEquals(View.GONE, main.findViewById(R.id.imageView).getVisibility());

		// A second main activity in the same test must not open the guide again, so the first run
		// is remembered across activities.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(View.GONE, again.findViewById(R.id.imageView).getVisibility());
	}

	@Test
	public void dotFollowsThePage() {
		WelcomeActivity4 guide = guideAfterSplash();
		RadioGroup dots = (RadioGroup) guide.findViewById(R.id.radioGroup);
		assertEquals(R.id.radio1, dots.getCheckedRadioButtonId());
		((ViewPager) guide.findViewById(R.id.vp_view_page)).setCurrentItem(5);
		assertEquals(R.id.radio6, dots.getCheckedRadioButtonId());
	}

	@Test
	public void loginAndRegisterReachThePage() {
		String[][] choices = { { "登录", "javascript:clickLogin()" }, { "注册", "javascript:clickResiger()" } };
		for (String[] choice : choices) {
			// Each round builds a fresh guide directly, without the splash's intent.
			WelcomeActivity4 guide = Robolectric.buildActivity(WelcomeActivity4.class).setup().get();
			((ViewPager) guide.findViewById(R.id.vp_view_page)).setCurrentItem(5);
			// Lets the page change settle before the buttons are searched for by their text.
			shadowOf(Looper.getMainLooper()).idle();
			ArrayList<View> found = new ArrayList<View>();
			guide.getWindow().getDecorView().findViewsWithText(found, choice[0], View.FIND_VIEWS_WITH_TEXT);
			found.get(0).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals(choice[1], Page.lastUrl(main));
			assertTrue(guide.isFinishing());
			assertEquals(View.GONE, main.findViewById(R.id.imageView).getVisibility());
		}
	}
}
