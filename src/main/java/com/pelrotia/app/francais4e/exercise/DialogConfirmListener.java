/*
 * When the dialog button is pressed, first sets the contest reward deadline one day ahead through
 * ContestClient, then shows the owning ScratchFragment's next modal.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.DialogInterface;

import com.pelrotia.app.francais4e.util.license2.ContestClient;

class DialogConfirmListener implements DialogInterface.OnClickListener {
    final ScratchFragment owner;

    DialogConfirmListener(ScratchFragment owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        ContestClient.setRewardDeadlineInOneDay(owner.getActivity());
        owner.getGameActivity().showScreen(owner.createNextModal());
    }
}
