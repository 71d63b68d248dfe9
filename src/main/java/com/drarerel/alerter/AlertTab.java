/*
 * Shows a map around the device or the map centre, lets the user raise a real or simulated alert
 * there, and opens a popup for tapped info markers. onCreateView wires the buttons, the map and
 * the popup. Once the map is ready it is stored in googleMap and fine location is requested, which
 * moves the camera to the last fix. Each camera change rebuilds location from the camera target
 * and starts the address, closest-responder and nearby-info lookups. The static callbacks then
 * fill the labels and redraw the markers, and each one hides the progress bar. proceedToCall
 * raises the alert at that same shared location.
 */
package com.drarerel.alerter;

import android.Manifest;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.drarerel.alerter.controller.GetAddress;
import com.drarerel.alerter.controller.GetClosestRescuerBeforeAlert;
import com.drarerel.alerter.controller.GetNearbyInfo;
import com.drarerel.alerter.controller.Help;
import com.drarerel.alerter.controller.Simulate;
import com.drarerel.alerter.controller.utility.DrarerelJumpers;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.controller.utility.GoogleMapHelper;
import com.drarerel.alerter.controller.utility.ImageViewHelper;
import com.drarerel.alerter.controller.utility.TextViewHelper;
import com.drarerel.alerter.model.AlerterState;
import com.drarerel.alerter.model.GeoPoint;
import com.drarerel.alerter.model.Responder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Map tab of the alert screen. Views and state are static so the static callbacks
 * (addressObtained, closestObtained, infoReady, showDefibPopUp) reach the views made by the
 * latest onCreateView.
 */
public class AlertTab extends Fragment
{
  /**
   * Set in onMapReady and cleared by clean(); the location handler and infoReady skip all map work
   * while it is null.
   */
  private static final AtomicReference<GoogleMap> googleMap = new AtomicReference<>();

  private static TextView address;
  private static TextView distance;
  private static View popUpView;
  private static PopupWindow popupMessage;

  private static ImageViewHelper popUpPic;
  private static TextViewHelper popUpTextView;

  /**
   * Shared point for alerts and lookups: the last known fix from the location handler, or a new
   * Location built from the camera target on each camera change; null until one of these runs.
   */
  public static Location location;
  /**
   * True while a defib popup is open; the marker listener sets it before showDefibPopUp and
   * dismissDefibPopup clears it, so taps during that time are consumed but open nothing.
   */
  public static AtomicBoolean popUpPresent = new AtomicBoolean(false);
  /**
   * While false, onStart requests location again; only infoReady sets it true.
   */
  private static boolean initialised = false;

  /**
   * Later callbacks skip map work until a new map is ready.
   */
  public static void clean()
  {
    googleMap.set(null);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle)
  {
    final View view = inflater.inflate(R.layout.alerttab, container, false);

    GetNearbyInfo.setTag(0);

    // Get the distance and address views.
    distance = view.findViewById(R.id.distance);
    address = view.findViewById(R.id.address);

    // Get the help button.
    final Button helpButton = view.findViewById(R.id.help);
    // Yes calls proceedToCall(true, false) and "yes, not for me" calls proceedToCall(false,
    // false); No matches no case, so the dialog just closes.
    helpButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            switch (which)
            {
              case DialogInterface.BUTTON_POSITIVE:
              {
                proceedToCall(true, false);
                break;
              }

              case DialogInterface.BUTTON_NEUTRAL:
              {
                proceedToCall(false, false);
                break;
              }
            }
          }
        };

        //Building dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(MainPage.context.get());
        builder.setMessage(MainPage.context.get().getString(R.string.is_this_life_threathening))
                      .setPositiveButton(MainPage.context.get().getString(R.string.yes), dialogClickListener)
                      .setNeutralButton(MainPage.context.get().getString(R.string.yes_not_for_me), dialogClickListener)
                      .setNegativeButton(MainPage.context.get().getString(R.string.no), dialogClickListener).show();
      }
    });

    // Get the simulate button.
    final Button simButton = view.findViewById(R.id.simulate);
    // Same three-way dialog as the help button, but both yes answers pass simulation = true.
    simButton.setOnClickListener(view1->
    {
      DialogInterface.OnClickListener dialogClickListener = (dialog, which) ->
      {
        switch (which)
        {
          case DialogInterface.BUTTON_POSITIVE:
          {
            proceedToCall(true, true);
            break;
          }

          case DialogInterface.BUTTON_NEUTRAL:
          {
            proceedToCall(false, true);
            break;
          }
        }
      };

      //Building dialog
      AlertDialog.Builder builder = new AlertDialog.Builder(MainPage.context.get());
      builder.setMessage(MainPage.context.get().getString(R.string.is_this_life_threathening_sim))
              .setPositiveButton(MainPage.context.get().getString(R.string.yes), dialogClickListener)
              .setNeutralButton(MainPage.context.get().getString(R.string.yes_not_for_me), dialogClickListener)
              .setNegativeButton(MainPage.context.get().getString(R.string.no), dialogClickListener).show();
    });

    SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapview);
    // The map arrives asynchronously, so googleMap stays null and the map-dependent steps are
    // skipped until this callback runs.
    mapFragment.getMapAsync(new OnMapReadyCallback()
    {
      @Override
      public void onMapReady(GoogleMap map)
      {
        // Any camera move, including the animateCamera in the location handler, replaces location
        // with the new target and refreshes all lookups for it.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
        {
          @Override
          public void onCameraChange(CameraPosition position)
          {
            setDetail(false, position.target);
          }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
        {
          @Override
          public boolean onMarkerClick(final Marker marker)
          {
            // Non-responder marker titles must hold two fields joined by "<>", the picture link and
            // production flag, e.g. "link<>true". Returning true consumes the tap, so the map
            // skips its default marker handling.
            if (marker.getTitle() != null && !marker.getTitle().equals("Responder"))
            {
              if (!AlertTab.popUpPresent.get())
              {
                AlertTab.popUpPresent.set(true);
                String[] title = marker.getTitle().split("<>");
                showDefibPopUp(marker.getSnippet(), title[0], Boolean.parseBoolean(title[1]));
              }
              return true;
            }

            return false;
          }
        });

        //Set the map type
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Stored before the permission request, because the location handler needs a non-null map
        // to move the camera.
        googleMap.set(map);

        loadPermissions(Manifest.permission.ACCESS_FINE_LOCATION, 0);
      }
    });

    //Pop view
    popUpView = inflater.inflate(R.layout.defibpopup, null);
    popupMessage = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    popUpPic = popUpView.findViewById(R.id.profilePic);
    // The picture is square, with a side equal to the screen width minus 60 pixels; for example, a
    // 1080-pixel-wide screen gives 1020 by 1020.
    int size = MainPage.context.get().getResources().getDisplayMetrics().widthPixels - 60;
    popUpPic.getLayoutParams().width = size;
    popUpPic.getLayoutParams().height = size;
    popUpPic.requestLayout();

    popUpTextView = popUpView.findViewById(R.id.popUpTextBox);
    popUpTextView.setMovementMethod(new ScrollingMovementMethod());

    //Dismiss button
    Button dismiss = popUpView.findViewById(R.id.dismissPopUp);
    dismiss.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        dismissDefibPopup();
      }
    });

    // Reset so onStart keeps locating the device until infoReady reports that nearby info was
    // drawn.
    initialised = false;

    address.setVisibility(View.GONE);
    distance.setVisibility(View.GONE);

    // And done.
    return view;
  }

  /**
   * Null checks let this run before any view exists. It resets the picture to the loading image so
   * the next popup does not show the old one, and it clears popUpPresent so markers can open a
   * popup again.
   */
  public static void dismissDefibPopup()
  {
    MainPage.hideProgressBar();

    if (popUpPic != null)
    {
      popUpPic.setLoadingImage();
    }

    if (popupMessage != null)
    {
      popupMessage.dismiss();
    }

    popUpPresent.set(false);
  }

  /**
   * On API 23 and later, a missing permission is requested from the system, which answers through
   * onRequestPermissionsResult. Otherwise the handler is called directly with a granted result, so
   * both paths end in the same place. Code 0 means location and code 1 means call.
   */
  private void loadPermissions(final String permission, final int code)
  {
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(MainPage.context.get(),
                    permission) != PackageManager.PERMISSION_GRANTED))
    {
      requestPermissions(new String[]{permission}, code);
    }
    else
    {
      onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
  {
    // An empty result array, such as one from a cancelled request, counts as denied.
    final boolean granted = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);

    switch (requestCode)
    {
      //CALL request
      case 1:
      {
        if (granted)
        {
          // Dials the alerter's call number after an alert has been raised in proceedToCall.
          DrarerelJumpers.makeCall(MainPage.context.get(), AlerterState.getAlerterState().getAlerter().getCallNumber());
        }
        break;
      }

      //LOCATION request
      case 0:
      {
        if (granted)
        {
          LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
          if (googleMap.get() != null)
          {
            // Proceeds if either fine or coarse location is held, and returns without doing
            // anything if neither is.
            if (ActivityCompat.checkSelfPermission(MainPage.context.get(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(MainPage.context.get(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
            {
              return;
            }

            googleMap.get().setMyLocationEnabled(true);
            // Tries GPS first, then network, then passive. location is overwritten each time, so
            // it ends up null when no provider has a fix, and then the camera stays where it is.
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
            {
              location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
              if (location == null)
              {
                location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
              }
            }

            if (location != null)
            {
              // Zoom level 17 centres the map closely on the fix; the camera change that follows
              // triggers the lookups.
              googleMap.get().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location
                              .getLongitude()), 17.0f));
            }
          }
        }
        else
        {
          // On denial only the progress bar is hidden; location and the map stay as they were.
          MainPage.hideProgressBar();
        }
        break;
      }
    }
  }

  /**
   * Does nothing when there is no context or while MainPage.intentInProgress is set. With
   * simulation, it goes through Simulate and warns the user. Otherwise it goes through Help and
   * then asks for CALL_PHONE with code 1; when granted, the alerter's number is dialled. forMe
   * comes from the yes or "not for me" choice.
   */
  public void proceedToCall(final boolean forMe, final boolean simulation)
  {
    if ((MainPage.context.get() != null) && !MainPage.intentInProgress)
    {
      // With no fix and no map centre yet there is no point to raise the alert at.
      if (location == null)
      {
        DrarerelUtils.messageUser(MainPage.context.get(), MainPage.context.get().getString(R.string.location_services_disabled));
        return;
      }
      MainPage.showProgressBar();
      if (simulation)
      {
        Simulate.simulateIfPossible(location.getLatitude(), location.getLongitude(), forMe);
        DrarerelUtils.messageUser(MainPage.context.get(), MainPage.context.get().getString(R.string.simulation_warning));
      }
      else
      {
        Help.callForHelpIfPossible(location.getLatitude(), location.getLongitude(), forMe);
        loadPermissions(Manifest.permission.CALL_PHONE, 1);
      }
    }
  }

  @Override
  public void onStart()
  {
    super.onStart();

    // Until infoReady has run, each start requests the location again.
    if (!initialised)
    {
      setDetail(true, null);
    }
  }

  /**
   * When currentLocation is true, place is ignored. When it is false, place must be non-null, and
   * location becomes a new Location with provider "target" at that point.
   */
  private void setDetail(final boolean currentLocation, final LatLng place)
  {
    if (currentLocation)
    {
      loadPermissions(Manifest.permission.ACCESS_FINE_LOCATION, 0);
    }
    else
    {
      location = new Location("target");
      location.setLatitude(place.latitude);
      location.setLongitude(place.longitude);

      getLocationInfo();
    }
  }

  /**
   * All three lookups use the same coordinates from location, which must be non-null here.
   */
  private void getLocationInfo()
  {
    //<editor-fold desc="Address">

    GetAddress.getAddressIfPossible(MainPage.context.get(), location.getLatitude(), location.getLongitude());

    //</editor-fold>

    //<editor-fold desc="Responder">

    GetClosestRescuerBeforeAlert.getClosestRescuerIfPossible(location.getLatitude(), location.getLongitude());

    //</editor-fold>

    //<editor-fold desc="Supports">

    GetNearbyInfo.getNearbyInfoIfPossible(new GeoPoint(location.getLatitude(), location.getLongitude()));

    //</editor-fold>

    address.setVisibility(View.GONE);
    // Both labels are hidden so values from the previous point do not stay on screen;
    // addressObtained and closestObtained show them again.
    distance.setVisibility(View.GONE);
  }

  /**
   * Only the first element is read. A null array or an empty first string leaves the address label
   * hidden. The progress bar is hidden in every case.
   */
  public static void addressObtained(final String[] y)
  {
    if (y != null)
    {
      if (!"".equals(y[0]))
      {
        address.setText(y[0]);
        address.setVisibility(View.VISIBLE);
      }
    }
    MainPage.hideProgressBar();
  }

  /**
   * Distance from the responder to location, rounded to whole metres; for example, 152.6 becomes
   * "153", which is shown after the closest-responder text followed by " m". An invalid responder
   * hides the label. With no views, no context or no location, nothing changes except that the
   * progress bar is hidden.
   */
  public static void closestObtained(final Responder x)
  {
    if ((distance != null) && (MainPage.context.get() != null))
    {
      if (location != null)
      {
        if (x.getValid())
        {
          String distmeter = String.valueOf(
                          Math.round((double) x.getLocation().distanceTo(new GeoPoint(location.getLatitude(), location.getLongitude()))));
          distance.setText(String.format(MainPage.context.get().getString(R.string.closest_responder) + " %s m", distmeter));
          distance.setVisibility(View.VISIBLE);
        }
        else
        {
          distance.setVisibility(View.GONE);
        }
      }
    }
    MainPage.hideProgressBar();
  }

  /**
   * Removes every marker and draws the ones built from state. initialised is set even when there
   * is no map, so onStart stops requesting location from then on.
   */
  public static void infoReady(AlerterState state)
  {
    if (googleMap.get() != null)
    {
      googleMap.get().clear();

      GoogleMapHelper.setTheCoordinates(MainPage.context.get(), googleMap.get(), state);
    }

    initialised = true;
    MainPage.hideProgressBar();
  }

  /**
   * Needs a context, no intent in progress, and the popup views from onCreateView. The image is
   * loaded only while popUpPresent is true, and the note text is set either way. The progress bar
   * is shown here and dismissDefibPopup hides it.
   */
  public static void showDefibPopUp(String note, String imageLink, boolean isProductionDefib)
  {
    if ((MainPage.context.get() != null) && !MainPage.intentInProgress)
    {
      if ((popUpPic != null) && (popUpTextView != null))
      {
        if (popupMessage != null)
        {
          MainPage.showProgressBar();
          if (popUpPresent.get())
          {
            popUpPic.setDefibImage(popupMessage, popUpView, imageLink, isProductionDefib);
          }
          popUpTextView.setText(note);
        }
      }
    }
  }
}
