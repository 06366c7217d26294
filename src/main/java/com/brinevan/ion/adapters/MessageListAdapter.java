/*
 * Lists fixed IdAndMessage entries for GiftcardMessageActivity and turns a tap into a call back to
 * it. Rows are recycled through convertView, so each bind resets the icon, the text and the
 * listener.
 */
package com.brinevan.ion.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevan.ion.R;
import com.brinevan.ion.activities.GiftcardMessageActivity;
import com.brinevan.ion.models.IdAndMessage;

import java.util.List;

/**
 * The preset gift messages, each row its picture and text; tapping a row adds its message to the
 * activity's message text.
 */
public class MessageListAdapter extends BaseAdapter {

    private final GiftcardMessageActivity activity;
    private final List<IdAndMessage> messages;

    public MessageListAdapter(GiftcardMessageActivity activity, List<IdAndMessage> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public IdAndMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which stays stable only while the caller leaves the list
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.message_select_row, parent, false);
        // Final so the listener captures this position's message; a recycled row gets a new
        // listener on every bind, so a tap always appends the message the row now shows.
        final IdAndMessage message = messages.get(position);
        ((ImageView) row.findViewById(R.id.message_icon)).setImageResource(message.getDrawableId());
        ((TextView) row.findViewById(R.id.message_text)).setText(message.getMessage());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.appendMessage(message.getMessage());
            }
        });
        return row;
    }
}
