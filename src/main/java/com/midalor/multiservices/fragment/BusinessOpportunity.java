/*
 * Passes Constants.BusinessOpprtunity to the WebPage base constructor and adds nothing else.
 */
package com.midalor.multiservices.fragment;

import com.midalor.multiservices.Util.Constants;

public class BusinessOpportunity extends WebPage {

    public BusinessOpportunity() {
        super(Constants.BusinessOpprtunity);
    }
}
