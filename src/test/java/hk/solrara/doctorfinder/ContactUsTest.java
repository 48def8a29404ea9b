/*
 * Checks the contact page against a local backend whose clock each test sets. The page waits for
 * server time and then shows hotlines, emails and tap targets that depend on that time, on whether
 * anyone is logged in, and on the stored member type, number and product type. Pages are opened
 * three ways: from the login screen, from the logged-in drawer, or by building ContactUsActivity
 * straight from stored credentials. Taps are checked through the intents Robolectric records and
 * through ShadowDialog.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import hk.solrara.doctorfinder.util.CredentialHelper;

import java.time.LocalDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** Hotline and email by login state and member, office hours, call, email and address. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {
	/** A Wednesday at 10:00 and a Saturday at 10:00, Hong Kong time. */
	static final LocalDateTime OFFICE = LocalDateTime.of(2024, 5, 15, 10, 0);
	static final LocalDateTime WEEKEND = LocalDateTime.of(2024, 5, 18, 10, 0);

	/**
	 * Its setNow fixes the time the page receives, which decides between the office-hours and the
	 * out-of-hours layout.
	 */
	BackendServer server;

	@Before
	public void setUp() throws Exception {
		// the member type is a static of CredentialHelper: a login in an earlier test leaves it set
		new CredentialHelper(RuntimeEnvironment.getApplication()).saveMemberType("");
		server = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	/** The login screen's contact link opens ContactUsActivity; waits for the server time. */
	BuBuActivity openFromLogin() throws Exception {
		// setup takes the activity through create, start and resume, as the user would see it.
		HomelessActivity homeless = Robolectric.buildActivity(HomelessActivity.class).setup().get();
		TestSupport.idle();
		// Expects a dialog to be showing once the login screen is idle; otherwise getLatestDialog
		// is null and this line throws.
		ShadowDialog.getLatestDialog().dismiss();
		homeless.findViewById(R.id.contact_us).performClick();
		BuBuActivity contact = Robolectric.buildActivity(ContactUsActivity.class,
				shadowOf(homeless).getNextStartedActivity()).setup().get();
		// Forgets earlier dialogs, so later getLatestDialog checks, such as the null that
		// assertOutOfHours expects, see only dialogs from the contact page.
		ShadowDialog.reset();
		waitForServerTime(contact);
		return contact;
	}

	/** Opens contact us from the logged-in drawer (position 5 = id 6). */
	static BuBuActivity openFromDrawer(String login) throws Exception {
		HomeActivity home = TestSupport.logIn(login, "Secret123");
		// Calls the drawer callback directly, with the same position and label that a tap on that
		// row would report.
		home.onNavigationDrawerItemSelected(5, "Contact Us");
		// Lets main-looper work scheduled up to 300 ms ahead run before polling for the page.
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		// The contact page is shown inside HomeActivity, so its views are looked up there and home
		// is what the tests inspect.
		waitForServerTime(home);
		return home;
	}

	static void waitForServerTime(BuBuActivity a) throws Exception {
		// A visible hotline row is the sign that server time has arrived; pumpUntil is given 10000
		// as its limit.
		TestSupport.pumpUntil(() -> a.findViewById(R.id.customer_service_hotline) != null
				&& a.findViewById(R.id.customer_service_hotline).getVisibility() == View.VISIBLE, 10000);
	}

	static String text(BuBuActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(BuBuActivity a, int id) {
		// Looks the view up without a null check, so the id must exist in the current layout.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void notLoggedInInOfficeHoursCallsEmailsAndMaps() throws Exception {
		server.setNow(OFFICE);
		BuBuActivity a = openFromLogin();
		// In office hours with no login, the page shows the default hotline and the general email
		// row.
		assertEquals("55501003", text(a, R.id.customer_services_hotline_number));
		assertEquals("customercare@mail.example", text(a, R.id.customer_care_email_content1));
		assertTrue(shown(a, R.id.customer_care_email));
		assertTrue(!shown(a, R.id.non_office_hour_customer_care_email));

		a.findViewById(R.id.customer_service_hotline).performClick();
		TestSupport.idle();
		// The hotline tap asks for confirmation first; only the positive button leads to the dial
		// intent.
		TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		assertEquals("tel:55501003", dial.getDataString());

		a.findViewById(R.id.customer_care_email).performClick();
		// Email goes through a chooser that wraps an ACTION_SEND intent, so the inner intent is
		// read from EXTRA_INTENT.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "customercare@mail.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

		a.findViewById(R.id.address).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		// The address opens the in-app map screen, with the address lines and the coordinates
		// passed as string extras.
		assertEquals(DoctorDetailsMapActivity.class.getName(), map.getComponent().getClassName());
		assertArrayEquals(new String[] { "Example Insurance Tower", "1 Example Road", "Quarry Bay, Hong Kong" },
				map.getStringArrayExtra("address"));
		assertEquals("22.287712", map.getStringExtra("latitude"));
		assertEquals("114.213271", map.getStringExtra("longitude"));

		a.findViewById(R.id.facebook).performClick();
		// The social links are plain view intents; only their data string is checked.
		assertEquals("https://www.facebook.com/examplecompany", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.weibo).performClick();
		assertEquals("http://weibo.com/examplecompany?lang=zh-hk", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void outsideOfficeHoursGreyNumbersNoCallAndAfterHoursEmail() throws Exception {
		server.setNow(WEEKEND);
		BuBuActivity a = openFromLogin();
		assertOutOfHours(a);
		// The sales hotline turns grey too, not only the customer service one.
		assertEquals(a.getResources().getColor(R.color.grey_text), ((TextView) a.findViewById(R.id.sales_hotline_number)).getCurrentTextColor());
		assertTrue(!shown(a, R.id.customer_care_email));

		a.findViewById(R.id.non_office_hour_customer_care_email).performClick();
		// With no login, the out-of-hours email row still opens a chooser; after login it opens
		// the email form instead.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void afterAType1SessionTheSplashBringsBackTheOfficeHoursRule() throws Exception {
		server.setNow(WEEKEND);
		TestSupport.logIn("BobHase01", "Secret123");
		// Passes only if starting the splash undoes the type-1 behaviour, so that the login-screen
		// page falls back to the out-of-hours state at the weekend.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertOutOfHours(openFromLogin());
	}

	/** Outside office hours: a grey hotline that a tap does not call, and the out-of-hours email row. */
	static void assertOutOfHours(BuBuActivity a) {
		// Compares resolved colour ints, so the check follows whatever value the grey_text
		// resource has.
		assertEquals(a.getResources().getColor(R.color.grey_text), ((TextView) a.findViewById(R.id.customer_services_hotline_number)).getCurrentTextColor());
		assertTrue(shown(a, R.id.non_office_hour_customer_care_email));
		a.findViewById(R.id.customer_service_hotline).performClick();
		TestSupport.idle();
		// Null means the tap showed no dialog at all; this relies on ShadowDialog having been
		// reset when the page was opened.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void loggedInHotlineByMemberNumberFirstDigit() throws Exception {
		server.setNow(WEEKEND);
		BuBuActivity a = openFromDrawer("Alice2024");
		// At the weekend, a logged-in member gets the hotline chosen by the first digit of the
		// member number, not the default one.
		assertEquals("55501001", text(a, R.id.customer_services_hotline_number));
		assertTrue(shown(a, R.id.member_enquiries_time));
		a.findViewById(R.id.non_office_hour_customer_care_email).performClick();
		Intent form = shadowOf(a).getNextStartedActivity();
		// When logged in, the out-of-hours email opens the in-app email form with the address in
		// the toemail extra, instead of a chooser.
		assertEquals(EmailFormActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("customercare@mail.example", form.getStringExtra("toemail"));
	}

	@Test
	public void loggedInType1ByProductTypeKeepsOfficeLayoutAfterHours() throws Exception {
		server.setNow(WEEKEND);
		BuBuActivity a = openFromDrawer("BobHase01");
		// Type 1 is keyed by product type rather than by number, and its page keeps the in-hours
		// email row even at the weekend.
		assertEquals("55501005", text(a, R.id.customer_services_hotline_number));
		assertEquals("membercare@mail.example", text(a, R.id.customer_care_email_content1));
		assertTrue(shown(a, R.id.member_hase_enquiries_time));
		assertTrue(shown(a, R.id.customer_care_email));

		a.findViewById(R.id.customer_care_email).performClick();
		assertEquals("membercare@mail.example", shadowOf(a).getNextStartedActivity().getStringExtra("toemail"));
		a.findViewById(R.id.customer_service_hotline).performClick();
		TestSupport.idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Unlike the out-of-hours case, the hotline tap shows a confirmation dialog here, so
		// calling is still possible.
		assertTrue(confirm.isShowing());
	}

	/** The hotline and email table: type "1" by product type, other types by the number's first digit. */
	@Test
	public void hotlineAndEmailByMemberTypeNumberAndProduct() throws Exception {
		// Columns are member type, member number, product type, expected hotline and expected
		// email. The two type-2 rows differ only in the first digit (6 and 7) and get different
		// hotlines. The last two type-1 rows share a number and differ only by product, which
		// shows that type 1 ignores the number; XYZ gets a hotline and email of its own.
		String[][] table = {
				{ "2", "6000223456789012", "STD", "55501002", "customercare@mail.example" },
				{ "2", "7000323456789012", "STD", "55501003", "customercare@mail.example" },
				{ "1", "8000423456789012", "IBHM", "55501004", "membercare@mail.example" },
				{ "1", "6000523456789012", "IBHT", "55501005", "membercare@mail.example" },
				{ "1", "6000523456789012", "XYZ", "55501006", "membersupport@mail.example" } };
		for (String[] row : table) {
			CredentialHelper credential = new CredentialHelper(RuntimeEnvironment.getApplication());
			credential.saveMemberType(row[0]);
			// Stores the row's number and product type; the other arguments stay the same for
			// every row.
			credential.saveCredential(1, "key", row[1], "N", row[2]);
			BuBuActivity a = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
			// The product type is the failure message, so a failure names the row that broke.
			assertEquals(row[2], row[3], text(a, R.id.customer_services_hotline_number));
			a.findViewById(R.id.customer_care_email).performClick();
			assertEquals(row[2], row[4], shadowOf(a).getNextStartedActivity().getStringExtra("toemail"));
		}
	}

	/** Office hours: weekdays after 09:00 and before 19:00, Hong Kong time. */
	@Test
	public void officeHoursRule() throws Exception {
		// Each entry pairs a server time with whether the in-hours layout is expected: 09:30 and
		// 18:59 on the weekday are in, 08:30 and 19:30 are out, and the day after WEEKEND is out
		// even at 10:00.
		Object[][] table = { { OFFICE.withHour(9).withMinute(30), true }, { OFFICE.withHour(18).withMinute(59), true },
				{ OFFICE.withHour(8).withMinute(30), false }, { OFFICE.withHour(19).withMinute(30), false },
				{ WEEKEND.plusDays(1), false } };
		for (Object[] row : table) {
			server.setNow((LocalDateTime) row[0]);
			BuBuActivity a = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
			waitForServerTime(a);
			assertEquals(row[0].toString(), row[1], shown(a, R.id.customer_care_email));
			// The two email rows are checked as exact opposites, so exactly one of them is visible
			// at each time.
			assertEquals(row[0].toString(), !(Boolean) row[1], shown(a, R.id.non_office_hour_customer_care_email));
		}
	}
}
