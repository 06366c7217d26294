/*
 * Backs the explore page's location list: it keeps every location sorted by distance from a
 * reference point, plus a filtered list that the rows are drawn from. setNewLocationsResponse or
 * setLocationList computes the distances and sorts the locations, and setQuery or
 * setCurrentCategory then rebuilds the filtered list through filterList, which tells MainActivity
 * whether the list is empty. getView binds each row's name, distance, address, reward rate and
 * logo, and a tap opens a gift card or checkout screen with the location sent as JSON. The tap
 * handler uses gson, which is created only in setNewLocationsResponse, so that method has to run
 * before rows can be tapped. Two small helpers also read and write a "last seen notification" time
 * in shared preferences.
 */
package com.brinevan.ion.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.GiftCardPriceActivity;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.activities.StartCheckoutActivity;
import com.brinevan.ion.models.CategoryEnum;
import com.brinevan.ion.models.GiftCard;
import com.brinevan.ion.models.GiftCardPartnership;
import com.brinevan.ion.models.Location;
import com.brinevan.ion.models.LocationTypeEnum;
import com.brinevan.ion.models.LocationsResponse;
import com.brinevan.ion.utilities.UtilFuncs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ExplorePageAdapter extends BaseAdapter {
    private MainActivity _context;
    /**
     * Every location from the last load, in ascending distance order as built by the TreeMap in
     * the two loaders.
     */
    private List<Location> locationList;
    /**
     * Rows actually shown. When neither a category nor a query is active, this is the same list
     * object as locationList rather than a copy.
     */
    private List<Location> locationsDisplayList;

    /**
     * Null or CategoryEnum.All means no category filter is applied.
     */
    CategoryEnum currentCategory;
    /**
     * An empty string (or null) means no text filter is applied.
     */
    private String query="";

    /**
     * Assigned only in setNewLocationsResponse and read by the row tap handler.
     */
    Gson gson;

    /**
     * Only stored and handed back through the getter and setter; this class never calls into it.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Both lists start empty, so getCount is 0 until a loader runs.
     */
    public ExplorePageAdapter(MainActivity context) {
        _context = context;
        locationList = new ArrayList<Location>();
        locationsDisplayList = new ArrayList<Location>();
    }

    /**
     * Same as the one-argument constructor, but also stores the refresh layout for callers to
     * fetch later.
     */
    public ExplorePageAdapter(MainActivity context, SwipeRefreshLayout r) {
        _context = context;
        locationList = new ArrayList<Location>();
        locationsDisplayList = new ArrayList<Location>();
        refreshLayout = r;
    }

    @Override
    public int getCount() {
        // The count follows the filtered list, so positions in the other methods index
        // locationsDisplayList, not locationList.
        return locationsDisplayList.size();
    }

    @Override
    public Object getItem(int position) {
        return locationsDisplayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is narrowed with intValue() before being widened to the long that the adapter
        // contract returns.
        return locationsDisplayList.get(position).getLocationId().intValue();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        try{

            // The inflater is only used when there is no recycled row to reuse.
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // A new row caches its child views in a ViewHolder stored as the view's tag. A
            // recycled row reads that holder back, so every field set below must be reset on each
            // bind.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.location_list_view_layout, null);
                holder = new ViewHolder();
                holder.shopNameView = (TextView) vi.findViewById(R.id.shop_name_id);
                holder.shopAddressView = (TextView) vi.findViewById(R.id.shop_address_id);
                holder.distanceView = (TextView) vi.findViewById(R.id.explore_distance_id);
                holder.logoView = (ImageView) vi.findViewById(R.id.explore_image_id);
                holder.rewardsPercentage = (TextView) vi.findViewById(R.id.rewards_percentage);
                holder.percentTag = (TextView) vi.findViewById(R.id.percent_sign);
                holder.rewardsTitle = (TextView) vi.findViewById(R.id.rewards_title);
                holder.mobileIcon = (ImageView) vi.findViewById(R.id.mobile_icon);
                holder.bottomLine = vi.findViewById(R.id.bottom_line);
                vi.setTag(holder);
            }
            else
                holder =(ViewHolder) vi.getTag();

            AQuery aq = new AQuery(vi);


            aq.id(holder.shopNameView).text(locationsDisplayList.get(position).getName());
            // Distance is in meters, as set from android.location.Location.distanceTo in the
            // loaders.
            Double dist = locationsDisplayList.get(position).getDistance();
            // At or under 161 m the distance is shown in whole feet, e.g. 100 m × 3.28084 =
            // 328.084, truncated to "328 ft".
            if(dist <= 161.0){ //Less than .1 mile
                aq.id(holder.distanceView).text(new Double(dist*3.28084).intValue()+" ft");
            }
            else{
                // Past 161 m it is shown in miles with at most one decimal, e.g. 2000 m ×
                // 0.000621371 = 1.2427 gives "1.2 mi".
                dist = dist*0.000621371;//1 meter to 1mile conversion rate
                DecimalFormat df = new DecimalFormat("#.#");
                aq.id(holder.distanceView).text(df.format(dist)+" mi");
            }

            // Only the final row shows its bottom divider. The else branch is needed because a
            // recycled row may have been the last row before.
            if(position == locationsDisplayList.size()-1){
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            else{
                holder.bottomLine.setVisibility(View.GONE);
            }

            Location location = locationsDisplayList.get(position);

            // The base rate is stored as a fraction and turned into a percent here, e.g. 0.035
            // becomes 3.5.
            Double rate = location.getRewardsBaseRate()*100;

            // Mobile locations show an icon instead of an address. Both branches set both
            // visibilities so that recycled rows don't keep the old state.
            if(location.getLocationType()!=null && location.getLocationType().equals(LocationTypeEnum.MOBILE)){
                holder.mobileIcon.setVisibility(View.VISIBLE);
                holder.shopAddressView.setVisibility(View.GONE);
            }
            else{
                holder.mobileIcon.setVisibility(View.GONE);
                holder.shopAddressView.setVisibility(View.VISIBLE);
                String address = locationsDisplayList.get(position).getAddress();
                if(address!=null){
                    aq.id(holder.shopAddressView).text(address);
                }
                else{
                    aq.id(holder.shopAddressView).text("");
                }
            }

            // A partner-specific rate overrides the base rate
            if(location.getGiftCardIdList() != null && location.getGiftCardIdList().size() > 0
                    && ((IonRewards)_context.getApplication()).getPartner() != null && !((IonRewards)_context.getApplication()).getPartner().equals("")){
                // Only the location's first gift card id is checked. The partnership names are
                // compared to the app's partner case-insensitively, and the first match replaces
                // the rate. Any exception in the lookup is printed and the rate keeps its current
                // value.
                GiftCard gc = ((IonRewards)_context.getApplication()).getGiftCard(location.getGiftCardIdList().get(0));
                try{
                    for(GiftCardPartnership partnership : gc.getGiftcardPartnershipList()){
                        if(partnership.getPartnership().getName().toLowerCase().equals(((IonRewards)_context.getApplication()).getPartner().toLowerCase())){
                            rate = partnership.getRate()*100;
                            break;
                        }
                    }
                }
                catch (Exception nonExistent){
                    nonExistent.printStackTrace();
                }
            }

            // afterPoint is the first digit after the decimal point. For example, 3.5 gives 35 %
            // 30 = 5, 12.5 gives 125 % 120 = 5, 0.5 gives 5 directly, and 3.0 gives 30 % 30 = 0.
            // The modulo is skipped below 1 because rate.intValue() * 10 would be 0.
            int afterPoint;
            if(rate >= 1)
                afterPoint = new Double(rate * 10).intValue() % (rate.intValue() * 10);
            else
                afterPoint = new Double(rate * 10).intValue();
            // The whole-number part goes in rewardsPercentage, and the percent tag shows either
            // ".digit%" or plain "%". The four branches only tune weights and margins for a
            // one-digit or two-or-more-digit whole part with or without a decimal. Each branch
            // sets all three views' layout params because the row may be recycled from another
            // case.
            if(afterPoint>0){
                holder.percentTag.setText("."+afterPoint+"%");
                // Whole part of 10 or more, with a decimal, e.g. 12.5 shows "12" and ".5%".
                if(rate.intValue()>=10) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rewardsPercentage.getLayoutParams();
                    params.setMargins(UtilFuncs.dpToPx(1), 0, 0 ,0);
                    params.weight = .5f;
                    holder.rewardsPercentage.setLayoutParams(params);
                    holder.rewardsPercentage.setText("" + DecimalFormat.getNumberInstance().format(rate.intValue()));
                    LinearLayout.LayoutParams tagParams = (LinearLayout.LayoutParams) holder.percentTag.getLayoutParams();
                    tagParams.weight = .5f;
                    tagParams.setMargins(0, UtilFuncs.dpToPx(8), 0, UtilFuncs.dpToPx(6));
                    holder.percentTag.setLayoutParams(tagParams);
                    RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) holder.rewardsTitle.getLayoutParams();
                    titleParams.setMargins(0, UtilFuncs.dpToPx(-12), 0, UtilFuncs.dpToPx(9));
                    holder.rewardsTitle.setLayoutParams(titleParams);
                }
                else {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rewardsPercentage.getLayoutParams();
                    params.weight = .4f;
                    params.setMargins(UtilFuncs.dpToPx(6), 0, 0, 0);
                    holder.rewardsPercentage.setLayoutParams(params);
                    holder.rewardsPercentage.setText("" + DecimalFormat.getNumberInstance().format(rate.intValue()));
                    LinearLayout.LayoutParams tagParams = (LinearLayout.LayoutParams) holder.percentTag.getLayoutParams();
                    tagParams.weight = .6f;
                    tagParams.setMargins(0, UtilFuncs.dpToPx(6), 0, UtilFuncs.dpToPx(15));
                    holder.percentTag.setLayoutParams(tagParams);
                    RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) holder.rewardsTitle.getLayoutParams();
                    titleParams.setMargins(0, UtilFuncs.dpToPx(-8), 0, UtilFuncs.dpToPx(9));
                    holder.rewardsTitle.setLayoutParams(titleParams);
                }
            }
            else{
                holder.percentTag.setText("%");
                // Whole part of 10 or more, no decimal, e.g. 15.0 shows "15" and "%".
                if(rate.intValue()>=10) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rewardsPercentage.getLayoutParams();
                    params.weight = .6f;
                    params.setMargins(UtilFuncs.dpToPx(1), 0, 0, 0);
                    holder.rewardsPercentage.setLayoutParams(params);
                    holder.rewardsPercentage.setText("" + DecimalFormat.getNumberInstance().format(rate.intValue()));
                    LinearLayout.LayoutParams tagParams = (LinearLayout.LayoutParams) holder.percentTag.getLayoutParams();
                    tagParams.weight = .4f;
                    tagParams.setMargins(0, UtilFuncs.dpToPx(6), 0, UtilFuncs.dpToPx(8));
                    holder.percentTag.setLayoutParams(tagParams);
                    RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) holder.rewardsTitle.getLayoutParams();
                    titleParams.setMargins(0, UtilFuncs.dpToPx(-11), 0, UtilFuncs.dpToPx(9));
                    holder.rewardsTitle.setLayoutParams(titleParams);
                }
                else {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rewardsPercentage.getLayoutParams();
                    params.weight = .5f;
                    params.setMargins(UtilFuncs.dpToPx(2), 0, 0, 0);
                    holder.rewardsPercentage.setLayoutParams(params);
                    holder.rewardsPercentage.setText("" + DecimalFormat.getNumberInstance().format(rate.intValue()));
                    LinearLayout.LayoutParams tagParams = (LinearLayout.LayoutParams) holder.percentTag.getLayoutParams();
                    tagParams.weight = .5f;
                    tagParams.setMargins(0, UtilFuncs.dpToPx(2), 0, UtilFuncs.dpToPx(6));
                    holder.percentTag.setLayoutParams(tagParams);
                    RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) holder.rewardsTitle.getLayoutParams();
                    titleParams.setMargins(0, UtilFuncs.dpToPx(-8), 0, UtilFuncs.dpToPx(11));
                    holder.rewardsTitle.setLayoutParams(titleParams);
                }
            }

            // The logo is cached in memory but not on disk, fades in and keeps its aspect ratio.
            aq.id(holder.logoView).image(locationsDisplayList.get(position).getImageLogoUrl(), true, false, 0, 0, null, AQuery.FADE_IN, AQuery.RATIO_PRESERVE);

            // The listener captures the position, and it reads the display list when the row is
            // tapped, not when it was bound.
            aq.id(vi).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Location l = locationsDisplayList.get(position);
                    Intent i;
                    // A location with at least one gift card id opens the gift card price screen.
                    // Any other location goes straight to checkout with "ions" set to 0.
                    if(l.getGiftCardIdList() != null && l.getGiftCardIdList().size() > 0) {
                        i = new Intent(_context, GiftCardPriceActivity.class);
                    }
                    else {
                        i = new Intent(_context, StartCheckoutActivity.class);
                        i.putExtra("ions", 0);
                    }
                    _context.closeKeyboard();
                    // The whole location is sent as JSON under "location". This needs gson from
                    // setNewLocationsResponse.
                    i.putExtra("location", gson.toJson(locationsDisplayList.get(position), Location.class));
                    _context.startActivity(i);
                }
            });

        }
        catch (Exception e){
            // Any failure while binding is printed, and the view is returned as it stands,
            // possibly only partly bound.
            e.printStackTrace();
        }

        return vi;

    }

    /**
     * Holds a row's child views so that findViewById runs only when the row is first inflated.
     */
    static class ViewHolder{ //static for memory
        TextView shopAddressView;
        TextView shopNameView;
        TextView distanceView;
        ImageView logoView;
        TextView rewardsPercentage;
        TextView percentTag;
        TextView rewardsTitle;
        ImageView mobileIcon;
        View bottomLine;

    }

    /**
     * A non-empty query is logged as an analytics "search" event on MainActivity's default
     * reporting bundle, then the list is refiltered. The loaders call this again whenever a query
     * is active, so each reload with a query logs another event.
     */
    public void setQuery(String q){
        query = q;
        if(q!=null && !q.equals("")){
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(_context);
            Bundle bundle = _context.getDefaultReportingBundle();
            bundle.putString("query",q);
            mFirebaseAnalytics.logEvent("search",bundle);
        }
        filterList();
    }

    public String getQuery(){
        return query;
    }

    /**
     * Rebuilds the shown rows from locationList, keeping distance order. A category filter keeps
     * locations whose category id list contains the category's id, and a query keeps locations
     * whose name contains it, ignoring case. When both are set, a location must pass both. Any
     * active category filter drops locations with a null category list.
     */
    private void filterList(){
        if(((currentCategory != null && !currentCategory.equals(CategoryEnum.All)) || (query!=null && !query.equals("")))) {
            // A fresh list is built here, so it no longer shares identity with locationList.
            locationsDisplayList = new ArrayList<>();
            if (currentCategory != null && !currentCategory.equals(CategoryEnum.All)) {
                if (query != null && !query.equals("")) {
                    if (locationList != null) {
                        for (Location l : locationList) {
                            // When _context.isyhs() is true and the category is Services_id, a
                            // location matches if it has any id from CategoryEnum.ALL_SERVICES,
                            // not just Services_id.
                            if (_context.isyhs() && currentCategory.id() == CategoryEnum.Services_id) {
                                if (l.getCategoryIdList() != null) {
                                    if (l.getName().toLowerCase().contains(query.toLowerCase()) && l.getCategoryIdList() != null && !Collections.disjoint(l.getCategoryIdList(), Arrays.asList(CategoryEnum.ALL_SERVICES))) {
                                        locationsDisplayList.add(l);
                                    }
                                }
                            } else {
                                if (l.getCategoryIdList() != null) {
                                    if (l.getName().toLowerCase().contains(query.toLowerCase()) && l.getCategoryIdList().contains(currentCategory.id())) {
                                        locationsDisplayList.add(l);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (locationList != null) {
                        for (Location l : locationList) {
                            if (_context.isyhs() && currentCategory.id() == CategoryEnum.Services_id) {
                                if(l.getCategoryIdList() != null){
                                    if (l.getCategoryIdList() != null && !Collections.disjoint(l.getCategoryIdList(), Arrays.asList(CategoryEnum.ALL_SERVICES))) {
                                        locationsDisplayList.add(l);
                                    }
                                }
                            } else {
                                if(l.getCategoryIdList() != null && l.getCategoryIdList().contains(currentCategory.id())){
                                    locationsDisplayList.add(l);
                                }
                            }
                        }
                    }
                }
            } else {
                if (locationList != null) {
                    for (Location l : locationList) {
                        if (l.getName().toLowerCase().contains(query.toLowerCase())) {
                            locationsDisplayList.add(l);
                        }
                    }
                }
            }
            notifyIfEmpty();
            notifyDataSetChanged();
        }
        else{
            // With no filters the shown list is the full list object itself. Later in-place
            // changes to locationList, such as the focused gift card move, show up without
            // refiltering.
            locationsDisplayList = locationList;
            notifyDataSetChanged();
            notifyIfEmpty();
        }

    }

    /**
     * Tells MainActivity which list state to show. A null list counts as empty.
     */
    private void notifyIfEmpty(){
        if(locationsDisplayList != null && locationsDisplayList.size()!=0) {
            _context.exploreListPopulated();
        }
        else{
            _context.exploreListEmpty();
        }
    }

    @Override
    public boolean isEmpty() {
        // Follows the shown list, matching getCount.
        return(locationsDisplayList == null || locationsDisplayList.size()==0);
    }

    /**
     * A null list is ignored and the current data is kept. Each location gets its distance in
     * meters from reverseGeocoded, and the locations are sorted by putting them in a TreeMap keyed
     * by distance.
     */
    public void setLocationList(List<Location> locList, android.location.Location reverseGeocoded){
        if(locList!=null) {
            SortedMap<Double, Location> distanceMap = new TreeMap<Double,Location>();
            for(int i=0; i<locList.size(); i++){
                android.location.Location loc = new android.location.Location("reverseGeocoded");
                loc.setLatitude(locList.get(i).getLatitude());
                loc.setLongitude(locList.get(i).getLongitude());
                Double dist = new Double(reverseGeocoded.distanceTo(loc));
                locList.get(i).setDistance(dist);
                // Equal distances would overwrite each other in the map, so a tie is nudged up by
                // 0.000001 until the key is free. For example, a second location at 250.0 m gets
                // key 250.000001. The stored distance on the location is not nudged.
                while(distanceMap.get(dist)!=null){
                    dist+=.000001;
                }
                distanceMap.put(dist, locList.get(i));
            }
            locationList = new ArrayList<>(distanceMap.values());
            // With a query, setQuery filters and logs. filterList then runs again either way, so
            // the category filter is also applied.
            if(query!=null && !query.equals("")){
                setQuery(query);
            }
            else {
                locationsDisplayList = locationList;
            }
            filterList();
        }
    }

    /**
     * Same distance sort as setLocationList, but a null list from the response is treated as
     * empty, which leads to exploreListEmpty. It also creates the gson that the row tap handler
     * needs.
     */
    public void setNewLocationsResponse(LocationsResponse response, android.location.Location reverseGeocoded){
        List<Location> locList = response.getLocationList();
        SortedMap<Double, Location> distanceMap = new TreeMap<Double,Location>();
        if(locList==null){
            locList = new ArrayList<>();
        }

        gson = new Gson();

        for(int i=0; i<locList.size(); i++){
            android.location.Location loc = new android.location.Location("reverseGeocoded");
            loc.setLatitude(locList.get(i).getLatitude());
            loc.setLongitude(locList.get(i).getLongitude());
            Double dist = new Double(reverseGeocoded.distanceTo(loc));
            locList.get(i).setDistance(dist);
            while(distanceMap.get(dist)!=null){
                dist+=.000001;
            }
            distanceMap.put(dist, locList.get(i));
        }
        locationList = new ArrayList<>(distanceMap.values());
        if(query!=null && !query.equals("")){
            setQuery(query);
        }
        else {
            locationsDisplayList = locationList;
        }

        // A focused gift card id, if non-null and not 0, moves its matching location to the top.
        // The id is then cleared whether or not a match was found, so it takes effect on only one
        // load.
        if(((IonRewards)_context.getApplication()).getFocusedGiftcardId()!=null &&
                ((IonRewards)_context.getApplication()).getFocusedGiftcardId().intValue()!=0){
            for(int i=0; i<locationList.size(); i++){
                if((locationList.get(i).getGiftCardIdList() != null) &&
                        (locationList.get(i).getGiftCardIdList().size() > 0) &&
                        (locationList.get(i).getGiftCardIdList().get(0).intValue() == ((IonRewards)_context.getApplication()).getFocusedGiftcardId().intValue())){
                    // The first location whose first gift card matches the focused id is moved
                    // to index 0. When there is no query, locationsDisplayList is this same list
                    // object, so the move shows there too.
                    locationList.add(0, locationList.remove(i));
                    ((IonRewards)_context.getApplication()).setFocusedGiftcardId(null);
                    break;
                }
            }
            ((IonRewards)_context.getApplication()).setFocusedGiftcardId(null);
        }
        // The final filter builds the shown rows from the reordered list, so the focused location
        // leads whenever it passes the active filters.
        filterList();
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public CategoryEnum getCurrentCategory() {
        return currentCategory;
    }

    /**
     * Changing the category refilters right away. Null and All both mean no category filter.
     */
    public void setCurrentCategory(CategoryEnum currentCategory) {
        this.currentCategory = currentCategory;
        filterList();
    }

    /**
     * Returns the live list, not a copy, so changes by the caller affect this adapter.
     */
    public List<Location> getLocationList() {
        return locationList;
    }

    public List<Location> getLocationsDisplayList() {
        return locationsDisplayList;
    }

    /**
     * Unrelated to the list. It reads the millisecond time stored by setLastNotificationNow, and
     * returns 0 when none has been saved yet.
     */
    public long lastNotification(Context context){ //Returns long representing time
        SharedPreferences prefs = context.getSharedPreferences("App_Prefs", Context.MODE_PRIVATE);
        return prefs.getLong("lastSeenNotification", 0);
    }

    /**
     * Stores the current epoch time in milliseconds. commit() writes synchronously and returns
     * only after the write.
     */
    public void setLastNotificationNow(Context context){
        Long time = System.currentTimeMillis();
        SharedPreferences prefs = context.getSharedPreferences("App_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastSeenNotification", time);
        editor.commit();
    }
}
