/*
 * Tests the find-doctor form on the home screen and the dependent, service, specialty and district
 * pickers it opens. Helpers find the form fragment inside FindDoctorContainerFragment and lay out
 * its list so rows exist. A criterion row is tapped, the picker intent started for result is
 * captured, and the picker's result is handed back through the home activity as the system would.
 * FindDoctorResultTest reuses these helpers through an instance, so they depend on open() having
 * set home. Criterion 0 is the dependent row, 1 the service, 2 the districts and 3 the night-only
 * toggle, each offset by the list's header views.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import org.holoeverywhere.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import hk.solrara.doctorfinder.fragment.FindDoctorContainerFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;


/** The find-doctor form and its pickers. */
@RunWith(RobolectricTestRunner.class)
public class FindDoctorTest {
	/**
	 * Set by open() and read by every helper, so helpers called before open() have no activity to
	 * work on.
	 */
	HomeActivity home;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	/** Logs in and waits for the member detail to fill row 0. */
	void open(String login) throws Exception {
		home = TestSupport.logIn(login, "Secret123");
		// Waits until the form fragment exists and row 0 shows visible selected text, which the
		// test treats as the member detail having loaded.
		TestSupport.pumpUntil(() -> form() != null && rowText(0, R.id.selected) != null, 10000);
	}

	View form() {
		FindDoctorContainerFragment c = (FindDoctorContainerFragment) home.getSupportFragmentManager()
				.findFragmentByTag(FindDoctorContainerFragment.TAG);
		// The form is the view of the child fragment tagged "find_doctor" inside the container. It
		// is null while either fragment is missing, which lets pumpUntil keep polling.
		return c == null || c.getChildFragmentManager().findFragmentByTag("find_doctor") == null ? null
				: c.getChildFragmentManager().findFragmentByTag("find_doctor").getView();
	}

	ListView list() {
		return (ListView) form().findViewById(android.R.id.list);
	}

	View row(int criterion) {
		ListView list = list();
		// An unlaid list has no children and getChildAt returns null. Laying it out at 720x2000
		// creates the rows, and the tall height keeps every criterion row on screen at once.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 2000);
		// Children start with the header views, so the header count is added to the criterion
		// index.
		return list.getChildAt(criterion + list.getHeaderViewsCount());
	}

	/** The text of a view in a criterion row, null when it is not shown. */
	String rowText(int criterion, int id) {
		View row = row(criterion);
		TextView t = row == null ? null : (TextView) row.findViewById(id);
		// A missing row, a missing view or a view that is not VISIBLE all give null, so tests can
		// assert a cleared field with assertNull.
		return t == null || t.getVisibility() != View.VISIBLE ? null : t.getText().toString();
	}

	/** Taps a criterion row and returns the picker intent the form started for result. */
	ShadowActivity.IntentForResult tapRow(int criterion) {
		ListView list = list();
		// The position passed counts header views, while the id passed is the bare criterion
		// index.
		list.performItemClick(row(criterion), criterion + list.getHeaderViewsCount(), criterion);
		// Starting for result is also recorded as a plain start. Draining that record keeps later
		// getNextStartedActivity checks from seeing this picker.
		shadowOf(home).getNextStartedActivity();
		return shadowOf(home).getNextStartedActivityForResult();
	}

	/** Hands a picker's result back through the home activity, as the system does. */
	void giveBack(ShadowActivity.IntentForResult started, Activity picker) {
		// Passes the picker's result code and intent back under the original request intent, then
		// idles so the form applies them before the next assertion.
		shadowOf(home).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		TestSupport.idle();
	}

	/**
	 * Moves from x=600 through 400 to 100 at y=20, 20 ms apart, a 500 px leftward swipe. Unlike
	 * FavouritesTest's touch, it does not idle afterwards.
	 */
	void swipeLeft(View row) {
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 20, 0));
	}

	static <T extends Activity> T startPicker(Class<T> type, Intent intent) throws Exception {
		T picker = Robolectric.buildActivity(type, intent).setup().get();
		TestSupport.idle();
		return picker;
	}

	/**
	 * Waits for rows, builds each row view to read its R.id.label, and clicks the first match. No
	 * match fails the test with "no row" and the label.
	 */
	static void tapList(ListView list, String label) throws Exception {
		TestSupport.pumpUntil(() -> list.getAdapter().getCount() > 0, 10000);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (label.equals(((TextView) v.findViewById(R.id.label)).getText().toString())) {
				list.performItemClick(v, i, i);
				TestSupport.idle();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	@Test
	public void formFillsPickersAndSearches() throws Exception {
		open("Alice2024");
		assertEquals(home.getString(R.string.myself), rowText(0, R.id.selected));
		assertEquals(View.GONE, form().findViewById(R.id.globalmessagebutton).getVisibility());

		// dependent, in a picker that the system recreated (a rotation)
		ShadowActivity.IntentForResult started = tapRow(0);
		// recreate() before tapping checks that the dependent picker rebuilds its list after a
		// rotation.
		SelectDependentActivity dependents = Robolectric.buildActivity(SelectDependentActivity.class, started.intent).setup().recreate().get();
		tapList((ListView) dependents.findViewById(android.R.id.list), "CHAN Ka Yan");
		giveBack(started, dependents);
		TestSupport.pumpUntil(() -> "CHAN Ka Yan".equals(rowText(0, R.id.selected)), 10000);

		// service then specialty
		started = tapRow(1);
		SelectServiceActivity services = startPicker(SelectServiceActivity.class, started.intent);
		tapList((ListView) services.findViewById(android.R.id.list), "Specialist");
		// Choosing "Specialist" finishes the service picker and starts the specialty picker. The
		// specialty picker's result is then handed back against the service row's original
		// request.
		assertTrue(services.isFinishing());
		SelectSpecialtyActivity specialties = startPicker(SelectSpecialtyActivity.class, shadowOf(services).getNextStartedActivity());
		tapList((ListView) specialties.findViewById(android.R.id.list), "Cardiology");
		giveBack(started, specialties);
		assertEquals("Specialist", rowText(1, R.id.selected));
		assertEquals("Cardiology", rowText(1, R.id.selected2));

		// districts: a whole area and a single district, then Done
		started = tapRow(2);
		SelectDistrictActivity districts = startPicker(SelectDistrictActivity.class, started.intent);
		ExpandableListView areas = (ExpandableListView) districts.findViewById(android.R.id.list);
		TestSupport.pumpUntil(() -> areas.getExpandableListAdapter().getGroupCount() == 3, 10000);
		ExpandableListAdapter a = areas.getExpandableListAdapter();
		a.getGroupView(0, false, null, areas).findViewById(R.id.selected_container).performClick();
		a.getChildView(1, 1, false, null, areas).findViewById(R.id.selected_container).performClick();
		districts.findViewById(R.id.done).performClick();
		giveBack(started, districts);
		assertEquals("5", rowText(2, R.id.district_selected_count));

		// night only
		((CompoundButton) row(3).findViewById(R.id.toggle)).performClick();
		assertTrue(((CompoundButton) row(3).findViewById(R.id.toggle)).isChecked());

		// text + Search opens the result screen
		((TextView) form().findViewById(R.id.abs__search_src_text)).setText("Chan");
		form().findViewById(R.id.search_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		Intent result = shadowOf(home).getNextStartedActivity();
		assertEquals(FindDoctorResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("Chan", result.getStringExtra("searched_keyword"));
		// The chosen dependent's member number travels in the search intent along with the
		// keyword.
		assertEquals("8000123456789014", result.getStringExtra("dependent_member_number"));

		// reset asks, then clears every row
		form().findViewById(R.id.reset_button).performClick();
		// Confirming the reset returns row 0 to "myself", hides the service, sets the district
		// count to "0", unchecks night only and empties the search text.
		TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(home.getString(R.string.myself), rowText(0, R.id.selected));
		assertNull(rowText(1, R.id.selected));
		assertEquals("0", rowText(2, R.id.district_selected_count));
		assertFalse(((CompoundButton) row(3).findViewById(R.id.toggle)).isChecked());
		assertEquals("", ((TextView) form().findViewById(R.id.abs__search_src_text)).getText().toString());
	}

	@Test
	public void notAvailableSpecialtyReturnsAtOnceAndSwipeClearsRows() throws Exception {
		open("Alice2024");
		// a service with one real specialty goes on to the specialty picker
		SelectServiceActivity services = startPicker(SelectServiceActivity.class, tapRow(1).intent);
		tapList((ListView) services.findViewById(android.R.id.list), "Physiotherapist");
		assertEquals(SelectSpecialtyActivity.class.getName(), shadowOf(services).getNextStartedActivity().getComponent().getClassName());

		ShadowActivity.IntentForResult started = tapRow(1);
		services = startPicker(SelectServiceActivity.class, started.intent);
		tapList((ListView) services.findViewById(android.R.id.list), "General Practitioner");
		assertTrue(services.isFinishing());
		// "General Practitioner" finishes the picker without starting the specialty picker, so the
		// second line of the service row stays hidden.
		assertNull(shadowOf(services).getNextStartedActivity());
		giveBack(started, services);
		assertEquals("General Practitioner", rowText(1, R.id.selected));
		assertNull(rowText(1, R.id.selected2));

		// a whole area, Done; then Reset in the picker clears the four preselected districts
		for (String expected : new String[] { "4", "0" }) {
			started = tapRow(2);
			SelectDistrictActivity districts = startPicker(SelectDistrictActivity.class, started.intent);
			ExpandableListView areas = (ExpandableListView) districts.findViewById(android.R.id.list);
			TestSupport.pumpUntil(() -> areas.getExpandableListAdapter().getGroupCount() == 3, 10000);
			// The expected count chooses the step: "4" ticks area 2, and "0" reopens the picker
			// with those four preselected and taps Reset.
			if (expected.equals("4")) {
				areas.getExpandableListAdapter().getGroupView(2, false, null, areas).findViewById(R.id.selected_container).performClick();
			} else {
				districts.findViewById(R.id.reset).performClick();
			}
			districts.findViewById(R.id.done).performClick();
			giveBack(started, districts);
			assertEquals(expected, rowText(2, R.id.district_selected_count));
		}

		// swipe left on the service row shows its clear button; confirming clears the row
		View service = row(1);
		swipeLeft(service);
		assertEquals(View.VISIBLE, service.findViewById(R.id.clear_button).getVisibility());
		service.findViewById(R.id.clear_button).performClick();
		TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNull(rowText(1, R.id.selected));
		// The district row also reveals a clear button on a swipe. It is only checked, not tapped.
		View district = row(2);
		swipeLeft(district);
		assertEquals(View.VISIBLE, district.findViewById(R.id.clear_button).getVisibility());
	}

	@Test
	public void cardTypePSeesOnlyTheHotline() throws Exception {
		open("Carol2024");
		// Carol's member detail leaves a single row below the headers and shows the hotline
		// message in place of the search button.
		assertEquals(1, list().getAdapter().getCount() - list().getHeaderViewsCount());
		assertEquals(View.VISIBLE, form().findViewById(R.id.no_network_wrapper).getVisibility());
		assertTrue(((TextView) form().findViewById(R.id.no_network_wrapper).findViewById(R.id.label)).getText().toString().contains("20000003"));
		assertEquals(View.GONE, form().findViewById(R.id.search_button).getVisibility());
		assertEquals(View.GONE, form().findViewById(R.id.globalmessagebutton).getVisibility());

		// her dependent has network doctors: the search field comes back with the form
		ShadowActivity.IntentForResult started = tapRow(0);
		SelectDependentActivity dependents = startPicker(SelectDependentActivity.class, started.intent);
		tapList((ListView) dependents.findViewById(android.R.id.list), "LEE Ka Ming");
		giveBack(started, dependents);
		TestSupport.pumpUntil(() -> "LEE Ka Ming".equals(rowText(0, R.id.selected)), 10000);
		// Once the dependent is chosen, the header count is 1 and the search field and button
		// return.
		assertEquals(1, list().getHeaderViewsCount());
		assertEquals(View.VISIBLE, form().findViewById(R.id.search_button).getVisibility());
	}

	/** The district picker recreated by the system (a rotation) or given a new view lists each area once. */
	@Test
	public void districtPickerSurvivesRecreationWithItsTicks() throws Exception {
		open("Alice2024");
		// The picker is started with the real intent from row 2, so it reads the stored member
		// detail.
		ActivityController<SelectDistrictActivity> c = Robolectric.buildActivity(SelectDistrictActivity.class, tapRow(2).intent).setup();
		TestSupport.pumpUntil(() -> areas(c.get()).getGroupCount() == 3, 10000);
		// Area 0 is ticked before recreate(). After recreation and a detach and attach of the
		// picker fragment, the adapter must still hold 3 groups, and Done returns that area's 4
		// districts.
		areas(c.get()).getGroupView(0, false, null, null).findViewById(R.id.selected_container).performClick();
		c.recreate();
		TestSupport.pumpUntil(() -> areas(c.get()).getGroupCount() == 3, 10000);

		Fragment picker = c.get().getSupportFragmentManager().findFragmentById(R.id.container);
		// Detach and attach destroy and rebuild the fragment's view without recreating the
		// fragment. executePendingTransactions applies each step immediately.
		c.get().getSupportFragmentManager().beginTransaction().detach(picker).commit();
		c.get().getSupportFragmentManager().executePendingTransactions();
		c.get().getSupportFragmentManager().beginTransaction().attach(picker).commit();
		c.get().getSupportFragmentManager().executePendingTransactions();
		// The pause gives work off the main thread time to post its result before the looper is
		// idled.
		Thread.sleep(200);
		TestSupport.idle();
		assertEquals(3, areas(c.get()).getGroupCount());
		c.get().findViewById(R.id.done).performClick();
		assertEquals(4, shadowOf(c.get()).getResultIntent().getStringArrayListExtra("selected_district_items").size());
	}

	/**
	 * Returns the adapter of the picker's expandable list, whose groups are areas and whose
	 * children are districts.
	 */
	static ExpandableListAdapter areas(Activity picker) {
		return ((ExpandableListView) picker.findViewById(android.R.id.list)).getExpandableListAdapter();
	}

	/** Pickers started without a member detail or service that is stored list nothing. */
	@Test
	public void pickersWithoutAStoredRowListNothing() throws Exception {
		Activity[] pickers = { startPicker(SelectServiceActivity.class, new Intent()), startPicker(SelectSpecialtyActivity.class, new Intent()),
				startPicker(SelectDistrictActivity.class, new Intent().putExtra("selected_district_items", new String[0])) };
		// The pause and idle let any loading finish, so the zero counts are final rather than
		// still pending.
		Thread.sleep(300);
		TestSupport.idle();
		assertEquals(0, ((ListView) pickers[0].findViewById(android.R.id.list)).getAdapter().getCount());
		assertEquals(0, ((ListView) pickers[1].findViewById(android.R.id.list)).getAdapter().getCount());
		assertEquals(0, areas(pickers[2]).getGroupCount());
	}

	@Test
	public void haseIbhpMemberCallsFromTheGlobalMessage() throws Exception {
		// Bob's form shows the global message button. Confirming its dialog starts a tel: intent
		// for 20000004.
		open("BobHase01");
		View button = form().findViewById(R.id.globalmessagebutton);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("tel:20000004", shadowOf(home).getNextStartedActivity().getDataString());
	}
}
