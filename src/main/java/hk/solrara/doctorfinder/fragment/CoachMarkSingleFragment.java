/*
 * Shows one coach-mark image and, on the last mark, a finish button that closes the host activity.
 * newInstance writes the image and the last-mark flag straight into fields rather than into
 * arguments. onSaveInstanceState stores them and onCreate restores them when the fragment is
 * recreated. The view is built from whatever those fields hold at onCreateView.
 */
package hk.solrara.doctorfinder.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;

import hk.solrara.doctorfinder.R;

import org.holoeverywhere.LayoutInflater;

/**
 * This fragment shows a single coach mark
 * 
 */
@SuppressLint("ValidFragment")
public class CoachMarkSingleFragment extends BuBuFragment {

	/**
	 * Bundle keys for the saved image id and last-mark flag; both are written and read together.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	private static final String KEY_LAST_COACH_MARK = "TestFragment:LastCoachMark";

	/**
	 * These values are set by newInstance and kept in the saved state, so a fragment that the
	 * system recreates shows the same image and button.
	 */
	private int mImage = R.drawable.hint_account;
	private boolean mLastCoachMark = false;
	AQuery aq;
	ImageView image;

	public static CoachMarkSingleFragment newInstance(int image, boolean isLastCoachMark) {
		CoachMarkSingleFragment fragment = new CoachMarkSingleFragment();
		fragment.mImage = image;
		fragment.mLastCoachMark = isLastCoachMark;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restoring only when the image key is present keeps the default or newInstance values on
		// a first creation.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mImage = savedInstanceState.getInt(KEY_CONTENT);
			mLastCoachMark = savedInstanceState.getBoolean(KEY_LAST_COACH_MARK);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_coachmark_single, container, false);
		aq = new AQuery(rootView);
		image = (ImageView) rootView.findViewById(R.id.coach_mark);
		// mImage must be a drawable resource id.
		image.setImageDrawable(getActivity().getResources().getDrawable(mImage));

		if (mLastCoachMark) {
			aq.id(R.id.coachmark_finish).visible().clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});

			// Needs a BuBuActivity host; logged-in users see a different finish label.
			if (bubu().isLoggedIn()){
				aq.id(R.id.coachmark_finish).text(getString(R.string.coach_mark_finish_after_login));
			}
		}

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CONTENT, mImage);
		outState.putBoolean(KEY_LAST_COACH_MARK, mLastCoachMark);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// remove the image from the ImageView
		image.setImageDrawable(null);

	}
}
