/*
 * Drives the gift card screens end to end under Robolectric against a local test server, in which
 * each test signs a user in, builds the screens one after another and checks both what they show
 * and what the server holds afterwards. Each screen is built from the intent the previous screen
 * started: `next` takes that intent off the shadow activity, so a flow proceeds by tapping, then
 * building the following activity from what `next` returned. The helpers at the end type PINs and
 * amounts, confirm dialogs, wait for replies and read the user's cards back from the server.
 * `signedInUser` is shared between `signIn` and `userRefreshed`, so `signIn` must run before a
 * screen whose own user fetch is awaited.
 */
package com.brinevan.ion.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brinevan.ion.R;
import com.brinevan.ion.TestEnv;
import com.brinevan.ion.activities.ConnectionActivity;
import com.brinevan.ion.activities.DistributorSelectActivity;
import com.brinevan.ion.activities.GiftCardInfoActivity;
import com.brinevan.ion.activities.GiftCardPriceActivity;
import com.brinevan.ion.activities.GiftCardPurchaseActivity;
import com.brinevan.ion.activities.GiftcardMessageActivity;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.activities.ReceiptActivity;
import com.brinevan.ion.activities.SelectGiftCardActivity;
import com.brinevan.ion.activities.UberConnectActivity;
import com.brinevan.ion.activities.WebViewActivity;
import com.brinevan.ion.fragments.DELandingFragment;
import com.brinevan.ion.models.Location;
import com.brinevan.ion.models.LocationsResponse;
import com.brinevan.ion.services.RestService;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import apistub.ApiServer;

/**
 * Gift card jobs: buy a gift card, view an owned card and apply an Uber card, give a gift card
 * to a friend, owned gift cards and card info, distributor choice and landing links.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCardJobsTest {
    /**
     * Test user who already holds cards; `give` sends gifts to user 12, which the owned-cards test
     * then reads back as this user's list.
     */
    private static final String ANN = "ann@example.com";
    /**
     * Second test user, who starts with no owned cards (the placeholder test relies on that) and
     * gives cards in the owned-cards test.
     */
    private static final String BEN = "ben@example.com";
    /**
     * Location id looked up in the server's locations reply; buying there yields cards of gift
     * card id 911, as the buy tests read back.
     */
    private static final int PEARL_BOOKS_LOCATION = 3;
    /**
     * Location whose card (id 910) `ANN` already holds at $25.00, so amounts up to that are
     * covered without buying.
     */
    private static final int BEAN_THERE_LOCATION = 1;

    /**
     * Replaced in `setUp` before every test, so server state such as owned cards and sessions
     * never carries between tests.
     */
    private ApiServer server;
    /**
     * Used only by `locationJson` to read the locations reply and write one location back out.
     */
    private final Gson gson = new Gson();
    /** The user map that signIn left, which a screen's own user fetch replaces. */
    private Object signedInUser;

    @Before
    public void setUp() {
        // Starts the test server afresh for each test; `server.reset()` in one test relies on this
        // being the same instance the app talks to.
        server = TestEnv.start();
    }

    @After
    public void tearDown() {
        // Runs after every test, including ones whose assertions failed part way.
        TestEnv.settle();
    }

    // ------------------------------------------------------------------ buy, view and apply to Uber

    @Test
    public void buyAGiftCardAtALocationShowsTheNewCardThenTheReceipt() {
        // Amounts are typed as cents, so "3000" is $30.00, which is what the new card's last-value
        // is checked against.
        signIn(ANN);
        GiftCardPriceActivity price = priceScreen(new Intent().putExtra("location", locationJson(PEARL_BOOKS_LOCATION)));
        assertEquals("Pearl Books", price.getTitle().toString());
        enterPin(price, "1234");
        enterAmount(price, "3000");
        price.findViewById(R.id.next_button).performClick();
        positive(price.materialDialog);

        GiftCardPurchaseActivity card = Robolectric.buildActivity(GiftCardPurchaseActivity.class, next(price)).setup().get();
        assertTrue(TestEnv.waitFor(() -> text(card, R.id.giftCard_Number).length() > 0));
        // `ownedCard` asserts exactly one card of id 911, so this also proves the purchase made a
        // single card.
        JsonObject owned = ownedCard(ANN, 911);
        assertEquals("30.00", owned.get("last-value").getAsString());
        // The card number comes from the server and is grouped in fours for display, which
        // `grouped` reproduces.
        assertEquals(grouped(owned.get("card-number").getAsString()), text(card, R.id.giftCard_Number));
        assertEquals("PIN: " + owned.get("giftango-pin-id").getAsString(), text(card, R.id.pin));
        assertEquals("Value: $30.00", text(card, R.id.giftcard_total));

        // Backing out of a freshly bought card leads to the receipt, unlike an owned-card
        // purchase, which returns home.
        card.onBackPressed();
        Intent receipt = next(card);
        assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        assertTrue(receipt.getBooleanExtra("isfromgiftcard", false));
        assertTrue(receipt.getStringExtra("transaction").contains("Pearl Books eGift Card"));
    }

    /** After a purchase, a user refresh the server refuses (the session has ended) is asked again a second later. */
    @Test
    public void aRefusedUserRefreshIsAskedAgainOnlyAfterAPause() {
        signIn(BEN);
        // Builds the purchase screen directly with an amount, so this test skips the price screen
        // and only needs a bought card to exist before the session is ended.
        Intent buy = new Intent(TestEnv.app(), GiftCardPurchaseActivity.class).putExtra("giftCard-Id", 911).putExtra("amount", 30.0);
        GiftCardPurchaseActivity card = Robolectric.buildActivity(GiftCardPurchaseActivity.class, buy).setup().get();
        assertTrue(TestEnv.waitFor(() -> text(card, R.id.giftCard_Number).length() > 0));
        server.reset(); // ends Ben's session, so the server refuses the user (401)
        // The counting service replaces the screen's own service so the user fetches made after
        // back can be counted.
        TestEnv.CountingRestService service = Robolectric.setupService(TestEnv.CountingRestService.class);
        card._restService = service;

        card.onBackPressed();
        // a second in which replies land while the app's clock stands still
        long end = System.currentTimeMillis() + 1000;
        TestEnv.waitFor(() -> System.currentTimeMillis() > end);

        // Only the first fetch has happened; the refused reply schedules the next one on the
        // paused clock.
        assertEquals(1, service.userFetches);
        // Advancing the looper clock by one second runs the delayed retry, giving the second
        // fetch.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, service.userFetches);
    }

    @Test
    public void anAmountBelowTheCardsMinimumIsRefused() {
        signIn(ANN);
        GiftCardPriceActivity price = priceScreen(new Intent().putExtra("location", locationJson(PEARL_BOOKS_LOCATION)));
        enterPin(price, "1234");
        // The card's minimum of $5.00 is shown once the PIN is accepted.
        assertEquals("$5.00 Minimum", text(price, R.id.min_text));
        // "300" is $3.00, below the $5.00 minimum, so the next button is hidden.
        enterAmount(price, "300");
        assertEquals(View.GONE, price.findViewById(R.id.next_button).getVisibility());
        // A valid amount first makes the next button visible; typing the low amount again then
        // lets the tap reach the refusal dialog instead of a hidden button.
        enterAmount(price, "5000");
        enterAmount(price, "300");
        price.findViewById(R.id.next_button).performClick();

        assertEquals("$5.00 Minimum", price.materialDialog.getTitleView().getText().toString());
        assertEquals("Less than Minimum for Gift Card.", price.materialDialog.getContentView().getText().toString());
        // Nothing was started and the server holds no card of id 911, so the refusal stopped the
        // purchase before any charge.
        assertNull(shadowOf(price).peekNextStartedActivity());
        assertEquals(0, ownedCards(ANN, 911).size());
    }

    @Test
    public void aCardWithoutAMinimumTakesAnAmountAtALocation() {
        signIn(ANN);
        // Clears the minimum on the app's catalogue entry before the price screen is built.
        TestEnv.app().getGiftCard(911).setMinValue(null);
        // Waits for the screen's own user fetch, since that fetch sets the checkout layout up
        // again and would otherwise overwrite what is checked next.
        GiftCardPriceActivity price = userRefreshed(priceScreen(new Intent().putExtra("location", locationJson(PEARL_BOOKS_LOCATION))));
        enterPin(price, "1234");
        assertEquals(View.GONE, price.findViewById(R.id.min_text).getVisibility());
        // "300" is $3.00, which the card with a minimum refuses; with no minimum the next button
        // appears.
        enterAmount(price, "300");
        assertEquals(View.VISIBLE, price.findViewById(R.id.next_button).getVisibility());
    }

    /** The chooser shows a card's own name as entered, and a card without a name too. */
    @Test
    public void theCardChooserListsANamedAndAnUnnamedCard() {
        signIn(ANN);
        // Waiting for the screen's own user fetch first keeps that fetch from replacing the app's
        // user afterwards and dropping the card `addUnnamedCard` adds.
        GiftCardPriceActivity price = userRefreshed(priceScreen(new Intent().putExtra("location", locationJson(PEARL_BOOKS_LOCATION))));
        addUnnamedCard(server, ANN);
        enterPin(price, "1234");
        price.findViewById(R.id.change_button).performClick();
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        assertEquals(2, items.length);
        // The named card comes first because `addUnnamedCard` appends the unnamed one after the
        // user's existing entries.
        assertEquals("Work card **4242", items[0].toString());
    }

    @Test
    public void anAmountAboveTheCardsMaximumBecomesSeveralCards() {
        signIn(ANN);
        GiftCardPriceActivity price = priceScreen(new Intent().putExtra("location", locationJson(PEARL_BOOKS_LOCATION)));
        enterPin(price, "1234");
        // "30000" is $300.00, above the card's maximum, so it is split; the two cards checked
        // below each hold $150.00.
        enterAmount(price, "30000");
        price.findViewById(R.id.next_button).performClick();
        positive(price.materialDialog);

        GiftCardPurchaseActivity card = Robolectric.buildActivity(GiftCardPurchaseActivity.class, next(price)).setup().get();
        assertEquals("This purchase will result in multiple eGift Cards and may take longer than usual.",
                card.materialDialog.getContentView().getText().toString());
        // The split cards are created in the background after the warning dialog, so the test
        // waits until the server holds both.
        assertTrue(TestEnv.waitFor(() -> ownedCards(ANN, 911).size() == 2));
        assertEquals("150.00", ownedCards(ANN, 911).get(0).get("last-value").getAsString());
        assertEquals("150.00", ownedCards(ANN, 911).get(1).get("last-value").getAsString());
    }

    @Test
    public void anAmountTheOwnedCardsCoverOpensThoseCardsInsteadOfBuying() {
        signIn(ANN);
        GiftCardPriceActivity price = priceScreen(new Intent().putExtra("location", locationJson(BEAN_THERE_LOCATION)));
        enterPin(price, "1234");
        // The amount already held on card 910 ($25.00) is shown in parentheses on the price
        // screen.
        assertEquals("($25.00)", text(price, R.id.giftcard_amount));
        // "2000" is $20.00, within the $25.00 already held, so the screen offers the owned card
        // instead of a purchase.
        enterAmount(price, "2000");
        price.findViewById(R.id.next_button).performClick();
        assertEquals("You already have gift cards to cover this amount.", price.materialDialog.getContentView().getText().toString());
        positive(price.materialDialog);

        GiftCardPurchaseActivity card = Robolectric.buildActivity(GiftCardPurchaseActivity.class, next(price)).setup().get();
        assertTrue(TestEnv.waitFor(() -> text(card, R.id.giftCard_Number).length() > 0));
        assertEquals("6006-4910-0000-1234", text(card, R.id.giftCard_Number));
        assertEquals("PIN: 4821", text(card, R.id.pin));
        assertEquals("Value: $25.00", text(card, R.id.giftcard_total));
        // The owned card's value is unchanged, so no purchase was made.
        assertEquals("25.00", ownedCard(ANN, 910).get("last-value").getAsString());

        card.onBackPressed();
        Intent home = next(card);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Leaving an owned card goes home with the task cleared, rather than to a receipt.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void buyingMoreOfAnOwnedCardByIdChargesTheDifferenceOnly() {
        signIn(ANN);
        // Opening the price screen by gift card id rather than by location; the id is passed as a
        // string.
        GiftCardPriceActivity price = priceScreen(new Intent().putExtra("giftcard-Id", "910"));
        assertEquals("Bean There Coffee", price.getTitle().toString());
        enterPin(price, "1234");
        assertEquals("($25.00)", text(price, R.id.giftcard_amount));
        // "4000" is $40.00; with $25.00 already held, the charge shown is $40.00 − $25.00 =
        // $15.00.
        enterAmount(price, "4000");
        assertEquals("$15.00", text(price, R.id.you_payed_text));
        price.findViewById(R.id.next_button).performClick();
        positive(price.materialDialog);

        GiftCardPurchaseActivity card = Robolectric.buildActivity(GiftCardPurchaseActivity.class, next(price)).setup().get();
        // The card screen reaches the new $40.00 total only after the server reply, hence the wait
        // before checking the dialog.
        assertTrue(TestEnv.waitFor(() -> text(card, R.id.giftcard_total).equals("Value: $40.00")));
        assertEquals("Charged Difference Only", card.materialDialog.getTitleView().getText().toString());
        assertEquals("You already held a $25.00 Bean There Coffee card, so only the difference of $15.00 was charged.",
                card.materialDialog.getContentView().getText().toString());
        assertEquals("6006-4910-0000-1234", text(card, R.id.giftCard_Number));
        // `ownedCard` finds one card of id 910 at $40.00: the existing card was topped up, not a
        // second card added.
        assertEquals("40.00", ownedCard(ANN, 910).get("last-value").getAsString());
    }

    @Test
    public void applyingAnOwnedUberCardMovesItsValueToUberAndASecondApplyIsRefused() {
        signIn(ANN);
        // Setting an Uber token makes the app treat the account as linked, which the apply button
        // needs to send the credit instead of offering a connection.
        TestEnv.app().setUberAccessToken("uber-access", "uber-refresh");
        GiftCardPurchaseActivity card = ownedCardScreen(900);
        assertEquals("Value: $15.00", text(card, R.id.giftcard_total));
        assertEquals(View.VISIBLE, card.findViewById(R.id.apply_Uber_button).getVisibility());
        // Applying moves the whole $15.00 to Uber: the screen closes, the server value drops to
        // zero and the app marks card 900 for refresh.
        card.findViewById(R.id.apply_Uber_button).performClick();

        assertTrue(TestEnv.waitFor(() -> "Uber Credit Applied!".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(card.isFinishing());
        assertEquals("0.00", ownedCard(ANN, 900).get("last-value").getAsString());
        assertEquals(Integer.valueOf(900), TestEnv.app().getGiftCardToRefresh());

        // A second screen for the same card, now worth $0.00, gets a refusal toast and stays open.
        GiftCardPurchaseActivity again = ownedCardScreen(900);
        again.findViewById(R.id.apply_Uber_button).performClick();
        assertTrue(TestEnv.waitFor(() -> "This gift card has already been applied.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(again.isFinishing());
    }

    @Test
    public void applyingWithoutALinkedUberAccountOffersToConnectOne() {
        signIn(ANN);
        // No Uber token is set here, so tapping apply offers to connect an account instead of
        // applying.
        GiftCardPurchaseActivity card = ownedCardScreen(900);
        card.findViewById(R.id.apply_Uber_button).performClick();
        assertEquals("Would you like to connect your Uber account?", card.materialDialog.getContentView().getText().toString());
        positive(card.materialDialog);
        ShadowActivity.IntentForResult connect = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(UberConnectActivity.class.getName(), connect.intent.getComponent().getClassName());
        // Starting the connection leaves the card's value untouched.
        assertEquals("15.00", ownedCard(ANN, 900).get("last-value").getAsString());
    }

    @Test
    public void uberCreditBoughtFromALocationIsAppliedAtOnceAndClosesThePriceScreen() {
        signIn(BEN);
        TestEnv.app().setUberAccessToken("uber-access", "uber-refresh");
        // The flag extra, looked up by its string resource key, marks credit bought from a
        // location, which changes what happens after the purchase.
        GiftCardPriceActivity price = priceScreen(new Intent().putExtra("giftcard-Id", "900")
                .putExtra(TestEnv.app().getString(R.string.UberFromLocationFlag), true));
        assertEquals("Uber", price.getTitle().toString());
        // "2500" is $25.00; no PIN is entered in this flow before the amount.
        enterAmount(price, "2500");
        price.findViewById(R.id.next_button).performClick();
        positive(price.materialDialog);

        ShadowActivity.IntentForResult purchase = shadowOf(price).getNextStartedActivityForResult();
        // The price screen starts the purchase for a result with this request code, so it can
        // react when the purchase screen finishes.
        assertEquals(7390, purchase.requestCode);
        ActivityController<GiftCardPurchaseActivity> controller =
                Robolectric.buildActivity(GiftCardPurchaseActivity.class, purchase.intent).setup();
        GiftCardPurchaseActivity card = controller.get();
        // The purchase screen applies the new card to Uber by itself and finishes, which is why
        // both conditions are awaited together.
        assertTrue(TestEnv.waitFor(() -> "Uber Credit Applied!".equals(ShadowToast.getTextOfLatestToast()) && card.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        assertEquals("0.00", ownedCard(BEN, 900).get("last-value").getAsString());

        // Feeding the purchase screen's result back to the price screen, then idling the main
        // looper, lets the price screen close itself.
        shadowOf(price).receiveResult(purchase.intent, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(price.isFinishing());
    }

    // ------------------------------------------------------------------ give to a friend

    @Test
    public void giveAGiftCardToAFriendWithAMessage() {
        signIn(ANN);
        // As the Friends list opens a friend (MainActivity.goToConnection).
        String ben = reply(h -> service().getConnection(TestEnv.app(), h, "13"), "response");
        ConnectionActivity friend = Robolectric.buildActivity(ConnectionActivity.class, new Intent(TestEnv.app(), ConnectionActivity.class)
                .putExtra("connectionId", 13).putExtra("userConnection", ben)).setup().get();
        // The title and the activity list are filled in after the screen's own fetch, so both are
        // awaited.
        assertTrue(TestEnv.waitFor(() -> "Ben".equals(String.valueOf(friend.getTitle()))
                && ((ListView) friend.findViewById(R.id.list)).getAdapter() != null));
        ListView activity = (ListView) friend.findViewById(R.id.list);
        // `populateItems` lays out the rows so the first row's send button can be found and
        // tapped.
        shadowOf(activity).populateItems();
        activity.getChildAt(0).findViewById(R.id.sendGiftCardButton).performClick();

        SelectGiftCardActivity select = Robolectric.buildActivity(SelectGiftCardActivity.class, next(friend)).setup().get();
        ListView cards = (ListView) select.findViewById(R.id.giftCard_list);
        // Every catalogue card but the merchant's own one (Bean There Coffee, processor SYSTEM_OPERATOR).
        assertEquals(TestEnv.app().getGiftCards().size() - 1, cards.getAdapter().getCount());
        shadowOf(cards).populateItems();
        assertEquals(-1, shadowOf(cards).findIndexOfItemContainingText("Bean There Coffee"));
        SearchView search = (SearchView) shadowOf(select).getOptionsMenu().findItem(R.id.search_menu_item).getActionView();
        // Searching "pearl" narrows the list to the one matching card, which then has id 911 in
        // the next intent.
        search.setQuery("pearl", false);
        assertEquals(1, cards.getAdapter().getCount());
        shadowOf(cards).populateItems();
        shadowOf(cards).performItemClick(0);

        Intent toMessage = next(select);
        assertEquals("911", toMessage.getStringExtra("giftcard-Id"));
        GiftcardMessageActivity message = Robolectric.buildActivity(GiftcardMessageActivity.class, toMessage).setup().get();
        ((EditText) message.findViewById(R.id.message_text)).setText("Ben, ");
        ListView greetings = (ListView) message.findViewById(R.id.select_message_list);
        shadowOf(greetings).populateItems();
        // Choosing greeting row 2 appends it to the text already typed rather than replacing it.
        greetings.getChildAt(2).performClick();
        assertEquals("Ben, Thank You!", ((EditText) message.findViewById(R.id.message_text)).getText().toString());
        message.findViewById(R.id.next_button).performClick();

        // The price screen is reached from the message screen; its title shows the give flow
        // rather than a merchant name.
        GiftCardPriceActivity price = priceScreen(next(message));
        assertEquals("Enter Total", price.getTitle().toString());
        enterPin(price, "1234");
        // "2000" is $20.00, which the recipient's card of id 911 on the server is then checked to
        // hold.
        enterAmount(price, "2000");
        price.findViewById(R.id.next_button).performClick();
        positive(price.materialDialog);

        assertTrue(TestEnv.waitFor(() -> "Gift Sent!".equals(ShadowToast.getTextOfLatestToast())));
        Intent receipt = next(price);
        assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        assertTrue(receipt.getStringExtra("transaction").contains("Pearl Books eGift Card for Ben Ortiz"));
        assertEquals("20.00", ownedCard(BEN, 911).get("last-value").getAsString());
        // The connection feed, fetched again, records the gift with its amount and the chosen
        // message.
        assertTrue(reply(h -> service().getConnection(TestEnv.app(), h, "13"), "response")
                .contains("You sent Ben Ortiz a $20.00 Pearl Books eGift Card: Ben, Thank You!"));
    }

    @Test
    public void aGiftOfACardWithoutAMinimumTakesAnAmount() {
        signIn(ANN);
        TestEnv.app().getGiftCard(911).setMinValue(null);
        // A give flow is selected by the connection id, gift card id and message extras, all as
        // strings.
        GiftCardPriceActivity price = userRefreshed(priceScreen(new Intent().putExtra("connection-Id", "13")
                .putExtra("giftcard-Id", "911").putExtra("message", "Hi")));
        enterPin(price, "1234");
        // "1000" cents is shown back in the amount field formatted as $10.00.
        enterAmount(price, "1000");
        assertEquals("$10.00", text(price, R.id.amount_text));
        assertEquals(View.VISIBLE, price.findViewById(R.id.next_button).getVisibility());
    }

    @Test
    public void aWrongPinKeepsTheGiftLocked() {
        signIn(ANN);
        GiftCardPriceActivity price = priceScreen(new Intent().putExtra("connection-Id", "13")
                .putExtra("giftcard-Id", "911").putExtra("message", "Hi"));
        // A PIN the server does not accept for `ANN`.
        enterPin(price, "9999");
        ((EditText) price.findViewById(R.id.pin)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The done action submits the PIN; the error text appears and the checkout part of the
        // screen stays hidden.
        assertEquals(View.VISIBLE, price.findViewById(R.id.invalid_pin_text).getVisibility());
        assertEquals(View.GONE, price.findViewById(R.id.checkout_layout).getVisibility());
    }

    // ------------------------------------------------------------------ owned gift cards and card info

    @Test
    public void ownedGiftCardsAreListedByBrandWithSummedValuesAndOpenWithTheirInfo() {
        signIn(BEN);
        // Ann holds a $25 Bean There Coffee card and a $15 Uber card; Ben gives her a second Uber card and a Pearl Books card.
        give(900, 20.0);
        give(911, 10.0);
        signIn(ANN);
        MainActivity main = mainScreen();
        // Menu row 4 is the eGift Cards row, as `openMenuRow` notes.
        openMenuRow(main, 4);
        assertEquals("eGift Cards", main.getTitle().toString());
        ListView list = (ListView) main.findViewById(R.id.giftCard_list);
        // Cards are grouped by brand with their values summed: the Uber row is the $15.00 card
        // already held plus the $20.00 gift, $35.00.
        assertEquals("Bean There Coffee $25.00 | Pearl Books $10.00 | Uber $35.00", rows(list));

        // Row 2 is the Uber row, so the intent carries gift card id 900 and opens it as an
        // existing purchase.
        shadowOf(list).performItemClick(2);
        Intent open = next(main);
        assertEquals(900, open.getIntExtra("giftCard-Id", 0));
        assertTrue(open.getBooleanExtra("existingPurchase", false));
        GiftCardPurchaseActivity card = Robolectric.buildActivity(GiftCardPurchaseActivity.class, open).setup().get();
        assertTrue(TestEnv.waitFor(() -> text(card, R.id.giftCard_Number).length() > 0));
        assertEquals("Uber", card.getTitle().toString());
        // The card screen counts both Uber cards and repeats the summed $35.00.
        assertEquals("You have 2 eGift Cards totaling $35.00", text(card, R.id.multicards));

        // The info button opens the card's instructions and terms screen for the same card.
        card.findViewById(R.id.info_button).performClick();
        GiftCardInfoActivity info = Robolectric.buildActivity(GiftCardInfoActivity.class, next(card)).setup().get();
        assertEquals("Info", info.getTitle().toString());
        assertEquals("Apply the card to your linked Uber account from the card screen, or enter the code in the Uber app.",
                text(info, R.id.instructions));
        assertEquals("Uber gift cards do not expire and cannot be redeemed for cash.", text(info, R.id.terms));
    }

    @Test
    public void withNoOwnedCardsTheListShowsItsPlaceholder() {
        signIn(BEN);
        MainActivity main = mainScreen();
        openMenuRow(main, 4);
        // `BEN` holds no cards, so the adapter is empty and the placeholder with its message is
        // shown.
        assertEquals(0, ((ListView) main.findViewById(R.id.giftCard_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.noGiftCards).getVisibility());
        assertEquals("You have no eGift Cards yet. The eGift Cards you purchase appear here.", text(main, R.id.no_giftcards_message));
    }

    @Test
    public void cardsBoughtWhileTheListIsEmptyReplaceItsPlaceholder() {
        signIn(BEN);
        MainActivity main = mainScreen();
        openMenuRow(main, 4);
        assertEquals(View.VISIBLE, main.findViewById(R.id.noGiftCards).getVisibility());
        // Buys a $10.00 card of id 911 through the service directly, so the list only learns of it
        // from the user refresh below.
        assertTrue(reply(h -> service().purchaseGiftCard(TestEnv.app(), h, null, 911, 10.0, 0), "jsonresponse")
                .contains("\"status-id\":0"));
        // Refreshing the user makes the list pick up the new card; the row count is awaited
        // because the refresh replies later.
        main.refreshUser();
        assertTrue(TestEnv.waitFor(() -> ((ListView) main.findViewById(R.id.giftCard_list)).getAdapter().getCount() == 1));
        assertEquals(View.GONE, main.findViewById(R.id.noGiftCards).getVisibility());
    }

    // ------------------------------------------------------------------ distributor choice and landing links

    @Test
    public void aChosenDistributorIsKeptAndItsStoreOpensFromTheLanding() {
        signIn(ANN);
        MainActivity main = mainScreen();
        // The landing page is put in place by hand, since this test needs its buttons without the
        // flavour that opens on it.
        View landing = showLanding(main);
        // With no distributor chosen yet, the landing's store button opens the distributor
        // chooser.
        landing.findViewById(R.id.buy_de_products_layout).performClick();

        DistributorSelectActivity select = Robolectric.buildActivity(DistributorSelectActivity.class, next(main)).setup().get();
        assertEquals("Select Distributor", select.getTitle().toString());
        ListView list = (ListView) select.findViewById(R.id.list);
        // The distributor list is filled after a fetch, so the test waits for both entries before
        // tapping.
        assertTrue(TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        shadowOf(list).populateItems();
        assertEquals("Salem Distributor", ((TextView) list.getChildAt(1).findViewById(R.id.distributor_text)).getText().toString());
        // Choosing the second distributor opens its store in a web view flagged as a distributor
        // page.
        list.getChildAt(1).performClick();

        Intent store = next(select);
        assertEquals(WebViewActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("https://distributor-salem.example/", store.getStringExtra("url"));
        assertTrue(store.getBooleanExtra("distributor", false));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, store).setup().get();
        assertEquals("Salem Distributor", page.getTitle().toString());
        assertEquals("https://distributor-salem.example/", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // The choice is stored on the app, which is what lets the next tap skip the chooser.
        assertEquals("https://distributor-salem.example/", TestEnv.app().getDeDistributor().getUrl());

        // Tapping the same landing button again now opens the chosen store directly, with its
        // title, instead of the chooser.
        landing.findViewById(R.id.buy_de_products_layout).performClick();
        Intent again = next(main);
        assertEquals(WebViewActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("https://distributor-salem.example/", again.getStringExtra("url"));
        assertEquals("Salem Distributor", again.getStringExtra("title"));
        assertTrue(again.getBooleanExtra("distributor", false));
    }

    @Test
    public void theLandingsPagesOpenAtTheirAddresses() {
        signIn(ANN);
        MainActivity main = mainScreen();
        View landing = showLanding(main);
        // Each landing tile starts a web view with its own URL and title.
        landing.findViewById(R.id.videos_layout).performClick();
        Intent videos = next(main);
        assertEquals(WebViewActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("http://landing.example/videos", videos.getStringExtra("url"));
        assertEquals("Videos", videos.getStringExtra("title"));
        landing.findViewById(R.id.pro_box_layout).performClick();
        Intent proBox = next(main);
        assertEquals("http://landing.example/probox/", proBox.getStringExtra("url"));
        assertEquals("Pro Box", proBox.getStringExtra("title"));
        // The partner tile opens an outside link with ACTION_VIEW, passing the user's email as a
        // URL-encoded query value.
        landing.findViewById(R.id.mrm_layout).performClick();
        Intent partner = next(main);
        assertEquals(Intent.ACTION_VIEW, partner.getAction());
        assertEquals("https://partner-app.example?email=ann%40example.com", partner.getDataString());
    }

    @Test
    public void anInviteFromTheLandingNeedsAWholeMobileNumber() {
        signIn(ANN);
        MainActivity main = mainScreen();
        View landing = showLanding(main);
        landing.findViewById(R.id.invite_layout).performClick();
        // Lets the tap's dialog appear before taking the latest dialog.
        TestEnv.waitFor(() -> true);
        MaterialDialog invite = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Send DE Rewards Invite", invite.getTitleView().getText().toString());
        EditText contact = (EditText) invite.findViewById(R.id.contact);

        // Nine digits are too short: a toast refuses them and the dialog stays open.
        contact.setText("503555010");
        invite.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Invalid Mobile Number", ShadowToast.getTextOfLatestToast());
        assertTrue(invite.isShowing());

        // Ten digits are formatted as they are typed, and the invite is sent with the bare digits,
        // as the server outbox shows.
        contact.setText("5035550100");
        assertEquals("(503) 555-0100", contact.getText().toString());
        invite.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(invite.isShowing());
        assertTrue(TestEnv.waitFor(() -> "Invite sent.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(server.outbox().contains("sms 5035550100 invite from ann@example.com"));
    }

    // ------------------------------------------------------------------ helpers

    private void signIn(String email) {
        // The token is cleared before every sign-in, which matters where one test signs in as two
        // users in turn.
        TestEnv.app().setAccess_token(null);
        TestEnv.signIn(server, email);
        // Kept so `userRefreshed` can tell, by identity, when a screen's own fetch has replaced
        // this user.
        signedInUser = TestEnv.app().getUserInfo();
    }

    /** The home screen, bound and with the user refreshed, and with what it started on opening (the tutorial) set aside. */
    private static MainActivity mainScreen() {
        // `setup()` runs the full create, start and resume path; the screen's service binds
        // afterwards, so the loop below waits for it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestEnv.waitFor(() -> main._restService != null));
        // Drains every intent the screen started while opening, so a later `next(main)` returns
        // the one the test's own tap caused.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // set aside
        }
        return main;
    }

    /** Taps a side menu row (1 Explore ... 4 eGift Cards ...). */
    private static void openMenuRow(MainActivity main, int position) {
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.menu_list);
        // The menu's rows are laid out after the screen opens, so the row's view holder is awaited
        // before clicking it.
        assertTrue(TestEnv.waitFor(() -> menu.findViewHolderForLayoutPosition(position) != null));
        menu.findViewHolderForLayoutPosition(position).itemView.performClick();
        // The always-true `waitFor` is the same settling step the other helpers take after an
        // action.
        TestEnv.waitFor(() -> true);
    }

    /** The landing page hosted in the home screen, as the designessentials flavour opens on it. */
    private static View showLanding(MainActivity main) {
        DELandingFragment landing = new DELandingFragment();
        // `commitNow` applies the transaction at once, so the fragment's view exists when it is
        // returned.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, landing).commitNow();
        return landing.getView();
    }

    /** The rows of a list as "brand value | brand value". */
    public static String rows(ListView list) {
        // Lays out the rows so `getChildAt` finds them; without it the child count could be zero.
        shadowOf(list).populateItems();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The separator goes before every row but the first, so two rows read "A $1.00 | B
            // $2.00".
            rows.append(i == 0 ? "" : " | ")
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.brand)).getText())
                    .append(' ')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.value)).getText());
        }
        return rows.toString();
    }

    /** An owned card as the eGift Cards list opens it. */
    private GiftCardPurchaseActivity ownedCardScreen(int giftcardId) {
        Intent intent = new Intent(TestEnv.app(), GiftCardPurchaseActivity.class)
                .putExtra("giftCard-Id", giftcardId).putExtra("existingPurchase", true);
        // Waits for the card number to show, so callers see a screen whose card has loaded.
        GiftCardPurchaseActivity activity = Robolectric.buildActivity(GiftCardPurchaseActivity.class, intent).setup().get();
        assertTrue(TestEnv.waitFor(() -> text(activity, R.id.giftCard_Number).length() > 0));
        return activity;
    }

    /** The user as the app holds it, with one more card after the others: a Visa without a name. */
    public static void addUnnamedCard(ApiServer server, String email) {
        // The user is read from the server's JSON, and the edited copy is set on the app only; the
        // server keeps the original list.
        JsonObject user = JsonParser.parseString(server.userJson(email)).getAsJsonObject();
        JsonObject card = JsonParser.parseString("{\"account-id\": \"79\", \"identifier\": \"Visa ****1881\","
                + " \"default\": \"false\", \"approved\": \"true\"}").getAsJsonObject();
        // Copies the brand of the first existing payment entry onto the new card, so the user must
        // already have at least one payment entry or `get(0)` fails.
        card.add("payment-brand", user.getAsJsonArray("payment-list").get(0).getAsJsonObject().get("payment-brand"));
        user.getAsJsonArray("payment-list").add(card);
        TestEnv.app().setUser(user.toString());
    }

    /** The signed-in user gives Ann (user 12) a gift card, as the give flow's last step sends it. */
    private static void give(int giftcardId, double amount) {
        // Succeeds only if the reply reports status-id 0; user 12 is the recipient and the message
        // is empty.
        assertTrue(reply(h -> service().giftGiftCard(TestEnv.app(), h, giftcardId, amount, 12, ""), "jsonresponse")
                .contains("\"status-id\":0"));
    }

    private static RestService service() {
        // A fresh service instance per call, used for calls the tests make outside any screen.
        return Robolectric.setupService(RestService.class);
    }

    /** Makes a RestService call with a handler of the test's own and returns the reply's value under key. */
    private static String reply(Consumer<Handler> call, String key) {
        AtomicReference<String> reply = new AtomicReference<>();
        // Runs on the main looper, so `waitFor` below must let that looper deliver the message.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The "" default means a message without the key still ends the wait with an empty
                // string instead of null.
                reply.set(msg.getData().getString(key, ""));
            }
        };
        call.accept(handler);
        // Fails if the call never posts a message back to the handler.
        assertTrue(TestEnv.waitFor(() -> reply.get() != null));
        return reply.get();
    }

    /** The location as the app's locations reply gives it, as JSON (what the Explore row puts in its intent). */
    private String locationJson(int locationId) {
        // Asks for locations near the fixed test coordinates and takes the reply under
        // "locationsResponse".
        String response = reply(h -> service().getLocations(TestEnv.app(), h, new LatLng(TestEnv.LATITUDE, TestEnv.LONGITUDE)),
                "locationsResponse");
        for (Location location : gson.fromJson(response, LocationsResponse.class).getLocationList()) {
            if (location.getLocationId() == locationId) {
                // Writes the location back out with the same Gson, giving the JSON shape a
                // screen's intent extra expects.
                return gson.toJson(location, Location.class);
            }
        }
        // Reached when no location in the reply has the id, so a missing location fails the test
        // clearly.
        throw new AssertionError("no location " + locationId);
    }

    private GiftCardPriceActivity priceScreen(Intent extras) {
        // Copies the given extras onto an explicit intent for the price screen, so callers only
        // supply extras.
        Intent intent = new Intent(TestEnv.app(), GiftCardPriceActivity.class).putExtras(extras);
        GiftCardPriceActivity activity = Robolectric.buildActivity(GiftCardPriceActivity.class, intent).setup().get();
        // Waits until the service is bound and the PIN field exists, since the screen's flows need
        // both.
        assertTrue(TestEnv.waitFor(() -> activity._restService != null && activity.findViewById(R.id.pin) != null));
        return activity;
    }

    /** The screen once its own user fetch has come back (it sets the cards and the checkout layout up again). */
    private <T extends Activity> T userRefreshed(T screen) {
        // Identity comparison: the wait ends once the app's user is a different object from the
        // one `signIn` left, whatever its content.
        assertTrue(TestEnv.waitFor(() -> TestEnv.app().getUserInfo() != signedInUser));
        return screen;
    }

    private static void enterPin(Activity activity, String pin) {
        // Checks the PIN row is visible before typing, so a flow that hides it fails here rather
        // than later.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pin_layout).getVisibility());
        ((EditText) activity.findViewById(R.id.pin)).setText(pin);
        TestEnv.waitFor(() -> true);
    }

    /** Types digits into the amount field, which reads them as cents. */
    private static void enterAmount(Activity activity, String digits) {
        ((EditText) activity.findViewById(R.id.amount_text)).setText(digits);
        TestEnv.waitFor(() -> true);
    }

    private static void positive(MaterialDialog dialog) {
        // Fails if the screen has not created a dialog or has already dismissed it.
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestEnv.waitFor(() -> true);
    }

    private static Intent next(Activity activity) {
        // Waits without consuming, then takes the intent, so each call returns the next intent in
        // start order.
        assertTrue(TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        // Cast to TextView, so the id must name a text view or an EditText.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user's cards of this gift card id as the server holds them now. */
    private List<JsonObject> ownedCards(String email, int giftcardId) {
        List<JsonObject> cards = new ArrayList<>();
        // Reads the server's current JSON rather than the app's user, so it sees changes the app
        // has not fetched yet.
        for (JsonElement card : JsonParser.parseString(server.userJson(email)).getAsJsonObject().getAsJsonArray("giftcard-list")) {
            if (card.getAsJsonObject().get("giftcard-id").getAsInt() == giftcardId) {
                cards.add(card.getAsJsonObject());
            }
        }
        return cards;
    }

    /** The user's one card of this gift card id on the server. */
    private JsonObject ownedCard(String email, int giftcardId) {
        List<JsonObject> cards = ownedCards(email, giftcardId);
        // Exactly one card must match, so a split or duplicated purchase fails here.
        assertEquals(1, cards.size());
        return cards.get(0);
    }

    /** "6006123412341234" as the card screen groups it: "6006-1234-1234-1234". */
    private static String grouped(String number) {
        // Adds a dash after every four digits that are followed by another digit, so "1234567890"
        // becomes "1234-5678-90".
        return number.replaceAll("(\\d{4})(?=\\d)", "$1-");
    }
}
