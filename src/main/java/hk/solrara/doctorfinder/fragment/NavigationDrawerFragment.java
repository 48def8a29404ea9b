/*
 * Drives a drawer menu. Subclasses supply an array of NavigationMenuItem, the inner adapter draws
 * it into mDrawerListView, and a tap goes through selectItem, which records the position, checks
 * the row, closes the drawer and reports the position and label to the attached activity. The host
 * must call setUp with its DrawerLayout before toggleDrawer, isDrawerOpen or setDrawerLocked do
 * anything; until then they do nothing. The selected position survives recreation through the
 * saved-state bundle. getNavigationMenuItems is called again on every lookup, so positions index
 * whatever it returns at that moment, and its order must not change between calls.
 */
package hk.solrara.doctorfinder.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout.SimpleDrawerListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import hk.solrara.doctorfinder.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.DrawerLayout;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

/**
 * Drawer menu shared by the home and homeless screens. Subclasses give the items; a tap reports
 * the item's position and label to the host, which must implement NavigationDrawerCallbacks.
 * Position 0 is reported once when the fragment is created.
 */
public abstract class NavigationDrawerFragment extends BuBuFragment {
	/**
	 * Bundle key under which onSaveInstanceState stores the selected position for onCreate to
	 * restore.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	/**
	 * Shown after the app_version label, as in the homeless drawer.
	 */
	protected static final String VERSION_NAME = "1.0.8";

	protected ListView mDrawerListView;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private NavigationDrawerCallbacks mCallbacks;
	/**
	 * Index into getNavigationMenuItems; stays 0 until a tap or a restored state changes it.
	 */
	private int mCurrentSelectedPosition = 0;

	/**
	 * One drawer entry. id is what the host switches on; the flags mark special entries.
	 */
	public static class NavigationMenuItem {
		public int id;
		public Drawable icon;
		public String label;
		public boolean isAccount;
		public boolean isMedicPass;
		public boolean isLanguage;
		public boolean isVersion;
	}

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position, String label);
	}

	public abstract NavigationMenuItem[] getNavigationMenuItems();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the fragment is attached, not at the first tap,
		// if the host does not implement NavigationDrawerCallbacks.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that selectItem, which checks for null, stops reporting once the fragment is
		// detached.
		mCallbacks = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
		}
		// onAttach runs before onCreate, so the host hears about the restored position (0 on first
		// creation) at once; the list and the drawer are still null here and are skipped.
		selectItem(mCurrentSelectedPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	/**
	 * Default view, used by the home drawer: the menu list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		mDrawerListView = (ListView) view.findViewById(R.id.list);
		// setUpView is public, so a subclass with its own layout can assign mDrawerListView and
		// call it itself.
		setUpView();
		return view;
	}

	/**
	 * Fills mDrawerListView with the icon and label of each item. The version item is not
	 * tappable.
	 */
	public void setUpView() {
		mDrawerListView.setAdapter(new NavigationMenuAdapter());
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Version rows never reach selectItem, matching isEnabled in the adapter.
				if (!getNavigationMenuItems()[position].isVersion) {
					selectItem(position);
				}
			}
		});
		// Checks the restored row again, because the onCreate call to selectItem ran while the
		// list was still null.
		mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
	}

	/**
	 * Ties the fragment to the host's drawer. fragmentId is this fragment's view id in the
	 * host layout.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// Looked up in the activity rather than in this fragment's view, so the activity's layout
		// must already be set; openDrawer and closeDrawer use this view to pick the drawer.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mDrawerLayout.setDrawerListener(new SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				// Makes the activity rebuild its options menu on each open and close, so menu code
				// can check isDrawerOpen.
				getSupportActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				getSupportActivity().supportInvalidateOptionsMenu();
			}
		});
	}

	public void toggleDrawer() {
		if (mDrawerLayout == null) {
			return;
		}
		if (isDrawerOpen()) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		} else {
			mDrawerLayout.openDrawer(mFragmentContainerView);
		}
	}

	public boolean isDrawerOpen() {
		// False before setUp, so callers see a closed drawer until then.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * A locked drawer stays closed and ignores swipes.
	 */
	public void setDrawerLocked(boolean locked) {
		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
					: DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	private void selectItem(int position) {
		mCurrentSelectedPosition = position;
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			// The label is read from the current item array, so the host gets whatever the
			// subclass returns at the moment of the tap.
			mCallbacks.onNavigationDrawerItemSelected(position, getNavigationMenuItems()[position].label);
		}
	}

	private class NavigationMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Read again on every call, so the list follows the subclass's current array.
			return getNavigationMenuItems().length;
		}

		@Override
		public NavigationMenuItem getItem(int position) {
			return getNavigationMenuItems()[position];
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).id;
		}

		@Override
		public boolean isEnabled(int position) {
			// Disabled rows are drawn but can't be tapped or checked.
			return !getItem(position).isVersion;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				// Inflates only when no recycled row is passed in; every field is set again below,
				// so nothing from an earlier item carries over.
				row = getLayoutInflater().inflate(R.layout.partial_navigation_drawer_item, parent, false);
			}
			NavigationMenuItem item = getItem(position);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			TextView label = (TextView) row.findViewById(R.id.label);
			icon.setImageDrawable(item.icon);
			// INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned whether or
			// not a row has an icon.
			icon.setVisibility(item.icon == null ? View.INVISIBLE : View.VISIBLE);
			// For example, a version item labelled "Version" is shown as "Version 1.0.8".
			label.setText(item.isVersion ? item.label + " " + VERSION_NAME : item.label);
			return row;
		}
	}
}
