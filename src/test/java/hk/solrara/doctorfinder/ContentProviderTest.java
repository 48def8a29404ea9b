/*
 * Checks under Robolectric that the app's content provider serves the Member and Provider rows
 * that a login and a search leave in the local database. The test starts the backend, logs in,
 * opens a result screen and waits until the Provider table has rows. It then reads columns back
 * through the ContentResolver and compares them with the DAO's count. It also checks the MIME type
 * for a directory URI and for an item URI that ends in an id.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;

import hk.solrara.doctorfinder.model.MemberContract;
import hk.solrara.doctorfinder.model.Provider;
import hk.solrara.doctorfinder.model.ProviderContract;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** BuBuContentProvider serves the Member and Provider rows that RoboSpice stored. */
@RunWith(RobolectricTestRunner.class)
public class ContentProviderTest {

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	/**
	 * Collects one column's value from every row the URI returns into a set. Duplicate values
	 * collapse, so the size counts distinct values, not rows.
	 */
	private static Set<String> column(ContentResolver resolver, android.net.Uri uri, String column) {
		Set<String> values = new HashSet<String>();
		// Try-with-resources closes the cursor even when getColumnIndexOrThrow throws for a column
		// name the cursor lacks.
		try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
			while (cursor.moveToNext()) {
				values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
			}
		}
		return values;
	}

	@Test
	public void membersAndProvidersAfterLoginAndSearch() throws Exception {
		TestSupport.startBackend();
		HomeActivity home = TestSupport.logIn("Alice2024", "Secret123");
		Intent search = new Intent(home, FindDoctorResultActivity.class).putExtra("searched_keyword", "CHAN");
		Robolectric.buildActivity(FindDoctorResultActivity.class, search).setup();
		// The search result is stored asynchronously. Polling for up to 10000 ms until the
		// Provider table has a row keeps the reads below from seeing an empty table.
		TestSupport.pumpUntil(() -> home.getDbhelper().getRuntimeExceptionDao(Provider.class).countOf() > 0, 10000);

		ContentResolver resolver = home.getContentResolver();
		assertEquals(Set.of("8000123456789012", "8000123456789013", "8000123456789014"),
				column(resolver, MemberContract.CONTENT_URI, MemberContract.MEMBERNO));
		Set<String> names = column(resolver, ProviderContract.CONTENT_URI, ProviderContract.NAME);
		// Because names is a set, this equality holds only if every stored provider has a distinct
		// name.
		assertEquals(home.getDbhelper().getRuntimeExceptionDao(Provider.class).countOf(), names.size());
		assertTrue(names.contains("CHAN Tai Man"));

		assertEquals("vnd.android.cursor.dir/vnd.hk.solrara.doctorfinder.model.provider.member",
				resolver.getType(MemberContract.CONTENT_URI));
		// A URI with a numeric id segment appended ("/1") is expected to give the single-item type
		// rather than the directory type.
		assertEquals("vnd.android.cursor.item/vnd.hk.solrara.doctorfinder.model.provider.provider",
				resolver.getType(ProviderContract.CONTENT_URI.buildUpon().appendPath("1").build()));
	}
}
