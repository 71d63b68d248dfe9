/*
 * Receives push messages and shows each one as a max-priority notification. Text starting with
 * "***" marks a non-victim message: the marker is removed, and the default channel and system
 * sound are used. All other messages use the siren channel and also play the siren on the alarm
 * stream through one shared MediaPlayer. New messaging tokens are handed to DrarerelUtils.
 */
package com.drarerel.alerter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class FirebaseIntentService extends FirebaseMessagingService {

    private static final String sirenChannel = "DrareRel_Channel_Siron";
    private static final String defaultChannel = "DrareRel_Channel_Default";
    /**
     * Shared across messages so that each new siren stops and releases the previous player before
     * a new one starts.
     */
    private static final AtomicReference<MediaPlayer> mediaPlayer = new AtomicReference<>();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        DrarerelUtils.setToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Context context = getBaseContext();
        // A message with no "message" data entry gives null here, and startsWith then throws.
        String message = remoteMessage.getData().get("message");
        boolean isVictim = true;
        if (message.startsWith("***")) {
            isVictim = false;
            // replace removes every "***" in the text, not just the leading one.
            message = message.replace("***", "");
        }

        Pair<String, Uri> channelSound = getAlarmSound(context, isVictim);

        PendingIntent pendingIntent = getPendingIntent(context);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are created before each notification. From Android 8 the channel's sound, not
        // setSound below, decides what plays.
        setupMessageChannels(context, notificationManager);
        Notification notification = new NotificationCompat.Builder(context, channelSound.first)
                .setSmallIcon(R.drawable.responder_white)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                .setContentTitle("Alerter")
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setSound(channelSound.second)
                .build();
        // A random id makes each alert a separate notification instead of replacing the last one.
        notificationManager.notify(UUID.randomUUID().hashCode(), notification);

        try {
            if (isVictim) {
                if (mediaPlayer.get() != null) {
                    mediaPlayer.get().stop();
                    mediaPlayer.get().release();
                }
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Raises the alarm stream to maximum only when it is muted; any non-zero volume is
                // left unchanged.
                if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) == 0)
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                mediaPlayer.set(new MediaPlayer());
                mediaPlayer.get().setDataSource(context, channelSound.second);
                mediaPlayer.get().setAudioStreamType(AudioManager.STREAM_ALARM);
                // prepare is synchronous; a data source that cannot be read throws IOException,
                // which is only logged, so the notification still stays shown.
                mediaPlayer.get().prepare();
                mediaPlayer.get().start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private PendingIntent getPendingIntent(Context context) {
        // Launches the app's launcher activity in a new task, or brings the existing task forward.
        // setPackage(null) removes the package restriction from the intent.
        final Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName()).setPackage(null).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, 0, launchIntent, 0);
    }

    private void setupMessageChannels(Context context, NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Siren channel with its own sound
            NotificationChannel channel = new NotificationChannel(sirenChannel, "Alerter", NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            // The siren channel gets the bundled siren as its fixed sound with notification-usage
            // attributes; the default channel keeps the system sound.
            channel.setSound(sirenSound(context), audioAttributes);
            notificationManager.createNotificationChannel(channel);

            // Default channel with the system sound
            channel = new NotificationChannel(defaultChannel, "Alerter", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private Pair<String, Uri> getAlarmSound(Context context, boolean isVictim) {
        if (isVictim) {
            return Pair.create(sirenChannel, sirenSound(context));
        } else {
            return Pair.create(defaultChannel, defaultSound());
        }
    }

    private Uri sirenSound(Context context) {
        String packageName = context.getPackageName();
        // Builds a resource URI from the numeric id under the app's package; both the channel and
        // MediaPlayer read this same URI.
        return Uri.parse("android.resource://" + packageName + "/" + R.raw.ambulance082_converted);
    }

    private Uri defaultSound() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }
}
