package hk.solrara.doctorfinder;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import hk.solrara.doctorfinder.util.CoachMarkAdapter;

/**
 * The tutorial: a pager of the hint images. The last page's button closes it.
 */
public class CoachMarkActivity extends BuBuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(getString(R.string.menu_coach_mark));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_mark);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new CoachMarkAdapter(getSupportFragmentManager()));
    }

}
