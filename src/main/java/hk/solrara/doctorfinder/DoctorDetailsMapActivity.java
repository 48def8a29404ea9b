package hk.solrara.doctorfinder;

import android.content.Intent;
import android.os.Bundle;

import hk.solrara.doctorfinder.fragment.DoctorDetailsMapFragment;

/**
 * Map of one address. The layout holds the map (R.id.map); the address row goes into
 * R.id.container, built from the "address" (String[]), "latitude" and "longitude" (String)
 * extras.
 */
public class DoctorDetailsMapActivity extends BuBuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(getString(R.string.title_activity_doctor_details_map));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_details_map);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new DoctorDetailsMapFragment(
                            intent.getStringArrayExtra("address"),
                            intent.getStringExtra("latitude"),
                            intent.getStringExtra("longitude")))
                    .commit();
        }
    }

}
