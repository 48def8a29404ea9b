/*
 * Supplies the main drawer menu as a thirteen-item array, built on first request and kept in a
 * field; insertions replace it with a longer copy. Each item is an anonymous NavigationMenuItem
 * whose initializer block sets its id and label, and for all but the version entry an icon, from
 * resources. The account, MedicPass, language and version items also set a flag.
 */
package hk.solrara.doctorfinder.fragment;

import hk.solrara.doctorfinder.R;

public class HomeNavigationDrawerFragment extends NavigationDrawerFragment {
	/**
	 * Null until first built; insertNavItems reads it directly.
	 */
	NavigationMenuItem[] navItems;

	@Override
	public NavigationMenuItem[] getNavigationMenuItems() {
		// Rebuilt only when null or empty, so later calls return the same array, including any
		// inserted items.
		if (navItems == null || navItems.length <= 0) { setDefaultList(); }
		return navItems;
	}

	/**
	 * Always replaces navItems with a fresh array, dropping anything added by insertNavItems. Ids
	 * are not positions: there is no id 1, so index 1 holds id 2.
	 */
	public NavigationMenuItem[] setDefaultList() {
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
						id = 2;
						icon = getDrawable(R.drawable.ic_menu_find_doctor);
						label = getString(R.string.menu_find_doctor);
					}
				},
				new NavigationMenuItem() {
					{
						id = 3;
						icon = getDrawable(R.drawable.ic_menu_favourite_doctor);
						label = getString(R.string.menu_favourite_doctor);
					}
				},
				new NavigationMenuItem() {
					{
						id = 4;
						icon = getDrawable(R.drawable.ic_menu_nearby_doctor);
						label = getString(R.string.menu_nearby_doctor);
					}
				},
				new NavigationMenuItem() {
					{
						id = 5;
						icon = getDrawable(R.drawable.ic_menu_medicpass);
						label = getString(R.string.menu_medicpass);
						isMedicPass = true;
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
						id = 7;
						icon = getDrawable(R.drawable.ic_menu_personal);
						label = getString(R.string.menu_personal);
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
						id = 10;
						icon = getDrawable(R.drawable.ic_menu_rate_us);
						label = getString(R.string.menu_rate_us);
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
				new NavigationMenuItem() {
					{
						// The version entry sets no icon.
						id = 13;
						label = getString(R.string.app_version);
						isVersion = true;
					}
				},
		};
		return navItems;
	}

	// insert a menu item at the given position (0 to length)
	public void insertNavItems(NavigationMenuItem item, int position) {
		NavigationMenuItem[] newNavItems = new NavigationMenuItem[navItems.length + 1];
		boolean isAdded = false;
		for (int i = 0; i < newNavItems.length; i++) {
			if (!isAdded && position == i) {
				isAdded = true;
				newNavItems[i] = item;
			} else if (isAdded) {
				newNavItems[i] = navItems[i - 1];
			} else {
				newNavItems[i] = navItems[i];
			}
		}
		navItems = newNavItems;
	}

}
