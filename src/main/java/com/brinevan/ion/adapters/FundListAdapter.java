/*
 * Shows funds as list rows, highlights the row whose fund id equals the selected id, and on a tap
 * asks the user to confirm a change. A YES clears or replaces the selected id, shows a progress
 * dialog stored in the activity's progressDialog field, and calls the activity's deleteFund or
 * chooseFund. It then calls notifyDataSetChanged so every row is redrawn with the new highlight.
 * The selected id can also be set from outside through setSelected, or through
 * setSelectedFromSummary from a JSON string.
 */
package com.brinevan.ion.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.models.Fund;
import com.brinevan.ion.utilities.UtilFuncs;

import java.util.List;

import org.json.JSONObject;

public class FundListAdapter extends BaseAdapter {

    MainActivity context;
    List<Fund> funds;
    /**
     * Fund id of the highlighted row, or null when no row is highlighted; it is compared by int
     * value with each fund's getFundId().
     */
    Integer selected;
    /**
     * Takes the previous selection just before a new fund is chosen; nothing in this adapter reads
     * it afterwards.
     */
    Integer oldSelected;

    public FundListAdapter(MainActivity context, List<Fund> funds) {
        this.context = context;
        this.funds = funds;
    }

    @Override
    public int getCount() {
        // The adapter keeps the caller's list itself, so changes to that list show here once
        // notifyDataSetChanged runs.
        return funds.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so findViewById runs only when
        // a row is first inflated.
        if(view == null) {
            view = inflater.inflate(R.layout.fund_list, null);
            holder = new ViewHolder();
            holder.topLine = view.findViewById(R.id.topline);
            holder.bottomLine = view.findViewById(R.id.bottomline);
            holder.fundName = (TextView) view.findViewById(R.id.fund_name);
            holder.selected = (ImageView)view.findViewById(R.id.selected_image);
            holder.layout = (RelativeLayout)view.findViewById(R.id.fund_list_layout);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }


        AQuery query = new AQuery(view);

        //select item
        // Compares with intValue() because == on two Integer objects compares references, not
        // ids. Row styling is written on every bind, so a cleared selection or a recycled row
        // keeps no highlight.
        if(selected != null && funds.get(position).getFundId().intValue() == selected.intValue()) {
            query.id(holder.topLine).backgroundColor(Color.parseColor("#93CC00"));
            query.id(holder.bottomLine).backgroundColor(Color.parseColor("#93CC00"));
            // This is the same green as the two lines but with a 0x66 alpha, so the whole row gets
            // a translucent tint.
            query.id(holder.layout).backgroundColor(Color.parseColor("#6693CC00"));
            query.id(holder.selected).visibility(View.VISIBLE);
        }
        else {
            query.id(holder.topLine).backgroundColor(Color.parseColor("#ffffff"));
            query.id(holder.bottomLine).backgroundColor(Color.parseColor("#ffffff"));
            query.id(holder.layout).backgroundColor(Color.parseColor("#ffffff"));
            query.id(holder.selected).visibility(View.GONE);
        }

        query.id(holder.fundName).text(funds.get(position).getName());

        // A new listener is set on every bind, so a recycled row acts on the position it now shows
        // and not on its old one.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the fund that is already selected offers to stop supporting it. When
                // isShop2Give() is true this tap does nothing, so there a selection can only be
                // switched, not removed.
                if(selected != null && selected.intValue() == funds.get(position).getFundId().intValue()) {
                    if(!UtilFuncs.isShop2Give()) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                                .content("Stop supporting " + funds.get(position).getName() + "?")
                                .negativeText("NO")
                                .positiveText("YES")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // The selection is cleared before the request is sent, so
                                        // the redraw at the end of onPositive already shows no row
                                        // highlighted.
                                        selected = null;
                                        context.progressDialog = ProgressDialog.show(context, null,
                                                "Loading...", true);
                                        context.deleteFund(funds.get(position).getName(), funds.get(position).getFundId().toString());
                                        notifyDataSetChanged();
                                    }
                                });
                        builder.show();
                    }
                }
                else {
                    // A tap on any other fund asks to make it the target. Both branches make the
                    // same change and differ only in the prompt text.
                    if (UtilFuncs.isShop2Give()) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                                .content("Do you want your Shop2Give donations to go to " + funds.get(position).getName() + "?")
                                .negativeText("NO")
                                .positiveText("YES")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // The fund is read from funds at the moment of the click
                                        // through the captured position, so this relies on the
                                        // list still holding it at that index.
                                        oldSelected = selected;
                                        selected = funds.get(position).getFundId();
                                        context.progressDialog = ProgressDialog.show(context, null,
                                                "Loading...", true);
                                        context.chooseFund(funds.get(position).getName(), funds.get(position).getFundId().toString(), false);
                                        notifyDataSetChanged();
                                    }
                                });
                        builder.show();
                    } else {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                                .content("Do you want to donate all future " + context.getString(R.string.RewardsName) + " to " + funds.get(position).getName() + "?")
                                .negativeText("NO")
                                .positiveText("YES")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        oldSelected = selected;
                                        selected = funds.get(position).getFundId();
                                        context.progressDialog = ProgressDialog.show(context, null,
                                                "Loading...", true);
                                        context.chooseFund(funds.get(position).getName(), funds.get(position).getFundId().toString(), false);
                                        notifyDataSetChanged();
                                    }
                                });
                        builder.show();
                    }
                }
            }
        });

        return view;
    }

    public class ViewHolder {
        TextView fundName;
        ImageView selected;
        RelativeLayout layout;
        View topLine;
        View bottomLine;
    }

    public Integer getSelected() {
        return selected;
    }

    /**
     * This only stores the id and does not redraw; the caller needs notifyDataSetChanged to update
     * the highlight.
     */
    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    /**
     * This parses the "entity-id" value, so {"entity-id":"42"} selects fund 42. A null summary
     * returns at once. Bad JSON, a missing key or a non-numeric value is caught and printed, and
     * the earlier selection stays.
     */
    public void setSelectedFromSummary(String summary) {
        if(summary == null) return;
        try {
            JSONObject jsonObject = new JSONObject(summary);
            this.selected = new Integer(jsonObject.getString("entity-id"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
