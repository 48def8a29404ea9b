/*
 * Logs in a card type P member and checks the no-network message on the second and third
 * find-doctor tabs and on the nearby drawer screen. All three must show the same text, filled with
 * the hotline number chosen from the member number. The tab host is reached through the
 * find-doctor container fragment's view, found by its tag.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import hk.solrara.doctorfinder.fragment.FindDoctorContainerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** A card type P member gets the hotline message on tabs 2 and 3 (and for nearby). */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkDoctorsTest {

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	@Test
	public void cardTypePSeesHotlineOnTabsTwoAndThree() throws Exception {
		TestSupport.startBackend();
		HomeActivity home = FavouritesTest.logInPastCoachMark("Carol2024");
		// member number 7000323456789012: neither 8 nor 6, the third hotline
		String message = home.getString(R.string.find_doctor_no_network_message, "55550103");
		FragmentTabHost tabs = (FragmentTabHost) home.getSupportFragmentManager()
				.findFragmentByTag(FindDoctorContainerFragment.TAG).getView().findViewById(android.R.id.tabhost);
		// Tab indexes are zero-based, so 1 and 2 are the second and third tabs; both must switch
		// to the same tag and show the same label.
		for (int tab = 1; tab <= 2; tab++) {
			tabs.setCurrentTab(tab);
			TestSupport.idle();
			assertEquals("nearby-nonetworkdoctors", tabs.getCurrentTabTag());
			assertEquals(message, ((TextView) tabs.findViewById(R.id.label)).getText().toString());
		}

		FavouritesTest.openDrawerItem(home, 4);
		// Drawer item 4 puts the same label and message into the main container.
		assertEquals(message, ((TextView) home.findViewById(R.id.container).findViewById(R.id.label)).getText().toString());
	}
}
