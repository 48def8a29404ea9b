package hk.solrara.doctorfinder;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import hk.solrara.doctorfinder.fragment.FindDoctorResultFragment;

/**
 * Host of the search results for the "searched_keyword" extra. A query typed or spoken on this
 * screen comes back (singleTop) as a new ACTION_SEARCH intent and goes to the fragment.
 */
public class FindDoctorResultActivity extends BuBuActivity {

    /**
     * Implemented by the fragment in R.id.container to receive a new query.
     */
    public interface OnVoiceQueryListener {
        void onVoiceQuery(String query);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(getString(R.string.title_activity_find_doctor_result));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FindDoctorResultFragment.newInstance(getIntent().getStringExtra("searched_keyword")))
                    .commit();
        }
    }

    /**
     * The launching intent is kept (not replaced by setIntent), because the fragment reads its
     * dependent member number on every request.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof OnVoiceQueryListener) {
                ((OnVoiceQueryListener) fragment).onVoiceQuery(query);
            }
        }
    }

}
