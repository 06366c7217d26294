/*
 * Shows the user's active and pending connections, read from lists cached on the IonRewards
 * application object. onCreateView builds a ConnectionsFullAdapter from whatever is cached and
 * calls MainActivity.requestConnections for fresh data. When connectionsSet is called, it stops
 * the spinner and rebuilds the adapter from the cache. A pull to refresh requests again and arms a
 * 30-second timeout that clears the spinner if it is still running.
 */
package com.brinevan.ion.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.activities.SplashActivity;
import com.brinevan.ion.adapters.ConnectionsFullAdapter;
import com.brinevan.ion.models.FragmentTypeEnum;
import com.brinevan.ion.models.UserConnection;
import com.brinevan.ion.utilities.UtilFuncs;

import java.util.ArrayList;
import java.util.List;

public class ConnectionsFragment extends BaseFragment {

    MainActivity mainActivity;
    ConnectionsFullAdapter connectionsAdapter;
    public SwipeRefreshLayout swipeLayout;
    Gson gson;
    Handler delayHandler;
    Runnable refreshTimeout;

    View connectionsView;

    public ConnectionsFragment(){
        this.type = FragmentTypeEnum.CONNECTIONS_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without an application or user info, the app restarts at the splash screen in a new task
        // and no view is made, so every field set below stays unset.
        if (getActivity().getApplication() == null || ((IonRewards)getActivity().getApplication()).getUserInfo() == null) {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return null;
        }

        mainActivity = (MainActivity) getActivity();

        connectionsView = inflater.inflate(R.layout.connections_layout, container, false);

        swipeLayout = (SwipeRefreshLayout) connectionsView.findViewById(R.id.swipe_to_refresh);

        int abHeight = new Float(mainActivity.getResources().getDimension(R.dimen.HeaderHeight)).intValue();
        int frameOffset = UtilFuncs.dpToPx(mainActivity.getResources().getInteger(R.integer.SwipeRefreshOffset));

        swipeLayout.setProgressViewOffset(false, 0, abHeight + frameOffset);
        // The spinner starts at once because every path past the user check requests connections.
        swipeLayout.setRefreshing(true);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Only clears a spinner that is still running; it does not cancel the request.
        refreshTimeout = new Runnable() {
            @Override public void run() {
                if(swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
            }
        };

        delayHandler = new Handler();

        swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        mainActivity.requestConnections();

                        delayHandler.removeCallbacksAndMessages(null); // remove all existing timeout calls
                        // Each pull restarts the 30-second window, e.g. pulls at 0 s and 20 s
                        // clear the spinner at 50 s, not 30 s.
                        delayHandler.postDelayed(refreshTimeout, 30000);
                    }
                }
        );

        gson = new Gson();

        // When connections have never loaded, the view is returned with no adapter; the list stays
        // empty until connectionsSet builds one.
        if (((IonRewards) mainActivity.getApplication()).getUserConnections() == null) {
            swipeLayout.setRefreshing(true);
            mainActivity.requestConnections();
            return connectionsView;
        }

        List<UserConnection> activeList =  ((IonRewards) mainActivity.getApplication()).getActiveUserConnections();
        List<UserConnection> pendingList = ((IonRewards) mainActivity.getApplication()).getPendingUserConnections();

        List<UserConnection> bothLists = new ArrayList<>();

        // Both lists are swapped for new empty ones only when both are null or empty; a null list
        // beside a non-empty one is passed on as it is.
        if ((activeList == null || activeList.size() == 0) && (pendingList == null || pendingList.size() == 0)) {
                activeList = new ArrayList<>();
                pendingList = new ArrayList<>();
        }
        connectionsAdapter = new ConnectionsFullAdapter((MainActivity) getActivity(), pendingList, activeList);

        ListView theList = (ListView)connectionsView.findViewById(R.id.connection_page_list);
        theList.setAdapter(connectionsAdapter);


        // Cached lists appear at once but are still requested again, so connectionsSet can later
        // replace them.
        swipeLayout.setRefreshing(true);
        mainActivity.requestConnections();


        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = ((MainActivity) getActivity()).getDefaultReportingBundle();
        mFirebaseAnalytics.logEvent(getString(R.string.EVENT_VIEWED_FRIENDS), bundle);

        return connectionsView;
    }

    /**
     * Needs swipeLayout, mainActivity and connectionsView, which onCreateView sets on both of its
     * non-null paths; a new adapter is built on each call instead of the old one being updated.
     */
    public void connectionsSet() {

        swipeLayout.setRefreshing(false);

        List<UserConnection> activeList =  ((IonRewards) mainActivity.getApplication()).getActiveUserConnections();
        List<UserConnection> pendingList = ((IonRewards) mainActivity.getApplication()).getPendingUserConnections();

        if ((activeList == null || activeList.size() == 0) && (pendingList == null || pendingList.size() == 0)) {
                activeList = new ArrayList<>();
                pendingList = new ArrayList<>();
        }

        connectionsAdapter = new ConnectionsFullAdapter((MainActivity) getActivity(), pendingList, activeList);
        ListView theList = (ListView)connectionsView.findViewById(R.id.connection_page_list);
        theList.setAdapter(connectionsAdapter);
    }
}
