/*
 * Second step of the service picker, started by SelectServiceActivity with result forwarding. On
 * selection it reads the service name from its own launch intent and returns that name and the
 * chosen specialty together with RESULT_OK, so the original caller gets both in one result.
 */
package hk.solrara.doctorfinder;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import hk.solrara.doctorfinder.fragment.SelectSpecialtyFragment;

public class SelectSpecialtyActivity extends BuBuActivity
                                     implements SelectSpecialtyFragment.OnSpecialtySelectedListener {
    // globals
    public static final String SELECTED_ITEM = "selected_specialty_item";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTitle(R.string.title_activity_select_specialty);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_specialty);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, SelectSpecialtyFragment.newInstance(this)).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.select_specialty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSpecialtySelected(int position, String specialty) {
        final Intent intent = this.getIntent();
        // Reads the service name that SelectServiceActivity put under its own key. This is null if
        // the activity was launched without that extra.
        String service = intent.getStringExtra(SelectServiceActivity.SELECTED_ITEM);
        Intent data = new Intent();
        data.putExtra(SelectServiceActivity.SELECTED_ITEM, service);
        // The two keys differ ("selected_service_item" versus "selected_specialty_item"), so the
        // service and the specialty do not overwrite each other in the result.
        data.putExtra(SELECTED_ITEM, specialty);
        setResult(RESULT_OK, data);
        finishBuBu();
    }

}
