/*
 * Shows one web page under the app toolbar, taking the url, title and distributor flag from the
 * launching intent. When the flag is set it first records, in IonRewards, the fetched distributor
 * whose url matches; Back and Up both step through page history before leaving.
 */
package com.brinevan.ion.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.models.TitleAndURL;
import com.brinevan.ion.utilities.ProgressWebViewClient;

/**
 * Shows the page given as "url" under a toolbar titled "title"; Back walks the page history
 * first. With "distributor" true the page is a distributor's store chosen in
 * DistributorSelectActivity (which voids the old choice before opening it), so that distributor is
 * stored as the user's choice and DELandingFragment opens its store directly from then on.
 */
public class WebViewActivity extends LocationControlBaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);

        // A launch without extras gets an empty Bundle, so the lookups fall back to null for the
        // url, "" for the title and false for the flag.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        String url = extras.getString("url");

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(extras.getString("title", ""));

        // Recorded from the url as given, before loading, so redirects inside the page never
        // change the kept distributor.
        if (extras.getBoolean("distributor", false)) {
            keepDistributor(url);
        }

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new ProgressWebViewClient((ProgressBar) findViewById(R.id.progressBar)));
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a url there is nothing to load; the screen stays blank until Back.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Stores the listed distributor whose store is this url. When the list was not fetched in this
     * run (the page was opened from the stored choice), the choice is already stored.
     */
    private void keepDistributor(String url) {
        IonRewards app = (IonRewards) getApplication();
        if (app.getTitleAndURLs() == null || url == null) {
            return;
        }
        for (TitleAndURL distributor : app.getTitleAndURLs()) {
            // Exact string match: a url differing only by letter case or a trailing slash stores
            // nothing, and among duplicate urls the first listed entry wins.
            if (url.equals(distributor.getUrl())) {
                app.setDePartner(distributor);
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is routed through onBackPressed, so it also steps back a page before closing the
        // screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
