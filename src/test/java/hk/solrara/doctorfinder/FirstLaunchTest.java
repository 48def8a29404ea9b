/*
 * Drives the first-launch flow of HomelessActivity under Robolectric: each test builds the
 * activity with launch, answers the terms dialog, and checks whether the coach mark view is
 * present. A second launch in the same test sees what the first one stored, so the tests depend on
 * that state surviving between activity instances until TestSupport.tearDown runs.
 * ShadowDialog.reset is called before a relaunch so that getLatestDialog reports only dialogs from
 * the new launch.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.CheckBox;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The terms dialog, then the account coach mark, both remembered. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

	@Before
	public void setUp() {
		TestSupport.bindSpiceService();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	/**
	 * Idling after setup lets posted work run, so the terms dialog is already showing when the
	 * caller reads ShadowDialog.getLatestDialog.
	 */
	private HomelessActivity launch() {
		HomelessActivity activity = Robolectric.buildActivity(HomelessActivity.class).setup().get();
		TestSupport.idle();
		return activity;
	}

	@Test
	public void termsThenAccountCoachMark() {
		HomelessActivity activity = launch();
		AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		CheckBox agree = (CheckBox) terms.findViewById(R.id.login_terms_agree);

		// With the box unticked, Positive must keep the terms dialog open, show the must-agree
		// notice on top of it, and add no coach mark; the notice is then closed with its neutral
		// button.
		agree.setChecked(false);
		terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.tnc_you_need_to_agree), SplashTest.message(notice));
		assertTrue(terms.isShowing());
		assertNull(activity.findViewById(R.id.coach_mark));
		TestSupport.clickDialog(DialogInterface.BUTTON_NEUTRAL);

		agree.setChecked(true);
		terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertFalse(terms.isShowing());
		View coachMark = activity.findViewById(R.id.coach_mark);
		assertNotNull(coachMark);
		coachMark.performClick();
		assertNull(activity.findViewById(R.id.coach_mark));

		// Without the reset, getLatestDialog would still return the old terms dialog, and the null
		// check after the relaunch could not pass.
		ShadowDialog.reset();
		HomelessActivity next = launch();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(next.findViewById(R.id.coach_mark));
	}

	@Test
	public void quitFinishesAndAsksAgainNextTime() {
		HomelessActivity activity = launch();
		// Negative on the terms dialog finishes the activity and stores nothing, so the next
		// launch shows the dialog again.
		TestSupport.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());

		ShadowDialog.reset();
		launch();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void coachMarkLeftUndismissedComesBack() {
		launch();
		// The terms are accepted but the coach mark is never clicked, so the next launch shows it
		// again.
		TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);

		HomelessActivity next = launch();
		assertNotNull(next.findViewById(R.id.coach_mark));
	}
}
