/*
 * Supplies a shorter, seven-item drawer menu, built on first request like the main list, and
 * inflates its own layout, wiring the list view and filling a separate version label.
 */
package hk.solrara.doctorfinder.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import hk.solrara.doctorfinder.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;

public class HomelessNavigationDrawerFragment extends NavigationDrawerFragment {
	/**
	 * Null until getNavigationMenuItems first builds it.
	 */
	NavigationMenuItem[] navItems;
	AQuery aq;

	@Override
	public NavigationMenuItem[] getNavigationMenuItems() {
		if (navItems == null || navItems.length <= 0) { setDefaultList(); }
		return navItems;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_drawer_homeless, container, false);
		// The AQuery wraps the inflated view so the version label can be found and filled with no
		// cast.
		aq = new AQuery(view);
		// The list view is taken from this layout before setUpView is called.
		mDrawerListView = (ListView) view.findViewById(R.id.list);
		setUpView();
		// The version number is the fixed VERSION_NAME, not read from the package, so it has to be
		// edited for each release.
		aq.id(R.id.version_code).text(getString(R.string.app_version) + " " + VERSION_NAME);
		return view;
	}

	/**
	 * Reuses ids 0, 6, 8, 9, 11 and 12 from the main menu and adds id 14 for registration, which
	 * the main list lacks. There is no version item; the version text goes on the version_code
	 * label in onCreateView.
	 */
	NavigationMenuItem[] setDefaultList() {
		navItems = new NavigationMenuItem[] {
				new NavigationMenuItem() {
					{
						id = 0;
						icon = getDrawable(R.drawable.ic_menu_account);
						label = getString(R.string.menu_account);
						isAccount = true;
					}
				},
				new NavigationMenuItem() {
					{
						id = 14;
						icon = getDrawable(R.drawable.ic_menu_register);
						label = getString(R.string.login_new_register);
					}
				},
				new NavigationMenuItem() {
					{
						id = 6;
						icon = getDrawable(R.drawable.ic_menu_contact_us);
						label = getString(R.string.menu_contact_us);
					}
				},
				new NavigationMenuItem() {
					{
						id = 8;
						icon = getDrawable(R.drawable.ic_menu_bupa_news);
						label = getString(R.string.menu_bupa_news);
					}
				},
				new NavigationMenuItem() {
					{
						id = 9;
						icon = getDrawable(R.drawable.ic_menu_language);
						label = getString(R.string.menu_language);
						isLanguage = true;
					}
				},
				new NavigationMenuItem() {
					{
						id = 11;
						icon = getDrawable(R.drawable.ic_menu_coachmark);
						label = getString(R.string.menu_coach_mark);
					}
				},
				new NavigationMenuItem() {
					{
						id = 12;
						icon = getDrawable(R.drawable.ic_menu_disclaimer);
						label = getString(R.string.menu_disclaimer);
					}
				},
		};
		return navItems;
	}

}
