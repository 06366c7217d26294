/*
 * Runs the signed-in screen and routes every server request that its fragments and adapters make.
 * Those members wrap a RestService call in request(). Calls made before the bind wait in
 * waitingForService, and initAfterBind runs them in order. Each reply goes through _handler to
 * handleDefaultMessages and then to handleReply. handleReply passes it to the fragment that
 * shown() or explore() returns, so a reply for a fragment that is no longer on screen only updates
 * application state. A few flags span several requests and replies: fetchingLocations stops
 * duplicate location fetches, fundChangePending holds the donation target mark until a refreshed
 * user arrives, and pendingLocationId opens a deep-linked location once the locations are known.
 */
package com.brinevan.ion.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.adapters.MenuAdapter;
import com.brinevan.ion.fragments.ActivityFragment;
import com.brinevan.ion.fragments.BaseFragment;
import com.brinevan.ion.fragments.ConnectionsFragment;
import com.brinevan.ion.fragments.DELandingFragment;
import com.brinevan.ion.fragments.DonateFragment;
import com.brinevan.ion.fragments.ExploreFragment;
import com.brinevan.ion.fragments.FoundationFragment;
import com.brinevan.ion.fragments.GiftCardsFragment;
import com.brinevan.ion.fragments.SettingsFragment;
import com.brinevan.ion.fragments.SupportFragment;
import com.brinevan.ion.models.CategoryEnum;
import com.brinevan.ion.models.Foundation;
import com.brinevan.ion.models.FragmentNode;
import com.brinevan.ion.models.FragmentTypeEnum;
import com.brinevan.ion.models.Location;
import com.brinevan.ion.models.LocationsResponse;
import com.brinevan.ion.models.UserConnection;
import com.brinevan.ion.services.GeofenceTransitionsBroadcastReceiver;
import com.brinevan.ion.services.RestService;
import com.brinevan.ion.utilities.UtilFuncs;
import com.desk.android.sdk.activity.ContactUsActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The signed-in home screen: a toolbar, a side menu (MenuAdapter: header, one row per menu
 * title, quick pay, footer) and the shown BaseFragment. The fragments and their adapters do
 * their server work through the public members below; the replies come back to _handler, which
 * hands them to the fragment being shown. The shown fragments form a FragmentNode chain, which is
 * what Back walks.
 */
public class MainActivity extends IonBaseActivity {

    /**
     * Side menu rows 1..n; MenuAdapter draws the title "DONATE" as its donate tab. The last row opens
     * RewardsOptionsActivity; the others open the fragments of MENU_TYPES.
     */
    private static final String[] MENU_TITLES = {"Explore", "Activity", "Friends", "eGift Cards", "DONATE", "Settings", "Help", "Rewards Options"};

    /** The fragment type each menu title opens, in the same order. */
    private static final FragmentTypeEnum[] MENU_TYPES = {FragmentTypeEnum.EXPLORE_FRAGMENT,
            FragmentTypeEnum.ACTIVITY_FRAGMENT, FragmentTypeEnum.CONNECTIONS_FRAGMENT,
            FragmentTypeEnum.GIFTCARDS_FRAGMENT, FragmentTypeEnum.DONATE_FRAGMENT,
            FragmentTypeEnum.SETTINGS_FRAGMENT, FragmentTypeEnum.SUPPORT_FRAGMENT};

    /**
     * Sent with every history page request; the page number comes from ActivityFragment.
     */
    private static final int HISTORY_PAGE_SIZE = 20;
    /**
     * Request code passed to ContactUsActivity.start.
     */
    private static final int CONTACT_US_REQUEST = 300;

    /** Shared with ExploreFragment, which posts its pull-to-refresh timeout here. */
    public Handler delayHandler = new Handler();

    private DrawerLayout drawerLayout;
    private RecyclerView menuList;
    private MenuAdapter menuAdapter;
    /** MenuAdapter.update needs the header row, which exists only once the list has laid it out. */
    private boolean headerCreated = false;
    private MenuItem searchItem;
    private SearchView searchView;

    /** The shown fragment's place in this screen's history. */
    private FragmentNode currentNode;

    /** RestService calls asked for before the service is bound. */
    private final List<Runnable> waitingForService = new ArrayList<Runnable>();

    /**
     * One instance both parses replies and serialises the Location and UserConnection extras for
     * the screens opened from here.
     */
    private final Gson gson = new Gson();
    /**
     * Read from the opening intent. Together with the application's gift cards, it decides whether
     * initAfterBind skips the first user refresh.
     */
    private boolean fromLogin;
    /**
     * Set by changePosition and cleared by a locations reply or any of the failure ids in
     * handleReply. It stops getLocationsResponse from asking again while a fetch is in flight.
     */
    private boolean fetchingLocations = false;
    /** A location to open once the locations are known (extra "locationId"), 0 for none. */
    private int pendingLocationId;
    /** Set by chooseFund/deleteFund until the refreshed user shows the new donation target. */
    private boolean fundChangePending = false;
    private List<HashMap<String, String>> foundations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there is no user, this returns before setContentView and before the bind. The
        // activity is already finishing, _restServiceBound stays false and onDestroy does not
        // unbind.
        if (checkIfMemoryLost()) {
            return;
        }
        IonRewards app = app();
        setContentView(R.layout.main_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer arrow serves as the menu icon, and tapping it opens the drawer from the start
        // edge.
        toolbar.setNavigationIcon(new DrawerArrowDrawable(toolbar.getContext()));
        toolbar.setNavigationContentDescription("Menu");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        menuList = (RecyclerView) findViewById(R.id.menu_list);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        // Only the e-mail is known at this point. The name and ions are filled in by updateHeader
        // once the header row exists.
        menuAdapter = new MenuAdapter(this, MENU_TITLES, app.getUserInfo().get("email"));
        menuList.setAdapter(menuAdapter);
        // MenuAdapter has no click handling: each row gets a listener when it is laid out, and the
        // header is filled in once it exists. The rows never move, so layout positions are used
        // (they stay valid between notifyDataSetChanged and the next layout).
        menuList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View row) {
                        // The position is read when the row is tapped, not when it is attached.
                        // Tapping the third title row gives 3, which menuItemSelected turns into
                        // Friends.
                        menuItemSelected(menuList.getChildLayoutPosition(row));
                    }
                });
                // The header can be attached more than once, for example after it scrolls back
                // into view, and each time it is filled again from the current user.
                if (menuList.getChildLayoutPosition(view) == 0) {
                    headerCreated = true;
                    updateHeader();
                }
            }

            // Nothing to undo: the click listener stays on the view and is replaced on its next
            // attach.
            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        // Must come before the bind, so the connection finds _handler. It must also come before
        // the extras are read, because refreshlist can send to _handler from getLocationsResponse
        // below.
        initBeforeBind();

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // With an empty bundle, the reads below return their defaults (false and 0) instead of
            // failing on a null.
            extras = new Bundle();
        }
        fromLogin = extras.getBoolean(getString(R.string.from_login), false);
        pendingLocationId = extras.getInt("locationId", 0);
        int giftCardId = extras.getInt("giftCardId", 0);
        int foundationId = extras.getInt("foundationId", 0);
        // ReceiptActivity forwards the data of a locations reply.
        if (extras.getString("locationsResponse") != null) {
            // Runs before any fragment is shown, so explore() is null here. The reply is stored,
            // and pendingLocationId (read above) may already be opened.
            locationsReceived(extras.getString("locationsResponse"));
        }

        // The designessentials flavour opens on its landing page.
        showFragment(UtilFuncs.isDeRewards() ? new DELandingFragment() : new ExploreFragment());
        // The location is opened once the locations are known; Explore may not ask for them.
        if (pendingLocationId != 0 && getLocationsResponse() != null) {
            openPendingLocation(app.getLocationsResponse());
        }
        if (foundationId != 0) {
            // Donate is pushed first and the foundation page on top of it, so Back from the
            // foundation goes to Donate.
            showFragment(new DonateFragment());
            getFoundation(foundationId);
        }
        if (giftCardId != 0) {
            // GiftCardPriceActivity gets the id as a string, under the key "giftcard-Id".
            Intent intent = new Intent(this, GiftCardPriceActivity.class);
            intent.putExtra("giftcard-Id", String.valueOf(giftCardId));
            startActivity(intent);
        }
        if (!app.hasUserSeenTutorial()) {
            // Marked before the tutorial opens, so it is shown only once even if this screen is
            // created again.
            app.seenTutorial();
            showTutorial(null);
        }

        // Stores whether the bind started. If it did not, bind_service_success never comes and the
        // queued calls stay in waitingForService.
        _restServiceBound = getApplicationContext().bindService(new Intent(this, RestService.class), _connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void initBeforeBind() {
        // The handler is created on the main thread, so replies are handled there. The shared
        // failures toast and clear the wait before handleReply reacts to the same id.
        _handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleDefaultMessages(msg);
                handleReply(msg);
            }
        };
        app().setCurrentHandler(_handler);
    }

    /**
     * Runs the calls that came before the bind, then the ones this screen owes its opening: a user
     * refresh unless it was opened straight from sign-in with the gift cards loaded, the friend
     * request and the foundation link of a deep link.
     */
    @Override
    protected void initAfterBind() {
        // _restService is set before bind_service_success is posted. Any request made while the
        // queue drains therefore runs at once instead of adding to the list being looped over, and
        // clear() only drops calls that have already run.
        for (Runnable call : waitingForService) {
            call.run();
        }
        waitingForService.clear();
        IonRewards app = app();
        // A screen opened from sign-in with the gift cards already loaded skips this refresh. A
        // deep link, or a sign-in without gift cards, refreshes.
        if (!fromLogin || app.getGiftCards() == null) {
            refreshUser();
        }
        if (app.getFriendToRequest() != null) {
            final String email = app.getFriendToRequest();
            // Cleared before the request, so a later bind message does not send the same friend
            // request twice.
            app.setFriendToRequest(null);
            request(new Runnable() {
                @Override
                public void run() {
                    _restService.addConnection(MainActivity.this, _handler, email);
                }
            });
        }
        if (app.isShouldLinkFoundation() && app.getFoundationID() != null) {
            app.setShouldLinkFoundation(false);
            // fromSearch is false, so no search view is collapsed for this deep-link choice.
            chooseFund(app.getTempFoundationName(), app.getFoundationID().toString(), false);
        }
    }

    private void handleReply(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case R.id.bind_service_success:
                initAfterBind();
                break;
            case R.id.ion_get_user_history_success: {
                ActivityFragment activityFragment = shown(ActivityFragment.class);
                if (activityFragment != null) {
                    // With "[]" as the default, a reply without transactions adds nothing and the
                    // fragment carries on.
                    activityFragment.addHistory(data.getString("transactions", "[]"));
                }
                break;
            }
            case R.id.ion_get_user_history_failed: {
                ActivityFragment activityFragment = shown(ActivityFragment.class);
                if (activityFragment != null) {
                    activityFragment.stopPending();
                }
                break;
            }
            case R.id.get_connections: {
                // The list is stored in the application even when Friends is not shown, so the
                // fragment finds it when it next opens.
                app().setUserConnections(data.getString("response"));
                ConnectionsFragment connectionsFragment = shown(ConnectionsFragment.class);
                if (connectionsFragment != null) {
                    connectionsFragment.connectionsSet();
                }
                break;
            }
            case R.id.refresh_connections:
            case R.id.accept_connection:
            case R.id.decline_connection:
            case R.id.delete_connection:
                // Every change fetches the whole list again instead of editing the shown one; the
                // reply comes back as get_connections.
                requestConnections();
                break;
            case R.id.add_connection:
                // A refusal carries the server's reply as "response".
                if (data.getString("response") != null) {
                    Toast.makeText(this, messageOf(data.getString("response"), "No user was found with that email."), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Friend request sent.", Toast.LENGTH_SHORT).show();
                    requestConnections();
                }
                break;
            case R.id.ion_send_invite:
                Toast.makeText(this, "Invite sent.", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ion_get_foundations: {
                DonateFragment donateFragment = shown(DonateFragment.class);
                if (donateFragment != null) {
                    donateFragment.setFoundations(data.getString("response"));
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            }
            case R.id.ion_get_single_foundation: {
                FoundationFragment foundationFragment = shown(FoundationFragment.class);
                if (foundationFragment != null) {
                    foundationFragment.setFoundation(gson.fromJson(data.getString("response"), Foundation.class));
                }
                break;
            }
            case R.id.ion_add_beneficiary:
                // Opens FirstDonateActivity while "HasDonated" in "App_Prefs" is false. This
                // screen never writes that flag itself.
                if (!getSharedPreferences("App_Prefs", Context.MODE_PRIVATE).getBoolean("HasDonated", false)) {
                    startActivity(new Intent(this, FirstDonateActivity.class));
                }
                refreshUser();
                break;
            case R.id.ion_delete_beneficiary:
                refreshUser();
                break;
            case R.id.ion_get_user_info_success:
                userReceived(data.getString("user"));
                break;
            case R.id.ion_generic_failure:
            // ion_generic_failure has already shown its toast in handleDefaultMessages. Here it
            // only matters while a fund change is pending.
            case R.id.ion_get_user_info_failed:
                // A refused fund change keeps the donation target the user had.
                if (fundChangePending) {
                    // Marks the target stored in the application again, so the page shows the
                    // target the user still has.
                    markFund(app().getDonationEntityID());
                }
                break;
            case R.id.ion_user_pin: {
                SettingsFragment settingsFragment = shown(SettingsFragment.class);
                if (settingsFragment != null) {
                    settingsFragment.setPin();
                }
                // The PIN travels with payments from the application's user map.
                refreshUser();
                break;
            }
            case R.id.ion_change_password: {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                String reply = data.getString("response", "");
                SettingsFragment settingsFragment = shown(SettingsFragment.class);
                // field returns null for a reply that is not JSON, and that counts as a failure.
                // {"status":"SUCCESS"} reaches changePassword. {"status":"FAIL","message":"Wrong
                // password"} toasts "Wrong password".
                if ("SUCCESS".equals(field(reply, "status"))) {
                    if (settingsFragment != null) {
                        settingsFragment.changePassword();
                    }
                } else {
                    Toast.makeText(this, messageOf(reply, "The password could not be changed."), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.delete_session:
                Intent splash = new Intent(this, SplashActivity.class);
                // Starts the splash screen in a cleared task, so Back cannot return to the
                // signed-in screens.
                splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(splash);
                finish();
                break;
            case R.id.ion_location_promo_success:
                locationsReceived(data.getString("locationsResponse"));
                break;
            case R.id.ion_location_promo_failed:
            case R.id.location_failure:
            case R.id.no_network_connection:
            case R.id.connection_time_out:
            // These ids come from any failed request, not only location fetches. Each one ends the
            // fetching state, so a later getLocationsResponse can ask again, and stops Explore's
            // refresh spinner.
            case R.id.server_down: {
                fetchingLocations = false;
                ExploreFragment explore = explore();
                if (explore != null) {
                    explore.stopRefreshing();
                }
                break;
            }
        }
    }

    // ---- Side menu, fragments and history ----

    /** Position 0 is the header, 1..n the titles, n+1 quick pay and n+2 the footer. */
    private void menuItemSelected(int position) {
        // With 8 titles, rows 1 to 7 open fragments, row 8 is Rewards Options, row 9 is quick pay
        // and row 10 is the footer. Tapping the row of the fragment already shown pushes nothing,
        // but it still closes the drawer.
        if (position >= 1 && position <= MENU_TYPES.length) {
            BaseFragment shownFragment = currentNode == null ? null : currentNode.getFragment();
            if (shownFragment == null || !shownFragment.getType().equals(MENU_TYPES[position - 1])) {
                showFragment(newMenuFragment(position - 1));
            }
        } else if (position == MENU_TITLES.length) {
            startActivity(new Intent(this, RewardsOptionsActivity.class));
        } else if (position == MENU_TITLES.length + 1 && !app().getUserPayeeList().isEmpty()) {
            // MenuAdapter hides the quick pay row's contents while there is no payee.
            startActivity(new Intent(this, PayeeListActivity.class));
        } else {
            // The header, the footer, or quick pay with no payees return before closeDrawer, so
            // the drawer stays open.
            return;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * The index follows MENU_TYPES. Index 0, like any unknown index, gives Explore.
     */
    private static BaseFragment newMenuFragment(int index) {
        switch (index) {
            case 1:
                return new ActivityFragment();
            case 2:
                return new ConnectionsFragment();
            case 3:
                return new GiftCardsFragment();
            case 4:
                return new DonateFragment();
            case 5:
                return new SettingsFragment();
            case 6:
                return new SupportFragment();
            default:
                return new ExploreFragment();
        }
    }

    /** Links the fragment after the shown one in the history and shows it. */
    private void showFragment(BaseFragment fragment) {
        // Every push links to the node that was shown. The chain only grows, so Back walks through
        // every page visited, repeats included.
        currentNode = currentNode == null ? new FragmentNode(fragment) : new FragmentNode(fragment, currentNode);
        showCurrentNode();
    }

    private void showCurrentNode() {
        final BaseFragment fragment = currentNode.getFragment();
        // A foundation page sits under the DONATE row.
        FragmentTypeEnum type = fragment.getType().equals(FragmentTypeEnum.FOUNDATIONS_FRAGMENT) ? FragmentTypeEnum.DONATE_FRAGMENT : fragment.getType();
        // A type missing from MENU_TYPES keeps index 0, so it gets the "Explore" title and row 1
        // is highlighted.
        int index = 0;
        for (int i = 0; i < MENU_TYPES.length; i++) {
            if (MENU_TYPES[i].equals(type)) {
                index = i;
            }
        }
        setTitle(MENU_TITLES[index].equals("DONATE") ? "Donate" : MENU_TITLES[index]);
        // The row is index + 1, because row 0 is the header.
        menuAdapter.setSelected(index + 1);
        menuAdapter.notifyDataSetChanged();
        if (searchItem != null) {
            searchItem.collapseActionView();
        }
        // Makes onPrepareOptionsMenu run again, which shows or hides the search item for the new
        // fragment.
        invalidateOptionsMenu();

        // commitNow attaches the fragment before this method returns, so shown() can find it for
        // the next reply. AllowingStateLoss lets the swap run even after the activity's state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNowAllowingStateLoss();

        // FoundationFragment shows its "Loading Funds..." dialog each time its view is made and
        // waits for setFoundation.
        if (fragment instanceof FoundationFragment) {
            // Runs every time the node is shown, Back included. The dialog each new view opens
            // therefore always gets a reply, and it waits in the queue if the bind has not
            // finished.
            request(new Runnable() {
                @Override
                public void run() {
                    _restService.getFoundation(MainActivity.this, _handler, fragment.getArguments().getInt("foundationId"));
                }
            });
        }
    }

    /** Closes the side menu first; otherwise shows the previous fragment, or leaves from the first. */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (currentNode == null || currentNode.getPrevious() == null) {
            finish();
        } else {
            // The earlier fragment instance is reused; replacing it makes it build a new view.
            currentNode = currentNode.getPrevious();
            showCurrentNode();
        }
    }

    /** The shown fragment when it is of this class and has its view, else null. */
    private <T extends BaseFragment> T shown(Class<T> fragmentClass) {
        BaseFragment fragment = currentNode == null ? null : currentNode.getFragment();
        // Checking for a view drops replies that arrive after the fragment was replaced, or before
        // its view exists.
        if (fragmentClass.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {
            return fragmentClass.cast(fragment);
        }
        return null;
    }

    /**
     * The shown ExploreFragment once its view exists. Its view is checked through exploreView,
     * because the adapters call back while onCreateView is still running.
     */
    private ExploreFragment explore() {
        BaseFragment fragment = currentNode == null ? null : currentNode.getFragment();
        if (fragment instanceof ExploreFragment && fragment.isAdded() && ((ExploreFragment) fragment).exploreView != null) {
            return (ExploreFragment) fragment;
        }
        return null;
    }

    private void updateHeader() {
        HashMap<String, String> user = app().getUserInfo();
        if (user != null) {
            // The header gets the current e-mail, name and ion balance; without user info it is
            // left as it is.
            menuAdapter.update(user.get("email"), user.get("name"), app().getUserIons());
        }
    }

    // ---- Search (Explore: filter; Friends: add by email or invite by phone) ----

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_searchable_menu, menu);
        searchItem = menu.findItem(R.id.search_menu_item);
        // searchItem exists only after this runs, which is why the other members check it for
        // null.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // On Friends, a submitted query becomes a friend request or an invite. Elsewhere
                // the keyboard is closed and false lets SearchView handle the submit as it
                // normally would.
                if (shown(ConnectionsFragment.class) != null) {
                    addFriend(query);
                    return true;
                }
                closeKeyboard();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                ExploreFragment explore = explore();
                // Filtering waits until Explore has its online adapter; text typed earlier is not
                // applied.
                if (explore != null && explore.onlineListRecyclerViewAdapter != null) {
                    explore.setQuery(text);
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (searchItem != null) {
            BaseFragment fragment = currentNode == null ? null : currentNode.getFragment();
            // Search is shown only on Explore and Friends.
            searchItem.setVisible(fragment instanceof ExploreFragment || fragment instanceof ConnectionsFragment);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /** An e-mail becomes a friend request, a phone number (10 digits or more) an invite. */
    private void addFriend(String text) {
        final String contact = text.trim();
        if (contact.contains("@")) {
            request(new Runnable() {
                @Override
                public void run() {
                    _restService.addConnection(MainActivity.this, _handler, contact);
                }
            });
        } else if (contact.replaceAll("[^0-9]", "").length() >= 10) {
            sendInvite(contact);
        } else {
            Toast.makeText(this, "Enter an email address or a mobile number.", Toast.LENGTH_SHORT).show();
            // Returns before the search collapses, so the user can correct the text.
            return;
        }
        if (searchItem != null) {
            searchItem.collapseActionView();
        }
    }

    public void focusSearchView() {
        if (searchItem != null) {
            searchItem.expandActionView();
            searchView.requestFocus();
        }
    }

    /** A contact picked among the search suggestions: its e-mail or phone number. */
    public void selectContactFromSearch(String text) {
        addFriend(text);
    }

    // ---- Members the fragments and adapters call ----

    /** True (and back to SplashActivity in a cleared task) when the signed-in user is gone. */
    public boolean checkIfMemoryLost() {
        // Without user info in the application, the screen cannot work, so it goes back to
        // SplashActivity instead.
        if (app().getUserInfo() != null) {
            return false;
        }
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        return true;
    }

    /** A history page is on its way: a reply must come before the slow network notice. */
    public void startPending() {
        startAwaitingRequestTimer();
    }

    public void stopPending() {
        // Leaves the queued slow network check in place. When it runs, it finds the flag false and
        // shows nothing.
        awaitingResponse = false;
    }

    public void sendFetchHistoryToService(final int page) {
        request(new Runnable() {
            @Override
            public void run() {
                // The caller gives the page, and each page holds HISTORY_PAGE_SIZE (20) entries.
                _restService.ionGetUserHistory(MainActivity.this, _handler, page, HISTORY_PAGE_SIZE);
            }
        });
    }

    public void requestConnections() {
        request(new Runnable() {
            @Override
            public void run() {
                _restService.getConnections(MainActivity.this, _handler);
            }
        });
    }

    public void acceptConnection(final String userId) {
        request(new Runnable() {
            @Override
            public void run() {
                _restService.acceptConnection(MainActivity.this, _handler, userId);
            }
        });
    }

    public void declineConnection(final String userId) {
        request(new Runnable() {
            @Override
            public void run() {
                _restService.declineConnection(MainActivity.this, _handler, userId);
            }
        });
    }

    /** Asks first, then removes the friend. */
    public void deleteConnection(final Integer userId, String userName) {
        // Stored in materialDialog. Only REMOVE sends the request; CANCEL just closes the dialog.
        materialDialog = new MaterialDialog.Builder(this)
                .content("Remove " + userName + " from your friends?")
                .positiveText("REMOVE")
                .negativeText("CANCEL")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        request(new Runnable() {
                            @Override
                            public void run() {
                                _restService.deleteConnection(MainActivity.this, _handler, userId.toString());
                            }
                        });
                    }
                })
                .build();
        materialDialog.show();
    }

    public void goToConnection(UserConnection connection) {
        Intent intent = new Intent(this, ConnectionActivity.class);
        intent.putExtra("connectionId", connection.getUserId2().intValue());
        // The connection goes to ConnectionActivity as Gson JSON, with its getUserId2 value as
        // "connectionId".
        intent.putExtra("userConnection", gson.toJson(connection, UserConnection.class));
        startActivity(intent);
    }

    public void sendInvite(final String phone) {
        request(new Runnable() {
            @Override
            public void run() {
                _restService.sendInvite(MainActivity.this, _handler, phone);
            }
        });
    }

    public void foundationsRequest() {
        request(new Runnable() {
            @Override
            public void run() {
                _restService.getFoundations(MainActivity.this, _handler);
            }
        });
    }

    public void setFoundationsMap(List<HashMap<String, String>> foundations) {
        this.foundations = foundations;
    }

    /** Shows the foundation's page; its details come with the reply. */
    public void getFoundation(Integer foundationId) {
        FoundationFragment fragment = new FoundationFragment();
        Bundle args = new Bundle();
        // The id is kept in the arguments, so showCurrentNode can read it each time this page is
        // shown again.
        args.putInt("foundationId", foundationId);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    /** Makes the foundation or fund (id) the donation target; fromSearch closes the search. */
    public void chooseFund(String name, final String id, boolean fromSearch) {
        if (fromSearch && searchItem != null) {
            searchItem.collapseActionView();
        }
        // Set before the request. The reply refreshes the user through refreshUser, and
        // userReceived or a failure id then calls markFund, which clears the flag.
        fundChangePending = true;
        request(new Runnable() {
            @Override
            public void run() {
                _restService.chooseFund(MainActivity.this, _handler, id);
            }
        });
    }

    public void deleteFund(String name, final String id) {
        fundChangePending = true;
        request(new Runnable() {
            @Override
            public void run() {
                _restService.deleteFund(MainActivity.this, _handler, id);
            }
        });
    }

    /** Marks the donation target on the shown Donate or Foundation page and ends the wait. */
    private void markFund(String entityId) {
        // Clears the pending change. At most one of the two pages can be shown, since both lookups
        // check the same current node.
        fundChangePending = false;
        DonateFragment donateFragment = shown(DonateFragment.class);
        FoundationFragment foundationFragment = shown(FoundationFragment.class);
        if (donateFragment != null) {
            donateFragment.setSelected(entityId);
        } else if (foundationFragment != null) {
            foundationFragment.setSelected(entityId);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /** Sets the PIN, or removes it when pin is "". */
    public void setPin(final String pin) {
        request(new Runnable() {
            @Override
            public void run() {
                // The reply (ion_user_pin) updates Settings and refreshes the user.
                _restService.addOrDeletePin(MainActivity.this, _handler, pin);
            }
        });
    }

    public void changePassword(final String oldPassword, final String newPassword) {
        request(new Runnable() {
            @Override
            public void run() {
                _restService.changePassword(MainActivity.this, _handler, oldPassword, newPassword);
            }
        });
    }

    public void sendLogout() {
        request(new Runnable() {
            @Override
            public void run() {
                _restService.sendLogout(MainActivity.this, _handler);
            }
        });
    }

    /** Fetches the user again; a gift card bought just before is refreshed with it. */
    public void refreshUser() {
        // Read and cleared before the request, so only this refresh carries the gift card id. A
        // refresh queued before the bind still carries the id read here.
        final Integer giftCardId = app().getGiftCardToRefresh();
        app().setGiftCardToRefresh(null);
        request(new Runnable() {
            @Override
            public void run() {
                _restService.ionGetUserInfo(MainActivity.this, _handler, giftCardId);
            }
        });
    }

    private void userReceived(String user) {
        app().setUser(user);
        // The header row may not exist yet. When it is attached later, it is filled from the user
        // stored just above.
        if (headerCreated) {
            updateHeader();
        }
        // Redraws the menu rows, whose contents depend on the refreshed user, such as the quick
        // pay row and its payees.
        menuAdapter.notifyDataSetChanged();
        GiftCardsFragment giftCardsFragment = shown(GiftCardsFragment.class);
        // An empty list asks for this refresh itself, so it is redrawn only when cards came.
        if (giftCardsFragment != null && app().getUserGiftCards().size() > 0) {
            giftCardsFragment.updateGiftCards();
        }
        SettingsFragment settingsFragment = shown(SettingsFragment.class);
        if (settingsFragment != null) {
            settingsFragment.fixname();
            settingsFragment.userRefreshed();
        }
        if (fundChangePending) {
            markFund(app().getDonationEntityID());
        }
    }

    // ---- Explore and map data ----

    /** The known locations; the first ask while there are none fetches them. */
    public LocationsResponse getLocationsResponse() {
        // The first call with no locations and no fetch running starts refreshlist but still
        // returns null. Calls during that fetch return null without asking again.
        if (app().getLocationsResponse() == null && !fetchingLocations) {
            refreshlist();
        }
        return app().getLocationsResponse();
    }

    /** Fetches the locations around the device's position. */
    public void refreshlist() {
        android.location.Location here = app().getLocation();
        if (here == null) {
            // The failure goes through _handler, so handleDefaultMessages shows its toast and
            // handleReply stops Explore's spinner.
            _handler.sendEmptyMessage(R.id.location_failure);
            return;
        }
        changePosition(new LatLng(here.getLatitude(), here.getLongitude()));
    }

    /** Fetches the locations around a new search centre. */
    public void changePosition(final LatLng position) {
        // Set before request(), so a call still waiting for the bind already counts as a fetch.
        fetchingLocations = true;
        request(new Runnable() {
            @Override
            public void run() {
                _restService.getLocations(MainActivity.this, _handler, position);
            }
        });
    }

    /**
     * Keeps a locations reply, shows it on Explore and opens the location asked for by the
     * opening intent. The app's first locations also register the first geofences.
     */
    private void locationsReceived(String json) {
        fetchingLocations = false;
        LocationsResponse response = gson.fromJson(json, LocationsResponse.class);
        if (response == null) {
            // fetchingLocations is already cleared, so a reply that gives no response still lets a
            // later call fetch again.
            return;
        }
        // Read before the new response is stored, so it tells whether these are the app's first
        // locations.
        boolean first = app().getLocationsResponse() == null;
        app().setLocationsResponse(response);
        ExploreFragment explore = explore();
        if (explore != null) {
            // The adapter needs the device position. Without it, only the spinner stops.
            if (app().getLocation() != null) {
                explore.explorePageAdapter.setNewLocationsResponse(response, app().getLocation());
            }
            explore.stopRefreshing();
        }
        if (first) {
            try {
                // Caught so that a failure to register geofences still lets the pending location
                // below be opened.
                new GeofenceTransitionsBroadcastReceiver().getLocations(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        openPendingLocation(response);
    }

    /** Opens the location as a list row tap would: gift card price or checkout. */
    private void openPendingLocation(LocationsResponse response) {
        if (pendingLocationId == 0 || response.getLocationList() == null) {
            return;
        }
        for (Location location : response.getLocationList()) {
            // The id is checked for null first, so a location without an id is skipped instead of
            // throwing on intValue.
            if (location.getLocationId() != null && location.getLocationId().intValue() == pendingLocationId) {
                Intent intent;
                if (location.getGiftCardIdList() != null && location.getGiftCardIdList().size() > 0) {
                    intent = new Intent(this, GiftCardPriceActivity.class);
                } else {
                    intent = new Intent(this, StartCheckoutActivity.class);
                    // A location without gift cards goes to checkout with 0 ions.
                    intent.putExtra("ions", 0);
                }
                intent.putExtra("location", gson.toJson(location, Location.class));
                startActivity(intent);
                break;
            }
        }
        // Reset even when no location matched, so a later locations reply does not open it.
        pendingLocationId = 0;
    }

    public void exploreListEmpty() {
        ExploreFragment explore = explore();
        if (explore != null) {
            explore.showListEmpty();
        }
    }

    public void exploreListPopulated() {
        ExploreFragment explore = explore();
        if (explore != null) {
            explore.hideListEmpty();
        }
    }

    /** The first call comes from the online adapter's constructor, before the fragment holds it. */
    public void onlineListEmpty() {
        ExploreFragment explore = explore();
        if (explore != null && explore.onlineListRecyclerViewAdapter != null) {
            explore.showOnlineListEmpty();
        }
    }

    public void onlineListPopulated() {
        ExploreFragment explore = explore();
        if (explore != null) {
            explore.hideOnlineListEmpty();
        }
    }

    /** The map search, opened on the map with Explore's category. */
    public void goToMap() {
        ExploreFragment explore = explore();
        CategoryEnum category = explore == null ? null : explore.getCurrentCategory();
        Intent intent = new Intent(this, MapSearchActivity.class);
        intent.putExtra("showmap", true);
        // Sends 0 when Explore is not shown or has no category.
        intent.putExtra("category", category == null ? 0 : category.id().intValue());
        startActivity(intent);
    }

    // ---- Help ----

    /** The About dialog; its links (about_layout) call showTerms and showPrivacyPolicy. */
    public void showTOSandPPolicy() {
        materialDialog = new MaterialDialog.Builder(this).title("About")
                .customView(R.layout.about_layout, false)
                .negativeText("Close")
                .build();
        materialDialog.show();
    }

    public void showTerms(View v) {
        showPage("https://rewards-portal.example/terms-of-service/consumer", "Terms of Service");
    }

    public void showPrivacyPolicy(View v) {
        showPage("https://rewards-portal.example/privacy", "Privacy Policy");
    }

    private void showPage(String url, String title) {
        if (materialDialog != null) {
            // Closes the About dialog, so it is not still showing on return from the page.
            materialDialog.dismiss();
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    public void showTutorial(View v) {
        startActivity(new Intent(this, TutorialActivity.class));
    }

    /** Lists the open-source libraries the app is built with. */
    public void showSoftwareLicenses(View v) {
        materialDialog = new MaterialDialog.Builder(this)
                .title("Software Licenses")
                .content("Android Support Library - Apache License 2.0\n"
                        + "Gson - Apache License 2.0\n"
                        + "Android Query - Apache License 2.0\n"
                        + "Material Dialogs - MIT License\n"
                        + "CircleImageView - Apache License 2.0\n"
                        + "AutofitTextView - Apache License 2.0\n"
                        + "card.io - MIT License\n"
                        + "Alphabets Index Fast Scroll RecyclerView - Apache License 2.0\n"
                        + "Android Beacon Library - Apache License 2.0")
                .positiveText("OK")
                .build();
        materialDialog.show();
    }

    public void contactUs() {
        // settupDesk runs before the contact screen starts.
        app().settupDesk(this);
        ContactUsActivity.start(this, "support@helpdesk.example", R.style.DeskToolbarTheme, CONTACT_US_REQUEST);
    }

    // ---- Helpers ----

    /** Runs a RestService call now, or once the service is bound. */
    private void request(Runnable call) {
        // _restService is null before the bind and after onServiceDisconnected. Calls made then
        // wait for the next initAfterBind.
        if (_restService != null) {
            call.run();
        } else {
            waitingForService.add(call);
        }
    }

    /** A text member of a JSON reply, or null. */
    private static String field(String json, String name) {
        try {
            // optString returns null for a missing member, and a reply that is not JSON is caught
            // and also gives null. field("{\"status\":\"SUCCESS\"}", "status") is "SUCCESS".
            return new JSONObject(json).optString(name, null);
        } catch (Exception e) {
            return null;
        }
    }

    private static String messageOf(String json, String fallback) {
        // messageOf("{\"message\":\"Taken\"}", x) gives "Taken"; messageOf("oops", x) gives x.
        String message = field(json, "message");
        return message != null ? message : fallback;
    }

    private IonRewards app() {
        // The cast assumes the application class is IonRewards.
        return (IonRewards) getApplication();
    }
}
