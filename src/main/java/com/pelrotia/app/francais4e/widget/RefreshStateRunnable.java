/*
 * Resets a content row on the main thread after a deletion: prepackaged content goes to state 15
 * and anything else to 73, the two values bindViews uses for uninstalled content.
 */
package com.pelrotia.app.francais4e.widget;

class RefreshStateRunnable implements Runnable {
    final ContentRow row;

    RefreshStateRunnable(ContentRow row) {
        this.row = row;
    }

    @Override
    public void run() {
        this.row.setState(
            this.row.content.isPrepackaged(this.row.getContext())
            ? 15
            : 73
        );
    }
}
