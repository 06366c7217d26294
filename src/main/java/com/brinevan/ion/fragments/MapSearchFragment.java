/*
 * Shows nearby locations either as a list or as a Google map, switched by the showMap flag in
 * mapSetup. The map is fetched once, asynchronously, and cached in MAP; showMapWhenExists then
 * fills in the center and a fresh markerMap and calls resetMap, which draws one marker per
 * location the adapter currently displays and wires up the info windows and camera listener.
 * markerMap is shared state linking each drawn marker back to its Location, so that info windows
 * and clicks can open the gift-card or checkout activity for it. setQuery narrows the adapter's
 * locations and redraws the map, and promos are looked up by id from a table built out of
 * locationsResponse.
 */
package com.brinevan.ion.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.GiftCardPriceActivity;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.activities.MapSearchActivity;
import com.brinevan.ion.activities.SplashActivity;
import com.brinevan.ion.activities.StartCheckoutActivity;
import com.brinevan.ion.adapters.LocationSearchAdapter;
import com.brinevan.ion.models.CategoryEnum;
import com.brinevan.ion.models.FragmentTypeEnum;
import com.brinevan.ion.models.Location;
import com.brinevan.ion.models.LocationsResponse;
import com.brinevan.ion.models.Promo;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Marker and info-window callbacks for the map; resetMap registers the host activity held in
 * context as the listener.
 */
public class MapSearchFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener {
    /**
     * Host activity; resetMap uses it for the Geocoder, the intents and the map click listeners.
     */
    MapSearchActivity context;
    View mapSearchFragmentLayout;
    /**
     * When true, mapSetup shows the map and hides the list; when false, the reverse.
     */
    boolean showMap = false;
    /**
     * Set once by the OnMapReadyCallback in mapSetup and reused afterwards, so the async fetch
     * happens only the first time.
     */
    private GoogleMap MAP;
    private boolean isFromSearchIcon = false;
    /**
     * Mapping of a present Marker to a given Location for all locations shown
     */
    HashMap<Marker, Location> markerMap;
    /**
     * Reference to the user's current location
     */
    LatLng current;
    /**
     * Reference to the Gson parser/maker
     */
    Gson gson;
    /**
     * Camera zoom level used each time the map is centered, both in resetMap and by the
     * reset-location button.
     */
    static final int MAPZOOM = 10;
    static final int MaxSuggestions = 9;
    LocationsResponse locationsResponse;
    ListView locationsListView;
    LocationSearchAdapter locationSearchAdapter;
    String query = "";
    /**
     * Mapping of promo ids to Promos
     */
    Dictionary<Integer, Promo> promos;
    /**
     * The search text field
     */
    EditText searchText;
    AutoCompleteTextView addressText;
    public long lastAdressSearch;
    private String lastSearchText = "";
    /**
     * The first marker created; its info window is shown once the markers are placed
     */
    Marker firstMarker;
    /**
     * Location id of the info window built most recently; a logo loaded for an older window checks
     * it and does not reopen that window.
     */
    public int lastLocationMarkerId = 0;
    Menu menu;
    /**
     * The Category this Map Search filters by
     */
    protected CategoryEnum currentCategory;
    /**
     * True after the user has panned the map at least 2 miles from the previous center, until the
     * reset-location button moves it back.
     */
    private boolean changedCenter = false;

    /**
     * Tags this fragment with its type in the type field that BaseFragment provides.
     */
    public MapSearchFragment() {
        type = FragmentTypeEnum.MAP_SEARCH_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without user info the screen cannot be shown, so the task is cleared, the splash
        // activity is started, and a null view is returned.
        if (getActivity().getApplication() != null && ((IonRewards) getActivity().getApplication()).getUserInfo() != null) {
            mapSearchFragmentLayout = inflater.inflate(R.layout.map_search_fragment_layout, container, false);
            return mapSearchFragmentLayout;
        } else {
            Intent i = new Intent(getActivity(), SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            return null;
        }
}

    /**
     * Must only run once MAP exists. A new markerMap is made before resetMap fills it, and current
     * is taken from the device only when unset, so a center the user moved to is kept.
     */
    private void showMapWhenExists() {
        MAP.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        MAP.setMyLocationEnabled(false);
        markerMap = new HashMap<Marker, Location>();
        if (current == null) {
            android.location.Location deviceLoc = ((IonRewards) getActivity().getApplication()).getLocation();
            current = new LatLng(deviceLoc.getLatitude(), deviceLoc.getLongitude());
        }

        resetMap();
    }

    /**
     * Needs the layout from onCreateView and locationsListView to be set, since both are used on
     * either branch.
     */
    private void mapSetup() {
        if (showMap) {
            SupportMapFragment mapFrag = (SupportMapFragment) getActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            View map = mapSearchFragmentLayout.findViewById(R.id.map_layout);
            map.setVisibility(View.VISIBLE);
            locationsListView.setVisibility(View.GONE);
            // The first call waits for getMapAsync and continues in onMapReady; later calls draw
            // right away with the cached map.
            if (MAP == null) {
                mapFrag.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        MAP = googleMap;
                        showMapWhenExists();
                    }
                });
            } else {
                showMapWhenExists();
            }
        } else {
            mapSearchFragmentLayout.findViewById(R.id.map_layout).setVisibility(View.GONE);
            locationsListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs MAP, current, markerMap and locationSearchAdapter to be set before it runs. It clears
     * every marker and redraws one per location the adapter currently displays. The body runs on
     * the calling thread (run, not start), the UI thread; only the address lookup has its own.
     */
    public void resetMap() {
        (new Thread() {
            @Override
            public void run() {
                // Clearing first drops every old marker, which is why markerMap, firstMarker and
                // the info window are rebuilt below.
                MAP.clear();
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(current.latitude, current.longitude), MAPZOOM);
                MAP.animateCamera(cu);
                // With a null or empty list the map is just recentered, with no markers.
                if (locationSearchAdapter.getLocationsToDisplay() != null && locationSearchAdapter.getLocationsToDisplay().size() > 0) {
                    for (Location l : locationSearchAdapter.getLocationsToDisplay()) {
                        MarkerOptions mo = new MarkerOptions();
                        int numRewards = new Double(100 * l.getRewardsBaseRate()).intValue();
                        mo.position(new LatLng(l.getLatitude(), l.getLongitude()));
                        mo.draggable(false);
                        mo.title(l.getName());
                        mo.snippet(l.getDescription() + "\n" + l.getAddress());
                        Marker marker = MAP.addMarker(mo);
                        markerMap.put(marker, l);
                        // Keeps the first location's marker so its info window can be opened once
                        // drawing ends.
                        if (firstMarker == null) {
                            firstMarker = marker;
                        }
                    }
                }
                // Reverse geocoding can fail or return no result; then the address field keeps its
                // old text. The lookup blocks on the network, so it runs on a thread of its own
                // and the text is set back on the UI thread.
                final LatLng position = current;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Geocoder gc = new Geocoder(context, Locale.getDefault());
                            final List<Address> addresses = gc.getFromLocation(position.latitude, position.longitude, 1);
                            if (addresses != null && addresses.size() > 0) {
                                addressText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (addresses.get(0).getLocality() != null) {
                                            addressText.setText(addresses.get(0).getLocality() + ", " + addresses.get(0).getAdminArea());
                                        } else {
                                            addressText.setText(addresses.get(0).getAdminArea());
                                        }
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }.start();

                // Returning null from getInfoWindow keeps the default frame, and getInfoContents
                // supplies only the inner view, rebuilt each time a window is shown.
                MAP.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }
                    @Override
                    public View getInfoContents(Marker marker) {
                        View v = getLayoutInflater().inflate(R.layout.marker_info_window, null);
                        // fill in the logo, name, address and rewards rate
                        AQuery aq = new AQuery(v);
                        final Location location = markerMap.get(marker);

                        if (location != null) {
                            try {
                                // Records which location this window belongs to, so that a late
                                // image callback for another marker is ignored.
                                lastLocationMarkerId = location.getLocationId();
                                final long timeOfFirstLoad = System.currentTimeMillis();
                                // An info window is drawn once as a snapshot, so a logo that
                                // arrives later would not appear; the callback reopens the window
                                // to redraw it. It does this only if the bitmap did not come from
                                // the memory cache, arrived within 1 second, and belongs to the
                                // newest window. Reopening rebuilds the contents and starts
                                // another load, and that load then comes from memory, which stops
                                // the loop.
                                aq.id(R.id.marker_image).image(location.getImageLogoUrl(), true, false, 0, 0, new BitmapAjaxCallback() {
                                    @Override
                                    public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                                        iv.setImageBitmap(bm);
                                        // redraw the info window so the freshly loaded logo shows
                                        if (status.getSource() != AjaxStatus.MEMORY && System.currentTimeMillis() - timeOfFirstLoad < 1000 &&
                                                (lastLocationMarkerId == location.getLocationId().intValue())) {
                                            marker.showInfoWindow();
                                        }
                                    }
                                });

                                aq.id(R.id.marker_text).text(location.getName());
                                String address = location.getAddress();
                                if(address!=null){
                                    aq.id(R.id.marker_bottom_text).text(address);
                                }else{
                                    aq.id(R.id.marker_bottom_text).text("");
                                }
                                // Shows 100 times the base rate with at most one decimal,
                                // truncated, not rounded: 0.015 gives 1.5, so decimals is 15 % 10
                                // = 5 and ones is 1, shown as "1.5"; 0.02 gives 2.0, so decimals
                                // is 0 and it shows "2".
                                Double numRewards = 100 * location.getRewardsBaseRate();
                                int decimals = new Double(10 * numRewards).intValue() % 10;
                                Integer ones = (numRewards.intValue());

                                if (decimals == 0) {
                                    aq.id(R.id.rewards_amount).text("" + ones);
                                } else {
                                    aq.id(R.id.rewards_amount).text(ones + "." + decimals);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                        return v;
                    }

                });

                // Reserves 125 pixels at the bottom edge, so the camera's centering and the map
                // controls keep clear of that strip.
                MAP.setPadding(0, 0, 0, 125);
                // These listeners are the host activity, not this fragment, so onMarkerClick and
                // onInfoWindowClick below only run if called from elsewhere.
                MAP.setOnMarkerClickListener(context);
                MAP.setOnInfoWindowClickListener(context);
                // Fires after any camera move, including the animateCamera above and the reset
                // button's.
                MAP.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        float[] dist = new float[1];
                        android.location.Location.distanceBetween(current.latitude, current.longitude, cameraPosition.target.latitude, cameraPosition.target.longitude, dist);
                        // distanceBetween gives meters, and 0.000621371 converts to miles: a pan
                        // of 4000 m is about 2.49 miles, enough to move the center.
                        Double distInMiles = new Double(dist[0]) * 0.000621371;
                        // The new target becomes current, so the next move is measured from there
                        // and each further 2-mile pan triggers again.
                        if (distInMiles >= 2) {
                            changedCenter = true;
                            current = new LatLng(MAP.getCameraPosition().target.latitude, MAP.getCameraPosition().target.longitude);
                            ((MainActivity)getActivity()).changePosition(current);
                            mapSearchFragmentLayout.findViewById(R.id.reset_location).setVisibility(View.VISIBLE);
                            // The button recenters on the device location and tells the activity
                            // only if the center had moved; it then clears changedCenter.
                            mapSearchFragmentLayout.findViewById(R.id.reset_location).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // get current location and center the map on it
                                    android.location.Location deviceLocation = ((IonRewards) getActivity().getApplication()).getLocation();
                                    current = new LatLng(deviceLocation.getLatitude(), deviceLocation.getLongitude());
                                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(current.latitude, current.longitude), MAPZOOM);
                                    MAP.animateCamera(cu);
                                    if (changedCenter) {
                                        changedCenter = false;
                                        ((MainActivity) getActivity()).changePosition(current);
                                    } else {
                                        changedCenter = false;
                                    }
                                }
                            });

                        } else {
                            // Small moves hide the button only while the center is still where it
                            // started; once moved, it stays visible until used.
                            if (!changedCenter) {
                                mapSearchFragmentLayout.findViewById(R.id.reset_location).setVisibility(View.GONE);
                            }
                        }
                    }
                });

                // Cleared after use so that the next resetMap picks the first marker of its own
                // new set.
                if (firstMarker != null) {
                    firstMarker.showInfoWindow();
                    firstMarker = null;
                }
            }
        }).run();
    }

    public CategoryEnum getCurrentCategory() {
        return currentCategory;
    }

    /**
     * Passed on to the adapter when it already exists; otherwise only the field is kept.
     */
    public void setCurrentCategory(CategoryEnum currentCategory) {
        this.currentCategory = currentCategory;
        if (locationSearchAdapter != null) {
            locationSearchAdapter.setCurrentCategory(this.currentCategory);
        }
    }

    /**
     * Returning false leaves the map's default handling in place, which centers on the marker and
     * opens its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Location l = markerMap.get(marker);
        return false;
    }

    /**
     * Moves only the stored center and reports it to the activity; the camera itself is not
     * animated here.
     */
    public void changePosition(Address address) {
        current = new LatLng(address.getLatitude(), address.getLongitude());
        ((MainActivity)getActivity()).changePosition(current);
    }
    /**
     * Clicks on a marker that is not in markerMap are ignored.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        Location location = markerMap.get(marker);
        if (location != null) {
            goToLocationDetails(location);
        }
    }

    /**
     * A location with at least one gift card opens GiftCardPriceActivity and any other opens
     * StartCheckoutActivity; both get the location as a JSON string extra under "location".
     */
    public void goToLocationDetails(Location location) {
        Promo[] promos = getPromosForLocation(location);
        String p = gson.toJson(promos, Promo[].class);
        //Special Intent to Activity to Select Reward for Gift Card

        if (location.getGiftCardIdList() != null && location.getGiftCardIdList().size() > 0) {
            // start gift card price Activity
            Intent newActivity = new Intent(context, GiftCardPriceActivity.class);
            newActivity.putExtra("location", gson.toJson(location, Location.class));
            startActivity(newActivity);
        } else {
            // start start check out Activity
            Intent newActivity = new Intent(context, StartCheckoutActivity.class);
            newActivity.putExtra("location", gson.toJson(location, Location.class));
            startActivity(newActivity);
        }
    }

    /**
     * Needs setupPromosList to have run, since promos is read directly. Ids with no matching promo
     * are skipped and the order of the location's id list is kept, so a location without promos
     * gives an empty array.
     */
    public Promo[] getPromosForLocation(Location location) {
        List<Promo> promoList = new ArrayList<Promo>();
        if (location.getPromoIdList() != null) {
            for (Integer i : location.getPromoIdList()) {
                Promo p = promos.get(i);
                if (p != null) {
                    promoList.add(p);
                }
            }
        }
        return promoList.toArray(new Promo[promoList.size()]);
    }

    /**
     * Rebuilds the table from scratch each time; if two promos share an id, the one later in the
     * list wins.
     */
    public void setupPromosList() {
        promos = new Hashtable<Integer, Promo>();

        if (locationsResponse != null) {
            List<Promo> promoList = locationsResponse.getPromoList();
            if (promoList != null) {
                for (int i = 0; i < promoList.size(); i++) {
                    promos.put((promoList.get(i)).getPromoId(), promoList.get(i));
                }
            }
        }
    }

    public void setQuery(String newSearchText) {
        // Queries under 3 characters clear the filter. The map is redrawn only when the previous
        // text was a real query, so going from "abc" to "ab" redraws but going from "ab" to "a"
        // does not.
        if (newSearchText == null || newSearchText.length() < 3) {
            locationSearchAdapter.editQuery("");
            if (lastSearchText.length() >= 3 && showMap) {
                resetMap();
            }
        } else {
            locationSearchAdapter.editQuery(newSearchText);
            if (showMap) {
                resetMap();
            }
        }
        // Null is stored as an empty string so that the length check above works on the next call.
        lastSearchText = newSearchText == null ? "" : newSearchText;
    }

    /**
     * Names the category in the message unless the adapter's category is null or All.
     */
    public void listEmpty() {
        TextView listEmptyTextView = (TextView) mapSearchFragmentLayout.findViewById(R.id.no_nearby_locations);
        listEmptyTextView.setVisibility(View.VISIBLE);
        if (locationSearchAdapter != null && locationSearchAdapter.getCurrentCategory() != null && locationSearchAdapter.getCurrentCategory().id().intValue() != CategoryEnum.All.id().intValue()) {
            listEmptyTextView.setText("No nearby " + locationSearchAdapter.getCurrentCategory().label() + " locations.");
        } else {
            listEmptyTextView.setText("No nearby locations.");
        }
    }

    /**
     * Hides the empty-list message that listEmpty shows.
     */
    public void listPopulated() {
        TextView listEmptyTextView = (TextView) mapSearchFragmentLayout.findViewById(R.id.no_nearby_locations);
        listEmptyTextView.setVisibility(View.GONE);
    }

}
