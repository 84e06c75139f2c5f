package com.solrefen.tiira.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.solrefen.tiira.R;

/**
 * Info window of the observation marker. The map's own frame is kept; its content is the marker's
 * snippet, the observation details that the service returned.
 */
public class MapInfoDialogAdapter implements GoogleMap.InfoWindowAdapter {

	private final LayoutInflater inflater;

	public MapInfoDialogAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		TextView view = (TextView) inflater.inflate(R.layout.map_info_window, null);
		view.setText(marker.getSnippet());
		return view;
	}
}
