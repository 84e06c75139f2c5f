/*
 * Lists the fields results can be sorted by as id and label pairs, used for spinners and to map
 * saved ids back to entries; the ids are the values sent as sort parameters.
 */
package com.solrefen.tiira.common;

import android.content.Context;
import android.widget.ArrayAdapter;

public class SortOptions {
	public String id;
	public String name;
	public SortOptions(String id, String name) {
		this.id = id;
		this.name = name;
	}
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Entry "kk, pv" contains a comma and a space, so it must be URL-encoded when sent. Index 0 is
	 * the fallback for unknown ids.
	 */
	private static SortOptions sortList[] = {
      new SortOptions("havainto_id", "Ilmoitusaika"),
      new SortOptions("syst_ord", "Systemaattinen"),
      new SortOptions("lukum", "Lukumäärä"),
      new SortOptions("pvm1", "Päivämäärä"),
      new SortOptions("kunta_fi", "Kunta"),
      new SortOptions("kk, pv", "Kuukausi ja päivä")
    };
	
	public static ArrayAdapter<SortOptions> getAdapter(Context context) {
	  ArrayAdapter<SortOptions> adapter = new ArrayAdapter<SortOptions>(context, android.R.layout.simple_spinner_item, sortList);
	  adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	  return adapter;
	}

	/**
	 * Returns the array position, for example 3 for "pvm1"; a miss returns 0, and a null id throws
	 * NullPointerException.
	 */
	public static int findIndex(String id) {
		for (int i = 0; i < sortList.length; i++) {
			if (id.equals(sortList[i].id))
				return i;
		}
		return 0;
	}
	
	public static SortOptions getWithId(String id) {
		return sortList[findIndex(id)];
	}
	
}
