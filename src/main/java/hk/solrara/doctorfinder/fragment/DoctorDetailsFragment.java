/*
 * Loads one Provider row from the local ORMLite database by the host intent's "provider_id" extra,
 * through a support loader, and fills the detail views when the row arrives. After the row loads
 * it fetches the member's favourite doctor list over the network to pick the favourite icon, and
 * the favourite row then toggles between add and remove requests. The phone row asks for
 * confirmation before dialling, and the address row opens a map screen with the address lines and
 * coordinates. mProvider is set in onLoadFinished, and the click listeners are attached there too,
 * so clicks only arrive once it is set. The favourite state lives in a FavIcon tag on the
 * favourite button.
 */
package hk.solrara.doctorfinder.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.github.ignition.support.IgnitedIntents;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import hk.solrara.doctorfinder.DoctorDetailsMapActivity;
import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.loader.OrmliteListLoader;
import hk.solrara.doctorfinder.model.Provider;
import hk.solrara.doctorfinder.network.BuBuRequestListener;
import hk.solrara.doctorfinder.network.FavDoctorAddRequest;
import hk.solrara.doctorfinder.network.FavDoctorAddResponse;
import hk.solrara.doctorfinder.network.FavDoctorListRequest;
import hk.solrara.doctorfinder.network.FavDoctorListResponse;
import hk.solrara.doctorfinder.network.FavDoctorRemoveRequest;
import hk.solrara.doctorfinder.network.FavDoctorRemoveResponse;
import hk.solrara.doctorfinder.util.AlertDialogFactory;
import hk.solrara.doctorfinder.util.L;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

import roboguice.inject.InjectView;

/**
 * Acts as its own click listener and as the loader callback for the single-row Provider query.
 */
public class DoctorDetailsFragment extends BuBuFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<List<Provider>> {

	@InjectView(R.id.form)
	View mContainer;
	@InjectView(R.id.name_cap)
	TextView mNameCapView;
	@InjectView(R.id.name)
	TextView mNameView;
	@InjectView(R.id.row_phone)
	View mRowPhoneView;
	@InjectView(R.id.phone)
	TextView mPhoneView;
	@InjectView(R.id.row_address)
	View mRowAddressView;
	@InjectView(R.id.address)
	TextView mAddressView;
	@InjectView(R.id.serviceType)
	TextView mServiceTypeView;
	@InjectView(R.id.specialties)
	TextView mSpecialtiesView;
	@InjectView(R.id.opening_hour)
	TextView mOpeningHourView;
	@InjectView(R.id.night)
	TextView mNightView;
	@InjectView(R.id.add_to_fav_text)
	TextView mAddToFavTextView;
	@InjectView(R.id.add_to_fav_container)
	View mAddToFavView;
	@InjectView(R.id.add_to_fav)
	ImageView mAddToFavButton;
	@InjectView(R.id.add_to_fav_progress)
	ProgressBar mAddToFavProgress;
	@InjectView(R.id.progress_status)
	View mProgress;

	/**
	 * Null until onLoadFinished runs; the click handlers read it.
	 */
	Provider mProvider;
	AQuery aq;

	public DoctorDetailsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_doctor_details, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getProviderId();
		// A fresh start reuses or creates loader 0, while a recreated view restarts it so the
		// query runs again against this fragment.
		if (savedInstanceState == null) {
			bubu().getSupportLoaderManager().initLoader(0, null, this);

		} else {
			bubu().getSupportLoaderManager().restartLoader(0, null, this);
		}
		aq = new AQuery(view);

	}

	private int getProviderId() {
		// Falls back to id 0 when the host intent has no "provider_id" extra.
		return bubu().getIntent().getIntExtra("provider_id", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_to_fav_container:
				// Before the favourite list has loaded the tag is absent, so a tap is treated as
				// an add.
				if (isFavIconAdded()) {
					removeDoctorFromFav();
				} else {
					addDoctorToFav();
				}

				break;
			case R.id.row_phone:
				callPhone(mProvider.Phone);
				break;
			case R.id.row_address:
				bubu().trackEventWithLanguage("Find Doctor", "Open Map");
				Intent intent = new Intent(bubu(), DoctorDetailsMapActivity.class);
				
				// Copied into an ArrayList because the fixed-size list from Arrays.asList would
				// reject the add calls below.
				ArrayList<String> addressLines = new ArrayList<String>(Arrays.asList(mProvider.getAddress()));

				//add district to the end(Eng)/start(CN) of address
				Locale locale = new Locale(Locale.getDefault().getLanguage());
				
				// English puts the district after the address lines, while any other language puts
				// it first, so ["1 Main St", "2/F"] becomes ["1 Main St", "2/F", district] or
				// [district, "1 Main St", "2/F"].
				if(locale.getLanguage().equals(Locale.ENGLISH.getLanguage())){
					addressLines.add(mProvider.getDistrict());
				}else{
					addressLines.add(0, mProvider.getDistrict());
				}

				intent.putExtra("address", addressLines.toArray(new String[addressLines.size()]));
				Log.e("address", mProvider.getAddress()[0].toString() + " " + mProvider.getAddress()[1].toString() + " " + mProvider.getLocation().toString());
				// xCoord is passed as the latitude and yCoord as the longitude, both as strings.
				intent.putExtra("latitude", mProvider.xCoord);
				intent.putExtra("longitude", mProvider.yCoord);
				bubu().startBuBu(intent);
				break;
		}
	}

	private boolean isFavIconAdded() {
		FavIcon favIcon = (FavIcon) mAddToFavButton.getTag();
		// the tag is only set once the favourite list has been loaded
		return favIcon != null && favIcon.isAdded;
	}

	/**
	 * Swaps the icon for a spinner, then sends the add request with the stored member number and
	 * auth key; only a success marks the icon as added, and a failure just restores the previous
	 * icon.
	 */
	private void addDoctorToFav() {
		showFavProgress(true);
		String memNo = bubu().getCredentialHelper().getMemberNumber();
		String authKey = bubu().getCredentialHelper().getAuthKey();

		FavDoctorAddRequest request = new FavDoctorAddRequest(memNo, authKey, mProvider);
		bubu().getSpiceManager().execute(request, null, 0L, new BuBuRequestListener<FavDoctorAddResponse>(bubu()) {

			@Override
			public void onBubuRequestSuccess(FavDoctorAddResponse result) {
				setFavIconToAdded(true);
				showFavProgress(false);
			}

			@Override
			public void onBubuRequestFailure(FavDoctorAddResponse result) {
				showFavProgress(false);
			}
		});

	}

	/**
	 * INVISIBLE, not GONE, so the button, label and spinner keep their layout space while they
	 * swap.
	 */
	private void showFavProgress(boolean yes) {
		if (yes) {
			mAddToFavButton.setVisibility(View.INVISIBLE);
			mAddToFavTextView.setVisibility(View.INVISIBLE);
			mAddToFavProgress.setVisibility(View.VISIBLE);
		} else {
			mAddToFavButton.setVisibility(View.VISIBLE);
			mAddToFavTextView.setVisibility(View.VISIBLE);
			mAddToFavProgress.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Mirrors addDoctorToFav: only a successful remove resets the icon to not-added.
	 */
	private void removeDoctorFromFav() {
		showFavProgress(true);
		String memNo = bubu().getCredentialHelper().getMemberNumber();
		String authKey = bubu().getCredentialHelper().getAuthKey();

		FavDoctorRemoveRequest request = new FavDoctorRemoveRequest(memNo, authKey, mProvider);
		bubu().getSpiceManager().execute(request, null, 0L, new BuBuRequestListener<FavDoctorRemoveResponse>(bubu()) {

			@Override
			public void onBubuRequestSuccess(FavDoctorRemoveResponse result) {
				setFavIconToAdded(false);
				showFavProgress(false);
			}

			@Override
			public void onBubuRequestFailure(FavDoctorRemoveResponse result) {
				showFavProgress(false);
			}
		});
	}

	/**
	 * Dialling starts only after the user confirms the dialog; the event is tracked at that point,
	 * not when the row is tapped.
	 */
	private void callPhone(final String phone) {
		try {
			AlertDialogFactory.showYesCancel(bubu(), getString(R.string.doctor_details_calling_doctor), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					bubu().trackEventWithLanguage("Find Doctor", "Call Doctor");
					bubu().startBuBu(IgnitedIntents.newDialNumberIntent(phone));

				}
			});

		} catch (Exception e) {
		}
	}

	/**
	 * Builds a query for the row whose id equals the intent's provider id; if building it throws
	 * SQLException, the message is logged and the loader gets null dao and query.
	 */
	@Override
	public OrmliteListLoader<Provider> onCreateLoader(int id, Bundle args) {

		Dao<Provider, Integer> dao = null;
		PreparedQuery<Provider> pq = null;

		try {
			dao = getDbhelper().getDao(Provider.class);
			QueryBuilder<Provider, Integer> qb = dao.queryBuilder();

			pq = qb.where().idEq(getProviderId()).prepare();

		} catch (SQLException e) {
			L.d(e.getMessage());
		}
		return new OrmliteListLoader<Provider>(bubu(), dao, pq);
	}

	@Override
	public void onLoadFinished(Loader<List<Provider>> listLoader, List<Provider> data) {
		// Takes the first row of the id query, so the result must hold at least one Provider.
		mProvider = data.get(0);

		// The favourite lookup starts before the views are filled, and it updates the icon
		// whenever its response arrives.
		getFavDoctorList();

		mNameView.setText(mProvider.Name);
		// The first character of the name fills the capital badge.
		mNameCapView.setText(mProvider.Name.substring(0, 1));
		mPhoneView.setText(mProvider.Phone);

		// A non-empty location name goes on its own line above the address text.
		if (!mProvider.LocationName.equals("")) {
			mAddressView.setText(mProvider.LocationName + "\n" + mProvider.getAddressText());
		} else {
			mAddressView.setText(mProvider.getAddressText());
		}
		
		mServiceTypeView.setText(mProvider.ServiceType);
		mSpecialtiesView.setText(mProvider.DisplaySpecialties);
		
		// The specialties line is hidden when it would only repeat the service type.
		if(mProvider.ServiceType.equals(mProvider.DisplaySpecialties)){
			mSpecialtiesView.setVisibility(View.GONE);
		}
		
		mOpeningHourView.setText(TextUtils.join("\n", mProvider.OpeningHours));
		
		// With no opening hours, the hours row and its border are removed instead of showing an
		// empty block.
		if(mProvider.OpeningHours.length<1){
			aq.id(R.id.openhourll).gone();
			aq.id(R.id.openinghour_border).gone();
		}
		
		if (mProvider.getIsNightShift()) {
			mNightView.setText(getString(R.string.find_doctor_night));
		} else {
			mNightView.setText(getString(R.string.find_doctor_night_not_available));
		}

		// Listeners are attached only after mProvider is set, so the click handlers always have a
		// provider to read.
		mRowPhoneView.setOnClickListener(this);
		mRowAddressView.setOnClickListener(this);
		mAddToFavView.setOnClickListener(this);
		// If either coordinate is an empty string, the address is shown in grey and its click
		// listener is removed, so the map screen cannot be opened without a position.
		if(mProvider.xCoord.equals("")||mProvider.yCoord.equals("")){
			// change back to nonblue font
			aq.id(R.id.address).textColor(getResources().getColor(R.color.grey_text));
			aq.id(R.id.row_address).clicked((View.OnClickListener)null);
		}
	}

	private void getFavDoctorList() {
		mProgress.setVisibility(View.VISIBLE);
		String authKey = bubu().getCredentialHelper().getAuthKey();
		String memNo = bubu().getCredentialHelper().getMemberNumber();
		FavDoctorListRequest request = new FavDoctorListRequest(authKey, memNo);
		// A new random key on each call means no cached entry exists under it, so the list is
		// fetched from the network every time.
		String cacheKey = UUID.randomUUID().toString();

		bubu().getSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(request, cacheKey, 0L, new BuBuRequestListener<FavDoctorListResponse>(bubu()) {

			@Override
			public void onBubuRequestSuccess(FavDoctorListResponse result) {
				// Whether this doctor is a favourite depends on how Provider's equals compares it
				// with the returned providers.
				if (result.getProviders().contains(mProvider)) {
					setFavIconToAdded(true);
				} else {
					setFavIconToAdded(false);
				}
			}

		});
	}

	/**
	 * Swaps the icon image and label to match the state, and stores a new FavIcon tag that
	 * isFavIconAdded reads on the next tap.
	 */
	private void setFavIconToAdded(boolean yes) {
		FavIcon favIcon = new FavIcon() {
			{
				isAdded = yes;
			}
		};
		if (yes) {
			mAddToFavButton.setImageResource(R.drawable.find_doctor_details_fav_icon_added);
			mAddToFavTextView.setText(R.string.find_doctor_detail_added_to_favorite);

		} else {
			mAddToFavButton.setImageResource(R.drawable.find_doctor_details_fav_icon);
			mAddToFavTextView.setText(R.string.find_doctor_detail_add_to_favorite);
		}

		mAddToFavButton.setTag(favIcon);
	}

	/**
	 * No loader data is kept beyond mProvider, so there is nothing to release here.
	 */
	@Override
	public void onLoaderReset(Loader<List<Provider>> listLoader) {
	}

	/**
	 * Holds the favourite state as a view tag so that the click handler can read it back from the
	 * button.
	 */
	private static class FavIcon {
		public boolean isAdded = false;
	}

}
