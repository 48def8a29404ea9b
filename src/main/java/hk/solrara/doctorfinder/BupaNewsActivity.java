package hk.solrara.doctorfinder;

import android.os.Bundle;

import hk.solrara.doctorfinder.fragment.BupaNewsFragment;

/**
 * Host of the news page when it is opened from the login screen.
 */
public class BupaNewsActivity extends BuBuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(getString(R.string.menu_bupa_news));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, BupaNewsFragment.newInstance(8, getString(R.string.menu_bupa_news)))
                    .commit();
        }
    }

}
