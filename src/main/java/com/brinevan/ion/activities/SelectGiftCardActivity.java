/*
 * Lists the application's gift cards, filters them by brand as the user types in the toolbar
 * search, and on a tap logs a begin_checkout analytics event and opens GiftcardMessageActivity for
 * that card. The connection id from the launching Intent is passed on to that next screen as it
 * came.
 */
package com.brinevan.ion.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.adapters.SelectGiftcardAdapter;
import com.brinevan.ion.models.GiftCard;

import java.util.ArrayList;
import java.util.List;

public class SelectGiftCardActivity extends LocationControlBaseActivity {

	SelectGiftcardAdapter	selectGiftcardAdapter;
	MatrixCursor cursor;
	SimpleCursorAdapter simpleCursorAdapter;
	String					userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_giftcard_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		Bundle data = getIntent().getExtras();
		// A launch without extras gets an empty Bundle, so userId is then null instead of the read
		// failing.
		if (data == null) {
			data = new Bundle();
		}
		userId = data.getString("connection-Id", null);
		/*
		 * set the gift cards in the adapter
		 */
		selectGiftcardAdapter = new SelectGiftcardAdapter(SelectGiftCardActivity.this, ((IonRewards) getApplication()).getGiftCards());
		ListView listView = (ListView) findViewById(R.id.giftCard_list);
		listView.setAdapter(selectGiftcardAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// position indexes the adapter's current list, which setSearchCursor replaces, so
				// a tap on a filtered row picks the card shown there, not the one at that index in
				// the full list.
				GiftCard card = selectGiftcardAdapter.getGiftcards().get(position);
				SelectGiftCardActivity.this.page(card.getGiftCardId().toString());

			}
		});

		/*
		 * set the Activity Title/Header.
		 */

		setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				setTitle("  eGift Cards");
			}

	private SearchView searchView;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.simple_searchable_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.search_menu_item);

		searchView = (SearchView) searchItem.getActionView();
		List<GiftCard> giftCards = ((IonRewards) getApplication()).getGiftCards();

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				// Filtering runs on every keystroke; returning false leaves the SearchView's
				// default handling in place.
				setSearchCursor(s);
				return false;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void page(String id) {

		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

		Bundle params = getDefaultReportingBundle();
		// The id is parsed back to an int for the analytics bundle; a non-numeric id throws
		// NumberFormatException before anything is logged or started.
		params.putInt("giftcard", new Integer(id));

		firebaseAnalytics.logEvent("begin_checkout", params);

		Intent giftcardPurchase = new Intent(SelectGiftCardActivity.this, GiftcardMessageActivity.class);
		giftcardPurchase.putExtra("giftcard-Id", id);
		giftcardPurchase.putExtra("connection-Id", userId);
		startActivity(giftcardPurchase);
	}

	public void setSearchCursor(String text) {

		List<GiftCard> filteredGiftCards = new ArrayList<>();

		List<GiftCard> allGiftCards = ((IonRewards) getApplication()).getGiftCards();

		for (int ii = 0; ii < allGiftCards.size(); ii++) {
			// Case-insensitive substring match on the brand: "gift" matches "My Gift Shop", and an
			// empty query matches every card, which restores the full list.
			if(allGiftCards.get(ii).getBrand().toLowerCase().contains(text.toLowerCase())) {
				filteredGiftCards.add(allGiftCards.get(ii));
			}
		}

		selectGiftcardAdapter.setGiftcards(filteredGiftCards);
		// The adapter's list is replaced as a whole, then notifyDataSetChanged redraws the rows.
		selectGiftcardAdapter.notifyDataSetChanged();

	}

	}
