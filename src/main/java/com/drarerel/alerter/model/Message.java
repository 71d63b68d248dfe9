/*
 * Chat message with a send time, sender name, content and a flag for messages the local user sent.
 * There are no setters. The four-argument constructor sets every field, while the no-argument one
 * leaves zero, null and false. equals and hashCode both cover all four fields, so equal messages
 * hash alike.
 */
package com.drarerel.alerter.model;

public class Message {
    private long messageTime ;
    private String senderName;
    private String content;
    private boolean youSentThis;

    public Message() {
    }

    public Message(long messageTime, String senderName, String content, boolean youSentThis) {
        this.messageTime = messageTime;
        this.senderName = senderName;
        this.content = content;
        this.youSentThis = youSentThis;
    }

    public long getMessageTime() {
        return messageTime;
    }


    public String getSenderName() {
        return senderName;
    }



    public String getContent() {
        return content;
    }



    public boolean isYouSentThis() {
        return youSentThis;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Message message = (Message) o;

        if (Double.compare(message.messageTime, messageTime) != 0) return false;
        if (youSentThis != message.youSentThis) return false;
        // Null-safe: two null senders count as equal, and a null never equals a non-null.
        if (senderName != null ? !senderName.equals(message.senderName) : message.senderName != null) return false;
        // Same null-safe rule as for the sender, applied to content.
        return !(content != null ? !content.equals(message.content) : message.content != null);

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(messageTime);
        result = (int) (temp ^ (temp >>> 32));
        // Each field is folded in with the 31 multiplier, and a null string adds 0.
        result = 31 * result + (senderName != null ? senderName.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        // The boolean adds 1 or 0 as the last step.
        result = 31 * result + (youSentThis ? 1 : 0);
        return result;
    }
}
