/*
 * Draws an alert's map view: a marker for the alert origin, one for each responder, and one for
 * each nearby defib, then frames the camera and updates a distance label and a status label with
 * cycling dots. Both public entry points post their work to the main looper, so the map and views
 * are only touched on the UI thread whichever thread calls them. setTheCoordinatesForStatus clears
 * the map, adds the alerter and responder markers, re-adds defibs through setDefibs, and then
 * moves the camera. The context must be an Activity, because every marker size is derived from its
 * screen width.
 */
package com.drarerel.alerter.controller.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drarerel.alerter.R;
import com.drarerel.alerter.model.AlerterState;
import com.drarerel.alerter.model.GeoPoint;
import com.drarerel.alerter.model.MapInfo;
import com.drarerel.alerter.model.Responder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMapHelper extends SupportMapFragment {

    /**
     * Joins a defib's image link and production flag inside the marker title, e.g.
     * "pic.jpg<>true", so both values can be split back out of the title string.
     */
    public static final String SEPARATOR = "<>";

    /**
     * Only adds defib markers; unlike the status method it does not clear the map first.
     */
    public static void setTheCoordinates(Context context, GoogleMap googleMap, AlerterState alerterState) {

        if (googleMap == null || alerterState == null)
            return;

        // The Handler is bound to the main looper, so the posted work runs on the UI thread even
        // when this is called from a background thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> setDefibs(context, googleMap, alerterState));
    }

    /**
     * When markerFix is true and there are several points, the camera is left where it is; a
     * single point is still zoomed to.
     */
    public static void setTheCoordinatesForStatus(Context context, GoogleMap googleMap, TextView distanceTextView, TextView status, boolean markerFix) {

        if (googleMap == null)
            return;

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Checked inside the posted task, not before posting, so a null context just makes
                // the task do nothing.
                if (context == null)
                    return;

                // Cast requires an Activity; the pixel width sizes every icon, e.g. 1080 wide
                // gives 120 px responder icons and a 135 x 180 alerter icon.
                int screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth(); // deprecated
                AlerterState alerterState = AlerterState.getAlerterState();

                // MAX_VALUE acts as "no distance measured"; it survives when there is no alerter
                // location or no non-null responder, and then the distance label is hidden.
                double minimum_distance = Double.MAX_VALUE;
                boolean isSomeoneComing = false;

                // Clearing removes every marker, defibs included, which is why setDefibs is called
                // again further down.
                googleMap.clear();
                List<LatLng> latLngCollection = new ArrayList<>();
                boolean hasResponders = false;

                // Draw the alerter and the responders.
                int markerWidth = screenWidth / 9;
                Responder[] allResponders = alerterState.getAllResponders();
                GeoPoint alerterLocation = alerterState.getAlerter().getLocation();
                // Without an alerter location no alerter marker is drawn and every responder
                // distance becomes MAX_VALUE below.
                if (alerterLocation != null) {
                    Bitmap alerterIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.patient_tag); // original bitmap
                    // The alerter icon is 1/8 of the screen wide and 1/6 tall, so it stands taller
                    // than the square responder icons.
                    alerterIcon = Bitmap.createScaledBitmap(alerterIcon, screenWidth / 8, screenWidth / 6, true); // scaled bitmap
                    LatLng latLong = new LatLng(alerterLocation.getLatitude(), alerterLocation.getLongitude());
                    latLngCollection.add(latLong); // keep the coordinates to fix zoom later
                    googleMap.addMarker(new MarkerOptions().title("Alerter").snippet("Alert was triggered here.").position(latLong).
                            icon(BitmapDescriptorFactory.fromBitmap(alerterIcon)));
                }

                if (allResponders != null) {

                    Bitmap healthIcon = null;
                    // Any map type other than normal, such as satellite, gets the white responder
                    // icon so it stands out on the darker imagery.
                    if (googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        healthIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.responder); // original bitmap
                    } else {
                        healthIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.responder_white); // original bitmap
                    }
                    // Scaled once and shared by all responder markers instead of per responder.
                    healthIcon = Bitmap.createScaledBitmap(healthIcon, markerWidth, markerWidth, true); // scaled bitmap

                    for (int i = 0; i<allResponders.length; i++) {
                        // Null slots are skipped and do not count toward hasResponders.
                        if (allResponders[i] == null)
                            continue;

                        GeoPoint responder_location = allResponders[i].getLocation();
                        LatLng latLong = new LatLng(responder_location.getLatitude(), responder_location.getLongitude());
                        latLngCollection.add(latLong); // keep the coordinates to fix zoom later

                        String snippet;
                        // A responder whose call flag is set marks the alert as answered, which
                        // puts the status label into its "coming" state.
                        if (allResponders[i].getCall())
                        {
                            snippet = "This responder is coming ...";
                            isSomeoneComing = true;
                        }
                        else
                        {
                            snippet = "This responder has not responded yet.";
                        }

                        // calculate the minimum distance from alerter
                        hasResponders = true;
                        googleMap.addMarker(new MarkerOptions().title("Responder").snippet(snippet).position(latLong).
                                icon(BitmapDescriptorFactory.fromBitmap(healthIcon)));
                        // With no alerter location the distance is MAX_VALUE and can never lower
                        // the minimum; the label below reports the result as meters.
                        double distance = alerterLocation == null ? Double.MAX_VALUE : alerterLocation.distanceTo(responder_location);
                        if (distance < minimum_distance)
                            minimum_distance = distance;
                    }
                }

                // Defib points are not added to latLngCollection, so camera framing only fits the
                // alerter and the responders.
                setDefibs(context, googleMap, alerterState);

                // One point centers at zoom 15; with zero points the camera is not moved at all.
                if (latLngCollection.size() == 1) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngCollection.get(0), 15));
                }
                else if (latLngCollection.size() > 1 && markerFix == false){
                    fixZoom(googleMap, latLngCollection);
                }

                if (minimum_distance != Double.MAX_VALUE)
                {
                    // The nearest responder wins, e.g. distances 340.6 and 1200 give "Responder is
                    // 341 meters away."
                    distanceTextView.setText(String.format("Responder is %s meters away.", String.valueOf(Math.round(minimum_distance))));
                    distanceTextView.setVisibility(View.VISIBLE);
                }
                else {
                    distanceTextView.setVisibility(View.GONE);
                }

                // Priority is coming, then has responders, then finding.
                setStatusLabel(context, isSomeoneComing, hasResponders, status);
            }
        });
    }

    /**
     * Adds a marker for each nearby entry not flagged as a responder; returns quietly if any input
     * or the nearby list is null.
     */
    private static void setDefibs(Context context, GoogleMap googleMap, AlerterState alerterState) {
        if (context == null || googleMap == null || alerterState == null || alerterState.getNearbyInfo() == null)
            return;

        int screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth(); // deprecated

        // Draw the defibs.
        int markerWidth = screenWidth / 9;
        // Both icon variants are decoded and scaled up front, even when every entry uses the same
        // one.
        Bitmap productionDefibIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.defib); // original bitmap
        productionDefibIcon = Bitmap.createScaledBitmap(productionDefibIcon, markerWidth, markerWidth, true); // scaled bitmap

        Bitmap testingDefibIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.defiborange); // original bitmap
        testingDefibIcon = Bitmap.createScaledBitmap(testingDefibIcon, markerWidth, markerWidth, true); // scaled bitmap

        for (MapInfo mapInfo: alerterState.getNearbyInfo()) {
            LatLng latLong = new LatLng(mapInfo.getLocation().getLatitude(), mapInfo.getLocation().getLongitude());

            // Entries flagged as responders are skipped here, since responder markers are drawn
            // from the responder array.
            if (mapInfo.getResponder() == false) {
                // The title carries the image link and the production flag, e.g. "abc.jpg<>false",
                // and the additional note becomes the snippet.
                googleMap.addMarker(new MarkerOptions().title(mapInfo.getImageLink() + SEPARATOR + mapInfo.isProductionDefib()).snippet(mapInfo.getAdditionalNote()).position(latLong).
                        icon(BitmapDescriptorFactory.fromBitmap(mapInfo.isProductionDefib() ? productionDefibIcon : testingDefibIcon)));
            }
        }
    }

    /**
     * Fits the camera to a box around every given point.
     */
    private static void fixZoom(GoogleMap googleMap, List<LatLng> latLngCollection) {
        if (googleMap == null || latLngCollection == null)
            return;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng item : latLngCollection) {
            builder.include(item);
        }
        // Leaves 80 px padding on each side of the bounds; newLatLngBounds with padding expects
        // the map view to have been laid out already.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 80));
        // Removes whatever camera change listener was registered on this map.
        googleMap.setOnCameraChangeListener(null);
    }

    /**
     * Each call advances the label one step, "X" to "X." to "X..", and any other text resets it,
     * e.g. a change of state restarts at the bare text.
     */
    private static void setStatusLabel(Context context, boolean isResponderComing, boolean hasResponder, TextView status) {

        if (isResponderComing)
        {
            String status_coming_printing = context.getString(R.string.responder_is_coming);
            if (status.getText().equals(status_coming_printing)) {
                status.setText(status_coming_printing + ".");
            } else if (status.getText().equals(status_coming_printing + ".")) {
                status.setText(status_coming_printing + "..");
            } else {
                status.setText(status_coming_printing);
            }
        }
        else if (hasResponder)
        {
            String status_notify_printing = context.getString(R.string.notifying_responders);
            if (status.getText().equals(status_notify_printing)) {
                status.setText(status_notify_printing + ".");
            } else if (status.getText().equals(status_notify_printing + ".")) {
                status.setText(status_notify_printing + "..");
            } else {
                status.setText(status_notify_printing);
            }
        }
        else
        {
            String status_finding_printing = context.getString(R.string.finding_responder);
            if (status.getText().equals(status_finding_printing)) {
                status.setText(status_finding_printing + ".");
            } else if (status.getText().equals(status_finding_printing + ".")) {
                status.setText(status_finding_printing + "..");
            } else {
                // The reset here writes this fixed text rather than the resource string the checks
                // above compare against.
                status.setText("Finding a Responder.");
            }
        }
    }
}
