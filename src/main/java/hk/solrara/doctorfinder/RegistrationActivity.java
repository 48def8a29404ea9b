package hk.solrara.doctorfinder;

import android.os.Bundle;

import hk.solrara.doctorfinder.fragment.RegistrationFragment;

/**
 * Host of the first-time registration form.
 */
public class RegistrationActivity extends BuBuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(getString(R.string.login_new_register));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        // Only on first creation; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new RegistrationFragment())
                    .commit();
        }
    }

}
