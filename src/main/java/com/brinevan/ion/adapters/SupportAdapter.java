/*
 * Supplies a fixed three-row support list to a ListView: a learn-more row, a contact row, and a
 * software-licenses row that also shows the installed version name. Each position has its own
 * layout and view type. getView inflates the matching layout once, caches its child views in a
 * ViewHolder stored as the view's tag, and then sets text, icon tint and click handling for that
 * position. Row clicks go to the MainActivity passed in, which opens the tutorial, the contact
 * flow or the licenses screen.
 */
package com.brinevan.ion.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevan.ion.R;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.utilities.UtilFuncs;

public class SupportAdapter extends BaseAdapter {
    MainActivity context;

    public SupportAdapter(MainActivity context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Fixed row count; getItemViewType, getViewTypeCount and the switch in getView all assume
        // exactly positions 0, 1 and 2.
        return 3;
    }

    @Override
    public Object getItem(int i) {
        // Rows carry no backing data object; all content is built in getView from the position
        // alone.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // each row uses its own layout, so each row is its own view type
        if (position == 1) {
            return 1;
        } else if (position == 2) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0, 1 and 2), so the
        // ListView keeps a separate recycle pool for each layout.
        return 3;
    }

    /**
     * Caches the child views of one inflated row so recycled rows skip findViewById; only fields
     * present in that row's layout are set, e.g. the licenses row fills only title.
     */
    private class ViewHolder {
        ImageView iconImage;
        TextView description;
        TextView title;
        TextView extraDescription;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled convertView always comes from the same view type, so its tagged holder has
        // the fields this position needs; these branches key on position exactly as
        // getItemViewType does and must stay in step with it.
        if (convertView == null) {
            holder = new ViewHolder();
            if (position == 0){
                convertView = inflater.inflate(R.layout.support_list_layout, null);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.image_icon);
                holder.title = (TextView) convertView.findViewById(R.id.title_text);
                holder.description = (TextView) convertView.findViewById(R.id.description);;
            }else if(position == 1) {
                convertView = inflater.inflate(R.layout.support_list_contact_us_layout, null);
                holder.extraDescription = (TextView) convertView.findViewById(R.id.extra_description);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.image_icon);
                holder.title = (TextView) convertView.findViewById(R.id.title_text);
                holder.description = (TextView) convertView.findViewById(R.id.description);;
            }else{
                convertView = inflater.inflate(R.layout.support_software_licenses, null);
                holder.title = (TextView) convertView.findViewById(R.id.title_text);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The color resource is read in its string form and parsed by Color.parseColor to tint the
        // icons in rows 0 and 1.
        String mainTextColor = context.getResources().getString(R.color.MainTextColor);

        switch (position){
            case 0:
                holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.asset_learnmore));
                holder.iconImage.setColorFilter(Color.parseColor(mainTextColor));
                holder.title.setText("Learn More");
                // The learn-more wording branches on UtilFuncs.isShop2Give(); otherwise it names
                // the app from the app_name string.
                if (UtilFuncs.isShop2Give()) {
                    holder.description.setText("Discover how to shop to give.");
                } else {
                    holder.description.setText("Discover the features of " + context.getString(R.string.app_name));
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.showTutorial(null);
                    }
                });
                break;
            case 1:
                holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.asset_contactus));
                holder.iconImage.setColorFilter(Color.parseColor(mainTextColor));
                holder.title.setText("Contact Us");
                holder.description.setText("Get Help Now");
                holder.extraDescription.setText("Reach an agent by email to resolve your issue promptly");
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.contactUs();
                    }
                });
                break;
            case 2:
                // In the licenses row only the selector_layout child takes clicks, not the whole
                // row.
                convertView.findViewById(R.id.selector_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.showSoftwareLicenses(null);
                    }
                });

                try {
                    // The label is the installed package's versionName prefixed with "v"; if the
                    // lookup fails, the stack trace is printed and the label keeps its layout
                    // text.
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    String version = pInfo.versionName;
                    TextView versionText = (TextView) convertView.findViewById(R.id.version);
                    versionText.setText("v" + version);

                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
        }

        return convertView;
    }
}
