/*
 * Shows a list of title/URL pairs as rows of text and hands the tapped pair back to the hosting
 * screen. getView inflates or reuses a row, caches its text view in a ViewHolder stored as the
 * row's tag, writes the pair's title, and sets a click listener that calls distributorSelected.
 * The Activity passed in must therefore be a DistributorSelectActivity. getCount and getItem read
 * the same list the caller passed in.
 */
package com.brinevan.ion.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.DistributorSelectActivity;
import com.brinevan.ion.models.TitleAndURL;

import java.util.List;

public class DistributorSelectAdapter extends BaseAdapter {

    Activity context;
    List<TitleAndURL> distibutorUrlPairs;

    /**
     * Keeps the caller's list reference itself, so rows reflect that list's current contents
     * whenever they are bound.
     */
    public DistributorSelectAdapter(List<TitleAndURL> distibutorUrlPairs, Activity context) {
        this.distibutorUrlPairs = distibutorUrlPairs;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder as its tag, so only a fresh row needs
        // inflating and the findViewById lookup.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.distributor_list, null);
            holder = new ViewHolder();
            holder.distributor_title = (TextView) convertView
                    .findViewById(R.id.distributor_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AQuery aq = new AQuery(convertView);

        aq.id(holder.distributor_title).text(distibutorUrlPairs.get(position).getTitle());

        // The listener is replaced on every bind, so a recycled row reports the pair at its
        // current position and not the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DistributorSelectActivity)context).distributorSelected(distibutorUrlPairs.get(position));
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return distibutorUrlPairs.size();
    }

    @Override
    public Object getItem(int position) {
        return distibutorUrlPairs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {

        TextView distributor_title;

    }
}
