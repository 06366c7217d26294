/*
 * Shows search results from a cursor as rows with a name and a second line of text; tapping a row
 * passes that text to MainActivity.selectContactFromSearch and then refreshes the list.
 */
package com.brinevan.ion.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.MainActivity;

public class ContactSearchAdapter extends CursorAdapter {
    MainActivity activity;
    public ContactSearchAdapter(MainActivity c, Cursor cursor, int flags) {
        super(c, cursor, flags);
        activity = c;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Each row is inflated from contacts_search_layout; binding happens separately in
        // bindView.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.contacts_search_layout, null);
    }

    @Override
    public void bindView(final View view, Context context, Cursor cursor) {
        // Columns are read by index, so the cursor must put the id at 0, the name at 1 and the
        // selectable text at 2.
        String name = cursor.getString(1);
        String id = cursor.getString(0);
        final String text = cursor.getString(2);

        // Views are looked up anew on every bind, because nothing stores the holder in the view
        // tag.
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView)view.findViewById(R.id.name);
        holder.text = (TextView)view.findViewById(R.id.text);

        AQuery aq = new AQuery(view);

        aq.id(holder.name).text(name);
        aq.id(holder.text).text(text);
        // The listener is replaced on each bind, so a reused row always selects the contact it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.selectContactFromSearch(text);
                notifyDataSetChanged();
            }
        });
    }

    public class ViewHolder{
        TextView name, text;
    }
}
