package com.solrefen.tiira.http;

import android.os.AsyncTask;
import android.util.Log;

import com.solrefen.tiira.fragments.SearchResultsMapFragment;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;

/**
 * Gets details of the observation and prints them on a map.
 */
public class GetObservationDetailsTask extends AsyncTask<String, Integer, String> {

    final String tag = GetObservationDetailsTask.class.getName();
    private SearchResultsMapFragment resultMapFragment;

    public GetObservationDetailsTask(SearchResultsMapFragment resultMapFragment) {
        this.resultMapFragment = resultMapFragment;
    }

    //Call fragment method to print all details on map.
    @Override
    protected void onPostExecute(String response) {
        // setMarker gets an empty string when the fetch failed, never null.
        resultMapFragment.setMarker(response);
    }

    /**
     * Makes HTTP query to get details, returns response or an empty string on error.
     */
    @Override
    protected String doInBackground(String... id) {

        HttpClient client = TiiraHttpClient.getInstance();

        StringBuilder sb = new StringBuilder();
        sb.append(TiiraHttpClient.getBaseUri()).append("/selain/naytahavis.php?id=");
        // Only the first argument is used, and it is appended without URL encoding.
        sb.append(id[0]);
        String url = sb.toString();

        HttpGet request = new HttpGet(url);

        String response = "";

        try {
            // BasicResponseHandler throws on status 300 or above, so error pages also end up as
            // the empty string.
            response = client.execute(request, new BasicResponseHandler(), TiiraHttpClient.getContext());
            Log.v(tag, "Get observation success " + response.length() + " bytes received");
        } catch (Exception e) {
            Log.e(tag, "Fetch observation details failed " + e.getMessage());
            e.printStackTrace();
        }

        return response;
    }
}
