package hk.solrara.doctorfinder;

import android.os.Bundle;

import hk.solrara.doctorfinder.fragment.ContactUsFragment;

/**
 * Host of the contact page when it is opened from the login screen.
 */
public class ContactUsActivity extends BuBuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(getString(R.string.menu_contact_us));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ContactUsFragment.newInstance(0, getString(R.string.menu_contact_us)))
                    .commit();
        }
    }

}
