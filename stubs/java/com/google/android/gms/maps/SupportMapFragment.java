// Stands in for Google Maps' SupportMapFragment: a placeholder view and one GoogleMap handed out asynchronously.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Draws a plain coloured frame labelled "Map" in place of the map tiles the library's
        // fragment shows.
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xFFAAD3A2);
        TextView label = new TextView(inflater.getContext());
        label.setText("Map");
        label.setTextColor(0xFF1B3D1B);
        label.setTextSize(24);
        label.setGravity(Gravity.CENTER);
        view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap();
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
