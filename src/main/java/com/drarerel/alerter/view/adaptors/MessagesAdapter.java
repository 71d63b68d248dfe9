/*
 * Holds chat messages for a ListView and attaches itself to that list on construction. Each row is
 * rendered by building a ChatMessageFragment and calling its onCreateView directly. addMessages
 * appends new messages, drops near-duplicates of the current last message, refreshes the list and
 * scrolls to the newest row. clear empties the list.
 */
package com.drarerel.alerter.view.adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.drarerel.alerter.chat.model.Gen2Message;
import com.drarerel.alerter.view.fragment.ChatMessageFragment;

import java.util.ArrayList;
import java.util.List;

public class MessagesAdapter extends BaseAdapter {
    final List<Gen2Message> messages = new ArrayList<>();
    final Context context;
    final ListView listView;
    public MessagesAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView =  listView;
        listView.setAdapter(this);

    }

    public void addMessages(List<Gen2Message> messages){
        if(messages == null || messages.isEmpty())
            return;

        Gen2Message lastMessage = this.messages .size()>0? this.messages.get(this.messages.size()-1):null;
        // Only the message that was last before this call is compared. With that message at time
        // 10000, a copy with the same content and sender at 12000 is skipped and one at 13000 is
        // kept. An earlier timestamp gives a negative gap and is also skipped. lastMessage is not
        // updated in the loop, so repeats inside one batch all stay.
        if(lastMessage == null)  this.messages.addAll(messages);
        else for(Gen2Message message: messages){
            // skip duplicates of the last message sent within 3 seconds
            if(lastMessage.content.equals(message.content) && lastMessage.senderEmail.equals(message.senderEmail) && message.messageTime-lastMessage.messageTime<3000)
                continue;
            this.messages.add(message);
        }
        notifyDataSetChanged();
        // Selecting the last row scrolls the list down to the newest message.
        int pos = this.getCount() - 1;
        if(pos >= 0)
            listView.setSelection(pos);
    }

    public void clear(){
        messages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Gen2Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the message's hashCode, so two messages with equal hash codes share an id.
        return messages.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No row view is reused: every call inflates a new one through a new fragment, and
        // convertView is not used.
        LayoutInflater lf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ChatMessageFragment chatMessageFragment = new ChatMessageFragment();
        chatMessageFragment.setMessage(messages.get(position));
        return chatMessageFragment.onCreateView(lf, parent, null);
    }
}
