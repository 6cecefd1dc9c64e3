/*
 * Records the camera, markers, circles and info window adapter in public fields and shows them as
 * text in a plain view.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (a renderer, not rebuilt): it keeps what it is given and
 * shows it as text in its fragment's view: the camera, each marker and each circle. With the
 * my-location layer on, the view also has a plain my-location button that calls its listener.
 */
public class GoogleMap {

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public CameraPosition camera;
    public final List<Marker> markers = new ArrayList<>();
    public final List<CircleOptions> circles = new ArrayList<>();
    public InfoWindowAdapter infoWindowAdapter;
    private OnMyLocationButtonClickListener myLocationListener;
    private boolean myLocationEnabled;
    private Button myLocation;
    private TextView text;

    View createView(Context context) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        myLocation = new Button(context);
        myLocation.setText("Minha posição");
        myLocation.setOnClickListener(v -> {
            if (myLocationListener != null) {
                myLocationListener.onMyLocationButtonClick();
            }
        });
        text = new TextView(context);
        view.addView(myLocation);
        view.addView(text);
        show();
        return view;
    }

    /**
     * Unlike Google Maps, this stub doesn't check location permission before enabling the layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        show();
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationListener = listener;
    }

    /**
     * Returns nothing, unlike Google Maps, which returns a Circle.
     */
    public void addCircle(CircleOptions options) {
        circles.add(options);
        show();
    }

    public void clear() {
        markers.clear();
        circles.clear();
        show();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        show();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        show();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    private void show() {
        if (text == null) {
            return;
        }
        myLocation.setVisibility(myLocationEnabled ? View.VISIBLE : View.GONE);
        StringBuilder shown = new StringBuilder();
        if (camera != null) {
            shown.append("Câmera em ").append(camera.target).append(", zoom ").append(camera.zoom);
        }
        for (Marker marker : markers) {
            shown.append("\n\n").append(marker.getTitle()).append("\nem ").append(marker.getPosition());
        }
        for (CircleOptions circle : circles) {
            shown.append("\n\nCírculo de ").append(circle.getRadius()).append(" m em ").append(circle.getCenter());
        }
        text.setText(shown);
    }
}
