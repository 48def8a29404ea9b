/*
 * Base fragment for the app's screens. It casts the host activity to whichever type a caller
 * needs, runs RoboGuice injection once the view exists, and on attach reports its section number
 * and label to a HomeActivity or HomelessActivity host. Subclasses supply those two values as
 * arguments under ARG_SECTION_NUMBER and ARG_SECTION_LABEL.
 */
package hk.solrara.doctorfinder.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.octo.android.robospice.persistence.ormlite.RoboSpiceDatabaseHelper;

import hk.solrara.doctorfinder.BuBuActivity;
import hk.solrara.doctorfinder.HomeActivity;
import hk.solrara.doctorfinder.HomelessActivity;
import hk.solrara.doctorfinder.R;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public class BuBuFragment extends Fragment {

	public static final String ARG_SECTION_NUMBER = "section_number";
	public static final String ARG_SECTION_LABEL = "section_label";

	public BuBuFragment() {
		super();
	}

	/**
	 * Each of these casts throws ClassCastException when the host is not of that type, so callers
	 * must know their host.
	 */
	public BuBuActivity bubu() {
		return (BuBuActivity) getActivity();
	}
	
	public HomeActivity bubuHome() {
		return (HomeActivity) getActivity();
	}
	
	public HomelessActivity bubuHomeLess() {
		return (HomelessActivity) getActivity();
	}

	public Drawable getDrawable(int id){
		return getResources().getDrawable(id);
	}


	public RoboSpiceDatabaseHelper getDbhelper() {
		return bubu().getDbhelper();
	}

	/**
	 * The host activity, not this fragment, starts the intent, so the result arrives in the
	 * activity's onActivityResult; the transition override must follow the start.
	 */
	public void startBuBuForResult(Intent intent, int requestCode) {
		bubu().startActivityForResult(intent, requestCode);
		bubu().overridePendingTransition(R.anim.slide_to_left, R.anim.fade_out);
	}

	/**
	 * Fills the @InjectView fields from the new view; subclasses call super first.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		RoboInjector injector = RoboGuice.getInjector(getActivity());
		// Non-view members are injected before view members.
		injector.injectMembersWithoutViews(this);
		injector.injectViewMembers(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof HomeActivity) {
			// Without arguments nothing is reported, and hosts of other types are ignored.
			if (getArguments() != null) {
				((HomeActivity) activity).onSectionAttached(
						getArguments().getInt(ARG_SECTION_NUMBER), getArguments().getString(ARG_SECTION_LABEL));
			}
		} else if (activity instanceof HomelessActivity) {
			if (getArguments() != null) {
				((HomelessActivity) activity).onSectionAttached(
							getArguments().getInt(ARG_SECTION_NUMBER), getArguments().getString(ARG_SECTION_LABEL));
			}
		}
	}
}
