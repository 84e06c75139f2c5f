package com.solrefen.tiira;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.model.LatLng;
import com.solrefen.tiira.common.TiiraSession;
import com.solrefen.tiira.fragments.SearchResultsFragment;
import com.solrefen.tiira.fragments.SearchResultsMapFragment;

/**
 * Activity for showing search results to user. 
 *
 */
public class SearchResultsActivity extends SherlockFragmentActivity implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	private LocationClient mLocationClient; 
	
	ViewPager mViewPager;

	final String tag = SearchResultsActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.v(tag, "onCreate");
		
        // Created before the session check, so onStart and onStop always have a client to connect
        // and disconnect.
        mLocationClient = new LocationClient(this, this, this);

		// On expiry, Login is started, but this activity is not finished.
		if (TiiraSession.hasExpired()) {
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
		} else {
			// The list fragment is added only on first creation. After recreation, the fragment
			// manager restores it, so adding it again would duplicate it.
			if (savedInstanceState == null) {
				
				SearchResultsFragment fragment = SearchResultsFragment.getInstance();

				this.getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, fragment, "SearchResultsFragment").commit();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
        // Connect the client.
        mLocationClient.connect();
	}

	@Override
	public void onStop() {
        // Disconnecting the client invalidates it.
        mLocationClient.disconnect();
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Intercept the Back button
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back is always consumed here. backLogic decides between closing the map and leaving.
			backLogic();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When the map is visible, it is removed and the list is shown again. Otherwise the search
	 * page is brought to the front instead of being recreated, and this activity finishes.
	 */
	private void backLogic() {

		// Make sure we are showing map fragment before trying to remove it
		SearchResultsMapFragment mapFragment = (SearchResultsMapFragment) getSupportFragmentManager()
				.findFragmentByTag("ResultMapFragment");

		if (mapFragment != null && mapFragment.isVisible()) {
			// Get reference for results fragment
			SearchResultsFragment resultsFragment = (SearchResultsFragment) getSupportFragmentManager()
					.findFragmentByTag("SearchResultsFragment");
			if (resultsFragment == null) {
				// Fragment has not been created before
				resultsFragment = SearchResultsFragment.getInstance();
			}

			// Change fragment back to list results
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// remove the current fragment in the body
			transaction.remove(mapFragment);
			transaction.show(resultsFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.commit(); // Commit the transaction
		} else {
			Intent intent = new Intent(this, SearchPageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			super.finish();
		}
	}


	public void showMap(String id, double latitude, double longitude, String registered) {

		// Analytics
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		if (easyTracker != null) {
			easyTracker.send(MapBuilder.createEvent("ui_action", // Event category (required)
					"button_press", // Event action (required)
					"map", // Event label
					null) // Event value
					.build());
		}

		// Map fragment for the selected result
		SearchResultsMapFragment fragment = SearchResultsMapFragment.newInstance(id, registered, new LatLng(latitude,
				longitude));
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// The map is added to the same container as the list, under the tag that backLogic looks
		// up.
		transaction.add(android.R.id.content, fragment, "ResultMapFragment");
		transaction.show(fragment);
		transaction.commit(); // Commit the transaction

	}


    /*
     * Called by Location Services when the request to connect the
     * client finishes successfully.
     */
    @Override
    public void onConnected(Bundle dataBundle) {
    }
    /*
     * Called by Location Services if the connection to the
     * location client drops because of an error.
     */
    @Override
    public void onDisconnected() {
    }
    /*
     * Called by Location Services if the attempt to
     * Location Services fails.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
    
    /**
     * The client is connected only between onStart and onStop.
     */
    public LocationClient getLocationClient() {
		return mLocationClient;
	}

}
