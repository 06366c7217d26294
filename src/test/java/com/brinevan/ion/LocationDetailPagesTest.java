/*
 * Robolectric tests of StartCheckoutActivity's ViewPager for one merchant location built here as
 * JSON. checkout creates the activity with that location in its intent. shown starts it and waits
 * until the pager adapter reports a data change, taken as the promo list's arrival, and pages
 * returns that adapter. The hours test opens the hours dialog from the last page. The promo test
 * sends a second promo list straight to the app's checkout handler, then checks the page order and
 * that each page's view sits in the pager.
 */
package com.brinevan.ion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brinevan.ion.activities.StartCheckoutActivity;
import com.brinevan.ion.fragments.LocationDetailPageFragment;
import com.brinevan.ion.fragments.StartCheckoutFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import apistub.ApiServer;

/**
 * The pages of a merchant's checkout screen: promo pages put in front of the checkout
 * page, and the location page's opening hours. The merchant is the seeded food truck, whose
 * location is given here with hours made for the test.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDetailPagesTest {
    /**
     * Millisecond times: one already past, used as a begin date and as the active time, and one
     * far ahead. A promo's end date decides whether it is current.
     */
    private static final long YEAR_2024 = 1704067200000L;
    private static final long YEAR_2100 = 4102444800000L;

    private IonRewards app;

    @Before
    public void setUp() {
        ApiServer server = TestEnv.start();
        app = TestEnv.app();
        TestEnv.signIn(server, "ann@example.com");
    }

    @After
    public void tearDown() {
        TestEnv.settle();
    }

    @Test
    public void hoursShowNoonMidnightSplitClosedAndUnavailableDays() {
        // Hours are seconds since midnight. 43200 to 86400 is noon to midnight, and 25200-41400
        // with 61200-75600 gives two spans in one day. 0 to 45000 starts at midnight. A day with a
        // close time but no open time shows as unavailable.
        String hours = "["
                + day(43200, 86400, "monday", "tuesday") + ","
                + "{\"open\":25200,\"close\":41400,\"open-2\":61200,\"close-2\":75600," + days("wednesday") + "},"
                + day(0, 45000, "thursday") + ","
                + "{\"close\":64800," + days("friday") + "}]";
        StartCheckoutActivity checkout = shown(checkout(hours));
        FragmentPagerAdapter pages = pages(checkout);

        // The last page is the location page, and its hours image opens the dialog checked below.
        pages.getItem(pages.getCount() - 1).getView().findViewById(R.id.hours_image).performClick();

        View dialog = checkout.materialDialog.getCustomView();
        assertEquals("12:00 pm - 12:00 am", text(dialog, R.id.monday_hours));
        assertEquals("12:00 pm - 12:00 am", text(dialog, R.id.tuesday_hours));
        assertEquals("7:00 am - 11:30 am\n5:00 pm - 9:00 pm", text(dialog, R.id.wednesday_hours));
        assertEquals("12:00 am - 12:30 pm", text(dialog, R.id.thursday_hours));
        assertEquals("Unavailable", text(dialog, R.id.friday_hours));
        // Days whose flag is false in every entry show as Closed.
        assertEquals("Closed", text(dialog, R.id.saturday_hours));
        assertEquals("Closed", text(dialog, R.id.sunday_hours));
    }

    @Test
    public void currentPromosComeBeforeTheCheckoutPageLastFirstAndTheCheckoutStaysShown() {
        // the merchant's own (empty) promo list arrives first
        StartCheckoutActivity checkout = shown(checkout("[]"));
        FragmentPagerAdapter pages = pages(checkout);

        // then a promo list with an ended promo between two current ones, as the server would send it
        String promos = "[" + promo(201, "Taco Tuesday", YEAR_2100) + "," + promo(202, "Cinco de Mayo", YEAR_2024 + 1000)
                + "," + promo(203, "Free horchata", YEAR_2100) + "]";
        // Delivers the list as a success reply, using the message id and response key a server
        // reply would carry. The main looper then runs so the reply is handled.
        Message reply = app.getCurrentCheckoutHandler().obtainMessage(R.id.ion_promos_success);
        reply.getData().putString("response", promos);
        reply.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) checkout.findViewById(R.id.location_detail_view_pager);
        // The ended promo 202 is dropped, leaving two promo pages, the checkout page and the
        // location page.
        assertEquals(4, pages.getCount());
        // The promos were sent as 201 then 203, and the pages show them in reverse.
        assertEquals("Free horchata", text(pages.getItem(0).getView(), R.id.name));
        assertEquals("Taco Tuesday", text(pages.getItem(1).getView(), R.id.name));
        assertTrue(pages.getItem(2) instanceof StartCheckoutFragment);
        assertTrue(pages.getItem(3) instanceof LocationDetailPageFragment);
        // The pager stays on the checkout page, which is now at index 2 after the two promos.
        assertEquals(2, pager.getCurrentItem());
        // each page shows its own fragment
        for (int i = 0; i < pages.getCount(); i++) {
            Fragment page = pages.getItem(i);
            assertTrue("page " + i + " is not shown", page.isAdded() && page.getView() != null);
            // The pager being each view's parent shows that every fragment's view is the one
            // attached at its position.
            assertSame(pager, page.getView().getParent());
        }
    }

    /** The checkout screen of the food truck with the given hours, created (service bound) but not started. */
    private ActivityController<StartCheckoutActivity> checkout(String hours) {
        // One location, with entity-id 14: the same id the promos give as merchant-id.
        String location = "{\"location-id\":5,\"entity-id\":14,\"name\":\"Alberta Street Tacos\","
                + "\"description\":\"Food truck: tacos, burritos and aguas frescas.\",\"latitude\":45.559,\"longitude\":-122.645,"
                + "\"phone\":\"(503) 555-0185\",\"address\":\"1500 NE Alberta St\",\"city\":\"Portland\",\"state\":\"OR\","
                + "\"category-id-list\":[1],\"giftcard-id-list\":[],\"rewards-base-rate\":0.06,\"gratuity-accepted\":true,"
                + "\"location-type\":{\"id\":2,\"name\":\"MOBILE\",\"label\":\"Mobile\"},"
                + "\"location-hours-list\":" + hours + "}";
        Intent intent = new Intent(app, StartCheckoutActivity.class);
        intent.putExtra("ions", 0);
        intent.putExtra("location", location);
        // Only create runs here, so shown can register its observer before the later lifecycle
        // steps.
        return Robolectric.buildActivity(StartCheckoutActivity.class, intent).create();
    }

    /** The screen shown, once the merchant's promo list from the server has set up its pages. */
    private static StartCheckoutActivity shown(ActivityController<StartCheckoutActivity> controller) {
        // A one-element array, because the anonymous observer can only capture effectively final
        // locals but must still record the change.
        final boolean[] promosArrived = {false};
        pages(controller.get()).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                promosArrived[0] = true;
            }
        });
        // Runs the lifecycle through to a visible window; any data change from then on marks the
        // promo list's arrival.
        controller.start().postCreate(null).resume().visible();
        assertTrue(TestEnv.waitFor(() -> promosArrived[0]));
        return controller.get();
    }

    private static FragmentPagerAdapter pages(StartCheckoutActivity checkout) {
        return (FragmentPagerAdapter) ((ViewPager) checkout.findViewById(R.id.location_detail_view_pager)).getAdapter();
    }

    private static String day(int open, int close, String... openDays) {
        // One hours entry: open and close seconds, followed by the seven day flags.
        return "{\"open\":" + open + ",\"close\":" + close + "," + days(openDays) + "}";
    }

    /** All seven day flags, true for the given days. */
    private static String days(String... openDays) {
        StringBuilder json = new StringBuilder();
        for (String day : new String[] {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"}) {
            // A comma goes before every flag but the first. Example: days("friday") gives
            // "monday":false, ... "friday":true, ... "sunday":false.
            json.append(json.length() == 0 ? "" : ",").append('"').append(day).append("\":")
                    .append(Arrays.asList(openDays).contains(day));
        }
        return json.toString();
    }

    private static String promo(int id, String title, long endDate) {
        // Each promo has one date range, from YEAR_2024 to endDate, and approval status 1.
        return "{\"promo-id\":" + id + ",\"merchant-id\":14,\"title\":\"" + title + "\",\"price\":\"$5.00\","
                + "\"terms\":\"One per visit.\",\"approval-status-id\":1,\"active\":" + YEAR_2024 + ","
                + "\"promo-date-list\":[{\"begin-date\":" + YEAR_2024 + ",\"end-date\":" + endDate + "}]}";
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
