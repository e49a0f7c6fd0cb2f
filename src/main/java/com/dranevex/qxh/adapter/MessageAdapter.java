/*
 * Shows a list of messages with their text and a short date, painting read messages grey and the
 * rest black. setMessages replaces the whole list and addMessages merges a later batch. Both
 * record the first message id of the incoming batch through MessageStore and pass the batch to
 * Message.markRead before it is shown. A set of ids shared by both methods keeps each id in the
 * list at most once, and after a merge the list is re-sorted by Message's own ordering.
 */
package com.dranevex.qxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.bean.Message;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.MessageStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageAdapter extends BaseAdapter
{
    private List<Message> messages;
    /**
     * Ids of every message currently in the list; setMessages rebuilds it, addMessages grows it,
     * and it is what rejects duplicates.
     */
    private Set<Long> ids;
    private DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");
    private Context context;
    private int greyColor;
    private int blackColor;

    public MessageAdapter(Context context, List<Message> messages)
    {
        this.context = context;
        greyColor = context.getResources().getColor(R.color.grey);
        blackColor = context.getResources().getColor(R.color.black);
        // setMessages also creates the id set, so addMessages can rely on it existing after
        // construction.
        setMessages(messages);
    }

    public List<Message> getMessages()
    {
        return new ArrayList<Message>(messages);
    }

    public void setMessages(List<Message> messages)
    {
        if (messages != null && !messages.isEmpty())
        {
            MessageStore.saveMessageStartId(messages.get(0).id);
            Logger.logDebug("save start id " + messages.get(0).id);
            Message.markRead(messages);
            this.messages = new ArrayList<Message>(messages);
        }
        else
        {
            this.messages = new ArrayList<Message>();
        }
        ids = new HashSet<Long>();
        for (Message message : this.messages)
        {
            ids.add(message.id);
        }
        this.notifyDataSetChanged();
    }

    public void addMessages(List<Message> messages)
    {
        if (messages != null && !messages.isEmpty())
        {
            MessageStore.saveMessageStartId(messages.get(0).id);
            Logger.logDebug("save start id " + messages.get(0).id);
            Message.markRead(messages);
            for (Message message : messages)
            {
                // Set.add returns false for an id already present, so a repeated message is
                // dropped rather than shown twice.
                if (ids.add(message.id))
                {
                    this.messages.add(message);
                }
            }
            // Sorting after the merge places new messages by Message's comparison instead of
            // leaving them at the end.
            Collections.sort(this.messages);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return messages.size();
    }

    @Override
    public Object getItem(int position)
    {
        if (position >= 0 && position < messages.size())
        {
            return messages.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        // Out-of-range positions give -1 instead of throwing, since getItem returns null for them.
        return item != null? ((Message)item).id : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent,
                    false);
            MessageViewHolder holder = new MessageViewHolder(this);
            holder.messageView = (TextView)convertView.findViewById(R.id.tv_message);
            holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        }
        MessageViewHolder holder = (MessageViewHolder)convertView.getTag();
        Message message = (Message)getItem(position);
        holder.messageView.setText(message.message);
        holder.timeView.setText(dateFormat.format(message.create_time));
        // Colour is set on every bind because a recycled row keeps whatever colour its previous
        // message had.
        holder.messageView.setTextColor(message.read ? greyColor : blackColor);
        return convertView;
    }
}
