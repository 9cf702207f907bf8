/*
 * Polls every 10 ms while an erasable image is being scratched. The first run with a pending
 * discover plays the start and loop sounds. Later runs keep polling while the last touch is at
 * most 50 ms old. Otherwise the sounds stop and the pending flag is cleared.
 */
package com.pelrotia.app.francais4e.widget;

import com.pelrotia.app.francais4e.util.Logger;

class ScratchRunnable implements Runnable {
    final ErasableImageView view;
    /**
     * True from the start sounds until the stop, so the start sounds play only once per scratch.
     */
    private boolean scratching;

    ScratchRunnable(ErasableImageView view) {
        this.view = view;
        this.scratching = false;
    }

    @Override
    public void run() {
        if (!this.scratching && view.discoverPending) {
            this.scratching = true;

            Logger.info(ErasableImageView.TAG, "scratching start");
            this.view.contextHelper.playStartSound();
            this.view.contextHelper.playLoopSound();

            this.view.handler.postDelayed(this, 10);

        } else if (
            (System.currentTimeMillis() - view.lastTouchTime) <= 50
            && view.discoverPending
            ) {

            this.view.handler.postDelayed(this, 10);
            return;

        } /* make sure no one is touching us*/
        else {

            Logger.info(ErasableImageView.TAG, "scratching stop");
            this.view.contextHelper.stopSounds();
            this.scratching = false;
            this.view.discoverPending = false;
        }
    }
}
