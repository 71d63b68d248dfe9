/*
 * Robolectric tests of the alert tab of MainPage, run against the stub server through static
 * helpers from Host and MainPageTest. setUp starts the server, plants a last known GPS fix in
 * central Dublin, opens the page on tab 1 and waits until the address line, the closest-responder
 * distance and at least one map marker are shown. Each test then moves the map, taps buttons or
 * markers and answers dialogs, idling the main looper so posted work runs, and checks the screen,
 * the intents the page started and the alert the server holds. The Places shadow stands in for
 * every Geocoder used during the tests.
 */
package com.drarerel.alerter;

import static com.drarerel.alerter.Host.*;
import static com.drarerel.alerter.MainPageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;
import com.drarerel.alerter.model.Alerter;
import com.drarerel.common.infrastructure.view.TabFragmentAdapter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(AlerterTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AlertTabTest.Places.class)
public class AlertTabTest {
    /** The geocoder's answers (ShadowGeocoder answers only the instance a test holds): none at sea. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Counts lookups at latitude 0, so a test can check how often a place with no address is
         * asked for; being static, it is shared across tests and has to be reset before use.
         */
        static final AtomicInteger seaLookups = new AtomicInteger();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Latitude 0 alone decides the no-address case, whatever the longitude.
            if (latitude == 0) {
                seaLookups.incrementAndGet();
                return Collections.emptyList();
            }
            Address address = new Address(Locale.getDefault());
            // Any latitude above 52.5 gives the Dublin street and any other gives the Cork one:
            // the setUp fix at 53.3498 gives O'Connell Street, and the map moved to 51.8985 gives
            // Patrick Street.
            address.setAddressLine(0, latitude > 52.5 ? "O'Connell Street, Dublin" : "Patrick Street, Cork");
            return Collections.singletonList(address);
        }
    }

    private ActivityController<MainPage> page;
    private GoogleMap map;
    private TextView address;
    private TextView distance;
    /**
     * Accumulates across calls to statusPageStarted, because the shadow hands out each started
     * intent only once.
     */
    private final List<String> started = new ArrayList<>();

    @Before
    public void setUp() {
        server();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.3498);
        fix.setLongitude(-6.2603);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Set before start(1) so the page already has a fix when the alert tab first shows; the
        // first test expects the camera on exactly these coordinates.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        page = start(1);
        // Position 1 of the pager's adapter is the alert tab, the same index start(1) opens on.
        AlertTab tab = (AlertTab) ((TabFragmentAdapter) page.get().tabPager.getAdapter()).getItem(1);
        ((SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(m -> map = m);
        address = page.get().findViewById(R.id.address);
        distance = page.get().findViewById(R.id.distance);
        shown();
    }

    @After
    public void tearDown() {
        close(page);
    }

    private void shown() {
        // The address, the distance and the markers may appear at different times, so a single
        // wait covers all three.
        until(() -> address.getVisibility() == View.VISIBLE && distance.getVisibility() == View.VISIBLE && !map.getMarkers().isEmpty());
    }

    /** The user drags the map to a new centre. */
    private void moveMap(double latitude, double longitude) {
        // Zoom 17 is fixed so each move differs only in its centre; idling the looper lets the
        // camera-change handling run before the wait.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17));
        shadowOf(Looper.getMainLooper()).idle();
        shown();
    }

    private String markers() {
        // A TreeSet sorts the titles and drops duplicates, so the string compares equal whatever
        // order the markers were added in, e.g. [defib1<>true, defib2<>true, defib3<>false].
        TreeSet<String> titles = new TreeSet<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles.toString();
    }

    private static Alerter serverAlert() {
        // Reads the alert the stub server holds; getValid() on it stays false while no alert has
        // been raised.
        return (Alerter) ask("/rescuee/getRescueePosition", new Alerter(), false);
    }

    /** Collects what the page started, as class names or action and data; true once the status page is among them. */
    private boolean statusPageStarted() {
        // Drains every pending started intent on each call: an explicit intent is kept as its
        // short class name such as .StatusPage, an implicit one as action plus data such as
        // android.intent.action.CALL tel:112.
        for (Intent i; (i = shadowOf(page.get()).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction() + " " + i.getData());
        }
        return started.contains(".StatusPage");
    }

    private void choose(int button, int answer) {
        page.get().findViewById(button).performClick();
        // The answer button is taken from the latest dialog, so the button click has to open
        // exactly that dialog first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
        // Idling runs whatever the chosen answer posted to the main thread before the test checks
        // the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationFixShowsAddressClosestResponderAndDefibsAndMovingTheMapRefreshesThem() {
        assertEquals(53.3498, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-6.2603, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals("O'Connell Street, Dublin", address.getText().toString());
        // 203 m is the distance from the Dublin fix to the closest responder the stub server
        // holds; after the move to Cork it becomes 384 m.
        assertEquals("Closest responder: 203 m", distance.getText().toString());
        assertEquals("[defib1<>true, defib2<>true, defib3<>false]", markers());

        moveMap(51.8985, -8.4700);
        // Markers reload asynchronously after the move, so the test waits for the Cork set rather
        // than asserting it at once.
        until(() -> markers().equals("[defib4<>true]"));
        assertEquals("Patrick Street, Cork", address.getText().toString());
        assertEquals("Closest responder: 384 m", distance.getText().toString());
    }

    @Test
    public void alertForMeIsRaisedAtTheMapPointDialledAndOpensTheStatusPage() {
        // The negative answer must raise nothing: no activity is started and the server's alert
        // stays invalid.
        choose(R.id.help, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(statusPageStarted());
        assertEquals("[]", started.toString());
        assertFalse(serverAlert().getValid());

        // Moving the map first shows that the alert is raised at the map centre, not at the GPS
        // fix, which the location assertions below check.
        moveMap(53.3450, -6.2550);
        choose(R.id.help, DialogInterface.BUTTON_POSITIVE);
        until(() -> serverAlert().getValid());
        ShadowActivity.PermissionsRequest asked = shadowOf(page.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric records the permission request without answering it, so the test grants the
        // permission in the shadow and delivers the result by hand; the call intent only follows
        // after this.
        page.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        until(this::statusPageStarted);
        assertTrue(started.toString(), started.contains("android.intent.action.CALL tel:112"));
        Alerter alert = serverAlert();
        assertEquals(53.3450, alert.getLocation().getLatitude(), 1e-9);
        assertEquals(-6.2550, alert.getLocation().getLongitude(), 1e-9);
    }

    @Test
    public void withNoPointNoAlertIsRaisedAndAPlaceWithNoAddressIsLookedUpOnce() throws InterruptedException {
        // Clearing the static location leaves the page with no point to alert from, so the
        // positive answer gives the location-services message instead of an alert.
        AlertTab.location = null; // no fix, and the map not moved yet
        choose(R.id.help, DialogInterface.BUTTON_POSITIVE);
        assertEquals(page.get().getString(R.string.location_services_disabled),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(serverAlert().getValid());

        Places.seaLookups.set(0);
        // Latitude 0 makes the Places shadow return no address, so the address line gets hidden.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, -20), 17));
        until(() -> Places.seaLookups.get() > 0 && address.getVisibility() == View.GONE);
        // Idling and sleeping in turn for about 200 ms gives any repeated lookup time to run, so a
        // count of 1 shows the empty answer is not looked up again.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, Places.seaLookups.get());
    }

    @Test
    public void simulationForSomeoneElseWarnsCallsNobodyAndOpensTheStatusPage() {
        // The neutral answer is the simulation for someone else: it warns, starts only the status
        // page with no call intent, and sends the alert at the GPS fix.
        choose(R.id.simulate, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(page.get().getString(R.string.simulation_warning),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        until(this::statusPageStarted);
        assertEquals("[.StatusPage]", started.toString());
        assertEquals(53.3498, serverAlert().getLocation().getLatitude(), 1e-9);
    }

    @Test
    public void tappedDefibShowsItsPhotoOrTheDefaultPictureAndItsNote() throws Exception {
        // Registers a fifth defib near the fix, with a blue photo, straight through the upload
        // utility, so a marker tap can show a photo the server holds.
        DrarerelNetworkUtility.uploadImageToServer(anna("latitude", "53.35", "longitude", "-6.26", "additionalNote", "Beside the lift"),
                photo(Color.BLUE, null).getPath(), "/common/registerDefib", false, null);
        moveMap(53.3498, -6.2603);
        // defib5 shows the uploaded photo while defib1 below shows the bundled defib drawable, so
        // both picture sources of the popup are covered.
        until(() -> markers().contains("defib5<>false"));

        tap("defib5<>false");
        until(() -> popup() != null && popup().isShowing() && near(picture(), Color.BLUE));
        assertEquals("Beside the lift", note());
        popup().getContentView().findViewById(R.id.dismissPopUp).performClick();
        assertFalse(popup().isShowing());

        tap("defib1<>true");
        // The expected colour is the centre pixel of the bundled defib drawable, compared by near
        // with the centre pixel of the popup's picture.
        int defib = centre(BitmapFactory.decodeResource(page.get().getResources(), R.drawable.defib));
        until(() -> popup().isShowing() && near(picture(), defib));
        assertEquals("Reception desk, ground floor", note());
        // Back closes the popup rather than leaving the page.
        page.get().onBackPressed();
        assertFalse(popup().isShowing());
    }

    private void tap(String title) {
        assertTrue(map.clickMarker(map.getMarkers().stream().filter(m -> m.getTitle().equals(title)).findFirst().get()));
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int picture() {
        ImageView picture = popup().getContentView().findViewById(R.id.profilePic);
        // Gives 0 while the popup holds no bitmap, so the waits above keep polling until the
        // picture arrives.
        return picture.getDrawable() instanceof BitmapDrawable ? centre(((BitmapDrawable) picture.getDrawable()).getBitmap()) : 0;
    }

    private static String note() {
        return ((TextView) popup().getContentView().findViewById(R.id.popUpTextBox)).getText().toString();
    }
}
