package hk.solrara.doctorfinder;

import android.os.Bundle;

import hk.solrara.doctorfinder.fragment.DoctorDetailsFragment;

/**
 * Host of one doctor's details. The fragment reads the "provider_id" extra of this intent.
 */
public class DoctorDetailsActivity extends BuBuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(getString(R.string.title_activity_doctor_details));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new DoctorDetailsFragment())
                    .commit();
        }
    }

}
