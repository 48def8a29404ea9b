/*
 * Runs the forgot-password screen: a login typed into one field is sent through two network calls
 * in sequence. submit strips dashes and rejects an empty value with an alert. Otherwise it looks
 * up the member type, and only if that succeeds saves it and sends the reset request, whose reply
 * shows the registered email partly masked. The button stays disabled and progress shown until an
 * outcome is reached; on the empty-input path that is only when the alert's button is pressed.
 */
package hk.solrara.doctorfinder.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.google.api.client.util.GenericData;
import com.octo.android.robospice.persistence.DurationInMillis;

import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.network.BuBuRequestListener;
import hk.solrara.doctorfinder.network.ForgotPasswordRequest;
import hk.solrara.doctorfinder.network.ForgotPasswordResponse;
import hk.solrara.doctorfinder.network.UserCheckMemberTypeRequest;
import hk.solrara.doctorfinder.network.UserCheckMemberTypeResponse;
import hk.solrara.doctorfinder.util.AlertDialogFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Button;

import roboguice.inject.InjectView;

public class ForgotNamePasswordFragment extends BuBuFragment implements View.OnClickListener {

	@InjectView(R.id.field1)
	EditText mField1;
	@InjectView(R.id.scrollView)
	ScrollView mScrollView;
	@InjectView(R.id.submit)
	Button mSubmitButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_forgot_password, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Tapping a field that already has focus fires no focus change, so the click listener is
		// what scrolls in that case.
		mField1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) scrollToBottom();
			}
		});
		mField1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToBottom();
			}
		});

		mSubmitButton.setOnClickListener(this);

		bubu().showProgress(false);
	}

	/**
	 * The scroll is posted to run on the UI thread 200 ms later instead of running inside the
	 * listener that triggered it.
	 */
	private void scrollToBottom() {
		mScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the most recent member-type request; each submit replaces it.
	 */
	UserCheckMemberTypeRequest mUserCheckMemberTypeRequest;

	private void submit() {
		// The button is disabled first so repeat taps cannot start a second lookup while one is
		// pending.
		mSubmitButton.setEnabled(false);
		bubu().trackEventWithLanguage("Forgot Password", "Submit button clicked");
		bubu().showProgress(true);

		// Dashes are removed before the empty check, so "12-34" becomes "1234" and an input of
		// only dashes counts as empty.
		String field1 = mField1.getText().toString().replace("-", "");
		// Reset errors.
		mField1.setError(null);
		if (TextUtils.isEmpty(field1)) {
			AlertDialogFactory.showOKWithGoodAsPositive(bubu(), getString(R.string.forgot_password_error), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					bubu().showProgress(false);
					mSubmitButton.setEnabled(true);
				}
			});
		} else {
			GenericData data = new GenericData();
			data.put("login", field1);

			// Check the member type before requesting the password reset
			mUserCheckMemberTypeRequest = new UserCheckMemberTypeRequest(field1);
			// A null cache key and zero duration send the lookup to the network without caching,
			// and the reset request is built only inside its success callback, so the two calls
			// run in order.
			bubu().getSpiceManager().execute(mUserCheckMemberTypeRequest, null, 0L, new BuBuRequestListener<UserCheckMemberTypeResponse>(bubu()) {
				@Override
				public void onBubuRequestSuccess(UserCheckMemberTypeResponse result) {
					// An error code of "999" ends the flow with the hint_memno message, and the
					// reset request is not sent.
					if (result.QueryResult.ErrorCode.equals("999")) {
						Log.d(getActivity().toString(), "UserCheckMemberTypeRequest Error");
						AlertDialogFactory.showOK(getActivity(), getString(R.string.hint_memno));
						bubu().showProgress(false);
						mSubmitButton.setEnabled(true);
					} else {
						Log.d(getActivity().toString(), "UserCheckMemberTypeRequest Success");
						String memberType = result.MemberType;
						// The member type is saved before the reset request, so it stays stored
						// even if that request fails.
						bubu().getCredentialHelper().saveMemberType(memberType);
						ForgotPasswordRequest request = new ForgotPasswordRequest(data);
						// ALWAYS_EXPIRED treats any cached reply as stale, so the reset always
						// goes to the network.
						bubu().getSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(request, null, DurationInMillis.ALWAYS_EXPIRED, new BuBuRequestListener<ForgotPasswordResponse>(bubu()) {
							@Override
							public void onBubuRequestSuccess(ForgotPasswordResponse result) {
								AlertDialogFactory.showOK(bubu(), getString(R.string.forgot_forgot_password_submit_done_message) + " " + maskEmail(result.RegisteredEmail));
								bubu().showProgress(false);
								mSubmitButton.setEnabled(true);
							}

							@Override
							public void onBubuRequestFailure(ForgotPasswordResponse result) {
								super.onBubuRequestFailure(result);
								bubu().showProgress(false);
								mSubmitButton.setEnabled(true);
							}
						});

					}

				}

				@Override
				public void onBubuRequestFailure(UserCheckMemberTypeResponse result) {
					super.onBubuRequestFailure(result);
					bubu().showProgress(false);
					mSubmitButton.setEnabled(true);
				}
			});

			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// Ends the timer's thread once its one task has run.
					timer.cancel();
				}
			}, 2000);

		}
	}

	private String maskEmail(String email) {
		StringBuilder masked = new StringBuilder(email);
		int atposition = email.indexOf("@");
		for (int i = 0; i < atposition; i++) {
			if (i >= 3) {
				masked.setCharAt(i, '*');
			}
		}
		return masked.toString();
	}
}
