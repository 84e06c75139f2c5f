/*
 * Offers the two sort directions as id and label pairs for spinners and maps a stored id back to
 * its entry.
 */
package com.solrefen.tiira.common;

import android.content.Context;
import android.widget.ArrayAdapter;

public class SortValues {
	public String id;
	public String name;
	public SortValues(String id, String name) {
		this.id = id;
		this.name = name;
	}
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * "desc" sits at index 0, so any unknown direction id maps to it.
	 */
	private static SortValues sortList[] = {
      new SortValues("desc", "Alas"),
      new SortValues("asc", "Ylös")
    };
	
	public static ArrayAdapter<SortValues> getAdapter(Context context) {
    ArrayAdapter<SortValues> adapter = new ArrayAdapter<SortValues>(context, android.R.layout.simple_spinner_item, sortList);
   	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
   	return adapter;
	}

	public static int findIndex(String id) {
		for (int i = 0; i < sortList.length; i++) {
			if (id.equals(sortList[i].id))
				return i;
		}
		return 0;
	}
	
	public static SortValues getWithId(String id) {
		return sortList[findIndex(id)];
	}
	
}
