/*
 * Declares a callback invoked with the ProductModel that was clicked.
 */
package com.midalor.multiservices.interfaces;

import com.midalor.multiservices.Model.ProductModel;

public interface ProductOnClickListener {
    void onClick(ProductModel model);
}
