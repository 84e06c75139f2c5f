/*
 * Fetches the coordinates of one observation by id and shows them on the SearchResultsActivity
 * map. doInBackground stores the id in a field, requests /mobile/koordinaatti.php?id= under the
 * base URI, and returns the body or an empty string on failure. onPostExecute parses latitude and
 * longitude from the JSON and passes them to showMap with the stored id and the jasen flag.
 */
package com.solrefen.tiira.http;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.solrefen.tiira.SearchResultsActivity;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Gets coordinate of one observation.
 */
public class TiiraBirdCoordinatesTask extends
		AsyncTask<String, Integer, String> {
	
	final String tag = TiiraBirdCoordinatesTask.class.getName();
	/**
	 * Set in doInBackground so that onPostExecute can pass the same id to showMap.
	 */
	private String id = null;
	private SearchResultsActivity mContext = null;
	
	public TiiraBirdCoordinatesTask(FragmentActivity fragmentActivity) {		
		super();
		// The activity must be a SearchResultsActivity, or this cast throws.
		this.mContext = (SearchResultsActivity) fragmentActivity;		
	}
	
	//Call with coordinates to activity to mark up on map
	@Override
	protected void onPostExecute(String result){
		
		try {
			
			// The empty string returned after a failed fetch makes nextValue throw, so the map is
			// not shown and the error is only logged.
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject mainObject = (JSONObject) jsonParser.nextValue();
			
			// Both values are read as strings and then parsed, so a non-numeric value throws
			// NumberFormatException into the same catch.
			Double latitude = Double.valueOf(mainObject.getString("latitude"));
			Double longitude = Double.valueOf(mainObject.getString("longitude"));
			
			
			// 0 - Means no registration, 1 - has registration
			String showZoomControls = "0";
			try {
				// A missing jasen key keeps "0". Any value other than "1" only changes the log
				// line here and is passed to showMap unchanged.
				showZoomControls = mainObject.getString("jasen");
			} catch (JSONException e) {				
				Log.w(tag, "Field jasen not exists.");
			}
			
			if (showZoomControls.equals("1")) {
				Log.v(tag,"Show coordinates " + latitude + " " + longitude);
			} else {
				Log.v(tag,"Zoom controls disabled");
			}
			
			// Show the coordinates on the map
			this.mContext.showMap(id, latitude, longitude, showZoomControls);
			
		} catch (Exception ex) {
			Log.e(tag, "Invalid content " + result, ex);
		}
	}
	
	@Override
	protected String doInBackground(String... id) {
		
		HttpClient client = TiiraHttpClient.getInstance();	
		
		this.id = id[0];
		
		StringBuilder sb = new StringBuilder();
		sb.append(TiiraHttpClient.getBaseUri()).append("/mobile/koordinaatti.php?id=");
		sb.append(id[0]);
		String url = sb.toString();

		HttpGet request = new HttpGet(url);

		String response = "";

        try {
	        response = client.execute(request, new BasicResponseHandler(), TiiraHttpClient.getContext());
	        Log.v(tag,"Get bird coordinates success " + response.length() + " bytes received");
        } catch (Exception e) {
        	Log.e(tag, "Fetch bird coordinates failed", e);
        }             

		return response;
	}
	
}
