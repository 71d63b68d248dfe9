/*
 * Fetches and sends alert chat messages through the Retrofit ChatService, passing the stored
 * username and password with each call. Callers enqueue a fetch, then hand the returned list to
 * setAlertsMessagesResult. That method keeps the first batch and afterwards returns only messages
 * whose time it has not already seen. lastPollTime is sent with every fetch and only rises in that
 * second path, so the first batch leaves it at 0.
 */
package com.drarerel.alerter.chat.service;

import com.drarerel.alerter.chat.model.Gen2Message;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.common.infrastructure.api.ServiceApiBuilder;
import com.drarerel.common.infrastructure.response.Response;
import com.drarerel.common.infrastructure.response.WrappingCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class ChatClient {
    /**
     * Highest message time seen after the first batch; it is the lastPollTime field of each fetch.
     */
    private final AtomicLong lastPollTime = new AtomicLong(0);
    private final List<Gen2Message> alertsMessages = new ArrayList<>();
    private final ChatService service;

    public ChatClient() {
        this.service = ServiceApiBuilder.build(ChatService.class);
    }

    public void enqueueGettingAlertsMessages(final Response<List<Gen2Message>> response, String alerterEmail) {
        service.getGen2AlertMessages(DrarerelUtils.getUsername(), DrarerelUtils.getPassword(), alerterEmail, lastPollTime.get()).enqueue(new WrappingCallback<>(response, null));
    }

    public List<Gen2Message> setAlertsMessagesResult(List<Gen2Message> messages) {
        // First batch: everything is stored and returned, and lastPollTime is not touched here.
        if (alertsMessages.isEmpty()) {
            this.alertsMessages.addAll(messages);
            return messages;
        }
        List<Gen2Message> newMessages = new ArrayList<>();
        // Messages are matched by timestamp alone, so two messages with the same messageTime count
        // as one. alertsMessages is filled only on the first call, so this set holds those times
        // plus the ones added during this call.
        final Set<Long> alreadyHaveTimes = new HashSet<>();
        if (alertsMessages.size() > 0) {
            for (Gen2Message alertsMessage : alertsMessages) {
                alreadyHaveTimes.add(alertsMessage.messageTime);
            }
        }
        for (Gen2Message message : messages) {
            if (!alreadyHaveTimes.contains(message.messageTime)) {
                // Adding the time here also drops repeats within the same incoming list. Example:
                // with a stored time of 5, incoming times 5, 7, 7 return one message at 7 and
                // raise lastPollTime from 0 to 7.
                alreadyHaveTimes.add(message.messageTime);
                if (message.messageTime > lastPollTime.get()) {
                    lastPollTime.set(message.messageTime);
                }
                newMessages.add(message);
            }
        }
        return newMessages;
    }

    public void sendAlertMessage(Response<Void> response, String alerterEmail, String message) {
        service.sendGen2AlertMessage(DrarerelUtils.getUsername(), DrarerelUtils.getPassword(), alerterEmail, message).enqueue(new WrappingCallback<>(response, null));
    }
}
