/*
 * Theme list for multi-content mode. Both the library button and the back key replace the screen
 * with a new ContentListFragment through the navigation activity. The button listener is attached
 * in onActivityCreated, after the base fragment has looked up the view.
 */
package com.pelrotia.app.francais4e.exercise;

import android.os.Bundle;
import android.view.View;

public class ThemeListLibraryFragment extends ThemeListFragment {

    private void openHome() {
        getNavigationActivity().showFragment(ContentListFragment.newInstance());
    }

    @Override
    public void onClicked(View view) {
        super.onClicked(view);

        if (view == libraryButton) {
            openHome();
        }
    }

    @Override
    public void onBackPressed() {
        openHome();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        libraryButton.setOnClickListener(this);
    }

}
