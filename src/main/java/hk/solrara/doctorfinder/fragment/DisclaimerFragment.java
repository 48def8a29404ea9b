/*
 * Shows two blocks of disclaimer text with phone numbers turned into tappable dial links, plus a
 * tappable line that opens the disclaimer web link in a browser. The section number and label
 * passed to newInstance are kept in the fragment arguments and sent back to HomeActivity on each
 * resume.
 */
package hk.solrara.doctorfinder.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import hk.solrara.doctorfinder.HomeActivity;
import hk.solrara.doctorfinder.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class DisclaimerFragment extends BuBuFragment {

	public static final String TAG = "disclaimer_fragment";
	AQuery aq;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aq = new AQuery(view);

		TextView tvDisclaimer = (TextView) view.findViewById(R.id.disclaimer);

		// Matches two groups of four digits with optional whitespace between them, so "2345 6789"
		// and "23456789" both match, with the digits in groups 1 and 3.
		String phoneNumRegex = "(\\d{4,4})(\\s?)(\\d{4,4})";
		// Each match is wrapped in an anchor, so "2345 6789" becomes a link to tel:23456789 that
		// still shows "2345 6789"; Html.fromHtml turns the anchors into clickable spans.
		tvDisclaimer.setText(Html.fromHtml(getString(R.string.disclaimer).replaceAll(phoneNumRegex, "<a href=\"tel:$1$3\">$0</a>")));
		// required for allow phonenumber to be clickable

		tvDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
		//link.
		aq.id(R.id.link).clicked(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// The same string resource is used both as the shown link text and as the URI that
				// ACTION_VIEW hands to a browser.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.disclaimer_link)));
				startActivity(browserIntent);
			}
			
		}).text(getString(R.string.disclaimer_link));

		TextView tvDisclaimer2 = (TextView) view.findViewById(R.id.disclaimer2);
		tvDisclaimer2.setText(Html.fromHtml(getString(R.string.disclaimer2).replaceAll(phoneNumRegex, "<a href=\"tel:$1$3\">$0</a>")));
		// required for allow phonenumber to be clickable
		tvDisclaimer2.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * The arguments set here are read back in onResume, so the fragment should be created through
	 * this method.
	 */
	public static Fragment newInstance(int sectionNumber, String label) {
		Fragment fragment = new DisclaimerFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		args.putString("section_label", label);
		fragment.setArguments(args);
		return fragment;
	}

	public DisclaimerFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_disclaimer, container, false);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a HomeActivity host is told which section is showing; any other host gets no
		// callback.
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).onSectionAttached(getArguments().getInt("section_number"), getArguments().getString("section_label"));
		}
	}
}
