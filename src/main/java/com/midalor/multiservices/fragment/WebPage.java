/*
 * Loads one page of the site, chosen by the subclass constructor, into a WebView and makes
 * MainActivity show its toolbar.
 */
package com.midalor.multiservices.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.midalor.multiservices.R;
import com.midalor.multiservices.Util.Constants;
import com.midalor.multiservices.activities.MainActivity;

/** A page of the site shown in a WebView under the toolbar (Business Opportunity, Policies). */
public abstract class WebPage extends Fragment {

    private final String page;

    /**
     * This constructor is package-private, so only subclasses in this package can pick the page
     * suffix.
     */
    WebPage(String page) {
        this.page = page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview, container, false);
        ((MainActivity) getActivity()).showToolbar();
        WebView webView = view.findViewById(R.id.webView);
        // With no WebViewClient set, tapped links would be handed to another app instead of
        // loading in this WebView.
        webView.setWebViewClient(new WebViewClient());
        // The page is appended to the login URL exactly as given, with no separator added.
        webView.loadUrl(Constants.LOGIN_URL + page);
        return view;
    }
}
