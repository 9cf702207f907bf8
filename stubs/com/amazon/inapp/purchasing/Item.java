// Stand-in for an Amazon In-App Purchasing catalogue item.
package com.amazon.inapp.purchasing;

public class Item {
    public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

    private final String sku;
    private final ItemType type;
    private final String price;

    Item(String sku, ItemType type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public ItemType getItemType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Gives the SKU as the title, unlike the SDK, which gives the item's own title.
     */
    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return "";
    }
}
