/*
 * Runs the map tab of the status screen. When its view is created it wires the cancel button, the
 * marker popups, the map camera and the stream button, and asks the server whether streaming is
 * allowed. onStart then requests nearby info once per new view, and infoReady draws the result and
 * ends that first loading state. While StatusPage is resumed, a three-second task polls the first
 * three responders' positions and refreshes distance and status on the map. Views, map and flags
 * are static, so each newer view replaces the older one for every static caller.
 */
package com.drarerel.alerter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.drarerel.alerter.config.Config;
import com.drarerel.alerter.controller.Cancel;
import com.drarerel.alerter.controller.GetNearbyInfo;
import com.drarerel.alerter.controller.GetRescuerPosition;
import com.drarerel.alerter.controller.StreamingInfo;
import com.drarerel.alerter.controller.utility.DrarerelJumpers;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.controller.utility.GoogleMapHelper;
import com.drarerel.alerter.controller.utility.ImageViewHelper;
import com.drarerel.alerter.controller.utility.TextViewHelper;
import com.drarerel.alerter.model.Alerter;
import com.drarerel.alerter.model.AlerterState;
import com.drarerel.alerter.model.GeoPoint;
import com.drarerel.common.infrastructure.video.CycloneStreamer;
import com.drarerel.common.infrastructure.video.ObtainedStreamingInfo;
import com.drarerel.common.infrastructure.view.streaming.PhoneContactSelector;
import com.drarerel.common.infrastructure.view.streaming.StreamingPage;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Map tab of the status screen. Views and the map live in static fields so that static callbacks
 * (infoReady, dismissPopup, showDefibPopUp) can reach them. Each onCreateView overwrites them with
 * the newest views.
 */
public class NearbyTab extends Fragment {
    private static TextView distance;
    private static TextView status;
    private static Button cancelCall;
    /**
     * The map is written on the main thread when it is ready but read on the scheduler thread, so
     * volatile makes the new value visible to the polling task.
     */
    private static volatile GoogleMap googleMap;
    /**
     * False from each onCreateView until the first infoReady. While false, onStart requests nearby
     * info and holds one progress-bar count, and the polling task passes this value on to the
     * status update.
     */
    private static volatile boolean initialised;
    /**
     * Single-threaded, so poll runs never overlap. It is null whenever no poll is active.
     */
    private static ScheduledExecutorService scheduler;
    private static View popUpView;
    private static PopupWindow popupMessage;
    private static TextViewHelper popUpTextView;
    private static ImageViewHelper popUpPic;
    /**
     * Set by the marker listener before it opens a popup and cleared by dismissPopup, so at most
     * one popup is opened at a time and StatusPage's back key knows to close it.
     */
    public static AtomicBoolean popUpPresent = new AtomicBoolean();

    /**
     * Drops the map reference, so later poll ticks and infoReady pass a null map to the helper.
     */
    public static void clean() {
        googleMap = null;
    }

    /**
     * shutdown stops further periodic runs. The field is nulled so the next setupExecuter starts
     * from a clean state.
     */
    public static void disposeExecuter() {
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    /**
     * Called from StatusPage.onResume. It disposes any earlier scheduler first, so repeated
     * resumes never leave two polls running.
     */
    public static void setupExecuter() {
        disposeExecuter();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        Runnable myTask = new Runnable() {
            @Override
            public void run() {
                final AlerterState state = AlerterState.getAlerterState();
                final Alerter alerter = state.getAlerter();

                // The poll does nothing until an alerter exists and responders have been assigned.
                if (alerter != null && alerter.getRespondersEmail() != null) {
                    // Asks for the position of each of the first three responder emails, passing
                    // the index so each answer can be matched to its slot.
                    for (int i = 0; i < 3; i++) {
                        GetRescuerPosition.getRescuerPosition(StatusPage.context.get(), alerter.getRespondersEmail()[i], i);
                    }
                    // Refreshes the map markers and the distance and status texts from the
                    // positions gathered so far.
                    GoogleMapHelper.setTheCoordinatesForStatus(StatusPage.context.get(), googleMap, distance, status, initialised);
                }
            }
        };
        // The first run starts at once and later runs every 3 seconds. A run that overruns delays
        // the next one instead of overlapping it.
        scheduler.scheduleAtFixedRate(myTask, 0, 3, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        disposeExecuter();
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.nearbytab, container, false);
        GetNearbyInfo.setTag(1);
        distance = layout.findViewById(R.id.distance);
        status = layout.findViewById(R.id.status);

        cancelCall = layout.findViewById(R.id.cancel);
        // Asks for confirmation first. Only "yes" shows the progress bar and starts the cancel
        // request; "no" and any other button just close the dialog.
        cancelCall.setOnClickListener(v -> {

            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    StatusPage.showProgressBar();
                    Cancel.cancelIfPossible();
                    break;
                }

                case DialogInterface.BUTTON_NEGATIVE: {
                    break;
                }
                default:
                    break;
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(StatusPage.context.get());
            builder
                .setMessage(getString(R.string.are_you_sure_for_dropping_call))
                .setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener)
                .create()
                .show();
        });

        // The map fragment lives in this fragment's child manager. getMapAsync calls back later on
        // the main thread once the map is ready, so nothing below it can assume the map exists
        // yet.
        GoogleMapHelper mapController = (GoogleMapHelper) getChildFragmentManager().findFragmentById(R.id.mapview);
        mapController.getMapAsync(gm -> {
            // Stored in the static field so the poll task and infoReady can draw on the newest
            // map.
            googleMap = gm;

            if (googleMap != null) {
                // Untitled markers and those titled "Responder" or "Alerter" return false and keep
                // default handling. Other titles have the form link<>flag: "X<>true" gives
                // labelLink "X" and isProductionDefib true, and the snippet becomes the popup text.
                // Returning true consumes the click even when a popup is already open.
                googleMap.setOnMarkerClickListener(marker -> {
                    if ((marker.getTitle() != null) && (!marker.getTitle().equals("Responder")) &&
                        (!marker.getTitle().equals("Alerter"))) {
                        if (!popUpPresent.get()) {
                            popUpPresent.set(true);
                            String titleParts[] = marker.getTitle().split("<>");
                            showDefibPopUp(marker.getSnippet(), titleParts[0], Boolean.parseBoolean(titleParts[1]));
                        }
                        return true;
                    } else {
                        return false;
                    }
                });

                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // If the activity is already gone, the listener and map type stay set but the
                // location layer and the camera are skipped.
                if (StatusPage.context.get() == null) {
                    return;
                }

                // Either the fine or the coarse permission is enough. With neither, the my-location
                // layer stays off, since enabling it would throw, and the camera stays where it is.
                if ((ContextCompat.checkSelfPermission(StatusPage.context.get(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(StatusPage.context.get(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    return;
                }

                // Shows the device's own position as a dot on the map.
                googleMap.setMyLocationEnabled(true);
                LocationManager locationManager =
                        (LocationManager) StatusPage.context.get().getSystemService(Context.LOCATION_SERVICE);

                // Tries GPS first, then network, then passive, and keeps the first provider that
                // has a cached fix.
                Location myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (myLocation == null) {
                    myLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (myLocation == null) {
                        myLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    }
                }

                // With no cached fix from any provider, the camera stays put. Otherwise it flies
                // to the fix at street-level zoom 14.
                if (myLocation != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(myLocation.getLatitude(), myLocation.getLongitude()),
                        14.0f));
                }
            }
        });

        // The popup is inflated without a parent because it is shown in its own full-screen
        // PopupWindow.
        popUpView = inflater.inflate(R.layout.defibpopup, null);
        popupMessage = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popUpPic = popUpView.findViewById(R.id.profilePic);

        // Makes the image a square 60 pixels narrower than the screen. For example, a
        // 1080-pixel-wide display gives 1020×1020.
        int dim = StatusPage.context.get().getResources().getDisplayMetrics().widthPixels - 60;
        popUpPic.getLayoutParams().width = dim;
        popUpPic.getLayoutParams().height = dim;
        // Needed so the changed layout params take effect.
        popUpPic.requestLayout();

        popUpTextView = popUpView.findViewById(R.id.popUpTextBox);
        // Lets long popup text scroll inside its box.
        popUpTextView.setMovementMethod(new ScrollingMovementMethod());

        Button dismissPopup = popUpView.findViewById(R.id.dismissPopUp);
        dismissPopup.setOnClickListener(v -> dismissPopup());

        Button stream = layout.findViewById(R.id.stream);

        // Queries the server with the stored credentials. The answer arrives on the shared
        // executor, not on the main thread.
        ListenableFuture<ObtainedStreamingInfo> theFuture =
            StreamingInfo.canStream(DrarerelUtils.getUsername(), DrarerelUtils.getPassword());

        Futures.addCallback(theFuture, new FutureCallback<ObtainedStreamingInfo>() {
            @Override
            public void onSuccess(final ObtainedStreamingInfo info) {
                // Streaming is set up globally, together with a phone contact selector, only when
                // the server allows it. A failed query leaves both unset.
                if (info.canStream) {
                    CycloneStreamer.initGlobally(Config.SERVER_ROOT,
                                                 DrarerelUtils.getUsername(),
                                                 DrarerelUtils.getPassword(),
                                                 Config.sharedExecuterService,
                                                 info,
                                                 false, () -> {});
                    StreamingPage.contactSelector.set(new PhoneContactSelector());
                }
            }

            @Override
            public void onFailure(Throwable thrown) {}
        }, Config.sharedExecuterService);

        // Request code 1 routes the camera permission result to the streaming view.
        stream.setOnClickListener(v -> loadPermissions(android.Manifest.permission.CAMERA, 1));

        initialised = false;
        // Both texts stay hidden until onStart shows the status line.
        status.setVisibility(View.GONE);
        distance.setVisibility(View.GONE);
        return layout;
    }

    /**
     * Also called from StatusPage's back handling. Undoes showDefibPopUp: hides its progress bar,
     * resets the image to the loading image, closes the window and clears popUpPresent so another
     * marker can open a popup.
     */
    public static void dismissPopup() {
        StatusPage.hideProgressBar();

        if (popUpPic != null) {
            popUpPic.setLoadingImage();
        }

        if (popupMessage != null) {
            popupMessage.dismiss();
        }

        popUpPresent.set(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!initialised) {
            final AlerterState state = AlerterState.getAlerterState();
            state.initResponders();
            status.setVisibility(View.VISIBLE);
            status.setText(this.getString(R.string.finding_responder));
            StatusPage.showProgressBar();
            GetNearbyInfo.getNearbyInfoIfPossible(new GeoPoint(state.getAlerter().getLocation().getLatitude(), state.getAlerter().getLocation().getLongitude()));
        }
    }

    /**
     * Redraws the markers from the given state on every call. Only the first call after a new view
     * ends the loading state, matching the single showProgressBar made in onStart.
     */
    public static void infoReady(final AlerterState state) {
        GoogleMapHelper.setTheCoordinates(StatusPage.context.get(), googleMap, state);
        if (!initialised) {
            initialised = true;
            StatusPage.hideProgressBar();
        }
    }

    /**
     * Does nothing while the activity is gone, a screen change is under way, or the popup views
     * are not built yet. The image is loaded only while popUpPresent is set.
     */
    public static void showDefibPopUp(String labelInfo, String labelLink, boolean isProductionDefib) {
        if ((StatusPage.context.get() != null) && !StatusPage.intentInProgress &&
            (popUpPic != null) && (popUpTextView != null) && (popupMessage != null)) {
            // Adds one loading count. dismissPopup's hideProgressBar takes it back.
            StatusPage.showProgressBar();

            if (popUpPresent.get()) {
                // The flag is checked again here, so a popup dismissed before this point does not
                // reload the image.
                popUpPic.setDefibImage(popupMessage, popUpView, labelLink, isProductionDefib);
            }

            popUpTextView.setText(labelInfo);
        }
    }

    /**
     * On Android M and later, a missing permission is requested at runtime. Otherwise, and
     * whenever it is already granted, the result handler is called directly with a granted result,
     * so both paths reach the same code.
     */
    private void loadPermissions(String perm, int requestCode) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(StatusPage.context.get(), perm) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[] {perm}, requestCode);
        } else {
            onRequestPermissionsResult(requestCode, new String[] {perm}, new int[] {PackageManager.PERMISSION_GRANTED});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An empty result array counts as denied. Only the first entry is checked, since one
        // permission is requested each time.
        boolean canStart = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);

        switch (requestCode) {
        // Code 1 is the camera request from the stream button. Other codes are ignored.
        case 1: {
            if (canStart) {
                DrarerelJumpers.popUpStreamingView(StatusPage.context.get());
            }
        }
        }
    }
}
