/*
 * Plain message record with public fields for the sender, the time and the content, plus a factory
 * for a blank message and a helper that turns the content into display text.
 */
package com.drarerel.alerter.chat.model;

import android.content.Context;

import com.drarerel.alerter.R;

public class Gen2Message {
    public String senderEmail;
    public String senderDisplayImage;
    public String senderDisplayName;
    public long messageTime;
    public String contentType;
    public String content;

    public String getTextContent(Context context) {
        // Only the exact content type "Text" shows the content itself; any other type, null
        // included, shows the localized audio-message label instead.
        return "Text".equals(contentType) ? content : context.getString(R.string.audioMessage);
    }

    /**
     * Every string field is set to empty rather than null and the type is "Text", so
     * getTextContent on this message returns an empty string.
     */
    public static Gen2Message getEmptyMessage() {
        Gen2Message gen2Message = new Gen2Message();
        gen2Message.senderEmail = "";
        gen2Message.senderDisplayImage = "";
        gen2Message.senderDisplayName = "";
        gen2Message.messageTime = 0;
        gen2Message.contentType = "Text";
        gen2Message.content = "";
        return gen2Message;
    }
}
