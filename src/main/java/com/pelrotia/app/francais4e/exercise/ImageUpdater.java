/*
 * Runnable that sets the result fragment's belt image to the drawable BeltUtils returns for the
 * level number, read when it runs.
 */
package com.pelrotia.app.francais4e.exercise;

import com.pelrotia.app.francais4e.util.BeltUtils;

class ImageUpdater implements Runnable{
    final ResultFragment host;
    ImageUpdater(final ResultFragment thisFragment) {
        this.host = thisFragment;
    }
    @Override
    public void run() {
        this.host.beltImage.setImageResource(BeltUtils.getBeltImageId(this.host.levelNumber));
    }
}
