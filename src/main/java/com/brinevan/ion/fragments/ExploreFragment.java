/*
 * Runs a marketplace screen with two tabs in one view. The nearby tab is a pull-to-refresh
 * ListView of locations fed by ExplorePageAdapter. The online tab is an indexed RecyclerView of
 * gift cards fed by OnlineListRecyclerViewAdapter. The category and query are kept in fields and
 * pushed into both adapters, so a rebuilt view keeps the same filters. showNearby records the
 * visible tab; the toggle methods swap the lists, tab colours and underlines, and the empty-text
 * methods act only for their own tab because both tabs share one message view.
 */
package com.brinevan.ion.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.adapters.ExplorePageAdapter;
import com.brinevan.ion.adapters.OnlineListRecyclerViewAdapter;
import com.brinevan.ion.models.CategoryEnum;
import com.brinevan.ion.models.FragmentTypeEnum;
import com.brinevan.ion.utilities.CircleImageViewOutlineProvider;
import com.brinevan.ion.utilities.UtilFuncs;

import de.hdodenhof.circleimageview.CircleImageView;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

public class ExploreFragment extends BaseFragment {

    /**
     * Online gift-card list; it stays hidden until the online tab is chosen.
     */
    private IndexFastScrollRecyclerView mRecyclerView;
    public OnlineListRecyclerViewAdapter onlineListRecyclerViewAdapter;
    public ListView locationList;
    public ExplorePageAdapter explorePageAdapter;

    /**
     * Filter applied to both lists; null means no category has been set.
     */
    protected CategoryEnum currentCategory;
    protected String query = "";

    /**
     * Taken from MainActivity, so it is shared with the activity and with anything else posting to
     * it.
     */
    public Handler delayHandler;
    public Runnable refreshTimeout;

    public boolean isServices = false;
    /**
     * True while the nearby tab is visible; the empty-text methods and the toggles check it to
     * know which tab they affect.
     */
    public boolean showNearby = true;

    public SwipeRefreshLayout swipeLayout;

    public View exploreView;

    protected MainActivity mainActivity;

    CircleImageView mapButton;

    public ExploreFragment() {
        type = FragmentTypeEnum.EXPLORE_FRAGMENT;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        exploreView = inflater.inflate(R.layout.explore_fragment_layout, container, false);
        // A new view, also one made again after the online tab was shown, opens on the nearby tab.
        showNearby = true;
        locationList = (ListView) exploreView.findViewById(R.id.location_list);
        swipeLayout = (SwipeRefreshLayout) exploreView.findViewById(R.id.swipe_to_refresh);
        swipeLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mainActivity = (MainActivity) getActivity();

        mapButton = (CircleImageView) exploreView.findViewById(R.id.map_button);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mapButton.setOutlineProvider(new CircleImageViewOutlineProvider(mapButton));
        } else {
            mapButton.setBackgroundResource(R.drawable.shadowed_map);
        }

        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.goToMap();
            }
        });

        // The adapter outlives the view, so it is built only once. If locations are already
        // loaded, they are fed in along with the app's current location. Otherwise the spinner
        // starts right away to show loading.
        if (explorePageAdapter == null) {
            explorePageAdapter = new ExplorePageAdapter(mainActivity, null);
            if (mainActivity.getLocationsResponse() != null)
                explorePageAdapter.setNewLocationsResponse(mainActivity.getLocationsResponse(), ((IonRewards) mainActivity.getApplication()).getLocation());
            else {
                TypedValue tv = new TypedValue();
                getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
                int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
                swipeLayout.setProgressViewOffset(false, 0, actionBarHeight);
                swipeLayout.setRefreshing(true);
            }
        }

        // Overwrites any offset set above. The final offset is always the header height in pixels
        // plus the SwipeRefreshOffset integer, converted from dp by UtilFuncs.dpToPx.
        swipeLayout.setProgressViewOffset(false, 0, new Float(mainActivity.getResources().getDimension(R.dimen.HeaderHeight)).intValue() + UtilFuncs.dpToPx(mainActivity.getResources().getInteger(R.integer.SwipeRefreshOffset)));
        explorePageAdapter.setRefreshLayout(swipeLayout);

        if(currentCategory != null)
            explorePageAdapter.setCurrentCategory(currentCategory);
        // An empty query still reaches the nearby adapter, but the online adapter below gets the
        // query only when it is non-empty.
        if(query != null) {
            explorePageAdapter.setQuery(query);
        }
        locationList.setAdapter(explorePageAdapter);

        // Built again for each view, so it stops the spinner of the current swipeLayout.
        refreshTimeout = new Runnable() {
            public void run() {
                if (swipeLayout.isRefreshing())
                    swipeLayout.setRefreshing(false);
            }
        };
        delayHandler = mainActivity.delayHandler;



        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mainActivity.refreshlist();
                // Clears every pending callback on the shared handler, then posts the timeout. The
                // spinner stops 30 seconds after the latest pull unless stopRefreshing runs first,
                // and a new pull restarts the 30 seconds.
                delayHandler.removeCallbacksAndMessages(null);
                delayHandler.postDelayed(refreshTimeout, 30000);
            }
        });


        //Setup online locations list
        mRecyclerView = (IndexFastScrollRecyclerView) exploreView.findViewById(R.id.recycler_view);

        // Gift cards are read from the application now; toggleOnline reloads them each time the
        // online tab is opened.
        onlineListRecyclerViewAdapter = new OnlineListRecyclerViewAdapter(((IonRewards) mainActivity.getApplication()).getGiftCards(), mainActivity);
        // The stored category and query filter the new online list as they do the nearby one.
        if(currentCategory != null)
            onlineListRecyclerViewAdapter.setCurrentCategory(currentCategory);
        if(query != null && !query.equals(""))
            onlineListRecyclerViewAdapter.setQuery(query);

        mRecyclerView.setIndexTextSize(12);

        mRecyclerView.setLeftJustified(false);
        // Colours are passed as resource IDs.
        mRecyclerView.setIndexBarColor(R.color.BackgroundColor);
        mRecyclerView.setIndexBarTextColor(R.color.TertiaryTextColor);
        mRecyclerView.setIndexBarCornerRadius(3);
        mRecyclerView.setIndexBarTransparentValue(0);
        mRecyclerView.setIndexbarMargin(0);
        mRecyclerView.setPreviewPadding(2);
        mRecyclerView.setIndexbarWidth(UtilFuncs.dpToPx(20));
        mRecyclerView.setIndexbarHighLateTextColor(R.color.MainTextColor);
        mRecyclerView.setIndexBarHighLateTextVisibility(true);
        mRecyclerView.setIndexBarVisibility(true);

        mRecyclerView.setAdapter(onlineListRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mainActivity));

        // Hidden because a new view always opens on the nearby tab.
        mRecyclerView.setVisibility(View.GONE);
        exploreView.findViewById(R.id.nearby_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleNearby();
            }
        });

        exploreView.findViewById(R.id.online_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOnline();
            }
        });

        // Logs a marketplace-view event each time the view is created.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = ((MainActivity)getActivity()).getDefaultReportingBundle();
        mFirebaseAnalytics.logEvent(getString(R.string.EVENT_VIEWED_MARKETPLACE), bundle);

        return exploreView;
    }

    /**
     * Stops the spinner if it is running, which makes the 30-second timeout a no-op.
     */
    public void stopRefreshing() {
        if (swipeLayout.isRefreshing())
            swipeLayout.setRefreshing(false);
    }

    public ExplorePageAdapter getExplorePageAdapter() {
        return explorePageAdapter;
    }

    public void setExplorePageAdapter(ExplorePageAdapter explorePageAdapter) {
        this.explorePageAdapter = explorePageAdapter;
    }


    /**
     * Shows the shared empty-text view without changing its message or checking which tab is
     * visible.
     */
    public void showText() {
        exploreView.findViewById(R.id.no_locations_text).setVisibility(View.VISIBLE);
    }

    public String getQuery() {
        return query;
    }

    /**
     * Unlike setCurrentCategory, it does not check for null adapters, so onCreateView must already
     * have run. The field is still stored first.
     */
    public void setQuery(String query) {
        this.query = query;
        explorePageAdapter.setQuery(query);
        onlineListRecyclerViewAdapter.setQuery(query);
    }

    public CategoryEnum getCurrentCategory() {
        return currentCategory;
    }

    /**
     * Stores the category even before the adapters exist; onCreateView then applies it to the new
     * adapters.
     */
    public void setCurrentCategory(CategoryEnum category) {
        currentCategory = category;
        if (explorePageAdapter != null)
            explorePageAdapter.setCurrentCategory(category);
        if (onlineListRecyclerViewAdapter != null)
            onlineListRecyclerViewAdapter.setCurrentCategory(category);
    }


    /**
     * Acts only on the nearby tab. If locations have loaded, it names the category, so a category
     * labelled Food gives "There are no nearby FOOD locations." If they have not loaded, the
     * spinner runs instead, since the list is empty only because data has not arrived yet.
     */
    public void showListEmpty() {
        TextView text = (TextView) exploreView.findViewById(R.id.no_locations_text);
        if(showNearby) {
            if (mainActivity.getLocationsResponse() != null) {
                text.setVisibility(View.VISIBLE);
                if(explorePageAdapter.getCurrentCategory() != null && !explorePageAdapter.getCurrentCategory().equals(CategoryEnum.All))
                    text.setText("There are no nearby " + explorePageAdapter.getCurrentCategory().label().toUpperCase() + " locations.");
                else
                    text.setText("There are no nearby locations");
            } else {
                try {
                    swipeLayout.setRefreshing(true);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Acts only on the online tab and names the category in the same way, or falls back to the
     * general message for All or no category.
     */
    public void showOnlineListEmpty() {
        if(!showNearby) {
            TextView text = (TextView) exploreView.findViewById(R.id.no_locations_text);
            text.setVisibility(View.VISIBLE);
            if(onlineListRecyclerViewAdapter.getCurrentCategory() != null && !onlineListRecyclerViewAdapter.getCurrentCategory().equals(CategoryEnum.All))
                text.setText("There are no online " + onlineListRecyclerViewAdapter.getCurrentCategory().label().toUpperCase() + " eGift Cards.");
            else
                text.setText("There are no online eGift Cards");
        }
    }

    /**
     * Both tabs share this text view, so each hide method leaves it alone when the other tab is
     * visible.
     */
    public void hideListEmpty() {
        if(showNearby) {
            TextView text = (TextView) exploreView.findViewById(R.id.no_locations_text);
            text.setVisibility(View.GONE);
        }
    }

    public void hideOnlineListEmpty() {
        if(!showNearby) {
            TextView text = (TextView) exploreView.findViewById(R.id.no_locations_text);
            text.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the nearby tab is already visible. Otherwise it swaps the views and tab
     * styling, then sets the shared text for this tab, because it may still hold the online tab's
     * message.
     */
    public void toggleNearby() {
        if(!showNearby) {
            showNearby = true;
            locationList.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            ((TextView)exploreView.findViewById(R.id.nearby_text)).setTextColor(ContextCompat.getColor(mainActivity, R.color.ListControlSelectedTextColor));
            exploreView.findViewById(R.id.nearby_underline).setVisibility(View.VISIBLE);
            ((TextView)exploreView.findViewById(R.id.online_text)).setTextColor(ContextCompat.getColor(mainActivity, R.color.ListControlNotSelectedTextColor));
            exploreView.findViewById(R.id.online_underline).setVisibility(View.GONE);
            mapButton.setVisibility(View.VISIBLE);

            if(explorePageAdapter.isEmpty())
                showListEmpty();
            else
                hideListEmpty();

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = ((MainActivity)getActivity()).getDefaultReportingBundle();
            mFirebaseAnalytics.logEvent(getString(R.string.EVENT_VIEWED_MARKETPLACE), bundle);
        }
    }

    /**
     * Does nothing when the online tab is already visible. It reloads the gift-card list from the
     * application before checking whether it is empty, so the empty text matches the current
     * cards.
     */
    public void toggleOnline() {
        if(showNearby) {
            showNearby = false;
            locationList.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            ((TextView)exploreView.findViewById(R.id.nearby_text)).setTextColor(ContextCompat.getColor(mainActivity, R.color.ListControlNotSelectedTextColor));
            exploreView.findViewById(R.id.nearby_underline).setVisibility(View.GONE);
            ((TextView)exploreView.findViewById(R.id.online_text)).setTextColor(ContextCompat.getColor(mainActivity, R.color.ListControlSelectedTextColor));
            exploreView.findViewById(R.id.online_underline).setVisibility(View.VISIBLE);
            mapButton.setVisibility(View.GONE);

            onlineListRecyclerViewAdapter.setGiftCardList(((IonRewards) mainActivity.getApplication()).getGiftCards());
            if(onlineListRecyclerViewAdapter.isEmpty())
                showOnlineListEmpty();
            else
                hideOnlineListEmpty();

            // Logs a different event from the nearby tab, so the two tab views can be told apart.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = ((MainActivity)getActivity()).getDefaultReportingBundle();
            mFirebaseAnalytics.logEvent(getString(R.string.EVENT_VIEWED_ONLINE_MARKETPLACE), bundle);
        }
    }
}
