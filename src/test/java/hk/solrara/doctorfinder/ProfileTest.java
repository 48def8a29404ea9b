/*
 * Checks three drawer behaviours. The profile screen must list the logged-in member's four fields
 * in order. It must send the user back to login once the member's stored row is deleted. The
 * rate-us item must open the store listing with a view intent.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import hk.solrara.doctorfinder.model.Member;
import hk.solrara.doctorfinder.util.CredentialHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The personal profile, and rate us. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	@Test
	public void profileShowsTheLoggedInMember() throws Exception {
		TestSupport.startBackend();
		HomeActivity home = FavouritesTest.logInPastCoachMark("BobHase01");
		FavouritesTest.openDrawerItem(home, 7);
		ListView list = (ListView) home.findViewById(R.id.container).findViewById(R.id.list);
		String[][] expected = {
				{ home.getString(R.string.member_name), "WONG Kin Wah" },
				{ home.getString(R.string.member_type), "Partner Plan Member" },
				{ home.getString(R.string.membership_number), "6000223456789012" },
				{ home.getString(R.string.registered_email), "bob@mail.example" } };
		// Exactly four rows must be laid out, one per expected pair, so an extra or missing field
		// fails here.
		assertEquals(expected.length, list.getChildCount());
		for (int i = 0; i < expected.length; i++) {
			// Each row's fieldName and fieldValue views must match the label string and the
			// member's value at that position.
			assertEquals(expected[i][0], ((TextView) list.getChildAt(i).findViewById(R.id.fieldName)).getText().toString());
			assertEquals(expected[i][1], ((TextView) list.getChildAt(i).findViewById(R.id.fieldValue)).getText().toString());
		}

		// with the member's stored row gone, the profile goes back to login
		home.getDbhelper().<Dao<Member, Integer>, Member>getDao(Member.class).deleteById(new CredentialHelper(home).getMemberId());
		// Only the database row was removed and the stored member id is untouched, so the screen
		// reopens with a login that has no member row.
		FavouritesTest.openDrawerItem(home, 7);
		assertEquals(HomelessActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rateUsOpensTheStorePage() throws Exception {
		TestSupport.startBackend();
		HomeActivity home = FavouritesTest.logInPastCoachMark("Alice2024");
		// Drawer item 10 must directly start an ACTION_VIEW intent whose data is the app's store
		// page.
		FavouritesTest.openDrawerItem(home, 10);
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=hk.solrara.doctorfinder"), store.getData());
	}
}
