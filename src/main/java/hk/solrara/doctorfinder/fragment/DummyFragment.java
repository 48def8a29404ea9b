/*
 * Builds a page whose only content is a text label: newInstance stores the label in the arguments
 * bundle, and onCreateView inflates fragment_dummy and reads the label back from those arguments
 * into section_label.
 */
package hk.solrara.doctorfinder.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import hk.solrara.doctorfinder.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

/**
 * Placeholder page for drawer entries that have no screen. It shows the entry's label.
 */
public class DummyFragment extends BuBuFragment {

	/**
	 * args may carry the section number; the label is added to them as the section label.
	 */
	public static DummyFragment newInstance(String label, Bundle args) {
		DummyFragment fragment = new DummyFragment();
		// Reusing the caller's bundle keeps any section number already in it, and a null bundle
		// gets a fresh one so putString has somewhere to write.
		Bundle b = args == null ? new Bundle() : args;
		b.putString(ARG_SECTION_LABEL, label);
		fragment.setArguments(b);
		return fragment;
	}

	public DummyFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dummy, container, false);
		((TextView) rootView.findViewById(R.id.section_label)).setText(getArguments().getString(ARG_SECTION_LABEL));
		return rootView;
	}
}
