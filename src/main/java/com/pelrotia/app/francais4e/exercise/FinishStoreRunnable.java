/*
 * Finishes the store's activity; startPurchaseFlow hands it to the Play Store not found dialog.
 */
package com.pelrotia.app.francais4e.exercise;

class FinishStoreRunnable implements Runnable {

    final StoreController store;

    FinishStoreRunnable(StoreController store) {
        this.store = store;
    }

    @Override
    public void run() {
        store.activity.finish();
    }
}
