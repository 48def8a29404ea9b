/*
 * Feeds a ViewPager with one CoachMarkSingleFragment per hint image, marking only the last page
 * with a true flag.
 */
package hk.solrara.doctorfinder.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.fragment.CoachMarkSingleFragment;

public class CoachMarkAdapter extends FragmentPagerAdapter {

    /**
     * Page order follows this array; its length sets the page count.
     */
    protected static final int[] IMAGES = new int[] { R.drawable.hint_account,
            R.drawable.hint_search, R.drawable.hint_doctor_details,
            R.drawable.hint_fav_doctors };

    private int mCount = IMAGES.length;

    public CoachMarkAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // With four images, only position 3 gets true; the modulo changes nothing while position
        // stays below the count.
        if (mCount == position + 1)
            return CoachMarkSingleFragment.newInstance(
                    IMAGES[position % IMAGES.length], true);
        else
            return CoachMarkSingleFragment.newInstance(
                    IMAGES[position % IMAGES.length], false);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page gets the same title.
        return "CoachMark";
    }
}
