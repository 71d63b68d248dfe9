/*
 * Builds one chat row view for a Gen2Message. setMessage must run before onCreateView, since it
 * stores the message and picks the time format from the message's age. onCreateView chooses the
 * layout by whether the sender is the current user and shows the time in the device's zone. It
 * adds an avatar only for other senders and then fills in the text.
 */
package com.drarerel.alerter.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarerel.alerter.R;
import com.drarerel.alerter.chat.model.Gen2Message;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.controller.utility.ImageViewHelper;
import com.drarerel.common.infrastructure.BaseApplication;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ChatMessageFragment extends Fragment {
    private TextView chatMessageText;
    private TextView chatMessageTime;
    private ImageViewHelper avatar;
    private Gen2Message message;
    private String dateTimePattern;

    public void setMessage(Gen2Message message) {
        this.message = message;
        // For example, a message from 30 hours ago is more than DAY_IN_MILLIS (86,400,000) old, so
        // it also shows the date. The pattern is fixed when the message is set, not when the view
        // is drawn.
        long timeOffset = System.currentTimeMillis()- message.messageTime;
        // Messages older than a day also show the date.
        if(timeOffset > DateUtils.DAY_IN_MILLIS)
            dateTimePattern = "YYYY-MM-dd hh:mm a";
        else
            dateTimePattern = "hh:mm a";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean isFromOther = !message.senderEmail.equals(DrarerelUtils.getUsername());


        ViewGroup view = (ViewGroup) inflater.inflate(isFromOther?R.layout.fragment_chat_message: R.layout.fragment_chat_message_me, container, false);

        this.chatMessageTime = view.findViewById(R.id.chat_message_time);
        // messageTime is read as epoch milliseconds in UTC and shown in the default zone. In Joda
        // patterns YYYY is year of era and hh is the 12-hour clock.
        chatMessageTime.setText(new DateTime(message.messageTime, DateTimeZone.UTC).toDateTime(DateTimeZone.getDefault()).toString(dateTimePattern));

        if (isFromOther) {
            this.avatar = view.findViewById(R.id.avatar);
            // An empty senderDisplayImage falls back to setDrareRelImage; otherwise the image is
            // looked up by sender email.
            if(message.senderDisplayImage.length()>0)
                this.avatar.setResponderImage(message.senderEmail);
            else
                this.avatar.setDrareRelImage();
        }
        this.chatMessageText = view.findViewById(R.id.chat_message_text);
        // Takes the application context rather than the fragment's, so the text can be built even
        // when the fragment is not attached.
        Context context = BaseApplication.getContext();
        this.chatMessageText.setText(message.getTextContent(context));
        return view;
    }
}
