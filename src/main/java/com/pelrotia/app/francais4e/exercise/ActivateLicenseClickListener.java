/*
 * Dialog button handler that starts the license activation screen from the activity hosting the
 * given content list fragment. The dialog and the button position passed in are ignored.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrotia.app.francais4e.ActivateLicenseActivity;

class ActivateLicenseClickListener implements DialogInterface.OnClickListener
{
    final ContentListFragment owner;

    ActivateLicenseClickListener(ContentListFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        owner.getActivity().startActivity(new Intent(owner.getActivity(), ActivateLicenseActivity.class));
    }
}
