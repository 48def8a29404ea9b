/*
 * Builds a doctor search form: a keyword search header above four criteria rows for dependent,
 * service, district and a night-only toggle. On each new view the criteria preferences are wiped,
 * the logged-in member is read from the local database, and that member's detail is fetched over
 * the network or taken from an in-memory map before the rows are filled in. Selections come back
 * through onActivityResult and are kept both on the adapter's items and in a private preferences
 * file, which the district picker and the reset paths read and write. Every adapter notification
 * also runs an observer that switches between the normal form and a hotline message for members
 * without network doctors. The search button starts the result activity with the keyword and, for
 * a dependent, that member's number.
 */
package hk.solrara.doctorfinder.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.actionbarsherlock.widget.CustomSearchView;
import com.androidquery.AQuery;
import com.github.ignition.support.IgnitedIntents;
import com.google.api.client.util.GenericData;
import com.octo.android.robospice.persistence.DurationInMillis;

import hk.solrara.doctorfinder.FindDoctorResultActivity;
import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.SelectDependentActivity;
import hk.solrara.doctorfinder.SelectDistrictActivity;
import hk.solrara.doctorfinder.SelectServiceActivity;
import hk.solrara.doctorfinder.model.Member;
import hk.solrara.doctorfinder.model.MemberDetail;
import hk.solrara.doctorfinder.network.BuBuRequestListener;
import hk.solrara.doctorfinder.network.MemberDetailRequest;
import hk.solrara.doctorfinder.network.MemberDetailResponse;
import hk.solrara.doctorfinder.util.AlertDialogFactory;
import hk.solrara.doctorfinder.util.CredentialHelper;
import hk.solrara.doctorfinder.util.L;
import hk.solrara.doctorfinder.util.SwipeDetector;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.ListView;

import roboguice.inject.InjectView;

/**
 * The fragment itself handles button clicks, criteria row taps and the night-only toggle's checked
 * changes.
 */
public class FindDoctorFragment extends BuBuFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Name of the private preferences file that holds every criterion selection;
	 * getCriteriaPreferences opens it.
	 */
	final public static String PREF_CRITERION = "find_doctor_criterion";
	final public static String PREF_NIGHT_SHIFT_ONLY = "isNightShiftOnly";
	/**
	 * Request codes passed to startBuBuForResult and matched again in onActivityResult.
	 */
	final public static int ACTIVITY_SELECT_DEPENDENT = 0;
	final public static int ACTIVITY_SELECT_SERVICE = 1;
	final public static int ACTIVITY_SELECT_DISTRICT = 2;
	final public static int ACTIVITY_SELECT_NIGHT_ONLY = 3;
	/**
	 * Joins saved district names into one preference string, so ["A","B"] is stored as "A;B"; the
	 * district row splits on the same ";" character.
	 */
	final public static String DISTRICT_DELIMITER = ";";

	final public static String TAG = "find_doctor_fragment";
	@InjectView(R.id.search_button)
	Button mSearchButton;
	@InjectView(R.id.reset_button)
	Button mResetButton;
	@InjectView(android.R.id.list)
	ListView mListView;
	@InjectView(R.id.progress_status)
	View mProgress;
	@InjectView(R.id.globalmessagebutton)
	Button mGlobalMessageButton;
	@InjectView(R.id.no_network)
	View mNoNetworkDoctorView;
	@InjectView(R.id.no_network_wrapper)
	View mNoNetworkDoctorWrapperView;
	/**
	 * Built once by showView and kept across view re-creations; positions 0 to 3 follow
	 * getCriteria's order, which other methods index into directly.
	 */
	SearchCriterionAdapter mAdapter;

	/**
	 * Packs the section number and title into the fragment arguments under "section_number" and
	 * "section_label".
	 */
	public static Fragment newInstance(int sectionNumber, String title) {
		Fragment fragment = new FindDoctorFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		args.putString("section_label", title);
		fragment.setArguments(args);
		return fragment;
	}

	SharedPreferences mPref;
	View mSearchView;
	View mSearchViewWrapper;
	EditText mEditText;
	/**
	 * Null means no district is chosen, and the district row then shows a count of 0.
	 */
	ArrayList<String> mDistricts;
	Integer mSelectedAreaId;
	/**
	 * Set only after a member's detail is loaded; it decides the no-network layout and whether a
	 * dependent number goes with the search.
	 */
	Member mCurrentMember;
	/**
	 * Keyed by MemberNo.
	 */
	HashMap<String, MemberDetail> mMemberDetails = new HashMap<String, MemberDetail>();

	/**
	 * Null until the first detail arrives; the service and district rows ignore taps until then.
	 */
	MemberDetail mCurrentMemberDetail;
	/**
	 * The row views last bound for the district and service criteria, captured in getView so their
	 * clear buttons can be found later.
	 */
	View mDistrictView;
	View mServiceTypeView;
	// Registered on mAdapter for the current view, and unregistered when that view goes.
	DataSetObserver mSearchViewObserver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_find_doctor, container, false);
	}

	/**
	 * Shared and reassigned by the observer and by every fling, so it points at whichever view was
	 * set last.
	 */
	AQuery aq;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The progress view stays visible while the member and its detail are loading.
		view.findViewById(R.id.progress_status).setVisibility(View.VISIBLE);

		// always clean up preference first
		SharedPreferences.Editor editor = getCriteriaPreferences().edit();
		// Clearing drops the service, district, area and night-only entries together, so each new
		// view starts with an empty form; mDistricts is reset to match.
		editor.clear();
		editor.commit();
		mDistricts = null;

		L.d("onViewCreated");
		// On the network path the rows are filled in later from the response callback, after
		// showView has already built the list.
		getApplicantMember();

		showView();
		// Only Honeycomb and later get the real search view, whose inner text field is found by
		// its ActionBarSherlock id.
		if (!fakeSearchView()) {

			mEditText = (EditText) mSearchView
					.findViewById(R.id.abs__search_src_text);
			mEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// After each edit, focus is requested again 100 ms later so that the search
					// field keeps it.
					mEditText.postDelayed(new Runnable() {

						@Override
						public void run() {

							mEditText.requestFocus();
						}
					}, 100);

				}
			});
		}

	}

	/**
	 * Looks up the logged-in member by stored id. If no row is found, or the query throws, member
	 * stays null and the session is treated as timed out.
	 */
	private void getApplicantMember() {
		Member member = null;
		try {
			member = getDbhelper()
					.getDao(Member.class)
					.queryBuilder()
					.where()
					.eq("_id",
							bubu().getCredentialHelper().getMemberId())
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (member == null) {
			bubu().handleSessionTimeout();
		} else {
			L.d("member id: " + member.id);
			L.d("loading member detail from getApplicantMember");
			loadMemberServiceList(member);
		}

	}

	/**
	 * mMemberDetails keeps the detail per member number for the fragment's lifetime, so a member
	 * shown before is not requested again. The network cache expiry is one week.
	 */
	private void loadMemberServiceList(final Member member) {
		GenericData data = new GenericData();
		// authKey and memNo identify the logged-in account, while qMemNo names the member whose
		// detail is wanted, which can be a dependent.
		data.put("authKey", bubu().getCredentialHelper().getAuthKey());
		data.put("memNo", bubu().getCredentialHelper().getMemberNumber());
		data.put("qMemNo", member.MemberNo);

		MemberDetailRequest request = new MemberDetailRequest(data);
		// Each call makes a new random key, so the cache lookup has no earlier entry under it;
		// repeat lookups are served from mMemberDetails instead.
		String cacheKey = UUID.randomUUID().toString();

		MemberDetail memberDetail = mMemberDetails.get(member.MemberNo);
		if (memberDetail == null) {

			bubu().showProgress(true);
			// cache for one week
			bubu().getSpiceManager()
					.getFromCacheAndLoadFromNetworkIfExpired(
							request,
							cacheKey,
							DurationInMillis.ONE_WEEK,
							new BuBuRequestListener<MemberDetailResponse>(bubu()) {

								@Override
								public void onBubuRequestSuccess(
										MemberDetailResponse response) {
									L.d(response.getMemberDetail().MemberType);
									// The response is stored in the map before the list is set up,
									// so later switches back to this member skip the network.
									mCurrentMemberDetail = response
											.getMemberDetail();
									mMemberDetails.put(member.MemberNo,
											mCurrentMemberDetail);
									setUpListView(member);

								}

							});

		} else {
			L.d("memberDetail is not null");
			mCurrentMemberDetail = memberDetail;
			setUpListView(member);
			// On the cached path nothing else hides the progress view, so it is turned off here.
			bubu().showProgress(false);
		}
	}

	/**
	 * Shows the member on row 0, clears the service selection for the new member, then sets
	 * mCurrentMember before notifying, so that getCount and the observer both see the new member.
	 */
	private void setUpListView(Member member) {
		showMyself(member);
		Button clearButton = null;
		if (mServiceTypeView != null) {
			clearButton = (Button) mServiceTypeView.findViewById(R.id.clear_button);
		}
		resetService(clearButton);
		mCurrentMember = member;

		mAdapter.notifyDataSetChanged();
	}

	private void showMyself(Member member) {
		// Ids are compared with ==; row 0 shows the "myself" string for the logged-in member and
		// the member's Name for anyone else.
		if (bubu().getCredentialHelper().getMemberId() == member.id) {
			mAdapter.getItem(0).selected = getString(R.string.myself);
		} else {
			mAdapter.getItem(0).selected = member.Name;

		}

	}

	private void showView() {
		mSearchButton.setOnClickListener(this);
		mResetButton.setOnClickListener(this);
		mGlobalMessageButton.setOnClickListener(this);

		// The message text is parsed as HTML before it is set on the button.
		mGlobalMessageButton.setText(Html.fromHtml(getString(R.string.hase_tier2_message)));

		// The adapter is reused only when a member is already loaded; it then gets freshly built
		// criteria for this view and row 0's label is restored.
		if (mAdapter == null || mCurrentMember == null) {
			mAdapter = new SearchCriterionAdapter(getSupportActionBar()
					.getThemedContext(), getCriteria(), this);
		} else {
			mAdapter.setCriteria(getCriteria());
			showMyself(mCurrentMember);
		}
		// Runs after the adapter exists, because it registers the observer on mAdapter, and before
		// setAdapter, since older ListView versions accept header views only before an adapter is
		// set.
		addSearchView();

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// This first notification runs the observer just registered, so button and header
		// visibility are right from the start.
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Builds the four rows in a fixed order: 0 dependent, 1 service, 2 district, 3 night toggle.
	 * Each row is an anonymous subclass whose instance initializer fills in its fields.
	 */
	private SearchCriterion[] getCriteria() {
		ArrayList<SearchCriterion> searchCriterionList = new ArrayList<FindDoctorFragment.SearchCriterion>();
		searchCriterionList.add(new SearchCriterion() {
			{
				icon = getDrawable(R.drawable.ic_find_dr_dependents);
				label = getString(R.string.find_doctor_dependents);
				onSelect = new OnSelectCriterionListener() {

					@Override
					public void onSelectCriterion() {
						Intent i = new Intent(getSupportActionBar()
								.getThemedContext(),
								SelectDependentActivity.class);
						startBuBuForResult(i, ACTIVITY_SELECT_DEPENDENT);
					}
				};
			}
		});

		searchCriterionList.add(new SearchCriterion() {
			{
				icon = getDrawable(R.drawable.ic_find_dr_service_2);
				label = getString(R.string.find_doctor_service);
				// isServiceType makes getView attach the swipe handler to this row and remember
				// its view.
				isServiceType = true;
				onSelect = new OnSelectCriterionListener() {

					@Override
					public void onSelectCriterion() {
						// The service picker gets the loaded detail's id, so it can only open once
						// that detail has arrived.
						if (mCurrentMemberDetail != null) {
							Intent i = new Intent(getSupportActionBar()
									.getThemedContext(),
									SelectServiceActivity.class);

							i.putExtra("selected_member_id",
									mCurrentMemberDetail.id);
							startBuBuForResult(i, ACTIVITY_SELECT_SERVICE);
						}
					}
				};
			}
		});

		searchCriterionList.add(new SearchCriterion() {
			{
				icon = getDrawable(R.drawable.ic_find_dr_district);
				label = getString(R.string.find_doctor_district);
				isDistrict = true;
				onSelect = new OnSelectCriterionListener() {

					@Override
					public void onSelectCriterion() {

						if (mCurrentMemberDetail != null) {
							String in = getCriteriaPreferences().getString(
									"selected_district_items", "");
							String[] districts = null;
							// An empty string is turned into an empty array here, which keeps a
							// single blank district out of the picker; "A;B" becomes ["A","B"].
							if (in.isEmpty()) {
								districts = new String[0];
							} else {
								districts = in.split(";");
							}

							Intent i = new Intent(getSupportActionBarContext(),
									SelectDistrictActivity.class);
							i.putExtra("selected_district_items", districts);
							i.putExtra("selected_member_detail_id",
									mCurrentMemberDetail.id);
							startBuBuForResult(i, ACTIVITY_SELECT_DISTRICT);
						}
					}
				};
			}

		});

		searchCriterionList.add(new SearchCriterion() {
			{
				icon = getDrawable(R.drawable.ic_find_dr_night);
				label = getString(R.string.find_doctor_night);

				// A toggle row has no onSelect: isEnabled disables it as a list item, and the
				// ToggleButton drawn in getView handles its input.
				isToggle = true;
				isToggleOn = false;
			}

		});

		SearchCriterion[] dataArray = new SearchCriterion[searchCriterionList
				.size()];
		// Copies into an array sized beforehand, so toArray fills it in place.
		searchCriterionList.toArray(dataArray);
		return dataArray;

	}

	/**
	 * Adds the search header and registers the observer that switches layouts. On the
	 * pre-Honeycomb path mSearchViewWrapper stays null, so the observer can neither remove nor
	 * re-add that header.
	 */
	private void addSearchView() {

		if (fakeSearchView()) {
			View v = LayoutInflater.from(bubu()).inflate(
					R.layout.partial_find_doctor_search_simple);
			// In the simple layout the "search" view is a plain EditText, which onClick, resetForm
			// and onSearchSubmit cast it to.
			mSearchView = v.findViewById(R.id.search);

			mListView.addHeaderView(v);
		} else {

			View v = LayoutInflater.from(bubu()).inflate(
					R.layout.partial_find_doctor_search);
			mSearchViewWrapper = v;
			mSearchView = v.findViewById(R.id.search);

			CustomSearchView searchView = (CustomSearchView) mSearchView;
			searchView.setIconifiedByDefault(false);
			// Takes the searchable configuration from the hosting activity's component, so a
			// submitted query goes to that activity's search handling.
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			searchView.setSearchableInfo(searchManager.getSearchableInfo(bubu()
					.getComponentName()));

			View searchIcon = searchView
					.findViewById(R.id.abs__search_mag_icon);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchIcon
					.getLayoutParams();
			// setMargins works in pixels: 16 on the right of the icon, and none on the edit frame
			// below.
			lp.setMargins(0, 0, 16, 0);
			searchIcon.setLayoutParams(lp);

			LinearLayout searchLayout = (LinearLayout) searchView
					.findViewById(R.id.abs__search_edit_frame);

			lp = (LinearLayout.LayoutParams) searchLayout.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			searchLayout.setLayoutParams(lp);

			mListView.addHeaderView(v);
		}

		
		// Runs on every notifyDataSetChanged and decides which of the two layouts is shown.
		mAdapter.registerDataSetObserver(mSearchViewObserver = new DataSetObserver() {
			
			@Override
			public void onChanged() {
				String memberNumber = bubu().getCredentialHelper().getMemberNumber();
				String memberProductType = bubu().getCredentialHelper().getMemberProductType();
				// haseMember and the product type together decide, in the normal branch, whether
				// the global message button is shown.
				boolean haseMember = false;
				if(CredentialHelper.getMemberType().equals("1"))
				{
					haseMember = true;
				}
				else
				{
					haseMember = false;
				}
				if(mCurrentMember != null &&  mCurrentMember.isNoNetworkDocotrs())
				{
					// The list stays visible because getCount then returns 1, which leaves only
					// the dependent row for switching to another member.
					mSearchView.setVisibility(View.GONE);
					if(mSearchViewWrapper != null)
						mListView.removeHeaderView(mSearchViewWrapper);

					mSearchButton.setVisibility(View.GONE);
					mResetButton.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mGlobalMessageButton.setVisibility(View.GONE);
					mNoNetworkDoctorWrapperView.setVisibility(View.VISIBLE);
					String csHotlineNumber;
					// hotline depends on the first digit of the member number
					String memberNumberFirst = memberNumber.substring(0, 1);
					if(memberNumberFirst.equals("8"))
					{
						csHotlineNumber = "20000001";
					}
					else if (memberNumberFirst.equals("6"))
					{
						csHotlineNumber = "20000002";
					}
					else
					{
						csHotlineNumber = "20000003";
					}
					
					aq = new AQuery(mNoNetworkDoctorWrapperView);
					// The chosen hotline is put into the message's format string and shown in the
					// wrapper's label.
					aq.id(R.id.label).text(String.format(getString(R.string.find_doctor_no_network_message),csHotlineNumber));
				}
				else
				{
					// The header that a member without network doctors removed comes back.
					if(mSearchViewWrapper != null && mListView.getHeaderViewsCount() == 0)
						mListView.addHeaderView(mSearchViewWrapper);
					mSearchView.setVisibility(View.VISIBLE);
					mSearchButton.setVisibility(View.VISIBLE);
					mResetButton.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
					mNoNetworkDoctorWrapperView.setVisibility(View.GONE);
					// The global message button shows only when haseMember is true and the product
					// type is "IBHP" or "IBHT".
					if (haseMember && (
							memberProductType.equals("IBHP") || memberProductType.equals("IBHT"))) {
						mGlobalMessageButton.setVisibility(View.VISIBLE);
					} else {
						mGlobalMessageButton.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		// mAdapter outlives the view, and each view registers a new observer, so removing it here
		// keeps one observer per live view.
		mAdapter.unregisterDataSetObserver(mSearchViewObserver);
		super.onDestroyView();
	}

	private boolean fakeSearchView() {
		// Below API level 11 a plain EditText takes the place of the ActionBarSherlock search
		// view.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	@Override
	public void onClick(View v) {

		if (v.equals(mSearchButton)) {
			if (fakeSearchView()) {
				// The query is read from whichever search widget variant was inflated.
				onSearchSubmit(((org.holoeverywhere.widget.EditText) mSearchView).getText().toString());
			} else {
				onSearchSubmit(((CustomSearchView) mSearchView).getQuery()
						.toString());
			}

		} else if (v.equals(mResetButton)) {
			AlertDialogFactory.showYesCancel(bubu(),
					getString(R.string.remind_reset),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Passing true also reloads the logged-in member, which replaces any
							// selected dependent.
							resetForm(true);
						}
					});

		} else if (v.equals(mGlobalMessageButton)) {
			// The number is dialed only after the user confirms in the dialog that callPhone
			// shows.
			callPhone("20000004", getString(R.string.contact_us_call_25175688));
		}
	}

	private void callPhone(final String phone, String message) {
		// Any exception while showing the dialog is caught and dropped, and the tap then has no
		// effect.
		try {
			AlertDialogFactory.showOKCancelWithGoodAsPositive(bubu(), message,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							bubu().startBuBu(
									IgnitedIntents.newDialNumberIntent(phone));
						}

					});
		} catch (Exception e) {

		}

	}

	/**
	 * Clears the keyword and every criterion, then notifies once at the end so the rows and the
	 * observer redraw with the cleared state.
	 */
	private void resetForm(boolean resetMemberToo) {
		if (fakeSearchView()) {
			((org.holoeverywhere.widget.EditText) mSearchView).setText("");
		} else {
			((CustomSearchView) mSearchView).setQuery("", false);
		}
		Button clearButton = null;
		if (mDistrictView != null) {
			clearButton = (Button) mDistrictView.findViewById(R.id.clear_button);
		}
		L.d("reset member detail id");
		resetDistricts(clearButton);
		resetService(mServiceTypeView != null ? (Button) mServiceTypeView.findViewById(R.id.clear_button) : null);
		resetArea();
		resetNightOnly();

		if (resetMemberToo) {
			// The applicant's detail is usually found in mMemberDetails, so setUpListView then
			// runs at once without a request.
			getApplicantMember();
		}
		mAdapter.notifyDataSetChanged();

	}

	private void resetDistricts(Button clearButton) {
		SharedPreferences.Editor editor = getCriteriaPreferences().edit();
		// An empty string rather than a removal, which matches the isEmpty check the district row
		// makes before splitting.
		editor.putString("selected_district_items", "");
		editor.commit();

		mDistricts = null;
		if (clearButton != null) {
			clearButton.setVisibility(View.GONE);
		}

	}

	private void resetNightOnly() {
		// Only the item flag is changed here; the redraw that follows calls setChecked(false) on a
		// listening toggle, and when its state actually changes onCheckedChanged writes false to
		// the preference.
		mAdapter.getItem(3).isToggleOn = false;

	}

	private void resetArea() {
		mSelectedAreaId = null;

		SharedPreferences.Editor editor = getCriteriaPreferences().edit();
		editor.putString("selected_area_item", null);
		editor.commit();

	}

	private void resetService(Button clearButton) {
		// Row 1 holds the service in selected and the specialty in selected2; both are cleared on
		// the item and in the preferences.
		mAdapter.getItem(1).selected = null;
		mAdapter.getItem(1).selected2 = null;

		SharedPreferences.Editor editor = getCriteriaPreferences().edit();
		editor.putString("selected_service_item", null);
		editor.putString("selected_specialty_item", null);
		editor.commit();

		if (clearButton != null) {
			clearButton.setVisibility(View.GONE);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include header rows, so with one search header a tap on list position 2
		// reaches adapter item 1, the service row.
		SearchCriterion criterion = mAdapter.getItem(position
				- mListView.getHeaderViewsCount());
		if (criterion.onSelect != null) {
			criterion.onSelect.onSelectCriterion();
		} else {
			// None of the four rows built in getCriteria reaches this alert, because each one has
			// either onSelect or isToggle.
			if (!criterion.isToggle) {
				AlertDialogFactory.showOK(bubu(), "nothing to see here");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that come back without data are ignored, whatever their result code.
		if (data != null) {

			if (requestCode == ACTIVITY_SELECT_SERVICE
					&& resultCode == Activity.RESULT_OK) {

				// The picker's strings go both onto row 1 for display and into the preferences for
				// later reads.
				mAdapter.getItem(1).selected = data
						.getStringExtra("selected_service_item");
				mAdapter.getItem(1).selected2 = data
						.getStringExtra("selected_specialty_item");
				mAdapter.notifyDataSetChanged();

				SharedPreferences.Editor editor = getCriteriaPreferences()
						.edit();
				editor.putString("selected_service_item",
						data.getStringExtra("selected_service_item"));
				editor.putString("selected_specialty_item",
						data.getStringExtra("selected_specialty_item"));
				editor.commit();
				if (mServiceTypeView != null) {
					Button clearButton = (Button) mServiceTypeView
							.findViewById(R.id.clear_button);
				}
			} else if (requestCode == ACTIVITY_SELECT_DISTRICT
					&& resultCode == Activity.RESULT_OK) {
				// When the extra is missing mDistricts becomes null and the row shows 0, while the
				// preference keeps its previous string.
				mDistricts = data
						.getStringArrayListExtra("selected_district_items");

				if (mDistricts != null) {
					SharedPreferences.Editor editor = getCriteriaPreferences()
							.edit();
					String d = TextUtils.join(DISTRICT_DELIMITER, mDistricts);
					L.d(String.format("saved districts: %s", d));
					editor.putString("selected_district_items", d);
					editor.commit();
				}

				mAdapter.notifyDataSetChanged();
			} else if (requestCode == ACTIVITY_SELECT_DEPENDENT
					&& resultCode == Activity.RESULT_OK) {

				// Reads the chosen dependent's id, defaulting to 0 when the extra is missing, and
				// loads that row before fetching its detail.
				int memberId = data.getIntExtra("selected_dependent_item", 0);
				Member member = null;
				try {
					member = getDbhelper()
							.getDao(Member.class)
							.queryBuilder()
							.where()
							.eq("_id", memberId)
							.queryForFirst();
				} catch (SQLException e) {
					e.printStackTrace();
				}

				L.d("loading member detail from selected dependent");
				loadMemberServiceList(member);
				// Passing false clears the criteria without reloading the applicant, so the
				// dependent chosen here stays current.
				resetForm(false);

			}

		}
	}

	private SharedPreferences getCriteriaPreferences() {
		// Opened lazily and then cached; MODE_PRIVATE keeps the file readable only by this app.
		if (mPref == null) {
			mPref = getSharedPreferences(PREF_CRITERION, Context.MODE_PRIVATE);
		}
		return mPref;
	}

	/**
	 * An inner class, so it reads the fragment's mCurrentMember and mDistricts and records the
	 * district and service row views back into the fragment.
	 */
	public class SearchCriterionAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		SearchCriterion[] mCriteria;
		CompoundButton.OnCheckedChangeListener mToggleChangedListener;

		public SearchCriterionAdapter(Context context,
				SearchCriterion[] criteria,
				CompoundButton.OnCheckedChangeListener toggleChangedListener) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mCriteria = criteria;
			mToggleChangedListener = toggleChangedListener;

		}

		public void setCriteria(SearchCriterion[] criteria) {
			mCriteria = criteria;
		}

		@Override
		public int getViewTypeCount() {
			// Every position gets its own view type, so the recycled view passed to getView is
			// always one built for the same row, and a toggle or swipe handler never shows up on
			// another row.
			return mCriteria.length;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public int getCount() {
			// For a member without network doctors only row 0, the dependent picker, is shown.
			return mCurrentMember != null  && mCurrentMember.isNoNetworkDocotrs() ? 1 : mCriteria.length;
		}

		@Override
		public SearchCriterion getItem(int position) {
			return mCriteria[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItem(position).isToggle ? false : super
					.isEnabled(position);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchCriterion criterion = null;
			View view = convertView;
			AQuery rowAq = null;
			if (view == null) {
				// The row's AQuery is kept in the view's tag and reused when the row is recycled.
				view = mInflater.inflate(
						R.layout.partial_find_doctor_criterion, parent, false);
				rowAq = new AQuery(view);
				view.setTag(rowAq);
			} else {
				rowAq = (AQuery) view.getTag();
			}

			criterion = getItem(position);
			rowAq.id(R.id.icon).image(criterion.icon);
			rowAq.id(R.id.label).text(criterion.label);

			// A null or empty selection hides the text line instead of showing a blank.
			if (criterion.selected != null && !criterion.selected.isEmpty()) {
				rowAq.id(R.id.selected).visible();
				rowAq.id(R.id.selected).text(criterion.selected);
			} else {
				rowAq.id(R.id.selected).gone();
			}
			L.d("item selected: " + criterion.selected);
			if (criterion.selected2 != null && !criterion.selected2.isEmpty()) {
				rowAq.id(R.id.selected2).visible();
				rowAq.id(R.id.selected2).text(criterion.selected2);
			} else {
				rowAq.id(R.id.selected2).gone();
			}

			if (criterion.isToggle) {
				ToggleButton toggle = (ToggleButton) rowAq.id(R.id.toggle)
						.getView();
				toggle.setTextOn(mContext.getString(R.string.yes));
				toggle.setTextOff(mContext.getString(R.string.no));
				toggle.setVisibility(View.VISIBLE);
				// The listener is attached before setChecked, so a state change made by this call
				// also reaches onCheckedChanged and the preference.
				toggle.setOnCheckedChangeListener(mToggleChangedListener);
				toggle.setChecked(criterion.isToggleOn);
			}

			if (criterion.isDistrict) {
				rowAq.id(R.id.district_selected_count).visible();
				int districtCount = 0;
				if (mDistricts == null) {
					districtCount = 0;
				} else {
					districtCount = mDistricts.size();
				}
				rowAq.id(R.id.district_selected_count).text(
						String.format("%d", districtCount));

				// A new detector is built on each bind; onTouch returns true and swallows every
				// touch, so a tap reaches the row only through onSingleTapUp and performItemClick.
				final GestureDetector gestureDetector = new GestureDetector(
						mContext, new SwipeLeftListener(mContext, view,
								2));
				view.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						gestureDetector.onTouchEvent(event);
						return true;
					}
				});

				// Kept so that resetForm can find this row's clear button.
				mDistrictView = view;
			}

			if (criterion.isServiceType) {

				final GestureDetector gestureDetector = new GestureDetector(
						mContext, new SwipeLeftListener(mContext, view,
								1));
				view.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						gestureDetector.onTouchEvent(event);
						return true;
					}
				});
				mServiceTypeView = view;

			}
			return view;
		}

	}

	/// swipe from right to left
	class SwipeLeftListener extends GestureDetector.SimpleOnGestureListener {
		

		Context mContext;
		View mView;
		int mPosition; // listitem's position

		public SwipeLeftListener(Context c, View view, int position) {

			this.mContext = c;
			this.mView = view;
			this.mPosition = position;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets the detector keep tracking the gesture, so taps and
			// flings are reported.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// list positions are offset by the search header
			switch (mPosition) {
			case 1:
				mListView.performItemClick(mView, 2, 0);
				break;
			case 2:
				mListView.performItemClick(mView, 3, 0);
				break;
			default:
				break;
			}
			return true;
		}

		/**
		 * A left swipe shows the clear button and hides the selection texts, and a second left
		 * swipe hides the button again. A right swipe hides the button and shows the texts. The
		 * false result has no effect, since onTouch ignores the detector's return value.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			SwipeDetector swipeDetector = new SwipeDetector(e1, e2, velocityX,
					velocityY);
			final Button clearButton = (Button) mView
					.findViewById(R.id.clear_button);
			aq = new AQuery(mView);
			if (swipeDetector.isLeftSwipe()) {
				
				if (clearButton.getVisibility() == View.GONE) {
					
					Log.e("clearButton", "Visible");
					clearButton.setVisibility(View.VISIBLE);
					
					aq.id(R.id.selected).invisible();
					aq.id(R.id.selected2).invisible();

					// Tapping clear asks for confirmation: OK resets only this row's criterion,
					// picked by mPosition, and Cancel brings the selection texts back.
					clearButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							AlertDialogFactory
									.showOKCancelForSwipe(
											bubu(),
											getString(R.string.remind_reset),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													switch (mPosition) {
													case 1:
														resetService(clearButton);
														break;
													case 2:
														resetDistricts(clearButton);
														break;
													default:
														break;
													}

													// The redraw rebinds the row, which hides the now
													// empty selection texts.
													mAdapter.notifyDataSetChanged();

												}
											},
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialogInterface,
														int which) {
													aq.id(R.id.clear_button).gone();
													aq.id(R.id.selected).visible();
													aq.id(R.id.selected2).visible();

												}
											});
						}
					});

				} else {// clearButton.getVisibility() == View.VISIBLE
					
					clearButton.setVisibility(View.GONE);

				}
			} 
			else if (swipeDetector.isRightSwipe()) {
				
				if (clearButton.getVisibility() == View.VISIBLE) {
					
					aq.id(R.id.clear_button).gone();
					aq.id(R.id.selected).visible();
					aq.id(R.id.selected2).visible();
					
				}
				
				
			}
			return false;
		}

	}

	/**
	 * A plain holder for one row: selected is the main chosen text, selected2 an optional second
	 * line, and the flags pick the row's behaviour in getView and onItemClick.
	 */
	public static class SearchCriterion {
		public Drawable icon;
		public String label;
		public String selected;
		public boolean isServiceType;
		public String selected2;
		public boolean isToggle;
		public boolean isToggleOn;
		public boolean isDistrict;
		public OnSelectCriterionListener onSelect;
		public int layout;
	}

	/**
	 * Callback that onItemClick runs when a row that has one is tapped.
	 */
	public static interface OnSelectCriterionListener {
		public void onSelectCriterion();
	}

	/**
	 * Writes the query back into the search widget, then posts the launch of the result activity
	 * through a handler to a later pass of the message loop.
	 */
	public void onSearchSubmit(final String query) {
		if (!getCriteriaPreferences().getString("selected_service_item", "")
				.isEmpty()) {

		}
		if (!getCriteriaPreferences().getString("selected_area_item", "")
				.isEmpty()) {

		}
		if (fakeSearchView()) {
			((org.holoeverywhere.widget.EditText) mSearchView).setText(query);
		} else {
			((CustomSearchView) mSearchView).setQuery(query, false);
		}

		// A Handler built here binds to the calling thread's looper; the 1 ms delay only puts the
		// launch after the current event.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(bubu(),
						FindDoctorResultActivity.class);
				intent.putExtra("searched_keyword", query);
				// A dependent member number is added only when the current member is a dependent;
				// otherwise the intent carries just the keyword.
				if (mCurrentMember != null ) {
					if(mCurrentMember.isDependent())
						intent.putExtra("dependent_member_number",mCurrentMember.MemberNo );
				}

				bubu().startBuBu(intent);

			}
		}, 1);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Stores the night-only flag under PREF_NIGHT_SHIFT_ONLY and mirrors it on row 3, so a
		// redraw restores the same state.
		SharedPreferences.Editor editor = getCriteriaPreferences().edit();
		editor.putBoolean(PREF_NIGHT_SHIFT_ONLY, isChecked);
		editor.commit();

		mAdapter.getItem(3).isToggleOn = isChecked;
	}

}
