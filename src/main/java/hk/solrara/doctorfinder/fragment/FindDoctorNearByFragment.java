/*
 * Shows doctors near the device's current position in a list with sticky section headers and a
 * hand-made sort menu. onCreate warns when GPS is off and builds the location client, request and
 * adapters, and onStart connects the client so that onConnected can ask for high-accuracy updates.
 * The first fix is kept in mLocation, further updates are removed, and a nearby search is sent
 * with rounded coordinates and the current sort order. A non-empty response replaces the adapter
 * contents, and picking a sort item clears the list and searches again from the stored fix.
 * Tapping a row opens the details screen for that provider.
 */
package hk.solrara.doctorfinder.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.androidquery.AQuery;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.octo.android.robospice.persistence.DurationInMillis;

import hk.solrara.doctorfinder.DoctorDetailsActivity;
import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.model.Provider;
import hk.solrara.doctorfinder.network.BuBuRequestListener;
import hk.solrara.doctorfinder.network.NearbyRequest;
import hk.solrara.doctorfinder.network.NearbyResponse;
import hk.solrara.doctorfinder.util.AlertDialogFactory;
import hk.solrara.doctorfinder.util.L;
import hk.solrara.doctorfinder.util.LocaleHelper;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

import roboguice.inject.InjectView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FindDoctorNearByFragment extends BuBuFragment implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener,
        AdapterView.OnItemClickListener {
    public static final String TAG = "favourite_doctor_fragment";

    /**
     * Reassigned on every getView call to wrap the row being bound, so it only ever refers to the
     * last row bound.
     */
    AQuery aq;

    @InjectView(R.id.list)
    StickyListHeadersListView mListView;

    @InjectView(R.id.spinner_menu)
    View mSpinnerListContainer;

    @InjectView(R.id.spinner_list)
    ListView mSpinnerList;

    @InjectView(R.id.spinner)
    TextView mSpinnerText;

    @InjectView(R.id.spinner_wrapper)
    View mSpinnerView;

    /**
     * Created once in onCreate with high-accuracy priority and passed to requestLocationUpdates
     * each time the client connects.
     */
    private LocationRequest mLocationRequest;

    private LocationClient mLocationClient;

    private android.location.LocationListener locationListener;

    private ProviderAdaptor mAdapter;

    private ArrayAdapter<CharSequence> mSortingAdapter;

    /**
     * Null until the user picks a sort item, then the picked spinner position. That position is
     * used directly as a SORT_BY_* value, so the item order of the sortings array must match those
     * constants.
     */
    private Integer mSortingOrder;

    /**
     * The last provider collection put into the adapter, from either the network response or the
     * local database.
     */
    private Collection<Provider> mProviders;

    private int mTotalProviderCount;

    /**
     * The single fix kept from the current connection. It is null until the first update, and
     * changeSortingOrder checks for that before searching.
     */
    private Location mLocation;
    /**
     * The section number and title go into the arguments bundle, so the framework keeps them when
     * it re-creates the fragment.
     */
    public static FindDoctorNearByFragment newInstance(int sectionNumber,
                                                       String title) {
        FindDoctorNearByFragment fragment = new FindDoctorNearByFragment();

        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("section_label", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so the alert appears even when network location is on.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }

        // Each object is built only when it is absent, so an existing one is kept rather than
        // replaced.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(bubu(), this, this);
        }
        if (mLocationRequest == null) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        if (mAdapter == null) {
            mAdapter = new ProviderAdaptor(bubu());
        }
        if (mSortingAdapter == null) {
            mSortingAdapter = ArrayAdapter.createFromResource(bubu(),
                    R.array.provider_nearby_sortings,
                    R.layout.partial_find_doctor_result_spinner_item);
        }
    }

    /**
     * The dialog cannot be cancelled. Its only button closes it and opens the system location
     * settings screen.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(bubu());
        alertDialogBuilder
                .setMessage(R.string.enable_GPS)
                .setCancelable(false)
                .setPositiveButton(R.string.OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int id) {
                                final Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Updates are requested only later, in onConnected. This connect pairs with the disconnect
        // in onStop.
        mLocationClient.connect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_doctor_result,
                container,
                false);
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view starts with an empty, unsorted list. The next location fix, which comes
        // after onStart reconnects, fills it again.
        mAdapter.clear();
        mSortingOrder = null;
        mAdapter.setSortingOrder(null);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        setupSpinnerView();
        TextView spinner = (TextView) mSpinnerView.findViewById(R.id.spinner);
        // The label names the first sort item even though the sort order is null, so the first
        // search sends a null sorting value.
        spinner.setText(getString(R.string.sorting)+" - "+mSortingAdapter.getItem(0).toString());
    }

    /**
     * Keeps its own copy of the sort order, set through setSortingOrder, and uses it only to
     * decide how headers are built and grouped.
     */
    private class ProviderAdaptor extends ArrayAdapter<Provider> implements
            StickyListHeadersAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;
        private Integer mSortingOrder;

        public ProviderAdaptor(Context context) {
            super(context, 0);
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(final int position,
                            View convertView,
                            ViewGroup parent) {
            final ProviderHolder holder;
            // A new row is inflated only when no recycled view is given. Its child views are
            // cached in a ProviderHolder tag so that reuse skips the findViewById lookups.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.partial_find_doctor_result_provider,
                        parent, false);
                holder = new ProviderHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.nameCap = (TextView) convertView.findViewById(R.id.name_first_letter);
                holder.phone = (TextView) convertView.findViewById(R.id.phone);
                holder.address = (TextView) convertView.findViewById(R.id.address);
                holder.distance = (TextView) convertView.findViewById(R.id.distance);
                holder.distanceContainer = convertView.findViewById(R.id.row_distance);
                holder.specialty = (TextView) convertView.findViewById(R.id.speciality);
                convertView.setTag(holder);
            } else {
                holder = (ProviderHolder) convertView.getTag();
            }
            Provider provider = getItem(position);

            holder.name.setText(provider.Name);
            // Shows the first character of the name as the row's initial.
            holder.nameCap.setText(provider.Name.substring(0,1));
            holder.phone.setText(provider.Phone);
            // English uses the comma-joined address and other locales join the parts with spaces.
            // A non-empty location name is placed on its own line above the address.
            if(LocaleHelper.isEnglish()) {
                if(!provider.LocationName.equals("")) {
                    holder.address.setText(provider.LocationName+"\n"+provider.getAddressTextWithComma());
                }else {
                    holder.address.setText(provider.getAddressTextWithComma());
                }
            }else {
                if(!provider.LocationName.equals("")) {
                    holder.address.setText(provider.LocationName + "\n" + provider.getAddressText(" "));
                }else {
                    holder.address.setText(provider.getAddressText(" "));
                }
            }
            holder.distanceContainer.setVisibility(View.VISIBLE);
            holder.specialty.setText(provider.DisplaySpecialties);
            aq = new AQuery(convertView);
            aq.id(R.id.row_specialty).visible();
            // Fills the distance_in_meters format string with the provider's Distance value.
            holder.distance.setText(String.format(mContext.getString(R.string.distance_in_meters), provider.Distance));
            return convertView;
        }

        public void setSortingOrder(Integer sortingCondition) {
            mSortingOrder = sortingCondition;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            View view;
            // With no sort order each header is a blank View. getHeaderId then gives every row the
            // same id, so the list forms a single group with an empty header.
            if (mSortingOrder == null) {
                view = new View(getActivity());
            } else {
                view = mLayoutInflater.inflate(R.layout.partial_find_doctor_result_sticky_header);
                StickyHeaderHolder holder = new StickyHeaderHolder();
                holder.textView = (TextView) view.findViewById(R.id.text);
                view.setTag(holder);
                // Comparing the Integer field with an int constant unboxes it, so the values are
                // compared by number. For nearest, the inflated header is left without text.
                if (mSortingOrder == SORT_BY_SPECIALTY) {
                    holder.textView.setText(getItem(position).DisplaySpecialties);
                } else if (mSortingOrder == SORT_BY_DISTRICT) {
                    holder.textView.setText(getItem(position).District);
                } else if (mSortingOrder == SORT_BY_NEAREST) {
                    // no header text when sorted by nearest
                }
            }
            return view;
        }

        @Override
        public long getHeaderId(int position) {
            // Rows with the same header id share one sticky header. For example, districts "A",
            // "A", "B" give ids hash("A"), hash("A"), hash("B"), which makes two headers. Nearest,
            // or any other value, returns 0 for every row and so forms one group.
            return mSortingOrder == null ? Integer.MAX_VALUE :
                    mSortingOrder == SORT_BY_SPECIALTY ? getItem(position).DisplaySpecialties.hashCode() :
                            mSortingOrder == SORT_BY_DISTRICT ? getItem(position).District.hashCode() : 0;
        }


        class ProviderHolder {
            TextView name,nameCap, specialty, phone, address, distance;
            View distanceContainer;
        }


        class StickyHeaderHolder {
            TextView textView;
        }
    }

    /**
     * These values equal spinner positions, because changeSortingOrder stores the clicked position
     * as the sort order.
     */
    private static final int SORT_BY_NEAREST = 0;
    private static final int SORT_BY_SPECIALTY = 1;
    private static final int SORT_BY_DISTRICT = 2;

    /**
     * Tapping the spinner header shows or hides the option list. Picking an option calls
     * changeSortingOrder, which also hides the list.
     */
    private void setupSpinnerView() {
        mSpinnerList.setAdapter(mSortingAdapter);
        mSpinnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeSortingOrder(position);
            }
        });
        mSpinnerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSpinnerListContainer.getVisibility() == View.GONE) {
                    mSpinnerListContainer.setVisibility(View.VISIBLE);
                } else {
                    mSpinnerListContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    private void changeSortingOrder(int position) {
        TextView spinner = (TextView) mSpinnerView.findViewById(R.id.spinner);
        // The label is updated before anything else, so it changes even when no fix exists yet and
        // no search runs.
        spinner.setText(getString(R.string.sorting) + " - " + mSortingAdapter.getItem(position).toString());

        mSpinnerListContainer.setVisibility(View.GONE);
        mSortingOrder = position;
        mAdapter.setSortingOrder(mSortingOrder);
        // Clearing before the request empties the list while it loads. An empty result leaves it
        // empty. Before the first fix there is nothing to search: that fix searches in this order.
        mAdapter.clear();
        if (mLocation == null) return;
        // The progress indicator is shown only on this path; the first search after a fix does not
        // show it.
        bubu().showProgress(true);
        sendSearchRequest(mLocation.getLatitude(), mLocation.getLongitude());
    }

    @Override
    public void onStop() {
        // Disconnecting before super stops the location updates while the fragment is not visible.
        mLocationClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // Runs on every connect, so each return to the fragment through onStart gets a fresh fix
        // and a new search.
        mLocationClient.requestLocationUpdates(mLocationRequest, this);
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        // Removing updates after the first fix means each connection triggers exactly one search.
        mLocationClient.removeLocationUpdates(this);
        sendSearchRequest(location.getLatitude(), location.getLongitude());
    }

    /**
     * Credentials come from the credential helper, and sorting may be null. Coordinates are
     * formatted with Locale.US so the decimal separator is always a dot. For example, 22.30193
     * becomes "22.302".
     */
    private void sendSearchRequest(Double latitude, Double longitude) {
        NearbyRequest.Params nearbyRequestParams = new NearbyRequest.Params();
        nearbyRequestParams.authKey = bubu().getCredentialHelper().getAuthKey();
        nearbyRequestParams.memberNumber = bubu().getCredentialHelper().getMemberNumber();
        nearbyRequestParams.latitude = String.format(Locale.US, "%.3f", latitude);
        nearbyRequestParams.longitude = String.format(Locale.US, "%.3f", longitude);
        nearbyRequestParams.sorting = mSortingOrder;
        L.d("+++++++++++++++++++++++++");
        L.d(String.format("%s %s", nearbyRequestParams.latitude, nearbyRequestParams.longitude));
        L.d("+++++++++++++++++++++++++");
        NearbyRequest nearbyRequest = new NearbyRequest(nearbyRequestParams);
        // Each call uses a new random key, so no earlier cache entry can match. Every search
        // therefore goes to the network, and the one-week expiry applies only to the entry stored
        // under this key.
        String cacheKey = UUID.randomUUID().toString();
        // cache expiry of one week
        bubu().getSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(nearbyRequest,
                cacheKey,
                DurationInMillis.ONE_WEEK,
                new BuBuRequestListener<NearbyResponse>(bubu()) {
                    @Override
                    public void onBubuRequestSuccess(NearbyResponse result) {
                        Collection<Provider> providers = result.getProviders();
                        // An empty result shows a no-result dialog with a do-nothing OK and
                        // returns. The adapter keeps whatever it held, which is empty after a sort
                        // change.
                        if (providers.isEmpty()) {
                            AlertDialogFactory.showOK(bubu(),
                                    getString(R.string.no_result),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface,
                                                            int i) {
                                        }
                                    });
                            return;
                        }
                    // The emptiness check reads getProviders(), while the list comes from the
                    // Providers field. The adapter is cleared and refilled, so a late response
                    // replaces the current rows.
                    mTotalProviderCount=result.TotalRecord;
                    mProviders = result.Providers;
                    L.d(mProviders.size() + "");
                    mAdapter.clear();
                    mAdapter.addAll(mProviders);
                    }
                });
    }

    /**
     * After OK, loads up to 20 providers from the local database through the ORM query builder.
     * They are appended without clearing the list, and on SQLException the stack trace is printed
     * and the list stays unchanged.
     */
    private void showPopulateDataMsg() {
        AlertDialogFactory.showOK(bubu(),
                "looks like location data in server is not ready yet, let me populate some doctor data.",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            mProviders = getDbhelper().getRuntimeExceptionDao(Provider.class)
                                    .queryBuilder().limit(20L).query();
                            mAdapter.addAll(mProviders);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * <p>
     * Callback method from {@link AdapterView.OnItemClickListener} indicating
     * that the item at position in {@code parent} was clicked.
     * </p>
     *
     * @param parent The AdapterView where the click happened.
     * @param view The view within the AdapterView that was clicked (this will
     *            be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views count toward the click position, so they are subtracted first. For example,
        // with one header view, a click at position 3 maps to adapter item 2. Clicks on the header
        // views give negative values and are ignored.
        final int pos = position - mListView.getHeaderViewsCount();
        if (pos >= 0) {
            Provider provider = mAdapter.getItem(pos);
            Intent intent = new Intent(bubu(), DoctorDetailsActivity.class);
            // The details screen receives only the provider's id, under the key "provider_id".
            intent.putExtra("provider_id", provider.id);
            bubu().startBuBu(intent);
        }
    }


}
