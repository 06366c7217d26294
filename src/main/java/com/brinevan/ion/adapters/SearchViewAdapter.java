/*
 * Shows a cursor of funds as a tappable list in which the user's current fund is highlighted. The
 * selection is held as an entity id, read first from the JSON given to the constructor and later
 * changed by confirm dialogs in each row's click listener. Those dialogs also tell MainActivity to
 * choose or delete the fund and then redraw the list. Dialog wording, and whether deselecting is
 * offered at all, depend on UtilFuncs.isShop2Give.
 */
package com.brinevan.ion.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.utilities.UtilFuncs;

import org.json.JSONObject;

public class SearchViewAdapter extends CursorAdapter {

    MainActivity activity;
    String query;
    /**
     * Entity id of the highlighted fund; null means no row is highlighted.
     */
    String selectedID;

    public class ViewHolder {
        TextView fundName;
        View topLine;
        View bottomLine;
        ImageView selected;
        RelativeLayout layout;
    }

    public SearchViewAdapter(Context context, Cursor cursor, int flags, String query, MainActivity activity, String currentSelected) {
        super(context, cursor, flags);

        this.query = query;

        this.activity = activity;

        // The "entity-id" string of the JSON becomes the selection; a null or unparseable value
        // leaves nothing selected, and a parse error is only printed.
        if(currentSelected != null) {
            try {
                JSONObject selected = new JSONObject(currentSelected);

                selectedID = selected.getString("entity-id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the root's layout params from the XML are not applied.
        return inflater.inflate(R.layout.fund_list, null);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // Find fields to populate in inflated template
        final String name = cursor.getString(1);

        TextView tv = (TextView) view.findViewById(R.id.fund_name);

        // A new holder is built on every bind and not stored on the view, so each bind looks its
        // views up again.
        ViewHolder holder = new ViewHolder();

        holder.topLine = view.findViewById(R.id.topline);
        holder.bottomLine = view.findViewById(R.id.bottomline);
        holder.fundName = (TextView) view.findViewById(R.id.fund_name);
        holder.selected = (ImageView) view.findViewById(R.id.selected_image);
        holder.layout = (RelativeLayout) view.findViewById(R.id.fund_list_layout);

        AQuery aq = new AQuery(view);

        aq.id(tv).text(cursor.getString(1));

        // Column 1 of the cursor holds the fund's display name and column 0 its entity id.
        final String fundName = cursor.getString(1);
        final String entityId = cursor.getString(0);

        // The selected row gets a tinted background, colored divider lines and a visible selected
        // image; every other row resets these to white and hides the image, which recycled rows
        // need because they may still show the old highlight.
        if(selectedID != null && entityId.equals(selectedID))  {
            aq.id(tv).textColor(context.getResources().getColor(R.color.black));
            aq.id(holder.layout).backgroundColor(Color.parseColor("#daec98"));
            aq.id(holder.topLine).backgroundColor(Color.parseColor("#ff009933"));
            aq.id(holder.bottomLine).backgroundColor(Color.parseColor("#ff009933"));
            aq.id(holder.selected).visibility(View.VISIBLE);

        } else {
            aq.id(tv).textColor(context.getResources().getColor(R.color.black));
            aq.id(holder.layout).backgroundColor(Color.parseColor("#ffffff"));
            aq.id(holder.topLine).backgroundColor(Color.parseColor("#ffffff"));
            aq.id(holder.bottomLine).backgroundColor(Color.parseColor("#ffffff"));
            aq.id(holder.selected).visibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected fund offers to stop supporting it, except in Shop2Give
                // mode, where tapping it does nothing.
                if(selectedID != null && selectedID.equals(entityId)) {
                    if(!UtilFuncs.isShop2Give()) {
                        new MaterialDialog.Builder(activity)
                                .content("Stop supporting " + fundName + "?")
                                .negativeText("NO")
                                .positiveText("YES")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // Cleared before notifyDataSetChanged so the redraw
                                        // highlights no row.
                                        selectedID = null;
                                        activity.deleteFund(name, entityId);

                                        notifyDataSetChanged();
                                    }
                                })
                                .show();
                    }
                } else {
                    // Tapping any other fund asks for confirmation, worded for Shop2Give donations
                    // or for future rewards named by the RewardsName string; YES makes it the
                    // selection and calls chooseFund with true.
                    if(UtilFuncs.isShop2Give()) {
                        new MaterialDialog.Builder(activity)
                                .content("Do you want your Shop2Give donations to go to " + fundName + "?")
                                .negativeText("NO")
                                .positiveText("YES")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        selectedID = entityId;

                                        activity.chooseFund(name, entityId, true);

                                        notifyDataSetChanged();
                                    }
                                })
                                .show();
                    } else {
                        new MaterialDialog.Builder(activity)
                                .content("Do you want to donate all future " + context.getString(R.string.RewardsName) + " to " + fundName + "?")
                                .negativeText("NO")
                                .positiveText("YES")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        selectedID = entityId;

                                        activity.chooseFund(name, entityId, true);

                                        notifyDataSetChanged();
                                    }
                                })
                                .show();
                    }
                }
            }
        });
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        // Only stored; binding and clicks never read it.
        this.query = query;
    }

    public String getSelectedID() {
        return selectedID;
    }

    public void setSelectedID(String selectedID) {
        // Changes the highlight only on the next redraw, since this does not call
        // notifyDataSetChanged.
        this.selectedID = selectedID;
    }
}
