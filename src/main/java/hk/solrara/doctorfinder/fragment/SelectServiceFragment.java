/*
 * Lists the service types of one member-detail record and passes the tapped one to a delegate. The
 * loader queries MemberDetail by the id in the activity's intent. onLoadFinished puts the types
 * named in the priority_service_types array first, then the rest, and appends them to the adapter.
 * onViewCreated builds the adapter before starting the loader, so it exists when results arrive.
 */
package hk.solrara.doctorfinder.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.androidquery.AQuery;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.loader.OrmliteListLoader;
import hk.solrara.doctorfinder.model.MemberDetail;
import hk.solrara.doctorfinder.model.ServiceType;
import hk.solrara.doctorfinder.util.L;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.ListView;

import roboguice.inject.InjectView;

public class SelectServiceFragment extends BuBuFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<MemberDetail>> {

	public interface SelectServiceDelegate {
		public void selectService(ServiceType service);
	}

	/**
	 * Array adapter with resource 0, so getView inflates partial_service itself; items arrive
	 * later through addAll.
	 */
	public static class ServiceAdapter extends ArrayAdapter<ServiceType> {

		LayoutInflater mInflater;
		Context mContext;

		public ServiceAdapter(Context context, ArrayList<ServiceType> services) {
			super(context, 0);
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null) {
				view = mInflater.inflate(R.layout.partial_service, parent, false);
			}
			ServiceType serviceType = getItem(position);
			// Shows the ServiceType name in the row's label.
			new AQuery(view).id(R.id.label).text(serviceType.ServiceType);
			return view;
		}

	}

	SelectServiceDelegate mDelegate;

	@InjectView(android.R.id.list)
	ListView mListView;

	ServiceAdapter mAdapter;

	MemberDetail mMemberDetail;

	/**
	 * The delegate is not kept in the saved state, so after system re-creation it is null and taps
	 * are ignored.
	 */
	public static SelectServiceFragment newInstance(SelectServiceDelegate delegate) {
		SelectServiceFragment fragment = new SelectServiceFragment();
		fragment.setDelegate(delegate);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_service, container, false);   
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getMemberDetailID();
		// Uses the action bar's themed context, so inflated rows match the action bar theme.
		mAdapter = new ServiceAdapter(getSupportActionBar().getThemedContext(), null);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// initLoader on first creation; after a restore restartLoader queries again to fill the
		// new adapter.
		if(savedInstanceState == null) {
			bubu().getSupportLoaderManager().initLoader(0, null, this);
		} else {
			bubu().getSupportLoaderManager().restartLoader(0, null, this);
		}
	}

	private int getMemberDetailID() {
		// The intent key is "selected_member_id", defaulting to 0.
		return bubu().getIntent().getIntExtra("selected_member_id", 0);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(mDelegate != null) {
			mDelegate.selectService(mAdapter.getItem(position));
		}
	}

	public void setDelegate(SelectServiceDelegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * Returns null when the DAO or the query cannot be built.
	 */
	public Loader<List<MemberDetail>> onCreateLoader(int id, Bundle args) {
		L.d(String.format("member detail id: %d", getMemberDetailID()));
		Dao<MemberDetail, Integer> dao;
		PreparedQuery<MemberDetail> query;
		try {
			dao = getDbhelper().getDao(MemberDetail.class);

			query = dao.queryBuilder().where().eq("_id", getMemberDetailID()).prepare();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return new OrmliteListLoader<MemberDetail>(bubu(), dao, query);
	}

	@Override
	public void onLoadFinished(Loader<List<MemberDetail>> loader, List<MemberDetail> data) {
		// Only the first row is used. With no row the list stays empty.
		if (data.isEmpty()) return;
		mMemberDetail = data.get(0);
		ArrayList<ServiceType> serviceTypes = new ArrayList<ServiceType>(mMemberDetail.ServiceTyeList);
		ArrayList<String> hardServiceTypes = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.priority_service_types))); 
		ArrayList<ServiceType> sortedServiceTypes = new ArrayList<ServiceType>();
		// Priority pass: for each name in array order, it appends every service type with that
		// name, ignoring case. Example: priorities [B, A] with types [A, C, B] give [B, A], and
		// the next loop adds C to give [B, A, C].
		for(String hs : hardServiceTypes) {
			for(ServiceType st : serviceTypes) {
				if(hs.equalsIgnoreCase(st.ServiceType)) {
					sortedServiceTypes.add(st);
				}
			}
		}
		// Appends the remaining types in their stored order; contains relies on ServiceType's
		// equals.
		for(ServiceType st : serviceTypes) {
			if(!sortedServiceTypes.contains(st)) {
				sortedServiceTypes.add(st);
			}
		}
		mAdapter.addAll(sortedServiceTypes);
	}

	@Override
	public void onLoaderReset(Loader<List<MemberDetail>> loader) {

	}

}
