/*
 * Hosts the doctor search area as a tab host with a doctor-finder tab plus two more tabs chosen by
 * the signed-in member. It loads the member record from the local database by the stored member
 * id. When that member has the no-network-doctors flag, both extra tabs use the no-network nearby
 * fragment; otherwise favourites and nearby are shown. A first visit shows a search coach mark,
 * and submitted queries are routed to the finder tab.
 */
package hk.solrara.doctorfinder.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;

import hk.solrara.doctorfinder.BuBuActivity;
import hk.solrara.doctorfinder.HomeActivity;
import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.model.Member;
import hk.solrara.doctorfinder.util.L;

import java.sql.SQLException;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;

public class FindDoctorContainerFragment extends BuBuFragment{
	public final static String TAG = "find_doctor_container";
	public static final String PREF_SEARCH_COACH_SEEN = "pref_search_coach_seen";
	
	FragmentTabHost mTabHost;

	public static FindDoctorContainerFragment newInstance(int sectionNumber, String title) {
		FindDoctorContainerFragment fragment = new FindDoctorContainerFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		args.putString("section_label", title);
		fragment.setArguments(args);
		return fragment;
	}

	public FindDoctorContainerFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// A failed query leaves member null and is handled like a missing member.
		Member member = null;
		// queryForFirst yields the first row whose _id equals the stored member id, or null when
		// none matches.
		try {
			member = this.getDbhelper().getDao(Member.class).queryBuilder().where()
					.eq("_id", bubu().getCredentialHelper().getMemberId()).queryForFirst();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// A missing record triggers the activity's session-timeout handling, but the tabs are
		// still built and take the else branch below.
		if (member == null) {
			bubu().handleSessionTimeout();
		}
		
		mTabHost = (FragmentTabHost) inflater.inflate(R.layout.fragment_find_doctor_container, container, false);
        // setup must run before any addTab; tab fragments are placed in the realtabcontent
        // container as children of this fragment.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

        // The finder tab is added first, so it is tab index 0, which onSearchSubmit relies on.
        mTabHost.addTab(mTabHost.newTabSpec("find_doctor").setIndicator(newIndicator(getString(R.string.find_doctor_tab_doctors_finder))),
        		FindDoctorFragment.class, null);
        if(member!=null && member.isNoNetworkDocotrs())
        {
        	mTabHost.addTab(mTabHost.newTabSpec("nearby-nonetworkdoctors").setIndicator(newIndicator(getString(R.string.find_doctor_tab_my_fav))),
        			FindDoctorNearByNoNetworkDoctorsFragment.class, null);
        	 mTabHost.addTab(mTabHost.newTabSpec("nearby-nonetworkdoctors").setIndicator(newIndicator(getString(R.string.find_doctor_tab_nearby))),
        			 FindDoctorNearByNoNetworkDoctorsFragment.class, null);
        }
        else
        {
	        mTabHost.addTab(mTabHost.newTabSpec("favourites").setIndicator(newIndicator(getString(R.string.find_doctor_tab_my_fav))),
	        		FavDoctorListFragment.class, null);
	        mTabHost.addTab(mTabHost.newTabSpec("nearby").setIndicator(newIndicator(getString(R.string.find_doctor_tab_nearby))),
	        		FindDoctorNearByFragment.class, null);
        }
        
		return mTabHost;
	}
	
	/**
	 * Inflates the label layout against the tab widget without attaching it; mTabHost must already
	 * be assigned.
	 */
	private View newIndicator(String text) {
		final View tabIndicator = LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator_holo, mTabHost.getTabWidget(), false);

		final TextView tv = (TextView) tabIndicator.findViewById(android.R.id.title);
		tv.setText(text);

		return tabIndicator;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final SharedPreferences prefs = getDefaultSharedPreferences();
		final SharedPreferences.Editor editor = prefs.edit();
		// This uses the same first-visit pattern as the favourites list: the flag is saved only
		// when the coach mark is dismissed.
		if(!prefs.getBoolean(PREF_SEARCH_COACH_SEEN, false)) {
			bubu().showCoachMark(R.drawable.hint_search, new BuBuActivity.OnCoachMarkDismissListener() {
				
				@Override
				public void onCoachMarkDismiss(View v) {
					editor.putBoolean(PREF_SEARCH_COACH_SEEN, true);
					editor.commit();
				}
			});
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only a HomeActivity host is told which section is shown, using the number and label set
		// in newInstance.
		if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).onSectionAttached(
            		getArguments().getInt("section_number"), getArguments().getString("section_label"));
        }

	}
	
	public void onSearchSubmit(String query) {
		L.d("=========================== onSearchSubmit");
		
		// Selecting tab 0 makes the finder tab current before its fragment is looked up by the
		// spec tag "find_doctor".
		mTabHost.setCurrentTab(0);
		FindDoctorFragment fragment = (FindDoctorFragment) getChildFragmentManager().findFragmentByTag("find_doctor");
		fragment.onSearchSubmit(query);
	}
}
