/*
 * Chapter list that holds back the store or unlock action while BillingManager reports the
 * subscription as failed or expired. In that case billing is marked disabled and the expired
 * dialog is shown, or the check dialog when only the check failed; otherwise the base action runs.
 */
package com.pelrotia.app.francais4e.exercise;

import com.pelrotia.app.francais4e.util.billing.BillingManager;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;

public class LicenseCheckFragment extends ChapterListFragment {

    @Override
    public void openStoreOrUnlock() {
        boolean hasExpired = BillingManager.isExpired(getActivity());
        boolean hasFailed = BillingManager.isFailed(getActivity());
        if (hasFailed || hasExpired) {
            BillingManager.markDisabled(getActivity());
            if (hasExpired) {
                Dialogs.showSubscriptionExpiredDialog(getActivity());
            }
            else if (hasFailed) {
                Dialogs.showSubscriptionCheckDialog(getActivity());
            }
        }
        else {
            super.openStoreOrUnlock();
        }
    }

}
