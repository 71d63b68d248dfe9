/*
 * Chat tab that sends alert messages and polls for new ones. onCreateView builds the message list
 * adapter and the send button, which posts the typed text through the ChatClient. setupExecuter
 * starts a poll once per second for the alerter's messages and adds them to the adapter, and
 * disposeExecuter stops it. The instance is retained, so the client and the poller outlive view
 * recreation.
 */
package com.drarerel.alerter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.drarerel.alerter.chat.model.Gen2Message;
import com.drarerel.alerter.chat.service.ChatClient;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.model.AlerterState;
import com.drarerel.alerter.view.adaptors.MessagesAdapter;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.fest.util.Strings;

/**
 * Displays the Chat view, which enables the user to send and receive alert messages
 */
public class CommsTab extends Fragment
{
  /**
   * Null whenever no poll is running.
   */
  private ScheduledExecutorService executer;

  private MessagesAdapter messageAdapter;
  private final ChatClient chatClient;
  private EditText messageToSend;
  private MediaPlayer recordingDing;
  private Button sendMessage;

  private final AlerterState alerterState = AlerterState.getAlerterState();

  public CommsTab()
  {
    super();
    // Retaining the instance keeps chatClient and executer across configuration changes, while the
    // views are rebuilt.
    setRetainInstance(true);
    this.chatClient = new ChatClient();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle)
  {
    // Inflate the layout for this fragment
    final View view = inflater.inflate(R.layout.commstab, container, false);

    // Prepare ding sound
    prepareDingSoundForChat();

    // Get the container for the messages.
    final ListView messagesContainer = view.findViewById(R.id.messages_container);

    // Set up a message adapter.
    messageAdapter = new MessagesAdapter(getContext(), messagesContainer);

    // Set listeners for sending a new message
    sendMessage = view.findViewById(R.id.send_message);
    // Acts only on ACTION_DOWN and always returns true, consuming every touch. The box is cleared
    // before sending and refilled if the send fails; whitespace-only text is not sent.
    // messageToSend is assigned below, which is fine because this listener only runs on a later
    // touch.
    sendMessage.setOnTouchListener((v, motionEvent) ->
    {
      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
      {
        final String message = messageToSend.getText().toString().trim();
        messageToSend.getText().clear();
        if (message.length() > 0)
        {
          chatClient.sendAlertMessage((result, successful) ->
          {
            if (!successful)
            {
              this.messageToSend.setText(message);
              DrarerelUtils.messageUser(getContext(), getContext().getString(R.string.error_message));
            }
          }, alerterState.getAlerter().getEmail(), message);
        }
      }
      return true;
    });

    // Get the message to send.
    messageToSend = view.findViewById(R.id.message_text);

    // And done.
    return view;
  }

  private void prepareDingSoundForChat()
  {
    try
    {
      Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.chat_ding);
      // A view made again replaces the player, so the previous one is released first.
      if (recordingDing != null) recordingDing.release();
      recordingDing = new MediaPlayer();
      recordingDing.setDataSource(getContext(), uri);
      final AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
      // The player is prepared on the alarm stream only when the alarm volume is non-zero;
      // otherwise it stays unprepared.
      if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
      {
        recordingDing.setAudioStreamType(AudioManager.STREAM_ALARM);
        recordingDing.prepare();
      }
    }
    catch (final Exception ex)
    {
      // The ding sound is optional.
    }
  }

  @Override
  public void onCreate(final Bundle bundle)
  {
    // Passes null, so the base class restores nothing from the saved bundle.
    super.onCreate(null);
  }

  public void disposeExecuter()
  {
    if (executer != null)
    {
      // shutdown lets a poll that is already running finish but cancels the later runs; setting
      // the field to null lets setupExecuter start again.
      executer.shutdown();
      executer = null;
    }
  }

  public void setupExecuter()
  {
    // Disposing the old executor first keeps it to one poll at a time. The first run comes after 1
    // second, then one every second.
    disposeExecuter();
    executer = Executors.newSingleThreadScheduledExecutor();
    executer.scheduleAtFixedRate(() ->
    {
      // Stops itself only when there is no alerter email and the tab is not visible; if either
      // condition fails, it keeps polling.
      if (Strings.isNullOrEmpty(alerterState.getAlerter().getEmail()) && !isVisible())
      {
        disposeExecuter();
        return;
      }
      chatClient.enqueueGettingAlertsMessages((response, successful) ->
      {
        if (successful)
        {
          final List<Gen2Message> messages = chatClient.setAlertsMessagesResult(response);
          // Empty results add nothing, and nothing is added before onCreateView has built the
          // adapter.
          if ((messages.size() > 0) && (messageAdapter != null))
          {
            messageAdapter.addMessages(messages);
          }
        }
      }, alerterState.getAlerter().getEmail());
    }, 1, 1, TimeUnit.SECONDS);
  }
}
