/*
 * Drives a two-stage sign-up form. The member number is typed as two 8-character halves and
 * verified first: a member-type request runs, then a registered-check request. Only a success of
 * the second request unlocks the date of birth, username, password, retype and email fields and
 * the register button. Each field is checked when it loses focus, and all fields are checked
 * again, in form order, on the register tap, which then builds the request body and sends the
 * registration. Every validation failure goes through one modal error dialog, and the shared
 * mShowingSomeErrorElse flag stops focus changes from starting further checks while that dialog is
 * being handled.
 */
package hk.solrara.doctorfinder.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.google.api.client.util.GenericData;
import com.octo.android.robospice.persistence.DurationInMillis;

import hk.solrara.doctorfinder.ForgotNamePasswordActivity;
import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.network.BuBuRequestListener;
import hk.solrara.doctorfinder.network.CheckRegisteredRequest;
import hk.solrara.doctorfinder.network.CheckRegisteredResponse;
import hk.solrara.doctorfinder.network.UserCheckMemberTypeRequest;
import hk.solrara.doctorfinder.network.UserCheckMemberTypeResponse;
import hk.solrara.doctorfinder.network.UserRegisterRequest;
import hk.solrara.doctorfinder.network.UserRegistrationResponse;
import hk.solrara.doctorfinder.util.AlertDialogFactory;
import hk.solrara.doctorfinder.util.DatePickerFragment;
import hk.solrara.doctorfinder.util.L;

import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;

import roboguice.inject.InjectView;

/**
 * Acts as its own click and focus listener, and both callbacks dispatch on the view id, so a view
 * only reaches its case once a listener has been set on it in this class.
 */
public class RegistrationFragment extends BuBuFragment implements
        View.OnClickListener, View.OnFocusChangeListener {
    @InjectView(R.id.register_button)
    Button mRegisterButton;

    @InjectView(R.id.member_number_left)
    EditText mInputMemberNumberLeft;

    @InjectView(R.id.member_number_right)
    EditText mInputMemberNumberRight;

    @InjectView(R.id.date_of_birth)
    EditText mInputDOB;

    @InjectView(R.id.bupa_active_id_hint)
    View mBupaActiveIdHint;

    @InjectView(R.id.password_hint)
    View mPasswordHint;

    @InjectView(R.id.username)
    EditText mInputUsername;

    @InjectView(R.id.password)
    EditText mInputPassword;

    @InjectView(R.id.retype_password)
    EditText mInputRetypePassword;

    @InjectView(R.id.email)
    EditText mInputEmail;

    @InjectView(R.id.verify_button)
    Button mVerifyButton;

    @InjectView(R.id.password_hint1)
    View mPasswordHint1;

    @InjectView(R.id.member_number_hint)
    View mMemberNumberHint;

    @InjectView(R.id.dob_hint)
    View mDOBHint;

    @InjectView(R.id.email_hint)
    View mEmailHint;

    /**
     * Holds the registered-check request from the latest verify tap that passed the member-type
     * step; each such tap replaces it.
     */
    CheckRegisteredRequest mRequest;

    /**
     * Set when an error dialog is requested and cleared once its OK button has moved focus back to
     * the faulty field. While it is set, onFocusChange skips every check, so one error cannot set
     * off a chain of dialogs as focus shifts.
     */
    boolean mShowingSomeErrorElse = false;
    private static final String DATE_PATTERN = "^(0?[1-9]|[12][0-9]|3[01])/(0?[1-9]|1[012])/((19|20)\\d\\d)$";
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Bound to the inflated root in onViewCreated. The enable and disable helpers look up labels
     * through it, so it must be set before either helper runs.
     */
    AQuery aq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration, container,
                false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        aq = new AQuery(view);

        // Only the left half has working logic: its watcher moves focus to the right half once
        // eight characters are in.
        mInputMemberNumberLeft
                .addTextChangedListener(new MemberNumberLeftTextWatcher());
        mInputMemberNumberRight
                .addTextChangedListener(new MemberNumberRightTextWatcher());

        // At this point only the two member-number halves validate on focus loss; the later fields
        // get their focus listeners when verification succeeds.
        mInputMemberNumberLeft.setOnFocusChangeListener(this);
        mInputMemberNumberRight.setOnFocusChangeListener(this);

        mMemberNumberHint.setOnClickListener(this);
        mDOBHint.setOnClickListener(this);
        mBupaActiveIdHint.setOnClickListener(this);
        mPasswordHint.setOnClickListener(this);
        mEmailHint.setOnClickListener(this);
        mPasswordHint1.setOnClickListener(this);
        mVerifyButton.setOnClickListener(this);

        // Runs last because it needs aq, and it leaves the form locked until the member number is
        // verified.
        disableFieldsBeforeVerified();
    }

    /**
     * Called only from the registered-check success. Focus listeners make the later fields
     * validate on focus loss, a click on the date field opens the picker, and the register button
     * starts answering taps. The labels switch to the normal grey. The date field is never passed
     * to setEnabled; its listeners alone gate it.
     */
    private void enableFieldsAfterVerified() {
        mInputDOB.setOnFocusChangeListener(this);
        mInputDOB.setOnClickListener(this);
        mInputUsername.setOnFocusChangeListener(this);
        mInputUsername.setEnabled(true);

        mInputPassword.setOnFocusChangeListener(this);
        mInputPassword.setEnabled(true);
        mInputRetypePassword.setOnFocusChangeListener(this);
        mInputRetypePassword.setEnabled(true);

        mInputEmail.setOnFocusChangeListener(this);
        mInputEmail.setEnabled(true);
        mRegisterButton.setOnClickListener(this);

        aq.id(R.id.label_dob).textColor(
                bubu().getResources().getColor(R.color.grey_text));
        aq.id(R.id.date_of_birth).getEditText().setHintTextColor(bubu().getResources()
                .getColor(R.color.grey_text));
        aq.id(R.id.label_email).textColor(
                bubu().getResources().getColor(R.color.grey_text));
        aq.id(R.id.label_password).textColor(
                bubu().getResources().getColor(R.color.grey_text));
        aq.id(R.id.label_retype_password).textColor(
                bubu().getResources().getColor(R.color.grey_text));
        aq.id(R.id.label_bupa_active_id).textColor(
                bubu().getResources().getColor(R.color.grey_text));
    }

    /**
     * Mirrors enableFieldsAfterVerified. It clears the same listeners so taps and focus loss do
     * nothing, disables the text fields and dims the labels to light grey. The register button
     * stays visible, but its taps are ignored while its listener is null.
     */
    private void disableFieldsBeforeVerified() {
        mInputDOB.setOnFocusChangeListener(null);
        mInputDOB.setOnClickListener(null);
        mInputUsername.setOnFocusChangeListener(null);
        mInputUsername.setEnabled(false);
        mInputPassword.setOnFocusChangeListener(null);
        mInputPassword.setEnabled(false);
        mInputRetypePassword.setOnFocusChangeListener(null);
        mInputRetypePassword.setEnabled(false);
        mInputEmail.setOnFocusChangeListener(null);
        mInputEmail.setEnabled(false);
        mRegisterButton.setOnClickListener(null);

        aq.id(R.id.label_dob).textColor(
                bubu().getResources().getColor(R.color.light_grey));
        aq.id(R.id.date_of_birth).getEditText().setHintTextColor(bubu().getResources()
                .getColor(R.color.light_grey));
        aq.id(R.id.label_email).textColor(
                bubu().getResources().getColor(R.color.light_grey));
        aq.id(R.id.label_password).textColor(
                bubu().getResources().getColor(R.color.light_grey));
        aq.id(R.id.label_retype_password).textColor(
                bubu().getResources().getColor(R.color.light_grey));
        aq.id(R.id.label_bupa_active_id).textColor(
                bubu().getResources().getColor(R.color.light_grey));
    }

    /**
     * Passes while the right half holds focus, so moving from the left half to the right one
     * raises no error. Otherwise the text must be exactly 8 characters: 7 characters fails and
     * shows the invalid-details dialog.
     */
    private boolean validateMemberNumberLeft() {
        boolean validMemberNumberLeft = true;
        String memberNumberLeft = mInputMemberNumberLeft.getText().toString();
        if (mInputMemberNumberRight.isFocused() == false
                && memberNumberLeft.length() != 8) {
            validMemberNumberLeft = false;
            showErrorAndRequestFocus(mInputMemberNumberLeft,
                    getString(R.string.error_register_invalid_details));
        }
        return validMemberNumberLeft;
    }

    /**
     * Same rule as the left half, mirrored: the check is skipped while the left half has focus and
     * otherwise demands exactly 8 characters.
     */
    private boolean validateMemberNumberRight() {
        boolean validMemberNumberRight = true;
        String memberNumberRight = mInputMemberNumberRight.getText()
                .toString();
        if (mInputMemberNumberLeft.isFocused() == false
                && memberNumberRight.length() != 8) {
            validMemberNumberRight = false;
            showErrorAndRequestFocus(mInputMemberNumberRight,
                    getString(R.string.error_register_invalid_details));
        }
        
        return validMemberNumberRight;
    }

    /**
     * Runs on the verify tap and does nothing unless both halves hold exactly 8 characters. The
     * member-type request goes first, uncached, with a null key and zero duration. Error code 999
     * shows the member-number hint instead of continuing. Otherwise the member type is saved and
     * the registered-check request follows on the same 16-character number. The second call is
     * made inside the first call's success, so the two always run in this order.
     */
    private void checkRegistrated() {
        final String textLeft = mInputMemberNumberLeft.getText().toString();
        final String textRight = mInputMemberNumberRight.getText().toString();
        if (textLeft.length() == 8 && textRight.length() == 8) {
            bubu().showProgress(true);

            UserCheckMemberTypeRequest userCheckMemberTypeRequest = new UserCheckMemberTypeRequest(
                    textLeft + textRight);

            bubu().getSpiceManager().execute(
                    userCheckMemberTypeRequest, null, 0L,
                    new BuBuRequestListener<UserCheckMemberTypeResponse>(bubu()) {
                        @Override
                        public void onBubuRequestSuccess(
                                UserCheckMemberTypeResponse result) {
                            if(result.QueryResult.ErrorCode.equals("999")){
                            	AlertDialogFactory.showOK(getActivity(),
                            			getString(R.string.hint_memno));
                            }else{                            	
                                bubu().showProgress(true);
                                String memberType = result.MemberType;
                                bubu().getCredentialHelper()
                                        .saveMemberType(memberType);
    
                                mRequest = new CheckRegisteredRequest(textLeft
                                        + textRight);
                                // A new random key on each check, so no cached answer from an
                                // earlier check is reused.
                                String cacheKey = UUID.randomUUID()
                                        .toString();
    
                                bubu().getSpiceManager()
                                        .execute(
                                                mRequest,
                                                cacheKey,
                                                DurationInMillis.ONE_MINUTE,
                                                new BuBuRequestListener<CheckRegisteredResponse>(
                                                        bubu()) {
    
                                                    @Override
                                                    public void onBubuRequestSuccess(
                                                            CheckRegisteredResponse result) {
                                                        // Success here means the number may go on to
                                                        // register, so the rest of the form is unlocked.
                                                        enableFieldsAfterVerified();
                                                    }
    
                                                    @Override
                                                    public void onBubuRequestFailure(
                                                            CheckRegisteredResponse result) {
                                                        // Failure shows the server's message with
                                                        // forgot-password and login choices.
                                                        showMemberRegisteredDialog(result.QueryResult.ErrorMsg);
                                                    }
                                                });                            	
                            }

                        }
                    });

        }

    }

    /**
     * Accepts 8 to 16 characters inclusive that contain a digit, an uppercase letter and a
     * lowercase letter. For example, Abcdefg1 passes, abcdefg1 fails on case and Abcdef1 fails on
     * length. Both failure paths show the same username error.
     */
    private boolean validateUsername() {
        boolean validUsername = false;
        String username = mInputUsername.getText().toString();
        if (username.length() > 16 || username.length() < 8) {
            showErrorAndRequestFocus(mInputUsername,
                    getString(R.string.error_register_username));

        } else {
            if (checkContainsAtLeastOneDigitOneUpperAndOneLowercaseLetter(username) == false) {
                showErrorAndRequestFocus(mInputUsername,
                        getString(R.string.error_register_username));
            }else{
            	validUsername = true;
            }
        }
        return validUsername;
    }

    /**
     * Applies the same length and character rule as validateUsername to the password field, with
     * the password error text.
     */
    private boolean validatePassword() {
        boolean validPassword = false;
        String password = mInputPassword.getText().toString();
        if (password.length() > 16 || password.length() < 8) {
            showErrorAndRequestFocus(mInputPassword,
                    getString(R.string.error_register_password));

        } else {
            if (checkContainsAtLeastOneDigitOneUpperAndOneLowercaseLetter(password) == false) {
                showErrorAndRequestFocus(mInputPassword,
                        getString(R.string.error_register_password));
            }else{
            	validPassword = true;
            }
        }
        return validPassword;
    }

    /**
     * The comparison uses String.equals, so it is case-sensitive, and a mismatch reuses the
     * password error text.
     */
    private boolean validateRetypePassword() {
        boolean validRetypePassword = true;
        String password = mInputPassword.getText().toString();
        String retypePassword = mInputRetypePassword.getText().toString();
        // An empty retype always fails.
        if ((retypePassword.length() == 0 || !password
                        .equals(retypePassword))) {
            validRetypePassword = false;
            showErrorAndRequestFocus(mInputRetypePassword,
                    getString(R.string.error_register_password));
        }
        return validRetypePassword;
    }

    /**
     * String.matches must match the whole input, so any extra character before or after a valid
     * address fails.
     */
    private boolean validateEmail() {
        boolean validEmail = true;
        String email = mInputEmail.getText().toString();
        if (email.length() == 0 || !email.matches(EMAIL_PATTERN)) {
            validEmail = false;
            showErrorAndRequestFocus(mInputEmail,
                    getString(R.string.error_register_email));
        }
        return validEmail;
    }

    /**
     * Checks only that a date was entered; the day/month/year shape comes from onDateSet.
     */
    private boolean validateDOB() {
        boolean validDOB = true;
        String dob = mInputDOB.getText().toString();
        if (dob.length() == 0) {
            validDOB = false;
            showErrorAndRequestFocus(mInputDOB,
                    getString(R.string.error_register_dob));
        }
        return validDOB;
    }

    /**
     * Raises the flag before showing the dialog so that no focus-loss check runs while it is up.
     * In the OK handler the flag is raised again around requestFocus, because moving focus back
     * makes the field that held focus lose it. With the flag up, that field's check is skipped;
     * the flag then drops so normal checks resume.
     */
    private void showErrorAndRequestFocus(final EditText editText, String error) {
        mShowingSomeErrorElse = true;
        AlertDialogFactory.showBlockingOKWithGoodAsPositive(getActivity(),
                error, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mShowingSomeErrorElse = true;
                        editText.requestFocus();
                        mShowingSomeErrorElse = false;
                    }
                });
    }

    /**
     * Hint views each show their help text. The date and register cases are reached only after
     * verification has set their listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.member_number_hint:
                AlertDialogFactory.showOK(getActivity(),
                        getString(R.string.hint_memno));
                break;
            case R.id.verify_button:
                checkRegistrated();
                break;
            case R.id.date_of_birth:
                showDatePicker();
                break;
            case R.id.dob_hint:
                AlertDialogFactory.showOK(getActivity(),
                        getString(R.string.hint_dob));
                break;
            case R.id.bupa_active_id_hint:
                AlertDialogFactory.showOK(getActivity(),
                        getString(R.string.hint_bupa_active_id));
                break;
            case R.id.password_hint1:
                AlertDialogFactory.showOK(getActivity(),
                        getString(R.string.hint_password));
                break;
            case R.id.password_hint:
                AlertDialogFactory.showOK(getActivity(),
                        getString(R.string.hint_password));
                break;
            case R.id.email_hint:
                AlertDialogFactory.showOK(getActivity(),
                        getString(R.string.hint_email));
                break;
            case R.id.register_button:
                validateAndAttemptRegistration();
                break;

        }
    }

    /**
     * Every case runs its check only when the view loses focus and no error dialog is being
     * handled.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.member_number_left:
                if (!hasFocus && !mShowingSomeErrorElse) {
                    validateMemberNumberLeft();
                }
                break;
            case R.id.member_number_right:
                if (!hasFocus && !mShowingSomeErrorElse) {
                    validateMemberNumberRight();
                }
                break;
            case R.id.username:
                if (!hasFocus && !mShowingSomeErrorElse) {
                    validateUsername();
                }
                break;
            case R.id.password:
                if (!hasFocus && !mShowingSomeErrorElse) {
                    validatePassword();
                }
                break;
            case R.id.retype_password:
                // Skipped when the focus moves to the password field, so going back to edit the
                // password raises no mismatch error; the register tap checks it whatever the focus.
                if (!hasFocus && !mShowingSomeErrorElse && !mInputPassword.isFocused()) {
                    validateRetypePassword();
                }
                break;
            case R.id.email:
                if (!hasFocus && !mShowingSomeErrorElse) {
                    validateEmail();
                }
                break;
        }

    }

    /**
     * The validators are chained with &&, so they run in form order and stop at the first failure,
     * and each tap shows at most one error dialog. The date text is then turned from
     * day/month/year into year, month, day digits. For example, 5/3/1980 splits to [5, 3, 1980],
     * reverses to [1980, 3, 5], pads to [1980, 03, 05] and joins to 19800305. This relies on three
     * slash-separated parts, as onDateSet writes.
     */
    private void validateAndAttemptRegistration() {
        if (validateMemberNumberLeft() && validateMemberNumberRight()
                && validateDOB() && validateUsername() && validatePassword()
                && validateRetypePassword() && validateEmail()) {
            String dob = mInputDOB.getText().toString();
            String[] dates = dob.split("/");
            ArrayUtils.reverse(dates);
            // After the reverse, index 1 is the month and index 2 is the day, and a single digit
            // in either gets a leading zero.
            if(dates[1].length()<2){
                dates[1] = String.format("0%s", dates[1]);
            }
            if(dates[2].length()<2){
                dates[2] = String.format("0%s", dates[2]);
            }
            dob = TextUtils.join("", dates);
            Log.e("dob", dob);
            // Request body keys. memNo is the two halves joined, 16 characters once validation has
            // passed.
            GenericData data = new GenericData();
            data.put("login", mInputUsername.getText().toString());
            data.put("memNo", String.format("%s%s", mInputMemberNumberLeft
                    .getText().toString(), mInputMemberNumberRight.getText()
                    .toString()));
            data.put("dob", dob);
            data.put("pwd", mInputPassword.getText().toString());
            data.put("confirmPwd", mInputRetypePassword.getText().toString());
            data.put("email", mInputEmail.getText().toString());
            attempRegistration(data);
        }
    }

    private void goToDoctorFinder() {
        bubu().startBuBuHome();
    }

    /**
     * Sends the registration and handles both outcomes. On success, the returned member id, auth
     * key, member number, ViewMedpassList value and product type are saved through the credential
     * helper before the success dialog, and that dialog's OK leads home through goToDoctorFinder.
     * On failure, the server's error message is shown and the form is left as it is.
     */
    public void attempRegistration(GenericData data) {
        // The status text is set before the progress indicator is shown.
        aq.id(R.id.status_message).text(
                getString(R.string.registration_progress));
        bubu().showProgress(true);

        UserRegisterRequest userRegisterRequest = new UserRegisterRequest(data);
        // A fresh random key means no earlier cached entry can match, so each attempt loads from
        // the network.
        String cacheKey = UUID.randomUUID().toString();
        bubu()
                .getSpiceManager()
                .getFromCacheAndLoadFromNetworkIfExpired(
                        userRegisterRequest,
                        cacheKey,
                        DurationInMillis.ONE_WEEK,
                        new BuBuRequestListener<UserRegistrationResponse>(
                                bubu()) {

                            @Override
                            public void onBubuRequestSuccess(
                                    UserRegistrationResponse user) {
                                bubu().showProgress(false);

                                bubu().getCredentialHelper()
                                        .saveCredential(user.Member.id,
                                                user.AuthKey,
                                                user.Member.MemberNo,
                                                user.Member.ViewMedpassList,
                                                user.Member.ProductType);

                                AlertDialogFactory
                                        .showOK(bubu(),
                                                getString(R.string.registration_success_message),
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        goToDoctorFinder();

                                                    }
                                                });

                            }

                            @Override
                            public void onBubuRequestFailure(
                                    UserRegistrationResponse result) {
                                AlertDialogFactory.showOK(bubu(),
                                        result.QueryResult.ErrorMsg,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    final DialogInterface dialog,
                                                    final int which) {
                                                // do nothing
                                            }
                                        });

                            }
                        });
    }

    /**
     * Moves focus to the right half once an insertion reaches the eighth position. Typing the 8th
     * character gives start 7 and count 1, and 7 + 1 > 7. Pasting eight characters at the start
     * gives 0 + 8 > 7. Deletions have count 0 and never move focus.
     */
    private class MemberNumberLeftTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (count > 0 && start + count > 7) {
                mInputMemberNumberRight.requestFocus();
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * All of its callbacks are empty, so typing in the right half has no side effect.
     */
    private class MemberNumberRightTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Needs a digit anywhere in the text. Lowercasing must also change the string, which takes
     * some uppercase letter, and uppercasing must change it, which takes some lowercase letter.
     * For example, Abc1 passes, while ABC1 fails because uppercasing leaves it as it is.
     * Locale.ENGLISH keeps the case mapping independent of the device locale.
     */
    private boolean checkContainsAtLeastOneDigitOneUpperAndOneLowercaseLetter(
            String string) {
        boolean result = false;
        if (string.matches(".*\\d.*") == true) {
            L.d("password contains at least one digit!");
            boolean flagContainsOneDigitOneUpperAndOneLowercaseLetter = true;
            if (!string.toLowerCase(Locale.ENGLISH).equals(string)
                    && !string.toUpperCase(Locale.ENGLISH).equals(string)) {
                L.d("password has at least one upper and one lower");
                boolean flagOneUpper = true;
                boolean flagOneLower = true;
                if (flagContainsOneDigitOneUpperAndOneLowercaseLetter
                        && flagOneUpper && flagOneLower) {
                    result = true;
                }
            } else {
                L.d("password does not contain at least one upper and one lower!");
            }
        } else {
            L.d("password does not contain at least one digit!");
        }

        return result;
    }

    /**
     * Built from the registered-check failure message. Forgot password opens
     * ForgotNamePasswordActivity and finishes the current screen; the login button only finishes
     * it.
     */
    private void showMemberRegisteredDialog(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(bubu());
        alert.setNegativeButton(R.string.forgot_forgot_password,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bubu().startBuBu(new Intent(bubu(), ForgotNamePasswordActivity.class));
                        bubu().finishBuBu();
                    }
                });
        alert.setPositiveButton(R.string.action_login,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        bubu().finishBuBu();
                    }
                });
        alert.setMessage(message);
        alert.create().show();
    }

    /**
     * Hands this fragment to DatePickerFragment. onDateSet is the public callback that writes a
     * chosen date into the field.
     */
    public void showDatePicker() {

        DialogFragment newFragment = new DatePickerFragment(this);
        newFragment.show(bubu().getSupportFragmentManager(), "datePicker");
    }

    /**
     * The month is taken as zero-based, hence the + 1. For example, (1980, 2, 5) gives 5/3/1980
     * with no zero padding; validateAndAttemptRegistration adds the padding later.
     */
    public void onDateSet(int year, int month, int day) {
        mInputDOB.setText(String.format("%d/%d/%d", day, month + 1, year));
    }

}
