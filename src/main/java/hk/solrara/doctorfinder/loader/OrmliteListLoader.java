/*
 * Runs one DAO query within the support loader lifecycle. onStartLoading hands back a cached list
 * or starts loadInBackground; deliverResult caches each result and passes it on only while the
 * loader is started; onReset drops the cache so that the next start queries again.
 */
package hk.solrara.doctorfinder.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import hk.solrara.doctorfinder.util.L;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the rows of one prepared ORMLite query off the main thread. A failed query gives an empty
 * list.
 */
public class OrmliteListLoader<T> extends AsyncTaskLoader<List<T>> {

	private final Dao<T, ?> mDao;
	private final PreparedQuery<T> mQuery;
	private List<T> mData;

	public OrmliteListLoader(Context context, Dao<T, ?> dao, PreparedQuery<T> query) {
		super(context);
		mDao = dao;
		mQuery = query;
	}

	@Override
	public List<T> loadInBackground() {
		try {
			return mDao.query(mQuery);
		} catch (SQLException e) {
			L.d(e.getMessage());
			return new ArrayList<T>();
		}
	}

	@Override
	public void deliverResult(List<T> data) {
		// A result that arrives after reset is dropped, so a reset loader never holds or delivers
		// data.
		if (isReset()) {
			return;
		}
		mData = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		// Hands over the cached list at once so a restarted screen need not wait; a content change
		// still starts a fresh query below.
		if (mData != null) {
			deliverResult(mData);
		}
		if (takeContentChanged() || mData == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// Cancels any query still running when the loader stops.
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		mData = null;
	}
}
