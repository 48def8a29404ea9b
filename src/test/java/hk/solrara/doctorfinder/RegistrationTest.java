/*
 * Exercises the registration screen reached from the login screen's sign-up button. A member
 * number is entered in two halves and verified against the test backend, which enables the rest of
 * the form. Register then checks date of birth, username, password, retyped password and email in
 * that order. setUp builds the activity from the intent the login screen started and keeps its
 * controller so a test can recreate it. All helpers act on the activity field, so it must be
 * reassigned after a recreate.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import hk.solrara.doctorfinder.util.CredentialHelper;

import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.widget.EditText;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** First-time registration, from the login screen's button. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	/**
	 * Kept so a test can recreate the activity as the system would on a rotation.
	 */
	private ActivityController<RegistrationActivity> controller;
	private RegistrationActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		HomelessActivity login = Robolectric.buildActivity(HomelessActivity.class).setup().get();
		TestSupport.idle();
		// Closes the dialog the login screen shows on start, so later dialogs are the latest ones.
		ShadowDialog.getLatestDialog().dismiss();
		login.findViewById(R.id.sign_up_button).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		// The sign-up click only records an intent; building from it gives the activity the extras
		// a real launch would.
		controller = Robolectric.buildActivity(RegistrationActivity.class, intent).setup();
		activity = controller.get();
		TestSupport.idle();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	private EditText field(int id) {
		return (EditText) activity.findViewById(id);
	}

	/** Types both halves (the left one moves the focus on by itself) and taps Verify. */
	private void verify(String left, String right) {
		// Focusing the left half first means its own move of focus to the right half happens as it
		// would for a user.
		field(R.id.member_number_left).requestFocus();
		field(R.id.member_number_left).setText(left);
		field(R.id.member_number_right).setText(right);
		activity.findViewById(R.id.verify_button).performClick();
		TestSupport.idle();
	}

	private void pickDate(int year, int month, int day) {
		// Tapping the date field opens the date picker dialog, which pickShownDate then fills in.
		activity.findViewById(R.id.date_of_birth).performClick();
		TestSupport.idle();
		pickShownDate(year, month, day);
	}

	private void pickShownDate(int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based as in Android's date picker, so month 6 is July: pickDate(1985, 6,
		// 15) shows 15/7/1985.
		picker.updateDate(year, month, day);
		TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	/** Taps Register, expects the error dialog with that message, closes it and returns the field it focuses. */
	private int refusal(int message) {
		activity.findViewById(R.id.register_button).performClick();
		TestSupport.idle();
		assertEquals(activity.getString(message), SplashTest.message(ShadowDialog.getLatestDialog()));
		TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
		View focus = activity.getWindow().getDecorView().findFocus();
		// Returns NO_ID when nothing has focus, so a caller comparing against a field id gets a
		// failed assertion rather than a crash.
		return focus == null ? View.NO_ID : focus.getId();
	}

	@Test
	public void newMemberRegistersThenLogsInWithTheNewAccount() throws Exception {
		// The two halves join into the 16-digit member number 8000623456789012 checked below.
		verify("80006234", "56789012");
		// The username field becomes enabled only once the backend accepts the number; up to 10 s
		// is allowed.
		TestSupport.pumpUntil(() -> field(R.id.username).isEnabled(), 10000);
		pickDate(1985, 6, 15);
		assertEquals("15/7/1985", field(R.id.date_of_birth).getText().toString());
		field(R.id.username).setText("NewUser85");
		field(R.id.password).setText("Secret123");
		field(R.id.retype_password).setText("Secret123");
		field(R.id.email).setText("ng@mail.example");
		activity.findViewById(R.id.register_button).performClick();
		// nextDialog waits for a dialog other than the one showing before Register, which is the
		// success dialog.
		Dialog done = SplashTest.nextDialog(ShadowDialog.getLatestDialog());
		assertEquals(activity.getString(R.string.registration_success_message), SplashTest.message(done));
		CredentialHelper credential = new CredentialHelper(activity);
		// The auth key and member number are already saved before the success dialog is dismissed.
		assertFalse(credential.getAuthKey().isEmpty());
		assertEquals("8000623456789012", credential.getMemberNumber());
		TestSupport.clickDialog(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		credential.clearCredential();
		// Clearing the credential and logging in with the new name and password shows the account
		// exists on the backend and maps to the same member number.
		TestSupport.logIn("NewUser85", "Secret123");
		assertEquals("8000623456789012", new CredentialHelper(activity).getMemberNumber());
	}

	@Test
	public void verifyRefusesAShortHalfAndOffersForgotPasswordOrLoginWhenRegistered() throws Exception {
		// a keyboard user moves on from a 7-character left half
		field(R.id.member_number_left).requestFocus();
		field(R.id.member_number_left).setText("8000123");
		activity.findViewById(R.id.verify_button).requestFocus();
		// Moving focus off a 7-character left half shows the invalid-details dialog without Verify
		// being tapped.
		assertEquals(activity.getString(R.string.error_register_invalid_details), SplashTest.message(ShadowDialog.getLatestDialog()));
		TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Closing the dialog returns focus to the left half for correction.
		assertTrue(field(R.id.member_number_left).isFocused());
		activity.findViewById(R.id.verify_button).performClick();
		TestSupport.idle();
		// Verify with the short half must not start a request, so the progress view is never made
		// visible.
		assertNotEquals(View.VISIBLE, activity.findViewById(R.id.progress_status).getVisibility());

		// This number is already registered, so the reply offers Login on the positive button and
		// the forgot name or password screen on the negative one.
		verify("80001234", "56789012");
		TestSupport.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 10000);
		android.app.AlertDialog registered = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("This member number has already been registered.", shadowOf(registered).getMessage().toString());
		assertEquals(activity.getString(R.string.action_login), registered.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The form stays locked while the number cannot be registered.
		assertFalse(field(R.id.username).isEnabled());
		registered.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertEquals(ForgotNamePasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Going to forgot name or password also finishes the registration screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unknownMemberNumberGetsTheHint() throws Exception {
		verify("80009999", "56789012");
		TestSupport.pumpUntil(() -> ShadowDialog.getLatestDialog().isShowing(), 10000);
		// An unknown number is answered with the member-number hint, and the form stays disabled.
		assertEquals(activity.getString(R.string.hint_memno), SplashTest.message(ShadowDialog.getLatestDialog()));
		assertFalse(field(R.id.username).isEnabled());
	}

	@Test
	public void eachFieldRuleRefusesBadInputInOrder() throws Exception {
		verify("80006234", "56789012");
		TestSupport.pumpUntil(() -> field(R.id.username).isEnabled(), 10000);

		// With the form enabled and nothing filled in, the first rule to fail is the date of
		// birth.
		refusal(R.string.error_register_dob);
		pickDate(1985, 6, 15);
		// too short, too long, no upper case, no lower case, no digit
		for (String bad : new String[] { "Short1A", "Abcdefghijklmno1p", "abcdefgh1", "ABCDEFGH1", "Abcdefghi" }) {
			field(R.id.username).setText(bad);
			assertEquals(R.id.username, refusal(R.string.error_register_username));
		}
		field(R.id.username).setText("NewUser8NewUser8");
		// Once the username passes, an all-lowercase password is refused and its field focused.
		field(R.id.password).setText("secret123");
		assertEquals(R.id.password, refusal(R.string.error_register_password));
		field(R.id.password).setText("Secret12");
		// The two 8-character passwords differ, so the same password error is shown with focus on
		// the retype field.
		field(R.id.retype_password).setText("Secret21");
		field(R.id.retype_password).requestFocus();
		assertEquals(R.id.retype_password, refusal(R.string.error_register_password));
		field(R.id.retype_password).setText("Secret12");
		// ng@mail must fail the email rule and leave focus on the email field.
		field(R.id.email).setText("ng@mail");
		assertEquals(R.id.email, refusal(R.string.error_register_email));
		// None of the refusals may have started another activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// the date picker open while the system recreates the screen (a rotation) still sets the date
		activity.findViewById(R.id.date_of_birth).performClick();
		TestSupport.idle();
		// recreate returns a new instance; reassigning it makes the helpers read that instance's
		// views while the picker opened before is restored with it.
		activity = controller.recreate().get();
		TestSupport.idle();
		pickShownDate(1985, 6, 16);
		// The restored picker must still write into the new instance's date field: day 16 of month
		// 6 shows 16/7/1985.
		assertEquals("16/7/1985", field(R.id.date_of_birth).getText().toString());
	}
}
