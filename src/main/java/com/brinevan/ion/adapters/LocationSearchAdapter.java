package com.brinevan.ion.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.MapSearchActivity;
import com.brinevan.ion.models.CategoryEnum;
import com.brinevan.ion.models.GiftCard;
import com.brinevan.ion.models.GiftCardPartnership;
import com.brinevan.ion.models.Location;
import com.brinevan.ion.models.LocationsResponse;
import com.brinevan.ion.utilities.UtilFuncs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

// adapter for the list in MapSearchActivity that displays search results for LocationInfoRequests
// according to what most recently passed to it through either a new SearchResult or a modified query
public class LocationSearchAdapter extends BaseAdapter {

    MapSearchActivity context;

    // the last SearchResult received from the server
    LocationsResponse currentResponse;

    Gson gson;

    // query (name search)
    String query = "";

    // category
    CategoryEnum currentCategory;

    /*
     * list of locations to display in listview.  this is the portion of
     * the full list of locations from the most recent SearchResult which
     * match the query that is set
     */
    List<Location> locationsToDisplay;

    // position from which location was asked
    LatLng currentPosition;

    /**
     * setLocationList measures distances from currentPosition. Without a device location there is
     * none yet, and the list stays empty until newResponseAndPosition brings one.
     */
    public LocationSearchAdapter(MapSearchActivity context, LocationsResponse response, CategoryEnum category) {
        this.context = context;
        currentResponse = response;
        android.location.Location loc = ((IonRewards)context.getApplication()).getLocation();
        if (loc != null) {
            currentPosition = new LatLng(loc.getLatitude(), loc.getLongitude());
        }

        if (category != null) {
            currentCategory = category;
        }

        // if the list comes from the server at this moment, set the local list to match
        if (currentResponse != null && currentResponse.getLocationList() != null) {
            setLocationList(currentResponse.getLocationList());
        }

        gson = new Gson();
    }

    @Override
    public int getCount() {
        return locationsToDisplay == null ? 0 : locationsToDisplay.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // get the layout from the xml and set up the viewholder
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if(view == null) {
            view = inflater.inflate(R.layout.location_search_list_layout, null);
            holder = new ViewHolder();
            holder.logoImage = (ImageView) view.findViewById(R.id.location_logo);
            holder.locationName = (TextView) view.findViewById(R.id.location_name);
            holder.addressAndDist = (TextView) (view.findViewById(R.id.address_and_dist));
            holder.percentage = (TextView) view.findViewById(R.id.rewards_percentage);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        AQuery aq = new AQuery(view);

        final Location location = locationsToDisplay.get(i);

        // set the logo, which is in a url that must be retrieved over the web as an image
        aq.id(holder.logoImage).image(location.getImageLogoUrl(), true, false, 0, 0, null, AQuery.FADE_IN, AQuery.RATIO_PRESERVE);

        // set the name
        holder.locationName.setText(location.getName());

        // set the address, along with the distance from the current location which was used to make the query (assume distance is in meters)
        double distance = location.getDistance();
        String distanceText;
        // 161 m is about 0.1 mi. Below that, feet are shown, truncated: 100 m gives 328ft. Above
        // it, 0.0006 approximates miles per metre: 2000 m gives "1.2 mi".
        if(distance <= 161) {
            distance *= 3.28084;
            int distanceInt = (new Double(distance)).intValue();
            distanceText = " (" + distanceInt + "ft)";
        }
        else {
            distance *= .0006;
            DecimalFormat df = new DecimalFormat("#.#");
            distanceText = " (" + df.format(distance) + " mi)";
        }
        holder.addressAndDist.setText(location.getAddress() + distanceText);

        // set the percentage
        Double perc = location.getRewardsBaseRate() * 100;
        // When a partner is set, the rate of the first gift card's partnership whose name matches
        // the partner, ignoring case, replaces the base rate. A null card or list is caught, and
        // the base rate is kept.
        if(((IonRewards)context.getApplication()).getPartner() != null && location.getGiftCardIdList() != null && location.getGiftCardIdList().size() > 0) {
            GiftCard giftCard = ((IonRewards)context.getApplication()).getGiftCard(location.getGiftCardIdList().get(0));
            try {
                for (GiftCardPartnership partnership : giftCard.getGiftcardPartnershipList()) {
                    if (partnership.getPartnership().getName().toLowerCase().equals(((IonRewards) context.getApplication()).getPartner().toLowerCase())) {
                        perc = partnership.getRate() * 100;
                        break;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.percentage.setText(perc.intValue() + "%");

        // Rebound on every call because the listener captures this row's location.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.goToLocationDetails(location);
            }
        });

        return view;
    }

    /*
     * when the query is changes, this function recopies the location list from the last
     * searchresult into locationstodisplay for display, so that only locations fitting the
     * query are displayed (if the lowercase query is contained in the lowercase location name)
     */
    public void resetLocationList() {
        if (currentResponse != null && currentResponse.getLocationList() != null) {
            setLocationList(currentResponse.getLocationList());
        }
        else {
            setLocationList(new ArrayList<Location>());
            context.listEmpty();
        }
    }

    /*
     * sets locationstodisplay based on the user's query
     */
    public void setLocationList(List<Location> locations) {
        // A null list, or no position to measure from, leaves the display unchanged, and no
        // notification is sent.
        if (locations != null && currentPosition != null) {
            /*
             * locations displayed in ascending order of distance - here we sort also
             */
            SortedMap<Double, Location> sortedMap = new TreeMap<Double, Location>();
            for (int i = 0; i < locations.size(); i++) {
                // add results with a name containing the search query
                if (query == null || query.equals("") || locations.get(i).getName().toLowerCase().contains(query.toLowerCase())) {
                    // With a category set, locations whose category list is null are excluded.
                    if (currentCategory == null || (locations.get(i).getCategoryIdList() != null && locations.get(i).getCategoryIdList().contains(currentCategory.id()))) {
                        android.location.Location destinationLocation = new android.location.Location("reverseGeocoded");
                        destinationLocation.setLatitude(locations.get(i).getLatitude());
                        destinationLocation.setLongitude(locations.get(i).getLongitude());
                        float[] results = new float[1];
                        android.location.Location.distanceBetween(currentPosition.latitude, currentPosition.longitude, destinationLocation.getLatitude(), destinationLocation.getLongitude(), results);
                        Double distance = new Double(results[0]);
                        // Writes the computed metres back onto the shared Location object, and
                        // getView later formats that value.
                        locations.get(i).setDistance(distance);

                        // nudge the key so locations at the same distance are all kept
                        while (sortedMap.get(distance) != null) {
                            distance += .000001;
                        }

                        // In these modes a location is kept only if it lists at least one gift
                        // card id.
                        if (UtilFuncs.isShop2Give() || UtilFuncs.isDonorRewards()) {
                            if (locations.get(i).getGiftCardIdList() != null && locations.get(i).getGiftCardIdList().size() != 0) {
                                sortedMap.put(distance, locations.get(i));
                            }
                        } else {
                            sortedMap.put(distance, locations.get(i));
                        }
                    }
                }
            }
            locationsToDisplay = new ArrayList<Location>(sortedMap.values());
            // Caps the list at 99 rows, indices 0 to 98. subList returns a view of the sorted
            // ArrayList.
            if(locationsToDisplay.size() > 99) {
                locationsToDisplay = locationsToDisplay.subList(0, 99);
            }
            notifyDataSetChanged();
            // Runs after the data change so the activity's empty message matches the rows now
            // shown.
            notifyIfEmpty();
        }
    }

    /*
     * sets the query so the list updates, and logs non-empty queries as a search event
     */
    public void editQuery(String query) {
        // The query is stored before the reset because setLocationList filters on it.
        this.query = query;
        if(query != null && !query.equals("")) {
            FirebaseAnalytics mAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = context.getDefaultReportingBundle();
            bundle.putString("query", query);
            mAnalytics.logEvent("search", bundle);
        }
        resetLocationList();
    }

    /**
     * The position is stored before the reset because distances are computed from it.
     */
    public void newResponseAndPosition(LocationsResponse response, LatLng position) {
        currentResponse = response;
        currentPosition = position;
        resetLocationList();
    }

    /*
     * tell the context if the list is empty or not, as it changes in this class and we need to notify
     * the context so it can show a message if the list is empty
     */
    private void notifyIfEmpty() {
        if(locationsToDisplay == null || locationsToDisplay.size() == 0) {
            context.listEmpty();
        }
        else {
            context.listPopulated();
        }
    }

    static class ViewHolder {
        ImageView logoImage;
        TextView locationName;
        TextView addressAndDist;
        TextView percentage;
    }

    public List<Location> getLocationsToDisplay() {
        return locationsToDisplay;
    }

    public CategoryEnum getCurrentCategory() {
        return currentCategory;
    }

    /**
     * The category is stored before the reset because setLocationList filters on it. The map is
     * reset too.
     */
    public void setCurrentCategory(CategoryEnum currentCategory) {
        this.currentCategory = currentCategory;

        resetLocationList();
        context.resetMap();
    }
}
