/*
 * Turns RoboSpice request outcomes into app behaviour. Transport failures become error dialogs,
 * and parsed responses are routed by QueryResult status and error code to either
 * onBubuRequestSuccess or onBubuRequestFailure. The context given at construction is cast to
 * BuBuActivity to hide the progress indicator and to handle session timeout, so it must be a
 * BuBuActivity. Subclasses must supply the success handler and may override the empty failure
 * handler.
 */
package hk.solrara.doctorfinder.network;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.solrara.doctorfinder.BuBuActivity;
import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.util.AlertDialogFactory;

public abstract class BuBuRequestListener<RESPONSE extends BaseResponse> implements RequestListener<RESPONSE> {

    private static final String TAG = "BuRequestListener";

    Context mContext;

    /**
     * When false, onRequestSuccess leaves the progress indicator showing; onRequestFailure hides
     * it either way.
     */
    boolean needDismissDialogOnRequestSuccess;

    public BuBuRequestListener(Context context) {
        mContext = context;
        needDismissDialogOnRequestSuccess = true;
    }

    public BuBuRequestListener(Context context, boolean needDismissDialogOnRequestSuccess) {
        mContext = context;
        this.needDismissDialogOnRequestSuccess = needDismissDialogOnRequestSuccess;
    }


    @Override
    public void onRequestFailure(SpiceException e) {
        ((BuBuActivity)mContext).showProgress(false);
        // An exact match on this message picks the no-network reminder. Otherwise only an
        // exception whose class is exactly NetworkException, not a subclass, gets the generic
        // network message; any other exception shows its own message.
        if (e.getMessage().equals("Network is not available")) {
            AlertDialogFactory.showError(mContext, mContext.getString(R.string.remind_no_network));
        } else {
            if (e.getClass().equals(NetworkException.class))
                AlertDialogFactory.showError(mContext, mContext.getString(R.string.remind_network_error));
            else
                AlertDialogFactory.showError(mContext, e.getMessage());
        }
    }

    @Override
    public void onRequestSuccess(final RESPONSE result) {
        if (needDismissDialogOnRequestSuccess == true)
            ((BuBuActivity)mContext).showProgress(false);
        if(result.QueryResult!=null && result.QueryResult.Status!=null) {
            switch (result.QueryResult.Status) {
                case 1: {//success
                    onBubuRequestSuccess(result);
                    break;
                }
                default: { //failed
                    String ErrorCode = result.QueryResult.ErrorCode;
                    // Code 017 is not treated as an error for the caller: the response still goes
                    // to onBubuRequestSuccess and no dialog is shown.
                    if (ErrorCode.equals("017")) { //No appts
                        onBubuRequestSuccess(result);
                        break;
                    } else if (ErrorCode.equals("007")) {//token expired
                        // The session timeout handler runs only after the user dismisses this
                        // error dialog.
                        AlertDialogFactory.showError(mContext, String.format("%s", result.QueryResult.ErrorMsg),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    ((BuBuActivity) mContext)
                                            .handleSessionTimeout();
                                }

                            });
                        break;
                    } else if (ErrorCode.equals("004")) { //fail
                        // This branch has no break, so after the failure handler it falls through
                        // to the ErrorMsg dialog below, as the final else does. Codes 010, 012 and
                        // 013 break first and show no dialog.
                        onBubuRequestFailure(result);
                    } else if (ErrorCode.equals("010")) { //fail
                        onBubuRequestFailure(result);
                        break;
                    }else if (ErrorCode.equals("012") || ErrorCode.equals("013")) {//go change PW
                        onBubuRequestFailure(result);
                        break;
                    }
                    else {
                        Log.d(TAG, "onRequestSuccess: got other exception: " + ErrorCode + "; returning failure");
                        onBubuRequestFailure(result);
                    }
                    AlertDialogFactory.showError(mContext, result.QueryResult.ErrorMsg);
                    break;
                }
            }
        }
        else { //invalid
            AlertDialogFactory.showError(mContext, "Unexpected server response");
            Log.d(TAG, "onRequestSuccess: result.QueryResult == null -> returning failure");
            onBubuRequestFailure(result);
        }
    }
    //default implementation
    public void onBubuRequestFailure(RESPONSE result) {};
    public abstract void onBubuRequestSuccess(RESPONSE result);
}
