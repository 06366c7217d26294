/*
 * Shows a fixed external page in a WebView with JavaScript enabled, and a ProgressWebViewClient
 * drives the layout's progress bar while pages load. The back key steps back through the page
 * history while there is any, and otherwise is left to the activity.
 */
package com.brinevan.ion.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.brinevan.ion.R;
import com.brinevan.ion.models.FragmentTypeEnum;
import com.brinevan.ion.utilities.ProgressWebViewClient;

public class WebviewFragment extends BaseFragment {

    View webview;

    public WebviewFragment() {
        type = FragmentTypeEnum.WEBVIEW_FRAGMENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        webview = inflater.inflate(R.layout.webview_fragment, container, false);

        ProgressBar pb = (ProgressBar) webview.findViewById(R.id.progressBar);
        // Tints the loading spinner with the header bar color; MULTIPLY blends that color into the
        // drawable.
        pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.header_bar_color), PorterDuff.Mode.MULTIPLY);

        WebView myWebView = (WebView) webview.findViewById(R.id.webview);
        myWebView.setWebViewClient(new ProgressWebViewClient((ProgressBar)webview.findViewById(R.id.progressBar)));
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only key-down events are handled, so each back press acts once. Back with
                // history goes back one page and consumes the event. With no history, or for any
                // other key, returning false lets the activity handle it.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView)view;
                    switch (keyCode){
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });
        // The page loads each time onCreateView runs, so a recreated view starts from this page
        // again.
        myWebView.loadUrl("https://www.partner-site.example/");

        return webview;
    }
}
