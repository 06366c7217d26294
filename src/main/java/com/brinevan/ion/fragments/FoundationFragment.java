/*
 * Shows one foundation's profile card and its fund list, and lets the user pick or drop that
 * foundation as the donation target. onCreateView inflates the page and opens a loading dialog
 * held on MainActivity. setFoundation must then be called with the loaded foundation, since it
 * dismisses that dialog and fills the page. The current choice is read from the user info entry
 * "donation-summary" and kept in selectedID. setSelected later replaces that id so the highlight
 * and the fund list follow the new choice. Confirmed picks and removals are handed to
 * MainActivity's chooseFund and deleteFund.
 */
package com.brinevan.ion.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.activities.SplashActivity;
import com.brinevan.ion.adapters.FundListAdapter;
import com.brinevan.ion.models.Foundation;
import com.brinevan.ion.models.FragmentTypeEnum;
import com.brinevan.ion.utilities.UtilFuncs;

import org.json.JSONObject;

public class FoundationFragment extends BaseFragment {
    Foundation foundation;
    View foundationView;
    ListView fundListView;
    FundListAdapter fundListAdapter;
    /**
     * Id of the foundation or fund the user currently gives to, as a string; null means none is
     * known. It is set from the donation summary in setFoundation and overwritten by setSelected.
     */
    String selectedID;

    public FoundationFragment() {
        this.type = FragmentTypeEnum.FOUNDATIONS_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without user info the session is treated as gone: the splash screen is started in a
        // fresh task and no view is returned.
        if (getActivity().getApplication() != null && ((IonRewards)getActivity().getApplication()).getUserInfo() != null) {
            this.foundationView = inflater.inflate(R.layout.select_fund_page, container, false);
            ((MainActivity)getActivity()).progressDialog = ProgressDialog.show(this.getActivity(), null, "Loading Funds...", true);
            return this.foundationView;
        } else {
            Intent intent = new Intent(this.getActivity(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return null;
        }
    }

    public void setFoundation(final Foundation foundation){
        this.foundation = foundation;
        ((MainActivity)getActivity()).progressDialog.dismiss();

        TextView website = (TextView) foundationView.findViewById(R.id.website);

        AQuery aq = new AQuery(foundationView);
        // The two true flags ask AQuery to cache the downloaded logo in memory and on file.
        aq.id(foundationView.findViewById(R.id.logo_image)).image(foundation.getLogoURL(), true, true);

        website.setText(foundation.getProfile().getWebsite());

        TextView phone = (TextView) foundationView.findViewById(R.id.phone);
        phone.setText(foundation.getProfile().getCustomerServicePhone());
        ImageView selectedImage = (ImageView) foundationView.findViewById(R.id.selected_image);
        selectedImage.setVisibility(View.GONE);

        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + foundation.getProfile().getCustomerServicePhone()));
                startActivity(callIntent);
            }
        });

        ((TextView)foundationView.findViewById(R.id.foundation_name)).setText(foundation.getName());

        // The summary is a JSON string whose "entity-id" names the current choice. If it is
        // absent, unparsable or lacks that key, selectedID stays null and the card shows as
        // unselected.
        String summary = ((IonRewards)getActivity().getApplication()).getUserInfo().get("donation-summary");
        selectedID = null;
        if(summary!=null) {
            try {
                JSONObject infoJson = new JSONObject(summary);
                selectedID = infoJson.getString("entity-id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        RelativeLayout layout = (RelativeLayout) foundationView.findViewById(R.id.foundation_click_layout); //is selected?
        // Ids are compared as strings, so a foundation id of 12 matches an entity-id of "12".
        if(selectedID!=null && selectedID.equals(foundation.getFoundationId().toString())){
            selectedImage.setVisibility(View.VISIBLE);
            layout.setBackgroundColor(Color.parseColor("#6693cc00"));
        } else {
            selectedImage.setVisibility(View.GONE);
        }

        layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
            // When this foundation is already chosen, non-Shop2Give builds offer to stop
            // supporting it. Shop2Give builds fall into neither of the later branches, so for them
            // the tap does nothing.
            if (  selectedID != null && selectedID.equals(foundation.getFoundationId().toString()) ) {
                if(!UtilFuncs.isShop2Give())
                    new MaterialDialog.Builder(getActivity())
                        .content("Stop supporting  "+foundation.getName()+"?")
                        .negativeText("NO")
                        .positiveText("YES")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                ((MainActivity) getActivity()).deleteFund(foundation.getName(), foundation.getFoundationId().toString());
                            }
                        })
                        .show();
            }
            else if( UtilFuncs.isShop2Give() ) {
                // For a foundation that is not chosen, the Shop2Give prompt and the default prompt
                // differ only in wording; both end in the same chooseFund call with false.
                new MaterialDialog.Builder(getActivity())
                        .content("Do you want your Shop2Give donations to go to "+foundation.getName()+"?")
                        .negativeText("NO")
                        .positiveText("YES")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                ((MainActivity) getActivity()).chooseFund(foundation.getName(), foundation.getFoundationId().toString(), false);
                            }
                        })
                        .show();
            }
            else{
                new MaterialDialog.Builder(getActivity())
                        .content("Do you want to donate all future " + getString(R.string.RewardsName)+" to " + foundation.getName() + "?")
                        .negativeText("NO")
                        .positiveText("YES")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                ((MainActivity) getActivity()).chooseFund(foundation.getName(), foundation.getFoundationId().toString(), false);
                            }
                        })
                        .show();
            }
        }
        });

        // The fund list is built only when the foundation has one; otherwise fundListView and
        // fundListAdapter stay null, which setSelected checks.
        if(this.foundation.getFundList()!=null) {
            this.fundListView = ((ListView) this.foundationView.findViewById(R.id.fund_list));
            this.fundListAdapter = new FundListAdapter((MainActivity) getActivity(), this.foundation.getFundList());
            // The adapter reads the same donation summary itself to mark the chosen fund.
            this.fundListAdapter.setSelectedFromSummary(((IonRewards) getActivity().getApplication()).getUserInfo().get("donation-summary"));

            fundListView.setAdapter(this.fundListAdapter);
        }

    }

    /**
     * Applies a new current choice after it changes. foundationView and foundation must already be
     * set by onCreateView and setFoundation. Both null and the literal string "null" clear the
     * selection.
     */
    public void setSelected(String id){
        this.selectedID = id;
        RelativeLayout layout = (RelativeLayout) foundationView.findViewById(R.id.foundation_click_layout);
        ImageView selectedImage = (ImageView) foundationView.findViewById(R.id.selected_image);
        selectedImage.setVisibility(View.GONE);

        if( this.selectedID != null && !this.selectedID.equals("null") ) {
            if (selectedID.equals(foundation.getFoundationId().toString())){
                selectedImage.setVisibility(View.VISIBLE);
                layout.setBackgroundColor(Color.parseColor("#6693CC00"));

            } else {
                selectedImage.setVisibility(View.GONE);
                layout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            // update fund list with new selected id
            if(this.fundListAdapter!=null){
                // The id is parsed as an Integer here, so a non-numeric id makes the constructor
                // throw NumberFormatException.
                this.fundListAdapter.setSelected(new Integer(selectedID));
                this.fundListAdapter.notifyDataSetChanged();
            }
        } else {
            selectedImage.setVisibility(View.GONE);
            layout.setBackgroundColor(Color.parseColor("#ffffff"));

            if(this.fundListView!=null){
                // Clearing builds a new adapter with no selection and installs it, rather than
                // updating the old adapter.
                this.fundListAdapter = new FundListAdapter((MainActivity)getActivity(), this.foundation.getFundList());
                this.fundListAdapter.setSelected(null);
                this.fundListView.setAdapter(this.fundListAdapter);
            }
        }
    }
}
