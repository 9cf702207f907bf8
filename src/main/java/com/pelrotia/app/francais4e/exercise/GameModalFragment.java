/*
 * Base for fragments shown in a game modal. The host reads each fragment's size, gravity, confirm
 * label and cancelability, calls onConfirm, and asks createNextModal for the following step.
 * Default sizes come from dimension resources. When screenName is non-null, it is sent as an
 * analytics screen view each time the fragment resumes.
 */
package com.pelrotia.app.francais4e.exercise;

import android.app.Fragment;
import android.content.res.Resources;

import com.pelrotia.app.francais4e.GameActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;

public abstract class GameModalFragment extends Fragment
{
    protected String screenName;

    /** In pixels */
    public int getModalHeight(Resources resources)
    {
        return resources.getDimensionPixelSize(R.dimen.gameModalHeight);
    }

    protected GameActivity getGameActivity()
    {
        // Casts the host activity, so this only works inside a GameActivity.
        return (GameActivity) super.getActivity();
    }

    /** In pixels */
    @SuppressWarnings("SameReturnValue")
    public int getModalWidth(Resources resources)
    {
        return resources.getDimensionPixelSize(R.dimen.gameModalWidth);
    }

    public abstract GameModalFragment createNextModal();

    public abstract boolean onConfirm();

    public abstract String getConfirmLabel();

    @SuppressWarnings("SameReturnValue")
    public abstract int getGravity();

    public boolean isCancelable()
    {
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (this.screenName != null)
        {
            AnalyticsTracker.sendScreenView(getActivity(), this.screenName);
        }
    }
}
