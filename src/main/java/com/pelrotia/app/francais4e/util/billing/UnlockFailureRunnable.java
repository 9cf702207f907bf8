/*
 * Runs on the UI thread after a failed Amazon purchase and sends an "Unlock"/"Failed" analytics
 * event using the owning manager's activity.
 */
package com.pelrotia.app.francais4e.util.billing;

import com.pelrotia.app.francais4e.util.AnalyticsTracker;

class UnlockFailureRunnable implements Runnable {
    private final AmazonBillingManager.PurchaseResponseTask task;

    UnlockFailureRunnable(AmazonBillingManager.PurchaseResponseTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        AnalyticsTracker.sendButtonEvent(task.billingManager.activity, "Unlock", "Failed");
    }
}
