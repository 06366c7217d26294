/*
 * Lists the names of the user's payees, one TextView row each. Names are copied once in the
 * constructor from the payee maps held by the IonRewards application, so payees added later show
 * only in a new adapter.
 */
package com.brinevan.ion.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayeeListAdapter extends BaseAdapter {

    Activity context;
    List<String> names;

    public PayeeListAdapter(Activity context) {
        super();
        this.context = context;

        names = new ArrayList<String>();

        // Each payee is a map; only its "name" entry is read, cast to String.
        for (HashMap h : ((IonRewards)context.getApplication()).getUserPayeeList()) {
            names.add((String) h.get("name"));
        }

    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A row handed back by the list is reused; only new rows are inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, null);
        }

        TextView name = (TextView) convertView.findViewById(R.id.item_name);

        name.setText(names.get(position));

        return convertView;
    }

}
