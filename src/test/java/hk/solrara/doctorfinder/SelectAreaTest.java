/*
 * Logs in and waits for the find-doctor form's background request to store a MemberDetail.
 * SelectAreaActivity is then opened with that detail's id and recreated once. The test checks the
 * three listed areas and the result returned when one is tapped. It also checks that an intent
 * without the id lists nothing.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import hk.solrara.doctorfinder.model.Area;
import hk.solrara.doctorfinder.model.MemberDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/** SelectAreaActivity lists a member detail's areas and returns the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class SelectAreaTest {

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	@Test
	public void listsTheDetailsAreasAndReturnsTheTappedOne() throws Exception {
		TestSupport.startBackend();
		HomeActivity home = TestSupport.logIn("Alice2024", "Secret123");
		// the find-doctor form's member-detail request stores the detail
		TestSupport.pumpUntil(() -> home.getDbhelper().getRuntimeExceptionDao(MemberDetail.class).countOf() > 0, 10000);
		MemberDetail detail = home.getDbhelper().getRuntimeExceptionDao(MemberDetail.class).queryForAll().get(0);

		Intent intent = new Intent(home, SelectAreaActivity.class).putExtra(SelectAreaActivity.SELECTED_MEMBER_DETAIL_ID, detail.id);
		ActivityController<SelectAreaActivity> controller = Robolectric.buildActivity(SelectAreaActivity.class, intent).setup();
		// recreated by the system (a rotation), the picker still lists and returns
		controller.recreate();
		// Taken after the recreate, so every view and result check below runs on the new instance.
		SelectAreaActivity select = controller.get();
		ListView list = (ListView) select.findViewById(android.R.id.list);
		// Areas load asynchronously; the list must reach exactly three rows.
		TestSupport.pumpUntil(() -> list.getAdapter().getCount() == 3, 10000);
		assertEquals("Kowloon", ((Area) list.getAdapter().getItem(1)).Area);

		// Tapping position 1 must set RESULT_OK with the area's name and database id, then finish
		// the picker.
		list.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Intent result = shadowOf(select).getResultIntent();
		assertEquals("Kowloon", result.getStringExtra(SelectAreaActivity.SELECTED_ITEM));
		// The result's area id must equal the tapped row's id; -1 is read if the extra is absent.
		assertEquals(((Area) list.getAdapter().getItem(1)).id, result.getIntExtra(SelectAreaActivity.SELECTED_AREA_ID, -1));
		assertTrue(select.isFinishing());

		// started without a stored member detail, it lists nothing
		ListView none = (ListView) Robolectric.buildActivity(SelectAreaActivity.class, new Intent()).setup().get().findViewById(android.R.id.list);
		// The 300 ms sleep and idle give a background load time to finish and post its result
		// before the empty count is checked.
		Thread.sleep(300);
		TestSupport.idle();
		assertEquals(0, none.getAdapter().getCount());
	}
}
