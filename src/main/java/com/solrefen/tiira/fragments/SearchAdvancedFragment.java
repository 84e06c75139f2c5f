/*
 * Builds the advanced search form and fills its controls from the stored search preferences: two
 * pairs of sort type and sort value spinners, a result count spinner, a date option spinner and
 * two date interval text fields. The sort and date spinners get their adapters from their option
 * helper classes and their positions from findIndex on the stored ids. A listener on the date
 * spinner shows the interval fields for one choice and hides and clears them for the others. It
 * does this through currentView, which onCreateView must set before the listener fires.
 */
package com.solrefen.tiira.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.solrefen.tiira.R;
import com.solrefen.tiira.common.DateOptions;
import com.solrefen.tiira.common.SearchPreferences;
import com.solrefen.tiira.common.SortOptions;
import com.solrefen.tiira.common.SortValues;

public class SearchAdvancedFragment extends Fragment {

	static final String tag = SearchAdvancedFragment.class.getName();
	/**
	 * Root of the inflated layout, kept so setDateFieldsVisibility can find the date fields after
	 * onCreateView has returned.
	 */
	View currentView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		currentView = inflater.inflate(R.layout.search_fragment_advanced, container, false);
		
		// Preferences are loaded each time the view is created, so the form reopens on the last
		// stored search.
		SearchPreferences searchPreferences = SearchPreferences.newInstance(getActivity(), true);
		
		Spinner sortSpinner1 = (Spinner) currentView.findViewById(R.id.advancedSearchSortSpinner1);
		sortSpinner1.setAdapter(SortOptions.getAdapter(currentView.getContext()));
		// findIndex maps the stored option id to its adapter position, so the spinner shows the
		// saved choice.
		sortSpinner1.setSelection(SortOptions.findIndex(searchPreferences.sort1Type.id));
		
		Spinner sortValueSpinner1 = (Spinner) currentView.findViewById(R.id.advancedSearchSortValueSpinner1);
		sortValueSpinner1.setAdapter(SortValues.getAdapter(currentView.getContext()));
		sortValueSpinner1.setSelection(SortValues.findIndex(searchPreferences.sort1Value.id));
		
		Spinner sortSpinner2 = (Spinner) currentView.findViewById(R.id.advancedSearchSortSpinner2);
		sortSpinner2.setAdapter(SortOptions.getAdapter(currentView.getContext()));
		sortSpinner2.setSelection(SortOptions.findIndex(searchPreferences.sort2Type.id));
		
		Spinner sortValueSpinner2 = (Spinner) currentView.findViewById(R.id.advancedSearchSortValueSpinner2);
		sortValueSpinner2.setAdapter(SortValues.getAdapter(currentView.getContext()));
		sortValueSpinner2.setSelection(SortValues.findIndex(searchPreferences.sort2Value.id));
		
		Spinner countSpinner = (Spinner) currentView.findViewById(R.id.advancedSearchCountSpinner2);
		ArrayAdapter<CharSequence> countAdapter = ArrayAdapter.createFromResource(
	            currentView.getContext(), R.array.advancedSearchCountOptions, android.R.layout.simple_spinner_item);
		countAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countSpinner.setAdapter(countAdapter);
		// The same string array backs both the adapter and this lookup, so index i in countValues
		// equals spinner position i. If no entry equals the stored count, the spinner keeps its
		// default first item.
		String[] countValues = currentView.getResources().getStringArray(R.array.advancedSearchCountOptions);
		for(int i=0; i<countValues.length; i++) {
			if(countValues[i].equals(searchPreferences.count)) {
				countSpinner.setSelection(i);
			}
		}
		
		EditText dateIntervalEdit1 = (EditText) currentView.findViewById(R.id.editDateText1);
		EditText dateIntervalEdit2 = (EditText) currentView.findViewById(R.id.editDateText2);
		// These texts are restored before the date listener is attached. When the spinner reports
		// its selection and that choice is not the interval one, setDateFieldsVisibility erases
		// them again.
		dateIntervalEdit1.setText(searchPreferences.dateInterval1);
		dateIntervalEdit2.setText(searchPreferences.dateInterval2);
		
		Spinner dateSpinner = (Spinner) currentView.findViewById(R.id.dateSpinner1);
		dateSpinner.setAdapter(DateOptions.getAdapter(currentView.getContext()));
		dateSpinner.setSelection(DateOptions.findIndex(searchPreferences.dateValue.id));
		
		dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the entry at position 4 of the date options shows the interval fields. Any
				// other position hides them and erases their text.
				if(position == 4) {
					setDateFieldsVisibility(View.VISIBLE);
				}else{
					setDateFieldsVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		return currentView;
	}
	
	/**
	 * The fields are looked up again through currentView on each call. INVISIBLE keeps their space
	 * in the layout. Hiding also clears both texts, so hidden intervals carry no leftover dates,
	 * while showing leaves the text as it is.
	 */
	private void setDateFieldsVisibility(int visibility) {
		EditText dInterval1 = (EditText) currentView.findViewById(R.id.editDateText1);
		EditText dInterval2 = (EditText) currentView.findViewById(R.id.editDateText2);
		dInterval1.setVisibility(visibility);
		dInterval2.setVisibility(visibility);
		if(visibility == View.INVISIBLE) {
			dInterval1.setText("");
			dInterval2.setText("");
		}
	}

}
