/*
 * Shows the sign-in form, checks that a username and password were entered, then makes two chained
 * server calls through the spice manager: a member-type check by username and, only if that
 * passes, the login itself. A successful login stores the member type and the credentials,
 * optionally remembers the username with the password encrypted in the default shared preferences,
 * and opens the home screen. onViewCreated reloads the remembered values, onStop wipes them when
 * the box is unchecked, and onResume starts the attempt again if isLoggingIn was still set. Screen
 * clicks stay disabled during an attempt and are restored on every failure path through
 * restoreLoadingView.
 */
package hk.solrara.doctorfinder.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.androidquery.AQuery;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;

import hk.solrara.doctorfinder.BupaNewsActivity;
import hk.solrara.doctorfinder.ContactUsActivity;
import hk.solrara.doctorfinder.ForgotNamePasswordActivity;
import hk.solrara.doctorfinder.HomelessActivity;
import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.RegistrationActivity;
import hk.solrara.doctorfinder.network.BuBuRequestListener;
import hk.solrara.doctorfinder.network.UserCheckMemberTypeRequest;
import hk.solrara.doctorfinder.network.UserCheckMemberTypeResponse;
import hk.solrara.doctorfinder.network.UserLoginRequest;
import hk.solrara.doctorfinder.network.UserLoginResponse;
import hk.solrara.doctorfinder.util.AES256Cipher;
import hk.solrara.doctorfinder.util.AlertDialogFactory;
import hk.solrara.doctorfinder.util.LocaleHelper;

import java.util.UUID;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

import roboguice.inject.InjectView;

@SuppressWarnings("deprecation")
public class LoginFragment extends BuBuFragment implements View.OnClickListener {
    // Values for username and password at the time of the login attempt.
    private String mUsername;
    private String mPassword;
    // UI references.
    @InjectView(R.id.email)
    EditText mUsernameView;
    @InjectView(R.id.password)
    EditText mPasswordView;
    @InjectView(R.id.status_message)
    TextView mLoginStatusMessageView;
    @InjectView(R.id.remember_me)
    CheckBox mRememberMe;

    /**
     * Set once an attempt starts and cleared when validation or either request fails. Success does
     * not clear it. onResume reads it to begin the attempt again.
     */
    private boolean isLoggingIn = false;

    /**
     * Key in the default shared preferences for the encrypted password. It is written only by
     * rememberMePlease and onStop.
     */
    public static final String PREF_REMEMBER_PASSWORD = "pref_remember_password";

    /**
     * Key for the remembered username. An empty value means nothing is remembered, and
     * onViewCreated then leaves the checkbox unchecked.
     */
    public static final String PREF_REMEMBER_USERNAME = "pref_remember_username";

    /**
     * Stores the section number and title in the arguments, but this fragment's onResume never
     * reads them and always reports section 0 with the app name.
     */
    public static Fragment newInstance(int sectionNumber, String title) {
        Fragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("section_label", title);
        fragment.setArguments(args);
        return fragment;
    }

    public static final String TAG = "login_fragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @InjectView(R.id.sign_in_button)
    Button mSignInButton;

    @InjectView(R.id.sign_up_button)
    Button mSignUpButton;

    @InjectView(R.id.forgot_name_password_button)
    Button mForgotNamePasswordButton;

    @InjectView(R.id.toggle_lang)
    TextView mToggleLang;

    /**
     * Injected from the same view id as mLoginStatusMessageView, so both fields refer to one view.
     * onViewCreated sets it to the login label, and attemptLogin later replaces that with the
     * signing-in text.
     */
    @InjectView(R.id.status_message)
    TextView mStatusMessageView;

    AQuery aq;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bubu().setSupportProgressBarIndeterminate(false);
        bubu().setSupportProgressBarIndeterminateVisibility(false);

        mStatusMessageView.setText(R.string.action_login);
        // Set up the login form.
        mPasswordView.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            public boolean onEditorAction(android.widget.TextView textView, int id, KeyEvent keyEvent) {
                // Pressing the keyboard action on the password field submits the form. Returning
                // true consumes the event, and any other action falls through to the default
                // handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        mSignInButton.setOnClickListener(this);
        mSignUpButton.setOnClickListener(this);
        mForgotNamePasswordButton.setOnClickListener(this);
        mToggleLang.setOnClickListener(this);

        // AQuery is bound to bubu() and finds the contact and news views by id there, so those
        // views must exist in that hierarchy for getView() to return something clickable.
        aq = new AQuery(bubu());
        aq.id(R.id.contact_us).getView().setOnClickListener(this);
        aq.id(R.id.bupa_news).getView().setOnClickListener(this);


        final SharedPreferences prefs = bubu().getDefaultSharedPreferences();
        // The presence of a remembered username alone decides the checkbox state. If decrypting
        // the stored password throws, the password field keeps its current text and the box is
        // still checked.
        if(prefs.getString(PREF_REMEMBER_USERNAME, "").length() > 0) {
            mUsernameView.setText(prefs.getString(PREF_REMEMBER_USERNAME, ""));
            // The password is kept encrypted; one that does not decrypt is left out.
            try {
                mPasswordView.setText(new AES256Cipher().decrypt(prefs.getString(PREF_REMEMBER_PASSWORD, ""), getString(R.string.aes256_key)));
            } catch (Exception e) {
                Log.e(TAG, "Remembered password cannot be read");
            }
            mRememberMe.setChecked(true);
        } else {
            mRememberMe.setChecked(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen with the box unchecked erases both remembered values, even if they
        // were saved earlier.
        if(!mRememberMe.isChecked()){
            SharedPreferences prefs = bubu().getDefaultSharedPreferences();

            Editor editor = prefs.edit();

            editor.putString(PREF_REMEMBER_USERNAME, "");
            editor.putString(PREF_REMEMBER_PASSWORD, "");

            // commit writes synchronously, so the wipe is on disk before onStop returns.
            editor.commit();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                // Exceptions from attemptLogin are only logged on this button path. The
                // keyboard-action path calls it without a catch.
                try {
                    attemptLogin();
                } catch (Exception e) {
                    Log.e(TAG, "Login got error");
                }
                break;
            case R.id.forgot_name_password_button:
                startForgotNamePasswordActivity();
                break;
            case R.id.sign_up_button:
                startRegisterActivity();
                break;
            case R.id.contact_us:
                startContactUsActivity();
                break;
            case R.id.bupa_news:
                startBupaNewsActivity();
                break;
            case R.id.toggle_lang:
                // The locale is switched first, and then startBuBuHomeLess is called on bubu().
                LocaleHelper.toggleLocale(bubu());
                bubu().startBuBuHomeLess();
                break;
        }
    }

    /**
     * Kept as fields holding the latest request of each kind. Every attempt replaces them.
     */
    UserCheckMemberTypeRequest mUserCheckMemberTypeRequest;
    UserLoginRequest mUserLoginRequest;


    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (missing fields), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {
        // Clicks are blocked first. Every exit must turn them back on: the validation failure
        // below does it directly, and every request failure does it through restoreLoadingView. A
        // successful login does not.
        bubuHomeLess().setScreenClickable(false);
        // Reset errors.
        mUsernameView.setError(null);
        mPasswordView.setError(null);


        // Store values at the time of the login attempt.
        mUsername = mUsernameView.getText().toString().replace("-", "");
        mPassword = mPasswordView.getText().toString();

        boolean cancel = false;
        // The password is checked before the username, so when both are empty focusView ends on
        // the username field, the first one in the form.
        View focusView = null;

        isLoggingIn = true;

        // Both username and password are required.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_login_password_required));
            focusView = mPasswordView;
            cancel = true;
            isLoggingIn = false;
        }
        if (TextUtils.isEmpty(mUsername)) {
            mUsernameView.setError(getString(R.string.error_login_user_required));
            focusView = mUsernameView;
            cancel = true;
            isLoggingIn = false;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
            bubuHomeLess().setScreenClickable(true);
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
            // The progress indicator shown here is hidden again only by restoreLoadingView.
            bubu().showProgress(true);

            // The first request needs only the hyphen-free username.
            mUserCheckMemberTypeRequest = new UserCheckMemberTypeRequest(mUsername);

            // No cache key and a zero duration are passed, so this check is sent to the server on
            // every attempt.
            bubu().getSpiceManager().execute(mUserCheckMemberTypeRequest, null, 0L,
                    new BuBuRequestListener<UserCheckMemberTypeResponse>(bubu(), false) {

                        @Override
                        public void onBubuRequestFailure(
                                UserCheckMemberTypeResponse result) {
                            super.onBubuRequestFailure(result);
                            // Both failure callbacks, the one with a response and the one with a
                            // SpiceException, end in restoreLoadingView, so the form becomes
                            // usable again.
                            restoreLoadingView();

                        }

                        @Override
                        public void onRequestFailure(SpiceException e) {
                            super.onRequestFailure(e);
                            restoreLoadingView();
                        }

                        @Override
                        public void onRequestSuccess(UserCheckMemberTypeResponse result) {
                            super.onRequestSuccess(result);
                        }

                        @Override
                        public void onBubuRequestSuccess(UserCheckMemberTypeResponse typeResult) {
                            // An ErrorCode of "999" ends the attempt with an OK dialog showing the
                            // hint_memno string. Any other code continues to the login.
                            if (typeResult.QueryResult.ErrorCode.equals("999")){
                                restoreLoadingView();
                                Log.d(getActivity().toString(), "UserCheckMemberTypeRequest Error");
                                AlertDialogFactory.showOK(getActivity(), getString(R.string.hint_memno));
                            } else {
                                Log.d(getActivity().toString(), "UserCheckMemberTypeRequest Success");

                                String memberType  = typeResult.MemberType;
                                // The member type is saved before the login is sent, so it stays
                                // stored even if the login then fails.
                                bubu().getCredentialHelper().saveMemberType(memberType);

                                // The login request is built from the same username and password
                                // as the check, plus the action bar context. A random UUID is used
                                // as its cache key, so a cached response from an earlier attempt
                                // is never matched.
                                mUserLoginRequest = new UserLoginRequest(mUsername, mPassword, getSupportActionBarContext());

                                // Cache lifetime of one week, in milliseconds.
                                bubu().getSpiceManager().execute(mUserLoginRequest, UUID.randomUUID().toString(), DurationInMillis.ONE_WEEK,
                                        new BuBuRequestListener<UserLoginResponse>(bubu(), false) {

                                            @Override
                                            public void onRequestSuccess(UserLoginResponse result) {
                                                super.onRequestSuccess(result);
                                            }

                                            @Override
                                            public void onBubuRequestSuccess(UserLoginResponse user) {
                                                Log.d(getActivity().toString(), "UserLoginRequest Success");
                                                // This runs before the credentials are saved and the
                                                // home screen opens. It uses mUsername and mPassword
                                                // as captured at the start of this attempt.
                                                rememberMePlease();

                                                saveCredential(
                                                        user.Member.id,
                                                        user.AuthKey,
                                                        user.Member.MemberNo,
                                                        user.Member.ViewMedpassList,
                                                        user.Member.ProductType);

                                                // Nothing here calls restoreLoadingView, so
                                                // isLoggingIn stays true and clicks stay disabled
                                                // until the next screen takes over.
                                                bubu().startBuBuHome();
                                            }

                                            @Override
                                            public void onBubuRequestFailure(
                                                    UserLoginResponse result) {
                                                super.onBubuRequestFailure(result);
                                                restoreLoadingView();

                                            }

                                            @Override
                                            public void onRequestFailure(SpiceException e) {
                                                super.onRequestFailure(e);
                                                restoreLoadingView();
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    /**
     * Undoes what attemptLogin set up: it hides the progress indicator, clears isLoggingIn and
     * re-enables screen clicks.
     */
    private final void restoreLoadingView(){
        bubu().showProgress(false);
        isLoggingIn = false;
        bubuHomeLess().setScreenClickable(true);
    }

    /**
     * Hands the member id, auth key, member number, ViewMedpassList flag and product type from the
     * login response to the credential helper.
     */
    private void saveCredential(int memberId, String authKey, String memberNumber, String viewMedpassList, String productType) {
        bubu().getCredentialHelper().saveCredential(memberId, authKey, memberNumber, viewMedpassList, productType);
    }

    private void startRegisterActivity() {
        bubu().startBuBu(new Intent(bubu(), RegistrationActivity.class));
    }

    public void startContactUsActivity() {
        bubu().startBuBu(new Intent(bubu(), ContactUsActivity.class));
    }

    public void startBupaNewsActivity() {
        bubu().startBuBu(new Intent(bubu(), BupaNewsActivity.class));
    }

    private void startForgotNamePasswordActivity() {
        bubu().startBuBu(new Intent(bubu(), ForgotNamePasswordActivity.class));
    }

    /**
     * Called only after a successful login. With the box checked, the username is stored as typed
     * minus hyphens, and the password is stored encrypted with the key from the aes256_key string
     * resource. If encryption throws, an empty password is stored next to the username. With the
     * box unchecked, both values are blanked.
     */
    public void rememberMePlease(){
        SharedPreferences prefs = bubu().getDefaultSharedPreferences();

        Editor editor = prefs.edit();

        if(mRememberMe.isChecked()){
            editor.putString(PREF_REMEMBER_USERNAME, mUsername);
            // Kept encrypted, never as plain text.
            try {
                editor.putString(PREF_REMEMBER_PASSWORD, new AES256Cipher().encrypt(mPassword, getString(R.string.aes256_key)));
            } catch (Exception e) {
                editor.putString(PREF_REMEMBER_PASSWORD, "");
            }
        } else {
            editor.putString(PREF_REMEMBER_USERNAME, "");
            editor.putString(PREF_REMEMBER_PASSWORD, "");
        }

        editor.commit();
    }

    /**
     * Always reports section 0 with the app name to a HomelessActivity host. If an attempt was
     * still flagged, the flag is cleared and attemptLogin runs again from the current field text,
     * starting over with the member-type check.
     */
    public void onResume(){
        super.onResume();
        if (getActivity() instanceof HomelessActivity){
            ((HomelessActivity) getActivity()).onSectionAttached(0, getString(R.string.app_name));
        }

        if(isLoggingIn){
            isLoggingIn = false;
            attemptLogin();
        }
    }
}
