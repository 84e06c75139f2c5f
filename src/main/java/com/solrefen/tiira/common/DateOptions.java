/*
 * Holds a fixed list of date-range choices, each an id paired with a label, and serves them to
 * spinners through an ArrayAdapter whose row text comes from toString, while findIndex and
 * getWithId map a stored id back to an entry of the same shared list.
 */
package com.solrefen.tiira.common;

import android.content.Context;
import android.widget.ArrayAdapter;

public class DateOptions {
	public String id;
	public String name;
	public DateOptions(String id, String name) {
		this.id = id;
		this.name = name;
	}
	@Override
	public String toString() {
		return name;
	}
	
	private static DateOptions dateList[] = {
      new DateOptions("0", "Tänään"),
      new DateOptions("1", "Eilen ja tänään"),
      new DateOptions("2", "Edelliset 7 päivää"),
      new DateOptions("4", "Edelliset 30 päivää"),
      new DateOptions("3", "Päivämäärä")
    };
	
	public static ArrayAdapter<DateOptions> getAdapter(Context context) {
	  ArrayAdapter<DateOptions> adapter = new ArrayAdapter<DateOptions>(context, android.R.layout.simple_spinner_item, dateList);
	  adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	  return adapter;
	}

	/**
	 * Returns the array position, not the id, and the two differ: findIndex("3") returns 4. An
	 * unknown id gives 0, the first entry, and a null id throws NullPointerException.
	 */
	public static int findIndex(String id) {
		for (int i = 0; i < dateList.length; i++) {
			if (id.equals(dateList[i].id))
				return i;
		}
		return 0;
	}
	
	public static DateOptions getWithId(String id) {
		return dateList[findIndex(id)];
	}
	
}
