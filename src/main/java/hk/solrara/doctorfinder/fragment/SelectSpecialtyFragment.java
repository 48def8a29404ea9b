/*
 * Lists the specialties of one service type and reports the tapped one to a listener.
 * onViewCreated reads the service-type id from the intent, puts it in the loader's argument bundle
 * and starts the loader. onCreateLoader reads that bundle to query ServiceType by _id.
 * onLoadFinished appends that type's Specialties to the adapter built in onViewCreated.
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
import hk.solrara.doctorfinder.model.ServiceType;
import hk.solrara.doctorfinder.model.Specialty;

import java.sql.SQLException;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.ListView;

import roboguice.inject.InjectView;

public class SelectSpecialtyFragment extends BuBuFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<ServiceType>> {

	public interface OnSpecialtySelectedListener {
		public void onSpecialtySelected(int id, String specialtyName);
	}

	/**
	 * Array adapter with resource 0, so getView inflates partial_specialty itself and shows each
	 * Specialty's name.
	 */
	public static class SpecialtyAdapter extends ArrayAdapter<Specialty> {

		LayoutInflater mInflater;
		Context mContext;

		public SpecialtyAdapter(Context context) {
			super(context, 0);
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null) {
				view = mInflater.inflate(R.layout.partial_specialty, parent, false);
			}
			Specialty specialty = getItem(position);
			new AQuery(view).id(R.id.label).text(specialty.Specialty);
			return view;
		}		

	}

	SpecialtyAdapter mAdapter;

	OnSpecialtySelectedListener mListener;

	@InjectView(android.R.id.list)
	ListView mListView;

	ServiceType mServiceType;

	/**
	 * The listener is not saved, so a fragment re-created by the system has none until
	 * setOnSpecialtySelectedListener is called.
	 */
	public static SelectSpecialtyFragment newInstance(OnSpecialtySelectedListener listener) {
		SelectSpecialtyFragment fragment = new SelectSpecialtyFragment();
		fragment.setOnSpecialtySelectedListener(listener);
		return fragment;
	}
	
	public Loader<List<ServiceType>> onCreateLoader(int id, Bundle args) {
		Dao<ServiceType, Integer> dao = null;
		PreparedQuery<ServiceType> pq = null;
		try {
			dao = getDbhelper().getDao(ServiceType.class);
			// args is the bundle built in onViewCreated, so the id comes from the intent.
			pq = dao.queryBuilder().where().eq("_id", args.get("selected_service_type_id")).prepare();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new OrmliteListLoader<ServiceType>(bubu(), dao, pq);
	}

	public void onLoadFinished(Loader<List<ServiceType>> loader, List<ServiceType> serviceTypes) {
		// Only the first matching service type is used. With no row the list stays empty.
		if (serviceTypes.isEmpty()) return;
		mServiceType = serviceTypes.get(0);
		// addAll appends, so each delivery adds its rows to the current adapter.
		mAdapter.addAll(mServiceType.Specialties);
	}

	public void onLoaderReset(Loader<List<ServiceType>> loader) {

	}
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        return inflater.inflate(R.layout.fragment_select_specialty, container, false);   
	    }
	 
	 @Override
	    public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);
	        mAdapter = new SpecialtyAdapter(getSupportActionBar().getThemedContext());
	        mListView.setAdapter(mAdapter);
	        mListView.setOnItemClickListener(this);
	        // Defaults to 0 when the intent has no id.
	        int serviceTypeId = bubu().getIntent().getIntExtra("selected_service_type_id", 0);
	        Bundle args = new Bundle();
	        args.putInt("selected_service_type_id", serviceTypeId);
	        if(savedInstanceState == null) {
	            // initLoader on first creation; after a restore restartLoader queries again with
	            // the same arguments for the new adapter.
	            bubu().getSupportLoaderManager().initLoader(0, args, this);
	        } else {
	            bubu().getSupportLoaderManager().restartLoader(0, args, this);
	        }
	    }
	 
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(mListener != null) {
			// Passes the row position, not a database id, together with the specialty's name.
			mListener.onSpecialtySelected(position, mAdapter.getItem(position).Specialty);
		}
	}

	public void setOnSpecialtySelectedListener(OnSpecialtySelectedListener listener) {
		mListener = listener;
	}
	 
}
