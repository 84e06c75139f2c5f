/*
 * Builds the basic search form from stored search preferences: a bird name field with
 * comma-separated autocomplete over Taxonomy.items, an area spinner, a city field and three
 * checkboxes. The fragment registers itself as the bird field's TextWatcher, but its three
 * callbacks have empty bodies, so typing triggers no work in this class.
 */
package com.solrefen.tiira.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;

import com.solrefen.tiira.R;
import com.solrefen.tiira.common.SearchArea;
import com.solrefen.tiira.common.SearchPreferences;
import com.solrefen.tiira.common.Taxonomy;

public class SearchBasicFragment extends Fragment implements TextWatcher {

	static final String tag = SearchBasicFragment.class.getName();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View currentView = inflater.inflate(R.layout.search_fragment_basic, container, false);
		
		// Preferences are read each time the view is created, so every control starts from the
		// last stored search.
		SearchPreferences searchPreferences = SearchPreferences.newInstance(getActivity(), true);
		
		MultiAutoCompleteTextView birdEdit = (MultiAutoCompleteTextView) currentView.findViewById(R.id.EditTextBird);
		
		birdEdit.addTextChangedListener(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, Taxonomy.items);
		birdEdit.setAdapter(adapter);
		// CommaTokenizer makes each comma-separated part autocomplete on its own. After "a, " only
		// the text following the comma is matched against Taxonomy.items, so several birds can be
		// entered.
		birdEdit.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		
		// The text is set after the adapter, tokenizer and watcher are attached, so the registered
		// watcher is also notified of this initial text.
		birdEdit.setText(searchPreferences.bird);
		
		Spinner areaSpinner = (Spinner) currentView.findViewById(R.id.area_spinner);
		areaSpinner.setAdapter(SearchArea.getAdapter(currentView.getContext()));
		// findIndex turns the saved area id into the spinner position.
		areaSpinner.setSelection(SearchArea.findIndex(searchPreferences.area.id));
		
		EditText cityEdit = (EditText) currentView.findViewById(R.id.city);
		cityEdit.setText(searchPreferences.city);
		
		CheckBox checkBoxInteresting = (CheckBox) currentView.findViewById(R.id.checkBoxInteresting);
		// Each checkbox mirrors one boolean preference: interesting, own and ownInfo.
		checkBoxInteresting.setChecked(searchPreferences.interesting);
		
		CheckBox checkBoxOwn = (CheckBox) currentView.findViewById(R.id.checkBoxOwn);
		checkBoxOwn.setChecked(searchPreferences.own);
		
		CheckBox checkBoxOwnInfo = (CheckBox) currentView.findViewById(R.id.checkBoxOwnInfo);
		checkBoxOwnInfo.setChecked(searchPreferences.ownInfo);
		
		return currentView;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
