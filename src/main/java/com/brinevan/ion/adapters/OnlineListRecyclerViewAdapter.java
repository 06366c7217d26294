/*
 * Feeds a RecyclerView of gift cards that can be redeemed online, each row showing brand, image
 * and a reward percentage, with a letter index for fast scrolling. A copy of the incoming card
 * list is kept apart from the list actually displayed. setGiftCardList, setQuery and
 * setCurrentCategory each store their input and rerun filterList, which rebuilds the display list
 * and tells the hosting MainActivity whether it is empty. Binding reads the partner name from the
 * IonRewards application so that a matching partnership rate can replace the base rate, and a tap
 * opens GiftCardPriceActivity for that card.
 */
package com.brinevan.ion.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.GiftCardPriceActivity;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.models.CategoryEnum;
import com.brinevan.ion.models.GiftCard;
import com.brinevan.ion.models.GiftCardPartnership;
import com.brinevan.ion.models.GiftCardRedemptionFlagEnum;
import com.brinevan.ion.utilities.UtilFuncs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OnlineListRecyclerViewAdapter extends RecyclerView.Adapter<OnlineListRecyclerViewAdapter.ViewHolder> implements SectionIndexer {
    /**
     * Copy of the last list passed to setGiftCardList; filtering reads from it and never changes
     * it.
     */
    private List<GiftCard> giftCardList;
    /**
     * Brand search text; null or empty means no text filter.
     */
    private String query;
    /**
     * Category filter; null and CategoryEnum.All both mean no category filter.
     */
    private CategoryEnum currentCategory;
    /**
     * Host activity, used to start the price screen, close the keyboard and receive the
     * empty/populated callbacks.
     */
    private MainActivity context;
    /**
     * Cards actually shown; binding, item count and sections all index into this list, not
     * giftCardList.
     */
    private List<GiftCard> giftcardDisplayList;
    /**
     * First display position of each section letter, filled only by getSections and read by
     * getPositionForSection.
     */
    private ArrayList<Integer> mSectionPositions;
    Gson gson;

    public OnlineListRecyclerViewAdapter(List<GiftCard> giftCardList, MainActivity context) {
        this.giftCardList = giftCardList;
        this.context = context;
        gson = new Gson();

        // Query and category are still null at this point, so this call narrows the display list
        // to active online cards only.
        setGiftCardList(this.giftCardList);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.location_list_simple_view_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.giftcardName.setText(giftcardDisplayList.get(position).getBrand());
        // Loads the image asynchronously into the row with a fade-in, memory cache on and file
        // cache off, keeping the image's aspect ratio.
        new AQuery(holder.itemView).id(holder.giftcardImage).image(giftcardDisplayList.get(position).getImageUrl(), true, false, 0, 0, null, AQuery.FADE_IN, AQuery.RATIO_PRESERVE);

        final GiftCard currentGiftcard = giftcardDisplayList.get(position);
        // Rates are fractions, so a base rate of 0.125 becomes 12.5 here.
        Double percent = currentGiftcard.getRewardsBaseRate() * 100;

        // A partner-specific rate overrides the base rate when the user belongs to a partnership
        if(((IonRewards)context.getApplication()).getPartner() != null && !((IonRewards)context.getApplication()).getPartner().equals("")) {
            try {
                Boolean activePartnership = false;
                GiftCardPartnership correctPartnership = null;

                // Partnership names are compared case-insensitively and the first match wins; a
                // card with no matching partnership keeps the base rate.
                for (GiftCardPartnership partnership : currentGiftcard.getGiftcardPartnershipList()) {
                    if (partnership.getPartnership().getName().toLowerCase().equals(((IonRewards) context.getApplication()).getPartner().toLowerCase())) {
                        activePartnership = true;
                        correctPartnership = partnership;
                        break;
                    }
                }

                if (activePartnership) {
                    percent = correctPartnership.getRate() * 100;
                }
            } catch (Exception e) {
                // Any exception while reading partnerships, such as a null partnership list, is
                // only printed and leaves the rate already computed.
                e.printStackTrace();
            }
        }

        // Extracts the first digit after the decimal point: for 12.5, 125 % (12*10) = 5; for 3.0,
        // 30 % 30 = 0. Below 1 the modulus would be by zero and throw, so 0.5 takes 5 directly
        // from 0.5*10.
        int decimal = percent >= 1 ? new Double(percent*10).intValue() % (percent.intValue()* 10) : new Double(percent*10).intValue();

        // A nonzero tenth is shown in the tag as ".5%" beside the whole number; otherwise the tag
        // is just "%".
        if(decimal > 0) {
            holder.percentTag.setText("." + decimal + "%");

            // Each of the four branches (tenth shown or not, two digits or one) sets weight and
            // margins for the number, tag and title together; all three must be set on every bind
            // because a recycled row still carries the previous card's layout params.
            if (percent.intValue() >= 10) {

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.rewardsPercentage.getLayoutParams();

                params.setMargins(UtilFuncs.dpToPx(1),0,0,0);
                params.weight = 0.50f;

                holder.rewardsPercentage.setLayoutParams(params);

                // intValue truncates, so 12.5 shows "12" here and ".5%" in the tag; grouping
                // follows the default locale.
                holder.rewardsPercentage.setText(DecimalFormat.getNumberInstance().format(percent.intValue()));

                LinearLayout.LayoutParams tagParams = (LinearLayout.LayoutParams)holder.percentTag.getLayoutParams();

                tagParams.weight = 0.50f;
                tagParams.setMargins(0,UtilFuncs.dpToPx(8),0,UtilFuncs.dpToPx(6));

                holder.percentTag.setLayoutParams(tagParams);

                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)holder.rewardsTitle.getLayoutParams();

                titleParams.setMargins(0, UtilFuncs.dpToPx(-14), 0, UtilFuncs.dpToPx(9));

                holder.rewardsTitle.setLayoutParams(titleParams);
            } else {

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.rewardsPercentage.getLayoutParams();

                params.weight = 0.40f;
                params.setMargins(UtilFuncs.dpToPx(6),0,0,0);

                holder.rewardsPercentage.setLayoutParams(params);

                holder.rewardsPercentage.setText(DecimalFormat.getNumberInstance().format(percent.intValue()));

                LinearLayout.LayoutParams tagParams = (LinearLayout.LayoutParams)holder.percentTag.getLayoutParams();

                tagParams.weight = 0.60f;
                tagParams.setMargins(0, UtilFuncs.dpToPx(6), 0, UtilFuncs.dpToPx(15));

                holder.percentTag.setLayoutParams(tagParams);

                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)holder.rewardsTitle.getLayoutParams();

                titleParams.setMargins(0, UtilFuncs.dpToPx(-8), 0, UtilFuncs.dpToPx(9));

                holder.rewardsTitle.setLayoutParams(titleParams);
            }
        } else {
            holder.percentTag.setText("%");

            if (percent.intValue() >= 10) {

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.rewardsPercentage.getLayoutParams();

                params.weight = 0.6f;
                params.setMargins(UtilFuncs.dpToPx(1),0,0,0);

                holder.rewardsPercentage.setLayoutParams(params);

                holder.rewardsPercentage.setText(DecimalFormat.getNumberInstance().format(percent.intValue()));

                LinearLayout.LayoutParams tagParams = (LinearLayout.LayoutParams)holder.percentTag.getLayoutParams();

                tagParams.weight = 0.40f;
                tagParams.setMargins(0,UtilFuncs.dpToPx(6),0,UtilFuncs.dpToPx(8));

                holder.percentTag.setLayoutParams(tagParams);

                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)holder.rewardsTitle.getLayoutParams();

                titleParams.setMargins(0, UtilFuncs.dpToPx(-11), 0, UtilFuncs.dpToPx(9));

                holder.rewardsTitle.setLayoutParams(titleParams);
            } else {

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.rewardsPercentage.getLayoutParams();

                params.weight = 0.50f;
                params.setMargins(UtilFuncs.dpToPx(2),0,0,0);

                holder.rewardsPercentage.setLayoutParams(params);

                holder.rewardsPercentage.setText(DecimalFormat.getNumberInstance().format(percent.intValue()));

                LinearLayout.LayoutParams tagParams = (LinearLayout.LayoutParams)holder.percentTag.getLayoutParams();

                tagParams.weight = 0.50f;
                tagParams.setMargins(0,UtilFuncs.dpToPx(2),0,UtilFuncs.dpToPx(6));

                holder.percentTag.setLayoutParams(tagParams);

                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)holder.rewardsTitle.getLayoutParams();

                titleParams.setMargins(0, UtilFuncs.dpToPx(-8), 0, UtilFuncs.dpToPx(11));

                holder.rewardsTitle.setLayoutParams(titleParams);
            }
        }

        // Each bind replaces the listener, so a recycled row opens the card now bound to it.
        holder.fullRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GiftCardPriceActivity.class);

                // The price screen receives the card id as a string under the "giftcard-Id" extra,
                // after the keyboard is closed.
                intent.putExtra("giftcard-Id", currentGiftcard.getGiftCardId().toString());

                context.closeKeyboard();

                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return giftcardDisplayList.size();
    }

    @Override
    public Object[] getSections() {
        // One section per distinct upper-cased first letter of the brand, in display order rather
        // than sorted; for brands "apple", "Acme", "Bolt" the sections are A and B with positions
        // 0 and 2.
        List<String> sections = new ArrayList<String>(26);
        mSectionPositions = new ArrayList<Integer>(26);

        for (int i = 0, size = giftcardDisplayList.size(); i < size; i++) {
            String section = String.valueOf(giftcardDisplayList.get(i).getBrand().charAt(0)).toUpperCase();
            if (!sections.contains(section)) {
                sections.add(section);
                mSectionPositions.add(i);
            }
        }

        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Relies on getSections having run on the current display list, since only that method
        // fills mSectionPositions.
        return mSectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int i) {
        // Every position reports section 0.
        return 0;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView giftcardName;
        ImageView giftcardImage;
        TextView rewardsPercentage;
        TextView percentTag;
        TextView rewardsTitle;

        View fullRow;

        public ViewHolder(View itemView) {
            super(itemView);

            giftcardName = (TextView)itemView.findViewById(R.id.shop_name_id);
            rewardsPercentage = (TextView)itemView.findViewById(R.id.rewards_percentage);
            giftcardImage = (ImageView)itemView.findViewById(R.id.explore_image_id);
            percentTag = (TextView)itemView.findViewById(R.id.percent_sign);
            rewardsTitle = (TextView)itemView.findViewById(R.id.rewards_title);

            // The whole row is the click target.
            fullRow = itemView;
        }
    }

    public void setGiftCardList(List<GiftCard> giftCardList) {
        // A null list only empties the display; notifyIfEmpty is not called on that path, unlike
        // the filterList path.
        if(giftCardList != null) {
            // Copied, so later changes to the caller's list don't reach the adapter until this is
            // called again.
            this.giftCardList = new ArrayList<>(giftCardList);
            if(query == null || query.equals(""))
                giftcardDisplayList = this.giftCardList;
            // Runs even when the full copy was just assigned, and replaces the display list in
            // every branch.
            filterList();
        } else
            this.giftcardDisplayList = new ArrayList<>();

        notifyDataSetChanged();
    }

    private void filterList() {

        // With neither query nor category, only the online-active check applies.
        if ((currentCategory == null || currentCategory.equals(CategoryEnum.All)) && (query == null || query.equals(""))) {
            List<GiftCard> filteredGiftcards = new ArrayList<>();

            if (giftCardList != null) {
                for(GiftCard card: giftCardList) {
                    if(isActiveOnlineGiftcard(card))
                        filteredGiftcards.add(card);
                }
            }

            giftcardDisplayList = filteredGiftcards;
            notifyDataSetChanged();
            notifyIfEmpty();
        }
        else {
            giftcardDisplayList = new ArrayList<>();

            if (currentCategory == null || currentCategory.equals(CategoryEnum.All)) {

                if (giftCardList != null) {
                    for (GiftCard card : giftCardList) {
                        // Brand match is a case-insensitive substring, so query "ar" matches
                        // "Garden".
                        if(card.getBrand().toLowerCase().contains(query.toLowerCase())) {
                            if(isActiveOnlineGiftcard(card))
                                giftcardDisplayList.add(card);
                        }
                    }
                }

            } else {
                if (query == null || query.equals("")) {

                    if (giftCardList != null) {
                        for (GiftCard card : giftCardList) {
                            // Once a category filter is set, cards with no category are never
                            // shown.
                            if (card.getCategory() != null) {
                                // Categories are compared by their numeric id.
                                if (card.getCategory().id().intValue() == currentCategory.id().intValue()) {
                                    if(isActiveOnlineGiftcard(card))
                                        giftcardDisplayList.add(card);
                                }
                            }
                        }
                    }

                } else {
                    if (giftCardList != null) {
                        for (GiftCard card : giftCardList) {
                            if (card.getCategory() != null) {
                                if (card.getBrand().toLowerCase().contains(query.toLowerCase())) {
                                    if (card.getCategory().id().intValue() == currentCategory.id().intValue()) {
                                        if(isActiveOnlineGiftcard(card))
                                            giftcardDisplayList.add(card);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            notifyIfEmpty();
            notifyDataSetChanged();
        }
    }

    public CategoryEnum getCurrentCategory() {
        return currentCategory;
    }

    public void setCurrentCategory(CategoryEnum currentCategory) {
        this.currentCategory = currentCategory;

        filterList();
    }

    private void notifyIfEmpty() {
        if(giftcardDisplayList == null || giftcardDisplayList.size() == 0) {
            // Reported after every filter pass so the activity knows whether anything is shown.
            context.onlineListEmpty();
        } else {
            context.onlineListPopulated();
        }
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
        filterList();
    }

    private boolean isActiveOnlineGiftcard(GiftCard card) {
        boolean active = false;

        // A card qualifies only if its active value is set and nonzero and its processor id is
        // positive.
        if (card.getActive() != null && card.getActive() !=0 && card.getProcessor() != null && card.getProcessor().id().intValue() > 0)
            active = true;

        if(active) {
            active = false;

            // It must also carry the ONLINE redemption flag, compared by id; a missing or empty
            // flag list excludes it.
            if (card.getRedemptionFlagList() != null && card.getRedemptionFlagList().size() > 0) {
                for (GiftCardRedemptionFlagEnum gcrfe : card.getRedemptionFlagList()) {
                    if (gcrfe.id().intValue() == GiftCardRedemptionFlagEnum.ONLINE.id().intValue()) {
                        active = true;
                        break;
                    }
                }
            }
        }

        return active;
    }

    public boolean isEmpty() {
        return giftcardDisplayList == null || giftcardDisplayList.size() == 0;
    }
}
