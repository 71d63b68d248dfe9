/*
 * Exercises the streaming page reached from the status page: starting and stopping a stream,
 * switching camera, retrying when the server refuses bridges, and forwarding invites. setUp signs
 * in ANNA, clears the shared AlerterState and clears CycloneStreamer's shared streaming info.
 * openStreaming raises an alert, opens StatusPage, waits for streaming info, goes through the
 * camera permission request and builds StreamingPage from the intent that follows. The status page
 * and streaming page controllers are kept in fields so tearDown can destroy them in reverse order
 * of opening. idleFor is package-visible and is also used by StatusPageTest.
 */
package com.drarerel.alerter;

import static com.drarerel.alerter.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarerel.alerter.controller.Help;
import com.drarerel.alerter.model.Alerter;
import com.drarerel.alerter.model.AlerterState;
import com.drarerel.common.infrastructure.video.CycloneStreamer;
import com.drarerel.common.infrastructure.view.streaming.StreamingPage;
import com.drarerel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@RunWith(AlerterTestRunner.class)
public class StreamingTest {
    private StubServer server;
    private ActivityController<StatusPage> status;
    private ActivityController<StreamingPage> streaming;

    /** The phone's contacts: one number, one email. */
    public static class Contacts extends ContentProvider {
        /**
         * Returns one row whatever the query asks. The phone URI gets a name and a number; any
         * other URI gets a name and an email. MatrixCursor rejects a row whose length differs from
         * the projection, so callers must ask for exactly two columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
                    ? new Object[]{"Mark Byrne", "+353 86 765 4321"} : new Object[]{"Mark Byrne", "mark.byrne@example.com"});
            return c;
        }

        /**
         * Returns true so the provider counts as loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        server = server();
        signedIn(ANNA);
        AlerterState.getAlerterState().setAlerter(new Alerter());
        // Cleared so the wait in openStreaming can only pass on info from this test's alert.
        CycloneStreamer.streamingInfoAtomicReference.set(null);
    }

    @After
    public void tearDown() {
        // Null checks cover a test that failed before openStreaming set these fields.
        if (streaming != null) streaming.pause().stop().destroy();
        if (status != null) status.pause().stop().destroy();
        idleFor(1000);
    }

    /**
     * Waits in wall-clock time for the given number of milliseconds, through until.
     */
    static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        until(() -> System.currentTimeMillis() > end);
    }

    private StreamingPage openStreaming() {
        Help.callForHelpIfPossible(53.3498, -6.2603, true);
        until(() -> ANNA.equals(AlerterState.getAlerterState().getAlerter().getEmail()));
        status = Robolectric.buildActivity(StatusPage.class).create().start().postCreate(null).visible().resume();
        StatusPage page = status.get();
        // The stream button is only pressed once streaming info has arrived.
        until(() -> CycloneStreamer.streamingInfoAtomicReference.get() != null);
        page.findViewById(R.id.stream).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // Without the camera permission, the click only requests it; the intent recorded is that
        // request, which names no component.
        assertNull(shadowOf(page).getNextStartedActivity().getComponent());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted, the same click opens StreamingPage.
        page.findViewById(R.id.stream).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(StreamingPage.class.getName(), next.getComponent().getClassName());
        streaming = Robolectric.buildActivity(StreamingPage.class, next).setup();
        return streaming.get();
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void streamStartsStopsSwapsCameraAndRetries() {
        StreamingPage page = openStreaming();
        Button button = page.findViewById(R.id.startStreaming);
        View loading = page.findViewById(R.id.streamingProgressBar);
        TextView count = page.findViewById(R.id.viewersAndInviteCount);
        // The label has the form "N viewers - M invites".
        until(() -> "0 viewers - 0 invites".equals(count.getText().toString()));
        // Camera 0 opens first; the camera button switches to camera 1.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        button.performClick();
        assertEquals("Stop streaming", button.getText().toString());
        // The test waits for the server to report 1 for ANNA while streaming, and -1 after
        // stopping.
        until(() -> server.bridgeCandidates(ANNA) == 1 && loading.getVisibility() == View.INVISIBLE);
        page.findViewById(R.id.camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        button.performClick();
        assertEquals("Start streaming", button.getText().toString());
        until(() -> server.bridgeCandidates(ANNA) == -1);

        // each retry's viewer-count loop ends the one before, so the streamer's threads stay free
        server.refuseBridges(2);
        button.performClick();
        until(() -> server.bridgeCandidates(ANNA) == 1 && loading.getVisibility() == View.INVISIBLE);
        assertEquals("Stop streaming", button.getText().toString());
        // Two refused bridges are recovered from without any dialog.
        assertNull(message());
        // An invite sent during a live stream raises the invite count.
        type(page, "liam.nolan@example.com");
        until(() -> "0 viewers - 1 invites".equals(count.getText().toString()));
        button.performClick();
        until(() -> server.bridgeCandidates(ANNA) == -1);

        // With four refusals the stream gives up, shows the disconnect message and resets the
        // button.
        server.refuseBridges(4);
        button.performClick();
        until(() -> "Oops... you have been disconnected and we couldn't connect you back!".equals(message()));
        assertEquals("Start streaming", button.getText().toString());
    }

    /**
     * Opens the forward menu and picks an entry: 0 lists phone contacts, 1 lists email contacts,
     * and 2 asks for a typed target.
     */
    private static void forward(StreamingPage page, int item) {
        page.findViewById(R.id.forwardStreams).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Enters text into the typed-target dialog's edit field and confirms it.
     */
    private static void type(StreamingPage page, String text) {
        forward(page, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void forwardingInvitesContactsAndTypedTargets() {
        // Registers Contacts under the contacts authority and grants READ_CONTACTS, so both
        // pickers list Mark Byrne.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        StreamingPage page = openStreaming();
        TextView count = page.findViewById(R.id.viewersAndInviteCount);
        until(() -> "0 viewers - 0 invites".equals(count.getText().toString()));

        forward(page, 0);
        // A phone contact entry shows the name and the number on two lines.
        assertEquals("Mark Byrne\n+353 86 765 4321", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        until(() -> "0 viewers - 1 invites".equals(count.getText().toString()));
        forward(page, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        until(() -> "0 viewers - 2 invites".equals(count.getText().toString()));
        type(page, "liam.nolan@example.com");
        until(() -> "0 viewers - 3 invites".equals(count.getText().toString()));
        type(page, "+353 1 234 5678");
        until(() -> "0 viewers - 4 invites".equals(count.getText().toString()));

        // A malformed email and a blank entry each give their own error message, and neither
        // counts as an invite.
        type(page, "liam.nolan@");
        until(() -> "The stream could not be shared with that contact.".equals(message()));
        type(page, "   ");
        until(() -> "The stream could not be shared with that phone number.".equals(message()));
        assertEquals("0 viewers - 4 invites", count.getText().toString());

        // Clicking the count and confirming clears all invites.
        count.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> "0 viewers - 0 invites".equals(count.getText().toString()));
    }
}
