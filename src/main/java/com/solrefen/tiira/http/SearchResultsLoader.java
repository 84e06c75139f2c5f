/*
 * Loads one page of bird search results for a support-library loader. The search arguments given
 * at construction are appended to /index.php? under the base URI, fetched in doRequest, stripped
 * of line breaks and parsed by BirdInfo.parse into a BirdResults. A connection timeout propagates
 * to loadInBackground, which then delivers null. Any other failure leaves the response empty,
 * which gives an empty list and no more pages. Starting always forces a fresh load, and stopping
 * or resetting cancels the running one.
 */
package com.solrefen.tiira.http;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicResponseHandler;

public class SearchResultsLoader extends AsyncTaskLoader<BirdResults> {

    final String tag = SearchResultsLoader.class.getName();
    
    private String baseRequest;

    public SearchResultsLoader(Context context, String searchArgs) {
        super(context);
        baseRequest = searchArgs;
    }

    @Override
    public BirdResults loadInBackground() {
        BirdResults results = null;
        try {
            results = doRequest(baseRequest);
        } catch (ConnectTimeoutException e) {
            Log.v(tag, "Search birds failed to connection timeout.");
        }
        return results;
    }

    @Override
    public void deliverResult(BirdResults data) {
        // Results that arrive after a reset, or while the loader is stopped, are dropped instead
        // of delivered.
        if (isReset() || !isStarted()) {
            return;
        }

        super.deliverResult(data);
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    private BirdResults doRequest(String request) throws ConnectTimeoutException {
        HttpClient client = TiiraHttpClient.getInstance();

        StringBuilder sb = new StringBuilder();
        sb.append(TiiraHttpClient.getBaseUri()).append("/index.php?");
        sb.append(request);

        String url = sb.toString();

        HttpGet searchRequest = new HttpGet(url);

        String response = "";

        try {
            long requestStart = System.currentTimeMillis();
            response = client.execute(searchRequest, new BasicResponseHandler(), TiiraHttpClient.getContext());

            // Timing covers only the execute call and is sent only when a tracker exists; a failed
            // request throws past this point and sends nothing.
            EasyTracker easyTracker = EasyTracker.getInstance(getContext());
            if ( easyTracker != null ) {
                easyTracker.send(MapBuilder.createTiming("search", System.currentTimeMillis() - requestStart,
                        "load", null).build());
            }

            // Removing CR and LF lets the parsing patterns, whose dot does not match line
            // terminators, span line breaks within a record.
            response = response.replaceAll("\n", "");
            response = response.replaceAll("\r", "");
            Log.v(tag, "Search birds success " + response.length() + " bytes received");
        } catch (ConnectTimeoutException e) {
            // Propagate upwards
            throw e;
        } catch (Exception e) {
            Log.e(tag, "Fetch birds failed " + e.getMessage());
            e.printStackTrace();
        }

        BirdResults list = new BirdResults();
        list.birds =  BirdInfo.parse(response);
        // Either marker word anywhere in the page counts as a sign that a next page exists.
        list.hasMorePages = response.contains("Seuraava") || response.contains("Nästa");

        return list;
    }
}
