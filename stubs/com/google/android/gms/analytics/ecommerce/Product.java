// Stand-in for Google Analytics' ecommerce product, as the fields of a purchase hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
    /**
     * The keys are plain here, while the SDK keys each field by the product's index in the hit.
     */
    public final Map<String, String> params = new HashMap<String, String>();

    public Product setId(String id) {
        params.put("product.id", id);
        return this;
    }

    public Product setName(String name) {
        params.put("product.name", name);
        return this;
    }

    public Product setCategory(String category) {
        params.put("product.category", category);
        return this;
    }

    public Product setPrice(double price) {
        params.put("product.price", String.valueOf(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        params.put("product.quantity", String.valueOf(quantity));
        return this;
    }
}
