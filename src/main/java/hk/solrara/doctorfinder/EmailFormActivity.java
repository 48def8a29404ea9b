/*
 * Collects a sender's alias, mobile, email and message, and sends them as one email request to the
 * recipient passed in the launching intent. The alias, mobile and email fields are checked when
 * each loses focus and again, in that order, when send is tapped. A failed check shows a blocking
 * dialog whose OK returns focus to the field, with the mShowingSomeErrorElse flag set meanwhile so
 * the move does not start another check. A valid send builds the parameters from the fields,
 * stored credentials and string resources, runs them through the spice manager, and on success
 * shows a dialog that closes the activity.
 */
package hk.solrara.doctorfinder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.octo.android.robospice.persistence.exception.SpiceException;

import hk.solrara.doctorfinder.network.BuBuRequestListener;
import hk.solrara.doctorfinder.network.SendEmailRequest;
import hk.solrara.doctorfinder.network.SendEmailResponse;
import hk.solrara.doctorfinder.util.AlertDialogFactory;

import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

import roboguice.inject.InjectView;

public class EmailFormActivity extends BuBuActivity implements View.OnClickListener,
        View.OnFocusChangeListener{

    private static final String CONTENT_PATTERN = "\\w+";
    private static final String EMAIL_PATTERN =
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
                    "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    @InjectView(R.id.edittext_alias)
    EditText mInputAlias;

    @InjectView(R.id.edittext_mobile)
    EditText mInputMobile;

    @InjectView(R.id.edittext_email)
    EditText mInputEmail;

    @InjectView(R.id.edittext_membership_number)
    EditText mInputMemberShipNumber;

    @InjectView(R.id.edittext_content)
    EditText mInputContent;

    @InjectView(R.id.send)
    TextView mSendButton;

    /**
     * True only while an error dialog's OK handler is moving focus back, so onFocusChange skips
     * validation during that move.
     */
    boolean mShowingSomeErrorElse = false;

    SendEmailRequest.Params mSendEmailRequestParams;
    SendEmailRequest mSendEmailRequest;
    ProgressDialog progressDialog;

    private String toemail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(getString(R.string.title_activity_email_form));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_form);
        // Recipient address taken from the launching intent's "toemail" extra; it is null if the
        // extra is absent.
        toemail = getIntent().getStringExtra("toemail");
        mSendButton.setOnClickListener(this);
        mInputAlias.setOnFocusChangeListener(this);
        mInputMobile.setOnFocusChangeListener(this);
        mInputEmail.setOnFocusChangeListener(this);
        mInputMemberShipNumber.setOnFocusChangeListener(this);
        mInputContent.setOnFocusChangeListener(this);
        // Keeps the soft keyboard closed when the form first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.send:
                // The && chain stops at the first failing check, so only one error dialog appears
                // per tap; the membership number and content fields are not checked.
                if (this.validateAlias() && this.validateMobile() && this.validateEmail()) {
                    // Indeterminate progress dialog, dismissed in onRequestSuccess or
                    // onRequestFailure below.
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
                    //----------- start request ###
                    mSendEmailRequestParams = new SendEmailRequest.Params();
                    mSendEmailRequestParams.authKey = getCredentialHelper().getAuthKey();
                    mSendEmailRequestParams.memberNumber = getCredentialHelper().getMemberNumber();
                    mSendEmailRequestParams.to = toemail;
                    // The user's email fills both the from and the email parameters.
                    mSendEmailRequestParams.from = mInputEmail.getEditableText().toString();
                    mSendEmailRequestParams.cc = getString(R.string.email_cc);
                    mSendEmailRequestParams.bcc = getString(R.string.email_bcc);
                    mSendEmailRequestParams.subject = getString(R.string.email_subject);
                    mSendEmailRequestParams.content = mInputContent.getEditableText().toString();
                    mSendEmailRequestParams.name = mInputAlias.getEditableText().toString();
                    mSendEmailRequestParams.email = mInputEmail.getEditableText().toString();
                    mSendEmailRequestParams.phone = mInputMobile.getEditableText().toString();

                    mSendEmailRequest = new SendEmailRequest (mSendEmailRequestParams);
                    // Runs the request with a null cache key and a zero cache duration, handing
                    // the result to the listener below.
                    getSpiceManager().execute(mSendEmailRequest, null, 0L, new BuBuRequestListener<SendEmailResponse>(this) {
                        @Override
                        public void onBubuRequestSuccess(SendEmailResponse result) {
                            // On OK the activity finishes, returning to the previous screen.
                            AlertDialogFactory.showOK(EmailFormActivity.this,
                                    getString(R.string.email_form_submit_success),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialogInterface, final int i) {
                                            EmailFormActivity.this.finish();
                                        }
                                    });
                        }

                        @Override
                        public void onBubuRequestFailure(SendEmailResponse result) {
                            super.onBubuRequestFailure(result);
                        }

                        // The progress dialog stays up until the request has answered or failed.
                        @Override
                        public void onRequestSuccess(SendEmailResponse result) {
                            progressDialog.dismiss();
                            super.onRequestSuccess(result);
                        }

                        @Override
                        public void onRequestFailure(SpiceException e) {
                            progressDialog.dismiss();
                            super.onRequestFailure(e);
                        }
                    });
                }


                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        switch (v.getId()) {
            case R.id.edittext_alias:
                // Each field is checked only when it loses focus, and not while an error dialog is
                // sending focus back to a field.
                if (!hasFocus && !mShowingSomeErrorElse) {
                    validateAlias();
                }
                break;
            case R.id.edittext_mobile:
                if (!hasFocus && !mShowingSomeErrorElse) {
                    validateMobile();
                }
                break;
            case R.id.edittext_email:
                if (!hasFocus && !mShowingSomeErrorElse) {
                    validateEmail();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Gives false with the "required" message for empty input, and with the "invalid" message when
     * the text does not fully match EMAIL_PATTERN.
     */
    private boolean validateEmail() {
        final String email = mInputEmail.getText().toString();
        if (email.length() == 0) {
            showErrorAndRequestFocus(mInputEmail, getString(R.string.error_email_form_email_required));
            return false;
        } else if (!email.matches(EMAIL_PATTERN)) {
            showErrorAndRequestFocus(mInputEmail, getString(R.string.error_email_form_email_invalid));
            return false;
        }
        return true;
    }

    /**
     * Only emptiness is checked, so any non-empty text counts as a valid mobile number.
     */
    private boolean validateMobile() {
        final String mobile = mInputMobile.getText().toString();
        if (mobile.length() == 0) {
            showErrorAndRequestFocus(mInputMobile, getString(R.string.error_email_form_mobile_required));
            return false;

        }
        return true;
    }

    private boolean validateAlias() {
        final String name = mInputAlias.getText().toString();
        if (name.length() == 0) {
            showErrorAndRequestFocus(mInputAlias, getString(R.string.error_email_form_alias_required));
            return false;
        }
        return true;
    }


    /**
     * Shows the error in a blocking dialog; the field gets focus back only after the user presses
     * OK.
     */
    private void showErrorAndRequestFocus(final EditText e, final String error) {
        AlertDialogFactory.showBlockingOK(this, error, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Suppress focus-change validation while focus moves back to the field
                mShowingSomeErrorElse = true;
                e.requestFocus();
                mShowingSomeErrorElse = false;
            }
        });
    }

}
