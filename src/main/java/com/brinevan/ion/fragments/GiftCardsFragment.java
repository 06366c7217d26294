/*
 * Lists the eGift cards the user owns, one row per brand, each with the summed last-known value of
 * that brand's cards, and opens a card's detail screen on tap. onCreateView and updateGiftCards
 * both join the user's cards from IonRewards against the gift card catalog by id. They group the
 * cards into GiftCardBrandImageValue rows, sort the rows and hand them to one GiftCardListAdapter.
 * updateGiftCards reuses the view and adapter that onCreateView created, so it only works after
 * that view exists. Tapping a row starts GiftCardPurchaseActivity for that row's card id as an
 * existing purchase.
 */
package com.brinevan.ion.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.GiftCardPurchaseActivity;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.activities.SplashActivity;
import com.brinevan.ion.adapters.GiftCardListAdapter;
import com.brinevan.ion.models.FragmentTypeEnum;
import com.brinevan.ion.models.GiftCard;
import com.brinevan.ion.models.GiftCardBrandImageValue;
import com.brinevan.ion.models.GiftCardProcessorEnum;
import com.brinevan.ion.utilities.UtilFuncs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class GiftCardsFragment extends BaseFragment {

    View giftCardView;
    Gson gson;
    GiftCardListAdapter giftCardListAdapter;

    /**
     * Rows currently shown, in display order. The click listener indexes into this list, so it is
     * replaced together with the adapter's data.
     */
    List<GiftCardBrandImageValue> giftCardBrandImageValues;

    public GiftCardsFragment() {
        this.type = FragmentTypeEnum.GIFTCARDS_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without user info the splash screen is restarted in a fresh task and no view is
        // returned.
        if (getActivity().getApplication() != null && ((IonRewards)getActivity().getApplication()).getUserInfo() != null) {
            this.giftCardView = inflater.inflate(R.layout.giftcards_layout, container, false);
            ListView giftCardListView = (ListView) this.giftCardView.findViewById(R.id.giftCard_list);

            List<GiftCard> giftCards = ((IonRewards)getActivity().getApplication()).getGiftCards();
            List<HashMap<String, String>> userGiftCards = ((IonRewards)getActivity().getApplication()).getUserGiftCards();

            // Logs the viewed-eGift-cards event with MainActivity's default reporting parameters
            // each time the view is created.
            FirebaseAnalytics fbAnalytics = FirebaseAnalytics.getInstance(this.getActivity());
            Bundle parms = ((MainActivity)getActivity()).getDefaultReportingBundle();
            fbAnalytics.logEvent(this.getString(R.string.EVENT_VIEWED_EGIFTCARDS), parms);

            // brandNames holds catalog brands and, for cards outside the catalog, raw card ids. It
            // decides whether a card starts a new row or adds to an existing one.
            List<String> brandNames = new ArrayList<String>();
            giftCardBrandImageValues = new ArrayList<GiftCardBrandImageValue>();
            gson = new Gson();

            // With no owned cards, the placeholder is shown and a user refresh is requested from
            // MainActivity.
            if(userGiftCards.size()==0) {
                giftCardView.findViewById(R.id.noGiftCards).setVisibility(View.VISIBLE);
                if(UtilFuncs.isDeRewards() || UtilFuncs.isYHS())
                    ((TextView) giftCardView.findViewById(R.id.no_giftcards_message)).setText("The eGift Cards you purchase appear here.");
                ((MainActivity) getActivity()).refreshUser();
            }

            // Worked example: owned cards 5 and 9, both of catalog brand Acme, with last values 10
            // and 25, give one row with brand Acme, card id 5 and value 35. The row keeps the id
            // of the first card seen for its brand.
            for (int x = 0; x < userGiftCards.size(); x++) {
                HashMap<String, String> userGiftCard = userGiftCards.get(x);
                boolean found = false;
                // Catalog ids are compared as strings against the "giftcard-id" entry; the first
                // catalog match ends the search.
                for (GiftCard c : giftCards) {
                    if (c.getGiftCardId().toString().equals(userGiftCard.get("giftcard-id"))) {
                        if (brandNames.contains(c.getBrand())) {
                            for (int y = 0; y < giftCardBrandImageValues.size(); y++) {
                                if (giftCardBrandImageValues.get(y).getBrand().equals(c.getBrand())) {
                                    giftCardBrandImageValues.get(y).setValue(giftCardBrandImageValues.get(y).getValue().add(new BigDecimal(userGiftCard.get("last-value"))));
                                    break;
                                }
                            }
                        } else {
                            GiftCardBrandImageValue card = new GiftCardBrandImageValue();
                            GiftCardProcessorEnum processor = c.getProcessor();
                            card.setBrand(c.getBrand());
                            // Each last-value string is parsed with new BigDecimal, so a missing
                            // or non-numeric value makes this throw.
                            card.setValue(new BigDecimal(userGiftCard.get("last-value")));
                            card.setImage(c.getImageUrl());
                            card.setCardId(c.getGiftCardId().toString());
                            // Cards from the SYSTEM_OPERATOR processor are flagged local; cards
                            // from every other processor are not.
                            if (processor.equals(GiftCardProcessorEnum.SYSTEM_OPERATOR)) {
                                card.setLocal(true);
                            } else {
                                card.setLocal(false);
                            }

                            giftCardBrandImageValues.add(card);
                            brandNames.add(c.getBrand());
                        }
                        found = true;
                        break;
                    }
                }
                // A card missing from the catalog gets its own row with an empty brand and image,
                // keyed by its id. brandNames then holds the id itself, so a second unmatched card
                // with the same id adds its value to that row. For example, two of card 77 worth
                // 20 each give one row worth 40.
                if (found == false) {
                    if (brandNames.contains(userGiftCard.get("giftcard-id"))) {
                        for (int y = 0; y < giftCardBrandImageValues.size(); y++) {
                            if (giftCardBrandImageValues.get(y).getCardId().equals(userGiftCard.get("giftcard-id"))) {
                                giftCardBrandImageValues.get(y).setValue(giftCardBrandImageValues.get(y).getValue().add(new BigDecimal(userGiftCard.get("last-value"))));
                                break;
                            }
                        }
                    } else {
                        GiftCardBrandImageValue card = new GiftCardBrandImageValue();
                        card.setBrand("");
                        card.setValue(new BigDecimal(userGiftCard.get("last-value")));
                        card.setImage("");
                        card.setCardId(userGiftCard.get("giftcard-id"));
                        giftCardBrandImageValues.add(card);

                        brandNames.add(userGiftCard.get("giftcard-id"));
                    }
                }

            }
            // Rows end up ordered by brand, then card id, using String's natural order, so uppercase
            // letters sort before lowercase.
            SortedMap<String, GiftCardBrandImageValue> sortedMap = new TreeMap<String, GiftCardBrandImageValue>();
            for (GiftCardBrandImageValue p : giftCardBrandImageValues) {
                // Example: a catalog row Acme/5 gets the key "Acme5" and an unmatched row 77 gets
                // "77", so the unmatched row sorts first. Rows with the same key keep only the one
                // put last.
                sortedMap.put(p.getBrand() + p.getCardId(), p);
            }
            // The sorted values become the list that both the adapter and the click listener use.
            giftCardBrandImageValues = new ArrayList<GiftCardBrandImageValue>(sortedMap.values());

            giftCardListAdapter = new GiftCardListAdapter(getActivity(), giftCardBrandImageValues);
            giftCardListView.setAdapter(this.giftCardListAdapter);

            giftCardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    // The row's card id string is parsed back to an integer to open that card.
                    viewGiftCard(new Integer(giftCardBrandImageValues.get(position).getCardId()));

                }

            });
            return this.giftCardView;
        } else {
            Intent intent = new Intent(this.getActivity(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return null;
        }
    }

    /**
     * Starts the purchase screen for the given catalog id, passing the id under "giftCard-Id" with
     * "existingPurchase" set to true. The activity is started in a new task.
     */
    public void viewGiftCard(int giftCardId){

        Intent intent = new Intent(this.getActivity().getApplicationContext(), GiftCardPurchaseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("giftCard-Id", giftCardId);
        intent.putExtra("existingPurchase", true);
        startActivity(intent);

    }

    /**
     * Rebuilds the rows from the current IonRewards data and pushes them into the existing
     * adapter. It returns early when the fragment is detached, and needs onCreateView to have
     * created giftCardView and giftCardListAdapter.
     */
    public void updateGiftCards(){

        if(getActivity()==null) {
            return;
        }
        List<GiftCard> giftCards = ((IonRewards)getActivity().getApplication()).getGiftCards();
        List<HashMap<String, String>> userGiftCards = ((IonRewards)getActivity().getApplication()).getUserGiftCards();


        List<String> brandNames = new ArrayList<String>();
        giftCardBrandImageValues = new ArrayList<GiftCardBrandImageValue>();

        // Unlike onCreateView, this method changes the placeholder message only for DeRewards
        // builds. Owned cards hide the placeholder that an empty list showed.
        if(userGiftCards.size()==0) {
            giftCardView.findViewById(R.id.noGiftCards).setVisibility(View.VISIBLE);
            if(UtilFuncs.isDeRewards())
                ((TextView) giftCardView.findViewById(R.id.no_giftcards_message)).setText("The eGift Cards you purchase appear here.");
            ((MainActivity) getActivity()).refreshUser();
        } else {
            giftCardView.findViewById(R.id.noGiftCards).setVisibility(View.GONE);
        }

        // The grouping here repeats onCreateView's loop, so any change to how rows are merged has
        // to be made in both places.
        for (int x = 0; x < userGiftCards.size(); x++) {
            HashMap<String, String> userGiftCard = userGiftCards.get(x);
            boolean found = false;
            for (GiftCard c : giftCards) {
                if (c.getGiftCardId().toString().equals(userGiftCard.get("giftcard-id"))) {
                    if (brandNames.contains(c.getBrand())) {
                        for (int y = 0; y < giftCardBrandImageValues.size(); y++) {
                            if (giftCardBrandImageValues.get(y).getBrand().equals(c.getBrand())) {
                                giftCardBrandImageValues.get(y).setValue(giftCardBrandImageValues.get(y).getValue().add(new BigDecimal(userGiftCard.get("last-value"))));
                                break;
                            }
                        }
                    } else {
                        GiftCardBrandImageValue card = new GiftCardBrandImageValue();
                        GiftCardProcessorEnum processor = c.getProcessor();
                        card.setBrand(c.getBrand());
                        card.setValue(new BigDecimal(userGiftCard.get("last-value")));
                        card.setImage(c.getImageUrl());
                        card.setCardId(c.getGiftCardId().toString());
                        if (processor.equals(GiftCardProcessorEnum.SYSTEM_OPERATOR)) {
                            card.setLocal(true);
                        } else {
                            card.setLocal(false);
                        }

                        giftCardBrandImageValues.add(card);
                        brandNames.add(c.getBrand());
                    }
                    found = true;
                    break;
                }
            }
            if (found == false) {
                if (brandNames.contains(userGiftCard.get("giftcard-id"))) {
                    for (int y = 0; y < giftCardBrandImageValues.size(); y++) {
                        if (giftCardBrandImageValues.get(y).getCardId().equals(userGiftCard.get("giftcard-id"))) {
                            giftCardBrandImageValues.get(y).setValue(giftCardBrandImageValues.get(y).getValue().add(new BigDecimal(userGiftCard.get("last-value"))));
                            break;
                        }
                    }
                } else {
                    GiftCardBrandImageValue card = new GiftCardBrandImageValue();
                    card.setBrand("");
                    card.setValue(new BigDecimal(userGiftCard.get("last-value")));
                    card.setImage("");
                    card.setCardId(userGiftCard.get("giftcard-id"));
                    giftCardBrandImageValues.add(card);

                    brandNames.add(userGiftCard.get("giftcard-id"));
                }
            }

        }
        SortedMap<String, GiftCardBrandImageValue> sortedMap = new TreeMap<String, GiftCardBrandImageValue>();
        for (GiftCardBrandImageValue p : giftCardBrandImageValues) {
            sortedMap.put(p.getBrand() + p.getCardId(), p);
        }
        // The adapter gets the new list and is told to redraw. The field is replaced too, so taps
        // index the same rows the adapter shows.
        giftCardBrandImageValues = new ArrayList<GiftCardBrandImageValue>(sortedMap.values());

        giftCardListAdapter.setGiftCards(giftCardBrandImageValues);
        giftCardListAdapter.notifyDataSetChanged();
    }

}
