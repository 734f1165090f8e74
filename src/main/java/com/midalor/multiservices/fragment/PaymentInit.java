/*
 * Does all its work in onCreateView. It reads the order id from the arguments, joins the encoded
 * name-value pairs into one form body with the Utility constants' separators, and posts that body
 * in a JavaScript-enabled WebView, so the gateway page runs in the app.
 */
package com.midalor.multiservices.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.midalor.multiservices.R;
import com.midalor.multiservices.Util.Constants;
import com.midalor.multiservices.Utility.AvenuesParams;
import com.midalor.multiservices.activities.MainActivity;

import java.nio.charset.StandardCharsets;

/**
 * Hands the order to the card gateway: posts the order id with the backend's response handler as
 * redirect and cancel URL to the gateway's transaction page, shown in a WebView.
 */
public class PaymentInit extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview, container, false);
        ((MainActivity) getActivity()).showToolbar();
        // A missing argument bundle or a missing id key sends an empty order id instead of
        // failing.
        String orderId = getArguments() != null ? getArguments().getString("id", "") : "";
        String handlerUrl = Constants.LOGIN_URL + Constants.admin + Constants.ccavResponseHandler;
        // Each pair is the name, then PARAMETER_EQUALS, then the encoded value, and the pairs are
        // joined by PARAMETER_SEP.
        String postData = param(AvenuesParams.ORDER_ID, orderId)
                + com.midalor.multiservices.Utility.Constants.PARAMETER_SEP + param(AvenuesParams.REDIRECT_URL, handlerUrl)
                + com.midalor.multiservices.Utility.Constants.PARAMETER_SEP + param(AvenuesParams.CANCEL_URL, handlerUrl);
        WebView webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps redirects, including the gateway's return to the handler,
        // inside this WebView instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        // postUrl sends these bytes as the request body; the body is UTF-8 and every value in it
        // is already percent-encoded.
        webView.postUrl(Constants.TRANS_URL, postData.getBytes(StandardCharsets.UTF_8));
        return view;
    }

    private static String param(String name, String value) {
        // Uri.encode escapes everything except letters, digits and a few unreserved marks, so the
        // ':' and '/' in the handler URL arrive escaped.
        return name + com.midalor.multiservices.Utility.Constants.PARAMETER_EQUALS + Uri.encode(value);
    }
}
