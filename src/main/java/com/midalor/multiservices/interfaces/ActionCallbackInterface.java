/*
 * Declares a callback that receives an action string and an id.
 */
package com.midalor.multiservices.interfaces;

public interface ActionCallbackInterface {
    void onClick(String action, String id);
}
