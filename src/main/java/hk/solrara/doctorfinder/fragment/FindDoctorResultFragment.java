/*
 * Shows a doctor search as a paged list with sticky section headers, a search box, a sort menu and
 * voice input, and opens a provider's details when a row is tapped. onViewCreated builds the list,
 * then sets the starting keyword in the search view with submit on, which reaches
 * onQueryTextSubmit, clears the list and calls sendSearchRequest for page 1. Each response appends
 * its providers to ProviderAdaptor, and onScroll asks for the next page when the list nears its
 * end. mSearchRequestParams is shared state: it holds the last search for follow-up pages and
 * marks which request is current. A new sort order or voice query clears the list and resubmits
 * the search text.
 */
package hk.solrara.doctorfinder.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import com.actionbarsherlock.widget.CustomSearchView;
import com.androidquery.AQuery;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;

import hk.solrara.doctorfinder.DoctorDetailsActivity;
import hk.solrara.doctorfinder.FindDoctorResultActivity;
import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.model.Provider;
import hk.solrara.doctorfinder.network.BuBuRequestListener;
import hk.solrara.doctorfinder.network.SearchRequest;
import hk.solrara.doctorfinder.network.SearchResponse;
import hk.solrara.doctorfinder.util.AlertDialogFactory;
import hk.solrara.doctorfinder.util.L;
import hk.solrara.doctorfinder.util.LocaleHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

import roboguice.inject.InjectView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Handles three events for its list: scrolling drives paging, a row tap opens details, and a voice
 * query replaces the search text.
 */
public class FindDoctorResultFragment extends BuBuFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, FindDoctorResultActivity.OnVoiceQueryListener {
    /**
     * Sort positions match the items of the provider_sortings array in the menu; sendSearchRequest
     * turns each into a sortBy value.
     */
    private static final int SORT_BY_DISTRICT = 0;
    private static final int SORT_BY_SPECIALTY = 1;
    private static final int SORT_BY_NAME = 2;
    @InjectView(R.id.list)
    StickyListHeadersListView mListView;
    @InjectView(R.id.spinner_list)
    ListView mSpinnerList;

    @InjectView(R.id.spinner_menu)
    View mSpinnerListContainer;
    @InjectView(R.id.spinner)
    TextView mSpinnerText;
    @InjectView(R.id.spinner_wrapper)
    View mSpinnerView;
    /**
     * Not read by any code in this class.
     */
    int mSpinnerSelectedItemPosition = 0;
    AQuery aq;
    ArrayAdapter<CharSequence> mSortingAdapter;
    CustomSearchView mSearchView;
    /**
     * Created once in onCreate and kept while the fragment object lives, so a rebuilt view
     * reattaches the same adapter.
     */
    ProviderAdaptor mAdaptor;
    int mSortingOrder;
    /**
     * Holds only the providers of the latest successful page, not every page shown; onScroll uses
     * its size to decide whether paging can go on.
     */
    Collection<Provider> mProviders;
    String mCacheKey;
    private View mPaginationProgress;
    /**
     * Paging state from the last successful response; onScroll reads it only after a page has
     * loaded, because it first requires mProviders to be non-empty.
     */
    SearchResponse.Pagination mLastPagination;
    /**
     * Set by onScroll before the delayed request and cleared by either result, so only one
     * next-page request is pending at a time.
     */
    boolean isGettingNextPage = false;
    /**
     * True until the first changeSortingOrder call returns; that call, made before addSearchView,
     * must not touch mSearchView.
     */
    boolean isFirstTimeLoaded = true;
    /**
     * Server-side total from TotalRecord, shown in the count header and compared in onScroll.
     */
    int mTotalProviderCount = 0;


    /**
     * Replaced on every request, so the listener can tell its own request from a newer one by
     * reference.
     */
    SearchRequest.Params mSearchRequestParams;
    String mSearchKeyword;

    public Collection<Provider> getProviders() {
        return mProviders;
    }

    public static Fragment newInstance(String searchedKeyword) {
        Fragment f = new FindDoctorResultFragment();
        Bundle b = new Bundle();
        b.putString("searched_keyword", searchedKeyword);
        f.setArguments(b);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps the adapter, and the providers in it, from being replaced when
        // onCreate runs again on the same object.
        if (mAdaptor == null) {
            mAdaptor = new ProviderAdaptor(bubu(), R.layout.partial_find_doctor_result_provider, new ArrayList<Provider>());

        }
        bubu().trackEventWithLanguage("Find Doctor", "Search");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_doctor_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing argument becomes an empty string so setQuery in addSearchView gets text.
        mSearchKeyword = getArguments().getString("searched_keyword");
        if (mSearchKeyword == null) mSearchKeyword = "";

        // Two header views go into the list, this count row and the search row added in
        // addSearchView, so provider indexes are shifted by two in onItemClick.
        mListView.addHeaderView(getLayoutInflater().inflate(R.layout.partial_find_doctor_result_count));
        mListView.addFooterView(getLayoutInflater().inflate(R.layout.partial_find_doctor_result_pagination_loading));
        mPaginationProgress = mListView.findViewById(R.id.pagination_progress);
        // Runs before addSearchView, while isFirstTimeLoaded is still true, so it only sets the
        // label and the adapter's order and sends no search.
        changeSortingOrder(SORT_BY_DISTRICT);

        addSearchView();
        mListView.setAdapter(mAdaptor);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        // Runs on every adapter change, including clear(), so the count text shows the total from
        // the last response, not the rows now in the list.
        mAdaptor.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                TextView tv = (TextView) mListView.findViewById(R.id.result_count);
                tv.setText(getString(R.string.find_doctor_result_total_number_of_doctors, mTotalProviderCount));
            }
        });

        //spinner
        mSortingAdapter = ArrayAdapter.createFromResource(bubu(), R.array.provider_sortings, R.layout.partial_find_doctor_result_spinner_item);
        mSpinnerList.setAdapter(mSortingAdapter);

        mSpinnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The request manager is stopped and started again before the list is cleared and
                // the new order resubmits the search.
                bubu().getSpiceManager().shouldStop();
                bubu().getSpiceManager().start(getActivity());
                mAdaptor.clear();
                changeSortingOrder(position);
            }
        });
        mSpinnerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the spinner row toggles the sort menu open or shut; changeSortingOrder
                // always shuts it.
                if (mSpinnerListContainer.getVisibility() == View.GONE) {
                    mSpinnerListContainer.setVisibility(View.VISIBLE);
                } else {
                    mSpinnerListContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds request parameters from the search text, the saved filter choices, an optional
     * dependant member number and the sort order, then sends them.
     */
    private void sendSearchRequest(final int pageNumber) {

        final String searchedkey = getArguments().getString("searched_keyword");

        // The filter values come from the find_doctor_criterion preferences; a missing key becomes
        // an empty string, and night shift becomes "Y" or empty.
        SharedPreferences pref = getSharedPreferences("find_doctor_criterion", Context.MODE_PRIVATE);
        // A later page continues the last search, whatever the search field holds now.
        String freetext = pageNumber > 1 ? mSearchRequestParams.freetext : mSearchView.getQuery().toString();

        mSearchRequestParams = new SearchRequest.Params();
        mSearchRequestParams.authKey = bubu().getCredentialHelper().getAuthKey();
        mSearchRequestParams.memberNumber = bubu().getCredentialHelper().getMemberNumber();
        mSearchRequestParams.freetext = freetext;
        mSearchRequestParams.pageNumber = pageNumber;
        mSearchRequestParams.serviceType = pref.getString("selected_service_item", "");
        mSearchRequestParams.specialty = pref.getString("selected_specialty_item", "");
        mSearchRequestParams.area = pref.getString("selected_area_item", "");
        mSearchRequestParams.isNightShift = pref.getBoolean("isNightShiftOnly", false) ? "Y" : "";
        mSearchRequestParams.district = pref.getString("selected_district_items", "");

        // The dependant number is sent only when the activity intent carries a non-empty one;
        // otherwise the field keeps whatever default the Params object has.
        String dependent_member_number = bubu().getIntent().getStringExtra("dependent_member_number");
        if (dependent_member_number != null && !dependent_member_number.isEmpty()) {
            mSearchRequestParams.dependentsMemberNumber = dependent_member_number;
        }
        // Any position other than the three known ones sends an empty sortBy.
        switch (mSortingOrder) {
            case SORT_BY_DISTRICT:
                mSearchRequestParams.sortBy = "district";
                break;
            case SORT_BY_SPECIALTY:
                mSearchRequestParams.sortBy = "specialty";
                break;
            case SORT_BY_NAME:
                mSearchRequestParams.sortBy = "name";
                break;
            default:
                mSearchRequestParams.sortBy = "";
        }
        SearchRequest searchRequest = new SearchRequest(mSearchRequestParams);
        // Captured so the listener can compare it by reference with the latest parameters when the
        // reply arrives.
        final SearchRequest.Params sentParams = mSearchRequestParams;
        // A fresh random key on every call means no earlier cache entry ever matches, so every
        // page is loaded from the network.
        String cacheKey = UUID.randomUUID().toString();
        bubu().getSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(
                searchRequest,
                cacheKey,
                DurationInMillis.ONE_WEEK,
                new BuBuRequestListener<SearchResponse>(bubu()) {
                    @Override
                    public void onBubuRequestSuccess(SearchResponse search) {
                        // A page of an older search, sent before a new query, is dropped.
                        if (sentParams != mSearchRequestParams) return;
                        mPaginationProgress.setVisibility(View.GONE);
                        // Cleared on success and failure, so a later scroll can ask for the next page.
                        isGettingNextPage = false;

                        final Collection<Provider> providers = search.getProviders();

                        // An empty page, on the first page or any later one, shows a no-result
                        // dialog whose OK button closes the activity.
                        if (providers.isEmpty()) {
                            //show no result
                            AlertDialogFactory.showOK(bubu(), getString(R.string.no_result), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    bubu().finishBuBu();
                                }
                            });
                        } else {
                            //show result
                            mTotalProviderCount = search.TotalRecord;
                            mLastPagination = search.Pagination;
                            mProviders = search.Providers;
                            mAdaptor.addAll(mProviders);

                        }
                    }

                    @Override
                    public void onBubuRequestFailure(SearchResponse search) {
                        mPaginationProgress.setVisibility(View.GONE);
                        isGettingNextPage = false;
                    }

                    @Override
                    public void onRequestFailure(SpiceException e) {
                        // A transport failure goes through the same path as an error reply, so the
                        // footer spinner hides and paging can be retried.
                        super.onRequestFailure(e);
                        onBubuRequestFailure(null);
                    }
                }
        );

    }

    /**
     * Adds the search row as the second list header and sets up the search view inside it.
     */
    private void addSearchView() {
        mListView.addHeaderView(getLayoutInflater().inflate(R.layout.partial_find_doctor_result_search));
        // The view is found through the fragment's root view, which holds the list and so the
        // header just added.
        mSearchView = (CustomSearchView) getView().findViewById(R.id.search);
        mSearchView.setIconifiedByDefault(false);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(bubu().getComponentName()));

        // The icon gets an 8 pixel right margin and the edit frame has its margins cleared.
        View searchIconView = mSearchView.findViewById(R.id.abs__search_mag_icon);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchIconView.getLayoutParams();
        lp.setMargins(0, 0, 8, 0);
        searchIconView.setLayoutParams(lp);

        LinearLayout searchLayoutView = (LinearLayout) mSearchView.findViewById(R.id.abs__search_edit_frame);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) searchLayoutView.getLayoutParams();
        llp.setMargins(0, 0, 0, 0);
        searchLayoutView.setLayoutParams(llp);

        L.d("setting search view query text listener");
        mSearchView.setOnQueryTextListener(new CustomSearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                //send
                L.d("sending Search Request because of search text submitted");
                // Each submitted query restarts from page 1 on an emptied list, whether it comes
                // from typing, a voice query or a sort change.
                bubu().showProgress(true);
                if (mAdaptor != null) {
                    mAdaptor.clear();
                }
                sendSearchRequest(1);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves text changes to the search view; only a submit sends a
                // request.
                return false;
            }
        });

        // This submit is what starts the first search when the fragment opens.
        mSearchView.setQuery(mSearchKeyword, true);
    }

    /**
     * Sets the sort label, hides the menu, stores the order in the fragment and adapter, clears
     * the list and, after the first call, resubmits the current text.
     */
    public void changeSortingOrder(int position) {
        // On the first call the label always names the district order, whatever the position;
        // later calls name the chosen position.
        if (isFirstTimeLoaded) {
            mSortingAdapter = ArrayAdapter.createFromResource(bubu(), R.array.provider_sortings, R.layout.partial_find_doctor_result_spinner_item);
            ((TextView) mSpinnerView.findViewById(R.id.spinner)).setText(getString(R.string.sorting) + " - " + mSortingAdapter.getItem(SORT_BY_DISTRICT).toString());
        } else {
            ((TextView) mSpinnerView.findViewById(R.id.spinner)).setText(getString(R.string.sorting) + " - " + mSortingAdapter.getItem(position).toString());
        }
        mSpinnerListContainer.setVisibility(View.GONE);
        mSortingOrder = position;
        mAdaptor.setSortingOrder(mSortingOrder);
        mAdaptor.clear();
        // Resubmitting the unchanged text reruns the search from page 1 with the new sortBy.
        if (!isFirstTimeLoaded) {
            mSearchView.setQuery(mSearchView.getQuery().toString(), true);
        }
        isFirstTimeLoaded = false;
    }

    private class SortingAdapter extends ArrayAdapter<String> {

        public SortingAdapter(Context context) {

            super(context, R.layout.partial_find_doctor_result_spinner_item);

        }


    }

    /**
     * Binds providers to rows and groups them under sticky headers keyed on the current sort
     * order.
     */
    public class ProviderAdaptor extends ArrayAdapter<Provider> implements StickyListHeadersAdapter, Filterable {

        Context mContext;
        int mLayoutResourceId;
        LayoutInflater mLayoutInflater;
        Filter mFilter;
        /**
         * Separate from the fragment's field of the same name; setSortingOrder keeps the two in
         * step.
         */
        private int mSortingOrder;


        public ProviderAdaptor(final Context context, final int layoutResourceId,
                               ArrayList<Provider> data) {
            super(context, layoutResourceId, data);
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
            mLayoutResourceId = layoutResourceId;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View row = convertView;
            ProviderHolder holder;

            // Rows are reused: a new row gets a holder of its text views stored as a tag, and a
            // reused row gets its holder back from the tag.
            if (row == null) {
                row = mLayoutInflater.inflate(mLayoutResourceId, parent, false);
                holder = new ProviderHolder();
                holder.name = (TextView) row.findViewById(R.id.name);
                holder.nameCap = (TextView) row.findViewById(R.id.name_first_letter);
                holder.phone = (TextView) row.findViewById(R.id.phone);
                holder.address = (TextView) row.findViewById(R.id.address);
                holder.specialty = (TextView) row.findViewById(R.id.speciality);

                row.setTag(holder);

            } else {
                holder = (ProviderHolder) row.getTag();
            }

            final Provider provider = getItem(position);

            holder.name.setText(provider.Name);
            // The first letter of the name is shown as a badge, e.g. "Chan" gives "C".
            holder.nameCap.setText(provider.Name.substring(0, 1));
            holder.phone.setText(provider.Phone);

            // English joins address parts with commas, other locales with spaces; a non-empty
            // location name goes on its own line above.
            if (LocaleHelper.isEnglish()) {
                if (!provider.LocationName.equals("")) {
                    holder.address.setText(provider.LocationName + "\n" + provider.getAddressTextWithComma());
                } else {
                    holder.address.setText(provider.getAddressTextWithComma());
                }
            } else {
                if (!provider.LocationName.equals("")) {
                    holder.address.setText(provider.LocationName + "\n" + provider.getAddressText(" "));
                } else {
                    holder.address.setText(provider.getAddressText(" "));
                }
            }
            holder.specialty.setText(provider.DisplaySpecialties);
            aq = new AQuery(row);
            aq.id(R.id.row_specialty).visible();

            return row;
        }

        public Collection<Provider> getOriginalCollection() {
            return FindDoctorResultFragment.this.getProviders();
        }

        public void setSortingOrder(int sortingOrder) {
            mSortingOrder = sortingOrder;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            StickyHeaderHolder holder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.partial_find_doctor_result_sticky_header);
                holder = new StickyHeaderHolder();
                holder.textView = (TextView) view.findViewById(R.id.text);
                view.setTag(holder);
            } else {
                holder = (StickyHeaderHolder) view.getTag();
            }
            // header text depends on the current sorting order

            if (mSortingOrder == SORT_BY_NAME) { //name
                holder.textView.setText(getItem(position).Name.substring(0, 1));
            } else if (mSortingOrder == SORT_BY_SPECIALTY) {
                holder.textView.setText(getItem(position).DisplaySpecialties);
            } else if (mSortingOrder == SORT_BY_DISTRICT) {
                holder.textView.setText(getItem(position).Area + " - " + getItem(position).District);
            }

            return view;
        }

        @Override
        public long getHeaderId(int position) {
            // items sharing the same sort key share one header

            if (mSortingOrder == SORT_BY_NAME) {
                return getItem(position).Name.charAt(0);
            } else if (mSortingOrder == SORT_BY_SPECIALTY) {
                return getItem(position).DisplaySpecialties.hashCode();
            } else if (mSortingOrder == SORT_BY_DISTRICT) {
                // Only the district is hashed, though the header text also shows the area.
                return getItem(position).District.hashCode();
            }
            return 0;
        }

        class StickyHeaderHolder {
            TextView textView;
        }

        class ProviderHolder {

            TextView nameCap;
            TextView name;
            TextView phone;
            TextView address;
            TextView specialty;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A fresh random value is stored on each tap; nothing in this class reads it.
        mCacheKey = UUID.randomUUID().toString();

        // With two headers, list position 2 is provider 0. A negative result means a header was
        // tapped, and one past the last provider the loading footer: both are ignored.
        int pos = position - mListView.getHeaderViewsCount();
        if (pos >= 0 && pos < mAdaptor.getCount()) {
            Provider clickedProvider = mAdaptor.getItem(pos);
            L.d(String.valueOf(clickedProvider.id));
            Intent doctorDetailIntent = new Intent(bubu(), DoctorDetailsActivity.class);
            // Only the provider id goes to the details screen.
            doctorDetailIntent.putExtra("provider_id", clickedProvider.id);
            bubu().startBuBu(doctorDetailIntent);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing is paged while the list has no items at all.
        if (totalItemCount == 0) return;

        int size;
        if (mProviders == null) {
            size = 0;
        } else {
            size = mProviders.size();
        }
        // Paging needs rows in the adapter, a non-empty last page, and that page smaller than the
        // server total.
        if (mAdaptor.getCount() != 0 && size != 0 && size < mTotalProviderCount) {

            // Fires when the last visible item is within one of the end, e.g. first 15 plus 7
            // visible plus 1 is 23, which is at least a total of 23.
            if ((firstVisibleItem + visibleItemCount + 1) >= totalItemCount) {
                // Stops once the last response's current page reaches its total page count.
                if (!isGettingNextPage && mLastPagination.CurPageNo < mLastPagination.TotalPageNo) {
                    // The flag is set before the delayed task, so scroll events in between don't
                    // queue more requests.
                    isGettingNextPage = true;
                    L.d("is getting next page");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPaginationProgress.setVisibility(View.VISIBLE);
                            L.d("sending Search Request because of Scrolled to bottom");
                            // The next page number comes from the last sent parameters, so a
                            // second-page request asks for page 3.
                            sendSearchRequest(mSearchRequestParams.pageNumber + 1);
                        }
                    }, 1);
                }
            }
        }
    }

    @Override
    public void onVoiceQuery(String query) {
        mAdaptor.clear();
        mSearchView.setQuery(query, true);
    }

}
