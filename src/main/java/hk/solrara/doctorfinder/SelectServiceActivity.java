/*
 * First step of a two-screen picker. The user chooses a service type; if its only specialty is
 * listed in the not_available string array, the service name is returned at once. Otherwise
 * SelectSpecialtyActivity is started with the service name and id and
 * FLAG_ACTIVITY_FORWARD_RESULT, and this activity finishes, so the specialty screen's result goes
 * straight to the activity that opened this one.
 */
package hk.solrara.doctorfinder;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import hk.solrara.doctorfinder.fragment.SelectServiceFragment;
import hk.solrara.doctorfinder.model.ServiceType;
import hk.solrara.doctorfinder.model.Specialty;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectServiceActivity extends BuBuActivity 
                                   implements SelectServiceFragment.SelectServiceDelegate {
    // globals
    public static final String SELECTED_ITEM = "selected_service_item";
    public static final String SELECTED_SERVICE_TYPE_ID = "selected_service_type_id";
    public static final String SELECTED_MEMBER_DETAIL_ID = "selected_member_id";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTitle(R.string.title_activity_select_service);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_service);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, SelectServiceFragment.newInstance(this)).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.select_service, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void selectService(ServiceType service) {
        Intent data = new Intent();
        ArrayList<Specialty> specialties = new ArrayList<Specialty>(service.Specialties);
        // A service with exactly one specialty whose name appears in not_available skips the
        // second step. A service with two specialties always goes on to specialty selection, even
        // if both are in that list.
        if (specialties.size() == 1) {
            ArrayList<String> na = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_available)));
            if (na.contains(specialties.get(0).Specialty)) {
                // On this early path the result holds only the service name under SELECTED_ITEM,
                // with no specialty extra.
                data.putExtra(SelectServiceActivity.SELECTED_ITEM, service.ServiceType);
                setResult(RESULT_OK, data);
                finish();
                return;
            }
        }
        // An empty RESULT_OK is set before the handoff; the forwarded specialty screen then
        // supplies its own result.
        setResult(RESULT_OK, data);
        final Intent intent = new Intent(this, SelectSpecialtyActivity.class);
        // Forwarding makes SelectSpecialtyActivity answer this activity's caller directly, which
        // works because this activity finishes right after starting it.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra(SELECTED_ITEM, service.ServiceType);
        intent.putExtra(SELECTED_SERVICE_TYPE_ID, service.id);
        startBuBu(intent);
        finish();
    }

}
