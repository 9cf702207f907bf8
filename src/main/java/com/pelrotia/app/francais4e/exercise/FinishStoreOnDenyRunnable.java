/*
 * Finishes the store's activity; verifyAndProceed hands it to the connection error dialog.
 */
package com.pelrotia.app.francais4e.exercise;

class FinishStoreOnDenyRunnable implements Runnable {

    final StoreController store;

    FinishStoreOnDenyRunnable(StoreController store) {
        this.store = store;
    }

    @Override
    public void run() {
        store.activity.finish();
    }
}
