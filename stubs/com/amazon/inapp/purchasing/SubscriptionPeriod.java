// Stand-in for the period of an Amazon In-App Purchasing subscription; a null end is still running.
package com.amazon.inapp.purchasing;

import java.util.Date;

public class SubscriptionPeriod {
    private final Date endDate;

    SubscriptionPeriod(Date endDate) {
        this.endDate = endDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
