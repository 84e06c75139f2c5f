/*
 * Supplies the fixed set of search areas as id and label pairs, both for a spinner and for mapping
 * saved ids back to entries. getAdapter wraps the same static array that findIndex scans, so a
 * position from findIndex selects the same entry in a spinner built by getAdapter. getWithId
 * returns the shared entry object itself rather than a new one.
 */
package com.solrefen.tiira.common;

import android.content.Context;
import android.widget.ArrayAdapter;

public class SearchArea {
	public String id;
	public String name;
	public SearchArea(String id, String name) {
		this.id = id;
		this.name = name;
	}
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Array order sets both the spinner order and the index space, and ids follow no numeric
	 * order: id "1" sits at index 27. Entry "0" is first, which makes it the fallback for any
	 * unknown id.
	 */
	private static SearchArea areaList[] = {
		new SearchArea("0", "Koko Suomi"),
      new SearchArea("6", "Etelä-Karjalan lintutieteellinen yhdistys ry"),
      new SearchArea("16", "Etelä-Savon Lintuharrastajat Oriolus ry"),
      new SearchArea("3", "Helsingin Seudun Lintutieteellinen Yhdistys Tringa ry"),
      new SearchArea("21", "Kainuun Lintutieteellinen Yhdistys ry"),
      new SearchArea("8", "Kanta-Hämeen Lintutieteellinen Yhdistys ry"),
      new SearchArea("22", "Kemi-Tornion Lintuharrastajat Xenus ry"),
      new SearchArea("24", "Keski- ja Pohjois-Uudenmaan Lintuharrastajat Apus ry"),
      new SearchArea("19", "Keski-Pohjanmaan Lintutieteellinen Yhdistys ry"),
      new SearchArea("15", "Keski-Suomen Lintutieteellinen Yhdistys ry"),
      new SearchArea("29", "Kuusamon Lintukerho ry"),
      new SearchArea("5", "Kymenlaakson Lintutieteellinen Yhdistys ry"),
      new SearchArea("23", "Lapin Lintutieteellinen Yhdistys ry "),
      new SearchArea("26", "Lohjan lintutieteellinen yhdistys Hakki ry"),
      new SearchArea("9", "Lounais-Hämeen Lintuharrastajat ry"),
      new SearchArea("13", "Merenkurkun Lintutieteellinen Yhdistys ry"),
      new SearchArea("10", "Pirkanmaan Lintutieteellinen Yhdistys ry"),
      new SearchArea("18", "Pohjois-Karjalan Lintutieteellinen Yhdistys ry"),
      new SearchArea("20", "Pohjois-Pohjanmaan Lintutieteellinen Yhdistys ry"),
      new SearchArea("17", "Pohjois-Savo - Lintuyhdistys Kuikka"),
      new SearchArea("11", "Porin Lintutieteellinen Yhdistys ry"),
      new SearchArea("4", "Porvoon Seudun Lintuyhdistys ry"),
      new SearchArea("7", "Päijät-Hämeen Lintutieteellinen Yhdistys ry"),
      new SearchArea("27", "Rauman Seudun Lintuharrastajat ry"),
      new SearchArea("14", "Suomenselän Lintutieteellinen Yhdistys ry"),
      new SearchArea("12", "Suupohjan Lintutieteellinen Yhdistys ry"),
      new SearchArea("2", "Turun Lintutieteellinen Yhdistys ry"),
      new SearchArea("1", "Ålands Fågelskyddsförening rf")
    };
	
	/**
	 * Each call builds a new adapter over the same static array; simple_spinner_item draws the
	 * closed spinner and simple_spinner_dropdown_item the open list, and both show toString, the
	 * label.
	 */
	public static ArrayAdapter<SearchArea> getAdapter(Context context) {
	  ArrayAdapter<SearchArea> adapter = new ArrayAdapter<SearchArea>(context, android.R.layout.simple_spinner_item, areaList);
	  adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	  return adapter;
	}

	/**
	 * Ids are compared with equals, so the string must match exactly; a miss returns 0, the first
	 * entry, and a null id throws NullPointerException.
	 */
	public static int findIndex(String id) {
		for (int i = 0; i < areaList.length; i++) {
			if (id.equals(areaList[i].id))
				return i;
		}
		return 0;
	}
	/**
	 * Never returns null for a non-null id: an unknown id such as "99" gives the entry with id
	 * "0".
	 */
	public static SearchArea getWithId(String id) {
		return areaList[findIndex(id)];
	}

}
