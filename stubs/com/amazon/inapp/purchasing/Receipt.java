// Stand-in for an Amazon In-App Purchasing receipt of an owned item.
package com.amazon.inapp.purchasing;

/**
 * Holds a SKU, item type and subscription period, as constructed.
 */
public class Receipt {
    private final String sku;
    private final Item.ItemType type;
    private final SubscriptionPeriod subscriptionPeriod;

    Receipt(String sku, Item.ItemType type, SubscriptionPeriod subscriptionPeriod) {
        this.sku = sku;
        this.type = type;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return sku;
    }

    public Item.ItemType getItemType() {
        return type;
    }

    public SubscriptionPeriod getSubscriptionPeriod() {
        return subscriptionPeriod;
    }
}
