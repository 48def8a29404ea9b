/*
 * Calls two helpers directly instead of through screens. The first is a MemberECardDetailRequest
 * executed on the logged-in home activity's SpiceManager; the second is FileCache, which writes
 * and reads a bitmap in the app's files directory. The request test stores the response from the
 * listener callback in an AtomicReference and polls it, because the result arrives asynchronously.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import hk.solrara.doctorfinder.model.MemberECardDetail;
import hk.solrara.doctorfinder.network.BuBuRequestListener;
import hk.solrara.doctorfinder.network.MemberECardDetailRequest;
import hk.solrara.doctorfinder.network.MemberECardDetailResponse;
import hk.solrara.doctorfinder.util.FileCache;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** MemberECardDetailRequest and FileCache as calls. */
@RunWith(RobolectricTestRunner.class)
public class ECardTest {

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	@Test
	public void eCardDetailOfTheLoggedInMember() throws Exception {
		TestSupport.startBackend();
		HomeActivity home = TestSupport.logIn("BobHase01", "Secret123");
		// Params come from the credential helper after login, so the request carries the key and
		// member number of the session just created.
		MemberECardDetailRequest.Params params = new MemberECardDetailRequest.Params();
		params.authKey = home.getCredentialHelper().getAuthKey();
		params.memberNumber = home.getCredentialHelper().getMemberNumber();
		params.resolutionType = "xhdpi";
		// The anonymous listener writes the card and the polling lambda reads it. The reference
		// must be effectively final for both, so the holder is final while its content changes.
		AtomicReference<MemberECardDetail> card = new AtomicReference<MemberECardDetail>();
		home.getSpiceManager().execute(new MemberECardDetailRequest(params),
				new BuBuRequestListener<MemberECardDetailResponse>(home) {
					@Override
					public void onBubuRequestSuccess(MemberECardDetailResponse response) {
						card.set(response.MemberECardDetail);
					}
				});
		// Polls for up to 10000 ms until the success callback has stored a card.
		TestSupport.pumpUntil(() -> card.get() != null, 10000);
		assertEquals("6000223456789012", card.get().MemberNo);
		assertEquals("WONG Kin Wah", card.get().Name);
		assertEquals("C6000223", card.get().ContractNo);
		// The requested "xhdpi" resolution is expected to come back unchanged in ResolutionType.
		assertEquals("xhdpi", card.get().ResolutionType);
	}

	@Test
	public void fileCacheSavesAndReadsByLastSegment() {
		FileCache cache = new FileCache(RuntimeEnvironment.getApplication());
		Bitmap card = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		card.eraseColor(Color.RED);
		assertTrue(cache.saveImageToInternalStorage("http://127.0.0.1/img/card.png", card));
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "card.png").exists());

		// Reading also uses only the last segment, so a URL under "/other/" finds the same file.
		// The 4x3 red bitmap comes back with its size and pixels intact.
		Bitmap read = cache.getInternalStorgaeImage("http://127.0.0.1/other/card.png");
		assertNotNull(read);
		assertEquals(4, read.getWidth());
		assertEquals(3, read.getHeight());
		assertEquals(Color.RED, read.getPixel(1, 1));
		// A name never saved yields null rather than an exception.
		assertNull(cache.getInternalStorgaeImage("http://127.0.0.1/img/unknown.png"));
	}
}
