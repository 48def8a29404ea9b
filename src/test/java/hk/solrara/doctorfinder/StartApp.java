/*
 * Walks the app from its launcher activity, screen by screen, against a local HTTP backend.
 * start() builds each activity from the intent the previous one started. It then advances
 * Robolectric's paused main looper in 500 ms steps until the activity starts another one, and
 * reports any dialog that appears meanwhile. report() gathers the visible texts through
 * collectTexts and draws the root view into a PNG. The shot counter numbers the files across the
 * whole run. The walk ends when a screen starts nothing within its steps, or starts an intent with
 * no component.
 */
package hk.solrara.doctorfinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;



/**
 * The start command (see README): Robolectric hosts the app. It launches the manifest's LAUNCHER
 * activity against the backend stand-in, lets each screen run, and for every screen and dialog it
 * reaches prints the activity and the texts on screen and writes a screenshot to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	/**
	 * Counts screenshots written so far. report pre-increments it, so the first file is 01 and
	 * names sort in the order screens were reached.
	 */
	private int shot;

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	@Test
	public void start() throws Exception {
		// Must come before the first activity is built, since the app's URLs and the SpiceService
		// binding are set up here.
		TestSupport.startBackend();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) throws IndexOutOfBoundsException if no launcher activity resolves; with several,
		// the first returned is used.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		// setClassName returns the same Intent, so next and launcher are one object.
		Intent next = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		while (next != null) {
			// The previous screen's intent is passed in, so its extras reach the new activity;
			// setup() takes it through create, start, resume and visible.
			Activity activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			Dialog shown = null;
			// Simulated time runs on in steps while the real replies of the backend come in.
			for (int i = 0; i < 40 && (next = shadowOf(activity).getNextStartedActivity()) == null; i++) {
				// At most 40 steps of 500 ms, so a screen that starts nothing gets 20 s of
				// simulated time before it is reported and the walk ends.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				// The real sleep gives work on other threads wall-clock time to post its results
				// before the next idle.
				Thread.sleep(50);
				Dialog dialog = ShadowDialog.getLatestDialog();
				// Comparing with shown reports each dialog once per screen, though getLatestDialog
				// keeps returning it on every step; a dialog already dismissed at a step's end is
				// never reported.
				if (dialog != null && dialog != shown && dialog.isShowing()) {
					shown = dialog;
					report(activity.getClass().getSimpleName() + " dialog", dialog.getWindow().getDecorView());
				}
			}
			// Reported after the loop, so the screenshot shows the screen as it was when it
			// started the next activity or when its last step ended.
			report(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
			// An intent with no component cannot be built as an activity here, so it is printed
			// and the walk stops.
			if (next != null && next.getComponent() == null) {
				System.out.println("started outside the app: " + next);
				next = null;
			}
		}
	}

	private void report(String name, View root) throws Exception {
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("== " + name + ":" + texts);
		// A view that was never laid out has width or height 0, which createBitmap rejects, so
		// each side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Spaces become dashes, so a third report named "HomeActivity dialog" is written as
		// 03-HomeActivity-dialog.png.
		File file = new File(dir, String.format("%02d-%s.png", ++shot, name.replace(' ', '-')));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screenshot: " + file);
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// INVISIBLE and GONE views are skipped together with their whole subtrees.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Depth-first, in child order; TextViews with empty text add nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n   ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
