/*
 * Shows a date picker that starts on today's date. When the user confirms, it writes the chosen
 * date into an EditText of the host activity, whose view id arrives as the "field" int argument.
 */
package com.solrefen.tiira.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment
	implements DatePickerDialog.OnDateSetListener {
	
	public EditText editText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        Bundle bundle = getArguments();
        // The "field" argument must hold the id of a view in the activity's layout. The EditText
        // is resolved here, before any date can be set.
        editText = (EditText) getActivity().findViewById(bundle.getInt("field"));
        
        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
    	// Calendar months are zero-based, hence month+1. Day 5 with month index 2 becomes "05.03."
    	// followed by the year.
    	editText.setText(String.format("%02d.%02d.%d", day, month+1, year));
    }
}
