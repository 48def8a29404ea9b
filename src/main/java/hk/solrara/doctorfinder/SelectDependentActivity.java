/*
 * Hosts a SelectDependentFragment and returns the chosen member to the caller. Selection sets
 * RESULT_OK and closes through finishBuBu.
 */
package hk.solrara.doctorfinder;

import android.content.Intent;
import android.os.Bundle;

import hk.solrara.doctorfinder.fragment.SelectDependentFragment;
import hk.solrara.doctorfinder.model.Member;

public class SelectDependentActivity extends BuBuActivity
                                                    implements SelectDependentFragment.OnDependentSelectedListener {
    public static final String SELECTED_ITEM = "selected_dependent_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTitle(getString(R.string.title_activity_select_dependent));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dependent);
        // Added only on a fresh start, so a recreated activity keeps the restored fragment instead
        // of stacking another.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new SelectDependentFragment(this)).commit();
        }
    }

    @Override
    public void onDependentSelected(Member member) {
        Intent data = new Intent();
        // Only member.id is returned under SELECTED_ITEM; the caller must look the member up again
        // from that id.
        data.putExtra(SELECTED_ITEM, member.id);
        setResult(RESULT_OK, data);
        finishBuBu();
    }
}
