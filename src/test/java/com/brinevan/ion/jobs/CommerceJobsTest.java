/*
 * Drives the app's commerce screens under Robolectric against the ApiServer that TestEnv starts,
 * with a user signed in through home(). Each test reaches a screen the way a user would: it clicks
 * what the app shows, takes the Intent the app started with nextStarted(), and builds the next
 * activity from that Intent, so its extras are exactly what the app sent. Waits come in three
 * kinds: TestEnv.waitFor for a condition, idleFor/runClockUntil/runClockFor to move the main
 * looper's clock forward, and pause to give real time to replies still in flight. Started intents
 * are consumed in order, so checking that getNextStartedActivity is null after the last consumed
 * one proves nothing else was opened.
 */
package com.brinevan.ion.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.TestEnv;
import com.brinevan.ion.activities.GiftCardPriceActivity;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.activities.MapSearchActivity;
import com.brinevan.ion.activities.PayeeListActivity;
import com.brinevan.ion.activities.ReceiptActivity;
import com.brinevan.ion.activities.StartCheckoutActivity;
import com.brinevan.ion.activities.UberConnectActivity;
import com.brinevan.ion.adapters.OnlineListRecyclerViewAdapter;
import com.brinevan.ion.fragments.ExploreFragment;
import com.brinevan.ion.fragments.MapSearchFragment;
import com.brinevan.ion.fragments.StartCheckoutFragment;
import com.brinevan.ion.models.CategoryEnum;
import com.brinevan.ion.models.Location;
import com.brinevan.ion.models.TransactionAttribute;
import com.brinevan.ion.models.TransactionDetail;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * Commerce jobs: explore, map search, location details, checkout at a merchant
 *, quick pay and the receipt, each started as the app starts it, against the API
 * stand-in's seed (Ann is trusted, has PIN 1234, 12 500 ions and a payee; the phone is downtown).
 */
@RunWith(RobolectricTestRunner.class)
public class CommerceJobsTest {
    /**
     * Started fresh for each test in setUp; tests read its open checkout codes and complete
     * checkouts on it to play the merchant's side.
     */
    private ApiServer server;
    /**
     * The application object shared by every screen; tests set user state on it directly (focused
     * gift card, ride token, user JSON) before or between screens.
     */
    private IonRewards app;

    @Before
    public void setUp() {
        // Has to run before any activity is built, because home() signs in against this server.
        server = TestEnv.start();
        app = TestEnv.app();
    }

    @After
    public void tearDown() {
        // Runs after each test so that work a test left in flight does not spill into the next
        // test.
        TestEnv.settle();
    }

    // ------------------------------------------------------------------ explore

    @Test
    public void exploreListsNearbyLocationsNearestFirstAndOpensCheckoutOrGiftCardPrice() {
        // Row order and indexes below assume home() has already waited for the nearby list to be
        // non-empty.
        MainActivity main = home();
        ExploreFragment explore = explore(main);

        // the seeded locations within 25 miles, nearest first (the Seattle cafe is out of range)
        assertEquals(Arrays.asList("Rose City Burgers", "Bean There Coffee - Pioneer Square", "Pearl Books",
                "Hawthorne Outfitters", "Alberta Street Tacos", "Beaverton Bikes"), shownNames(explore));
        // about 10.7 km away, shown in miles
        assertEquals("6.7 mi", text(row(explore, 5), R.id.explore_distance_id));
        // The nearest merchant's rewards rate, shown as a bare number. The checkout receipt later
        // earns this 8% on its $20.00 subtotal.
        assertEquals("8", text(row(explore, 0), R.id.rewards_percentage));
        // the food truck is a mobile location: an icon instead of an address
        assertEquals(View.VISIBLE, row(explore, 4).findViewById(R.id.mobile_icon).getVisibility());
        // A mobile location hides the address view entirely (GONE, not INVISIBLE), so its row
        // takes no space for it.
        assertEquals(View.GONE, row(explore, 4).findViewById(R.id.shop_address_id).getVisibility());

        // a merchant without gift cards goes to checkout, one with a gift card to its price screen
        row(explore, 0).performClick();
        // nextStarted idles the main looper first, so a start that the click only posted has
        // already happened by the time the intent is read.
        Intent checkout = nextStarted();
        assertEquals(StartCheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        // The location travels as Gson JSON in the "location" extra, so it is decoded the same way
        // the receiving screen would decode it.
        assertEquals("Rose City Burgers", new Gson().fromJson(checkout.getStringExtra("location"), Location.class).getName());
        // The -1 default proves the extra was really put as an int 0, not simply left out.
        assertEquals(0, checkout.getIntExtra("ions", -1));
        // Row 1 is the merchant that sells a gift card, so this click takes the price-screen
        // branch instead of checkout.
        row(explore, 1).performClick();
        Intent price = nextStarted();
        assertEquals(GiftCardPriceActivity.class.getName(), price.getComponent().getClassName());
        // The first gift card id on the location decides which card the price screen offers.
        assertEquals(Integer.valueOf(910),
                new Gson().fromJson(price.getStringExtra("location"), Location.class).getGiftCardIdList().get(0));
    }

    @Test
    public void exploreOnlineTabListsTheGiftCardsRedeemableOnline() {
        MainActivity main = home();
        ExploreFragment explore = explore(main);

        // The online tab is opened by clicking its layout, which runs the same path as a user's
        // tap.
        explore.getView().findViewById(R.id.online_layout).performClick();

        RecyclerView list = (RecyclerView) explore.getView().findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The test reads the adapter field directly because RecyclerView rows are only created
        // when the list is laid out.
        OnlineListRecyclerViewAdapter online = explore.onlineListRecyclerViewAdapter;
        List<String> brands = new ArrayList<>();
        for (int i = 0; i < online.getItemCount(); i++) {
            brands.add(text(onlineRow(online, list, i), R.id.shop_name_id));
        }
        // cards for the merchants' own tills (mobile redemption) are not listed
        brands.sort(null);
        assertEquals(Arrays.asList("Cascade Cinemas", "Pearl Books", "Uber", "Uber Eats"), brands);
        assertEquals("Pearl Books", text(onlineRow(online, list, 1), R.id.shop_name_id));
        onlineRow(online, list, 1).performClick();
        Intent price = nextStarted();
        assertEquals(GiftCardPriceActivity.class.getName(), price.getComponent().getClassName());
        // The price screen gets the gift card id as a string extra, not as an int.
        assertEquals("911", price.getStringExtra("giftcard-Id"));
    }

    /** Back on Explore from another screen, the search still filters the online tab. */
    @Test
    public void exploreSearchFiltersTheOnlineTabAfterComingBack() {
        MainActivity main = home();
        // The query is set on the first Explore instance; the fragment fetched after coming back
        // may be a different instance, and the query has to reach it.
        explore(main).setQuery("pearl");
        // Row 2 of the side menu opens the history list (the history tests below use the same
        // row), which swaps Explore out of the container.
        menuRow(main, 2);
        main.onBackPressed();
        ExploreFragment explore = explore(main);
        explore.getView().findViewById(R.id.online_layout).performClick();
        // Exactly one online card matches the query once the new fragment's online adapter is
        // filled.
        assertEquals(1, explore.onlineListRecyclerViewAdapter.getItemCount());
    }

    /** Left on the online tab, Explore opens on the nearby tab when back, and the online tab opens again. */
    @Test
    public void exploreOnlineTabOpensAgainAfterComingBack() {
        MainActivity main = home();
        // Opening the online tab before leaving is the state this test needs to survive the round
        // trip.
        explore(main).getView().findViewById(R.id.online_layout).performClick();
        menuRow(main, 2);
        main.onBackPressed();
        ExploreFragment explore = explore(main);
        // The nearby tab is what shows on return, so the online tab has to be tapped again here.
        explore.getView().findViewById(R.id.online_layout).performClick();
        assertEquals(View.VISIBLE, explore.getView().findViewById(R.id.recycler_view).getVisibility());
    }

    /** The online list made before the gift card catalogue came lists nothing, with the search cleared or All chosen. */
    @Test
    public void onlineListWithoutTheCatalogueYetListsNothing() {
        // A null list stands for a catalogue that has not arrived yet; the adapter has to cope
        // with it on every filter change.
        OnlineListRecyclerViewAdapter online = new OnlineListRecyclerViewAdapter(null, home());
        // Both the cleared search and the All category are applied, and neither may read the
        // missing list.
        online.setQuery("");
        online.setCurrentCategory(CategoryEnum.All);
        assertEquals(0, online.getItemCount());
    }

    /** With a deep link's gift card, the merchant that sells it heads the list, once. */
    @Test
    public void focusedGiftCardsMerchantHeadsTheList() {
        // Set before home() builds the activity, so the first Explore list already sees the
        // focused id.
        app.setFocusedGiftcardId(911);
        ExploreFragment explore = explore(home());
        // The focused merchant moves to the top and appears only once; everyone else keeps
        // nearest-first order.
        assertEquals(Arrays.asList("Pearl Books", "Rose City Burgers", "Bean There Coffee - Pioneer Square",
                "Hawthorne Outfitters", "Alberta Street Tacos", "Beaverton Bikes"), shownNames(explore));
    }

    @Test
    public void exploreSearchWithoutMatchSaysSo() {
        MainActivity main = home();
        ExploreFragment explore = explore(main);

        // No seeded location name matches this query, so the adapter ends up empty.
        explore.setQuery("sushi");

        // The adapter count, not the view, proves that the filter ran.
        assertEquals(0, explore.explorePageAdapter.getCount());
        TextView empty = (TextView) explore.getView().findViewById(R.id.no_locations_text);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("There are no nearby locations", empty.getText().toString());
    }

    // ------------------------------------------------------------------ map search

    @Test
    public void mapSearchShowsMarkersFiltersByNameAndCategoryAndOpensDetails() {
        MainActivity main = home();
        // The map button only starts an activity, so the search screen is built by hand from the
        // intent it started.
        explore(main).getView().findViewById(R.id.map_button).performClick();
        Intent open = nextStarted();
        assertEquals(MapSearchActivity.class.getName(), open.getComponent().getClassName());
        MapSearchActivity search = Robolectric.buildActivity(MapSearchActivity.class, open).setup().get();
        GoogleMap map = map(search);
        // Six markers, one for each nearby location on the Explore list, show that the first load
        // finished before filtering starts.
        assertTrue(TestEnv.waitFor(() -> map.getMarkers().size() == 6));

        ((EditText) search.findViewById(R.id.search_text)).setText("bean");
        // setText alone filters the markers; there is no editor action, so the filter follows
        // typing.
        assertEquals(Arrays.asList("Bean There Coffee - Pioneer Square"), titles(map));

        ((EditText) search.findViewById(R.id.search_text)).setText("");
        search.onOptionsItemSelected(new RoboMenuItem(R.id.shop_locations));
        // The shop category keeps two of the six markers, in the map's marker order.
        assertEquals(Arrays.asList("Pearl Books", "Hawthorne Outfitters"), titles(map));

        // The info window clicks below run with the dine category chosen; both merchants clicked
        // belong to it.
        search.onOptionsItemSelected(new RoboMenuItem(R.id.dine_locations));
        // the map's info window tap on a merchant that sells no gift card
        search.onInfoWindowClick(marker(map, "Rose City Burgers"));
        // This merchant sells no gift card, so its info window opens checkout, the same branch as
        // the Explore row.
        Intent details = nextStarted();
        assertEquals(StartCheckoutActivity.class.getName(), details.getComponent().getClassName());
        search.onInfoWindowClick(marker(map, "Bean There Coffee - Pioneer Square"));
        // The gift card merchant opens the price screen instead.
        assertEquals(GiftCardPriceActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The map search page, hosted on the home screen, shows its layout. */
    @Test
    public void mapSearchPageShowsItsLayout() {
        MainActivity main = home();
        MapSearchFragment page = new MapSearchFragment();
        // commitNow attaches the fragment synchronously, so its view exists when the next line
        // reads it.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page).commitNow();
        assertNotNull(page.getView());
        assertNotNull(page.getView().findViewById(R.id.no_nearby_locations));
    }

    @Test
    public void mapSearchCategoryWithoutLocationsSaysSo() {
        MainActivity main = home();
        // goToMap starts the same search screen as the Explore map button.
        main.goToMap();
        MapSearchActivity search = Robolectric.buildActivity(MapSearchActivity.class, nextStarted()).setup().get();
        GoogleMap map = map(search);
        assertTrue(TestEnv.waitFor(() -> map.getMarkers().size() == 6));

        // The live category matches none of the nearby locations.
        search.onOptionsItemSelected(new RoboMenuItem(R.id.live_locations));

        // The markers are removed from the map, not just hidden behind the message.
        assertEquals(0, map.getMarkers().size());
        TextView none = (TextView) search.findViewById(R.id.no_nearby_locations);
        assertEquals(View.VISIBLE, none.getVisibility());
        // The category name is part of the empty message.
        assertEquals("No nearby Live locations.", none.getText().toString());
    }

    /** Typing or sending an address does not hold the screen while the geocoder looks it up (here it answers after 15 s). */
    @Test
    public void anAddressIsLookedUpWithoutHoldingTheScreen() {
        MainActivity main = home();
        main.goToMap();
        MapSearchActivity search = Robolectric.buildActivity(MapSearchActivity.class, nextStarted()).setup().get();
        EditText address = (EditText) search.findViewById(R.id.location_select_text);
        // Wall-clock time, because the claim is about real blocking and not about the looper
        // clock.
        long start = System.currentTimeMillis();

        address.setText("410 SW Broadway");
        // The editor action is sent as well as the text, because typing and sending are two
        // separate lookup paths.
        address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // The 2 s bound is far under the 15 s lookup, so a lookup that blocked the screen would
        // fail here.
        assertTrue(System.currentTimeMillis() - start < 2000);
    }

    /** The map reopened on a center kept from an earlier visit; its reset fetches the phone's nearby locations. */
    @Test
    public void mapResetFromASavedCenterShowsTheNearbyLocationsAgain() {
        MainActivity main = home();
        main.goToMap();
        // The controller is kept so that this first screen can be taken through its whole
        // lifecycle before the second visit.
        ActivityController<MapSearchActivity> first = Robolectric.buildActivity(MapSearchActivity.class, nextStarted()).setup();
        GoogleMap moved = map(first.get());
        assertTrue(TestEnv.waitFor(() -> moved.getMarkers().size() == 6));
        // Moving the camera far from the phone triggers a search around the new center.
        moved.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.615, -122.32), 10));
        // One marker there, another branch of the coffee merchant, shows that the search followed
        // the camera.
        assertTrue(TestEnv.waitFor(() -> titles(moved).equals(Arrays.asList("Bean There Coffee - Capitol Hill"))));
        // Destroying the screen lets it keep the center it was showing for the next visit.
        first.pause().stop().destroy();

        main.goToMap();
        MapSearchActivity again = Robolectric.buildActivity(MapSearchActivity.class, nextStarted()).setup().get();
        GoogleMap map = map(again);
        // The second visit opens on the kept center and not on the phone's position, so it shows
        // the same single marker.
        assertTrue(TestEnv.waitFor(() -> titles(map).equals(Arrays.asList("Bean There Coffee - Capitol Hill"))));
        View reset = again.findViewById(R.id.reset_location);
        // The reset control appears only when the map is away from the phone's position.
        assertEquals(View.VISIBLE, reset.getVisibility());
        reset.performClick();

        // After the reset, the six nearby markers return.
        assertTrue(TestEnv.waitFor(() -> map.getMarkers().size() == 6));
    }

    // ------------------------------------------------------------------ location details

    @Test
    public void locationDetailsFollowThePromoAndTheCheckoutAndOfferACall() {
        StartCheckoutActivity checkout = openCheckout(home(), "Rose City Burgers");
        ViewPager pager = (ViewPager) checkout.findViewById(R.id.location_detail_view_pager);
        // The page indexes below are 0 promo, 1 checkout, 2 location details, once checkoutScreen
        // has waited for all three.
        FragmentPagerAdapter pages = pages(checkout);
        // the merchant's current promo comes first, the checkout stays the shown page
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pages.getItem(1) instanceof StartCheckoutFragment);
        View promo = pages.getItem(0).getView();
        assertEquals("Double rewards on weekday lunch", text(promo, R.id.name));
        assertEquals("Terms: Weekdays 11am-3pm only.", text(promo, R.id.terms));
        // The details page's view exists because the pager keeps the pages next to the current one
        // created.
        View page = pages.getItem(2).getView();
        assertEquals("410 SW Broadway", text(page, R.id.address_text));
        assertEquals("Smash burgers, fries and shakes.", text(page, R.id.description));

        // a call is confirmed first, then the dialer has the number
        page.findViewById(R.id.phone_image).performClick();
        assertEquals("Confirm Call", checkout.materialDialog.getTitleView().getText().toString());
        checkout.materialDialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent dial = nextStarted();
        // ACTION_DIAL only fills in the number; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:(503) 555-0147", dial.getData().toString());
    }

    @Test
    public void locationWithoutPhotoShowsStreetViewAndItsAddressOffersTheMapAndDirections() {
        StartCheckoutActivity checkout = openCheckout(home(), "Rose City Burgers");
        // Item 2 of the pager adapter is the location details fragment that owns the map and
        // street view child fragments.
        Fragment details = pages(checkout).getItem(2);
        View page = details.getView();

        // without a photo the page opens on street view, standing at the merchant
        StreetViewPanorama panorama = panorama(details);
        // The panorama stands at the merchant's coordinates; the tight tolerance allows only
        // floating-point noise.
        assertEquals(45.5262, panorama.getLocation().position.latitude, 1e-9);
        assertEquals(-122.6740, panorama.getLocation().position.longitude, 1e-9);

        // the map: the merchant's marker at street level, in place of street view
        page.findViewById(R.id.address).performClick();
        checkout.materialDialog.getCustomView().findViewById(R.id.map_view).performClick();
        GoogleMap map = map(details);
        // The single marker is the merchant itself.
        assertTrue(TestEnv.waitFor(() -> map.getMarkers().size() == 1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.map).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.streetviewpanorama).getVisibility());
        assertEquals("Rose City Burgers", map.getMarkers().get(0).getTitle());
        // Zoom 18 is the street-level view the map opens at.
        assertEquals(18f, map.getCameraPosition().zoom, 0f);

        // directions: the map app searches the address
        page.findViewById(R.id.address).performClick();
        assertEquals("Hide Map", text(checkout.materialDialog.getCustomView(), R.id.map_view));
        checkout.materialDialog.getCustomView().findViewById(R.id.navigate).performClick();
        Intent navigate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // A geo URI with 0,0 and a query makes the map app search the address text; its spaces are
        // percent-encoded as %20.
        assertEquals("geo:0,0?q=410%20SW%20Broadway", navigate.getData().toString());
    }

    @Test
    public void uberOffersARideToTheMerchantAndConnectingOrBuyingCredits() {
        StartCheckoutActivity checkout = openCheckout(home(), "Rose City Burgers");
        View page = pages(checkout).getItem(2).getView();

        // The ride icon opens a dialog whose get_ride control starts the deep link.
        page.findViewById(R.id.uber_image).performClick();
        checkout.materialDialog.getCustomView().findViewById(R.id.get_ride).performClick();
        Intent ride = nextStarted();
        // The drop-off is the merchant's coordinates; the longitude appears as -122.674 because
        // the double prints without its trailing zero.
        assertEquals("uber://?client_id=ion-uber-client&action=setPickup&pickup=my_location"
                + "&dropoff[latitude]=45.5262&dropoff[longitude]=-122.674", ride.getData().toString());
        TextView connect = (TextView) checkout.materialDialog.getCustomView().findViewById(R.id.uber_connect);
        assertEquals("Connect Uber", connect.getText().toString());
        // With no access token set, the same control leads to the connect screen.
        connect.performClick();
        assertEquals(UberConnectActivity.class.getName(), nextStarted().getComponent().getClassName());

        // with an Uber account connected, Uber credits can be bought from here
        app.setUberAccessToken("uber-access", "uber-refresh");
        page.findViewById(R.id.uber_image).performClick();
        TextView buy = (TextView) checkout.materialDialog.getCustomView().findViewById(R.id.uber_connect);
        assertEquals("Purchase Uber Credits", buy.getText().toString());
        buy.performClick();
        Intent credits = nextStarted();
        assertEquals(GiftCardPriceActivity.class.getName(), credits.getComponent().getClassName());
        // Gift card 900 is the one offered for credits, and the boolean extra tells the price
        // screen where it was opened from.
        assertEquals("900", credits.getStringExtra("giftcard-Id"));
        assertTrue(credits.getBooleanExtra("uber_from_location", false));
    }

    @Test
    public void giftCardMerchantShowsItsPromoBeforeThePrice() {
        ExploreFragment explore = explore(home());
        // indexOf finds the row by name, so the check does not depend on the merchant's place in
        // the list.
        row(explore, shownNames(explore).indexOf("Bean There Coffee - Pioneer Square")).performClick();
        GiftCardPriceActivity price = quickPayScreen(nextStarted());
        // The promo page only fills once the promos arrive and the pages are rebuilt, so both the
        // count and page 0's view are waited for.
        assertTrue(TestEnv.waitFor(() -> pages(price).getCount() == 3 && pages(price).getItem(0).getView() != null));
        assertEquals("Free pastry with any latte", text(pages(price).getItem(0).getView(), R.id.name));
        // As on checkout, the promo sits before the main page and the main page stays current.
        assertEquals(1, ((ViewPager) price.findViewById(R.id.location_detail_view_pager)).getCurrentItem());
    }

    @Test
    public void locationWithoutPhoneNumberCannotBeCalled() {
        MainActivity main = home();
        // The Location is the adapter's own object, changed here and then serialized into a
        // hand-built intent like the one Explore builds.
        Location rose = locationNamed(main, "Rose City Burgers");
        // This placeholder string in place of a number is what the call path has to treat as no
        // phone.
        rose.setPhone("Number not available");
        Intent intent = new Intent(app, StartCheckoutActivity.class);
        intent.putExtra("ions", 0);
        intent.putExtra("location", new Gson().toJson(rose, Location.class));
        StartCheckoutActivity checkout = checkoutScreen(intent);

        pages(checkout).getItem(2).getView().findViewById(R.id.phone_image).performClick();

        // An error dialog replaces the confirmation one.
        assertEquals("Call Error", checkout.materialDialog.getTitleView().getText().toString());
        checkout.materialDialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the error dialog starts nothing, so no dialer opens.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void directionsSearchAnAddressWithItsSuiteNumber() {
        Location rose = locationNamed(home(), "Rose City Burgers");
        // A suite written with '#' is the case under test, because '#' must be encoded or it would
        // start a URI fragment.
        rose.setAddress("410 SW Broadway #200");
        Intent intent = new Intent(app, StartCheckoutActivity.class);
        intent.putExtra("ions", 0);
        intent.putExtra("location", new Gson().toJson(rose, Location.class));
        StartCheckoutActivity checkout = checkoutScreen(intent);

        pages(checkout).getItem(2).getView().findViewById(R.id.address).performClick();
        checkout.materialDialog.getCustomView().findViewById(R.id.navigate).performClick();

        // The '#' is encoded as %23, so the whole address, suite included, reaches the query.
        assertEquals("geo:0,0?q=410%20SW%20Broadway%20%23200", nextStarted().getData().toString());
    }

    // ------------------------------------------------------------------ checkout

    @Test
    public void checkoutShowsTheServersCodeWithItsTimer() {
        StartCheckoutActivity checkout = openCheckout(home(), "Rose City Burgers");
        StartCheckoutFragment page = checkoutPage(checkout);
        // The PIN layout is shown because this user has a PIN; the user without one skips it.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.pin_layout).getVisibility());

        ((EditText) page.getView().findViewById(R.id.pin)).setText("1234");

        String code = waitForCode(page);
        // The digits shown have to be the code the server holds open for this user.
        assertEquals(server.openCheckoutCode("ann@example.com"), code);
        // the code's five minutes are counting down; its completion by push has a test of its own
        assertTrue(text(page.getView(), R.id.timer).matches("5:00|4:[0-5][0-9]"));
    }

    @Test
    public void tipAndRewardsMakeANewCodeAndThePollOpensOneReceipt() {
        StartCheckoutActivity checkout = openCheckout(home(), "Rose City Burgers");
        StartCheckoutFragment page = checkoutPage(checkout);
        View view = page.getView();
        ((EditText) view.findViewById(R.id.pin)).setText("1234");
        String first = waitForCode(page);
        // The balance is shown with a thousands separator.
        assertEquals("12,500 Rewards Available", text(view, R.id.rewards_applied_text));

        // open the panel, choose a 15% tip and 2,000 ions, close it
        view.findViewById(R.id.bottom_sheet_control_button).performClick();
        // One second of looper time lets the bottom sheet finish its animation before its controls
        // are used.
        idleFor(1000);
        // Opening the panel takes the current code off the screen, since the tip and ions about to
        // change make it stale.
        assertEquals("---", text(view, R.id.three_digit_code));
        view.findViewById(R.id.fifteen_percent).performClick();
        ((SeekBar) view.findViewById(R.id.ions_slider)).setProgress(2000);
        assertEquals("2,000 Rewards Applied ($2.00)", text(view, R.id.apply_text));
        view.findViewById(R.id.bottom_sheet_control_button).performClick();
        // Closing the panel asks for a new code that carries the tip and ions.
        idleFor(1000);

        String second = waitForCode(page);
        assertEquals(second, server.openCheckoutCode("ann@example.com"));
        // The new code replaces the first, which the server no longer holds open.
        assertFalse(second.equals(first));

        // the merchant rings up $20.00: a $3.00 tip, $2.00 paid with ions
        server.completeCheckout(second, 20.00);
        // The app learns of completion by polling, so its clock has to run until the receipt
        // starts.
        assertTrue(runClockUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent receipt = nextStarted();
        // Four more seconds of polling give a second receipt every chance to start.
        runClockFor(4000);
        assertNull("the receipt opened a second time", shadowOf(app).getNextStartedActivity());

        ReceiptActivity shown = Robolectric.buildActivity(ReceiptActivity.class, receipt).setup().get();
        assertEquals("at Rose City Burgers", text(shown, R.id.location_name));
        // 8% of $20.00 is $1.60, which at 1,000 ions per dollar is 1,600 ions.
        assertEquals("1,600 Rewards", text(shown, R.id.ions_rewarded));
        assertEquals("$3.00", text(shown, R.id.tip_amount));
        assertEquals("$20.00", text(shown, R.id.subtotal_amount));
        assertEquals("($2.00)", text(shown, R.id.ions_dollars));
        // $20.00 + $3.00 tip − $2.00 paid in ions = $21.00.
        assertEquals("$21.00", text(shown, R.id.total_amount));
        assertTrue(text(shown, R.id.payment_name).startsWith("Charged to [VISA ****4242]"));
    }

    /** The checkout stopped behind its receipt and shown again opens no second receipt. */
    @Test
    public void checkoutShownAgainAfterItsReceiptOpensNoSecondReceipt() {
        ExploreFragment explore = explore(home());
        row(explore, shownNames(explore).indexOf("Rose City Burgers")).performClick();
        // The controller is kept so the same screen can be taken through pause, stop, restart and
        // resume after its receipt.
        ActivityController<StartCheckoutActivity> screen = Robolectric.buildActivity(StartCheckoutActivity.class, nextStarted()).setup();
        assertTrue(TestEnv.waitFor(() -> pages(screen.get()).getCount() == 3));
        StartCheckoutFragment page = checkoutPage(screen.get());
        ((EditText) page.getView().findViewById(R.id.pin)).setText("1234");
        // The checkout is completed on the server as soon as the code shows.
        server.completeCheckout(waitForCode(page), 20.00);
        assertTrue(runClockUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(ReceiptActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Restarting and resuming the screen is what could start polling again.
        screen.pause().stop().restart().resume();
        // Nine seconds of looper time cover several poll rounds, so a second receipt would show
        // up.
        runClockFor(9000);

        assertNull("the receipt opened again", shadowOf(app).getNextStartedActivity());
    }

    /** A checkout left while it waits for TrustMe (Cara is not trusted) stops asking for the user. */
    @Test
    public void checkoutLeftWhileWaitingForTrustMeStopsAskingForTheUser() {
        // This user is not trusted, so the checkout has to wait for that step to finish.
        ExploreFragment explore = explore(home("cara@example.com"));
        row(explore, shownNames(explore).indexOf("Rose City Burgers")).performClick();
        ActivityController<StartCheckoutActivity> screen = Robolectric.buildActivity(StartCheckoutActivity.class, nextStarted()).setup();
        assertTrue(TestEnv.waitFor(() -> pages(screen.get()).getCount() == 3));
        // Swapping the screen's REST service for a counting one lets the test see each user fetch
        // the waiting loop makes.
        TestEnv.CountingRestService service = Robolectric.setupService(TestEnv.CountingRestService.class);
        screen.get()._restService = service;
        // Called directly, this starts the wait loop the screen runs while it waits.
        screen.get().waitingForTrustMeComplete();
        // Two or more fetches show that the loop repeats, not just a single call.
        assertTrue(runClockUntil(() -> service.userFetches >= 2));

        screen.pause().stop().destroy();
        // Real time for a fetch that was already in flight to land before the count is taken.
        pause(500);
        int asked = service.userFetches;
        // Five seconds of looper time would be several rounds if the loop were still running.
        runClockFor(5000);

        assertEquals(asked, service.userFetches);
    }

    @Test
    public void aCustomTipTypedAndDeletedIsZero() {
        StartCheckoutActivity checkout = openCheckout(home(), "Rose City Burgers");
        StartCheckoutFragment page = checkoutPage(checkout);
        ((EditText) page.getView().findViewById(R.id.pin)).setText("1234");
        waitForCode(page);
        page.getView().findViewById(R.id.bottom_sheet_control_button).performClick();
        // As in the tip test, the sheet needs a second to open before its controls are used.
        idleFor(1000);
        page.getView().findViewById(R.id.custom).performClick();
        // The custom tip field lives in the dialog the custom button opened.
        EditText tip = (EditText) checkout.materialDialog.findViewById(R.id.tip);
        tip.setText("5");
        // Digits are read as cents, so typing 5 shows $0.05.
        assertEquals("$0.05", tip.getText().toString());
        tip.setText("");
        // An empty field is formatted as zero, not left blank.
        assertEquals("$0.00", tip.getText().toString());
    }

    @Test
    public void withoutPinTheCodeComesAtOnceAndAnUnnamedCardIsNamedByItsBrand() {
        // This user has no PIN, so nothing is typed and the code is asked for at once.
        StartCheckoutActivity checkout = openCheckout(home("ben@example.com"), "Rose City Burgers");
        StartCheckoutFragment page = checkoutPage(checkout);

        String code = waitForCode(page);

        assertEquals(server.openCheckoutCode("ben@example.com"), code);
        // A card with no name of its own is named by its brand plus its last four digits.
        assertEquals("Visa *5556 card will be charged.", text(page.getView(), R.id.card_type_name));
        // This user's balance, 3,000 ions.
        assertEquals("3,000 Rewards Available", text(page.getView(), R.id.rewards_applied_text));
    }

    /** The chooser shows a card's own name as entered, and a card without a name too. */
    @Test
    public void theCardChooserListsANamedAndAnUnnamedCard() {
        MainActivity main = home();
        // The user map reference is kept so the wait below can tell when the screen's own fetch
        // has replaced it.
        Object signedIn = app.getUserInfo();
        StartCheckoutFragment page = checkoutPage(openCheckout(main, "Rose City Burgers"));
        // once the screen's own user fetch has set the cards
        assertTrue(TestEnv.waitFor(() -> app.getUserInfo() != signedIn));
        // The unnamed card is added on the server after that fetch, so only a later fetch brings
        // it in.
        GiftCardJobsTest.addUnnamedCard(server, "ann@example.com");
        ((EditText) page.getView().findViewById(R.id.pin)).setText("1234");
        waitForCode(page);
        // The chooser is read from the latest AlertDialog, because it is a plain alert dialog and
        // not the activity's materialDialog.
        page.getView().findViewById(R.id.change_button).performClick();
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        assertEquals(2, items.length);
        // The named card comes first and keeps its name as entered, with its last four digits.
        assertEquals("Work card **4242", items[0].toString());
    }

    @Test
    public void backCancelsTheShownCode() {
        StartCheckoutActivity checkout = openCheckout(home(), "Rose City Burgers");
        StartCheckoutFragment page = checkoutPage(checkout);
        ((EditText) page.getView().findViewById(R.id.pin)).setText("1234");
        waitForCode(page);

        // Back with a code showing expires the code on the server as well as closing the screen.
        checkout.onBackPressed();

        assertEquals("We have automatically expired your CODE.", ShadowToast.getTextOfLatestToast());
        assertTrue(checkout.isFinishing());
        // The expiry request is asynchronous, so the server's open code is waited for until it is
        // gone.
        assertTrue(TestEnv.waitFor(() -> server.openCheckoutCode("ann@example.com") == null));
    }

    @Test
    public void wrongPinGetsNoCode() {
        StartCheckoutActivity checkout = openCheckout(home(), "Rose City Burgers");
        StartCheckoutFragment page = checkoutPage(checkout);
        EditText pin = (EditText) page.getView().findViewById(R.id.pin);

        // The right digits in the wrong order.
        pin.setText("1243");
        // The editor action is sent so the PIN is checked on submit, not only on typing.
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.invalid_pin_text).getVisibility());
        // The checkout layout stays hidden after a failed check.
        assertEquals(View.GONE, page.getView().findViewById(R.id.checkout_layout).getVisibility());
        // Real time for any request to land, so the null check below is meaningful.
        pause(500);
        assertNull(server.openCheckoutCode("ann@example.com"));
    }

    // ------------------------------------------------------------------ quick pay

    @Test
    public void quickPayPaysTheChosenPayeeWithItsCardAndShowsTheReceipt() {
        MainActivity main = home();
        // Adds a payee ahead of the user's own payee; see givePayees.
        givePayees("Beaverton Bikes", 15);
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.menu_list);
        // the quick pay row sits between the menu titles and the footer
        menuRow(main, menu.getAdapter().getItemCount() - 2);
        Intent open = nextStarted();
        assertEquals(PayeeListActivity.class.getName(), open.getComponent().getClassName());
        PayeeListActivity payees = Robolectric.buildActivity(PayeeListActivity.class, open).setup().get();
        ListView list = (ListView) payees.findViewById(R.id.listView);
        // Two rows: the added payee at 0 and the server's payee at 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Rosa's Garden Care", text(list.getAdapter().getView(1, null, list), R.id.item_name));

        // Row 1 is the payee the server knows, so the payment can go through.
        shadowOf(list).performItemClick(1);
        GiftCardPriceActivity pay = quickPayScreen(nextStarted());
        assertEquals("Quick Pay", pay.getTitle().toString());
        View page = pages(pay).getItem(0).getView();
        ((EditText) page.findViewById(R.id.pin)).setText("1234");
        ((EditText) page.findViewById(R.id.amount_text)).setText("4500");
        assertEquals("$45.00", text(page, R.id.amount_text));
        // the payee's own card is the one charged
        assertTrue(text(page, R.id.card_type_name).startsWith("Garden card"));
        page.findViewById(R.id.next_button).performClick();

        // Payment completes without polling, so the normal wait is enough to see the receipt
        // start.
        assertTrue(TestEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent receipt = nextStarted();
        assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        TransactionDetail paid = new Gson().fromJson(receipt.getStringExtra("transaction"), TransactionDetail.class);
        assertEquals("Rosa's Garden Care", paid.getDescription());
        assertEquals(45.00, paid.getAmount(), 0.001);
        // The whole $45.00 is charged to the card; no ions are applied.
        assertEquals(45.00, paid.getUserPaymentApplied(), 0.001);
        // The attribute helper reads the charged card from the transaction's attribute list.
        assertEquals("MASTERCARD ****4444", attribute(paid, "PAYMENT_IDENTIFIER"));
    }

    @Test
    public void quickPayRowOfAUserWithoutPayeesOpensNothing() {
        MainActivity main = home("ben@example.com");
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.menu_list);
        // Same menu row as quick pay; with no payees the click starts nothing.
        menuRow(main, menu.getAdapter().getItemCount() - 2);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void quickPayOfNothingIsRefused() {
        home();
        // the quick pay screen as the payee list opens it for Ann's one payee
        GiftCardPriceActivity pay = quickPayScreen(new Intent(app, GiftCardPriceActivity.class).putExtra("position", 0));
        View page = pages(pay).getItem(0).getView();
        ((EditText) page.findViewById(R.id.pin)).setText("1234");
        ((EditText) page.findViewById(R.id.amount_text)).setText("0");
        page.findViewById(R.id.next_button).performClick();

        // The toast is waited for, because the check may run after a round trip.
        assertTrue(TestEnv.waitFor(() -> "Invalid Payment Amount".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ receipt

    @Test
    public void historyRowsOpenTheirReceipts() {
        MainActivity main = home();
        menuRow(main, 2);
        ListView history = (ListView) main.findViewById(R.id.activity_list);
        // Three seeded transactions are listed, newest first.
        assertTrue(TestEnv.waitFor(() -> history.getAdapter().getCount() == 3));

        // the newest: a checkout at a merchant with a 15% tip
        ReceiptActivity checkout = receiptOfRow(history, 0);
        assertEquals("at Rose City Burgers", text(checkout, R.id.location_name));
        // 8% of $18.40 is $1.472, which at 1,000 ions per dollar is 1,472 ions.
        assertEquals("1,472 Rewards", text(checkout, R.id.ions_rewarded));
        // The 15% tip on $18.40 is $2.76.
        assertEquals("$2.76", text(checkout, R.id.tip_amount));
        assertEquals("$18.40", text(checkout, R.id.subtotal_amount));
        assertEquals(View.GONE, checkout.findViewById(R.id.ions_spent_layout).getVisibility());
        assertEquals(View.GONE, checkout.findViewById(R.id.previous_giftcard_layout).getVisibility());
        // $18.40 + $2.76 = $21.16; no ions were spent, so nothing is taken off.
        assertEquals("$21.16", text(checkout, R.id.total_amount));
        assertTrue(text(checkout, R.id.payment_name).startsWith("Charged to [VISA ****4242]"));
        // a gift card bought on its own is named by its brand, a payment by its payee
        assertEquals("at Bean There Coffee", text(receiptOfRow(history, 1), R.id.location_name));
        ReceiptActivity payment = receiptOfRow(history, 2);
        assertEquals("at Rosa's Garden Care", text(payment, R.id.location_name));
        // A payment has no tip row at all.
        assertEquals(View.GONE, payment.findViewById(R.id.tip_layout).getVisibility());

        // from the history, OK goes back there
        payment.findViewById(R.id.next_button).performClick();
        // Opened from the history, OK just finishes the receipt and returns to the list.
        assertTrue(payment.isFinishing());
    }

    @Test
    public void receiptOfATransactionWithoutAGratuityShowsNoTip() {
        MainActivity main = home();
        menuRow(main, 2);
        ListView history = (ListView) main.findViewById(R.id.activity_list);
        assertTrue(TestEnv.waitFor(() -> history.getAdapter().getCount() == 3));
        shadowOf(history).performItemClick(2);
        Intent intent = nextStarted();
        // The transaction extra is JSON text, so it is parsed, edited and put back under the same
        // key.
        JsonObject transaction = JsonParser.parseString(intent.getStringExtra("transaction")).getAsJsonObject();
        // An explicit null gratuity is the case checked, not a missing key.
        transaction.add("gratuity", JsonNull.INSTANCE);
        intent.putExtra("transaction", transaction.toString());

        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, intent).setup().get();

        assertEquals(View.GONE, receipt.findViewById(R.id.tip_layout).getVisibility());
        assertEquals(View.GONE, receipt.findViewById(R.id.previous_giftcard_layout).getVisibility());
        // With no tip and no gift card, the total is the amount alone.
        assertEquals("$60.00", text(receipt, R.id.total_amount));
    }

    @Test
    public void receiptAfterACheckoutLeavesOnlyByOkToTheHomeScreen() {
        MainActivity main = home();
        menuRow(main, 2);
        ListView history = (ListView) main.findViewById(R.id.activity_list);
        assertTrue(TestEnv.waitFor(() -> history.getAdapter().getCount() == 3));
        // as a checkout screen opens it: the newest transaction, from a checkout
        shadowOf(history).performItemClick(0);
        // The extra marks the receipt as opened from a checkout, which changes how it can be left.
        Intent intent = nextStarted().putExtra("isfromcheckout", true);
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, intent).setup().get();

        // a stray tap on the receipt does not leave it
        receipt.findViewById(R.id.receipt_layout).performClick();
        assertFalse(receipt.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        receipt.findViewById(R.id.next_button).performClick();
        // OK opens the home screen instead of just finishing.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    /** Ann signed in on the home screen, her user refreshed and the nearby locations listed. */
    private MainActivity home() {
        return home("ann@example.com");
    }

    /** The user signed in (the gift card catalogue loaded) and on the home screen, as above. */
    private MainActivity home(String email) {
        // Signs the user in on the server and the app before the home screen exists.
        TestEnv.signIn(server, email);
        // Marks the tutorial as seen so the home screen opens straight onto Explore.
        app.seenTutorial();
        // The map reference, not its contents, is kept: the wait below compares it with != to see
        // when the app's refresh replaced it.
        HashMap<String, String> signedIn = app.getUserInfo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ready means the user was refreshed and Explore is attached with at least one nearby
        // location listed.
        assertTrue(TestEnv.waitFor(() -> app.getUserInfo() != signedIn
                && explore(main) != null && explore(main).explorePageAdapter.getCount() > 0));
        return main;
    }

    /** Ann's user as the app holds it, with one more payee listed first (one the server does not know). */
    private void givePayees(String name, int entityId) {
        // The user starts from the server's JSON, so all the other fields are the real ones.
        JsonObject user = JsonParser.parseString(server.userJson("ann@example.com")).getAsJsonObject();
        JsonObject extra = new JsonObject();
        extra.addProperty("entity-id", entityId);
        extra.addProperty("name", name);
        // A new array with the extra payee first and the server's list after it, so the server's
        // payees each move down one place.
        JsonArray payees = new JsonArray();
        payees.add(extra);
        payees.addAll(user.getAsJsonArray("payee-list"));
        user.add("payee-list", payees);
        // Only the app's copy changes; the server still does not know the extra payee.
        app.setUser(user.toString());
    }

    /** Taps a side menu row (0 is the header). */
    private static void menuRow(MainActivity main, int position) {
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.menu_list);
        // Scrolling first makes sure a row near the end gets a view holder.
        menu.scrollToPosition(position);
        // 100 ms of looper time lets the scroll and layout run before the holder is looked up.
        idleFor(100);
        // Null means the row at this position has not been laid out yet.
        RecyclerView.ViewHolder row = menu.findViewHolderForLayoutPosition(position);
        assertNotNull("menu row " + position + " is not laid out", row);
        row.itemView.performClick();
        // Runs what the click posted, such as a fragment swap or an activity start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GiftCardPriceActivity quickPayScreen(Intent intent) {
        GiftCardPriceActivity pay = Robolectric.buildActivity(GiftCardPriceActivity.class, intent).setup().get();
        // The screen's REST service is bound asynchronously; the screen can only talk to the
        // server once it is set.
        assertTrue(TestEnv.waitFor(() -> pay._restService != null));
        return pay;
    }

    private ReceiptActivity receiptOfRow(ListView history, int position) {
        // A click on a history row starts the receipt screen with the transaction as an extra.
        shadowOf(history).performItemClick(position);
        Intent intent = nextStarted();
        assertEquals(ReceiptActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ReceiptActivity.class, intent).setup().get();
    }

    private static String attribute(TransactionDetail transaction, String name) {
        for (TransactionAttribute attribute : transaction.getTransactionAttributeList()) {
            // Matches on the enum's name, so the caller passes the constant's name as a string.
            if (attribute.getAttribute().name().equals(name)) {
                return attribute.getValue();
            }
        }
        // Null when the transaction has no attribute of that name.
        return null;
    }

    private static ExploreFragment explore(MainActivity main) {
        // Explore is whatever fragment is in the container, so after navigating away this cast or
        // a null can fail the test.
        return (ExploreFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static List<String> shownNames(ExploreFragment explore) {
        List<String> names = new ArrayList<>();
        // The adapter's items in its own order, which is the order the list shows.
        for (int i = 0; i < explore.explorePageAdapter.getCount(); i++) {
            names.add(((Location) explore.explorePageAdapter.getItem(i)).getName());
        }
        return names;
    }

    /** The online list's row at a position, as the list lays it out. */
    private static View onlineRow(OnlineListRecyclerViewAdapter online, RecyclerView list, int position) {
        // Creates and binds a new holder outside any layout pass, so a row exists for any position
        // without scrolling.
        OnlineListRecyclerViewAdapter.ViewHolder holder = online.onCreateViewHolder(list, 0);
        online.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The list's row at a position, as the list lays it out. */
    private static View row(ExploreFragment explore, int position) {
        // A null convertView makes the adapter inflate a new row each time, with its click
        // listener attached.
        return explore.explorePageAdapter.getView(position, null, explore.locationList);
    }

    private static String text(View view, int id) {
        // Assumes the id is a TextView in the given view; anything else fails with a cast or null
        // exception.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The checkout screen as the Explore row of the named merchant opens it, once the merchant's
     * promos have arrived (the pages are set up again then; these merchants have one promo each).
     */
    private StartCheckoutActivity openCheckout(MainActivity main, String name) {
        ExploreFragment explore = explore(main);
        // The row is found by name, so the list order does not matter here.
        row(explore, shownNames(explore).indexOf(name)).performClick();
        Intent intent = nextStarted();
        assertEquals(StartCheckoutActivity.class.getName(), intent.getComponent().getClassName());
        return checkoutScreen(intent);
    }

    private static StartCheckoutActivity checkoutScreen(Intent intent) {
        StartCheckoutActivity checkout = Robolectric.buildActivity(StartCheckoutActivity.class, intent).setup().get();
        // Waits for the three pages (promo, checkout, details), which exist only after the promos
        // arrive and the pages are rebuilt.
        assertTrue(TestEnv.waitFor(() -> pages(checkout).getCount() == 3));
        return checkout;
    }

    private static FragmentPagerAdapter pages(Activity activity) {
        // The same pager id serves the checkout and price screens.
        return (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.location_detail_view_pager)).getAdapter();
    }

    private static StartCheckoutFragment checkoutPage(StartCheckoutActivity checkout) {
        // Searched by type because the pager gives its fragments generated tags.
        for (Fragment fragment : checkout.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StartCheckoutFragment) {
                return (StartCheckoutFragment) fragment;
            }
        }
        // An AssertionError, so a missing page fails the test instead of returning null.
        throw new AssertionError("no checkout page");
    }

    /** The three digits once the server's code is shown. */
    private static String waitForCode(StartCheckoutFragment page) {
        TextView code = (TextView) page.getView().findViewById(R.id.three_digit_code);
        // Three digits replace the placeholder once the server's code arrives.
        assertTrue(TestEnv.waitFor(() -> code.getText().toString().matches("[0-9]{3}")));
        return code.getText().toString();
    }

    private static Location locationNamed(MainActivity main, String name) {
        ExploreFragment explore = explore(main);
        // Returns the adapter's own object, so changes to it are seen by whatever else reads the
        // list.
        return (Location) explore.explorePageAdapter.getItem(shownNames(explore).indexOf(name));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the app's clock run forward (timers, animations, delayed posts). */
    private static void idleFor(long millis) {
        // Moves only the main looper's clock, not real time, so network replies still need pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the app's clock run (100 ms steps, each given 20 ms of real time for replies) until the
     * condition holds; false after 20 s of app time.
     */
    private static boolean runClockUntil(BooleanSupplier condition) {
        // At most 200 steps of 100 ms, which is 20 s of looper time and about 4 s of real sleep.
        for (int step = 0; step < 200; step++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            idleFor(100);
            // Real time lets replies on other threads arrive and post their results before the
            // next check.
            pause(20);
        }
        // One last check after the final step.
        return condition.getAsBoolean();
    }

    private static void runClockFor(long millis) {
        runClockUntil(new BooleanSupplier() {
            // 100 ms steps: 4000 ms gives 40 steps; anything under 100 ms gives none.
            final long steps = millis / 100;
            long done = 0;

            @Override
            public boolean getAsBoolean() {
                // False for the first `steps` calls and true on the next, so exactly `steps`
                // idleFor(100) calls run before runClockUntil returns. For 4000: calls with done 0
                // to 39 are false, and the call with done 40 is true.
                return done++ >= steps;
            }
        });
    }

    /** Waits a while in real time for replies in flight, running what they post. */
    private static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Runs each reply's posted callbacks as they arrive, not all at the end.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns early, so the wait may be shorter than
                // asked.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static GoogleMap map(Fragment page) {
        // An array lets the lambda hand the map back out.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Returns whatever the callback has delivered by the time waitFor returns.
        TestEnv.waitFor(() -> map[0] != null);
        return map[0];
    }

    private static StreetViewPanorama panorama(Fragment page) {
        final StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        ((SupportStreetViewPanoramaFragment) page.getChildFragmentManager().findFragmentById(R.id.streetviewpanorama))
                .getStreetViewPanoramaAsync(p -> panorama[0] = p);
        // The panorama counts as ready only once it has a location, not just an instance.
        TestEnv.waitFor(() -> panorama[0] != null && panorama[0].getLocation() != null);
        return panorama[0];
    }

    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        // Consumes the intent, so each call returns the next start in order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    private static GoogleMap map(Activity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        // The search screen hosts its map in the activity's own fragment manager, unlike the
        // details page.
        SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(m -> map[0] = m);
        TestEnv.waitFor(() -> map[0] != null);
        return map[0];
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        // Titles in the map's marker order.
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        // Fails with the titles that are on the map, so a wrong filter shows up in the failure
        // message.
        throw new AssertionError("no marker " + title + " among " + titles(map));
    }
}
