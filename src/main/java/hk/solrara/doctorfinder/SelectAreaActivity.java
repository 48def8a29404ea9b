/*
 * Hosts a SelectAreaFragment and returns the area the user picks to the caller as an activity
 * result. onAreaSelected puts area.Area under SELECTED_ITEM and area.id under SELECTED_AREA_ID,
 * sets RESULT_OK and closes through finishBuBu.
 */
package hk.solrara.doctorfinder;

import android.content.Intent;
import android.os.Bundle;

import hk.solrara.doctorfinder.fragment.SelectAreaFragment;
import hk.solrara.doctorfinder.model.Area;

public class SelectAreaActivity extends BuBuActivity implements SelectAreaFragment.OnAreaSelectedListener {
    // globals
    public static final String SELECTED_MEMBER_DETAIL_ID = "selected_member_detail_id";
    public static final String SELECTED_ITEM = "selected_area_item";
    public static final String SELECTED_AREA_ID = "selected_area_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTitle(R.string.title_activity_select_area);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area);
        // The fragment is added only on a fresh start; when the activity is recreated, the
        // fragment manager restores the existing one, which avoids a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SelectAreaFragment(this)).commit();
        }
    }

    @Override
    public void onAreaSelected(Area area) {
        Intent data = new Intent();
        data.putExtra(SELECTED_ITEM, area.Area);
        data.putExtra(SELECTED_AREA_ID, area.id);
        setResult(RESULT_OK, data);
        finishBuBu();
    }
}
