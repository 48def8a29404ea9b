/*
 * Builds the map screen straight from an intent holding string coordinates and a five-part
 * address, then recreates it as a rotation would. It checks the shown address, the camera target,
 * the single marker, and the navigation intent started after the address tap is confirmed. The
 * extras are the screen's only input, so the recreated activity has to rebuild everything from
 * them.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The map screen of a doctor's address. */
@RunWith(RobolectricTestRunner.class)
public class DoctorMapTest {

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	@Test
	public void markerAtDoctorAndAddressStartsNavigation() {
		TestSupport.bindSpiceService();
		// The fourth address part is empty. The expected text below joins only the non-empty parts
		// with ", ", so empty parts must be skipped.
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("latitude", "22.27870").putExtra("longitude", "114.15540")
				.putExtra("address", new String[] { "Central Medical Centre", "Room 100, 1/F", "10 Queen's Road", "", "Central" });
		ActivityController<DoctorDetailsMapActivity> controller = Robolectric.buildActivity(DoctorDetailsMapActivity.class, intent).setup();
		// recreated by the system (a rotation), the screen shows the same doctor
		controller.recreate();
		DoctorDetailsMapActivity activity = controller.get();
		TestSupport.idle();
		assertEquals("Central Medical Centre, Room 100, 1/F, 10 Queen's Road, Central", ((TextView) activity.findViewById(R.id.address)).getText().toString());
		GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// The string extras are parsed to doubles. The 1e-9 delta tolerates parse rounding of
		// 22.27870 to 22.2787.
		assertEquals(22.2787, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(114.1554, map.getCameraPosition().target.longitude, 1e-9);
		assertEquals(1, map.getMarkers().size());
		assertEquals(22.2787, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(114.1554, map.getMarkers().get(0).getPosition().longitude, 1e-9);

		activity.findViewById(R.id.row_address).performClick();
		TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The navigation URI is built from the parsed doubles, so the trailing zeros of the extras
		// are gone: "22.2787,114.1554".
		assertEquals("google.navigation:q=22.2787,114.1554", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
