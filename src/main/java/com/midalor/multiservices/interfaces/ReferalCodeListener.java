/*
 * Declares a callback that receives a referral code string.
 */
package com.midalor.multiservices.interfaces;

public interface ReferalCodeListener {
    void receiveReferalCode(String referalCode);
}
