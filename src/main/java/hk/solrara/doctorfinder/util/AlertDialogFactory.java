/*
 * Builds and shows alert dialogs from one shared builder. builder sets the message and whether
 * back or an outside tap may close the dialog, each public method adds a title and buttons, and
 * the dialog that is shown is returned so callers can dismiss it. Button labels come from string
 * resources, and a button with a null listener still closes the dialog when tapped. As with any
 * Android dialog, these must run on the main thread with a context that can show windows, such as
 * an activity.
 */
package hk.solrara.doctorfinder.util;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import hk.solrara.doctorfinder.R;

import org.holoeverywhere.app.AlertDialog;

/**
 * Shows the app's message dialogs and returns them. "Blocking" dialogs can't be cancelled with
 * back or an outside tap, nor can an OK dialog with a listener, so that its listener always runs.
 * A lone OK button is the neutral one, except in the "GoodAsPositive"
 * dialogs, where OK is the positive button; the other affirmative buttons (Yes, OK beside Cancel,
 * Retry, Update) are positive and Cancel is negative. A null listener only closes the dialog.
 */
public class AlertDialogFactory {

	/**
	 * A cancelable dialog can close without any button being tapped, and then no listener runs.
	 */
	private static AlertDialog.Builder builder(Context context, String message, boolean cancelable) {
		return new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable);
	}

	public static AlertDialog showOK(Context context, String message) {
		// With a null listener, the dialog is cancelable.
		return showOK(context, message, null);
	}

	public static AlertDialog showOK(Context context, String message, OnClickListener listener) {
		// Cancelable exactly when there is no listener: showOK(ctx, msg) can be dismissed with
		// back, while showOK(ctx, msg, l) stays until OK is tapped, so l runs.
		return builder(context, message, listener == null).setNeutralButton(R.string.OK, listener).show();
	}

	public static AlertDialog showError(Context context, String message) {
		// Cancelable, as in showOK without a listener.
		return showError(context, message, null);
	}

	/** Like showOK, under an error title. */
	public static AlertDialog showError(Context context, String message, OnClickListener listener) {
		return builder(context, message, listener == null).setTitle(R.string.dialog_error_title)
				.setNeutralButton(R.string.OK, listener).show();
	}

	public static AlertDialog showBlockingOK(Context context, String message, OnClickListener listener) {
		// Never cancelable, even with a null listener, so the user must tap OK to leave.
		return builder(context, message, false).setNeutralButton(R.string.OK, listener).show();
	}

	public static AlertDialog showOKWithGoodAsPositive(Context context, String message, OnClickListener listener) {
		// Same cancel rule as showOK; only the button slot differs, which changes where OK sits
		// and sends BUTTON_POSITIVE instead of BUTTON_NEUTRAL to the listener as which.
		return builder(context, message, listener == null).setPositiveButton(R.string.OK, listener).show();
	}

	public static AlertDialog showBlockingOKWithGoodAsPositive(Context context, String message, OnClickListener listener) {
		return builder(context, message, false).setPositiveButton(R.string.OK, listener).show();
	}

	/** Yes runs listener; Cancel only closes. */
	public static AlertDialog showYesCancel(Context context, String message, OnClickListener listener) {
		// Cancelable, so backing out acts like Cancel and listener does not run.
		return builder(context, message, true).setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.dialog_cancel, null).show();
	}

	/** Like showYesCancel, under a navigation title. */
	public static AlertDialog showYesCancelMap(Context context, String message, OnClickListener listener) {
		return builder(context, message, true).setTitle(R.string.dialog_map_title)
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.dialog_cancel, null).show();
	}

	/** OK runs listener; Cancel only closes. */
	public static AlertDialog showOKCancelWithGoodAsPositive(Context context, String message, OnClickListener listener) {
		return builder(context, message, true).setPositiveButton(R.string.OK, listener)
				.setNegativeButton(R.string.dialog_cancel, null).show();
	}

	/** Blocking, so that one of the two listeners always runs. */
	public static AlertDialog showOKCancelForSwipe(Context context, String message, OnClickListener okListener,
			OnClickListener cancelListener) {
		// The listeners get BUTTON_POSITIVE or BUTTON_NEGATIVE as which, so a single listener
		// could serve both buttons.
		return builder(context, message, false).setPositiveButton(R.string.OK, okListener)
				.setNegativeButton(R.string.dialog_cancel, cancelListener).show();
	}

	/** Blocking; Retry runs listener. */
	public static AlertDialog showRetry(Context context, String message, OnClickListener listener) {
		// The single button is the only way out, so the caller's listener decides what happens
		// next.
		return builder(context, message, false).setPositiveButton(R.string.dialog_retry, listener).show();
	}

	/** Blocking; Update runs listener. */
	public static AlertDialog showForceUpdate(Context context, String message, OnClickListener listener) {
		// Built like showRetry, with the dialog_update label on its only button.
		return builder(context, message, false).setPositiveButton(R.string.dialog_update, listener).show();
	}
}
