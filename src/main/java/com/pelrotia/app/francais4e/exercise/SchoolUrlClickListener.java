/*
 * Dialog button handler that opens the school app URL string resource in the app's web view
 * activity, from the content list fragment's host activity.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.DialogInterface;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.WebViewActvity;

class SchoolUrlClickListener implements DialogInterface.OnClickListener
{
    final ContentListFragment owner;

    SchoolUrlClickListener(ContentListFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        WebViewActvity.open(this.owner.getActivity(), this.owner.getString(R.string.school_app_url));
    }
}
