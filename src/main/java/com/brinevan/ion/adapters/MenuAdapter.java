/*
 * Feeds a RecyclerView navigation menu whose rows are, in order, one header, one row per title, a
 * quick-pay tab and a footer, so the list is always three rows longer than the titles array.
 * getItemViewType maps each position to one of five row kinds, and onCreateViewHolder inflates the
 * matching layout. ViewHolder looks up only that kind's child views, and onBindViewHolder fills
 * them from the application's user info and payee list. The header holder is kept in a field so
 * update can later rewrite the name, balance and profile image, and selected marks which row is
 * drawn as active.
 */
package com.brinevan.ion.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.utilities.UtilFuncs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/*
 * This class is part of a recyclerview that is used to display the menu data
 * Handles populating each row and header
 */


public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType; ViewHolder stores the same value in holderId so
     * onBindViewHolder can branch on it.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_DONATE_ITEM = 2;
    private static final int TYPE_PAYMENT_TAB = 3;
    private static final int TYPE_FOOTER = 4;
    private Activity _activityContext;

    /**
     * Menu titles; title i is shown at adapter position i + 1 because position 0 is the header.
     */
    private String[] mNavTitles;
    /**
     * Adapter position of the active row, compared with the bound position in onBindViewHolder; it
     * starts at 0, which is the header, so no title row starts active.
     */
    private int selected = 0;
    /**
     * Holder of the header row, assigned when the header is created and used by update and by the
     * header branch of onBindViewHolder.
     */
    private ViewHolder header;
    private String lastPath;
    /**
     * Address written into the header's email field on each header bind.
     */
    private String emailStr;



    /*
     * Constructor
     */
    public MenuAdapter(Activity context, String[] titles, String email) {
        super();
        _activityContext = context;
        mNavTitles = titles;
        emailStr = email;
    }

    /*
     * This method lets other classes update the values of some View elements
    */
    public void update(String email, String name, int balance) {
        // Relies on header having been assigned by onCreateViewHolder; update writes the header
        // views directly rather than asking the RecyclerView to rebind.
        header.name.setText(name);

        //Just display it and be done with it!
        if (UtilFuncs.isYHS()) {
            // Build variants are checked in this order and the first match picks the balance text;
            // here the raw balance is shown as a grouped number, so 12345 becomes "Rewards:
            // 12,345" in a US default locale.
            header.ionLogo.setVisibility(View.GONE);
            header.balance.setText("Rewards: 0");
            header.balance.setText("Rewards: " + DecimalFormat.getNumberInstance().format(balance));
        }else if (((IonRewards) _activityContext.getApplication()).isSprint() || UtilFuncs.isDeRewards() || UtilFuncs.isYHS()) {
            header.ionLogo.setVisibility(View.GONE);
            // Integer division by 10 and then division by 100 give dollars, so 12345 becomes 1234
            // and is shown as "Rewards: $12.34"; the last digit is dropped, not rounded.
            int dollars = balance / 10;
            header.balance.setText("Rewards: $0.00");
            header.balance.setText("Rewards: "+ DecimalFormat.getCurrencyInstance(Locale.US).format(new Double(dollars).doubleValue() / 100));
            header.ionLogo.setVisibility(View.GONE);
        } else if (UtilFuncs.isEzrPAY()){
            header.ionLogo.setVisibility(View.GONE);
            // Shows the grouped balance followed by the rewards name string resource.
            header.balance.setText("0 "+_activityContext.getString(R.string.RewardsName));
            header.balance.setText(DecimalFormat.getNumberInstance().format(balance) + " "+_activityContext.getString(R.string.RewardsName));
        }else if (UtilFuncs.isTeleNav()){
            // Only this branch and the final default branch show the logo, each beside a bare
            // number.
            header.ionLogo.setVisibility(View.VISIBLE);
            header.balance.setText("0");
            header.balance.setText(DecimalFormat.getNumberInstance().format(balance) );
        } else if (UtilFuncs.isDonorRewards()) {
            header.ionLogo.setVisibility(View.GONE);
            // Same conversion as above: a balance of 12345 gives 1234 and "$12.34" after the
            // rewards name.
            int dollars=balance/10;
            header.balance.setText(_activityContext.getString(R.string.RewardsName)+": $0.00");
            header.balance.setText(_activityContext.getString(R.string.RewardsName)+": " + DecimalFormat.getCurrencyInstance(Locale.US).format(new Double(dollars).doubleValue()/100));
        }  else  if (UtilFuncs.isShop2Give()) {
            // This variant ignores the balance argument and shows lifetime donations read from the
            // donation-summary JSON in user info.
            String donationSummary =((IonRewards) _activityContext.getApplication()).getUserInfo().get("donation-summary");
            // The fallback is kept when the summary is null or unparsable or lacks a key, because
            // org.json getString throws on a missing key and the catch leaves amount unchanged.
            String amount="$0.00";
            try {
                JSONObject donation = new JSONObject(donationSummary);
                if (donation.getString("entity-id")!=null) {

                    String amountStr = donation.getString("amount");

                    // The amount is divided by 1000, so "25000" becomes 25.0 and formats as
                    // "$25.00" in a US default locale.
                    Double value=new Double (amountStr)/1000;
                    amount=DecimalFormat.getCurrencyInstance().format(value);

                }

            }catch(Exception e){
                //do nothing
            }
            header.ionLogo.setVisibility(View.GONE);
            header.balance.setText("Lifetime Donations: " + amount);
        } else {
            // The default variant shows the plain grouped number with the logo.
            header.balance.setText(DecimalFormat.getNumberInstance().format(balance));
            header.ionLogo.setVisibility(View.VISIBLE);
        }
        try {

            // A non-empty profile URL hides the default image and loads the URL into the circular
            // view through AQuery with memory caching only; otherwise only the circular view is
            // hidden. Any exception is printed and leaves the text already set.
            String profileUrl = ((IonRewards) _activityContext.getApplication()).getUserInfo().get("image-profile-url");
            if (profileUrl != null && !profileUrl.equals("")) {
                AQuery aq = new AQuery(headerLayout);
                header.defaultImage.setVisibility(View.GONE);
                header.profile.setVisibility(View.VISIBLE);
                aq.id(header.profile).image(profileUrl, true, false);
            }else{
                header.profile.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Root of the most recently inflated donate tab; update passes it to AQuery as its root view.
     */
    View headerLayout;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // new Boolean(String) is true only for "true" in any letter case, so a missing or null
        // is-verified entry counts as unverified.
        Boolean isVerified = new Boolean(((IonRewards) _activityContext.getApplication()).getUserInfo().get("is-verified"));
        if(viewType==TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_row, parent, false); //Inflating the layout

            return new ViewHolder(v, viewType);
        }
        else if(viewType==TYPE_DONATE_ITEM) {
            headerLayout = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.donate_tab, parent, false); //Inflating the layout

            return new ViewHolder(headerLayout, viewType);
        }
        else if (viewType==TYPE_HEADER)
        {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.menu_header, parent, false); //Inflating the layout

            header = new ViewHolder(v,viewType);
            // Unverified users get a reddish email colour; onBindViewHolder replaces it only when
            // the user is verified.
            if(!isVerified) {
                header.email.setTextColor(Color.parseColor("#ff6666"));
            }
            return header; //returning the object created

        }
        else if (viewType == TYPE_PAYMENT_TAB) {
           View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.payment_tab, parent, false);//Inflating the layout
            return new ViewHolder(v,viewType);


        }


        else {

            // Any view type other than the four above gets the footer layout.
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.footer_layout, parent, false);//Inflating the layout
            return new ViewHolder(v,viewType);

        }

    }

    /*
     * This method is used to display the correct view depending on the ViewHolder type
    */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        //Display a regular nav item
        if(holder.holderId == TYPE_ITEM) {
            // Titles are offset by one for the header, so position 1 shows mNavTitles[0].
            holder.textView.setText(mNavTitles[position-1]); // Setting the Text with the array of our Titles
            // The activated state draws the selected row. On Sprint the text colour is also set in
            // both branches, so a recycled holder never keeps a stale colour.
            if (selected == position) {
                if (((IonRewards) _activityContext.getApplication()).isSprint()) {
                    holder.textView.setTextColor(_activityContext.getResources().getColor(R.color.linkBlue));
                }
                holder.textView.setActivated(true);
            } else {
                if (((IonRewards) _activityContext.getApplication()).isSprint()) {
                    holder.textView.setTextColor(_activityContext.getResources().getColor(R.color.menu_grey));
                }
                holder.textView.setActivated(false);
            }
            //If sprint build then add a 30 dp top margin to the item at position 3 (and none to a
            //recycled row at any other position)
            if (((IonRewards) _activityContext.getApplication()).isSprint()) {
                // Params are rebuilt on every Sprint bind so that a holder recycled from position
                // 3 loses its 30 dp top margin.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                p.setMargins(0, position == 3 ? UtilFuncs.dpToPx(30) : 0, 0, 0);
                holder.fullview.setLayoutParams(p);
            }
        }
        //Display donate tab
        else if(holder.holderId == TYPE_DONATE_ITEM){
            String donationSummary = ((IonRewards) _activityContext.getApplication()).getUserInfo().get("donation-summary");

            List<HashMap<String, String>> userPayeeList = ((IonRewards) _activityContext.getApplication()).getUserPayeeList();
            // The bottom divider appears only when the payee list is non-empty and the build is
            // none of the five variants named in this condition.
            if(userPayeeList!=null&&userPayeeList.size()>0 && !((IonRewards) _activityContext.getApplication()).isSprint() && !UtilFuncs.isDeRewards()&& !UtilFuncs.isYHS() && !UtilFuncs.isEzrPAY()&& !UtilFuncs.isTeleNav()) {
                holder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLine.setVisibility(View.GONE);
            }
            if (selected == position) {

                holder.fullview.setActivated(true);
            } else {

                holder.fullview.setActivated(false);
            }


            // When the summary names an entity, the tab shows the fund name and, outside
            // Shop2Give, a highlighted heart and the donated amount. A null summary, a parse error
            // or a missing key falls back to "DONATE", a grey heart and a hidden fund line.
            if (donationSummary != null) {
                try {
                    JSONObject donation = new JSONObject(donationSummary);
                    if (donation.getString("entity-id")!=null) {
                        holder.fund.setVisibility(View.VISIBLE);

                        String amountStr = donation.getString("amount");

                        if (!UtilFuncs.isShop2Give()){
                            holder.defaultImage.setImageResource(R.drawable.heart_highlighted2x);

                        if (amountStr != null) {
                            if(UtilFuncs.isIonRewards()) {
                                // intValue truncates the parsed amount, so "150.7" is shown as
                                // 150; the rewards name is appended only for the Ion Rewards
                                // variant.
                                holder.ionsDonated.setText("DONATING (" + DecimalFormat.getNumberInstance().format(new Double(amountStr).intValue()) + " "+ _activityContext.getString(R.string.RewardsName)+")");
                            }
                            else
                            {
                                holder.ionsDonated.setText("DONATING (" + DecimalFormat.getNumberInstance().format(new Double(amountStr).intValue()) + ")");

                            }
                        }
                        }

                        String fund=donation.getString("entity-name");
                        if(fund!=null){
                            holder.fund.setText(fund);
                        }


                    } else {
                        holder.ionsDonated.setText("DONATE");
                        if (!UtilFuncs.isShop2Give()){
                         holder.defaultImage.setImageResource(R.drawable.heart_grey);
                        }
                        holder.fund.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    holder.ionsDonated.setText("DONATE");
                    if (!UtilFuncs.isShop2Give()){
                        holder.defaultImage.setImageResource(R.drawable.heart_grey);
                    }
                    holder.fund.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            } else {
                {
                    holder.ionsDonated.setText("DONATE");
                    if (!UtilFuncs.isShop2Give()){
                        holder.defaultImage.setImageResource(R.drawable.heart_grey);
                    }
                    holder.fund.setVisibility(View.GONE);
                }
            }



        }

        //Display header
        else if (holder.holderId == TYPE_HEADER){
            // Only the verified case sets a colour here; the unverified colour comes from
            // onCreateViewHolder, where the header holder is created.
            Boolean isVerified = new Boolean(((IonRewards) _activityContext.getApplication()).getUserInfo().get("is-verified"));
            if(isVerified) {
                if(!UtilFuncs.isDeRewards()){
                    header.email.setTextColor(_activityContext.getResources().getColor(R.color.MenuSecondaryTextColor));
                }
                else{
                    header.email.setTextColor(_activityContext.getResources().getColor(R.color.divider_line_grey));
                }
            }
            // The email is re-applied from emailStr on every header bind, and update never changes
            // it.
            holder.email.setText(emailStr);
        }
        //Display quick pay tab
        else if(holder.holderId == TYPE_PAYMENT_TAB)
        {
            List<HashMap<String, String>> userPayeeList = ((IonRewards) _activityContext.getApplication()).getUserPayeeList();
            // Only the first payee's name is shown. With no payees, or on the Sprint, DeRewards or
            // YHS variants, the row's contents are hidden, and because holder.view is the row root
            // this collapses the whole tab.
            if(userPayeeList!=null&&userPayeeList.size()>0&&!((IonRewards) _activityContext.getApplication()).isSprint() && !UtilFuncs.isDeRewards()&& !UtilFuncs.isYHS()){

                HashMap<String,String> payeemap = userPayeeList.get(0);
                holder.view.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.VISIBLE);
                holder.payee.setVisibility(View.VISIBLE);
                holder.textView.setText("QUICK PAY");

                String payeeName= payeemap.get("name");
                holder.payee.setText(payeeName);

            }else{
                holder.view.setVisibility(View.GONE);
                holder.textView.setVisibility(View.GONE);
                holder.payee.setVisibility(View.GONE);
            }
        }




    }



    @Override
    public int getItemCount() {
        // The header, quick-pay tab and footer add three rows: five titles give eight rows, at
        // positions 0 to 7.
        return (mNavTitles.length) +3;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order, so the footer at count - 1 and the payment tab at count -
        // 2 are resolved before the titles array is indexed; with five titles, position 6 is the
        // payment tab and position 7 the footer.
        if (isPositionHeader(position))
            return TYPE_HEADER;
        else if (isPositionFooter(position))
            return TYPE_FOOTER;
        else if (isPositionPayment(position)) {
            return TYPE_PAYMENT_TAB;
        }
        else
        {
            // A title exactly equal to "DONATE" becomes the donate tab instead of a plain row.
            if(mNavTitles[position-1].equals("DONATE")) {
                return TYPE_DONATE_ITEM;
            }
            else {


                return TYPE_ITEM;
            }

        }
    }

    // Return true if the type is payment
    private boolean isPositionPayment(int position) {

        return position == getItemCount()-2;
    }

    // Return true if the type is footer
    private boolean isPositionFooter(int position) {
        return position == getItemCount()-1;
    }

    // Return the index of the currently selected view
    public int getSelected(){
        return selected;
    }
    // Set the currently selected view
    public void setSelected(int pos) {
        // Only stores the index; rows show the change the next time they are bound, so callers
        // need to refresh the adapter themselves.
        this.selected = pos;
    }

    //Return true if the type is header
    private boolean isPositionHeader(int position) {
        return position == 0;
    }


    /*
     * This class is used to cast each view from the xml to a layout element
     * This is to the get data from these elements
    */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profile;
        TextView textView;
        TextView payee;
        RelativeLayout donateLayout;
        TextView ionsDonated;
        TextView fund;
        ImageView defaultImage;
        TextView api;
        TextView version;
        TextView name;
        TextView email;
        TextView balance;
        ImageView ionLogo;
        View view;
        View bottomLine;
        View fullview;
        int holderId;


        /**
         * Looks up only the child views of its own row kind and leaves the rest null, so bind code
         * must branch on holderId before touching a field; view and fullview both refer to the row
         * root.
         */
        public ViewHolder(View itemView,int viewType) {
            super(itemView);

            view=itemView;
            fullview=itemView;
            if(viewType == TYPE_ITEM) {
                textView = (TextView) itemView.findViewById(R.id.rowText);
                holderId = TYPE_ITEM;
            }
            else if (viewType == TYPE_HEADER) {
                name = (TextView) itemView.findViewById(R.id.name);
                email = (TextView) itemView.findViewById(R.id.email);
                balance = (TextView) itemView.findViewById(R.id.balance);
                defaultImage = (ImageView) itemView.findViewById(R.id.default_image);
                profile = (CircleImageView) itemView.findViewById(R.id.profile_image);
                ionLogo = (ImageView) itemView.findViewById(R.id.ion_logo);
                holderId = TYPE_HEADER;
            }else if (viewType == TYPE_DONATE_ITEM) {
                ionsDonated=(TextView) itemView.findViewById(R.id.donate_title);
                fund=(TextView) itemView.findViewById(R.id.associated_fund);
                donateLayout=(RelativeLayout)itemView.findViewById(R.id.donate_tab_layout);
                defaultImage=(ImageView)itemView.findViewById(R.id.heart);
                bottomLine=itemView.findViewById(R.id.grey_line_bottom);
                holderId = TYPE_DONATE_ITEM;
            }else if (viewType == TYPE_PAYMENT_TAB) {
                textView = (TextView) itemView.findViewById(R.id.rowText);
                payee = (TextView) itemView.findViewById(R.id.payee);
                holderId = TYPE_PAYMENT_TAB;
            }
            else {
                version=(TextView) itemView.findViewById(R.id.version);
                api=(TextView) itemView.findViewById(R.id.api);
                holderId = TYPE_FOOTER;
            }
        }

    }

}
