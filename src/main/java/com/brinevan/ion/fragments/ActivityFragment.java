/*
 * Shows the signed-in user's transaction history as a paged list that fetches more rows as the
 * user scrolls. Page currentPage is requested through MainActivity.sendFetchHistoryToService, and
 * each page arrives as a JSON array in addHistory. addHistory filters the page, appends it to
 * fullHistory, refreshes the adapter and advances currentPage. The pending flag keeps one request
 * in flight, and doneFetching stops further requests once an empty page comes back after rows
 * exist. Tapping a row opens ReceiptActivity with that transaction serialized to JSON.
 */
package com.brinevan.ion.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.activities.ReceiptActivity;
import com.brinevan.ion.activities.SplashActivity;
import com.brinevan.ion.adapters.ActivityRowAdapter;
import com.brinevan.ion.models.FragmentTypeEnum;
import com.brinevan.ion.models.TransactionDetail;
import com.brinevan.ion.utilities.UtilFuncs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment that displays a patron's history.
 */
public class ActivityFragment extends BaseFragment {

    private ActivityRowAdapter activityRowAdapter;

    public SwipeRefreshLayout swipeRefreshLayout;

    Gson gson;

    /**
     * Every row shown so far, in list order; row positions index straight into this list, which
     * viewTransaction relies on.
     */
    private List<TransactionDetail> fullHistory;

    protected ListView activityList;
    View activityView;

    /**
     * 1-based number of the next page to request; only addHistory advances it.
     */
    int currentPage = 1;

    /**
     * True while a page request is outstanding, so repeated scroll events send no duplicate
     * request.
     */
    private boolean pending = false;

    protected boolean doneFetching = false;

    public ActivityFragment() {
        this.type = FragmentTypeEnum.ACTIVITY_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without an application or user info, the app restarts at the splash screen in a fresh
        // task; a null view means onViewCreated is not called.
        if (getActivity().getApplication() == null || ((IonRewards) getActivity().getApplication()).getUserInfo() == null) {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return null;
        }

        // A fragment that already holds rows keeps them and its page counter; otherwise paging
        // restarts at page 1.
        if (fullHistory == null || fullHistory.size() == 0) {
            fullHistory = new ArrayList<TransactionDetail>();
            currentPage = 1;
        }


        gson = new Gson();

        activityView = inflater.inflate(R.layout.activity_layout, container, false);

        // When MainActivity reports lost memory, the bare view is returned with no list wiring;
        // onViewCreated repeats the check, so no fetch starts on this view.
        if (((MainActivity) getActivity()).checkIfMemoryLost()) {
            return activityView;
        }

        activityList = (ListView) activityView.findViewById(R.id.activity_list);

        swipeRefreshLayout = (SwipeRefreshLayout) activityView.findViewById(R.id.activitySwipeRefresh);

        // The spinner's end position is the header height in pixels plus a dp offset converted to
        // pixels, e.g. a 150 px header and a 24 px offset put it at 174 px.
        int abHeight = new Float(getActivity().getResources().getDimension(R.dimen.HeaderHeight)).intValue();
        int frameOffset = UtilFuncs.dpToPx(getActivity().getResources().getInteger(R.integer.SwipeRefreshOffset));

        swipeRefreshLayout.setProgressViewOffset(false, 0, abHeight + frameOffset);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        activityRowAdapter = new ActivityRowAdapter(getActivity().getApplicationContext(), fullHistory);

        activityList.setAdapter(activityRowAdapter);

        try {
            activityList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    try {
                        // fetch the next page once the last row is fully visible
                        if (activityList.getAdapter().getCount() > 0 &&
                                activityList.getLastVisiblePosition() == activityList.getAdapter().getCount() - 1 &&
                                activityList.getChildAt(activityList.getChildCount() - 1).getBottom() <= activityList.getHeight()) {

                            // Example: with 20 rows, showing row 19 with its bottom inside the
                            // list starts a fetch only if none is pending; after the last page it
                            // just hides the spinner.
                            if (!pending && !doneFetching) {
                                startPending();
                                pending = true;
                            } else if (doneFetching) {
                                stopPending();
                            }
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

            activityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    viewTransaction(position);
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = ((MainActivity) getActivity()).getDefaultReportingBundle();
        mFirebaseAnalytics.logEvent(getString(R.string.EVENT_VIEWED_ACTIVITY), bundle);

        return activityView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (((MainActivity) getActivity()).checkIfMemoryLost()) {
            return;
        }

        // The first page is requested only when no rows are held yet; MainActivity's own pending
        // state is started alongside the fragment's.
        if (fullHistory == null || fullHistory.size() == 0) {
            startPending();
            ((MainActivity) getActivity()).startPending();
            pending = true;
        }
    }

    /**
     * Requests currentPage without changing it, so a second call before addHistory asks for the
     * same page again.
     */
    public void startPending() {
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(true);
        ((MainActivity) getActivity()).sendFetchHistoryToService(currentPage);
    }

    public void stopPending() {
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
        ((MainActivity) getActivity()).stopPending();
    }

    public void addHistory(String data) {
        TransactionDetail[] transactionDetailsArray = gson.fromJson(data, TransactionDetail[].class);
        List<TransactionDetail> transactionDetails = Arrays.asList(transactionDetailsArray);
        List<TransactionDetail> filteredTransactionDetails = new ArrayList<>();
        for (TransactionDetail transactionDetail : transactionDetails) {
            // Keeps only entries that have a description, and drops the named donation entries.
            if (transactionDetail.getDescription() != null && !transactionDetail.getDescription().equals("Sionic Mobile - Donation")) {
                filteredTransactionDetails.add(transactionDetail);
            }
        }
        fullHistory.addAll(filteredTransactionDetails);
        // An empty page from the server ends paging if the adapter already holds rows. Otherwise
        // it shows the no-history message.
        if (transactionDetails.size() == 0) {
            stopPending();
            if (activityRowAdapter.getTransactionDetails().size() > 0) {
                doneFetching = true;
            } else {
                activityView.findViewById(R.id.nohistory).setVisibility(View.VISIBLE);
            }
        }
        activityRowAdapter.setTransactionDetails(fullHistory);
        activityRowAdapter.notifyDataSetChanged();
        stopPending();
        // Example: page 3 returning 10 entries, 2 of them donations, adds 8 rows and sets
        // currentPage to 4; an empty page still advances the counter.
        currentPage++;
        pending = false;
        // A page left empty by filtering, e.g. one made only of donations, adds no row to scroll
        // to, so the next page is requested at once.
        if (transactionDetails.size() > 0 && filteredTransactionDetails.size() == 0) {
            startPending();
            pending = true;
        }
    }

    public void viewTransaction(int position) {
        Intent intent = new Intent(getActivity().getApplicationContext(), ReceiptActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The position indexes fullHistory, so the adapter must show that list in the same order.
        intent.putExtra("transaction", gson.toJson(fullHistory.get(position), TransactionDetail.class));
        startActivity(intent);
    }
}
