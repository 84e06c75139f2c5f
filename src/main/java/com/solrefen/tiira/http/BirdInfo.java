package com.solrefen.tiira.http;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents one bird (observation)
 */
public class BirdInfo {
	
	/**
	 * Logging tag; not used.
	 */
	final static String tag = BirdInfo.class.getName();

	// If language is Finnish the species link has the title "... havainnon tiedot",
	// if Swedish the title is "Mina uppgifter".
	
	String species;
	String state;
	String place;
	String date;
	String count;
	String info;
	String observer;
	String id;	
	
	public String getSpecies() {
		return species;
	}

	public void setSpecies(String species) {
		this.species = species;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getDate() {
		return date;
	}

    public void setDate(String date) {
		this.date = date;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getObserver() {
		return observer;
	}

	public void setObserver(String observer) {
		this.observer = observer;
	}

    public String getId() {
        return id;
    }
	
	

	/**
	 * Returns the first capture group of the first match, trimmed, or null when the pattern does
	 * not occur in the text.
	 */
	private static String getItem(Pattern p, String text) {
		
		Matcher matcher = p.matcher(text);
		
		
			if (matcher.find()) {
				return matcher.group(1).trim();
			} else {
				return null;
			}
		
	}
	
	private static Pattern patternSpecies = Pattern.compile("havainnon tiedot\">(.+?)</a>");
	private static Pattern patternDate = Pattern.compile("<!-- päivämäärä -->(.+?)</td>");
	/**
	 * Lazy matches take the first cell after each marker. The record text ends where the next
	 * record starts, so if a marker is missing here, the field stays null.
	 */
	private static Pattern patternState = Pattern.compile("<!-- KUNTA -->.*?<td>(.+?)</td>");
	private static Pattern patternPlace = Pattern.compile("<!-- PAIKKA -->.*?<td>(.+?)</td>");
	private static Pattern patternCount = Pattern.compile("<!-- LUKUMÄÄRÄ -->.*?<td>(.+?)</td>");
	private static Pattern patternInfo = Pattern.compile("<!-- LISÄTIEDOT -->.*?<td>(.+?)</td>");	
	/**
	 * The observer is the second cell after the LISÄTIEDOT marker, the cell after the info cell.
	 */
	private static Pattern patternObserver = Pattern.compile("<!-- LISÄTIEDOT -->.*?<td>.+?</td>.*?<td>(.+?)</td>");
	private static Pattern patternId = Pattern.compile("naytahavis\\('(.+?)'");
	
	// The place under PAIKKA is either inside a link or inside a span
	private static Pattern patternPlaceReadLink = Pattern.compile("<a.+?\">(.+?)</a>");
	private static Pattern patternPlaceReadSpan = Pattern.compile("<span.+?\">(.+?)</span>");
	
	// Read one bird entry
	public static BirdInfo readRecord(String str) {
		
		// Fields stay null when their pattern finds nothing.
		BirdInfo bird = new BirdInfo();
		
		// ID
		bird.id = getItem(patternId, str);
		
		// Species
		bird.species = getItem(patternSpecies, str);
		
		// State
		bird.state = getItem(patternState, str);
		
		// Place		
		bird.place = getItem(patternPlace, str);
		
		// Date
		bird.date = getItem(patternDate, str);
		
		// Count
		bird.count = getItem(patternCount, str);
		
		// Info
		bird.info = getItem(patternInfo, str);
		
		// Observer 
		bird.observer = getItem(patternObserver, str);
		
		
		//Removes html span from place section
		if (bird.place != null) {
			// Keep the raw cell so the span pattern can still be tried after the link pattern
			// fails and leaves place null.
			String tempPlace = bird.place;

			bird.place = getItem(patternPlaceReadLink, bird.place);

			if (bird.place == null) {
				bird.place = getItem(patternPlaceReadSpan, tempPlace);
				if (bird.place != null) {
					bird.place = bird.place.trim();
				}
			} else {
				// The greedy match removes everything from the first span to the last closing span
				// in the link text.
				bird.place = bird.place.trim().replaceAll("<span>.*</span>",
						"");
			}
		}
		
		if (bird.info != null) {
			// Html.fromHtml turns entities into characters and drops the remaining tags.
			bird.info = Html.fromHtml(bird.info).toString();
		}
		
		if (bird.place != null) {
			bird.place = Html.fromHtml(bird.place).toString();
		}
		
		return bird;
	}

	/**
	 * Replaces the shared species pattern by page language. The choice applies to every readRecord
	 * call until parse runs again.
	 */
	private static void configureLanguage(String str) {
		if (str.indexOf("Mina uppgifter") != -1) {
			patternSpecies = Pattern.compile("uppgifter\">(.+?)</a>");
		} else {
			patternSpecies = Pattern.compile("havainnon tiedot\">(.+?)</a>");
		}
	}
	
	// Read response block (with many observations)
	public static List<BirdInfo> parse(String str) {
		
		List<BirdInfo> items = new ArrayList<BirdInfo>();		
		
		// Search for patterns here by position
		int pos = 0;
		// Step past the record marker before searching for the next one
		int len = 22;
				
		configureLanguage(str);
		
		// Each occurrence of this marker starts one record. readRecord gets the text from the
		// marker to the next marker, or to the end of the response for the last record.
		while ( (pos = str.indexOf("<!-- 20100427 AJL -->", pos)) != -1) {
			
			// Parse the record starting at the marker
			int end = str.indexOf("<!-- 20100427 AJL -->", pos + len);
			if (end == -1) {
				end = str.length();
			}
			BirdInfo bird = readRecord( str.substring(pos, end) );
			items.add(bird);
			
			// The next record starts where this one ends, so its marker is not searched for again.
			pos = end;
		}		
		
		return items;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Tab-separated fields; null fields print as "null".
		sb.append(date).append("\t");
		sb.append(species).append("\t");
		sb.append(state).append("\t");
		sb.append(place).append("\t");	
		sb.append(count).append("\t");
		sb.append(info).append("\t");
		sb.append(observer);
		
		return sb.toString();
	}
}
