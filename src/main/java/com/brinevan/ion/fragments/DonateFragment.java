/*
 * Shows the list of foundations a user can donate to, and caches its inflated view so later
 * onCreateView calls return the same list. On first creation it preselects the user's foundation
 * from the stored donation summary, asks MainActivity to fetch foundations, and opens a progress
 * dialog held on MainActivity. setFoundations takes a JSON array string, gives the parsed list to
 * MainActivity, fills the adapter only on its first call, and closes that dialog. onResume
 * re-applies the selection from the foundation ID stored on the application.
 */
package com.brinevan.ion.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.activities.SplashActivity;
import com.brinevan.ion.adapters.DonateListAdapter;
import com.brinevan.ion.models.FragmentTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DonateFragment extends BaseFragment {

    /**
     * Cached root view; once non-null, onCreateView returns it without rebuilding anything.
     */
    private View _donations;
    public DonateListAdapter donateListAdapter;
    private Gson gson;
    /**
     * True until setFoundations has run once; only that first call fills the adapter.
     */
    private boolean first = true;
    boolean nullOnReset = false;
    private ListView donationListView;
    /**
     * Raw JSON string from the first setFoundations call, sent again by reset.
     */
    private String firstList;


    public DonateFragment() {
        type = FragmentTypeEnum.DONATE_FRAGMENT;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Reusing the cached view keeps the adapter, the selection and the loaded list, and skips
        // a second foundation request.
        if (_donations != null) {
            return _donations;
        }

        if (getActivity().getApplication() == null || ((IonRewards)getActivity().getApplication()).getUserInfo() == null) {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return null;
        }

        _donations = inflater.inflate(R.layout.donation_layout, container, false);
        donationListView = (ListView) _donations.findViewById(R.id.foundation_list);

        // The adapter starts with an empty list, which setFoundations fills once the foundations
        // arrive.
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        String id = null;
        // A summary such as {"entity-id":"42"} yields id "42", which the adapter marks as
        // selected. A missing summary, malformed JSON or a missing key leaves id null, so nothing
        // is selected.
        String donationSummaryString = ((IonRewards)getActivity().getApplication()).getUserInfo().get("donation-summary");
        if (donationSummaryString != null) {
            try {
                JSONObject donationSummary = new JSONObject(donationSummaryString);
                id = donationSummary.getString("entity-id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        donateListAdapter = new DonateListAdapter(this, list, id);
        donationListView.setAdapter(donateListAdapter);
        donateListAdapter.notifyDataSetChanged();

        gson = new Gson();

        ((MainActivity) getActivity()).foundationsRequest();
        ((MainActivity) getActivity()).progressDialog = ProgressDialog.show(getActivity(), null, "Loading Foundations...", true);
        ((MainActivity) getActivity()).checkIfMemoryLost();

        return _donations;
    }



    /**
     * Parses the JSON array into one map per foundation and passes the result to MainActivity. If
     * parsing fails, the list stays empty, and on the first call that shows the no-foundations
     * text.
     */
    public void setFoundations(String newList){
        List<HashMap<String, String>> foundationJson = new ArrayList<HashMap<String, String>>();
        try {
            foundationJson = ((IonRewards) getActivity().getApplication()).getjsonArrayToMap(newList);
            ((MainActivity) getActivity()).setFoundationsMap(foundationJson);
        }  catch (Exception e) {
            e.printStackTrace();
        }

        // Later calls, including every reset, skip the adapter and only close the progress dialog.
        if(first) {
            first = false;
            firstList = newList;
            if(foundationJson.size() == 0) {
                TextView noFoundationsText = (TextView) _donations.findViewById(R.id.no_foundations_text);
                noFoundationsText.setVisibility(View.VISIBLE);
                noFoundationsText.setText("There are currently no foundations.");
            }
            // Null check, because the dialog is opened only in onCreateView.
            if (((MainActivity) getActivity()).progressDialog != null) {
                ((MainActivity) getActivity()).progressDialog.dismiss();
            }
            donateListAdapter.setFoundations(foundationJson);
            donateListAdapter.notifyDataSetChanged();
        } else {
            if (((MainActivity) getActivity()).progressDialog != null) {
                ((MainActivity) getActivity()).progressDialog.dismiss();
            }
        }
    }



    /**
     * Because first is already false after the first load, this only re-parses the first list for
     * MainActivity and closes any progress dialog; the adapter is left unchanged.
     */
    public void reset(){
        setFoundations(firstList);
    }



    /**
     * A non-null ID marks that foundation on the current adapter. A null ID builds a new adapter
     * over the same foundations with no selected ID, instead of clearing the selection on the old
     * one.
     */
    public void setSelected(String foundationID) {
        if(foundationID != null) {
            donateListAdapter.setSelectedID(foundationID);
            donateListAdapter.notifyDataSetChanged();
        } else {
            donateListAdapter = new DonateListAdapter(this, donateListAdapter.getFoundations(), null);
            donationListView.setAdapter(donateListAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exceptions are printed and ignored. One example is a null adapter when onCreateView
        // returned early to the splash screen.
        try {
            // A null ID clears the selection.
            Object selectedFoundationID = (((IonRewards) getActivity().getApplication()).getNonStateDependantFoundationId());
            setSelected(selectedFoundationID == null ? null : selectedFoundationID.toString());
        } catch (Exception e) {e.printStackTrace();}
    }
}
