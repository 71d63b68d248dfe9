/*
 * Tests the rules behind StatusPage without opening it. ChatClient must pass on each message once.
 * MessagesAdapter must drop a quick repeat of the last message. setTheCoordinatesForStatus must
 * cycle the status label and report the nearest responder. BitMapProvider must fetch a picture for
 * credentials containing signs. Messages are built from an empty Gen2Message with a sender, a time
 * in milliseconds and text. Responders are placed on the equator at a given longitude, so
 * distances follow from longitude alone.
 */
package com.drarerel.alerter;

import static com.drarerel.alerter.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarerel.alerter.chat.model.Gen2Message;
import com.drarerel.alerter.chat.service.ChatClient;
import com.drarerel.alerter.controller.utility.BitMapProvider;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.controller.utility.GoogleMapHelper;
import com.drarerel.alerter.model.Alerter;
import com.drarerel.alerter.model.AlerterState;
import com.drarerel.alerter.model.GeoPoint;
import com.drarerel.alerter.model.Responder;
import com.drarerel.alerter.view.adaptors.MessagesAdapter;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(AlerterTestRunner.class)
public class StatusRulesTest {
    private static Gen2Message message(String sender, long time, String text) {
        Gen2Message m = Gen2Message.getEmptyMessage();
        m.senderEmail = sender;
        m.messageTime = time;
        m.content = text;
        return m;
    }

    @Test
    public void chatClientPassesOnlyNewMessagesOnce() {
        ChatClient client = new ChatClient();
        // An empty batch yields an empty result.
        assertTrue(client.setAlertsMessagesResult(Collections.emptyList()).isEmpty());
        List<Gen2Message> first = Arrays.asList(message(ANNA, 1000, "a"), message(ANNA, 2000, "b"));
        // Nothing has been seen yet, so the whole first batch comes back unchanged.
        assertEquals(first, client.setAlertsMessagesResult(first));
        // This batch repeats "a" and "b" in a new order and holds "c" twice; only one "c" comes
        // back. Seen messages and duplicates within a batch are both dropped.
        List<Gen2Message> next = client.setAlertsMessagesResult(Arrays.asList(message(ANNA, 1000, "a"),
                message(ANNA, 3000, "c"), message(ANNA, 2000, "b"), message(ANNA, 3000, "c")));
        assertEquals(1, next.size());
        assertEquals("c", next.get(0).content);
    }

    @Test
    public void adapterSkipsRepeatsOfTheLastMessageWithinThreeSeconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        MessagesAdapter adapter = new MessagesAdapter(activity, list);
        // Both "hi" messages, 500 ms apart in one call, are kept.
        adapter.addMessages(Arrays.asList(message(ANNA, 10000, "hi"), message(ANNA, 10500, "hi")));
        assertEquals(2, adapter.getCount());
        // Arriving 2000 ms after the last "hi" at 10500, this one is dropped.
        adapter.addMessages(Collections.singletonList(message(ANNA, 12500, "hi")));
        assertEquals(2, adapter.getCount());
        // Exactly 3000 ms after 10500, this one is kept, so the window excludes the 3000 ms mark.
        adapter.addMessages(Collections.singletonList(message(ANNA, 13500, "hi")));
        assertEquals(3, adapter.getCount());
        // A different sender, or different text, is kept despite the short gap; a null list adds
        // nothing, leaving five rows.
        adapter.addMessages(Arrays.asList(message(SEAN, 13600, "hi"), message(ANNA, 13700, "ho")));
        adapter.addMessages(null);
        assertEquals(5, adapter.getCount());
        assertEquals("ho", adapter.getItem(4).content);
    }

    private static Responder responder(double longitude, boolean coming) {
        // Latitude 0, so at the alerter's (0, 0) the distance depends only on the longitude.
        Responder r = new Responder(SEAN, null, new GeoPoint(0, longitude));
        r.setCall(coming);
        return r;
    }

    @Test
    public void statusLabelCyclesAndDistanceIsTheNearest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        new GoogleMapHelper().getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        AlerterState state = AlerterState.getAlerterState();
        state.setAlerter(new Alerter(ANNA, null, new GeoPoint(0, 0)));
        state.setNearbyInfo(null);
        state.initResponders();
        TextView distance = new TextView(activity), status = new TextView(activity);
        // One status update, then draining the main looper so the label and visibility changes it
        // posted are applied before the asserts.
        Runnable poll = () -> {
            GoogleMapHelper.setTheCoordinatesForStatus(activity, map[0], distance, status, false);
            shadowOf(Looper.getMainLooper()).idle();
        };

        // With no responders, the status says it is still finding one and the distance is hidden.
        poll.run();
        assertTrue(status.getText().toString().startsWith("Finding a Responder"));
        assertEquals(View.GONE, distance.getVisibility());

        // Slots 0 and 2 are filled and slot 1 stays empty.
        state.setResponderAt(responder(0.01, false), 0);
        state.setResponderAt(responder(-0.002, false), 2);
        // Each poll adds a dot, and after two dots the label wraps back, so four polls give this
        // sequence.
        String[] labels = {"Notifying responders", "Notifying responders.", "Notifying responders..", "Notifying responders"};
        for (String label : labels) {
            poll.run();
            assertEquals(label, status.getText().toString());
        }
        // The nearer responder is at 0.002 degrees: about 111.2 km per degree times 0.002 gives
        // 222 meters, while the one at 0.01 degrees is ignored.
        assertEquals("Responder is 222 meters away.", distance.getText().toString());
        assertEquals(View.VISIBLE, distance.getVisibility());
        assertEquals(3, map[0].getMarkers().size());

        // A coming responder switches the label to "A responder is coming", which starts again
        // with no dots.
        state.setResponderAt(responder(0.005, true), 1);
        poll.run();
        assertEquals("A responder is coming", status.getText().toString());
        poll.run();
        assertEquals("A responder is coming.", status.getText().toString());

        // With no alert point, the distance line hides again and the map still holds three
        // markers.
        state.setAlerter(new Alerter(ANNA, null, null)); // no alert point yet
        poll.run();
        assertEquals(View.GONE, distance.getVisibility());
        assertEquals(3, map[0].getMarkers().size());
    }

    @Test
    public void pictureIsFetchedForAnEmailAndPasswordWithSigns() throws Exception {
        // The email and password contain +, &, space and #, which carry meaning in URL-encoded
        // text; registration sends them encoded.
        String email = "aoife+alerts@example.com", password = "a&b+c 1#";
        server().responderPicture("mary.walsh@example.com", Files.readAllBytes(MainPageTest.photo(Color.BLUE, null).toPath()));
        EntryTest.post("/rescuee/registerWithEmail", "email=" + URLEncoder.encode(email, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8") + "&mobileNumber=1");
        DrarerelUtils.setUsername(email);
        DrarerelUtils.setPassword(password);
        // The picture fetch must succeed using the stored credentials with these signs.
        assertNotNull(new BitMapProvider().getResponderImageFromServer("mary.walsh@example.com"));
    }
}
