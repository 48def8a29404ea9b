/*
 * Lets the user pick districts, grouped by area, for one member-detail record read from the
 * database. A loader queries MemberDetail by the id in the activity's intent. onLoadFinished
 * builds a map from each area name to its district names, then hands the area list to the
 * expandable-list adapter. mSelectedDistricts is the shared selection state: group and child rows
 * toggle it and draw their check images from it, it is kept in the saved instance state, Done
 * passes it to the listener and Reset clears it. The map must exist before the adapter draws a
 * group, since getGroupView looks each area up in it.
 */
package hk.solrara.doctorfinder.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.loader.OrmliteListLoader;
import hk.solrara.doctorfinder.model.Area;
import hk.solrara.doctorfinder.model.District;
import hk.solrara.doctorfinder.model.MemberDetail;
import hk.solrara.doctorfinder.util.L;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.BaseExpandableListAdapter;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.ExpandableListView;
import org.holoeverywhere.widget.TextView;

import roboguice.inject.InjectView;

@SuppressLint("ValidFragment")
public class SelectDistrictFragment extends BuBuFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<List<MemberDetail>> {

    /**
     * Set by the two-argument constructor, or taken from the host activity in onCreate when it is
     * still null.
     */
    OnDistrictSelectedListener mListener;

    @InjectView(R.id.done)
    Button mDoneButton;

    @InjectView(R.id.reset)
    Button mResetButton;

    @InjectView(android.R.id.list)
    ExpandableListView mListView;

    ArrayList<String> mDistricts;

    AreaDistrictAdapter mAdapter;

    MemberDetail mMemberDetail;

    /**
     * Area name to its district names, rebuilt on each load; the group views and logItemSelected
     * expect an entry for every area the adapter shows.
     */
    HashMap<String, ArrayList<String>> mAreaDistrictStrings;

    /**
     * Selected district names, compared by string equality; the row listeners, onClick and
     * onSaveInstanceState all work on this one list.
     */
    ArrayList<String> mSelectedDistricts;

    private static final String KEY_SELECTED_DISTRICTS = "selected_districts";

    /**
     * For the system's re-creation of the fragment: the listener is then the activity, and
     * onCreate takes the selection back from the saved state.
     */
    public SelectDistrictFragment() {
        this(null, new String[0]);
    }

    public SelectDistrictFragment(OnDistrictSelectedListener listener, String[] selectedDistricts) {
        mListener = listener;
        // Copies the array into a new mutable list so Reset and the toggles can change it without
        // touching the caller's array; an empty array starts with nothing selected.
        mSelectedDistricts = new ArrayList<String>(Arrays.asList(selectedDistricts));
    }

    public interface OnDistrictSelectedListener {
        public void onDistrictSelected(ArrayList<String> selectedDistricts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_district, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDistricts = new ArrayList<String>();
        // After re-creation through the no-argument constructor, the activity becomes the
        // listener, so it must implement OnDistrictSelectedListener or this cast throws
        // ClassCastException.
        if (mListener == null) mListener = (OnDistrictSelectedListener) getActivity();
        // A saved selection replaces the one given to the constructor, so the choices survive a
        // configuration change.
        if (savedInstanceState != null) mSelectedDistricts = savedInstanceState.getStringArrayList(KEY_SELECTED_DISTRICTS);
        if(mAdapter == null) {
            mAdapter = new AreaDistrictAdapter(bubu());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first creation initLoader starts or reuses loader 0; after a restore restartLoader
        // runs the query again, so onLoadFinished rebuilds the map for the new view.
        if(savedInstanceState == null) {
            bubu().getSupportLoaderManager().initLoader(0, null, this);
        } else {
            bubu().getSupportLoaderManager().restartLoader(0, null, this);
        }
        mListView.setAdapter(mAdapter);
        mDoneButton.setOnClickListener(this);
        mResetButton.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(KEY_SELECTED_DISTRICTS, mSelectedDistricts);
    }

    private int getMemberDetailId() {
        // Reads the record id from the intent, defaulting to 0; with no matching row
        // onLoadFinished returns early and the list stays empty.
        return bubu().getIntent().getIntExtra("selected_member_detail_id", 0);
    }

    public void onClick(View view) {
        if(view.equals(mDoneButton)) {
            // Hands over the live list itself, so later toggles still change what the listener
            // received.
            mListener.onDistrictSelected(mSelectedDistricts);
        } else if(view.equals(mResetButton)) {
            // Clears in place and redraws, so every group and child image switches to not
            // selected.
            mSelectedDistricts.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Loader<List<MemberDetail>> onCreateLoader(int id, Bundle args) {
        Dao<MemberDetail, Integer> dao = null;
        PreparedQuery<MemberDetail> pq = null;
        try {
            dao = getDbhelper().getDao(MemberDetail.class);
            // Matches only rows whose _id column equals the intent id.
            pq = dao.queryBuilder().where().eq("_id", getMemberDetailId()).prepare();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new OrmliteListLoader<MemberDetail>(bubu(), dao, pq);
    }

    @Override
    public void onLoadFinished(Loader<List<MemberDetail>> loader, List<MemberDetail> memberDetails) {
        // Only the first row is used, since the query matches a single _id. With no row the list
        // stays empty.
        if (memberDetails.isEmpty()) return;
        mMemberDetail = memberDetails.get(0);
        // Example: an area "A" with districts d1 and d2 becomes the entry A -> [d1, d2].
        mAreaDistrictStrings = new HashMap<String, ArrayList<String>>();
        for(Area area : mMemberDetail.AreaList) {
            // Collections2.transform returns a lazy view over the districts; copying it into an
            // ArrayList fixes the names at this point.
            Collection<String> districts = Collections2.transform(area.Districts, new Function<District, String>() { 
                public String apply(District input) {
                    return input.District;
                } 
            });
            mAreaDistrictStrings.put(area.Area, new ArrayList<String>(districts));
        }
        L.d("setting area to adapter");
        // This replaces what the adapter holds, so a redelivery to a new view lists each area once.
        mAdapter.addAreaList(mMemberDetail.AreaList);
    }

    @Override
    public void onLoaderReset(Loader<List<MemberDetail>> loader) {

    }

    /**
     * One group per Area and one child per District. Selection is read from and written to the
     * enclosing fragment's mSelectedDistricts and mAreaDistrictStrings.
     */
    private class AreaDistrictAdapter extends BaseExpandableListAdapter {

        LayoutInflater mInflater;
        Context mContext;
        ArrayList<Area> mArea;

        public AreaDistrictAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mArea = new ArrayList<Area>();
        }

        /**
         * Clears before adding, so repeated calls replace the groups instead of appending.
         */
        public void addAreaList(Collection<Area> area) {
            mArea.clear();
            mArea.addAll(area);
            notifyDataSetChanged();
        }

        public int getGroupCount() {
            return mArea.size();
        }

        public int getChildrenCount(int groupPosition) {
            return mArea.get(groupPosition).Districts.size();
        }

        public Area getGroup(int groupPosition) {
            return mArea.get(groupPosition);
        }

        public District getChild(int groupPosition, int childPosition) {
            // getChildrenCount counts area.Districts but this indexes getArrayListOfDistricts(),
            // so the two must list the same districts in the same order.
            return getGroup(groupPosition).getArrayListOfDistricts().get(childPosition);
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
            // Builds the id from the hash of a "group|child" string; for example group 1, child 2
            // hashes "1|2". hasStableIds returns false, so ids need not survive data changes.
            return String.format("%d|%d", groupPosition, childPosition).hashCode();
        }

        public boolean hasStableIds() {
            return false;
        }

        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A new view is inflated and its child views are cached in a ViewHolder tag; a
            // recycled view reuses that tag.
            if(view == null) {
                view = mInflater.inflate(R.layout.partial_district_group, parent, false);
                holder = new ViewHolder();
                holder.label = (TextView) view.findViewById(R.id.label);
                holder.selected = (ImageView) view.findViewById(R.id.selected);
                holder.selectedContainer = view.findViewById(R.id.selected_container);
                holder.groupToggle = (ImageView) view.findViewById(R.id.group_toggle);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final Area item = getGroup(groupPosition);
            holder.label.setText(item.Area);
            view.setBackgroundColor(getResources().getColor(R.color.grey_cell));
            // An area shows as selected only when all of its districts are selected; an area with
            // no districts counts as selected, because containsAll of an empty list is true.
            if(mSelectedDistricts.containsAll(mAreaDistrictStrings.get(item.Area))) {
                holder.selected.setImageResource(R.drawable.district_selected);
            } else {
                holder.selected.setImageResource(R.drawable.district_not_selected);
            }
            if(isExpanded) {
                holder.groupToggle.setImageResource(R.drawable.ic_group_negative);
            } else {
                holder.groupToggle.setImageResource(R.drawable.ic_group_postive);
            }
            // The listener is set again on every bind, because a recycled view may now show a
            // different group.
            holder.selectedContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Area item = mAdapter.getGroup(groupPosition);
                    ArrayList<String> districts = mAreaDistrictStrings.get(item.Area);
                    // Tapping a fully selected area clears it. Otherwise its districts are
                    // removed, then all of them are added, so none appear twice. Example:
                    // selection [d1] and area [d1, d2] gives [] and then [d1, d2].
                    if(mSelectedDistricts.containsAll(districts)) {
                        mSelectedDistricts.removeAll(districts);
                    } else {
                        mSelectedDistricts.removeAll(districts);
                        mSelectedDistricts.addAll(districts);
                    }
                    logItemSelected();
                    notifyDataSetChanged();                    
                }
            });
            return view;
        }

        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if(view == null) {
                view = mInflater.inflate(R.layout.partial_district_child, parent, false);
                holder = new ViewHolder();
                holder.label = (TextView) view.findViewById(R.id.label);
                holder.selected = (ImageView) view.findViewById(R.id.selected);
                holder.selectedContainer = view.findViewById(R.id.selected_container);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final District item = getChild(groupPosition, childPosition);
            holder.label.setText(item.District);
            view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            // A child is marked selected when its exact district name is in the list.
            if(mSelectedDistricts.contains(item.District)) {
                holder.selected.setImageResource(R.drawable.district_selected);
            } else {
                holder.selected.setImageResource(R.drawable.district_not_selected);
            }
            holder.selectedContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    District item = mAdapter.getChild(groupPosition, childPosition);
                    if(mSelectedDistricts.contains(item.District)) {
                        // remove(Object) drops only the first matching name.
                        mSelectedDistricts.remove(item.District);
                    } else {
                        mSelectedDistricts.add(item.District);
                    }
                    logItemSelected();
                    // Redraws the whole list, so the parent group's image also reflects the
                    // change.
                    mAdapter.notifyDataSetChanged();                    
                }
            });
            return view;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returns false because child taps are handled by the selectedContainer listeners, not
            // the list's item clicks.
            return false;
        }

        /**
         * Group views fill all four fields; child views leave groupToggle null.
         */
        private class ViewHolder {
            public TextView label;
            public ImageView selected, groupToggle;
            public View selectedContainer;
        }

    }

    /**
     * Logs 100 separator lines, then one line per area. Each line starts with X if the whole area
     * is selected, otherwise "-", followed by "*" or "-" for each district. Example: districts
     * [d1, d2] with only d1 selected gives "-*-".
     */
    private void logItemSelected() {
        for(int i=0;i<100;i++) {
            L.d("| \n");
        }
        String debugString = "";
        for(Area area : mMemberDetail.AreaList) {
            if(mSelectedDistricts.containsAll(mAreaDistrictStrings.get(area.Area))) {
                debugString = debugString.concat("X");
            } else {
                debugString = debugString.concat("-");
            }
            ArrayList<String> districts = mAreaDistrictStrings.get(area.Area);
            for(String district : districts) {
                if(mSelectedDistricts.contains(district)) {
                    debugString = debugString.concat("*");
                } else {
                    debugString = debugString.concat("-");
                }
            }
            debugString = debugString.concat("\n");
        }
        L.d(debugString);
        // Counts asterisks as the string's length minus its length with every "*" removed; a
        // district listed under two areas is counted twice.
        L.d("selected districts count: " + (debugString.length() - debugString.replaceAll("\\*", "").length()));
    }

}
