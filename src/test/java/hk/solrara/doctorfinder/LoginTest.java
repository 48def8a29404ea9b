/*
 * Tests the login form of HomelessActivity against the test backend: field validation, the member
 * type check, a good login and remember-me. start keeps the ActivityController, so the remember-me
 * test can destroy an instance and build a new one as a later launch would. start also dismisses
 * the first-launch terms dialog. signIn fills both fields, clicks sign in and idles; cases that
 * need the backend's answer then call waitForDialog. assertFormUsable checks that a failed attempt
 * leaves the form ready for another try.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.j256.ormlite.dao.Dao;

import hk.solrara.doctorfinder.fragment.LoginFragment;
import hk.solrara.doctorfinder.model.Member;
import hk.solrara.doctorfinder.util.CredentialHelper;

import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** The login form, the member type check, Login and remember-me. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private ActivityController<HomelessActivity> controller;
	private HomelessActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		start();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	/** Opens the login screen (after closing the terms dialog of the first launch). */
	private void start() {
		// The controller is stored because the remember-me test must pause, stop and destroy this
		// exact instance before it starts another.
		controller = Robolectric.buildActivity(HomelessActivity.class).setup();
		activity = controller.get();
		TestSupport.idle();
		Dialog terms = ShadowDialog.getLatestDialog();
		if (terms != null) {
			terms.dismiss();
		}
	}

	private EditText field(int id) {
		return (EditText) activity.findViewById(id);
	}

	private void signIn(String login, String password) {
		field(R.id.email).setText(login);
		field(R.id.password).setText(password);
		activity.findViewById(R.id.sign_in_button).performClick();
		TestSupport.idle();
	}

	private Dialog waitForDialog() throws InterruptedException {
		// Pumps for up to 10000 ms until a dialog is both created and showing, because the backend
		// answer arrives asynchronously.
		TestSupport.pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
		return ShadowDialog.getLatestDialog();
	}

	/** The form is usable: no progress over it and the drawer button enabled. */
	private void assertFormUsable() {
		// assertNotEquals lets the progress view be either GONE or INVISIBLE.
		assertNotEquals(View.VISIBLE, activity.findViewById(R.id.progress_status).getVisibility());
		assertTrue(activity.findViewById(R.id.ab_left_button).isEnabled());
	}

	@Test
	public void rightPasswordOpensHomeAndSavesTheCredential() throws Exception {
		((CheckBox) activity.findViewById(R.id.remember_me)).setChecked(true);
		signIn("Alice2024", "Secret123");
		assertEquals(HomeActivity.class.getName(), SplashTest.nextStarted(activity).getComponent().getClassName());

		CredentialHelper credential = new CredentialHelper(activity);
		// A good login stores an auth key together with the member number, product type and member
		// type expected for this member, and the member row can be read back from the local
		// database by the stored id.
		assertFalse(credential.getAuthKey().isEmpty());
		assertEquals("8000123456789012", credential.getMemberNumber());
		assertEquals("STD", credential.getMemberProductType());
		assertEquals("2", CredentialHelper.getMemberType());
		Dao<Member, Integer> members = activity.getDbhelper().getDao(Member.class);
		Member saved = members.queryForId(credential.getMemberId());
		assertEquals("8000123456789012", saved.MemberNo);
		// remembered, the password is not kept as plain text
		assertFalse(activity.getDefaultSharedPreferences().getString(LoginFragment.PREF_REMEMBER_PASSWORD, "Secret123").contains("Secret123"));

		// next start (the splash clears the login): the fields are filled again
		controller.pause().stop().destroy();
		// The credential is cleared as the splash would clear it on a new start, so the next login
		// screen has no session; the remember-me data must still fill both fields.
		credential.clearCredential();
		start();
		assertEquals("Alice2024", field(R.id.email).getText().toString());
		assertEquals("Secret123", field(R.id.password).getText().toString());
		assertTrue(((CheckBox) activity.findViewById(R.id.remember_me)).isChecked());

		// unticked, the next start has empty fields
		((CheckBox) activity.findViewById(R.id.remember_me)).setChecked(false);
		// The box is unticked without signing in; after the next start the login field is empty
		// and the box is off.
		controller.pause().stop().destroy();
		start();
		assertEquals("", field(R.id.email).getText().toString());
		assertFalse(((CheckBox) activity.findViewById(R.id.remember_me)).isChecked());
	}

	@Test
	public void emptyFieldsGiveFieldErrorsAndSendNothing() {
		// With both fields empty, each field gets its required error and focus moves to the login
		// field; no dialog opens and no activity starts.
		signIn("", "");
		assertEquals(activity.getString(R.string.error_login_user_required), field(R.id.email).getError().toString());
		assertEquals(activity.getString(R.string.error_login_password_required), field(R.id.password).getError().toString());
		assertTrue(field(R.id.email).isFocused());
		assertFormUsable();

		// Filling only the login clears its error and leaves just the password error.
		signIn("Alice2024", "");
		assertNull(field(R.id.email).getError());
		assertEquals(activity.getString(R.string.error_login_password_required), field(R.id.password).getError().toString());
		assertFormUsable();
		// The latest dialog is the terms dialog that start dismissed; since it is not showing, the
		// sign-in opened no dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void unknownLoginShowsTheMemberNumberHint() throws Exception {
		// An unknown login gets the member-number hint in a dialog, not as a field error.
		signIn("Nobody123", "Secret123");
		assertEquals(activity.getString(R.string.hint_memno), SplashTest.message(waitForDialog()));
		assertFormUsable();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheServerMessageAndTheFormWorksAgain() throws Exception {
		signIn("Alice2024", "Secret124");
		assertEquals("Incorrect username or password.", SplashTest.message(waitForDialog()));
		assertFormUsable();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// the member number with dashes is a login too
		ShadowDialog.getLatestDialog().dismiss();
		// The same member number written with dashes is also accepted as a login and opens home.
		signIn("8000-1234-5678-9012", "Secret123");
		assertEquals(HomeActivity.class.getName(), SplashTest.nextStarted(activity).getComponent().getClassName());
	}
}
