/*
 * Lists the areas of one MemberDetail row and reports the tapped Area to a listener. The row id
 * comes from the host activity's selected_member_detail_id intent extra, with 0 as the default.
 * The row is loaded through an ORMLite query in a list loader, and the first row's AreaList fills
 * the adapter. The listener is either the one passed to the constructor or, when none was given,
 * the host activity cast to OnAreaSelectedListener.
 */
package hk.solrara.doctorfinder.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.loader.OrmliteListLoader;
import hk.solrara.doctorfinder.model.Area;
import hk.solrara.doctorfinder.model.MemberDetail;

import java.sql.SQLException;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

import roboguice.inject.InjectView;

/**
 * The lint check is suppressed because of the constructor that takes a listener.
 */
@SuppressLint("ValidFragment")
public class SelectAreaFragment extends BuBuFragment implements
        AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<List<MemberDetail>> {

    OnAreaSelectedListener mListener;

    @InjectView(android.R.id.list)
    ListView mListView;

    AreaAdapter mAdapter;

    MemberDetail mMemberDetail;

    /**
     * For the system's re-creation of the fragment: the listener is then the activity.
     */
    public SelectAreaFragment() {
        this(null);
    }

    public SelectAreaFragment(
            OnAreaSelectedListener listener) {
        this.mListener = listener;
    }

    public interface OnAreaSelectedListener {
        public void onAreaSelected(Area area);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_area, container,
                false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to the host activity here; an activity that does not implement the interface
        // makes this cast throw ClassCastException.
        if (mListener == null) mListener = (OnAreaSelectedListener) getActivity();
        mAdapter = new AreaAdapter(bubu());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        Bundle args = new Bundle();

        args.putInt(
                "selected_member_detail_id",
                bubu().getIntent().getIntExtra(
                        "selected_member_detail_id", 0));

        // Loader id 0: a first creation reuses any existing loader, while a re-created view
        // restarts it so the query runs again with the current args.
        if (savedInstanceState == null) {
            bubu().getSupportLoaderManager().initLoader(0, args, this);
        } else {
            bubu().getSupportLoaderManager().restartLoader(0, args, this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        mListener.onAreaSelected(mAdapter.getItem(position));
    }

    /**
     * Looks up the row whose _id equals the bundled id. If the DAO or query cannot be built, the
     * stack trace is printed and null is returned.
     */
    @Override
    public Loader<List<MemberDetail>> onCreateLoader(int id, Bundle bundle) {
        Dao<MemberDetail, Integer> dao;
        PreparedQuery<MemberDetail> query;
        try {
            dao = getDbhelper().getDao(MemberDetail.class);
            query = dao
                    .queryBuilder()
                    .where()
                    .eq("_id",
                            bundle.get("selected_member_detail_id")).prepare();
            return new OrmliteListLoader<MemberDetail>(bubu(), dao,
                    query);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<MemberDetail>> listLoader,
            List<MemberDetail> data) {
        // With no row the list stays empty.
        if (data.isEmpty()) return;
        // Only the first row is used; its AreaList becomes the adapter's items.
        mMemberDetail = data.get(0);

        mAdapter.addAll(mMemberDetail.AreaList);

    }

    @Override
    public void onLoaderReset(Loader<List<MemberDetail>> listLoader) {

    }

    /**
     * Passes resource 0 to the base class because getView inflates partial_area itself. Each row
     * keeps its label in a holder stored as the view's tag, so recycled rows skip findViewById.
     */
    private class AreaAdapter extends ArrayAdapter<Area> {

        Context mContext;
        LayoutInflater mInflater;

        public AreaAdapter(Context context) {
            super(context, 0);
            this.mContext = context;
            mInflater = getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AreaHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.partial_area, parent,
                        false);
                holder = new AreaHolder();
                holder.label = (TextView) convertView
                        .findViewById(R.id.label);
                convertView.setTag(holder);
            } else {
                holder = (AreaHolder) convertView
                        .getTag();
            }
            // The row text is the item's Area field.
            holder.label.setText(getItem(position).Area);
            return convertView;
        }

        private class AreaHolder {
            public TextView label;
        }
    }
}
