/*
 * Tests the tutorial, CoachMarkActivity, that a navigation drawer item opens. It checks that the
 * pager has four pages and that only the last shows the finish button. It also checks that the
 * button finishes the activity, that the last page keeps its image and button after recreation,
 * and that its text changes once logged in. open() calls the host's drawer callback directly and
 * builds the activity it started. finishButton() pages the ViewPager and finds the page's fragment
 * by the tag FragmentPagerAdapter gives it.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** The tutorial from the drawer: four pages, the last page's button closes it. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	/** Picks the drawer item, opens the tutorial it starts and returns it. */
	static CoachMarkActivity open(BuBuActivity host, int position) {
		((hk.solrara.doctorfinder.fragment.NavigationDrawerFragment.NavigationDrawerCallbacks) host)
				.onNavigationDrawerItemSelected(position, "Tutorial");
		// Advancing the clock by 300 ms also runs posts delayed up to that long, which plain
		// idle() would leave queued.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// getNextStartedActivity consumes the intent, so a later call on the same host sees only
		// what is started after it.
		CoachMarkActivity t = Robolectric.buildActivity(CoachMarkActivity.class, shadowOf(host).getNextStartedActivity())
				.setup().get();
		TestSupport.idle();
		return t;
	}

	/** The finish button of the page at position, after paging there. */
	static TextView finishButton(CoachMarkActivity t, int position) {
		ViewPager pager = (ViewPager) t.findViewById(R.id.pager);
		// Paging without smooth scroll switches at once; idle then lets the adapter attach the
		// page fragment before it is looked up.
		pager.setCurrentItem(position, false);
		TestSupport.idle();
		// FragmentPagerAdapter tags its page fragments "android:switcher:" + pager id + ":" +
		// position, so position 3 gives "android:switcher:" + R.id.pager + ":3". If that page was
		// never created, page is null and the next line throws.
		Fragment page = t.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return (TextView) page.getView().findViewById(R.id.coachmark_finish);
	}

	@Test
	public void fourPagesAndTheLastPageButtonCloses() {
		// No server is started here; only the service is bound, since the tutorial is opened from
		// the logged-out screen.
		TestSupport.bindSpiceService();
		HomelessActivity a = Robolectric.buildActivity(HomelessActivity.class).setup().get();
		TestSupport.idle();
		// Expects the first-launch dialog to be showing; without it this throws
		// NullPointerException.
		ShadowDialog.getLatestDialog().dismiss();
		// Position 5 on the logged-out host; the logged-in test reaches the same item at position
		// 10 on HomeActivity.
		CoachMarkActivity t = open(a, 5);

		assertEquals(4, ((ViewPager) t.findViewById(R.id.pager)).getAdapter().getCount());
		// Pages 0 to 2 hide the button.
		for (int i = 0; i < 3; i++) {
			assertEquals(View.GONE, finishButton(t, i).getVisibility());
		}
		TextView finish = finishButton(t, 3);
		assertEquals(View.VISIBLE, finish.getVisibility());
		assertEquals("Start", finish.getText().toString());
		finish.performClick();
		// The click finishes the activity at once, with no idle needed.
		assertTrue(t.isFinishing());

		// recreated by the system (a rotation), the last page keeps its image and its button
		ActivityController<CoachMarkActivity> c = Robolectric.buildActivity(CoachMarkActivity.class).setup();
		finishButton(c.get(), 3);
		c.recreate();
		// idle after recreate lets the restored fragments attach their views.
		TestSupport.idle();
		View page = c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3").getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.coachmark_finish).getVisibility());
		// getCreatedFromResId tells which drawable resource the image was loaded from.
		assertEquals(R.drawable.hint_fav_doctors,
				shadowOf(((ImageView) page.findViewById(R.id.coach_mark)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void loggedInTheLastButtonSaysBackToTheApp() throws Exception {
		TestSupport.startBackend();
		// logIn needs the server from startBackend above, since it sends the login to it.
		HomeActivity home = TestSupport.logIn("Alice2024", "Secret123");
		CoachMarkActivity t = open(home, 10);
		assertEquals("Back to Doctor Finder", finishButton(t, 3).getText().toString());
	}
}
