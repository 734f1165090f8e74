/*
 * Declares callbacks that receive a data string and a category id.
 */
package com.midalor.multiservices.payment;

public interface Communicator {
    void respond(String data);
    void actionSelected(String categoryId);
}
