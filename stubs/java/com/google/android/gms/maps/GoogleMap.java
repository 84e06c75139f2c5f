// Stand-in for Google Play services' map (a map renderer): it keeps its settings, camera and
// markers, draws each marker's icon in the map view and shows the info window there.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private final FrameLayout view;
    private final UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled;
    private CameraUpdate camera;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private View infoWindow;

    GoogleMap(FrameLayout view) {
        this.view = view;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        icon.setImageResource(options.getIcon() != null ? options.getIcon().resourceId : android.R.drawable.star_big_on);
        view.addView(icon);
        return new Marker(this);
    }

    /** Called by Marker.showInfoWindow: the adapter's window, else its contents, replace the shown one. */
    public void showInfoWindow(final Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        infoWindow = window;
        if (window != null) {
            window.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoWindowClickListener != null) {
                        infoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
            view.addView(window);
        }
    }
}
