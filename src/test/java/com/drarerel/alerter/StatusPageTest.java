/*
 * Exercises StatusPage, the screen an alerter sees after raising an alert, with the stub server
 * scripting responders. It covers map markers and status text, the cancel confirmation, and the
 * chat list. setUp signs in ANNA and clears the shared AlerterState. open() raises the alert,
 * waits until the state carries ANNA's email, then builds the page. tearDown relies on the
 * controller that open() stored, so every test must call open(). Calls such as respond,
 * moveResponder and responderMessage change what the page's next polls receive, and the tests wait
 * for the text or list to catch up.
 */
package com.drarerel.alerter;

import static com.drarerel.alerter.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarerel.alerter.controller.Help;
import com.drarerel.alerter.controller.utility.GoogleMapHelper;
import com.drarerel.alerter.model.Alerter;
import com.drarerel.alerter.model.AlerterState;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.drarerel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(AlerterTestRunner.class)
public class StatusPageTest {
    /**
     * Responder addresses used to script the stub server's replies.
     */
    private static final String MARY = "mary.walsh@example.com", TOM = "tom.ryan@example.com", AOIFE = "aoife.doyle@example.com";
    private StubServer server;
    /**
     * Set by open() and torn down after each test.
     */
    private ActivityController<StatusPage> controller;

    @Before
    public void setUp() {
        server = server();
        signedIn(ANNA);
        // A blank Alerter, so open() can only pass its wait once the new alert has filled in
        // ANNA's email.
        AlerterState.getAlerterState().setAlerter(new Alerter());
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // Gives work still pending after destroy a second to run out before the next test starts.
        StreamingTest.idleFor(1000);
    }

    private StatusPage open() {
        // Raises the alert this page reports on; responder distances below are measured from these
        // coordinates.
        Help.callForHelpIfPossible(53.3498, -6.2603, true);
        until(() -> ANNA.equals(AlerterState.getAlerterState().getAlerter().getEmail()));
        // As on a phone, the first layout (which starts the tabs) comes before the first poll's replies.
        controller = Robolectric.buildActivity(StatusPage.class).create().start().postCreate(null).visible().resume();
        return controller.get();
    }

    /**
     * Reads a TextView's current text by id; used for status, distance and the message box.
     */
    private static String text(StatusPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Markers are told apart by title prefix, for example "Alerter", "Responder" or "defib".
     */
    private static List<Marker> markers(GoogleMap map, String title) {
        return map.getMarkers().stream().filter(m -> m.getTitle().startsWith(title)).collect(Collectors.toList());
    }

    @Test
    public void mapShowsAlerterRespondersStatusDistanceAndDefibs() {
        // MARY and AOIFE decline before the page opens.
        server.respond(MARY, false);
        server.respond(AOIFE, false);
        StatusPage page = open();
        assertTrue(text(page, R.id.status).startsWith("Finding a Responder"));
        until(() -> text(page, R.id.status).startsWith("Notifying responders"));
        // The distance line reports a single nearest responder.
        assertEquals("Responder is 203 meters away.", text(page, R.id.distance));
        GoogleMap[] map = new GoogleMap[1];
        NearbyTab tab = (NearbyTab) page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NearbyTab).findFirst().get();
        ((GoogleMapHelper) tab.getChildFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(m -> map[0] = m);
        until(() -> map[0] != null);
        assertEquals(1, markers(map[0], "Alerter").size());
        // Declined responders still get markers: three responder markers.
        assertEquals(3, markers(map[0], "Responder").size());

        // AOIFE now accepts, and TOM moves 0.0001 degrees of latitude north of the alert point,
        // about 11 meters, so he becomes the nearest.
        server.respond(AOIFE, true);
        server.moveResponder(TOM, 53.3499, -6.2603);
        until(() -> text(page, R.id.status).startsWith("A responder is coming")
                && text(page, R.id.distance).equals("Responder is 11 meters away."));

        // Clicking a responder marker is not consumed (false), while a defib marker click is
        // consumed (true) and opens a popup.
        assertFalse(map[0].clickMarker(markers(map[0], "Responder").get(0)));
        assertEquals(3, markers(map[0], "defib").size());
        // The full title prefix "defib3<>false" picks out a single defib marker among the three.
        assertTrue(map[0].clickMarker(markers(map[0], "defib3<>false").get(0)));
        // The popup shows after the click returns, so the test waits for it.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Pharmacy counter", ((TextView) popup.getContentView().findViewById(R.id.popUpTextBox)).getText().toString());
        // The popup's dismiss button closes it.
        popup.getContentView().findViewById(R.id.dismissPopUp).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void cancelAsksFirstThenEndsTheAlert() {
        StatusPage page = open();
        page.findViewById(R.id.cancel).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to cancel this alert?", shadowOf(ask).getMessage().toString());
        // The negative button keeps the alert: after 3.5 seconds nothing has started and the alert
        // is still valid.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StreamingTest.idleFor(3500);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(AlerterState.getAlerterState().getAlerter().getValid());

        page.findViewById(R.id.cancel).performClick();
        // The positive button ends the alert, returns to MainPage and finishes this page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(MainPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertFalse(AlerterState.getAlerterState().getAlerter().getValid());
    }

    /**
     * Puts text in the message box and sends it with a touch-down event on the send button, not a
     * click.
     */
    private static void send(StatusPage page, String message) {
        ((EditText) page.findViewById(R.id.message_text)).setText(message);
        long now = SystemClock.uptimeMillis();
        // Position (1, 1) inside the button, with no meta state.
        page.findViewById(R.id.send_message).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** The bitmap a chat row's avatar shows, once it has one. */
    private static Bitmap avatar(ListView list, int position) {
        // Builds a fresh row view, because the avatar image arrives after the row is made.
        ImageView avatar = list.getAdapter().getView(position, null, list).findViewById(R.id.avatar);
        until(() -> avatar.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) avatar.getDrawable()).getBitmap();
    }

    /**
     * Native graphics mode, so avatar bitmaps hold real pixels that can be compared by colour.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chatShowsMessagesOnceAndSends() throws Exception {
        StatusPage page = open();
        ListView list = page.findViewById(R.id.messages_container);
        // MARY's picture is solid blue, so her row's avatar must be blue at its centre.
        server.responderPicture(MARY, Files.readAllBytes(MainPageTest.photo(Color.BLUE, null).toPath()));
        server.responderMessage(MARY, ANNA, "On my way");
        until(() -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(MainPageTest.near(MainPageTest.centre(avatar(list, 0)), Color.BLUE));
        assertEquals("On my way", ((TextView) row.findViewById(R.id.chat_message_text)).getText().toString());

        // Surrounding spaces are trimmed from the sent text, and the box is cleared at once.
        send(page, "  I am at the door ");
        assertEquals("", text(page, R.id.message_text));
        until(() -> list.getCount() == 2);
        row = list.getAdapter().getView(1, null, list);
        // The alerter's own messages have no avatar view.
        assertNull(row.findViewById(R.id.avatar));
        assertEquals("I am at the door", ((TextView) row.findViewById(R.id.chat_message_text)).getText().toString());
        // An all-space message adds nothing: after TOM's reply the list holds three rows, not
        // four.
        send(page, "   ");
        server.responderMessage(TOM, ANNA, "Two minutes");
        until(() -> list.getCount() == 3);
        // TOM has no picture on the server, so his avatar is the app logo.
        assertTrue(avatar(list, 2).sameAs(BitmapFactory.decodeResource(page.getResources(), R.drawable.logo)));
        // Later polls add no duplicate rows and raise no error dialog.
        StreamingTest.idleFor(2500);
        assertEquals(3, list.getCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // After the reset the send fails: the text is put back in the box and an error dialog
        // appears.
        server.reset();
        send(page, "Hello?");
        until(() -> text(page, R.id.message_text).equals("Hello?"));
        assertEquals("Something went wrong. Please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
