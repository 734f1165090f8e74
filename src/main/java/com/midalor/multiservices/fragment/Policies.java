/*
 * Shows the site's policies page through the shared web-page fragment.
 */
package com.midalor.multiservices.fragment;

import com.midalor.multiservices.Util.Constants;

public class Policies extends WebPage {

    public Policies() {
        super(Constants.Policies);
    }
}
