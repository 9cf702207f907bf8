// Stand-in for Amazon In-App Purchasing's position in the purchase history.
package com.amazon.inapp.purchasing;

public final class Offset {
    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String position;

    private Offset(String position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return position;
    }
}
