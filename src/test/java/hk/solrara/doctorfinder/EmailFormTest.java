/*
 * Drives the email form after a login. setUp opens EmailFormActivity with a "toemail" extra, and
 * the tests fill fields by id and tap Send. send() clears the dialog record before the tap so the
 * dialog it reads is the one that tap raised, and texts() flattens that dialog's view tree into
 * its text. Validation failures are checked to stop before the server records anything. Good input
 * is checked field by field in the server's record, and closing the success dialog must finish the
 * activity.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Alias, mobile and email are checked in that order; SendEmail; success closes the form. */
@RunWith(RobolectricTestRunner.class)
public class EmailFormTest {
	/**
	 * Kept so the tests can read what the backend received through getSentEmails.
	 */
	BackendServer server;
	EmailFormActivity form;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startBackend();
		HomeActivity home = TestSupport.logIn("Alice2024", "Secret123");
		form = Robolectric.buildActivity(EmailFormActivity.class,
				new Intent(home, EmailFormActivity.class).putExtra("toemail", "customercare@mail.example")).setup().get();
		TestSupport.idle();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	void type(int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** Taps Send and returns the text of the dialog it shows. */
	String send() {
		// Without the reset, getLatestDialog could return a dialog from an earlier tap. A send
		// that shows nothing would then look like one that did.
		ShadowDialog.reset();
		form.findViewById(R.id.send).performClick();
		TestSupport.idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null when the tap showed no dialog.
		return d == null ? null : texts(d.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth-first and returns every TextView's text, each followed by "\n".
	 * EditText is a TextView too, so typed text is included; other leaf views add nothing.
	 */
	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/**
	 * The dialog must contain the given message. Its neutral button closes it, and the server must
	 * still have recorded no email.
	 */
	void assertStopsWith(int message) {
		assertTrue(send().contains(form.getString(message)));
		TestSupport.clickDialog(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(server.getSentEmails().isEmpty());
	}

	@Test
	public void eachMissingOrBadFieldStopsTheSendInOrder() {
		assertStopsWith(R.string.error_email_form_alias_required);
		type(R.id.edittext_alias, "Alice");
		assertStopsWith(R.string.error_email_form_mobile_required);
		type(R.id.edittext_mobile, "91234567");
		assertStopsWith(R.string.error_email_form_email_required);
		type(R.id.edittext_email, "alice@mail");
		assertStopsWith(R.string.error_email_form_email_invalid);
	}

	@Test
	public void goodInputReachesTheServerThenSuccessClosesTheForm() throws Exception {
		type(R.id.edittext_alias, "Alice");
		type(R.id.edittext_mobile, "91234567");
		type(R.id.edittext_email, "alice@mail.example");
		type(R.id.edittext_content, "Is Dr P001 open on Sunday?");
		form.findViewById(R.id.send).performClick();
		// Sending is asynchronous, so the poll waits until the server records the email.
		TestSupport.pumpUntil(() -> !server.getSentEmails().isEmpty(), 10000);
		Map<String, String> sent = server.getSentEmails().get(0);
		assertEquals("customercare@mail.example", sent.get("to"));
		assertEquals("alice@mail.example", sent.get("from"));
		assertEquals("alice@mail.example", sent.get("email"));
		assertEquals("Alice", sent.get("name"));
		assertEquals("91234567", sent.get("phone"));
		assertEquals("Is Dr P001 open on Sunday?", sent.get("content"));
		// memNo and lang are never typed. They come from the logged-in session, which gives
		// Alice's member number, and from the "en" language.
		assertEquals("8000123456789012", sent.get("memNo"));
		assertEquals("en", sent.get("lang"));

		String success = form.getString(R.string.email_form_submit_success);
		// The success dialog appears only after the reply, so the poll waits until the latest
		// dialog's text contains the success string.
		TestSupport.pumpUntil(() -> ShadowDialog.getLatestDialog() != null
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(success), 10000);
		TestSupport.clickDialog(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(form.isFinishing());
	}
}
