/*
 * Runs the screen shown when no user is logged in. onCreate hands off to startBuBuHome if
 * isLoggedIn() is true; otherwise it sets up the navigation drawer, starts the first-launch terms
 * and coach-mark checks, and commits a LoginFragment to the container. A drawer selection maps the
 * chosen menu item's id to a fragment replacement or an activity launch, and a back-stack listener
 * calls restoreActionBar after each fragment change to reapply the title stored by
 * onSectionAttached and the drawer toggle button. Terms agreement and whether the account coach
 * mark has been seen are kept as booleans in the default shared preferences, and the coach mark
 * check runs only after the terms are accepted.
 */
package hk.solrara.doctorfinder;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;

import hk.solrara.doctorfinder.fragment.BupaNewsFragment;
import hk.solrara.doctorfinder.fragment.ContactUsFragment;
import hk.solrara.doctorfinder.fragment.DisclaimerFragment;
import hk.solrara.doctorfinder.fragment.DummyFragment;
import hk.solrara.doctorfinder.fragment.HomelessNavigationDrawerFragment;
import hk.solrara.doctorfinder.fragment.LoginFragment;
import hk.solrara.doctorfinder.fragment.NavigationDrawerFragment;
import hk.solrara.doctorfinder.util.AlertDialogFactory;
import hk.solrara.doctorfinder.util.LocaleHelper;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.DrawerLayout;
import org.holoeverywhere.widget.TextView;

public class HomelessActivity extends BuBuActivity
        implements  NavigationDrawerFragment.NavigationDrawerCallbacks {
    // globals
    public static final String PREF_AGREED_TERMS = "pref_agreed_terms";
    /**
     * Set to true only when the account coach mark is dismissed, so closing the screen before
     * dismissal shows the hint again on the next launch.
     */
    public static final String PREF_ACCOUNT_COACH_SEEN = "pref_account_coach_seen";

    ArrayList<Integer> mCoachMarkList;

    // navigation drawer
    private HomelessNavigationDrawerFragment mHomelessNavigationDrawerFragment;

    // action bar
    private CharSequence mTitle;

    //aq
    AQuery aq;

    /**
     * Set at the end of the logged-out path in onCreate. The first later selection of the item
     * with id 0 clears it and is otherwise ignored, so the login fragment already committed by
     * onCreate is not replaced by a second copy.
     */
    boolean launched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_homeless);

        // On the logged-in path the drawer fragment is never looked up and stays null, which is
        // why the drawer callback and onCreateOptionsMenu check it for null.
        if (isLoggedIn()) {
            startBuBuHome(getIntent().getExtras());
        } else {
            mHomelessNavigationDrawerFragment = (HomelessNavigationDrawerFragment)
                    getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            mTitle = getTitle();

            // Set up the drawer.
            mHomelessNavigationDrawerFragment.setUp(
                    R.id.navigation_drawer,
                    (DrawerLayout) findViewById(R.id.drawer_layout));

            // The terms dialog is shown before the login fragment is committed, and it cannot be
            // cancelled, so the user must agree or quit first.
            showTermsAndCoachMarkWhenFirstLaunch();

            // Each push or pop of the back stack resets the custom action bar, so the title and
            // toggle button follow the fragment now in the container.
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    HomelessActivity.this.restoreActionBar();
                }
            });

            // This first login fragment is not added to the back stack, so it is the base of the
            // container that later entries pop back to.
            Fragment fragment = LoginFragment.newInstance(0, this.getString(R.string.menu_account));
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "login_fragment").commit();
            launched = true;
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(final int position, final String label) {
        // The switch runs on the UI thread 300 ms after the callback rather than inside it, so the
        // fragment change happens after the selection call returns.
        findViewById(android.R.id.content).postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle args = new Bundle();
                FragmentManager fm = getSupportFragmentManager();
                // update the main content by replacing fragments
                if (mHomelessNavigationDrawerFragment != null) {
                    // The item's id, not its position, picks the branch. For example, if the item
                    // at position 2 has id 6, the contact fragment is shown.
                    int fragmentId = mHomelessNavigationDrawerFragment.getNavigationMenuItems()[position].id;
                    Fragment fragment = null;
                    switch (fragmentId) {
                        case 0: // 我的帳戶
                            // Ignores the first account selection after onCreate (see launched);
                            // later ones push a fresh login fragment onto the back stack.
                            if (launched) {
                                launched = false;
                            } else {
                                fragment = LoginFragment.newInstance(0, HomelessActivity.this.getString(R.string.app_name));
                                fm.beginTransaction().replace(R.id.container, fragment, "login_fragment").addToBackStack(null).commit();
                            }
                            break;

                        case 6: // 聯絡我們
                            fragment = ContactUsFragment.newInstance(0, HomelessActivity.this.getString(R.string.menu_contact_us));
                            fm.beginTransaction().replace(R.id.container, fragment, "contactus_fragment").addToBackStack(null).commit();
                            break;

                        case 8: // BUPA發佈與新聞
                            fragment = BupaNewsFragment.newInstance(8, HomelessActivity.this.getString(R.string.menu_bupa_news));
                            fm.beginTransaction().replace(R.id.container, fragment, "bupa_news_fragment").addToBackStack(null).commit();
                            break;

                        // Toggles the locale and calls startBuBuHomeLess; no fragment is committed
                        // on this path.
                        case 9: // 語言選項
                            LocaleHelper.toggleLocale(HomelessActivity.this);
                            startBuBuHomeLess();
                            break;

                        // Opens CoachMarkActivity on top of this screen and also resets the
                        // container to a login fragment, so returning from the tutorial lands on
                        // login.
                        case 11: // 應用教學
                            Intent intent = new Intent(HomelessActivity.this, CoachMarkActivity.class);
                            HomelessActivity.this.startActivity(intent);

                            fragment = LoginFragment.newInstance(0, HomelessActivity.this.getString(R.string.app_name));
                            fm.beginTransaction().replace(R.id.container, fragment, "login_fragment").addToBackStack(null).commit();
                            break;

                        case 12: // 免責聲明
                            fragment = DisclaimerFragment.newInstance(0, HomelessActivity.this.getString(R.string.menu_disclaimer));
                            fm.beginTransaction().replace(R.id.container, fragment, "disclaimer_fragment").addToBackStack(null).commit();
                            break;

                        // As with the tutorial, the registration screen is opened with a slide
                        // animation while the container is reset to login underneath it.
                        case 14: // 登記
                            HomelessActivity.this.startActivity(new Intent(HomelessActivity.this.bubu(),
                                    RegistrationActivity.class));
                            HomelessActivity.this.overridePendingTransition(R.anim.slide_to_left, R.anim.fade_out);

                            fragment = LoginFragment.newInstance(0, HomelessActivity.this.getString(R.string.app_name));
                            fm.beginTransaction().replace(R.id.container, fragment, "login_fragment").addToBackStack(null).commit();
                            break;

                        // Any id without its own case shows a DummyFragment with section_number
                        // set to position + 1; position 4 gives 5. This fragment is committed
                        // without a tag.
                        default:
                            args.putInt("section_number", position + 1);
                            fragment = DummyFragment.newInstance(label, args);
                            fm.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                            break;
                    }
                }
            }
        }, 300);
    }

    /**
     * mTitle is updated before the view lookup, so even if the title view is not in the layout yet
     * and the NullPointerException is swallowed, a later restoreActionBar still applies the label.
     */
    public void onSectionAttached(int number, String label) {
        mTitle = label;
        try {
            ((org.holoeverywhere.widget.TextView)findViewById(R.id.ab_title)).setText(mTitle);
        } catch (NullPointerException e) {
            // View could not be ready yet
        }
    }

    /**
     * customizeActionbar runs first, then the title and the left button are set on top of it. The
     * button's click handler needs the drawer fragment from the logged-out path.
     */
    public void restoreActionBar() {
        customizeActionbar();

        ((org.holoeverywhere.widget.TextView) findViewById(R.id.ab_title)).setText(mTitle);

        // left button
        ImageButton left = (ImageButton)findViewById(R.id.ab_left_button);
        left.setImageResource(R.drawable.ic_drawer_toggle);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomelessNavigationDrawerFragment.toggleDrawer();
            }
        });
    }

    /**
     * When there is no drawer fragment or the drawer is closed, no menu is inflated here; the
     * custom bar is restored and true is returned. Only an open drawer defers to the superclass.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean handled = true;
        if (mHomelessNavigationDrawerFragment == null){
            restoreActionBar();
        } else if (!(mHomelessNavigationDrawerFragment.isDrawerOpen())) {
            restoreActionBar();
        } else {
            handled = super.onCreateOptionsMenu(menu);
        }

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings:
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the terms dialog only while PREF_AGREED_TERMS is false, and chains to the coach mark
     * check either after agreement or right away when the terms were already accepted.
     */
    private void showTermsAndCoachMarkWhenFirstLaunch() {
        final SharedPreferences sharedPref = getDefaultSharedPreferences();
        final SharedPreferences.Editor editor = sharedPref.edit();

        boolean showTerms = !sharedPref.getBoolean(PREF_AGREED_TERMS, false);

        if (showTerms) {
            final View content = getLayoutInflater().inflate(R.layout.partial_login_terms);
            final CheckBox checkBoxView = (CheckBox) content.findViewById(R.id.login_terms_agree);
            // The box starts checked, so pressing next counts as agreement unless the user
            // unchecks it.
            checkBoxView.setChecked(true);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // disclaimer popup
            aq = new AQuery(content);
            aq.id(R.id.disclaimer_link).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.disclaimer_link)));
                    startActivity(browserIntent);
                }
            });

            builder.setTitle(R.string.login_terms).setView(content).setCancelable(false)
                    .setPositiveButton(R.string.login_terms_next, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Only the agree path calls dismiss; with the box unchecked, a
                            // blocking message is shown and nothing is saved.
                            if (checkBoxView.isChecked()) {
                                editor.putBoolean(HomelessActivity.PREF_AGREED_TERMS, true);
                                // The flag is committed before the dialog closes and before the
                                // coach mark check, which reads the same preferences.
                                editor.commit();

                                dialog.dismiss();

                                showAccountCoachMarkWhenNotSeen();

                            } else {
                                AlertDialogFactory.showBlockingOK(HomelessActivity.this, getString(R.string.tnc_you_need_to_agree), null);
                            }
                        }
                    })
                    .setNegativeButton(R.string.login_terms_quit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Quitting finishes the activity without saving anything, so the
                            // dialog appears again on the next launch.
                            HomelessActivity.this.finish();
                        }
                    });

            builder.setButtonBehavior(AlertDialog.DISMISS_ON_NEUTRAL);

            final AlertDialog alert = builder.create();

            alert.show();

        } else {
            // Terms were accepted earlier, so this goes straight to the coach mark check.
            showAccountCoachMarkWhenNotSeen();
        }
    }

    /**
     * Shows the account hint only while PREF_ACCOUNT_COACH_SEEN is false. The editor is captured
     * here and written only from the dismiss callback.
     */
    private void showAccountCoachMarkWhenNotSeen() {
        final SharedPreferences sharedPref = getDefaultSharedPreferences();
        final SharedPreferences.Editor editor = sharedPref.edit();

        if (!sharedPref.getBoolean(PREF_ACCOUNT_COACH_SEEN, false)) {
            showCoachMark(R.drawable.hint_account, new OnCoachMarkDismissListener() {
                @Override
                public void onCoachMarkDismiss(View v) {
                    editor.putBoolean(HomelessActivity.PREF_ACCOUNT_COACH_SEEN, true);
                    editor.commit();
                }
            });
        }
    }

    /**
     * Passing false locks the drawer and disables the left action bar button; passing true
     * reverses both. This needs the drawer fragment from the logged-out path.
     */
    public void setScreenClickable(boolean clickable) {
        mHomelessNavigationDrawerFragment.setDrawerLocked(!clickable);
        this.findViewById(R.id.ab_left_button).setEnabled(clickable);
    }
}
