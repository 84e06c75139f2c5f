/*
 * Keeps one search's settings in fields and moves them between the on-screen search form, the
 * SharedPreferences file PREFS_NAME and a query string. Construction fills defaults and binds to
 * the activity's content view; restore overwrites the fields from stored values, and persist reads
 * the form widgets into the fields and writes them back. Option fields hold entries from the
 * shared lists in DateOptions, SearchArea, SortOptions and SortValues and are stored by their ids.
 * getSearchParameters uses whatever the fields hold, so persist must run first for the user's
 * latest edits to be included.
 */
package com.solrefen.tiira.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.solrefen.tiira.R;

import java.util.Locale;

/**
 * Class for saving and restoring user preferences to searches
 */
public class SearchPreferences {
	
	/**
	 * The constructor opens this file with mode 0, the private mode.
	 */
	public final static String PREFS_NAME = "TiiraSearchDefaults";

	// Values of the search tab
	public String bird;
	public String city;
	public SearchArea area;
	public Boolean interesting;
	public Boolean own;
	public Boolean ownInfo;
	public SortOptions sort1Type;
	public SortValues sort1Value;
	public SortOptions sort2Type;
	public SortValues sort2Value;
	public DateOptions dateValue;
	public String count;
	public String dateInterval1;
	public String dateInterval2;

	Context mContext;
	/**
	 * Looked up once in the constructor; persist finds every form widget under it, so those
	 * widgets must be in the activity's layout whenever persist runs.
	 */
	View contentView;
  SharedPreferences settings;

	/**
	 * The instance holds only the built-in defaults; stored values are ignored until restore is
	 * called.
	 */
	public static SearchPreferences newInstance(Context mContext) {
		return new SearchPreferences(mContext);
	}
	
	public static SearchPreferences newInstance(Context mContext, boolean restore) {
		SearchPreferences p = new SearchPreferences(mContext);
		if (restore)
			p.restore();
		return p;
	}

	/**
	 * Defaults here match the fallbacks in restore, so a fresh instance and a restore from an
	 * empty file give the same settings. The cast requires an Activity; any other Context throws
	 * ClassCastException.
	 */
	private SearchPreferences(Context mContext) {
		this.bird = "";
		this.city = "";
		this.area = SearchArea.getWithId("0");
		this.interesting = false;
		this.own = false;
		this.ownInfo = false;
		this.sort1Type = SortOptions.getWithId("pvm1");
		this.sort1Value = SortValues.getWithId("desc");
		this.sort2Type = SortOptions.getWithId("syst_ord");
		this.sort2Value = SortValues.getWithId("asc");
		this.dateValue = DateOptions.getWithId("2");
		this.count="50";
		this.dateInterval1="";
		this.dateInterval2="";

		this.mContext = mContext;
		this.contentView = ((Activity) mContext).findViewById(android.R.id.content);
    settings = mContext.getSharedPreferences(PREFS_NAME, 0);
	}

  public SharedPreferences getSettings() {return settings;}
  
  /**
   * Restore preferences from persistent memory.
   * 
   * @return always true
   */
  public boolean restore() {
    // Option fields go through getWithId, so a stored id that is no longer in a list falls back to
    // that list's first entry rather than failing.
    bird = settings.getString("bird", "");
    city = settings.getString("city", "");
    area = SearchArea.getWithId(settings.getString("area", "0"));
    interesting = settings.getBoolean("interesting", false);
    own = settings.getBoolean("own", false);
    ownInfo = settings.getBoolean("ownInfo", false);
    sort1Type = SortOptions.getWithId(settings.getString("sort1Type", "pvm1"));
    sort1Value = SortValues.getWithId(settings.getString("sort1Value", "desc"));
    sort2Type = SortOptions.getWithId(settings.getString("sort2Type", "syst_ord"));
    sort2Value = SortValues.getWithId(settings.getString("sort2Value", "asc"));
    count = settings.getString("count", "50");
    // The date choice lives under the key "dateType", the same key persist writes.
    dateValue = DateOptions.getWithId(settings.getString("dateType", "2"));
    dateInterval1 = settings.getString("dateInterval1", "");
    dateInterval2 = settings.getString("dateInterval2", "");
    return true;
  }

	/**
	 * Read the values from the search view and save them to persistent memory.
	 * 
	 * @return true if the preferences were written successfully
	 */
	public boolean persist() {
		// Text fields are trimmed and lower-cased with the device locale before being kept and
		// stored, so "  Abc " is saved as "abc".
		bird = ((EditText) contentView.findViewById(R.id.EditTextBird)).getText().toString().trim().toLowerCase(Locale.getDefault());
		city = ((EditText) contentView.findViewById(R.id.city)).getText().toString().trim().toLowerCase(Locale.getDefault());
		// Spinner items are the list objects themselves, so getSelectedItem casts straight to the
		// option type; each spinner must be filled from the matching getAdapter, or the cast
		// throws ClassCastException.
		area = (SearchArea) ((Spinner) contentView.findViewById(R.id.area_spinner)).getSelectedItem();
		interesting = ((CheckBox) contentView.findViewById(R.id.checkBoxInteresting)).isChecked();
		own = ((CheckBox) contentView.findViewById(R.id.checkBoxOwn)).isChecked();
		ownInfo = ((CheckBox) contentView.findViewById(R.id.checkBoxOwnInfo)).isChecked();
		sort1Type = (SortOptions) ((Spinner) contentView.findViewById(R.id.advancedSearchSortSpinner1)).getSelectedItem();
		sort1Value = (SortValues) ((Spinner) contentView.findViewById(R.id.advancedSearchSortValueSpinner1)).getSelectedItem();
		sort2Type = (SortOptions) ((Spinner) contentView.findViewById(R.id.advancedSearchSortSpinner2)).getSelectedItem();
		sort2Value = (SortValues) ((Spinner) contentView.findViewById(R.id.advancedSearchSortValueSpinner2)).getSelectedItem();
		// The count spinner must hold String items, which are stored and sent as they are.
		count = (String) ((Spinner) contentView.findViewById(R.id.advancedSearchCountSpinner2)).getSelectedItem();
		dateValue = (DateOptions) ((Spinner) contentView.findViewById(R.id.dateSpinner1)).getSelectedItem();
		dateInterval1 = ((EditText) contentView.findViewById(R.id.editDateText1)).getText().toString().trim().toLowerCase(Locale.getDefault());
		dateInterval2 = ((EditText) contentView.findViewById(R.id.editDateText2)).getText().toString().trim().toLowerCase(Locale.getDefault());
		// Write the preferences to persistent memory
		SharedPreferences.Editor e = settings.edit();
		e.putString("bird", bird);
		e.putString("city", city);
		e.putString("area", area.id);
		e.putBoolean("interesting", interesting);
		e.putBoolean("own", own);
		e.putBoolean("ownInfo", ownInfo);
		e.putString("sort1Type", sort1Type.id);
		e.putString("sort1Value", sort1Value.id);
		e.putString("sort2Type", sort2Type.id);
		e.putString("sort2Value", sort2Value.id);
		e.putString("count", count);
		e.putString("dateType", dateValue.id);
		e.putString("dateInterval1", dateInterval1);
		e.putString("dateInterval2", dateInterval2);
		// commit writes synchronously and returns false if the write fails; the fields already
		// hold the new values either way.
		return e.commit();
	}

	/**
	 * Produce search string from parameters
	 * 
	 * @return query string for the search request
	 */
	public String getSearchParameters() {
		// Parameters are joined with '&' in fixed order, and each checkbox flag is appended only
		// when set, bringing its own '&'. With the constructor defaults the result is
		// "toiminto=8&laji=&alue=0&kunta=&order1=pvm1&suunta1=desc&order2=syst_ord&suunta2=asc&limit=50&paivamaara=2&paivamaara_a=&paivamaara_l=&aikaalue1=&aikaalue2=&haku=Hae".
		StringBuffer sb = new StringBuffer();
		sb.append("toiminto=8");
		sb.append('&');
		// Only user text, dates and sort fields go through formatParameter, as ISO-8859-1 URL encoding.
		sb.append("laji="+ TiiraTools.formatParameter(bird));
		sb.append('&');
		sb.append("alue="+ area.id);
		sb.append('&');
		sb.append("kunta="+ TiiraTools.formatParameter(city));
		sb.append('&');
		if (interesting) sb.append("mielenk=on&");	
		if (own) sb.append("omathav=on&");	
		if (ownInfo) sb.append("omatilm=on&");	
		// Sort ids need encoding because "kk, pv" contains a comma and a space; it is sent as
		// "kk%2C+pv".
		sb.append("order1="+ TiiraTools.formatParameter(sort1Type.id));
		sb.append('&');
		sb.append("suunta1="+ sort1Value.id);
		sb.append('&');
		sb.append("order2="+ TiiraTools.formatParameter(sort2Type.id));
		sb.append('&');
		sb.append("suunta2="+ sort2Value.id);
		sb.append('&');
		sb.append("limit="+count);
		sb.append('&');
		sb.append("paivamaara="+ dateValue.id);
		sb.append('&');
		sb.append("paivamaara_a="+ TiiraTools.formatParameter(dateInterval1));
		sb.append('&');
		sb.append("paivamaara_l="+ TiiraTools.formatParameter(dateInterval2));
		sb.append('&');
		sb.append("aikaalue1=&aikaalue2=&haku=Hae");			// Terminator
		return sb.toString();
	}

	/*
	 * Currently all parameters are optional
	 */
	public int validate() {
		return 0;
	}

  @Override
  public String toString() { 
    // Covers only bird, city, area id and the interesting flag, joined by '/'; sort, date and
    // count settings are left out.
    return bird +"/"+ 
        city + "/"+
        area.id + "/"+ 
        interesting;
  }

}
