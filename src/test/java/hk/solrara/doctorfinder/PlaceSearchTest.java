/*
 * Runs SearchPlaceRequest through a real activity's SpiceManager against the test backend. It
 * checks one keyword with a single match and one with none. The search helper turns the
 * asynchronous listener into a blocking call by storing whichever callback fires and polling until
 * the slot is set.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.solrara.doctorfinder.network.places.SearchPlaceRequest;
import hk.solrara.doctorfinder.network.places.SearchPlaceResponse;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** SearchPlaceRequest as a call, through an activity's SpiceManager. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	static SearchPlaceResponse search(BuBuActivity activity, String keyword) throws Exception {
		// Typed as Object so one slot can hold either the SearchPlaceResponse or the
		// SpiceException, whichever callback runs.
		AtomicReference<Object> reply = new AtomicReference<Object>();
		activity.getSpiceManager().execute(new SearchPlaceRequest(keyword, "test-key"), new RequestListener<SearchPlaceResponse>() {
			@Override
			public void onRequestSuccess(SearchPlaceResponse response) {
				reply.set(response);
			}

			@Override
			public void onRequestFailure(SpiceException e) {
				reply.set(e);
			}
		});
		// Polls up to 10 s; pumping between checks is what lets the callback be delivered.
		TestSupport.pumpUntil(() -> reply.get() != null, 10000);
		// On failure the slot holds a SpiceException, so this cast throws and the test errors
		// instead of passing silently.
		return (SearchPlaceResponse) reply.get();
	}

	/** In a language that writes decimals with a comma, the search centre still goes out as "lat,lng". */
	@Test
	@Config(qualifiers = "de")
	public void keywordFindsTheClinicAndAnUnknownOneNothing() throws Exception {
		TestSupport.startBackend();
		BuBuActivity activity = Robolectric.buildActivity(HomelessActivity.class).setup().get();
		SearchPlaceResponse found = search(activity, "central medical");
		assertEquals(SearchPlaceResponse.STATUS_OK, found.getStatus().intValue());
		assertEquals(1, found.results.length);
		assertEquals("Central Medical Centre", found.results[0].name);
		// Coordinates come back as floats and are compared within 0.00001 of the expected values.
		assertEquals(22.2787f, found.results[0].geometry.location.lat, 0.00001f);
		assertEquals(114.1554f, found.results[0].geometry.location.lng, 0.00001f);

		assertEquals(SearchPlaceResponse.STATUS_ZERO_RESULTS, search(activity, "Nowhere Clinic").getStatus().intValue());
	}
}
