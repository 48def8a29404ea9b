/*
 * Shows a date picker dialog and forwards the picked date to the registration fragment stored as
 * its target. onCreateDialog starts the dialog on the current date, and onDateSet casts the target
 * back and calls its onDateSet. Only the one-argument constructor sets a target; the empty one is
 * the form the system uses when it recreates the fragment.
 */
package hk.solrara.doctorfinder.util;

import android.os.Bundle;

import hk.solrara.doctorfinder.fragment.RegistrationFragment;

import java.util.Calendar;

import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.DatePicker;

/**
 * A date picker dialog, opened on today, that hands the chosen date to the registration form. The
 * form is its target fragment, which the fragment manager keeps when the system recreates both.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public DatePickerFragment() {
	}

	public DatePickerFragment(RegistrationFragment registrationFragment) {
		// Request code 0 is never read; the date reaches the target through a direct onDateSet
		// call.
		setTargetFragment(registrationFragment, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, which is what DatePickerDialog expects; for example, May
		// is 4.
		return new DatePickerDialog(getSupportActivity(), this, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/** monthOfYear is zero-based, as RegistrationFragment.onDateSet expects. */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		((RegistrationFragment) getTargetFragment()).onDateSet(year, monthOfYear, dayOfMonth);
	}
}
