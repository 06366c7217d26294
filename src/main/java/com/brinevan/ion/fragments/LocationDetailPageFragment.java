/*
 * Builds one page of a location detail screen: either a single merchant location or one promo
 * picked from a list, depending on which JSON arguments arrived. onCreate parses the arguments
 * into fields, and onCreateView then inflates one of two layouts from whichever field got filled.
 * The location page logs a view event, shows a header as an image, a street view or a map, and
 * turns opening-hours records into seven day strings. It also wires taps for hours, address, phone
 * and rides. currentLocationView and firstChange are shared by the click handlers and the panorama
 * callbacks to decide which header view to switch to or fall back from. Every dialog is stored in
 * the host activity's materialDialog field, so a new one can dismiss the previous one; this relies
 * on the host being a LocationControlBaseActivity and the application an IonRewards.
 */
package com.brinevan.ion.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.GiftCardPriceActivity;
import com.brinevan.ion.activities.LocationControlBaseActivity;
import com.brinevan.ion.activities.UberConnectActivity;
import com.brinevan.ion.models.FragmentTypeEnum;
import com.brinevan.ion.models.GiftCard;
import com.brinevan.ion.models.Location;
import com.brinevan.ion.models.LocationHours;
import com.brinevan.ion.models.LocationTypeEnum;
import com.brinevan.ion.models.Promo;
import com.brinevan.ion.utilities.UtilFuncs;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

/**
 * Passes itself as the panorama-ready callback in two places, after the first layout and after the
 * street view option is picked, so onStreetViewPanoramaReady may run more than once for one page.
 */
public class LocationDetailPageFragment extends BaseFragment implements OnStreetViewPanoramaReadyCallback {

    /**
     * Filled only from the "location" argument; it stays null in tutorial mode, when that argument
     * is empty or absent, or when parsing throws, and a null here makes onCreateView build the
     * promo page instead.
     */
    Location location;
    /**
     * Index into _ePromoList chosen by the pager; read with getInt, so a missing "position"
     * argument gives 0.
     */
    int _position;
    /**
     * Screen size in pixels, read in onCreate; only the height is used, to size the promo image.
     */
    int _screenWidth, _screenHeight;
    /**
     * Promos parsed from the "promos" JSON array; Arrays.asList returns a fixed-size list backed
     * by that array, so it cannot be added to or removed from.
     */
    List<Promo> _ePromoList;

    /**
     * Image loader bound to the location layout; the toggle handlers reuse it to reload the header
     * image, while the promo branch makes its own local one.
     */
    AQuery aQuery;
    /**
     * Root of whichever layout was last inflated; click handlers and the panorama listeners look
     * up views through it long after onCreateView returns.
     */
    View inflatedView;
    /**
     * Lets anonymous listeners pass this fragment as the panorama callback, where a plain this
     * would refer to the listener.
     */
    LocationDetailPageFragment thisFragment;

    /**
     * Last map handed back by getMapAsync; each callback overwrites it and adds its own marker.
     */
    private GoogleMap MAP;
    /**
     * Set once a panorama is ready and null before that, which is why streetviewMovement checks it
     * first.
     */
    StreetViewPanorama theStreetViewPanorama;

    /**
     * The three views that can fill the header area; only one is meant to be visible at a time.
     */
    public enum LocationView {
        Image, Map, StreetView
    };

    /**
     * Starts as Image even when the first layout shows street view, and becomes StreetView there
     * only after the camera is aimed. The toggle handlers compare against it, so picking the
     * option that is already showing hides it again.
     */
    public LocationView currentLocationView = LocationView.Image;
    Gson gson;
    /**
     * While true, the next panorama change aims the camera or falls back to the map; it is cleared
     * after a successful aim and set again each time street view is chosen.
     */
    boolean firstChange = true;
    /**
     * When set, onCreate returns before parsing, so both location and _ePromoList stay null.
     */
    boolean isTutorial;

    /**
     * Android recreates fragments through this no-argument constructor, so all page data has to
     * come in through the arguments Bundle rather than constructor parameters.
     */
    public LocationDetailPageFragment() {

        // Required empty public constructor
        this.type = FragmentTypeEnum.PROMO_LOCATION_FRAGMENT;
    }


    /**
     * Everything runs inside one try block: a missing arguments Bundle or malformed JSON is
     * printed and leaves the parsed fields null, without stopping the fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thisFragment = this;

        try {
            // Screen metrics are read before the tutorial check, so they are set in every mode.
            DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
            _screenWidth = dm.widthPixels;
            _screenHeight = dm.heightPixels;

            gson = new Gson();
            Bundle b = getArguments();

            // Read before the tutorial check; getInt falls back to 0 when the key is absent.
            _position = b.getInt("position");
            // Defaults to an empty string so a missing key leads to the promo branch below; the
            // raw JSON is also written to the debug log.
            String locationJson = b.getString("location", "");
            Log.d("Location!", locationJson);
            // Absent flag means false, so ordinary pages do not need to set it.
            isTutorial = b.getBoolean("isTutorial",false);

            // Tutorial pages skip parsing entirely, so onCreateView will take the promo branch
            // with no promo list.
            if(isTutorial)
                return;

            // Given location JSON makes this a location page; otherwise the page is a promo page
            // and needs the "promos" array instead.
            if((locationJson != null) && (locationJson != "")) {
                // Gson maps the JSON object onto the Location model by field names.
                location = gson.fromJson(locationJson, Location.class);
            }
            else {
                // The whole promo array is passed to every page, and _position picks the one this
                // page shows.
                String promoListJsonString = b.getString("promos");
                // Parsing into Promo[].class reads a JSON array; the list below wraps this array
                // without copying.
                Promo[] listPromos = gson.fromJson(promoListJsonString, Promo[].class);
                _ePromoList = Arrays.asList(listPromos);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Builds the location layout when location was parsed and the promo layout otherwise. Any
     * exception is printed and the method returns whatever inflatedView held by then, which may be
     * a partly wired view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reset first so a failure before inflation returns null rather than a view from an
        // earlier call.
        inflatedView = null;
        try {   /* Inflate the layout for this fragment */

            if (location != null) {
                inflatedView = inflater.inflate(R.layout.location_detail_fragment_layout_revised, container, false);


                // Binds the image loader to this layout so view lookups and downloads target the
                // inflated views.
                aQuery = new AQuery(inflatedView);



                // Logs a location-viewed event built from the host activity's default reporting
                // bundle plus this location's id; the cast throws if the host is another activity
                // type, ending the build in the outer catch.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

                Bundle bundle=((LocationControlBaseActivity)getActivity()).getDefaultReportingBundle();
                bundle.putInt("location", location.getLocationId());
                mFirebaseAnalytics.logEvent(getString(R.string.EVENT_LOCATION_VIEWED), bundle);


                // Header image; hidden when the location has no usable picture.
                ImageView locationImage = (ImageView) inflatedView.findViewById(R.id.image);

                // A URL containing "Default" counts as no picture. With a real picture the image
                // loads with memory caching on and file caching off, and both map and street view
                // stay hidden.
                if (location.getImageLocationUrl() != null && !location.getImageLocationUrl().contains("Default")) {
                    aQuery.id(locationImage).image(location.getImageLocationUrl(), true, false);

                    inflatedView.findViewById(R.id.map).setVisibility(View.GONE);
                    inflatedView.findViewById(R.id.streetviewpanorama).setVisibility(View.GONE);

                } else {
                    // Without a picture the header starts in street view; the map stays hidden
                    // until the panorama callback falls back to it.
                    inflatedView.findViewById(R.id.image).setVisibility(View.GONE);
                    inflatedView.findViewById(R.id.streetviewpanorama).setVisibility(View.VISIBLE);
                    inflatedView.findViewById(R.id.map).setVisibility(View.GONE);

                    // The panorama is a child fragment declared in the layout, so it is found
                    // through the child fragment manager; the async request later calls
                    // onStreetViewPanoramaReady on this fragment.
                    SupportStreetViewPanoramaFragment streetViewPanoramaFragment = (SupportStreetViewPanoramaFragment)
                            this.getChildFragmentManager().findFragmentById(R.id.streetviewpanorama);
                    streetViewPanoramaFragment.getStreetViewPanoramaAsync(thisFragment);

                }

                // Each record covers a set of weekdays with one or two open-close pairs in seconds
                // since midnight.
                List<LocationHours> locationHoursList = location.getLocationHoursList();
                // Final so the click handler can read it later; index 0 is Monday through 6
                // Sunday, unlike Calendar, where Sunday is 1.
                final String hoursFinal[] = new String[7];

                // A null list skips all of this, and taps on the hours icon then only show "Hours
                // Unavailable".
                if (locationHoursList != null) {
                    Calendar calendar = Calendar.getInstance();
                    int day = calendar.get(Calendar.DAY_OF_WEEK);

                    // Every day starts as "Closed", so a day that no record mentions keeps that
                    // text.
                    for (int r = 0; r < hoursFinal.length; r++) {
                        hoursFinal[r] = "Closed";
                    }

                    // Index 0 is Monday, index 6 is Sunday; times starting with "0:" are shown as "12:"
                    for (LocationHours locationHour : locationHoursList) {


                        // Records are applied in list order and a later record for the same day
                        // overwrites an earlier one. A record with both times zero matches neither
                        // branch, so its days keep their previous text. Example: open 32400 and
                        // close 61200 with no second pair gives "9:00 am - 5:00 pm".
                        if (!(locationHour.getOpen() == null || locationHour.getClose() == null) && !(locationHour.getOpen() == 0 && locationHour.getClose() == 0)) {

                            // Sunday is written to the last slot, index 6.
                            if (locationHour.getSunday()) {
                                String openValString = convertSecondsToTime(locationHour.getOpen());
                                // convertSecondsToTime reports midnight and noon hours as 0;
                                // replacing that leading digit gives "12:15 am" from "0:15 am".
                                if (openValString.startsWith("0:")) {
                                    openValString = "12" + openValString.substring(1);
                                }

                                String closeValString = convertSecondsToTime(locationHour.getClose());
                                if (closeValString.startsWith("0:")) {
                                    closeValString = "12" + closeValString.substring(1);
                                }

                                // A second range is used only when both second times are present;
                                // the two ranges are joined by a newline so the dialog shows them
                                // on two lines. Example: adding 61200 and 79200 appends "\n5:00 pm
                                // - 10:00 pm".
                                if ((locationHour.getOpen2() == null || locationHour.getClose2() == null)) {
                                    hoursFinal[6] = openValString + " - " + closeValString;
                                } else {
                                    String openVal2String = convertSecondsToTime(locationHour.getOpen2());
                                    if (openVal2String.startsWith("0:")) {
                                        openVal2String = "12" + openVal2String.substring(1);
                                    }

                                    String closeVal2String = convertSecondsToTime(locationHour.getClose2());

                                    if (closeVal2String.startsWith("0:")) {
                                        closeVal2String = "12" + closeVal2String.substring(1);
                                    }
                                    hoursFinal[6] = openValString + " - " + closeValString + "\n" + openVal2String + " - " + closeVal2String;
                                }

                            }

                            // Monday goes to index 0; the conversion and the second-range rule
                            // match the Sunday block.
                            if (locationHour.getMonday()) {
                                String openValString = convertSecondsToTime(locationHour.getOpen());
                                if (openValString.startsWith("0:")) {
                                    openValString = "12" + openValString.substring(1);
                                }

                                String closeValString = convertSecondsToTime(locationHour.getClose());
                                if (closeValString.startsWith("0:")) {
                                    closeValString = "12" + closeValString.substring(1);
                                }

                                if ((locationHour.getOpen2() == null || locationHour.getClose2() == null)) {
                                    hoursFinal[0] = openValString + " - " + closeValString;
                                } else {
                                    String openVal2String = convertSecondsToTime(locationHour.getOpen2());
                                    if (openVal2String.startsWith("0:")) {
                                        openVal2String = "12" + openVal2String.substring(1);
                                    }

                                    String closeVal2String = convertSecondsToTime(locationHour.getClose2());

                                    if (closeVal2String.startsWith("0:")) {
                                        closeVal2String = "12" + closeVal2String.substring(1);
                                    }
                                    hoursFinal[0] = openValString + " - " + closeValString + "\n" + openVal2String + " - " + closeVal2String;
                                }


                            }
                            // Tuesday goes to index 1, built the same way.
                            if (locationHour.getTuesday()) {
                                String openValString = convertSecondsToTime(locationHour.getOpen());
                                if (openValString.startsWith("0:")) {
                                    openValString = "12" + openValString.substring(1);
                                }
                                String closeValString = convertSecondsToTime(locationHour.getClose());
                                if (closeValString.startsWith("0:")) {
                                    closeValString = "12" + closeValString.substring(1);
                                }
                                if ((locationHour.getOpen2() == null || locationHour.getClose2() == null)) {
                                    hoursFinal[1] = openValString + " - " + closeValString;
                                } else {
                                    String openVal2String = convertSecondsToTime(locationHour.getOpen2());
                                    if (openVal2String.startsWith("0:")) {
                                        openVal2String = "12" + openVal2String.substring(1);
                                    }
                                    String closeVal2String = convertSecondsToTime(locationHour.getClose2());
                                    if (closeVal2String.startsWith("0:")) {
                                        closeVal2String = "12" + closeVal2String.substring(1);
                                    }
                                    hoursFinal[1] = openValString + " - " + closeValString + "\n" + openVal2String + " - " + closeVal2String;
                                }
                            }
                            // Wednesday goes to index 2, built the same way.
                            if (locationHour.getWednesday()) {
                                String openValString = convertSecondsToTime(locationHour.getOpen());
                                if (openValString.startsWith("0:")) {
                                    openValString = "12" + openValString.substring(1);
                                }
                                String closeValString = convertSecondsToTime(locationHour.getClose());
                                if (closeValString.startsWith("0:")) {
                                    closeValString = "12" + closeValString.substring(1);
                                }
                                if ((locationHour.getOpen2() == null || locationHour.getClose2() == null)) {
                                    hoursFinal[2] =openValString + " - " + closeValString;
                                } else {

                                    String openVal2String = convertSecondsToTime(locationHour.getOpen2());
                                    if (openVal2String.startsWith("0:")) {
                                        openVal2String = "12" + openVal2String.substring(1);
                                    }
                                    String closeVal2String = convertSecondsToTime(locationHour.getClose2());
                                    if (closeVal2String.startsWith("0:")) {
                                        closeVal2String = "12" + closeVal2String.substring(1);
                                    }
                                    hoursFinal[2] = openValString + " - " + closeValString + "\n" + openVal2String + " - " + closeVal2String;

                                }
                            }
                            // Thursday goes to index 3, built the same way.
                            if (locationHour.getThursday()) {
                                String openValString = convertSecondsToTime(locationHour.getOpen());
                                if (openValString.startsWith("0:")) {
                                    openValString = "12" + openValString.substring(1);
                                }
                                String closeValString = convertSecondsToTime(locationHour.getClose());
                                if (closeValString.startsWith("0:")) {
                                    closeValString = "12" + closeValString.substring(1);
                                }
                                if ((locationHour.getOpen2() == null || locationHour.getClose2() == null)) {
                                    hoursFinal[3] = openValString + " - " + closeValString;
                                } else {

                                    String openVal2String = convertSecondsToTime(locationHour.getOpen2());
                                    if (openVal2String.startsWith("0:")) {
                                        openVal2String = "12" + openVal2String.substring(1);
                                    }
                                    String closeVal2String = convertSecondsToTime(locationHour.getClose2());
                                    if (closeVal2String.startsWith("0:")) {
                                        closeVal2String = "12" + closeVal2String.substring(1);
                                    }
                                    hoursFinal[3] = openValString + " - " + closeValString + "\n" + openVal2String + " - " + closeVal2String;

                                }
                            }
                            // Friday goes to index 4, built the same way.
                            if (locationHour.getFriday()) {
                                String openValString = convertSecondsToTime(locationHour.getOpen());
                                if (openValString.startsWith("0:")) {
                                    openValString = "12" + openValString.substring(1);
                                }
                                String closeValString = convertSecondsToTime(locationHour.getClose());
                                if (closeValString.startsWith("0:")) {
                                    closeValString = "12" + closeValString.substring(1);
                                }
                                if ((locationHour.getOpen2() == null || locationHour.getClose2() == null)) {
                                    hoursFinal[4] = openValString + " - " + closeValString;

                                } else {

                                    String openVal2String = convertSecondsToTime(locationHour.getOpen2());
                                    if (openVal2String.startsWith("0:")) {
                                        openVal2String = "12" + openVal2String.substring(1);
                                    }
                                    String closeVal2String = convertSecondsToTime(locationHour.getClose2());
                                    if (closeVal2String.startsWith("0:")) {
                                        closeVal2String = "12" + closeVal2String.substring(1);
                                    }
                                    hoursFinal[4] = openValString + " - " + closeValString + "\n" + openVal2String + " - " + closeVal2String;

                                }

                            }
                            // Saturday goes to index 5, built the same way.
                            if (locationHour.getSaturday()) {
                                String openValString = convertSecondsToTime(locationHour.getOpen());
                                if (openValString.startsWith("0:")) {
                                    openValString = "12" + openValString.substring(1);
                                }
                                String closeValString = convertSecondsToTime(locationHour.getClose());
                                if (closeValString.startsWith("0:")) {
                                    closeValString = "12" + closeValString.substring(1);
                                }
                                if ((locationHour.getOpen2() == null || locationHour.getClose2() == null)) {
                                    hoursFinal[5] = openValString + " - " + closeValString;
                                } else {

                                    String openVal2String = convertSecondsToTime(locationHour.getOpen2());
                                    if (openVal2String.startsWith("0:")) {
                                        openVal2String = "12" + openVal2String.substring(1);
                                    }
                                    String closeVal2String = convertSecondsToTime(locationHour.getClose2());
                                    if (closeVal2String.startsWith("0:")) {
                                        closeVal2String = "12" + closeVal2String.substring(1);
                                    }

                                    hoursFinal[5] = openValString + " - " + closeValString + "\n" + openVal2String + " - " + closeVal2String;

                                }
                            }

                        } else if (locationHour.getOpen() == null || locationHour.getClose() == null) {
                            // Reached when the open or the close time is missing; the flagged days
                            // show "Unavailable" instead of "Closed", using the same index order
                            // as above.
                            if (locationHour.getSunday())
                                hoursFinal[6] = "Unavailable";
                            if (locationHour.getMonday())
                                hoursFinal[0] = "Unavailable";
                            if (locationHour.getTuesday())
                                hoursFinal[1] = "Unavailable";
                            if (locationHour.getWednesday())
                                hoursFinal[2] = "Unavailable";
                            if (locationHour.getThursday())
                                hoursFinal[3] = "Unavailable";
                            if (locationHour.getFriday())
                                hoursFinal[4] = "Unavailable";
                            if (locationHour.getSaturday())
                                hoursFinal[5] = "Unavailable";

                        }
                    }

                    // The dialog is built at each tap from the strings computed above, and today's
                    // row is worked out at tap time, so a page left open past midnight still
                    // highlights the right day.
                    inflatedView.findViewById(R.id.hours_image).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // Closes whatever dialog the activity currently holds so that only one
                            // dialog is open at a time.
                            if (((LocationControlBaseActivity) getActivity()).materialDialog != null)
                                ((LocationControlBaseActivity) getActivity()).materialDialog.dismiss();

                            // show() inflates the custom layout, which is why the hour rows can be
                            // looked up right after it.
                            MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                                    .customView(R.layout.hours_for_location_layout, false)
                                    .positiveText("OK")
                                    .show();

                            TextView mondayTextView = (TextView) materialDialog.findViewById(R.id.monday_hours);
                            TextView tuesdayTextView = (TextView) materialDialog.findViewById(R.id.tuesday_hours);
                            TextView wednesdayTextView = (TextView) materialDialog.findViewById(R.id.wednesday_hours);
                            TextView thursdayTextView = (TextView) materialDialog.findViewById(R.id.thursday_hours);
                            TextView fridayTextView = (TextView) materialDialog.findViewById(R.id.friday_hours);
                            TextView saturdayTextView = (TextView) materialDialog.findViewById(R.id.saturday_hours);
                            TextView sundayTextView = (TextView) materialDialog.findViewById(R.id.sunday_hours);

                            // Array slots follow the dialog's Monday-first row order, not the
                            // Calendar day numbers.
                            mondayTextView.setText(hoursFinal[0]);
                            tuesdayTextView.setText(hoursFinal[1]);
                            wednesdayTextView.setText(hoursFinal[2]);
                            thursdayTextView.setText(hoursFinal[3]);
                            fridayTextView.setText(hoursFinal[4]);
                            saturdayTextView.setText(hoursFinal[5]);
                            sundayTextView.setText(hoursFinal[6]);

                            // Highlight today's row
                            Calendar now = Calendar.getInstance();
                            // Calendar numbers days from Sunday as 1 to Saturday as 7, so the
                            // switch matches on the named constants rather than on array
                            // positions.
                            int today = now.get(Calendar.DAY_OF_WEEK);
                            switch (today) {

                                case (Calendar.MONDAY):
                                    ((TextView) materialDialog.findViewById(R.id.monday_hours)).setTypeface(null, Typeface.BOLD);
                                    ((TextView) materialDialog.findViewById(R.id.monday_text)).setTypeface(null, Typeface.BOLD);
                                    break;
                                case (Calendar.TUESDAY):
                                    ((TextView) materialDialog.findViewById(R.id.tuesday_hours)).setTypeface(null, Typeface.BOLD);
                                    ((TextView) materialDialog.findViewById(R.id.tuesday_text)).setTypeface(null, Typeface.BOLD);
                                    break;
                                case (Calendar.WEDNESDAY):
                                    ((TextView) materialDialog.findViewById(R.id.wednesday_hours)).setTypeface(null, Typeface.BOLD);
                                    ((TextView) materialDialog.findViewById(R.id.wednesday_text)).setTypeface(null, Typeface.BOLD);
                                    break;
                                case (Calendar.THURSDAY):
                                    ((TextView) materialDialog.findViewById(R.id.thursday_hours)).setTypeface(null, Typeface.BOLD);
                                    ((TextView) materialDialog.findViewById(R.id.thursday_text)).setTypeface(null, Typeface.BOLD);
                                    break;
                                case (Calendar.FRIDAY):
                                    ((TextView) materialDialog.findViewById(R.id.friday_hours)).setTypeface(null, Typeface.BOLD);
                                    ((TextView) materialDialog.findViewById(R.id.friday_text)).setTypeface(null, Typeface.BOLD);
                                    break;
                                case (Calendar.SATURDAY):
                                    ((TextView) materialDialog.findViewById(R.id.saturday_hours)).setTypeface(null, Typeface.BOLD);
                                    ((TextView) materialDialog.findViewById(R.id.saturday_text)).setTypeface(null, Typeface.BOLD);
                                    break;
                                case (Calendar.SUNDAY):
                                    ((TextView) materialDialog.findViewById(R.id.sunday_hours)).setTypeface(null, Typeface.BOLD);
                                    ((TextView) materialDialog.findViewById(R.id.sunday_text)).setTypeface(null, Typeface.BOLD);
                                    break;
                            }

                            ((LocationControlBaseActivity) getActivity()).materialDialog = materialDialog;
                            ((LocationControlBaseActivity) getActivity()).materialDialog.show();

                        }
                    });
                } else {

                    // Without hours data every tap replaces the held dialog with a plain "Hours
                    // Unavailable" message.
                    inflatedView.findViewById(R.id.hours_image).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (((LocationControlBaseActivity) getActivity()).materialDialog != null)
                                ((LocationControlBaseActivity) getActivity()).materialDialog.dismiss();

                            ((LocationControlBaseActivity) getActivity()).materialDialog = new MaterialDialog.Builder(getActivity())
                                    .content("Hours Unavailable")
                                    .positiveText("OK")
                                    .build();
                            ((LocationControlBaseActivity) getActivity()).materialDialog.show();

                        }
                    });

                    // Building this page also dismisses whatever dialog the activity holds and
                    // stores a built but unshown message in its place.
                    if (((LocationControlBaseActivity) getActivity()).materialDialog != null) {
                        ((LocationControlBaseActivity) getActivity()).materialDialog.dismiss();
                    }

                    ((LocationControlBaseActivity) getActivity()).materialDialog = new MaterialDialog.Builder(getActivity())
                            .content("Hours Unavailable")
                            .build();

                }
                // The colour resource is read as text and parsed into the colour int that tints
                // the hours icon.
                String mainTextColor = getResources().getString(R.color.MainTextColor);
                ((ImageView) inflatedView.findViewById(R.id.hours_image)).setColorFilter(Color.parseColor(mainTextColor));


                // The address row opens a chooser with three options: map, street view and
                // directions. The first two toggle the header and the third hands off to a map
                // app.
                inflatedView.findViewById(R.id.address).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        ((LocationControlBaseActivity) getActivity()).materialDialog = new MaterialDialog.Builder(getActivity())
                                .title("Do you want to see the map or get directions?")
                                .customView(R.layout.select_map_view_type, false)
                                .positiveText("Cancel")
                                .show();
                        // Kept as a local final so the nested listeners below can dismiss this
                        // exact dialog.
                        final MaterialDialog materialDialog = ((LocationControlBaseActivity) getActivity()).materialDialog;

                        // The option matching the view on screen is relabelled "Hide", because
                        // tapping it again goes back to the image.
                        if (currentLocationView == LocationView.Map)
                            ((TextView) materialDialog.findViewById(R.id.map_view)).setText("Hide Map");
                        else if (currentLocationView == LocationView.StreetView)
                            ((TextView) materialDialog.findViewById(R.id.street_view)).setText("Hide Street View");

                        // Shows the map when it is not on screen; otherwise goes back to the
                        // image. The dialog is dismissed either way.
                        materialDialog.findViewById(R.id.map_view).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                // Header state changes at once, before the map has loaded.
                                if (currentLocationView != LocationView.Map) {
                                    currentLocationView = LocationView.Map;
                                    inflatedView.findViewById(R.id.image).setVisibility(View.GONE);
                                    inflatedView.findViewById(R.id.streetviewpanorama).setVisibility(View.GONE);
                                    inflatedView.findViewById(R.id.map).setVisibility(View.VISIBLE);

                                    // Like the panorama, the map is a child fragment declared in
                                    // the layout.
                                    SupportMapFragment mapDisplay = (SupportMapFragment)
                                            getChildFragmentManager().findFragmentById(R.id.map);
                                    // Each request ends in a fresh callback, so showing the map
                                    // again adds another marker on the same map.
                                    mapDisplay.getMapAsync(new OnMapReadyCallback() {
                                        @Override
                                        public void onMapReady(GoogleMap googleMap) {
                                            // The callback runs after the tap handler has
                                            // returned, so MAP is only usable from here on.
                                            MAP = googleMap;
                                            // setMyLocationEnabled needs a granted location
                                            // permission and throws a SecurityException without
                                            // one, so the own position shows only with it.
                                            if (ContextCompat.checkSelfPermission(inflatedView.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                                                MAP.setMyLocationEnabled(true);

                                            // Centres on the location at once, then animates to
                                            // zoom level 18, which shows single streets.
                                            MAP.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                            CameraUpdate center =
                                                    CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(),
                                                            location.getLongitude()));
                                            CameraUpdate zoom = CameraUpdateFactory.zoomTo(18);

                                            MAP.moveCamera(center);
                                            MAP.animateCamera(zoom);

                                            // A fixed marker titled with the location name marks
                                            // the exact coordinates.
                                            MarkerOptions marker = new MarkerOptions();
                                            marker.position(new LatLng(location.getLatitude(), location.getLongitude()));
                                            marker.draggable(false);
                                            marker.title(location.getName());

                                            MAP.addMarker(marker);
                                            // Keeps a 125-pixel band free at the bottom, which
                                            // moves the map's controls and visual centre up by
                                            // that much.
                                            MAP.setPadding(0, 0, 0, 125);
                                        }
                                    });


                                } else if (location.getImageLocationUrl() != null) {
                                    // Going back needs a non-null URL; with none, this branch is
                                    // skipped and the dialog simply closes with the map still
                                    // showing. Here the image is cached in memory and on file.
                                    currentLocationView = LocationView.Image;
                                    ImageView image = (ImageView) inflatedView.findViewById(R.id.image);
                                    image.setVisibility(View.VISIBLE);
                                    aQuery.id(image).image(location.getImageLocationUrl(), true, true);
                                    inflatedView.findViewById(R.id.map).setVisibility(View.GONE);
                                    inflatedView.findViewById(R.id.streetviewpanorama).setVisibility(View.GONE);
                                    ((LocationControlBaseActivity) getActivity()).materialDialog.dismiss();

                                }

                                ((LocationControlBaseActivity) getActivity()).materialDialog.dismiss();

                            }
                        });

                        // Shows the street view when it is not on screen, otherwise goes back to
                        // the image.
                        materialDialog.findViewById(R.id.street_view).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                // The state is set to StreetView before the panorama loads, so a
                                // later failure in the change listener knows the user asked for it
                                // and shows an apology.
                                if (currentLocationView != LocationView.StreetView) {
                                    currentLocationView = LocationView.StreetView;
                                    inflatedView.findViewById(R.id.image).setVisibility(View.GONE);
                                    inflatedView.findViewById(R.id.streetviewpanorama).setVisibility(View.VISIBLE);
                                    inflatedView.findViewById(R.id.map).setVisibility(View.GONE);
                                    SupportStreetViewPanoramaFragment streetViewPanoramaFragment = (SupportStreetViewPanoramaFragment)
                                            getChildFragmentManager().findFragmentById(R.id.streetviewpanorama);
                                    // Requests the panorama again; onStreetViewPanoramaReady
                                    // repositions it and registers a fresh change listener.
                                    streetViewPanoramaFragment.getStreetViewPanoramaAsync(thisFragment);
                                    // Re-arms the one-time camera aim and fallback for this new
                                    // request.
                                    firstChange = true;

                                    ((LocationControlBaseActivity) getActivity()).materialDialog.dismiss();

                                } else if (location.getImageLocationUrl() != null) {
                                    // Same return to the image as in the map option.
                                    currentLocationView = LocationView.Image;
                                    ImageView image = (ImageView) inflatedView.findViewById(R.id.image);
                                    image.setVisibility(View.VISIBLE);
                                    aQuery.id(image).image(location.getImageLocationUrl(), true, true);
                                    inflatedView.findViewById(R.id.map).setVisibility(View.GONE);
                                    inflatedView.findViewById(R.id.streetviewpanorama).setVisibility(View.GONE);
                                    ((LocationControlBaseActivity) getActivity()).materialDialog.dismiss();
                                }


                            }
                        });
                        // Dismisses the chooser, then opens a map app on the address, or on the
                        // raw coordinates when there is no address; with neither, only the
                        // dismissal happens.
                        materialDialog.findViewById(R.id.navigate).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                ((LocationControlBaseActivity) getActivity()).materialDialog.dismiss();
                                // Navigate to address
                                if (location.getAddress() != null) {
                                    // The geo: URI with a 0,0 centre and a q= query asks the map
                                    // app to search the address text, encoded so that "#", "&"
                                    // or "%" stay part of it. Coordinates are used only when there
                                    // is no address.
                                    String urlString = "geo:0,0?q=%s";
                                    // Locale.ENGLISH keeps the format independent of the device
                                    // language. For example, "12 Main St" becomes
                                    // "geo:0,0?q=12%20Main%20St".
                                    urlString = String.format(Locale.ENGLISH,urlString, Uri.encode(location.getAddress()));
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));

                                    getActivity().startActivity(i);

                                } else if (location.getLatitude() != null && location.getLongitude() != null) {

                                    // Double.toString writes each coordinate, e.g. 40.5 and -73.9
                                    // give "geo:40.5,-73.9", which places the map app on that
                                    // point.
                                    Uri geoLocation = Uri.parse("geo:" + location.getLatitude() + "," + location.getLongitude());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, geoLocation);

                                    getActivity().startActivity(intent);
                                }

                            }
                        });


                    }
                });


                // Final so the click handler can change its icon.
                final ImageView phoneImage = (ImageView) inflatedView.findViewById(R.id.phone_image);
                phoneImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Dismisses the held dialog before a new one replaces it.
                        if (((LocationControlBaseActivity) getActivity()).materialDialog != null)
                            ((LocationControlBaseActivity) getActivity()).materialDialog.dismiss();


                        // The text "Number not available" serves as the marker for a missing
                        // number; any other value is offered for calling and resets the icon to
                        // the phone drawable.
                        if (!location.getPhone().equals("Number not available")) {
                            phoneImage.setImageDrawable(inflatedView.getResources().getDrawable(R.drawable.phone));

                            ((LocationControlBaseActivity) getActivity()).materialDialog = new MaterialDialog.Builder(getActivity())
                                    .title("Confirm Call")
                                    .content("Do you want to call \n" + location.getPhone() + "?")
                                    .positiveText("Call")
                                    .negativeText("Cancel")
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            // ACTION_DIAL only opens the dialer with the number
                                            // filled in, so the user still confirms there and no
                                            // call permission is needed.
                                            Intent intent = new Intent(Intent.ACTION_DIAL);
                                            intent.setData(Uri.parse("tel:" + location.getPhone()));
                                            startActivity(intent);
                                        }
                                    })
                                    .build();

                        } else {
                            ((LocationControlBaseActivity) getActivity()).materialDialog = new MaterialDialog.Builder(getActivity())
                                    .title("Call Error")
                                    .content("This merchant's phone number is unavailable")
                                    .positiveText("OK")
                                    .build();
                        }


                        ((LocationControlBaseActivity) getActivity()).materialDialog.show();

                    }
                });

                // Picks one gift card id: the first in the location's own list, else the first
                // app-wide gift card whose entity id equals the location's, else 0.
                List<Integer> giftCardIdList = location.getGiftCardIdList();
                int giftCardId = 0;
                if (giftCardIdList != null && giftCardIdList.size() > 0) {
                    giftCardId = giftCardIdList.get(0);


                } else {
                    // Look for a gift card tied to this location's entity
                    for (GiftCard giftCard : ((IonRewards) getActivity().getApplication()).getGiftCards()) {
                        // intValue compares the numbers themselves; comparing the Integer objects
                        // with == would test identity and could fail for equal values above 127.
                        if (giftCard.getEntityId() != null && giftCard.getEntityId().intValue() == location.getEntityId().intValue()) {
                            // This entity has a giftcard
                            giftCardId = giftCard.getGiftCardId();
                            // Stops at the first match, so list order decides which card wins.
                            break;
                        }
                    }
                }


                // When any of these three app checks is true the layout is compacted: two spacers
                // are hidden, the icons move up 15 dp and the label block sits 65 dp from the top.
                if (((IonRewards) getActivity().getApplication()).isSprint() || UtilFuncs.isDeRewards() || UtilFuncs.isYHS()) {
                    inflatedView.findViewById(R.id.space_3).setVisibility(View.GONE);
                    inflatedView.findViewById(R.id.space_6).setVisibility(View.GONE);

                    LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams)
                            inflatedView.findViewById(R.id.hours_image).getLayoutParams();
                    // The margin goes through UtilFuncs.dpToPx before use; the negative top value
                    // pulls the icons up.
                    iconParams.setMargins(0, UtilFuncs.dpToPx(-15), 0, 0);

                    // One LayoutParams object is assigned to all three icons, so they share it and
                    // any later change to it affects all of them.
                    inflatedView.findViewById(R.id.hours_image).setLayoutParams(iconParams);
                    inflatedView.findViewById(R.id.address).setLayoutParams(iconParams);
                    inflatedView.findViewById(R.id.phone_image).setLayoutParams(iconParams);

                    RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams)
                            inflatedView.findViewById(R.id.label_texts).getLayoutParams();
                    labelParams.setMargins(0, UtilFuncs.dpToPx(65), 0, 0);

                    inflatedView.findViewById(R.id.label_texts).setLayoutParams(labelParams);
                }

                // Mobile locations hide the whole street address row; every other type, including
                // a null type, shows the address.
                if (location.getLocationType() != null && location.getLocationType().equals(LocationTypeEnum.MOBILE)) {
                    inflatedView.findViewById(R.id.address1_layout).setVisibility(View.GONE);
                } else {
                    ((TextView) inflatedView.findViewById(R.id.address_text)).setText(location.getAddress());
                }

                // An empty or null description hides its whole section rather than leaving a blank
                // box.
                if (location.getDescription() != null && !location.getDescription().equals(""))
                    ((TextView) inflatedView.findViewById(R.id.description)).setText(location.getDescription());
                else
                    inflatedView.findViewById(R.id.location_description_layout).setVisibility(View.GONE);

                // Same rule for the second address line.
                if (location.getAddress2() != null && !location.getAddress2().equals(""))
                    ((TextView) inflatedView.findViewById(R.id.address2)).setText(location.getAddress2());
                else
                    inflatedView.findViewById(R.id.address2_layout).setVisibility(View.GONE);

                // The ride icon opens a dialog whose first row depends on whether a ride account
                // is linked, and whose second row requests a ride to this location.
                inflatedView.findViewById(R.id.uber_image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        ((LocationControlBaseActivity) getActivity()).materialDialog = new MaterialDialog.Builder(getActivity())
                                .customView(R.layout.select_uber, false)
                                .positiveText("Cancel")
                                .show();
                        final MaterialDialog materialDialog = ((LocationControlBaseActivity) getActivity()).materialDialog;

                        // Login state is read at tap time from the application object, so linking
                        // an account elsewhere changes the row on the next tap.
                        boolean uberConnected = ((IonRewards) getActivity().getApplication()).uberAccountLoggedIn();

                        TextView uberConnect = (TextView) materialDialog.findViewById(R.id.uber_connect);
                        if (uberConnected) {
                            // Sends the user to buy credits, passing the gift card id from a
                            // string resource and a flag that marks the purchase as started from a
                            // location page.
                            uberConnect.setText("Purchase Uber Credits");
                            uberConnect.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    materialDialog.dismiss();
                                    Intent giftCardIntent = new Intent(getActivity(), GiftCardPriceActivity.class);
                                    giftCardIntent.putExtra("giftcard-Id", getString(R.string.uberGiftCardId));
                                    giftCardIntent.putExtra(getString(R.string.UberFromLocationFlag), true);
                                    startActivity(giftCardIntent);
                                }
                            });
                        } else {
                            // Without a linked account the row opens the account-link screen
                            // instead.
                            uberConnect.setText("Connect Uber");
                            uberConnect.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    materialDialog.dismiss();
                                    Intent intent = new Intent(getActivity(), UberConnectActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }


                        // Opens the ride app through its deep link. Any exception, such as no app
                        // handling the link or a null coordinate, goes to the catch block, which
                        // opens the app's store page.
                        materialDialog.findViewById(R.id.get_ride).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                try {


                                    Geocoder geocoder = new Geocoder(getActivity());

                                    // Only spaces in the street address are percent-encoded, while
                                    // city and state are appended as they are; e.g. "1 Elm St",
                                    // "Austin", "TX" gives
                                    // "1%20Elm%20St%2C%20Austin%2C%20TX%2C%20USA".
                                    String address = location.getAddress() == null ? "" : location.getAddress().replace(" ", "%20");
                                    if (location.getCity() != null) {
                                        address += "%2C%20";
                                        address += location.getCity();
                                    }
                                    if (location.getState() != null) {
                                        address += "%2C%20";
                                        address += location.getState();
                                    }
                                    address += "%2C%20USA";

                                    // toString on a null coordinate throws here, which also leads
                                    // to the store page.
                                    String dropOffLat = location.getLatitude().toString();
                                    String dropOffLng = location.getLongitude().toString();
                                    // The pickup is the rider's current position and the drop-off
                                    // is this location's coordinates; the client id comes from a
                                    // string resource.
                                    String uriString = "uber://?client_id=" + getString(R.string.uberClientId) + "&action=setPickup&pickup=my_location&dropoff[latitude]=" + dropOffLat
                                            + "&dropoff[longitude]=" + dropOffLng;

                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(uriString));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    // Uber app unavailable, open its store page instead
                                    Intent uberIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab"));
                                    // Store page fallback, opened through an ordinary view intent.
                                    startActivity(uberIntent);
                                }
                            }
                        });
                    }
                });

            }


            /** Promo list */
            else {

                // Promo page path; the local AQuery shadows the field, so the field stays unset
                // for promo pages.
                inflatedView = inflater.inflate(R.layout.location_detail_promo_fragment_layout, container, false);
                AQuery aQuery = new AQuery(inflatedView);

                // An index outside the list, or a null list, throws here and ends the build in the
                // outer catch.
                Promo promo = _ePromoList.get(_position);



                // Reporting has its own try block so an analytics failure cannot keep the promo
                // from showing.
                try {
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

                        Bundle bundle=((LocationControlBaseActivity) getActivity()).getDefaultReportingBundle();
                        bundle.putInt("ad", promo.getPromoId());
                        mFirebaseAnalytics.logEvent(getString(R.string.EVENT_AD_VIEWED), bundle);
                }
                catch(Exception ex)
                {
                    // Reporting failures are ignored
                }

                // The image area takes 66 percent of the screen height, truncated: a 1920-pixel
                // screen gives 1267 pixels.
                inflatedView.findViewById(R.id.image_layout).getLayoutParams().height = (int) (_screenHeight * 0.66);

                // Promo images are cached in memory and on file.
                aQuery.id(inflatedView.findViewById(R.id.large_promo_image_id))
                        .image(promo.getImageUrl(), true, true);

                ((AutofitTextView) inflatedView.findViewById(R.id.name)).setText(promo.getName());
                ((TextView) inflatedView.findViewById(R.id.pricing)).setText(promo.getPrice());


                // Terms get a "Terms: " prefix when present; null or empty terms hide the view
                // instead of showing a bare prefix.
                if (promo.getTerms() != null && promo.getTerms().length() > 0)
                    ((TextView) inflatedView.findViewById(R.id.terms)).setText("Terms: " + promo.getTerms());
                else
                    inflatedView.findViewById(R.id.terms).setVisibility(View.GONE);

                // Same show-or-hide rule for details, without a prefix.
                if (promo.getDetails() != null && promo.getDetails().length() > 0)
                    ((TextView) inflatedView.findViewById(R.id.details)).setText(promo.getDetails());
                else
                    inflatedView.findViewById(R.id.details).setVisibility(View.GONE);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Null when inflation never happened, otherwise the built view even if wiring stopped
        // partway.
        return inflatedView;
    }

    /**
     * Converts seconds since midnight to "h:mm am/pm", dropping leftover seconds. Hours from 12
     * lose 12 and switch to pm. Hours from 24 lose one day and keep am. Examples: 34200 gives
     * 9 h 30 m, "9:30 am"; 61200 gives 17 h, "5:00 pm"; 90000 gives 25 h, "1:00 am"; 0 and 86400
     * give "0:00 am" and 45000 gives "0:30 pm", which callers turn into "12:00 am" and "12:30 pm".
     */
    public String convertSecondsToTime(int time) {
        int hours;
        int mins;
        String suffix = "am";
        // Integer division floors non-negative input, so leftover seconds are dropped: 34259 gives
        // 9 hours and 1859 seconds, then 30 minutes.
        hours = time / 3600; // 60 * 60;
        time %= 3600;
        mins = time / 60;
        // Only one day is subtracted, so 126000 (35 hours) gives "11:00 am" and 180000 (50 hours)
        // gives 26 as the hour.
        if (hours >= 24)
            hours -= 24;
        else if (hours >= 12) {
            hours -= 12;
            suffix = "pm";
        }

        // %02d pads minutes to two digits, so 5 minutes prints as "05".
        return String.format("%d:%02d %s", hours, mins, suffix);
    }

    /**
     * Runs after each panorama request, so it re-centres the panorama on the location and
     * registers a new change listener each time, replacing the previous one.
     */
    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
        this.theStreetViewPanorama = streetViewPanorama;
        streetViewPanorama.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));

        streetViewPanorama
                .setOnStreetViewPanoramaChangeListener(new StreetViewPanorama.OnStreetViewPanoramaChangeListener() {
                    @Override
                    public void onStreetViewPanoramaChange(
                            StreetViewPanoramaLocation location) {

                        // Only the first change after a request is handled; later changes come
                        // from the user moving and are ignored.
                        if (firstChange) {
                            try {
                                // Turn the camera towards the location; fails when no panorama is available
                                LatLng finalPosition = location.position;
                                // Bearing runs from where the panorama actually landed to the
                                // location, so the camera looks at the place; a panorama due south
                                // of the place gives 0, facing north.
                                Double bearing = bearing(finalPosition.latitude, finalPosition.longitude, LocationDetailPageFragment.this.location.getLatitude(), LocationDetailPageFragment.this.location.getLongitude());
                                // Zoom and tilt are 0, so the view is level and unzoomed; the turn
                                // animates over 300 ms.
                                StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0f, 0f, bearing.floatValue());
                                theStreetViewPanorama.animateTo(camera, 300L);
                                // Cleared only on success, so after a failure the next change is
                                // handled again.
                                firstChange = false;
                                // Marks street view as showing so the address chooser offers "Hide
                                // Street View".
                                currentLocationView = LocationView.StreetView;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // The apology appears only when street view was picked from the
                                // chooser; the automatic first street view leaves the state at
                                // Image and falls back silently.
                                if (currentLocationView == LocationView.StreetView) {
                                    if (((LocationControlBaseActivity) getActivity()).materialDialog != null)
                                        ((LocationControlBaseActivity) getActivity()).materialDialog.dismiss();


                                    ((LocationControlBaseActivity) getActivity()).materialDialog = new MaterialDialog.Builder(getActivity())
                                            .content("We're sorry, there is no StreetView currently available for this location.")
                                            .positiveText("ok")
                                            .build();
                                    ((LocationControlBaseActivity) getActivity()).materialDialog.show();
                                }

                                // Falls back to the map in the header, whatever caused the
                                // failure.
                                inflatedView.findViewById(R.id.image).setVisibility(View.GONE);
                                inflatedView.findViewById(R.id.streetviewpanorama).setVisibility(View.GONE);
                                inflatedView.findViewById(R.id.map).setVisibility(View.VISIBLE);
                                SupportMapFragment mapDisplay = (SupportMapFragment)
                                        getChildFragmentManager().findFragmentById(R.id.map);
                                mapDisplay.getMapAsync(new OnMapReadyCallback() {
                                    @Override
                                    public void onMapReady(GoogleMap googleMap) {

                                        MAP = googleMap;
                                        if (ContextCompat.checkSelfPermission(inflatedView.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                                            MAP.setMyLocationEnabled(true);

                                        MAP.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                        CameraUpdate center =
                                                CameraUpdateFactory.newLatLng(new LatLng(LocationDetailPageFragment.this.location.getLatitude(),
                                                        LocationDetailPageFragment.this.location.getLongitude()));
                                        // Zoom level 1 shows close to the whole world, unlike the
                                        // street-level 18 used when the user picks the map.
                                        CameraUpdate zoom = CameraUpdateFactory.zoomTo(1);

                                        MAP.moveCamera(center);
                                        MAP.animateCamera(zoom);

                                        MarkerOptions marker = new MarkerOptions();
                                        marker.position(new LatLng(LocationDetailPageFragment.this.location.getLatitude(), LocationDetailPageFragment.this.location.getLongitude()));
                                        marker.draggable(false);
                                        marker.title(LocationDetailPageFragment.this.location.getName());

                                        MAP.addMarker(marker);
                                        MAP.setPadding(0, 0, 0, 125);

                                        // State switches to Map only once the map is ready, so
                                        // until then the chooser still sees the earlier state.
                                        currentLocationView = LocationView.Map;
                                    }
                                });

                            }
                        }
                    }
                });
    }


    /**
     * Initial great-circle bearing from the first point to the second, in degrees clockwise from
     * north. Example: (0,0) to (0,1) gives y = sin 1° and x = 0, so atan2 gives 90, due east.
     * Adding 360 before the modulo maps negative angles into 0 to 360, so -90 becomes 270.
     */
    protected static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double latitude1 = Math.toRadians(lat1);
        double latitude2 = Math.toRadians(lat2);
        double longDiff= Math.toRadians(lon2-lon1);
        double y= Math.sin(longDiff)*Math.cos(latitude2);
        double x=Math.cos(latitude1)*Math.sin(latitude2)-Math.sin(latitude1)*Math.cos(latitude2)*Math.cos(longDiff);

        return (Math.toDegrees(Math.atan2(y, x))+360)%360;
    }

    /**
     * Turns user navigation, zooming and panning of the panorama on or off together; it does
     * nothing until a panorama is ready.
     */
    public void streetviewMovement(boolean enabled)
    {
        if(theStreetViewPanorama == null) {
            return;
        }
        theStreetViewPanorama.setUserNavigationEnabled(enabled);
        theStreetViewPanorama.setZoomGesturesEnabled(enabled);
        theStreetViewPanorama.setPanningGesturesEnabled(enabled);
    }

}
