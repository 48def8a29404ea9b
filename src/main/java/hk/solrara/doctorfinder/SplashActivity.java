/*
 * Shows a full-screen splash with an HTML description and a close button, then moves on after a
 * five-second timer or a tap on close. The timer runnable, the lifecycle callbacks and the
 * description links share isStopped and isTimerEnd to hold the move until the activity is visible
 * again. gotoNextActivity needs a network connection; otherwise a retry prompt repeats until one
 * exists. checkForceUpdate then compares the server version with the installed versionName and
 * either shows a blocking update dialog or opens HomelessActivity and finishes.
 */
package hk.solrara.doctorfinder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.network.GetAppVersionAsyncTask;
import hk.solrara.doctorfinder.util.AlertDialogFactory;
import hk.solrara.doctorfinder.util.AppUtil;
import hk.solrara.doctorfinder.util.CredentialHelper;
import hk.solrara.doctorfinder.util.NetworkUtil;

import org.holoeverywhere.widget.TextView;

public class SplashActivity extends Activity {

	private static final String TAG = SplashActivity.class.getSimpleName();
	
	/**
	 * Milliseconds before the first automatic move, posted in onCreate; the shorter delay below
	 * applies when resuming before the timer ran.
	 */
	private static int AUTO_CLOSE_ACTIVITY_IN_MILLIS = 5000;
	private static int ONRESUME_CLOSE_ACTIVITY_IN_MILLIS = 1000;
	private Handler mHandler;
	private Runnable runGotoNextActivity;
	private boolean isStopped;
	/**
	 * True once the wait counts as over, whether by timer, close tap, link click or rescheduling
	 * in onResume; when it is true, onResume moves on at once.
	 */
	private boolean isTimerEnd;
	private GetAppVersionAsyncTask mGetAppVersionAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		isStopped = false;
		isTimerEnd = false;
		TextView tvSplashDescText = (TextView) findViewById(R.id.tv_splash_desc);
		setTextViewHTML(tvSplashDescText, getString(R.string.splash_title_desc));
		CredentialHelper cH = new CredentialHelper(this);
		cH.clearCredential();
		
		runGotoNextActivity = new Runnable() {
			@Override
			public void run() {
				isTimerEnd = true;
				if (!isStopped) {
					gotoNextActivity();
				}
			}
		};

		mHandler = new Handler();
		mHandler.postDelayed(runGotoNextActivity, AUTO_CLOSE_ACTIVITY_IN_MILLIS);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The pending runnable is removed first so the timer cannot start a second check.
		findViewById(R.id.iv_splash_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isTimerEnd = true;
				isStopped = false;
				mHandler.removeCallbacks(runGotoNextActivity);
				gotoNextActivity();
			}
		});
	}
	
	/**
	 * Each retry rechecks connectivity and, if still offline, shows the same prompt again.
	 */
	private void showRetryNetworkPrompt() {
		AlertDialogFactory.showRetry(this, getString(R.string.remind_network_error), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (NetworkUtil.isNetworkAvailable(SplashActivity.this)) {
					checkForceUpdate();
				} else {
					showRetryNetworkPrompt();
				}
			}
		});
	}
	
	private void checkForceUpdate() {
		mGetAppVersionAsyncTask = new GetAppVersionAsyncTask() {
			@Override
			public void resultSuccessHandling(String aOSJsonVersion) {
				try {
					String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					// The dot separator is passed as an escaped regular expression.
					boolean isAppOutdated = AppUtil.isVersionOutdated(aOSJsonVersion, versionName, "\\.");
					if (isAppOutdated) {
						AlertDialogFactory.showForceUpdate(SplashActivity.this, SplashActivity.this.getString(R.string.prompt_need_force_update),
								new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								// Opens the Play Store listing in a new task and finishes the
								// splash instead of continuing to HomelessActivity.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=hk.solrara.doctorfinder"));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								finish();
							}
						});
					} else {
						Intent intent = new Intent(SplashActivity.this, HomelessActivity.class);
				        // Below Honeycomb the splash finishes before the next activity starts, and
				        // on later versions after it; both orders pass 0,0 so no transition
				        // animates.
				        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {    
				            finish();
				            startActivity(intent);
				            overridePendingTransition(0,0);
				        } else {
				            startActivity(intent);
				            overridePendingTransition(0,0);
				            finish();
				        }
					}
				} catch (NameNotFoundException e) {
					// A failed versionName lookup leads to the same retry prompt, which reruns the
					// whole check.
					e.printStackTrace();
					Log.e(TAG, "Cannot get App versionName");
					showRetryNetworkPrompt();
				}
				
			}

			@Override
			public void resultFailureHandling() {
				Log.e(TAG, "Cannot get App Version JSON");
				showRetryNetworkPrompt();
			}
		};
		mGetAppVersionAsyncTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStopped = true;
		if (mHandler != null) {
			mHandler.removeCallbacks(runGotoNextActivity);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: leaving after two seconds cancels the timer with isTimerEnd false, so on return
		// the move is rescheduled one second later. After a link click isTimerEnd is already true
		// and the check starts at once. isTimerEnd is set before rescheduling, so a second leave
		// and return moves on immediately.
		if (isStopped) {
			if (isTimerEnd) {
				gotoNextActivity();
			} else {
				isTimerEnd = true;
				isStopped = false;
				if (mHandler == null) {
					mHandler = new Handler();
				} else {
					mHandler.removeCallbacks(runGotoNextActivity);
				}
				
				mHandler.postDelayed(runGotoNextActivity, ONRESUME_CLOSE_ACTIVITY_IN_MILLIS);
			}
			
		}
	}

	private void gotoNextActivity() {
		if (NetworkUtil.isNetworkAvailable(SplashActivity.this)) {
			checkForceUpdate();
		} else {
			showRetryNetworkPrompt();
		}
	}

	/**
	 * Swaps a URLSpan for a ClickableSpan over the same range and flags. A click marks the splash
	 * stopped with its wait over, so returning from the opened URL goes straight to the check.
	 */
	protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
		// Positions are read before removeSpan because a detached span reports -1.
		int start = strBuilder.getSpanStart(span);
		int end = strBuilder.getSpanEnd(span);
		int flags = strBuilder.getSpanFlags(span);
		ClickableSpan clickable = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				isStopped = true;
				isTimerEnd = true;

				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
		};
		strBuilder.setSpan(clickable, start, end, flags);
		strBuilder.removeSpan(span);
	}

	/**
	 * LinkMovementMethod is what delivers taps on the text to the clickable spans.
	 */
	protected void setTextViewHTML(TextView textView, String html) {
		CharSequence sequence = Html.fromHtml(html);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
		URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
		for (URLSpan span : urls) {
			makeLinkClickable(strBuilder, span);
		}
		textView.setText(strBuilder);
		textView.setLinksClickable(true);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

}
