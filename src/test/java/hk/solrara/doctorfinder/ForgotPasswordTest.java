/*
 * Tests the forgot name/password screen against the backend started by TestSupport.startBackend.
 * setUp reaches the screen the way a user would: it builds the login activity, clicks its forgot
 * button, and starts ForgotNamePasswordActivity from the intent that click produced. Each case
 * types into field1, presses submit and reads the message of the dialog that answers. It then
 * checks that submit is enabled again, so the same form can be used for another try.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.holoeverywhere.widget.EditText;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Forgot name/password, from the login screen's button. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
	private ForgotNamePasswordActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		HomelessActivity login = Robolectric.buildActivity(HomelessActivity.class).setup().get();
		TestSupport.idle();
		login.findViewById(R.id.forgot_name_password_button).performClick();
		// The started intent is used rather than a new one, so the screen gets whatever the login
		// screen put into it.
		Intent intent = shadowOf(login).getNextStartedActivity();
		activity = Robolectric.buildActivity(ForgotNamePasswordActivity.class, intent).setup().get();
		TestSupport.idle();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	/** Submits the input and returns the text of the dialog that answers it; the dialog is closed. */
	private String submit(String input) throws InterruptedException {
		// The current dialog is kept so that SplashTest.nextDialog can wait for a newer one
		// instead of returning this one.
		Dialog before = ShadowDialog.getLatestDialog();
		((EditText) activity.findViewById(R.id.field1)).setText(input);
		activity.findViewById(R.id.submit).performClick();
		Dialog answer = SplashTest.nextDialog(before);
		String text = SplashTest.message(answer);
		answer.dismiss();
		TestSupport.idle();
		return text;
	}

	@Test
	public void knownMemberGetsTheMaskedEmail() throws Exception {
		String done = activity.getString(R.string.forgot_forgot_password_submit_done_message);
		// The expected text is the done message, one space, then the masked address expected for
		// that member.
		assertEquals(done + " ali**@mail.example", submit("Alice2024"));
		assertTrue(activity.findViewById(R.id.submit).isEnabled());
		// a member number with dashes, of a member type 1
		assertEquals(done + " dav*@mail.example", submit("8000-4234-5678-9012"));
	}

	@Test
	public void emptyInputShowsTheErrorDialog() throws Exception {
		((EditText) activity.findViewById(R.id.field1)).setText("--");
		// Input made only of dashes is treated as empty: it yields the error dialog and no request
		// answer.
		activity.findViewById(R.id.submit).performClick();
		TestSupport.idle();
		assertEquals(activity.getString(R.string.forgot_password_error), SplashTest.message(ShadowDialog.getLatestDialog()));
		// back does not skip the OK that frees the form
		ShadowDialog.getLatestDialog().onBackPressed();
		TestSupport.idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.findViewById(R.id.submit).isEnabled());
	}

	@Test
	public void unknownOrUnregisteredMemberIsTold() throws Exception {
		// An unknown login is answered with the member-number hint, while a known but unregistered
		// number gets the backend's literal text; submit is enabled again after each.
		assertEquals(activity.getString(R.string.hint_memno), submit("Nobody123"));
		assertTrue(activity.findViewById(R.id.submit).isEnabled());
		assertEquals("This member has not registered yet.", submit("8000623456789012"));
		assertTrue(activity.findViewById(R.id.submit).isEnabled());
	}
}
