/*
 * A fragment whose entire view is a FingerPaintToolbar built on the hosting activity.
 */
package com.pelrotia.app.francais4e.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrotia.app.blackboard.widget.FingerPaintToolbar;

public class BlackboardFragment extends com.pelrotia.app.francais4e.widget.BaseFragment {

    public BlackboardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new toolbar is created on every call, ignoring the inflater, container and saved
        // state.
        return new FingerPaintToolbar(getActivity());
    }
}
