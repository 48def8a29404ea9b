/*
 * Shows a list of members to pick from. onViewCreated looks up the logged-in member by the id the
 * credential helper keeps, adds that member and then its dependents to the adapter, and a tap
 * passes the chosen Member to the listener. The adapter always labels row 0 with the myself
 * string, so the logged-in member must be added first. The listener comes from the constructor or,
 * when that is null, from the activity, and it is resolved before any click can arrive.
 */
package hk.solrara.doctorfinder.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.model.Member;

import java.sql.SQLException;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

import roboguice.inject.InjectView;

/**
 * Lists the logged-in member ("myself") and the members of its DependentList, as stored by the
 * login. The listener is passed through the constructor, hence the lint suppression; when the
 * system recreates the fragment, the listener is the activity.
 */
@SuppressLint("ValidFragment")
public class SelectDependentFragment extends BuBuFragment implements AdapterView.OnItemClickListener {

	/**
	 * Null only until onViewCreated resolves it.
	 */
	OnDependentSelectedListener mListener;

	@InjectView(android.R.id.list)
	ListView mListView;

	DependentAdapter mAdapter;

	public SelectDependentFragment() {
		this(null);
	}

	public SelectDependentFragment(OnDependentSelectedListener listener) {
		this.mListener = listener;
	}

	public interface OnDependentSelectedListener {
		public void onDependentSelected(Member member);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_dependent, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Throws ClassCastException if the host activity does not implement
		// OnDependentSelectedListener.
		if (mListener == null) mListener = (OnDependentSelectedListener) getActivity();
		mAdapter = new DependentAdapter(bubu());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		Member member = null;
		try {
			// Finds the row whose _id equals the stored member id; queryForFirst returns null when
			// no row matches.
			member = getDbhelper().getDao(Member.class).queryBuilder().where()
					.eq("_id", bubu().getCredentialHelper().getMemberId()).queryForFirst();
		} catch (SQLException e) {
			// A failed query leaves member null, which the check below treats as having no stored
			// member.
			e.printStackTrace();
		}
		// Without a stored member the list stays empty.
		if (member != null) {
			mAdapter.add(member);
			// With a null dependent list, the member alone is shown.
			if (member.getDependentList() != null) {
				for (Member dependent : member.getDependentList()) {
					mAdapter.add(dependent);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// position follows the order in which rows were added: 0 is the logged-in member, then the
		// dependents in list order.
		mListener.onDependentSelected(mAdapter.getItem(position));
	}

	private class DependentAdapter extends ArrayAdapter<Member> {
		LayoutInflater mInflater;

		public DependentAdapter(Context context) {
			// Resource id 0 because getView inflates its own layout.
			super(context, 0);
			// Calls the enclosing fragment's getLayoutInflater, so the adapter must be built once
			// the fragment is attached, as onViewCreated does.
			mInflater = getLayoutInflater();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given and always sets its label again, so no name
			// carries over.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.partial_select_dependent_item, parent, false);
			}
			Member member = getItem(position);
			TextView label = (TextView) convertView.findViewById(R.id.label);
			// The first row is the logged-in member, shown as "myself" as on the search form.
			label.setText(position == 0 ? getString(R.string.myself) : member.Name);
			return convertView;
		}
	}
}
