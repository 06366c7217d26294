/*
 * Lists foundations and funds, each held as a string map, and lets the user pick which one
 * receives donations. getView binds a row with its name, a logo only for entries that have a
 * foundation-id, and a highlight with a check image when the entry's fund-id or foundation-id
 * equals selectedID. Tapping a foundation opens it through MainActivity. Tapping the selected fund
 * asks whether to stop supporting it, and tapping any other fund asks whether to choose it; each
 * confirmation updates selectedID and refreshes the list. setFoundations filters raw entries into
 * the held list, and setSelectedID changes the highlight from outside.
 */
package com.brinevan.ion.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.utilities.UtilFuncs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DonateListAdapter extends BaseAdapter {

	/**
	 * Map keys read here are name, foundation-id, fund-id, logo-url, deleted and
	 * approval-status-id.
	 */
	private List<HashMap<String, String>> foundations;
	Fragment context;
    /**
     * Compared against both the fund-id and the foundation-id of each row; null means no row is
     * highlighted.
     */
    String selectedID;

	/**
	 * The fragment must be attached to a MainActivity whenever rows are bound or clicked, because
	 * getActivity supplies the inflater and is cast for every callback.
	 */
	public DonateListAdapter(Fragment context, List<HashMap<String, String>> foundations, String selectedID) {
		this.foundations = foundations;
		this.context = context;
        this.selectedID = selectedID;
	}

	@Override
	public int getCount() {
		return foundations.size();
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
	public View getView(final int i, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.donation_list, null);
			holder = new ViewHolder();

			holder.image = (ImageView) convertView.findViewById(R.id.foundation_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.foundation_name);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.location);
            holder.selected = (ImageView) convertView.findViewById(R.id.selected_image);
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final HashMap<String, String> current = foundations.get(i);

		AQuery aq = new AQuery(convertView);

		aq.id(holder.name).text(current.get("name"));

        // Visibility is set in both branches because a recycled row may still hold the state of
        // the entry it showed before.
        if(current.get("foundation-id") != null) {
            aq.id(holder.image).visibility(View.VISIBLE);
            if (current.get("logo-url") != null) {
                aq.id(holder.image).image(current.get("logo-url"),false, false);
            } else {
                aq.id(holder.image).image((String) null, false, false);
            }
        }
        else
        {
            aq.id(holder.image).visibility(View.GONE);
        }

        if(selectedID != null)
        {
            // Example: a selectedID of "12" highlights a fund whose fund-id is 12 and also a
            // foundation whose foundation-id is 12, since both keys are checked.
            if((current.get("fund-id") != null && current.get("fund-id").equals(selectedID)) ||
                    current.get("foundation-id") != null && current.get("foundation-id").equals(selectedID)) {
                aq.id(holder.selected).visibility(View.VISIBLE);
                aq.id(holder.layout).backgroundColor(Color.parseColor("#93CC00"));
            }
            else
            {
                aq.id(holder.selected).visibility(View.GONE);
                // Every highlight branch resets both the background and the check image, so a
                // recycled row loses any earlier highlight.
                aq.id(holder.layout).background(R.drawable.selector);
            }
        }
        else
        {
            aq.id(holder.selected).visibility(View.GONE);
            aq.id(holder.layout).background(R.drawable.selector);
        }

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Foundation entries take priority: a row with a foundation-id opens that
				// foundation and never reaches the fund dialogs. Its id must be a decimal integer
				// string, or the Integer conversion throws NumberFormatException.
				if(current.get("foundation-id") != null)
				{
                    ((MainActivity) context.getActivity()).getFoundation(new Integer(current.get("foundation-id")));

				} else if(selectedID != null && selectedID.equals(current.get("fund-id")))
                {
                    // In Shop2Give mode the selected fund cannot be deselected, and the tap does
                    // nothing.
                    if(UtilFuncs.isShop2Give()) {
                        return;
                    }
                    new MaterialDialog.Builder(context.getActivity())
                            .content("Stop supporting " + current.get("name") + "?")
                            .negativeText("NO")
                            .positiveText("YES")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog materialDialog) {
                                    // Cleared before deleteFund and the refresh, so the redrawn
                                    // list shows no highlighted row.
                                    selectedID = null;

                                    ((MainActivity)context.getActivity()).deleteFund(current.get("name"), current.get("fund-id"));
                                    DonateListAdapter.this.notifyDataSetChanged();
                                }
                            })
                            .show();

                }
                else
                {
                    // Both modes choose the fund the same way; only the dialog wording differs.
                    if(UtilFuncs.isShop2Give()) {

                        new MaterialDialog.Builder(context.getActivity())
                                .content("Do you want your Shop2Give donations to go to " + current.get("name") + "?")
                                .negativeText("NO")
                                .positiveText("YES")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog materialDialog) {
                                        // Stored locally as well as sent through chooseFund, so
                                        // notifyDataSetChanged highlights the new choice at once.
                                        selectedID = current.get("fund-id");

                                        ((MainActivity)context.getActivity()).chooseFund(current.get("name"), current.get("fund-id"), false);
                                        DonateListAdapter.this.notifyDataSetChanged();
                                    }
                                })
                                .show();
                    } else {
                        new MaterialDialog.Builder(context.getActivity())
                                .content("Do you want to donate all future " + context.getString(R.string.RewardsName) + " to " + current.get("name") + "?")
                                .negativeText("NO")
                                .positiveText("YES")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog materialDialog) {
                                        selectedID = current.get("fund-id");

                                        ((MainActivity)context.getActivity()).chooseFund(current.get("name"), current.get("fund-id"), false);
                                        DonateListAdapter.this.notifyDataSetChanged();
                                    }
                                })
                                .show();
                    }
                }
			}
		});

		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		TextView name;
        ImageView selected;
        LinearLayout layout;
	}

    /**
     * Drops entries with a non-empty deleted value or an approval-status-id other than "1",
     * including a missing one. Example: {deleted:"", approval-status-id:"1"} is kept, while
     * {approval-status-id:"2"} is dropped. The new list is built before clearing, so passing the
     * held list itself still works. The held list object is refilled, not replaced. No refresh is
     * triggered here; the caller must call notifyDataSetChanged.
     */
    public void setFoundations(List<HashMap<String, String>> foundations) {

        List<HashMap<String, String>> newFoundations = new ArrayList<HashMap<String, String>>();

        // keep only entries that are not deleted and have approval status "1"
        for(HashMap<String, String> foundation : foundations) {
            if((foundation.get("deleted") != null && !foundation.get("deleted").equals("")) || foundation.get("approval-status-id") == null || !foundation.get("approval-status-id").equals("1")) {
                continue;
            }
            else
            {
                newFoundations.add(foundation);
            }
        }

        this.foundations.clear();
        this.foundations.addAll(newFoundations);
    }

    public List<HashMap<String, String>> getFoundations() {
        return foundations;
    }

    public String getSelectedID() {
        return selectedID;
    }

    /**
     * Refreshes at once so the highlight follows the new id.
     */
    public void setSelectedID(String selectedID) {
        this.selectedID = selectedID;
        notifyDataSetChanged();
    }
}
