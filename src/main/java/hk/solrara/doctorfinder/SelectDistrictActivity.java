/*
 * Lets the user pick districts starting from the ones the caller passed in, and returns the new
 * selection as an activity result. The fragment reports the whole selection at once, after which
 * RESULT_OK is set and the screen closes through finishBuBu.
 */
package hk.solrara.doctorfinder;

import android.content.Intent;
import android.os.Bundle;

import hk.solrara.doctorfinder.fragment.SelectDistrictFragment;

import java.util.ArrayList;

public class SelectDistrictActivity extends BuBuActivity
                                    implements SelectDistrictFragment.OnDistrictSelectedListener {
    // globals
    public static final String SELECTED_ITEMS = "selected_district_items";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTitle(R.string.title_activity_select_district);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_district);
        final Intent intent = this.getIntent();
        // getStringArrayExtra returns null when the caller put no array, so the fragment may
        // receive null as its starting selection.
        String[] districts = intent.getStringArrayExtra(SELECTED_ITEMS);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SelectDistrictFragment(this, districts)).commit();
        }
    }

    @Override
    public void onDistrictSelected(ArrayList<String> selectedDistrict) {
        Intent data = new Intent();
        // The same key carries a String array in and an ArrayList back out, so the caller must
        // read the result as a list, not as an array.
        data.putExtra(SELECTED_ITEMS, selectedDistrict);
        setResult(RESULT_OK, data);
        finishBuBu();
    }

}
