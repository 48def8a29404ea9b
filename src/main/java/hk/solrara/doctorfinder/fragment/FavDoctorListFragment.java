/*
 * Shows the signed-in member's favourite doctors in a list and lets each entry be opened or
 * removed. On a first visit a coach mark is shown, and the list load waits until it is dismissed.
 * Otherwise each resume reloads from the server after a short delay. Each load replaces the
 * adapter contents with the response's providers, or shows an OK dialog when there are none. A
 * fling on a row reveals a remove button that sends a remove request and drops the row on success;
 * a single tap opens the doctor's details by provider id.
 */
package hk.solrara.doctorfinder.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.persistence.DurationInMillis;

import hk.solrara.doctorfinder.BuBuActivity;
import hk.solrara.doctorfinder.DoctorDetailsActivity;
import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.model.Provider;
import hk.solrara.doctorfinder.network.BuBuRequestListener;
import hk.solrara.doctorfinder.network.FavDoctorListRequest;
import hk.solrara.doctorfinder.network.FavDoctorListResponse;
import hk.solrara.doctorfinder.network.FavDoctorRemoveRequest;
import hk.solrara.doctorfinder.network.FavDoctorRemoveResponse;
import hk.solrara.doctorfinder.util.AlertDialogFactory;
import hk.solrara.doctorfinder.util.L;
import hk.solrara.doctorfinder.util.SwipeDetector;

import java.util.Collection;
import java.util.UUID;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

import roboguice.inject.InjectView;

/**
 * 
 * This fragment displays Favorite Docotor list from server
 * 
 */

public class FavDoctorListFragment extends BuBuFragment {
	public final static String TAG = "favourite_doctor_fragment";
	@InjectView(R.id.list)
	ListView mListView;
	
	FavDoctorAdapter mAdapter;
	
	/**
	 * Holds the providers from the most recent successful load; it is null before the first one or
	 * when the response carries none.
	 */
	Collection<Provider> mProviders;
	private static final String PREF_FAV_DOCTOR_COACH_SEEN = "pref_fav_doctor_coach_seen";
	/**
	 * Set while the first-visit coach mark is up, so onResume does not start a load behind it;
	 * dismissal clears it and starts the load itself.
	 */
	private boolean showingCoachMark = false;

	/**
	 * Stores the section number and label as arguments under the keys "section_number" and
	 * "section_label".
	 */
	public static Fragment newInstance(int sectionNumber, String title) {
		FavDoctorListFragment fragment = new FavDoctorListFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		args.putString("section_label", title);
		fragment.setArguments(args);
		return fragment;
	}

	public FavDoctorListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_fav_doctor_list, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Built with the hosting activity as context; the adapter later casts that context back to
		// BuBuActivity to reach progress, credentials and the spice manager.
		mAdapter = new FavDoctorAdapter(bubu(), getLayoutInflater());
		mListView.setAdapter(mAdapter);
		final SharedPreferences prefs = getDefaultSharedPreferences();
		final SharedPreferences.Editor editor = prefs.edit();
		// The flag defaults to false, so the coach mark keeps showing until one dismissal has been
		// committed.
		if(!prefs.getBoolean(PREF_FAV_DOCTOR_COACH_SEEN, false)) {
			showingCoachMark = true;
			bubu().showCoachMark(R.drawable.hint_fav_doctors, new BuBuActivity.OnCoachMarkDismissListener() {
				
				@Override
				public void onCoachMarkDismiss(View v) {
					// Only dismissal records the flag; if the mark is never dismissed it shows
					// again on the next visit.
					editor.putBoolean(PREF_FAV_DOCTOR_COACH_SEEN, true);
					editor.commit();
					showingCoachMark = false;
					delayshowLoadFavList();
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// While the coach mark is showing, the load is left to its dismiss listener, so a first
		// visit loads once rather than twice.
		if (!showingCoachMark) {
			delayshowLoadFavList();
		}
	}
	
	private void delayshowLoadFavList() {
		// Posting on the root view runs the load 100 ms later on the UI thread; getView() must be
		// non-null when this is called.
		getView().postDelayed(new Runnable() {
			public void run() {
				loadFavDoctorListFromAPI();
			}
		}, 100);
	}
	/**
	 * HTTP request: Get favourite Doctor list
	 */
	private void loadFavDoctorListFromAPI() {
		// The list request takes the auth key first and the member number second, the reverse of
		// the remove request's argument order.
		FavDoctorListRequest request = new FavDoctorListRequest(bubu().getCredentialHelper().getAuthKey(), bubu().getCredentialHelper().getMemberNumber());
		bubu().showProgress(true);
		// A fresh random key per call means no earlier cached entry ever matches, so every load
		// goes to the server.
		String cacheKey = UUID.randomUUID().toString();
		// cache for one week
		bubu().getSpiceManager().execute(request, cacheKey, DurationInMillis.ONE_WEEK,
				new BuBuRequestListener<FavDoctorListResponse>(bubu()) {
					@Override
					public void onBubuRequestSuccess(FavDoctorListResponse response) {
						// Clearing before the emptiness check means an empty response also removes
						// rows left from an earlier load.
						mProviders = response.getProviders();
						if (mAdapter != null) {
							mAdapter.clear();
						}
						if (mProviders == null || mProviders.isEmpty()) {
							// In the empty case the progress indicator is hidden only when the
							// user taps OK on this dialog.
							AlertDialogFactory.showOK(bubu(), getString(R.string.fav_doctor_list_no_fav_doctors), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									bubu().showProgress(false);
								}
							});
							
						} else {
							if (mAdapter != null) {
								mAdapter.addAll(mProviders);
							}
						}
					}
				});
	}
	
	/**
	 * Starts empty, with resource id 0 because getView inflates its own row layout, and also
	 * serves as the tap target for every row's gesture listener.
	 */
	private static class FavDoctorAdapter extends ArrayAdapter<Provider> implements SwipeLeftListener.OnItemSingleTapListener {
		LayoutInflater mLayoutInflater;
		
		public FavDoctorAdapter(Context context, LayoutInflater layoutInflater) {
			super(context, 0);
			mLayoutInflater = layoutInflater;
		}
		
		public BuBuActivity bubu() {
			return (BuBuActivity) getContext();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final Provider item;
			ViewHolder holder;
			// New rows are inflated and tagged with a ViewHolder once; recycled rows reuse the
			// holder stored in their tag.
			if (v == null) {
				v = mLayoutInflater.inflate(R.layout.partial_fav_doctor_list_item);
				holder = new ViewHolder();
				holder.nameView = (TextView) v.findViewById(R.id.name);
				holder.nameCap = (TextView) v.findViewById(R.id.name_cap);
				holder.removeButton = (Button) v.findViewById(R.id.remove_button);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			item = getItem(position);
			holder.nameView.setText(item.Name);
			// The name's first character fills the capital badge; for example "Chan" gives "C".
			holder.nameCap.setText(item.Name.substring(0, 1));
			// Reset on every bind, so a recycled row never shows a remove button left open for
			// another item.
			holder.removeButton.setVisibility(View.GONE);
			final View finalView = v;
			// The listener captures this bind's item, so it removes the provider the row showed
			// when it was bound.
			holder.removeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					bubu().showProgress(true);
					FavDoctorRemoveRequest request = new FavDoctorRemoveRequest(bubu().getCredentialHelper().getMemberNumber(),
							bubu().getCredentialHelper().getAuthKey(), item);
					// The one-off remove call is run with a null cache key and zero cache
					// duration.
					bubu().getSpiceManager().execute(request, null, 0L,
							new BuBuRequestListener<FavDoctorRemoveResponse>(bubu()) {
								@Override
								public void onBubuRequestSuccess(FavDoctorRemoveResponse response) {
									// Removing from the adapter updates the list without reloading
									// from the server.
									FavDoctorAdapter.this.remove(item);
									// Success and failure both hide the progress indicator 300 ms
									// later, posted on the row view.
									finalView.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											bubu().showProgress(false);
										}
									}, 300);
								}
								@Override
								public void onBubuRequestFailure(FavDoctorRemoveResponse result) {
									finalView.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											bubu().showProgress(false);
										}
									}, 300);
								}
							});
				}
			});
			// A fresh detector and listener are built on each bind so they carry this row's view
			// and current position.
			final GestureDetector gestureDetector = new GestureDetector(getContext(), new SwipeLeftListener(getContext(), v, position, this));
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gestureDetector.onTouchEvent(event);
					// Returning true consumes every touch, so the row reacts only through the
					// gesture detector.
					return true;
				}
			});
			return v;
		}
		
		@Override
		public void onItemSingleTap(View view, int position) {
			Intent i = new Intent(getContext(), DoctorDetailsActivity.class);
			L.d("provider id: " + getItem(position).id);
			i.putExtra("provider_id", getItem(position).id);
			((BuBuActivity) getContext()).startBuBu(i);
		}
	}

	private static class ViewHolder {
		public TextView nameView, nameCap;
		public Button removeButton;
	}
	
	/**
	 * Gesture callbacks for one row: a single tap forwards the row's position to the listener, and
	 * a qualifying fling toggles that row's remove button.
	 */
	private static class SwipeLeftListener extends GestureDetector.SimpleOnGestureListener {
		Context mContext;
		View mView;
		int mPosition;
		OnItemSingleTapListener mListener;
		ViewHolder mViewHolder;
		
		public SwipeLeftListener(Context context, View view, int position, OnItemSingleTapListener listener) {
			mContext = context;
			mView = view;
			// getView sets the holder tag before building this listener, so this reads the row's
			// current holder.
			mViewHolder = (ViewHolder) view.getTag();
			mListener = listener;
			mPosition = position;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			mListener.onItemSingleTap(mView, mPosition);
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			SwipeDetector swipedetect = new SwipeDetector(e1, e2, velocityX, velocityY);
			// A swipe in any of the checked directions flips the remove button between shown and
			// hidden.
			if (swipedetect.isLeftSwipe() || swipedetect.isRightSwipe() || swipedetect.isLeftSwipe() || swipedetect.isDownSwipe()) {
				boolean visible = mViewHolder.removeButton.getVisibility() == View.VISIBLE;
				mViewHolder.removeButton.setVisibility(visible ? View.GONE : View.VISIBLE);
			}
			return true;
		}
		
		public interface OnItemSingleTapListener {
			void onItemSingleTap(View view, int position);
		}
	}
}
