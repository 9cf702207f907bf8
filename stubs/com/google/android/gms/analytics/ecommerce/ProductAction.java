// Stand-in for Google Analytics' ecommerce product action, as the fields of a purchase hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
    public static final String ACTION_PURCHASE = "purchase";

    /**
     * The key names are plain here, unlike the SDK's hit parameters, such as &ti for the
     * transaction id.
     */
    public final Map<String, String> params = new HashMap<String, String>();

    public ProductAction(String action) {
        params.put("action.type", action);
    }

    public ProductAction setTransactionId(String id) {
        params.put("transaction.id", id);
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        params.put("transaction.affiliation", affiliation);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        params.put("transaction.revenue", String.valueOf(revenue));
        return this;
    }

    public ProductAction setTransactionTax(double tax) {
        params.put("transaction.tax", String.valueOf(tax));
        return this;
    }

    public ProductAction setTransactionShipping(double shipping) {
        params.put("transaction.shipping", String.valueOf(shipping));
        return this;
    }
}
