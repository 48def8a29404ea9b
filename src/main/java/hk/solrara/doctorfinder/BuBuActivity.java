package hk.solrara.doctorfinder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.google.inject.Key;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.ormlite.RoboSpiceDatabaseHelper;

import hk.solrara.doctorfinder.network.SpiceService;
import hk.solrara.doctorfinder.util.CredentialHelper;
import hk.solrara.doctorfinder.util.LocaleHelper;

import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.app.Activity;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

/**
 * Base of every screen: RoboGuice view injection, the RoboSpice manager, the database helper,
 * the stored credential, the progress view, the coach mark overlay and the screen transitions.
 */
public class BuBuActivity extends Activity implements RoboContext {
    private static final String TAG = "BuBuActivity";

    private final HashMap<Key<?>, Object> mScopedObjects = new HashMap<Key<?>, Object>();

    private final SpiceManager mSpiceManager = new SpiceManager(SpiceService.class);

    private RoboSpiceDatabaseHelper mDbHelper;

    private CredentialHelper mCredentialHelper;

    /**
     * Told when the full-screen coach mark is tapped away; v is the removed overlay.
     */
    public interface OnCoachMarkDismissListener {
        void onCoachMarkDismiss(View v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved language must be in place before any layout or string is read.
        LocaleHelper.setDefaultLocale(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after every setContentView, so the @InjectView fields see the new layout.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        RoboInjector injector = RoboGuice.getInjector(this);
        injector.injectMembersWithoutViews(this);
        injector.injectViewMembers(this);
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return mScopedObjects;
    }

    @Override
    protected void onStart() {
        // Started before the fragments start, so their first requests are served.
        if (!mSpiceManager.isStarted()) {
            mSpiceManager.start(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
        super.onStop();
    }

    public SpiceManager getSpiceManager() {
        return mSpiceManager;
    }

    /**
     * One helper per activity, opened on first use.
     */
    public RoboSpiceDatabaseHelper getDbhelper() {
        if (mDbHelper == null) {
            mDbHelper = SpiceService.getDatabaseHelper(getApplication());
        }
        return mDbHelper;
    }

    public CredentialHelper getCredentialHelper() {
        if (mCredentialHelper == null) {
            mCredentialHelper = new CredentialHelper(this);
        }
        return mCredentialHelper;
    }

    /**
     * Logged in while an auth key is stored.
     */
    public boolean isLoggedIn() {
        return getCredentialHelper().getAuthKey().length() > 0;
    }

    /**
     * Shows or hides the first R.id.progress_status view of the screen.
     */
    public void showProgress(boolean show) {
        View progress = findViewById(R.id.progress_status);
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void startBuBu(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_to_left, R.anim.fade_out);
    }

    public void finishBuBu() {
        finish();
        overridePendingTransition(R.anim.slide_to_left, R.anim.fade_out);
    }

    public void startBuBuHome() {
        startBuBuHome(null);
    }

    /**
     * Opens HomeActivity as the only screen of a new task, with the given extras.
     */
    public void startBuBuHome(Bundle extras) {
        Intent intent = new Intent(this, HomeActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startAsOnlyScreen(intent);
    }

    /**
     * Opens HomelessActivity as the only screen of a new task. A logged-in user is sent on from
     * there to HomeActivity.
     */
    public void startBuBuHomeLess() {
        startAsOnlyScreen(new Intent(this, HomelessActivity.class));
    }

    private void startAsOnlyScreen(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_to_left, R.anim.fade_out);
        finish();
    }

    /**
     * The server rejected the auth key: the login is dropped and the user goes back to login.
     */
    public void handleSessionTimeout() {
        getCredentialHelper().clearCredential();
        startBuBuHomeLess();
    }

    /**
     * Lays the image over the whole window. A tap removes it, then the listener is told.
     */
    public void showCoachMark(int drawable, final OnCoachMarkDismissListener listener) {
        final ViewGroup root = (ViewGroup) getWindow().getDecorView();
        final ImageView coachMark = new ImageView(this);
        coachMark.setId(R.id.coach_mark);
        coachMark.setImageResource(drawable);
        coachMark.setScaleType(ImageView.ScaleType.FIT_XY);
        coachMark.setClickable(true);
        coachMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(v);
                if (listener != null) {
                    listener.onCoachMarkDismiss(v);
                }
            }
        });
        root.addView(coachMark, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Analytics stand-in: the event is logged with the current API language.
     */
    public void trackEventWithLanguage(String category, String action) {
        Log.i(TAG, "event " + category + " / " + action + " / " + LocaleHelper.getApiLang());
    }

    /**
     * Replaces the action bar's title and home with the custom view (R.id.ab_title and
     * R.id.ab_left_button). It is set once; later calls keep the same view.
     */
    public void customizeActionbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        if (actionBar.getCustomView() == null) {
            actionBar.setCustomView(R.layout.actionbar_custom);
        }
    }

    public BuBuActivity bubu() {
        return this;
    }
}
