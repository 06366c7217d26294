/*
 * Checks the home screen's eGift Cards list for a user whose cards are no longer in the catalogue.
 * A second account gifts a card through its own RestService, then the recipient signs in and the
 * two card ids are removed from the loaded catalogue. The list is opened from the menu drawer's
 * fifth entry. The test checks the summed rows, the gift card id each row's click passes to the
 * next screen, and the same rows again after a user refresh. tearDown settles request threads so
 * that no reply runs in a later test.
 */
package com.brinevan.ion.fragments;

import static com.brinevan.ion.jobs.GiftCardJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.brinevan.ion.R;
import com.brinevan.ion.TestEnv;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.adapters.GiftCardListAdapter;
import com.brinevan.ion.services.RestService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import apistub.ApiServer;

/** The eGift Cards list: one row per brand with the values of its cards summed. */
@RunWith(RobolectricTestRunner.class)
public class GiftCardsFragmentTest {

    @After
    public void tearDown() {
        TestEnv.settle();
    }

    /**
     * Ann holds a $25 Bean There Coffee card and a $15 Uber card, and Ben gives her a $20 Uber card.
     * Both brands have since left the catalogue (it lists active cards only): each card id keeps a row
     * of its own, with its cards' values summed, when the list is made and when the user is refreshed.
     */
    @Test
    public void cardsMissingFromTheCatalogueKeepOneRowPerCardIdWithTheirValuesSummed() {
        ApiServer server = TestEnv.start();
        signIn(server, "ben@example.com");
        AtomicReference<String> gift = new AtomicReference<>();
        // The gifting service is set up on its own, without any screen. Its handler runs on the
        // main looper, so waitFor's idling is what delivers the reply into gift.
        Robolectric.setupService(RestService.class).giftGiftCard(TestEnv.app(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // An empty default still ends the wait when the reply has no jsonresponse, and the
                // status check then fails.
                gift.set(msg.getData().getString("jsonresponse", ""));
            }
        }, 900, 20.0, 12, "");
        assertTrue(TestEnv.waitFor(() -> gift.get() != null));
        assertTrue(gift.get().contains("\"status-id\":0"));
        signIn(server, "ann@example.com");
        // Deleting ids 900 and 910 from the app's catalogue copy creates the case under test: held
        // cards that the catalogue does not list.
        TestEnv.app().getGiftCards().removeIf(card -> card.getGiftCardId() == 900 || card.getGiftCardId() == 910);

        // The current user object is kept so the wait below can tell, by identity, when the home
        // screen's own refresh has replaced it.
        Object signedInUser = TestEnv.app().getUserInfo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.menu_list);
        // The home screen's own user refresh comes first.
        assertTrue(TestEnv.waitFor(() -> TestEnv.app().getUserInfo() != signedInUser && menu.findViewHolderForLayoutPosition(4) != null));
        // The holder at layout position 4 is clicked only once the wait proves it has been laid
        // out.
        menu.findViewHolderForLayoutPosition(4).itemView.performClick();
        // A condition that is already true makes waitFor idle the looper just once, which runs the
        // fragment switch the click posted.
        TestEnv.waitFor(() -> true);
        ListView list = (ListView) main.findViewById(R.id.giftCard_list);
        // Row 0 is the two cards of id 900 summed to $35.00; row 1 is the single $25.00 card of id
        // 910.
        assertEquals(" $35.00 |  $25.00", rows(list));
        // The queue of started screens is drained so that each getNextStartedActivity below
        // returns the intent of the matching row click.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the home screen started on opening (the tutorial)
        }
        shadowOf(list).performItemClick(0);
        assertEquals(900, shadowOf(main).getNextStartedActivity().getIntExtra("giftCard-Id", 0));
        shadowOf(list).performItemClick(1);
        assertEquals(910, shadowOf(main).getNextStartedActivity().getIntExtra("giftCard-Id", 0));

        List<?> shown = ((GiftCardListAdapter) list.getAdapter()).getGiftCards();
        main.refreshUser();
        // The adapter's list is compared by identity, so the wait ends only once the refresh has
        // handed it a new list.
        assertTrue(TestEnv.waitFor(() -> ((GiftCardListAdapter) list.getAdapter()).getGiftCards() != shown));
        assertEquals(" $35.00 |  $25.00", rows(list));
    }

    private static void signIn(ApiServer server, String email) {
        // The app's in-memory token is cleared before the next user's session is stored, so that
        // session is the one the app takes up.
        TestEnv.app().setAccess_token(null);
        TestEnv.signIn(server, email);
    }
}
