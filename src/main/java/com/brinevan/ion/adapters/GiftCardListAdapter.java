/*
 * Shows gift cards as rows with a brand image, a brand name and a value formatted as US dollars.
 * Each row picks one of three image cases: a local card, a remote image URL, or a built-in
 * template when the card has no image. Rows are recycled through a ViewHolder that is stored as
 * each view's tag.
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
import com.brinevan.ion.models.GiftCardBrandImageValue;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

public class GiftCardListAdapter extends BaseAdapter {
    Activity context;
    List<GiftCardBrandImageValue> giftCards;

    public GiftCardListAdapter(Activity context, List<GiftCardBrandImageValue> giftCards) {
        this.context = context;
        this.giftCards = giftCards;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row position is used as the id.
        return i;
    }

    @Override
    public int getCount() {
        return giftCards.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if(view == null) {
            view = inflater.inflate(R.layout.giftcard_list, null);
            holder = new ViewHolder();
            holder.brandImage = (ImageView) view.findViewById(R.id.brand_image);
            holder.localBrandImage = (ImageView) view.findViewById(R.id.local_brand_image);
            holder.brand = (AutofitTextView) view.findViewById(R.id.brand);
            holder.value = (TextView)view.findViewById(R.id.value);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        // The locale is fixed, so a value of 25 shows as "$25.00" whatever locale the device uses.
        NumberFormat dollar = NumberFormat.getCurrencyInstance(new Locale("en", "US"));

        AQuery query = new AQuery(view);
        // Null and the empty string both mean there is no image and lead to the template fallback
        // below.
        if(giftCards.get(position).getImage() != null && !giftCards.get(position).getImage().equals("")) {
            if(giftCards.get(position).isLocal()) {
                // Local cards show the generic e-gift asset in brandImage and the card's own image
                // in the overlay. The overlay's visibility is set in every branch, so a recycled
                // row never keeps the previous card's state.
                view.findViewById(R.id.local_card_layout).setVisibility(View.VISIBLE);
                query.id(holder.brandImage).image(R.drawable.asset_egiftcard);
                query.id(holder.localBrandImage).image(giftCards.get(position).getImage());
            }
            else {
                view.findViewById(R.id.local_card_layout).setVisibility(View.GONE);
                ImageOptions options = new ImageOptions();
                // Rounds the remote image with the same radius of 15 that the fallback template
                // uses, so all cards match.
                options.round = 15;
                query.id(holder.brandImage).image(giftCards.get(position).getImage(), options);
            }

        }
        else {
            view.findViewById(R.id.local_card_layout).setVisibility(View.GONE);
            // Decodes the template resource and rounds it through the application's
            // getRoundedCornerBitmap on every bind of a row that has no image.
            query.id(holder.brandImage).image(((IonRewards)context.getApplication()).getRoundedCornerBitmap(
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.generic_egiftcard_asset_template_egift_card_white), 15));
        }
        query.id(holder.brand).text(giftCards.get(position).getBrand());
        query.id(holder.value).text(dollar.format(giftCards.get(position).getValue()));

        return view;
    }

    private class ViewHolder {
        ImageView brandImage;
        ImageView localBrandImage;
        AutofitTextView brand;
        TextView value;
    }

    public List<GiftCardBrandImageValue> getGiftCards() {
        return giftCards;
    }

    /**
     * This replaces the list without calling notifyDataSetChanged, so the list keeps showing old
     * rows until that is called.
     */
    public void setGiftCards(List<GiftCardBrandImageValue> giftCards) {
        this.giftCards = giftCards;
    }

}
