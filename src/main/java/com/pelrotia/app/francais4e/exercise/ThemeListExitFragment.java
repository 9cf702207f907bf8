/*
 * Theme list used in single-content mode. The library button is hidden and made unclickable, and
 * the back key sends the whole task to the background.
 */
package com.pelrotia.app.francais4e.exercise;

import android.os.Bundle;
import android.view.View;

public class ThemeListExitFragment extends ThemeListFragment {

    @Override
    public void onBackPressed() {
		getActivity().moveTaskToBack(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        libraryButton.setVisibility(View.GONE);
        libraryButton.setClickable(false);
    }
}
