package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.CheckBox;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: the terms dialog, then the account coach mark, both remembered. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

	@After
	public void tearDown() {
		TestSupport.resetOrmLite();
	}

	@Test
	public void termsThenAccountCoachMark() {
		TestSupport.bindSpiceService();
		HomelessActivity activity = Robolectric.buildActivity(HomelessActivity.class).setup().get();
		TestSupport.idle();
		AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		((CheckBox) terms.findViewById(R.id.login_terms_agree)).setChecked(true);
		terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertFalse(terms.isShowing());
		assertTrue(activity.getDefaultSharedPreferences().getBoolean(HomelessActivity.PREF_AGREED_TERMS, false));
		assertNotNull(activity.findViewById(R.id.coach_mark));
	}
}
