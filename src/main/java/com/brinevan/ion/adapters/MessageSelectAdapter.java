/*
 * Lists gift messages with single selection, where each GiftMessage carries its own selected flag.
 * selectMessage sets the flag on the entry at the given position, clears it on every other entry
 * and redraws the list, and getView draws each row's highlight from that flag. getSelected returns
 * the first flagged message, or null when none is flagged.
 */
package com.brinevan.ion.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brinevan.ion.R;
import com.brinevan.ion.models.GiftMessage;

import java.util.List;

public class MessageSelectAdapter extends BaseAdapter {

    Context context;
	/**
	 * Shared with the caller; selection flags are written into these objects.
	 */
	List <GiftMessage> messages;

	public MessageSelectAdapter(Context context, List<GiftMessage> messages) {

		this.context = context;
        this.messages = messages;
	}

	/**
	 * Child views of one row, cached as the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	public class ViewHolder {
        ImageView bottomLine;
        ImageView topLine;
        ImageView icon;
        TextView message;
        ImageView checked;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    public void selectMessage(int position) {
        // A position outside 0 to count - 1 clears every flag, and getSelected then returns null.
        for (int i = 0; i < getCount(); i++) {
            if (i == position) {
                messages.get(i).setSelected(true);
            } else {
                messages.get(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public GiftMessage getSelected() {
        for (GiftMessage message : messages) {
            if (message.isSelected()) {
                return message;
            }
        }
        return null;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		MessageSelectAdapter.ViewHolder holder = null;
		try {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				v = mInflater.inflate(R.layout.message_list, null);
				holder = new MessageSelectAdapter.ViewHolder();
				holder.topLine = (ImageView) v.findViewById(R.id.topline);
                holder.bottomLine = (ImageView) v.findViewById(R.id.bottomline);
                holder.icon = (ImageView) v.findViewById(R.id.message_icon);
                holder.message = (TextView) v.findViewById(R.id.message_text);
                holder.checked = (ImageView) v.findViewById(R.id.checked_image);
				v.setTag(holder);
			} else {
				holder = (MessageSelectAdapter.ViewHolder) v.getTag();
			}

            AQuery aq = new AQuery(v);

            GiftMessage gm= messages.get(position);

            // Selected rows show both lines, the check mark and a mostly opaque white background.
            // Other rows hide them with INVISIBLE, which keeps their space so row height does not
            // change, and get a fully transparent background.
            if(gm.isSelected()){
                holder.topLine.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.VISIBLE);
                v.setBackgroundColor(Color.parseColor("#ccffffff"));
                holder.checked.setVisibility(View.VISIBLE);

            }else{
                holder.topLine.setVisibility(View.INVISIBLE);
                holder.bottomLine.setVisibility(View.INVISIBLE);
                v.setBackgroundColor(Color.parseColor("#00ffffff"));
                holder.checked.setVisibility(View.INVISIBLE);
            }

            // The icon is loaded by AQuery from the message's URL with both memory and file
            // caching enabled.
            aq.id(holder.icon).image(gm.getIconUrl(),true,true);

            holder.message.setText(gm.getMessage());

		} catch (Exception e) {
			// Any failure while filling the row is printed, and the view, possibly only partly
			// filled, is still returned.
			e.printStackTrace();
		}
		return v;
	}

}
