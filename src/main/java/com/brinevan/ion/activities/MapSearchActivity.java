/*
 * Shows reward locations either as a filterable list or as map markers, with a text filter and an
 * address field that moves the search center. The query field filters the LocationSearchAdapter
 * directly, while the address field geocodes on background threads and, through changePosition,
 * asks the bound RestService for locations near the new center. Replies reach _handler as JSON,
 * which is parsed, cached on the application, used to rebuild the promo table, handed to the
 * adapter and, when the map is shown, redrawn by resetMap. The shared state is current, map,
 * markerMap, changedCenter and fullreset, and map must be obtained through getMapAsync before
 * showMapWhenExists or resetMap run.
 */
package com.brinevan.ion.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.brinevan.ion.adapters.LocationSearchAdapter;
import com.brinevan.ion.models.CategoryEnum;
import com.brinevan.ion.models.Location;
import com.brinevan.ion.models.LocationsResponse;
import com.brinevan.ion.models.Promo;
import com.brinevan.ion.services.RestService;
import com.brinevan.ion.utilities.CircleImageViewOutlineProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class MapSearchActivity extends IonBaseActivity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener
{
    /**
     * Query that filters the adapter's locations by text.
     */
    EditText searchText;
    AutoCompleteTextView addressText;
    private boolean isFromSearchIcon = false;
    /**
     * Text of the query field after its previous change, used to tell whether shrinking below
     * three characters actually removed a filter.
     */
    private String lastSearchText = "";

    ListView locationsListView;
    /**
     * Reference to this activity, used as the Context inside the anonymous listeners and threads.
     */
    MapSearchActivity context;
    LocationSearchAdapter locationSearchAdapter;
	LocationsResponse locationsResponse;
    Menu menu;
    MenuItem menuItem;
	/**
	 * Promo id to Promo, rebuilt from locationsResponse by setupPromosList and read by
	 * getPromosForLocation.
	 */
	Dictionary<Integer, Promo> promos;
	Gson gson;
	/**
	 * True while the map is shown instead of the list; it starts from the "showmap" extra and is
	 * flipped by the map button.
	 */
	boolean showMap = false;

    private GoogleMap map;
    /**
     * Center used for camera moves, reverse geocoding and every location fetch; showMapWhenExists,
     * changePosition, the camera listener and the reset buttons replace it.
     */
    LatLng current;

    /**
     * Links each drawn marker to its location for the info window and click handlers;
     * showMapWhenExists creates it and resetMap fills it.
     */
    HashMap<Marker, Location> markerMap;
    /**
     * First marker added in the current resetMap pass; its info window is opened at the end of
     * that pass and the field is cleared so the next pass picks its own.
     */
    Marker firstMarker;
    static final int MAPZOOM = 10;
    /**
     * Location id of the info window built most recently; the logo callback compares against it so
     * that only the marker still on screen is refreshed.
     */
    public int lastLocationMarkerId = 0;

    /**
     * Upper bound on the number of address suggestions offered in the dropdown.
     */
    static final int MaxSuggestions = 9;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		context = this;
        setContentView(R.layout.map_search_layout);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);


	    // Missing extras become an empty bundle so that the getInt and getBoolean defaults below
	    // apply.
	    Bundle b = getIntent().getExtras();
	    if (b == null) b = new Bundle();
		String currentQuery = ((IonRewards) this.getApplication()).getCurrentQuery();
	    // Category 0 means no category filter and leads to a null category in the adapter.
	    int category = b.getInt("category", 0);
	    showMap = b.getBoolean("showmap", false);

	    CircleImageView img = (CircleImageView) findViewById(R.id.map_button);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    // Create a circular outline around the ImageView
		    img.setOutlineProvider(new CircleImageViewOutlineProvider(img));
	    } else {
		    // Create a drop shadow for the ImageView
		    img.setBackgroundResource(R.drawable.shadowed_map);
	    }
		if (showMap)
		{
			img.setImageDrawable(this.getResources().getDrawable(R.drawable.asset_button_map_list));
		}

		searchText = (EditText) findViewById(R.id.search_text);
		addressText = (AutoCompleteTextView) findViewById(R.id.location_select_text);
		locationsListView = (ListView) findViewById(R.id.results_list);
	    gson = new Gson();

	    // Starts from the application's cached response; setupPromosList must run before promos
	    // are looked up.
	    locationsResponse = ((IonRewards) this.getApplication()).getLocationsResponse();
	    setupPromosList();

	    if (category != 0)
		    locationSearchAdapter = new LocationSearchAdapter(this, locationsResponse, CategoryEnum.valueOf(category));
	    else
		    locationSearchAdapter = new LocationSearchAdapter(this, locationsResponse, null);

		// Restores the query kept on the application so that the list opens already filtered.
		if (currentQuery != null && !currentQuery.equals(""))
	    {
		    locationSearchAdapter.editQuery(currentQuery);
		    searchText.setText(currentQuery);
	    }

	    // Keeps the keyboard closed on entry even though the query field may hold restored text.
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	    locationsListView.setAdapter(locationSearchAdapter);

		final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
	    setSupportActionBar(toolbar);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Toggles the map on; toggling it off leaves the screen through onBackPressed instead of
		// switching back to the list.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				showMap = !showMap;
				if (showMap)
				{
					CircleImageView img = (CircleImageView) findViewById(R.id.map_button);
					img.setImageDrawable(MapSearchActivity.this.getResources().getDrawable(R.drawable.asset_button_map_list));
					findViewById(R.id.map_layout).setVisibility(View.VISIBLE);
					locationsListView.setVisibility(View.GONE);

					// The map is requested once. Later toggles reuse map.
					if (map == null)
					{
						mapFragment.getMapAsync(new OnMapReadyCallback()
						{
							@Override
							public void onMapReady(GoogleMap googleMap)
							{
								map = googleMap;
								showMapWhenExists();
							}
						});
					}
					else
					{
						showMapWhenExists();
					}
				}
				else
				{
					MapSearchActivity.this.onBackPressed();
				}
			}
		});

		// _handler is built right after binding, in the same pass on the main thread; its
		// bind_service_success case is where initAfterBind runs.
		_restServiceBound = getApplicationContext().bindService(new Intent(this, RestService.class), _connection, Context.BIND_AUTO_CREATE);
		initBeforeBind();

        searchText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Queries shorter than three characters clear the filter, but the map is redrawn
                // only if the previous text had at least three characters. For example, going from
                // "abc" to "ab" redraws the map, while going from "ab" to "a" does not.
                if (s == null || s.length() < 3)
                {
                    ((IonRewards)MapSearchActivity.this.getApplication()).setCurrentQuery("");
                    locationSearchAdapter.editQuery("");
	                if (lastSearchText.length() >= 3 && showMap)
	                {
		                resetMap();
	                }
                }
                else
                {
                    ((IonRewards)MapSearchActivity.this.getApplication()).setCurrentQuery(s.toString());
                    locationSearchAdapter.editQuery(s.toString());
					if (showMap)
					{
						resetMap();
					}
                }
                lastSearchText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

	    addressText.addTextChangedListener(new TextWatcher()
	    {
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after)
		    {
		    }

		    @Override
		    public void onTextChanged(final CharSequence s, int start, int before, int count)
		    {
			    // Geocode at most once every 4 seconds
			    if ((lastAdressSearch == 0) || ((System.currentTimeMillis() - lastAdressSearch) > 4000))
			    {
				    lastAdressSearch = System.currentTimeMillis();
				    // The lookup is a network call, so it runs off the main thread. The suggestions are
				    // handed to the field on the main thread.
				    final String query = s.toString();
				    new Thread()
				    {
					    public void run()
					    {
							Geocoder coder = new Geocoder(context);
							try
							{
								List<Address> addresses;
								addresses = coder.getFromLocationName(query, 5);
								if (addresses == null) {
									return;
								}


								// Caps the number of suggestions at MaxSuggestions, so
								// finalSuggestions[j] always matches addresses.get(j).
								int n = addresses.size();
								if (n > MaxSuggestions)
									n = MaxSuggestions;
								final String[] finalSuggestions = new String[n];

								// Each suggestion is the address line up to its first comma, then
								// the admin area up to its first comma, then the country, and
								// missing parts are dropped. For example, "12 Main St,
								// Springfield" with "Ohio" gives "12 Main St, Ohio, " followed by
								// the country.
								for (int j = 0; j < n; j++) {

									String city = addresses.get(j).getAdminArea();
									String address = addresses.get(j).getAddressLine(0);
									String country = addresses.get(j).getCountryName();

									if (city != null) {
										int t = city.indexOf(",");
										if (t != -1)
											city = city.substring(0, t);

										city = city + ", ";
									} else
										city = "";

									if (address != null) {
										int t = address.indexOf(",");
										if (t != -1)
											address = address.substring(0, t);

										address = address + ", ";
									} else
										address = "";

									finalSuggestions[j] = address + city + country;

								}
								// The adapter and click listener are replaced on each lookup; the
								// clicked position indexes both arrays from this same lookup, so
								// the chosen text and the address stay paired.
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										ArrayAdapter<String> adapter = new ArrayAdapter<String>
												(MapSearchActivity.this.context, android.R.layout.simple_dropdown_item_1line, finalSuggestions);
										addressText.setAdapter(adapter);
										addressText.setOnItemClickListener(new AdapterView.OnItemClickListener()
										{
											@Override
											public void onItemClick(AdapterView<?> parent, View view, int position, long id)
											{
												addressText.setText(finalSuggestions[position]);
												changePosition(addresses.get(position));
											}
										});
									}
								});
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
					    }
				    }.start();
		        }
	        }

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

	    searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    // Unlike the text watcher, the search key applies any non-empty query, even one
			    // shorter than three characters. Other editor actions return false and keep their
			    // default handling.
			    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				    if (searchText.getText() != null && searchText.getText().toString().length() > 0)
					{
						locationSearchAdapter.editQuery(searchText.getText().toString());
				    }
					else
					{
						locationSearchAdapter.editQuery("");
					}

				    if (showMap)
				    {
					    resetMap();
				    }

				    return true;
			    }
			    return false;
		    }
	    });

	    addressText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    // A non-empty address is geocoded and the first match becomes the center; a failed
			    // lookup shows a toast and an empty result changes nothing. With empty text and
			    // move_map_center visible, the map recenters on the device location at its current
			    // zoom and locations are fetched again.
			    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				    Geocoder coder = new Geocoder(context);
					if (addressText.getText() != null && addressText.getText().toString().length() > 0)
					{
						// The lookup is a network call, so it runs off the main thread; the position
						// is changed, or the failure shown, on the main thread.
						final String query = addressText.getText().toString();
						new Thread()
						{
							public void run()
							{
								try
								{
									List<Address> addresses;
									addresses = coder.getFromLocationName(query, 5);
									// An address the geocoder cannot match gives an empty list.
									if (addresses == null || addresses.isEmpty()) {
										return;
									}
									runOnUiThread(new Runnable()
									{
										public void run()
										{
											changePosition(addresses.get(0));
										}
									});
								}
								catch (IOException e)
								{
									runOnUiThread(new Runnable()
									{
										public void run()
										{
											Toast.makeText(context, "The address could not be looked up. Please try again.", Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						}.start();
					}
					else if (context.findViewById(R.id.move_map_center).getVisibility() == View.VISIBLE)
					{
						android.location.Location location = ((IonRewards) context.getApplication()).getLocation();

						current = new LatLng(location.getLatitude(), location.getLongitude());
						((IonRewards) context.getApplication()).setMapLatLng(current);

						CameraUpdate center=
								CameraUpdateFactory.newLatLngZoom(new LatLng(current.latitude,
										current.longitude), map.getCameraPosition().zoom);

						map.animateCamera(center);

						_restService.getLocations(context, _handler, current);
					}
				    return true;
			    }
			    return false;
		    }
	    });

		// Applies the initial showMap state from the extras.
		mapSetup();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.searchless_select_filter_menu, menu);
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Requires map to be set. A center that already exists is kept; otherwise a saved map center
	 * from the application is restored and marked as moved, and if there is none the device
	 * location is used. fullreset then makes resetMap use MAPZOOM.
	 */
	private void showMapWhenExists()
	{
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.setMyLocationEnabled(false);
		markerMap = new HashMap<Marker, Location>();

		if (current == null)
		{
			if (((IonRewards)getApplication()).getMapLatLng() != null)
			{
				current = ((IonRewards)getApplication()).getMapLatLng();
				// The saved center is a moved one, and the locations held were fetched for it.
				changedCenter = true;

				this.findViewById(R.id.reset_location).setVisibility(View.VISIBLE);
				// Returns to the device location at MAPZOOM and clears the saved center. Locations
				// are fetched again only if the center had been moved, since otherwise the held
				// results already match. Because current is set before the camera animates, the
				// camera listener measures a short distance and can hide this button.
				this.findViewById(R.id.reset_location).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						android.location.Location location = ((IonRewards) getApplication()).getLocation();

						current = new LatLng(location.getLatitude(), location.getLongitude());
						((IonRewards) getApplication()).setMapLatLng(null);

						CameraUpdate center =
								CameraUpdateFactory.newLatLngZoom(new LatLng(current.latitude,
										current.longitude), MAPZOOM);

						map.animateCamera(center);

						if (changedCenter)
						{
							changedCenter = false;
							_restService.getLocations(context, _handler, current);
						}
						else
						{
							changedCenter = false;
						}

					}
				});

			}
			else
			{
				android.location.Location location = ((IonRewards) getApplication()).getLocation();
				current = new LatLng(location.getLatitude(), location.getLongitude());
			}
		}

		fullreset = true;
		resetMap();
	}

	/**
	 * Applies showMap at creation with the same show, hide and getMapAsync steps as the map
	 * button.
	 */
	private void mapSetup()
	{
		if (showMap)
		{
			final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

			this.findViewById(R.id.map_layout).setVisibility(View.VISIBLE);
			locationsListView.setVisibility(View.GONE);

			if (map == null)
			{
				mapFragment.getMapAsync(new OnMapReadyCallback()
				{
					@Override
					public void onMapReady(GoogleMap googleMap)
					{
						map = googleMap;
						showMapWhenExists();
					}
				});
			}
			else
			{
				showMapWhenExists();
			}
		}
		else
		{
			this.findViewById(R.id.map_layout).setVisibility(View.GONE);
			locationsListView.setVisibility(View.VISIBLE);
		}
	}

	public void resetMap()
    {
		// run() is called directly, not start(), so this body executes synchronously on the
		// calling thread. Only the address lookup below starts a thread of its own.
		new Thread()
		{
			public void run()
			{
				// Removes every marker and the info window before the adapter's current locations
				// are drawn again.
				map.clear();

				CameraUpdate center;

				// A full reset, set by showMapWhenExists, uses MAPZOOM; other redraws keep the
				// user's zoom and only recenter.
				if (fullreset)
				{
					center =
							CameraUpdateFactory.newLatLngZoom(new LatLng(current.latitude,
									current.longitude), MAPZOOM);

					fullreset = false;
				}
				else
				{
					center =
							CameraUpdateFactory.newLatLngZoom(new LatLng(current.latitude,
									current.longitude), map.getCameraPosition().zoom);
				}

				map.animateCamera(center);

				if (locationSearchAdapter.getLocationsToDisplay() != null && locationSearchAdapter.getLocationsToDisplay().size() > 0)
				{
					for (Location a : locationSearchAdapter.getLocationsToDisplay())
					{
						MarkerOptions markerOptions = new MarkerOptions();

						int rewardsBaseRate = Double.valueOf(a.getRewardsBaseRate() * 100).intValue();

						markerOptions.position(new LatLng(a.getLatitude(), a.getLongitude()));

						markerOptions.draggable(false);

						markerOptions.title(a.getName());
						// The snippet joins description and address with a newline; the custom
						// info window below does not use it.
						markerOptions.snippet(a.getDescription() + "\n" + a.getAddress());

						Marker marker = map.addMarker(markerOptions);
						markerMap.put(marker, a);

						if (firstMarker == null)
							firstMarker = marker;


					}
				}

				// The reverse geocode is a network call, so it runs off the main thread, and the
				// field is filled on the main thread.
				final LatLng point = current;
				// Writing the locality into addressText also fires that field's watcher, so it may
				// start a forward geocode and replace the suggestion list if four seconds have
				// passed.
				new Thread()
				{
					public void run()
					{
						try
						{
							Geocoder geocoder = new Geocoder(context,
									Locale.getDefault());
							List<Address> addresses = geocoder.getFromLocation(point.latitude, point.longitude, 1);
							if(null!=addresses && addresses.size()>0) {
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										if (addresses.get(0).getLocality() != null)
											addressText.setText(addresses.get(0).getLocality() + ", " + addresses.get(0).getAdminArea());
										else
											addressText.setText(addresses.get(0).getAdminArea());
									}
								});
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}.start();

				// Returning null from getInfoWindow keeps the default frame, and getInfoContents
				// supplies the inner view.
				map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
				{

					@Override
					public View getInfoWindow(Marker marker)
					{
						return null;
					}

					@Override
					public View getInfoContents(final Marker marker)
					{
						View customView = getLayoutInflater().inflate(R.layout.marker_info_window, null);
						AQuery aq = new AQuery(customView);

						final Location location = markerMap.get(marker);

						if (location != null)
						{
							try
							{
								lastLocationMarkerId = location.getLocationId();

								final long timeOfFirstLoad = System.currentTimeMillis();
								aq.id(R.id.marker_image).image(location.getImageLogoUrl(), true, false, 0, 0, new BitmapAjaxCallback()
								{
									@Override
									public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
									{
										iv.setImageBitmap(bm);

										// Refresh the info window once a freshly fetched logo arrives for the marker still shown
										if (status.getSource() != AjaxStatus.MEMORY && ((System.currentTimeMillis() - timeOfFirstLoad) < 1000) && lastLocationMarkerId == location.getLocationId())
										{
											marker.showInfoWindow();
										}
									}
								});
								aq.id(R.id.marker_text).text(location.getName());
								String address = location.getAddress();
								if (address != null)
								{
									aq.id(R.id.marker_bottom_text).text(address);
								}
								else
								{
									aq.id(R.id.marker_bottom_text).text("");
								}
								// Shows the rate as a percentage with at most one decimal,
								// truncating any more. For example, 0.125 gives 12.5, then 125 %
								// 10 = 5, giving "12.5"; 0.05 gives 5.0 with extra 0, giving "5".
								Double rewardsBaseRate = location.getRewardsBaseRate() * 100;
								int extra = new Double(rewardsBaseRate * 10).intValue() % 10;
								if (extra == 0)
								{
									aq.id(R.id.rewards_amount).text("" + rewardsBaseRate.intValue());
								}
								else
								{
									aq.id(R.id.rewards_amount).text(rewardsBaseRate.intValue() + "." + extra);
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

						}

						return customView;

					}
				});

				// Reserves 125 pixels at the bottom of the map, which also shifts where the camera
				// centers.
				map.setPadding(0, 0, 0, 125);

				map.setOnMarkerClickListener(context);
				map.setOnInfoWindowClickListener(context);

				// Each resetMap registers this listener again, replacing the previous one.
				map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
				{
					@Override
					public void onCameraChange(CameraPosition cameraPosition)
					{
						float[] results = new float[1];
						android.location.Location.distanceBetween(current.latitude, current.longitude, cameraPosition.target.latitude, cameraPosition.target.longitude, results);
						// Converts the metres between the stored center and the camera target to
						// miles. For example, 4000 m is about 2.49 miles and triggers a fetch
						// around the new target, while 3000 m, about 1.86 miles, does not.
						Double miles = new Double(results[0]) * .000621371;

						if (miles >= 2)
						{

							changedCenter = true;

							current = new LatLng(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
							((IonRewards)getApplication()).setMapLatLng(current);

							_restService.getLocations(context, _handler, current);

							context.findViewById(R.id.reset_location).setVisibility(View.VISIBLE);
							context.findViewById(R.id.reset_location).setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									android.location.Location location = ((IonRewards) getApplication()).getLocation();

									current = new LatLng(location.getLatitude(), location.getLongitude());
									((IonRewards) getApplication()).setMapLatLng(null);

									CameraUpdate center =
											CameraUpdateFactory.newLatLngZoom(new LatLng(current.latitude,
													current.longitude), MAPZOOM);

									map.animateCamera(center);

									if (changedCenter)
									{
										changedCenter = false;
										_restService.getLocations(context, _handler, current);
									}
									else
									{
										changedCenter = false;
									}

								}
							});

						}
						else if (!changedCenter)
						{
							context.findViewById(R.id.reset_location).setVisibility(View.GONE);
						}
					}
				});

				// Opens the first new marker's info window, which is rebuilt through
				// getInfoContents above.
				if (firstMarker != null)
				{
					firstMarker.showInfoWindow();
					firstMarker = null;
				}


			}
		}.run();
    }

	@Override
    protected void initBeforeBind() 
    {
		// Every message first goes through handleDefaultMessages and then through the cases below.
		_handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				handleDefaultMessages(msg);
				
				switch (msg.what)
				{
					case R.id.bind_service_success:
						initAfterBind();
						break;
						
					case R.id.ion_get_user_info_success:
						((IonRewards)getApplication()).setUser(msg.getData().getString("user"));
						break;
					
					case R.id.ion_location_promo_failed:
						Toast.makeText(MapSearchActivity.this, "location refresh failed", Toast.LENGTH_SHORT).show();
						break;
						
					case R.id.ion_location_promo_success:
						try
						{
							// If parsing throws, locationsResponse keeps the earlier value. On
							// success the promo table is rebuilt before the adapter gets the new
							// response and center, then the map is redrawn if it is shown.
							locationsResponse = gson.fromJson(msg.getData().getString("locationsResponse"), LocationsResponse.class);
							((IonRewards)getApplication()).setLocationsResponse(locationsResponse);
							setupPromosList();
							locationSearchAdapter.newResponseAndPosition(locationsResponse, current);
							if (showMap)
							{
								resetMap();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						break;
					
					default:
						break;	
				}
			}
		};
    }
	
	@Override
	protected void initAfterBind() 
	{
		
	}

	/**
	 * Returning false keeps the map's default marker behaviour of centering and opening the info
	 * window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		Location location = markerMap.get(marker);
		
		return false;
	}
	
	/**
	 * Time in milliseconds of the last forward geocode started from the address field; 0 means
	 * none has run yet.
	 */
	public long lastAdressSearch;
	/**
	 * Set by showMapWhenExists so that the next resetMap uses MAPZOOM; resetMap clears it.
	 */
	private boolean fullreset = false;
	/**
	 * True while the center has been moved away from the device location, by dragging the map or
	 * by restoring a saved center; it decides whether reset refetches and whether short moves hide
	 * the reset button.
	 */
	private boolean changedCenter = false;

	/**
	 * Runs on the main thread. It stores the geocoded point as the center and saved map center and
	 * requests nearby locations; the list and map update when the success message reaches
	 * _handler.
	 */
	public void changePosition(Address address)
    {
	    current = new LatLng(address.getLatitude(), address.getLongitude());
	    ((IonRewards)getApplication()).setMapLatLng(current);
	    _restService.getLocations(this, _handler, current);
    }

	@Override
	public void onInfoWindowClick(Marker marker)
	{
		// Markers not found in markerMap are ignored.
		Location location = markerMap.get(marker);
		if (location != null)
		{
			goToLocationDetails(location);
		}
	}

	/**
	 * The location travels as a JSON "location" extra.
	 */
	public void goToLocationDetails(Location location)
	{
		Intent intent;
		gson.toJson(getPromosForLocation(location), Promo[].class);
		// A location with a gift card leads to GiftCardPriceActivity; one without (a null or empty
		// list) leads to StartCheckoutActivity.
		if ((location.getGiftCardIdList() != null) && (location.getGiftCardIdList().size() > 0))
		{
			intent = new Intent(this.context, GiftCardPriceActivity.class);
			intent.putExtra("location", gson.toJson(location, Location.class));
			startActivity(intent);
		}
		else
		{
			intent = new Intent(this.context, StartCheckoutActivity.class);
			intent.putExtra("location", gson.toJson(location, Location.class));
			startActivity(intent);

		}
	}

	/**
	 * Resolves the location's promo ids through promos and skips ids with no matching promo. It
	 * returns an empty array rather than null when nothing matches.
	 */
	public Promo[] getPromosForLocation(Location location)
    {
	    List<Promo> promoList = new ArrayList<Promo>();

	    if (location.getPromoIdList() != null)
	    {
			for (Integer a : location.getPromoIdList())
			{
				Promo promo = promos.get(a);
				if (promo != null)
				{
					promoList.add(promo);
				}
			}
	    }

	    return promoList.toArray(new Promo[promoList.size()]);
    }

	/**
	 * Rebuilds the table from scratch on each call; when two promos share an id, the later one in
	 * the list wins.
	 */
	public void setupPromosList()
	{
		promos = new Hashtable<Integer, Promo>();

		if (locationsResponse != null)
		{
			if (locationsResponse.getPromoList() != null)
			{
				for (int i = 0; i < locationsResponse.getPromoList().size(); i++)
				{
					promos.put(locationsResponse.getPromoList().get(i).getPromoId(), locationsResponse.getPromoList().get(i));
				}
			}

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Until a locations response exists, every item, the home arrow included, only shows a
		// wait message. A category item is applied only when it differs from the adapter's current
		// category, and handled category items return false.
		if (locationsResponse != null)
		{
			switch (item.getItemId())
			{
				case R.id.action_settings:
					break;
				case R.id.all_locations:
					locationSearchAdapter.setCurrentCategory(null);
					break;
				case R.id.shop_locations:
					if (locationSearchAdapter.getCurrentCategory() == null || locationSearchAdapter.getCurrentCategory().id() != CategoryEnum.Shop.id())
						locationSearchAdapter.setCurrentCategory(CategoryEnum.Shop);
					break;
				case R.id.dine_locations:
					if (locationSearchAdapter.getCurrentCategory() == null || locationSearchAdapter.getCurrentCategory().id() != CategoryEnum.Dine.id())
						locationSearchAdapter.setCurrentCategory(CategoryEnum.Dine);
					break;
				case R.id.travel_locations:
					if (locationSearchAdapter.getCurrentCategory() == null || locationSearchAdapter.getCurrentCategory().id() != CategoryEnum.Travel.id())
						locationSearchAdapter.setCurrentCategory(CategoryEnum.Travel);
					break;
				case R.id.play_locations:
					if (locationSearchAdapter.getCurrentCategory() == null || locationSearchAdapter.getCurrentCategory().id() != CategoryEnum.Play.id())
						locationSearchAdapter.setCurrentCategory(CategoryEnum.Play);
					break;
				case R.id.services_locations:
					if (locationSearchAdapter.getCurrentCategory() == null || locationSearchAdapter.getCurrentCategory().id() != CategoryEnum.Services.id())
						locationSearchAdapter.setCurrentCategory(CategoryEnum.Services);
					break;
				case R.id.live_locations:
					if (locationSearchAdapter.getCurrentCategory() == null|| locationSearchAdapter.getCurrentCategory().id() != CategoryEnum.Live.id())
						locationSearchAdapter.setCurrentCategory(CategoryEnum.Live);
					break;
				case android.R.id.home:
					onBackPressed();
					return true;
				default:
					return super.onOptionsItemSelected(item);
			}
		}
		else
		{
			Toast.makeText(this, "Please wait for locations to load.", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	public void listEmpty()
    {
	    TextView noLocations = ((TextView) findViewById(R.id.no_nearby_locations));
	    noLocations.setVisibility(View.VISIBLE);
	    // The generic message covers a missing adapter, no category, and the All category; any
	    // other category names its label.
	    if (locationSearchAdapter == null || locationSearchAdapter.getCurrentCategory() == null || locationSearchAdapter.getCurrentCategory().id().intValue() == CategoryEnum.All.id().intValue())
	    {
		    noLocations.setText("No nearby locations.");
	    }
	    else
	    {
		    noLocations.setText("No nearby " + locationSearchAdapter.getCurrentCategory().label() + " locations.");
	    }
    }

	/**
	 * Hides the no-locations message shown by listEmpty.
	 */
	public void listPopulated()
	{
		((TextView) findViewById(R.id.no_nearby_locations)).setVisibility(View.GONE);
	}
}
