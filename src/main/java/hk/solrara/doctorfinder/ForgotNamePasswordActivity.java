/*
 * Shows the forgot-name-or-password screen by setting its title and placing a
 * ForgotNamePasswordFragment in the layout's container.
 */
package hk.solrara.doctorfinder;

import android.os.Bundle;

import hk.solrara.doctorfinder.fragment.ForgotNamePasswordFragment;

public class ForgotNamePasswordActivity extends BuBuActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(getString(R.string.title_activity_forgot_name_password));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_name_password);
        // The fragment is added only on first creation; on recreation the fragment manager
        // restores the existing one, so no duplicate is stacked.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ForgotNamePasswordFragment())
                    .commit();
        }
    }

}
