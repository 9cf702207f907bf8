/*
 * Posted by StoreController.init: without billing support the Play Store flow starts, otherwise
 * the network and owned products are checked.
 */
package com.pelrotia.app.francais4e.exercise;

class StoreOpenRunnable implements Runnable {

    final StoreController store;

    StoreOpenRunnable(StoreController store) {
        this.store = store;
    }

    @Override
    public void run() {
        if (!store.helper.isSupported()) {
            store.startPurchaseFlow();
        }
        else {
            store.verifyAndProceed();
        }
    }
}
