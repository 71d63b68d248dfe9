/*
 * Feeds push messages and a new token to FirebaseIntentService and checks the notifications,
 * channels and siren playback it produces, using Robolectric's notification and media player
 * shadows. setUp registers the siren resource with ShadowMediaPlayer and records every player
 * created, so tests can inspect players in creation order; tearDown removes that hook and resets
 * the shared alert state. The token test follows the token from local storage to the stub server's
 * account and into the alerts started by Help and Simulate.
 */
package com.drarerel.alerter;

import static com.drarerel.alerter.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.drarerel.alerter.controller.Help;
import com.drarerel.alerter.controller.Simulate;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.model.Alerter;
import com.drarerel.alerter.model.AlerterState;
import com.drarerel.stubserver.StubServer;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(AlerterTestRunner.class)
public class PushTest {
    private StubServer server;
    private FirebaseIntentService service;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * The siren is addressed as a raw resource of the app package; the same Uri is expected on the
     * channel and on the player.
     */
    private final Uri siren = Uri.parse("android.resource://com.drarerel.alerter/" + R.raw.ambulance082_converted);

    @Before
    public void setUp() throws Exception {
        server = server();
        service = Robolectric.buildService(FirebaseIntentService.class).create().get();
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        // ShadowMediaPlayer needs media info for a source before a player can use it: here 3000 ms
        // long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service, siren), new MediaInfo(3000, 0));
        // Each player created is kept in order, so players.get(0) is the first alarm.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.setCreateListener(null);
        // AlerterState is shared between tests, and the token test leaves alerts in it.
        AlerterState.getAlerterState().setAlerter(new Alerter());
    }

    private Notification push(String message) {
        // Returns the newest notification, so a test that pushes twice sees the second; at least
        // one must have been posted.
        service.onMessageReceived(new RemoteMessage(Map.of("message", message)));
        List<Notification> all = notifications.getAllNotifications();
        return all.get(all.size() - 1);
    }

    @Test
    public void messageForThePersonInNeedSoundsTheSiren() {
        Notification n = push("Mary is on her way");
        assertEquals("DrareRel_Channel_Siron", n.getChannelId());
        assertEquals("Mary is on her way", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(siren, manager.getNotificationChannel("DrareRel_Channel_Siron").getSound());
        assertEquals(siren, shadowOf(players.get(0)).getSourceUri());
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(players.get(0)).getTheAudioStreamType());
        // Tapping the notification opens EntryPage in a new task.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EntryPage.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void starredMessageGoesToTheDefaultChannelWithoutAlarm() {
        // Three stars at both ends send the message to the default channel; the stars are stripped
        // from the text and no siren plays.
        Notification n = push("***A responder wrote: on my way***");
        assertEquals("DrareRel_Channel_Default", n.getChannelId());
        assertEquals("A responder wrote: on my way", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(players.isEmpty());
    }

    @Test
    public void secondAlarmStopsTheFirstAndTheAlarmVolumeIsRaisedFromSilent() {
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // Silenced first, so the push has to raise the alarm stream to its maximum.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        push("first");
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        push("second");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState()); // stopped and released
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
        // Each push still posts its own notification.
        assertEquals(2, notifications.size());
    }

    @Test
    public void newTokenIsStoredSentAndCarriedByHelpAndSimulate() throws Exception {
        signedIn(ANNA);
        // The token is kept locally and sent to the server, which stores it with three stars in
        // front; alerts from Help and Simulate carry the same starred value.
        service.onNewToken("push-token-1");
        assertEquals("push-token-1", DrarerelUtils.getToken());
        until(() -> "***push-token-1".equals(pushToken(ANNA)));

        Help.callForHelpIfPossible(53.3498, -6.2603, true);
        until(() -> "***push-token-1".equals(AlerterState.getAlerterState().getAlerter().getToken()));
        // Reset between the two calls so the second wait sees Simulate's alert, not the one from
        // Help.
        AlerterState.getAlerterState().setAlerter(new Alerter());
        Simulate.simulateIfPossible(53.3498, -6.2603, false);
        until(() -> "***push-token-1".equals(AlerterState.getAlerterState().getAlerter().getToken()));
    }

    @SuppressWarnings("unchecked")
    private String pushToken(String email) {
        try {
            // The server keeps its accounts in a private map, read here by reflection; a missing
            // field or account fails the test.
            Field accounts = StubServer.class.getDeclaredField("accounts");
            accounts.setAccessible(true);
            return ((Map<String, StubServer.Account>) accounts.get(server)).get(email).pushToken;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
