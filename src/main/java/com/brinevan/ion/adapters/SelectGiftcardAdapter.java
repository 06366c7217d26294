/*
 * Shows gift cards as list rows with brand image, brand name and minimum value. The constructor
 * and setGiftcards both pass the incoming list through activeGiftcards, so only cards marked
 * active whose processor id isn't 0 are held. The adapter keeps that rebuilt list rather than the
 * caller's.
 */
package com.brinevan.ion.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.models.GiftCard;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

public class SelectGiftcardAdapter extends BaseAdapter {
    Activity context;
    List<GiftCard> giftcards;

    public SelectGiftcardAdapter(Activity context, List<GiftCard> giftcards) {
        super();
        this.context = context;

        this.giftcards = activeGiftcards(giftcards);
    }

    @Override
    public int getCount() {
        return giftcards.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Views are found once per inflated row and kept in its tag; recycled rows reuse them
        // through getTag.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.giftcard_list, null);

            holder = new ViewHolder();

            holder.brandImage = (ImageView) convertView.findViewById(R.id.brand_image);
            holder.minValue = (TextView) convertView.findViewById(R.id.value);
            holder.brandName = (AutofitTextView) convertView.findViewById(R.id.brand);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        AQuery aq = new AQuery(convertView);

        ImageOptions options = new ImageOptions();

        // Corner radius 15 for downloaded images, the same radius used for the bundled template.
        options.round = 15;

        // Cards without an image URL show the bundled gift card template, rounded through the
        // application's helper.
        if(giftcards.get(position).getImageUrl() != null) {
            aq.id(holder.brandImage).image(giftcards.get(position).getImageUrl(), options);
        } else {
            aq.id(holder.brandImage).image(((IonRewards)context.getApplication()).getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gift_card_template), 15));
        }

        aq.id(holder.brandName).text(giftcards.get(position).getBrand());

        if(giftcards.get(position).getMinValue() != null) {
            // Always US currency whatever the device locale, so 25 becomes "$25.00 min"; with no
            // minimum the text is cleared, which a recycled row needs to drop an old value.
            aq.id(holder.minValue).text(DecimalFormat.getCurrencyInstance(Locale.US).format(new Double(giftcards.get(position).getMinValue().doubleValue())) + " min");
        } else {
            aq.id(holder.minValue).text("");
        }

        return convertView;
    }

    public List<GiftCard> getGiftcards() {
        return giftcards;
    }

    public void setGiftcards(List<GiftCard> giftcards) {
        // Does not notify the list; rows on screen change only after notifyDataSetChanged is
        // called.
        this.giftcards = activeGiftcards(giftcards);
    }

    /**
     * Returns a new list, empty for null or empty input; a card is kept only if getActive is
     * non-null and nonzero and its processor id isn't 0.
     */
    public List<GiftCard> activeGiftcards(List<GiftCard> giftcards) {
        List<GiftCard> rebuiltGiftcards = new ArrayList<>();

        if(giftcards != null && giftcards.size() > 0) {
            for (GiftCard card : giftcards) {
                boolean active = true;

                // A card whose processor can't be read is still treated as active
                try {
                    if(card.getProcessor().id().intValue() == 0)
                        active = false;
                } catch (Exception e) {
                }

                if (card.getActive() != null && card.getActive().longValue() != 0L && active) {
                    rebuiltGiftcards.add(card);
                }
            }
        }

        return rebuiltGiftcards;
    }

    public class ViewHolder {
        ImageView brandImage;
        TextView minValue;
        AutofitTextView brandName;
    }
}
