/*
 * Drives the app's home screen and the screens reached from it through Robolectric against a local
 * API stub, checking both what the screen shows and what the stub server then holds. Each test
 * gets a fresh server in setUp, signs a user in and builds MainActivity through home, then reaches
 * screens through the side menu with tapMenu, which opens the drawer, taps a row and waits for the
 * drawer to slide shut. Network replies and list layout arrive on the main looper, so most checks
 * run through until, which advances the looper a frame at a time until a condition holds or 15
 * seconds pass. The dialog, toast and started-activity helpers read the latest item Robolectric's
 * shadows recorded, so each check must come right after the action it observes. Server state is
 * read back as JSON through user and donatingTo.
 */
package com.brinevan.ion.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brinevan.ion.R;
import com.brinevan.ion.TestEnv;
import com.brinevan.ion.activities.ConnectionActivity;
import com.brinevan.ion.activities.FirstDonateActivity;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.activities.PayeeListActivity;
import com.brinevan.ion.activities.ReceiptActivity;
import com.brinevan.ion.activities.RewardsOptionsActivity;
import com.brinevan.ion.activities.SplashActivity;
import com.brinevan.ion.activities.TutorialActivity;
import com.brinevan.ion.activities.WebViewActivity;
import com.brinevan.ion.adapters.SearchViewAdapter;
import com.brinevan.ion.models.TitleAndURL;
import com.desk.android.sdk.activity.ContactUsActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * Home screen jobs: tutorial, home screen with side menu, header and back stack,
 * history, connections, donate, settings, support, rewards options
 * and web pages.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The API stub for the current test, replaced in every setUp; user and donatingTo read its
     * JSON, and some tests seed it directly (donate) or read its outbox.
     */
    private ApiServer server;

    /**
     * Runs before each test, so every test starts against a new stub returned by TestEnv.start.
     */
    @Before
    public void setUp() {
        server = TestEnv.start();
    }

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        TestEnv.settle();
    }

    // ================================================================ helpers

    /** The user signed in (tutorial seen unless asked) and the home screen opened as a login opens it. */
    private MainActivity home(String email, boolean tutorialSeen) {
        // The user is signed in before the activity is built, because MainActivity reads the
        // signed-in user as it starts; without one it goes to the start screen, as
        // homeWithoutASignedInUserGoesBackToTheStartScreen shows.
        TestEnv.signIn(server, email);
        // When the tutorial is left unseen, the first home visit starts TutorialActivity, which
        // the tutorial tests then read with getNextStartedActivity.
        if (tutorialSeen) {
            TestEnv.app().seenTutorial();
        }
        Intent intent = new Intent(TestEnv.app(), MainActivity.class);
        // The from_login extra is set as the login screen sets it; the no-user test builds
        // MainActivity without it.
        intent.putExtra(TestEnv.app().getString(R.string.from_login), true);
        // setup takes the activity through create, start and resume; visible attaches its window
        // so views get a size and lists lay out rows, which row, drawn and settle depend on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // Returns only once _restService is set, because pay, sendProfilePic, ionLogging and the
        // other direct service calls would otherwise hit null.
        assertTrue(until(() -> main._restService != null));
        return main;
    }

    /**
     * The default user has already seen the tutorial, so nothing is started over the home screen
     * and it stays in front.
     */
    private MainActivity home() {
        return home("ann@example.com", true);
    }

    /** Runs the main looper a frame at a time (so lists lay out) until the condition holds; false after 15 s. */
    private static boolean until(BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time: idleFor advances the paused looper's
        // own clock, so real time is what bounds the wait for replies posted from other threads.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each 16 ms step is about one frame, so pending layouts and animations run between
            // checks; a condition met after 40 ms of looper time is seen on the third pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The short real sleep gives background work, such as requests to the stub, time
                // to post its replies to the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait gives up, so an interrupted test
                // fails at its assertTrue instead of looping on.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Opens the side menu with the toolbar's menu button and returns the menu once it is open. */
    private static RecyclerView openMenu(MainActivity main) {
        ArrayList<View> buttons = new ArrayList<>();
        // The toolbar's button is found by its content description; the first match is taken, so
        // any other view described as "Menu" earlier in the hierarchy would be clicked instead.
        main.getWindow().getDecorView().findViewsWithText(buttons, "Menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        // The click only starts the slide; settle advances frames until the drawer reports open,
        // and the assertion fails at once if it never does.
        settle(main, true);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        return (RecyclerView) main.findViewById(R.id.menu_list);
    }

    /** Lets the side menu finish sliding open or shut: it moves while the screen is drawn. */
    private static void settle(MainActivity main, boolean open) {
        // The menu is returned only after the drawer is fully open, so its rows are laid out and
        // can be searched.
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor's size, so the decor must already be laid out; a zero width
        // or height makes createBitmap throw, which visible in home prevents.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 60 frames of 16 ms, about one second of looper time; opening stops once
        // isDrawerOpen is true, and closing waits on isDrawerVisible, which stays true while any
        // part of the drawer is on screen.
        for (int i = 0; i < 60 && (open ? !drawer.isDrawerOpen(GravityCompat.START) : drawer.isDrawerVisible(GravityCompat.START)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Idling alone does not move the drawer; drawing the decor each frame is what lets the
            // drawer step toward its end position.
            decor.draw(canvas);
        }
        // A final idle runs whatever was left queued when the loop ended, so callers see the state
        // after the slide.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The side menu row that shows this text, scrolling the menu to its end when the row is below. */
    private static View menuRow(MainActivity main, String title) {
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.menu_list);
        // Waits up to 15 s for the title among the rows laid out; only if it never appears does
        // the menu jump to its last item, so a row near the bottom costs a full wait before the
        // scroll, and row then waits again.
        if (!until(() -> texts(menu).contains(title))) {
            // Scrolling to the last item brings the bottom rows into view; the row sought must be
            // either among the first rows shown or among the last.
            menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        }
        return row(menu, title);
    }

    /** Opens the side menu and taps the row that shows this text. */
    private static void tapMenu(MainActivity main, String title) {
        openMenu(main);
        // The tapped row is expected to close the drawer; settle with false then waits until it is
        // off screen, so the title and views read next belong to the new screen.
        menuRow(main, title).performClick();
        settle(main, false);
    }

    /** The child of this list whose texts include this text. */
    private static View row(ViewGroup list, String text) {
        // The failure message lists every visible text, so a failed lookup shows what the list
        // held instead.
        assertTrue(text + " not in " + texts(list), until(() -> texts(list).contains(text)));
        // Only direct children are searched, so the returned view is the whole row, which is what
        // a click on a list item needs, even when the text sits in a nested view.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Reached only if the text disappeared between the wait and the search.
        throw new AssertionError();
    }

    /** The texts shown by this view and its children. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Invisible and gone views are skipped together with their children, so hidden labels such
        // as an empty-list notice do not count as shown.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank text views do not fill the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The view as the screen draws it. */
    private static Bitmap drawn(View view) {
        // The view must already be laid out; tests compare two of these bitmaps with sameAs to
        // tell two icons apart by their pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The shown fragment's texts. */
    private static List<String> screen(MainActivity main) {
        // Only the fragment container is read, so the side menu's texts are never counted as
        // screen content.
        return texts(main.findViewById(R.id.fragment_container));
    }

    /**
     * The id is looked up inside the fragment container only, so a view with the same id elsewhere
     * is not picked; returns null when the shown screen has no such view.
     */
    private static <T extends View> T onScreen(MainActivity main, int id) {
        return main.findViewById(R.id.fragment_container).findViewById(id);
    }

    /** The class name of the next activity this one started, or null. */
    private static String started(Activity activity) {
        // peek leaves the intent queued, so it can be called over and over inside until;
        // getNextStartedActivity, used elsewhere, removes the intent, so a later started returns
        // the next one or null.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static MaterialDialog dialog() {
        // The latest dialog Robolectric recorded, cast to MaterialDialog; if a dialog of another
        // type was shown last, the cast fails.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog, after its content was checked to be this text. */
    private static void answer(String content, DialogAction button) {
        assertTrue(until(() -> dialog() != null && dialog().isShowing()));
        // The content is compared in full, so each call also asserts the exact wording of the
        // question.
        assertEquals(content, dialog().getContentView().getText().toString());
        dialog().getActionButton(button).performClick();
        // Idling lets the button's callback run, and any request it sends start, before the
        // caller's next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean toastIs(String text) {
        // Only the latest toast is read, so a leftover toast from an earlier step with the same
        // text would satisfy the wait at once.
        return until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private JsonObject user(String email) {
        // Parses the stub's current JSON for this user on every call, so checks inside until see
        // server changes as they happen.
        return JsonParser.parseString(server.userJson(email)).getAsJsonObject();
    }

    /** The entity the user's rewards now go to on the server, or null. */
    private String donatingTo(String email) {
        JsonObject user = user(email);
        // The entity id as a string, for example "50" once chooseAFundThenStopSupportingIt has
        // chosen its fund; a user without a donation-summary key gives null.
        return user.has("donation-summary") ? user.getAsJsonObject("donation-summary").get("entity-id").getAsString() : null;
    }

    // ================================================================ home screen

    /** The header shows the signed-in user, each menu row shows its screen, and Back walks them. */
    @Test
    public void homeShowsHeaderAndMenuAndBackWalksTheShownScreens() {
        MainActivity main = home();
        // Nothing is pending once the first locations are in: no slow network notice comes.
        assertTrue(until(() -> TestEnv.app().getLocationsResponse() != null));
        // Eleven seconds of looper time run any timer scheduled within that span, so a notice
        // queued by one would have shown as a toast by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(ShadowToast.getTextOfLatestToast());
        RecyclerView menu = openMenu(main);
        assertTrue(until(() -> texts(menu).contains("Ann Lee")));
        List<String> menuTexts = texts(menu);
        // The header's name, e-mail and point balance, the balance written with a grouping comma,
        // then the menu titles near the top.
        for (String shown : new String[]{"ann@example.com", "12,500", "Explore", "Activity", "Friends", "eGift Cards",
                "DONATE", "Settings"}) {
            assertTrue(shown + " in " + menuTexts, menuTexts.contains(shown));
        }
        // Further down: the last titles, then quick pay to the first payee.
        menuRow(main, "Rosa's Garden Care");
        menuTexts = texts(menu);
        for (String shown : new String[]{"Help", "Rewards Options", "QUICK PAY"}) {
            assertTrue(shown + " in " + menuTexts, menuTexts.contains(shown));
        }
        assertEquals("Explore", main.getTitle().toString());

        // The menu is already open here, so the row is tapped directly instead of through tapMenu.
        menuRow(main, "Settings").performClick();
        settle(main, false);
        assertEquals("Settings", main.getTitle().toString());
        assertTrue(screen(main).contains("Ann Lee"));
        tapMenu(main, "Help");
        assertEquals("Help", main.getTitle().toString());
        assertTrue(until(() -> screen(main).contains("Learn More")));

        // Back walks the shown screens in reverse: Help, then Settings, then Explore; one more
        // Back on Explore finishes the activity.
        main.onBackPressed();
        assertEquals("Settings", main.getTitle().toString());
        main.onBackPressed();
        assertEquals("Explore", main.getTitle().toString());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** A profile picture the user adds after the side menu was drawn shows in its header. */
    @Test
    public void menuHeaderShowsAProfilePictureAddedLater() {
        MainActivity main = home();
        RecyclerView menu = openMenu(main);
        assertTrue(until(() -> texts(menu).contains("Ann Lee")));
        // An 8 by 8 blank bitmap is uploaded through the app's own service; waiting for
        // image-profile-url on the server makes sure the upload landed before refreshUser reads
        // the user again.
        main._restService.sendProfilePic(main, new Handler(Looper.getMainLooper()), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertTrue(until(() -> user("ann@example.com").has("image-profile-url")));
        main.refreshUser();
        // The header's image view turns visible after refreshUser, so the already drawn menu
        // updates its header from the refreshed user.
        assertTrue(until(() -> menu.findViewById(R.id.profile_image).getVisibility() == View.VISIBLE));
    }

    /** Back closes an open side menu before it leaves the shown screen; quick pay opens the payee list. */
    @Test
    public void backClosesTheMenuFirstAndQuickPayOpensThePayees() {
        MainActivity main = home();
        tapMenu(main, "Help");
        openMenu(main);
        // With the drawer open over Help, Back must only close the drawer; the title staying Help
        // shows the screen was not popped.
        main.onBackPressed();
        settle(main, false);
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals("Help", main.getTitle().toString());

        tapMenu(main, "QUICK PAY");
        // Quick pay starts another activity instead of switching the shown screen, so the title
        // stays Help.
        assertEquals(PayeeListActivity.class.getName(), started(main));
        assertEquals("Help", main.getTitle().toString());
    }

    /** Mistake: the home screen opened with no signed-in user sends the user back to the start screen. */
    @Test
    public void homeWithoutASignedInUserGoesBackToTheStartScreen() {
        // Built with no signed-in user and without the from_login extra.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK is required, so the start screen replaces the whole task instead of sitting
        // above the home screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
    }

    /** Rule (FragmentNode): Back keeps the first screen and the 18 latest ones, however many were shown. */
    @Test
    public void backStackKeepsTheFirstScreenAndTheLatestOnes() {
        MainActivity main = home();
        RecyclerView menu = openMenu(main);
        // Explore, then 24 screens: Settings, Help, Settings, ... (the last one is Help). The menu
        // is not drawn again between the taps, so it stays where it is.
        for (int i = 0; i < 24; i++) {
            // Even i taps Settings and odd i taps Help, so the last tap, at i = 23, shows Help.
            row(menu, i % 2 == 0 ? "Settings" : "Help").performClick();
        }
        settle(main, false);
        assertEquals("Help", main.getTitle().toString());
        // With 25 screens shown (Explore and 24 more), the stack keeps Explore and the 18 latest,
        // the last of them current; 17 Backs walk through the other 17 without reaching Explore.
        for (int i = 0; i < 17; i++) {
            main.onBackPressed();
            assertNotEquals("Back " + (i + 1), "Explore", main.getTitle().toString());
        }
        // The 18th Back lands on Explore, and the next one finishes the activity, so exactly 19
        // entries were kept.
        main.onBackPressed();
        assertEquals("Explore", main.getTitle().toString());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // ================================================================ tutorial

    /** The first home visit opens the tutorial; its pages close with the button, which says Done on the last. */
    @Test
    public void firstHomeVisitShowsTheTutorial() {
        MainActivity main = home("ann@example.com", false);
        // The intent is taken off the queue here and reused to build the tutorial activity, as the
        // system would start it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().visible().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_view_pager);
        TextView button = tutorial.findViewById(R.id.button);
        // Seven pages; the button reads Close on every page but the last.
        assertEquals(7, pager.getAdapter().getCount());
        assertTrue(until(() -> texts(pager).contains("Welcome to the\nMobile Rewards Marketplace")));
        assertEquals("Close", button.getText().toString());
        // The next control is found by its place, as the first child of the button's parent, not
        // by an id.
        View next = ((ViewGroup) button.getParent()).getChildAt(0);
        next.performClick();
        next.performClick();
        // Two taps on next move from page 0 to page 2.
        assertEquals(2, pager.getCurrentItem());
        // Jumping to index 6, the last of the seven pages, turns the button's text to Done.
        pager.setCurrentItem(6);
        assertTrue(until(() -> texts(pager).contains("Your Receipt")));
        assertEquals("Done", button.getText().toString());
        button.performClick();
        assertTrue(tutorial.isFinishing());
    }

    /** Rule: the tutorial opens by itself once per user; later visits leave it to Help. */
    @Test
    public void tutorialOpensByItselfOnlyOnce() {
        MainActivity first = home("ann@example.com", false);
        // The first visit, with the tutorial unseen, starts the tutorial; the app records it as
        // seen during that visit.
        assertEquals(TutorialActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        Intent intent = new Intent(TestEnv.app(), MainActivity.class);
        intent.putExtra(TestEnv.app().getString(R.string.from_login), true);
        // A second home visit with no new sign-in starts nothing, because the seen mark from the
        // first visit was kept.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertNull(started(again));
    }

    // ================================================================ history

    /** Ann pays her payee count times ($1, $2, ...) through the app's service. */
    private static void pay(MainActivity main, int count) {
        // Replies are counted on the main looper; each payment waits for its own reply before the
        // next is sent, so the server gets them in order, the last being the largest.
        AtomicInteger replies = new AtomicInteger();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.incrementAndGet();
            }
        };
        for (int i = 1; i <= count; i++) {
            // The i-th payment's amount is i as a double, so after pay(main, 20) the newest
            // payment is $20.00.
            main._restService.quickPay(main, handler, 5, (double) i, 0);
            // A final copy of i for the lambda below.
            final int sent = i;
            assertTrue(until(() -> replies.get() == sent));
        }
    }

    private static void scrollToEnd(ListView list) {
        // setSelection jumps to the last row; the result of the wait is not asserted, since
        // callers check the count or the rows themselves.
        list.setSelection(list.getAdapter().getCount() - 1);
        until(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
    }

    /** The history comes a page at a time as the list reaches its end; a row opens its receipt. */
    @Test
    public void historyPagesInAsTheListEndsAndARowOpensItsReceipt() {
        MainActivity main = home();
        pay(main, 20);
        tapMenu(main, "Activity");
        assertEquals("Activity", main.getTitle().toString());
        ListView list = onScreen(main, R.id.activity_list);
        // The first page holds the 20 new payments, newest first, so row 0 is the $20.00 one.
        assertTrue(until(() -> list.getAdapter().getCount() == 20));
        assertTrue(texts(list.getChildAt(0)).contains("$20.00"));
        assertTrue(texts(list.getChildAt(0)).contains("Rosa's Garden Care"));

        // Reaching the end asks for the next page, and the seeded transactions bring the count
        // from 20 to 23.
        scrollToEnd(list);
        assertTrue(until(() -> list.getAdapter().getCount() == 23));
        // Reaching the end again asks once more; the count then staying at 23 shows the paging
        // stopped.
        scrollToEnd(list);
        // The oldest of the seeded history: a payment of $60.00 to the same payee.
        assertTrue(texts(list.getChildAt(list.getChildCount() - 1)).contains("$60.00"));
        // A page with nothing more ends the paging.
        assertTrue(until(() -> !((SwipeRefreshLayout) onScreen(main, R.id.activitySwipeRefresh)).isRefreshing()));
        assertEquals(23, list.getAdapter().getCount());

        // Back to the top so child 0 is position 0; performItemClick with position 0 and id 0
        // opens the newest payment's receipt.
        list.setSelection(0);
        until(() -> list.getFirstVisiblePosition() == 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent receipt = shadowOf(main).getNextStartedActivity();
        assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        // The transaction travels as a JSON string extra named transaction, parsed back here to
        // check its description and amount.
        JsonObject transaction = JsonParser.parseString(receipt.getStringExtra("transaction")).getAsJsonObject();
        assertEquals("Rosa's Garden Care", transaction.get("description").getAsString());
        assertEquals(20.0, transaction.get("amount").getAsDouble(), 0.001);
    }

    /** A first page of donations only, which the list leaves out, is followed by the older rows. */
    @Test
    public void historyGoesOnPastAPageOfDonations() {
        MainActivity main = home();
        // Twenty donations are added on the server directly, so the newest page of history holds
        // donations only.
        for (int i = 0; i < 20; i++) {
            server.donate("ann@example.com", 1);
        }
        tapMenu(main, "Activity");
        ListView list = onScreen(main, R.id.activity_list);
        // Ann's three seeded transactions.
        assertTrue(until(() -> list.getAdapter().getCount() == 3));
        // The empty notice must not show, although the first page gave no rows of its own.
        assertFalse(screen(main).contains("You have no history yet."));
    }

    /** Mistake: a user with no history yet is told so. */
    @Test
    public void emptyHistoryIsToldSo() {
        // The second seeded user, who has no history.
        MainActivity main = home("ben@example.com", true);
        tapMenu(main, "Activity");
        assertTrue(until(() -> screen(main).contains("You have no history yet.")));
        // The adapter holds no rows when the notice shows.
        assertEquals(0, ((ListView) onScreen(main, R.id.activity_list)).getAdapter().getCount());
    }

    // ================================================================ connections

    private ListView friends(MainActivity main) {
        // Opens Friends from the menu and returns its list, looked up inside the shown screen.
        tapMenu(main, "Friends");
        return onScreen(main, R.id.connection_page_list);
    }

    /** Requests and friends are listed; accepting a request makes the sender a friend on the server. */
    @Test
    public void friendRequestAcceptedMakesAFriend() {
        MainActivity main = home();
        ListView list = friends(main);
        assertEquals("Friends", main.getTitle().toString());
        assertTrue(until(() -> texts(list).contains("Cara Diaz")));
        List<String> shown = texts(list);
        // The "Friend Requests" header must be the first visible text, the request above the
        // "Friends" header and the friend below it.
        assertEquals(shown.toString(), 0, shown.indexOf("Friend Requests"));
        assertTrue(shown.indexOf("Cara Diaz") < shown.indexOf("Friends"));
        assertTrue(shown.indexOf("Friends") < shown.indexOf("Ben Ortiz"));

        // Tapping a request opens a dialog; idle lets it show before its title is read.
        row(list, "Cara Diaz").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ION Friend Request", dialog().getTitleView().getText().toString());
        answer("Cara Diaz would like to be friends.", DialogAction.POSITIVE);
        assertTrue(until(() -> !texts(list).contains("Friend Requests")));
        // The list is the server's answer after the acceptance: both are friends now.
        assertTrue(until(() -> texts(list).containsAll(List.of("Cara Diaz", "Ben Ortiz"))));
        // The app's own stored connections agree: two active ones after the acceptance.
        assertEquals(2, TestEnv.app().getActiveUserConnections().size());
    }

    /** A declined request is gone; a long press on a friend asks before removing and opens nothing. */
    @Test
    public void declineAndRemoveTakeConnectionsAway() {
        MainActivity main = home();
        ListView list = friends(main);
        row(list, "Cara Diaz").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining uses the dialog's NEGATIVE action; the request row then leaves the list.
        answer("Cara Diaz would like to be friends.", DialogAction.NEGATIVE);
        assertTrue(until(() -> !texts(list).contains("Cara Diaz")));

        // A long press: down, held past the long-press time, up.
        View ben = row(list, "Ben Ortiz");
        // Both events share one down time, and the looper is idled past the long-press timeout
        // between them, so the long-press callback runs before the up arrives.
        long down = SystemClock.uptimeMillis();
        ben.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        ben.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A long press must not open the friend's page as a tap does.
        assertNull(started(main));
        answer("Remove Ben Ortiz from your friends?", DialogAction.POSITIVE);
        // Either the empty notice or the app's emptied connections ends the wait; the assertion
        // after it requires the app's list to be empty in any case.
        assertTrue(until(() -> texts(list).contains("You have no friends yet.")
                || TestEnv.app().getUserConnections() != null && TestEnv.app().getUserConnections().isEmpty()));
        assertTrue(TestEnv.app().getUserConnections().isEmpty());
    }

    /** Tapping a friend opens the friend's page with that friend. */
    @Test
    public void tappingAFriendOpensTheFriendsPage() {
        MainActivity main = home();
        ListView list = friends(main);
        row(list, "Ben Ortiz").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConnectionActivity.class.getName(), intent.getComponent().getClassName());
        // getIntExtra returns the default 0 when the extra is missing, so any other value shows
        // the friend's id was sent.
        assertEquals(13, intent.getIntExtra("connectionId", 0));

        ConnectionActivity page = Robolectric.buildActivity(ConnectionActivity.class, intent).setup().visible().get();
        // The page's title is the friend's first name only, while the content shows the full name.
        assertEquals("Ben", page.getTitle().toString());
        assertTrue(until(() -> texts(page.findViewById(android.R.id.content)).contains("Ben Ortiz")));
    }

    private static SearchView search(MainActivity main) {
        // The search item is read from the options menu Robolectric recorded for the activity; it
        // must be visible on Friends, and expandActionView makes the SearchView live before a
        // query is submitted.
        MenuItem item = shadowOf(main).getOptionsMenu().findItem(R.id.search_menu_item);
        assertTrue(item.isVisible());
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    /** A phone number typed in the Friends search is sent an invite; an e-mail gets a friend request. */
    @Test
    public void searchInvitesAPhoneAndRequestsAnEmail() {
        MainActivity main = home();
        friends(main);
        // setQuery with submit true runs the query-submit listener, as pressing search would.
        search(main).setQuery("(503) 555-0100", true);
        assertTrue(toastIs("Invite sent."));
        // The stub's outbox records the invite with the number reduced to its digits.
        assertTrue(server.outbox().contains("sms 5035550100 invite from ann@example.com"));

        // An e-mail with no matching user gets a toast and no request; a short string of digits is
        // taken as neither a number nor an e-mail.
        search(main).setQuery("dan@example.com", true);
        assertTrue(toastIs("No user found with that e-mail"));
        search(main).setQuery("12345", true);
        assertTrue(toastIs("Enter an email address or a mobile number."));
        // Only the phone invite reached the outbox.
        assertEquals(1, server.outbox().size());
    }

    // ================================================================ donate

    private ListView donate(MainActivity main) {
        tapMenu(main, "DONATE");
        ListView list = onScreen(main, R.id.foundation_list);
        // Waits for a known fund, then checks the loading dialog is gone, so later steps start
        // after loading has ended.
        assertTrue(until(() -> texts(list).contains("Winter Coat Drive")));
        assertFalse(main.progressDialog.isShowing());
        return list;
    }

    private static String donateQuestion(MainActivity main, String name) {
        // Builds the expected question from the app's RewardsName string, so the check holds
        // whatever that resource says.
        return "Do you want to donate all future " + main.getString(R.string.RewardsName) + " to " + name + "?";
    }

    private static boolean marked(View row) {
        // A row counts as chosen when its selected_image view is visible.
        return row.findViewById(R.id.selected_image).getVisibility() == View.VISIBLE;
    }

    /** Choosing a fund sends the rewards there, shows the first-donation screen once, and stopping ends it. */
    @Test
    public void chooseAFundThenStopSupportingIt() {
        MainActivity main = home();
        ListView list = donate(main);
        assertEquals("Donate", main.getTitle().toString());
        assertTrue(texts(list).containsAll(List.of("River Trust", "Books for Kids")));

        row(list, "Winter Coat Drive").performClick();
        answer(donateQuestion(main, "Winter Coat Drive"),
                DialogAction.POSITIVE);
        // Server, started screen, the app's stored id and the row mark are each waited for
        // separately, since they arrive at different times.
        assertTrue(until(() -> "50".equals(donatingTo("ann@example.com"))));
        assertTrue(until(() -> started(main) != null));
        // getNextStartedActivity removes this intent, so the later started check sees only
        // activities started after it.
        Intent first = shadowOf(main).getNextStartedActivity();
        assertEquals(FirstDonateActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(until(() -> "50".equals(TestEnv.app().getDonationEntityID())));
        assertTrue(until(() -> marked(row(list, "Winter Coat Drive"))));
        assertFalse(marked(row(list, "River Trust")));

        // The first-donation screen is built from the started intent; its OK button finishes it.
        FirstDonateActivity info = Robolectric.buildActivity(FirstDonateActivity.class, first).setup().get();
        info.findViewById(R.id.ok_button).performClick();
        assertTrue(info.isFinishing());

        // Tapping the chosen fund again asks to stop supporting it instead of asking to donate.
        row(list, "Winter Coat Drive").performClick();
        answer("Stop supporting Winter Coat Drive?", DialogAction.POSITIVE);
        assertTrue(until(() -> donatingTo("ann@example.com") == null));
        assertTrue(until(() -> TestEnv.app().getDonationEntityID() == null));
        assertFalse(marked(row(list, "Winter Coat Drive")));

        // The first-donation screen was seen: choosing again does not show it.
        row(list, "Books for Kids");
        row(list, "Winter Coat Drive").performClick();
        answer(donateQuestion(main, "Winter Coat Drive"),
                DialogAction.POSITIVE);
        assertTrue(until(() -> "50".equals(TestEnv.app().getDonationEntityID())));
        // The earlier intent was consumed, so null here means the second choice started no new
        // first-donation screen.
        assertNull(started(main));
    }

    /** A foundation drawn in a row that last showed a fund shows its logo again. */
    @Test
    public void reusedFundRowShowsTheFoundationLogo() {
        ListView list = donate(home());
        View fund = row(list, "Winter Coat Drive");
        // getView is called with the fund's row as the row to reuse for the foundation's position,
        // as a ListView recycling rows would, and the logo view must be visible again.
        View reused = list.getAdapter().getView(list.getPositionForView(row(list, "River Trust")), fund, list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.foundation_image).getVisibility());
    }

    /** A found fund is written in black, chosen or not. */
    @Test
    public void foundFundsAreWrittenInBlack() {
        // A MatrixCursor with the _id and name columns the adapter binds; moveToFirst puts the
        // cursor on its one row before bindView reads it.
        MatrixCursor found = new MatrixCursor(new String[]{"_id", "name"});
        found.addRow(new Object[]{"32", "Salmon Habitat"});
        found.moveToFirst();
        // The adapter is built directly, with no list, so newView and bindView are called by hand
        // with a null parent.
        SearchViewAdapter adapter = new SearchViewAdapter(TestEnv.app(), found, 0, "", null, null);
        View row = adapter.newView(TestEnv.app(), found, null);
        adapter.bindView(row, TestEnv.app(), found);
        assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.fund_name)).getCurrentTextColor());
    }

    /** Mistake: answering No to the donation question changes nothing. */
    @Test
    public void answeringNoKeepsTheDonationAsItWas() {
        MainActivity main = home();
        ListView list = donate(main);
        row(list, "Winter Coat Drive").performClick();
        answer(donateQuestion(main, "Winter Coat Drive"),
                DialogAction.NEGATIVE);
        // The wait is not asserted; it only gives the dialog time to close before the server is
        // read.
        until(() -> false == dialog().isShowing());
        // Neither a donation on the server nor a first-donation screen follows the No.
        assertNull(donatingTo("ann@example.com"));
        assertNull(started(main));
    }

    /** A foundation's page lists its funds; a fund chosen and then stopped keeps no mark, there or on the list. */
    @Test
    public void foundationPageChoosesAndStopsAFund() {
        MainActivity main = home();
        ListView list = donate(main);
        row(list, "Winter Coat Drive").performClick();
        answer(donateQuestion(main, "Winter Coat Drive"),
                DialogAction.POSITIVE);
        // A fund is chosen first, so the Donate list holds a mark that the end of the test checks.
        assertTrue(until(() -> marked(row(list, "Winter Coat Drive"))));
        // Tapping a foundation row opens its page in the same container, with its own fund list.
        row(list, "River Trust").performClick();
        ListView funds = onScreen(main, R.id.fund_list);
        assertTrue(until(() -> funds != null && texts(funds).contains("Salmon Habitat")));
        assertFalse(main.progressDialog.isShowing());
        // The foundation page shows its name, web address, phone and funds.
        assertTrue(screen(main).containsAll(List.of("River Trust", "https://rivertrust.example/", "(503) 555-0110",
                "Willamette Cleanup")));

        row(funds, "Salmon Habitat").performClick();
        answer(donateQuestion(main, "Salmon Habitat"),
                DialogAction.POSITIVE);
        assertTrue(until(() -> "32".equals(donatingTo("ann@example.com"))));
        assertTrue(until(() -> "32".equals(TestEnv.app().getDonationEntityID())));
        assertTrue(until(() -> marked(row(funds, "Salmon Habitat"))));
        // Clears the recorded dialogs, so answer waits for the stop question and not the earlier
        // donation dialog, which would still count as the latest.
        ShadowDialog.reset();

        View salmon = row(funds, "Salmon Habitat");
        // The position is taken before the tap, since the stop reply may rebuild the list's rows.
        int at = funds.getPositionForView(salmon);
        salmon.performClick();
        answer("Stop supporting Salmon Habitat?", DialogAction.POSITIVE);
        // the row drawn again, as the list hands it back, loses the mark at once
        assertFalse(marked(funds.getAdapter().getView(at, salmon, funds)));
        assertTrue(until(() -> donatingTo("ann@example.com") == null));
        assertTrue(until(() -> TestEnv.app().getDonationEntityID() == null && !main.progressDialog.isShowing()));
        // Looked up again, so the check reads whatever fund list the screen shows now.
        ListView shownFunds = onScreen(main, R.id.fund_list);
        assertTrue(until(() -> texts(shownFunds).contains("Salmon Habitat")));
        assertFalse(marked(row(shownFunds, "Salmon Habitat")));

        // Back returns to the Donate list; the first fund lost its mark when Salmon Habitat
        // replaced it as the choice.
        main.onBackPressed();
        assertEquals("Donate", main.getTitle().toString());
        assertFalse(marked(row(list, "Winter Coat Drive")));
    }

    // ================================================================ settings

    private static void pinDialog(MainActivity main, String pin) {
        // Waits for a dialog to show, types the PIN into its pin field and confirms.
        assertTrue(until(() -> dialog() != null && dialog().isShowing()));
        ((EditText) dialog().findViewById(R.id.pin)).setText(pin);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The PIN is removed with the right PIN (a wrong one is refused) and a new one set twice over. */
    @Test
    public void pinIsRemovedAndSetAgain() {
        MainActivity main = home();
        tapMenu(main, "Settings");
        // The seeded user has a PIN, so the section opens Remove PIN; a wrong entry leaves the
        // server's PIN as it was.
        onScreen(main, R.id.pinSection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Remove PIN", dialog().getTitleView().getText().toString());
        pinDialog(main, "9999");
        assertTrue(toastIs("Incorrect PIN"));
        assertEquals("1234", user("ann@example.com").get("PIN").getAsString());
        pinDialog(main, "1234");
        assertTrue(toastIs("PIN Removed"));
        assertFalse(user("ann@example.com").has("PIN"));

        // With no PIN left, the same section asks for a new one and then, in a second dialog, for
        // it again.
        onScreen(main, R.id.pinSection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter a PIN", dialog().getTitleView().getText().toString());
        pinDialog(main, "4321");
        assertEquals("Confirm PIN", dialog().getTitleView().getText().toString());
        pinDialog(main, "4321");
        assertTrue(toastIs("PIN Set"));
        assertEquals("4321", user("ann@example.com").get("PIN").getAsString());
        // The app's cached user info takes the new PIN as well as the server.
        assertTrue(until(() -> "4321".equals(TestEnv.app().getUserInfo().get("PIN"))));
    }

    private static void changePassword(MainActivity main, String current, String next) {
        // Opens the password dialog from the Settings screen, fills both fields and confirms.
        onScreen(main, R.id.passwordSection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog().findViewById(R.id.currentPass)).setText(current);
        ((EditText) dialog().findViewById(R.id.newPass)).setText(next);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A password change is checked on the phone (new one) and on the server (current one). */
    @Test
    public void passwordChangeChecksBothPasswords() {
        MainActivity main = home();
        tapMenu(main, "Settings");
        changePassword(main, "Passw0rd", "abc");
        // Read at once, not waited for: the length rule is checked on the phone, so the toast
        // shows without a server round trip.
        assertEquals("Password must be at least 6 characters long.", ShadowToast.getTextOfLatestToast());
        changePassword(main, "wrong", "Garden77");
        assertTrue(toastIs("The current password is incorrect"));
        changePassword(main, "Passw0rd", "Garden77");
        assertTrue(toastIs("Password Changed"));
        assertFalse(main.progressDialog.isShowing());

        // The server now takes the new password only.
        AtomicInteger reply = new AtomicInteger();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply.set(msg.what);
            }
        };
        // The old password is refused and the new one accepted, so the change reached the server.
        main._restService.ionLogging(main, handler, "ann@example.com", "Passw0rd");
        assertTrue(until(() -> reply.get() == R.id.ion_login_request_failed));
        main._restService.ionLogging(main, handler, "ann@example.com", "Garden77");
        assertTrue(until(() -> reply.get() == R.id.ion_login_request_success));
    }

    /** The notification choice is kept, and Log Out ends the session and returns to the start screen. */
    @Test
    public void notificationsAreKeptAndLogOutEndsTheSession() {
        MainActivity main = home();
        tapMenu(main, "Settings");
        onScreen(main, R.id.notifications_selection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog opens with often chosen; choosing never and confirming stores 3 as the
        // notification setting.
        assertTrue(((RadioButton) main.materialDialog.getCustomView().findViewById(R.id.often_button)).isChecked());
        ((RadioButton) main.materialDialog.getCustomView().findViewById(R.id.never_button)).setChecked(true);
        main.materialDialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(3, TestEnv.app().getNotificationSettings());

        // The access token is saved before logging out, to try it again afterwards.
        String token = TestEnv.app().getSharedPreferences("App_Prefs", Context.MODE_PRIVATE).getString("access-token", null);
        onScreen(main, R.id.btn_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Log Out?", main.materialDialog.getContentView().getText().toString());
        // Logging out is confirmed with the dialog's NEGATIVE action.
        main.materialDialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(until(() -> started(main) != null));
        assertEquals(SplashActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
        // Logging out removes the access token from the app's preferences.
        assertNull(TestEnv.app().getSharedPreferences("App_Prefs", Context.MODE_PRIVATE).getString("access-token", null));
        // The old session no longer opens anything on the server.
        AtomicInteger reply = new AtomicInteger();
        // The old token is put back into the service by hand; the server refusing it shows the
        // session ended on the server, not only on the phone.
        main._restService.setAccess_token(token);
        main._restService.ionGetUserInfo(main, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply.set(msg.what);
            }
        }, null);
        assertTrue(until(() -> reply.get() == R.id.ion_get_user_info_failed));
    }

    // ================================================================ support

    /** Help offers the tutorial, the licences and the terms, which open as a web page. */
    @Test
    public void helpOpensTutorialLicencesAndTerms() throws Exception {
        MainActivity main = home();
        tapMenu(main, "Help");
        ListView options = onScreen(main, R.id.support_options_list);
        // The two icons are compared by their drawn pixels, so each option must show a different
        // icon.
        assertFalse(drawn(row(options, "Learn More").findViewById(R.id.image_icon))
                .sameAs(drawn(row(options, "Contact Us").findViewById(R.id.image_icon))));
        row(options, "Learn More").performClick();
        assertEquals(TutorialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The licences row is found by its version label, "v" followed by the installed
        // versionName.
        View licences = row(options, "v" + main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName);
        // The click goes to the row's selector_layout, not the row itself.
        licences.findViewById(R.id.selector_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Software Licenses", main.materialDialog.getTitleView().getText().toString());
        assertTrue(main.materialDialog.getContentView().getText().toString().contains("Gson - Apache License 2.0"));
        main.materialDialog.dismiss();

        onScreen(main, R.id.privacy_policy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> links = new ArrayList<>();
        // The link is found by its text inside the policy dialog's custom view; tapping it opens
        // the web page and closes the dialog.
        main.materialDialog.getCustomView().findViewsWithText(links, "Terms of Service", View.FIND_VIEWS_WITH_TEXT);
        links.get(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Terms of Service", page.getStringExtra("title"));
        // Only the scheme of the address is checked.
        assertTrue(page.getStringExtra("url").startsWith("https://"));
        assertFalse(main.materialDialog.isShowing());
    }

    /** Contact Us opens the desk's form addressed to support, with the user filled in. */
    @Test
    public void contactUsOpensTheFilledInForm() {
        MainActivity main = home();
        tapMenu(main, "Help");
        row(onScreen(main, R.id.support_options_list), "Contact Us").performClick();
        // The form is started for a result, so it is read from the for-result queue.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ContactUsActivity.class.getName(), intent.getComponent().getClassName());

        ContactUsActivity form = Robolectric.buildActivity(ContactUsActivity.class, intent).setup().get();
        View root = form.findViewById(android.R.id.content);
        // The form's fields are found by the tags its class defines.
        assertEquals("Ann Lee", ((EditText) root.findViewWithTag(ContactUsActivity.TAG_NAME)).getText().toString());
        assertEquals("ann@example.com", ((EditText) root.findViewWithTag(ContactUsActivity.TAG_EMAIL)).getText().toString());
        assertEquals("To: support@helpdesk.example", ((TextView) root.findViewWithTag(ContactUsActivity.TAG_TO)).getText().toString());
    }

    // ================================================================ rewards options

    /** The side menu opens the rewards options, whose switch keeps the auto-spend choice. */
    @Test
    public void rewardsOptionsSwitchKeepsAutoSpend() {
        MainActivity main = home();
        tapMenu(main, "Rewards Options");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardsOptionsActivity.class.getName(), intent.getComponent().getClassName());

        // Built twice from the same intent; the second instance must read back the stored choice.
        RewardsOptionsActivity options = Robolectric.buildActivity(RewardsOptionsActivity.class, intent).setup().get();
        assertEquals("Rewards Spend Options", options.getTitle().toString());
        Switch autoSpend = options.findViewById(R.id.auto_spend_switch);
        assertFalse(autoSpend.isChecked());
        // performClick toggles the switch, and the app stores the choice at once.
        autoSpend.performClick();
        assertTrue(TestEnv.app().isAutospend());

        RewardsOptionsActivity again = Robolectric.buildActivity(RewardsOptionsActivity.class, intent).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.auto_spend_switch)).isChecked());
    }

    // ================================================================ web pages

    private static WebViewActivity page(String url, String title) {
        // The url extra is left out when null, for the page opened without an address.
        Intent intent = new Intent(TestEnv.app(), WebViewActivity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        intent.putExtra("title", title);
        // The activity is set up but not made visible; tests read its title, WebView and finishing
        // state only.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** The page loads under its title, and Back walks the page's own history before leaving. */
    @Test
    public void webPageShowsItsTitleAndBackWalksItsHistory() {
        WebViewActivity activity = page("https://rewards-portal.example/privacy", "Privacy Policy");
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("Privacy Policy", activity.getTitle().toString());
        assertEquals("https://rewards-portal.example/privacy", shadowOf(web).getLastLoadedUrl());

        // The page's own history (kept by the browser engine): the page, then a link followed in it.
        shadowOf(web).pushEntryToHistory("https://rewards-portal.example/privacy");
        shadowOf(web).pushEntryToHistory("https://rewards-portal.example/cookies");
        // The first Back goes back inside the WebView, one goBack, and keeps the activity open.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With the page's history walked back, the next Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Rule: a distributor's store opened as such keeps that distributor as the user's choice. */
    @Test
    public void distributorStorePageKeepsTheDistributor() {
        // The known distributors are set in the app from a JSON array parsed by Gson into
        // TitleAndURL objects.
        TestEnv.app().setTitleAndURLs(Arrays.asList(new Gson().fromJson(
                "[{\"title\":\"Portland Distributor\",\"url\":\"https://distributor-portland.example/\"},"
                        + "{\"title\":\"Salem Distributor\",\"url\":\"https://distributor-salem.example/\"}]",
                TitleAndURL[].class)));
        // Opened without the distributor flag, the store page records no choice.
        page("https://distributor-salem.example/", "Salem Distributor");
        assertNull(TestEnv.app().getDeDistributor());

        Intent intent = new Intent(TestEnv.app(), WebViewActivity.class);
        intent.putExtra("url", "https://distributor-salem.example/");
        intent.putExtra("title", "Salem Distributor");
        // With the distributor flag, the entry for that page is kept as the user's distributor,
        // read back by its title.
        intent.putExtra("distributor", true);
        Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        assertEquals("Salem Distributor", TestEnv.app().getDeDistributor().getTitle());
    }

    /** Mistake: a page opened without an address loads nothing and can be left. */
    @Test
    public void webPageWithoutAnAddressLoadsNothing() {
        WebViewActivity activity = page(null, "Videos");
        assertEquals("Videos", activity.getTitle().toString());
        // A null last loaded URL means the WebView was never asked to load anything.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
