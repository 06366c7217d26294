/*
 * Pages a list of Promo items in a ViewPager, with one inflated promo_tab layout per page.
 * instantiateItem fills the page's title, thumbnail and price from the Promo at that position. It
 * then adds the layout to the container and returns that layout as the page key, which
 * isViewFromObject and destroyItem rely on.
 */
package com.brinevan.ion.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.brinevan.ion.R;
import com.brinevan.ion.models.Location;
import com.brinevan.ion.models.Promo;

import java.util.List;

public class TutorialPromoTabViewPagerAdapter extends PagerAdapter {

    private Context context;
    private List<Promo> pagerItems;
    private LayoutInflater inflater;
    Gson gson;
    private Location location;

    public TutorialPromoTabViewPagerAdapter(Context context, List<Promo> items, Location location) {
        pagerItems = items;
        this.context = context;
        this.location = location;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gson = new Gson();
    }

    @Override
    public int getCount() {
        // One page per Promo; the list passed to the constructor is kept by reference, so its
        // current size is the page count.
        return pagerItems.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v.equals(obj);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.promo_tab, null);

        AQuery aQuery = new AQuery(layout);

        TextView title = (TextView) layout.findViewById(R.id.promo_title_id);
        ImageView merchantPicture = (ImageView) layout.findViewById(R.id.promo_thumbnail_id);
        TextView price = (TextView) layout.findViewById(R.id.promo_item_price);
        TextView reward = (TextView) layout.findViewById(R.id.promo_reward);

        aQuery.id(title).text(pagerItems.get(position).getName());
        merchantPicture.setAlpha(1f);

        // AQuery loads the thumbnail from its URL with both memory and file caching enabled.
        aQuery.id(merchantPicture).image(pagerItems.get(position).getImageThumbnailUrl(), true, true);

        aQuery.id(price).text(pagerItems.get(position).getPrice());

        pagerItems.get(position).getReward();
        pagerItems.get(position).getRewardPercent();

        // The reward label is blanked and the logo hidden on every page.
        reward.setText("");
        layout.findViewById(R.id.ion_logo).setVisibility(View.GONE);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        container.addView(layout);

        return layout;
    }

    /**
     * Removes the view that instantiateItem returned as this page's key.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
