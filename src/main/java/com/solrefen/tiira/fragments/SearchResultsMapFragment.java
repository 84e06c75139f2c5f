/*
 * Shows one observation on a map. newInstance stores the observation id, a flag string and a
 * position, and onCreateView sets up the map through initMap. The flag decides whether zoom
 * controls, zoom gestures and the my-location layer are enabled, and whether the default marker
 * icon is replaced by a drawable. initMap starts GetObservationDetailsTask with the id and hands
 * it this fragment. setMarker puts text into the marker's snippet and opens its info window.
 * Clicking the info window opens a route from the device's last known location to the marker, and
 * analytics events are sent for the press and for failures.
 */
package com.solrefen.tiira.fragments;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solrefen.tiira.R;
import com.solrefen.tiira.SearchResultsActivity;
import com.solrefen.tiira.adapters.MapInfoDialogAdapter;
import com.solrefen.tiira.http.GetObservationDetailsTask;

public class SearchResultsMapFragment extends SupportMapFragment implements GoogleMap.OnInfoWindowClickListener {
	
	final String tag = SearchResultsMapFragment.class.getName();
	private LatLng mPosFija; // Posicion fija para la ubicacion del ave
	private String id;
	private Marker marker; // Accedemos al marker para poder actualizarlo
	/**
	 * Parsed from the string given to newInstance, where only "1" yields true.
	 */
	private boolean registered = false;
	private GetObservationDetailsTask getObservationDetailsTask;

	/**
	 * Holds the same position as mPosFija and serves as the navigation destination.
	 */
	private LatLng markerPosition;

	public static SearchResultsMapFragment newInstance(String id, String registered, LatLng pos) {
		SearchResultsMapFragment frag = new SearchResultsMapFragment();
		frag.mPosFija = pos;
		frag.id = id;
		// The registered string must not be null, since equals is called on it.
		frag.registered = registered.equals("1");
		frag.markerPosition = pos;
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // The parent creates the map view first, so getMap in initMap has a map to configure.
	    View v = super.onCreateView(inflater, container, savedInstanceState);
	    initMap();
	    return v;
	}
	
	private void initMap()
	{
		UiSettings settings = getMap().getUiSettings();
		settings.setAllGesturesEnabled(true);
		settings.setZoomControlsEnabled(registered);
		settings.setZoomGesturesEnabled(registered);
		settings.setMyLocationButtonEnabled(registered);
		getMap().setMyLocationEnabled(registered);
		// The camera centres on the observation at zoom level 10 before the marker is added.
		getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(mPosFija, 10));
		getMap().setInfoWindowAdapter(new MapInfoDialogAdapter(getActivity().getLayoutInflater()));
		getMap().setOnInfoWindowClickListener(this);
		
		MarkerOptions markerOptions = new MarkerOptions().position(mPosFija);
		// Only when the flag is false is the default icon replaced by the marker drawable.
		if(!registered) {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
		}
		// The marker is kept so that setMarker can update it later with the task's text.
		marker = getMap().addMarker(markerOptions);
		
		getObservationDetailsTask = new GetObservationDetailsTask(this);
		getObservationDetailsTask.execute(this.id);
	}
	
	public void setMarker(String parsedSnippet) {
		String markerText = parsedSnippet;
		// Null or empty text falls back to a localized message, so the shown snippet is not empty.
		if(markerText == null || markerText.length() == 0) {
			markerText = getString(R.string.unable_to_read_additional_info);
		}
		marker.setTitle("");
		marker.setSnippet(markerText);
		marker.showInfoWindow();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		startNavigation();		
	}
	
	private void startNavigation() {
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		if(easyTracker != null)
			easyTracker.send(MapBuilder.createEvent("ui_action",         // Event category (required)
                "button_press",      // Event action (required)
                "navigation",   // Event label
                null)            // Event value
                .build()
        );
		
		// The host activity must be a SearchResultsActivity, since the location client comes from
		// it.
		LocationClient locationClient = ((SearchResultsActivity)getActivity()).getLocationClient();
		Location currentLocation = locationClient.getLastLocation();
		
		// Any exception in this block, such as a null last location, shows an error toast and
		// sends its message as an analytics error event instead of navigating.
		try {
			String latMy = String.valueOf(currentLocation.getLatitude());
			String lngMy = String.valueOf(currentLocation.getLongitude());
			String latView = String.valueOf(markerPosition.latitude);
			String lngView = String.valueOf(markerPosition.longitude);
			
			Toast.makeText(getActivity().getBaseContext(), R.string.navigation, Toast.LENGTH_SHORT).show();
		
			// saddr is the start and daddr the destination. A device at 60.1,24.9 and a marker at
			// 61.5,23.7 give saddr=60.1,24.9&daddr=61.5,23.7.
			String url = "http://maps.google.com/maps?saddr=" + latMy + "," + lngMy +
					"&daddr=" + latView + "," + lngView;
	
			// ACTION_VIEW on the URL lets the system choose an app that can open it.
			Intent navigation = new Intent(android.content.Intent.ACTION_VIEW);
			navigation.setData(Uri.parse(url));
			startActivity(navigation);

		} catch(Exception e) {
			Toast.makeText(getActivity().getBaseContext(), R.string.navigation_error, Toast.LENGTH_SHORT).show();
			easyTracker.send(MapBuilder.createEvent("error",     // category
				"navigation",  // action
				e.getMessage(),   // label
				null)            // value
				.build()
			);
		}
	}
}
