package com.pelrotia.app.francais4e.exercise;

import android.os.Bundle;
import android.view.View;

public class ThemeListLibraryFragment extends ThemeListFragment {

    /**
     * Back and the library button both return to the content list.
     */
    private void openHome() {
        getHost().showFragment(ContentListFragment.newInstance());
    }

    @Override
    public void handleClick(View view) {
        super.handleClick(view);

        if (view == libraryButton) {
            openHome();
        }
    }

    @Override
    public void handleBackPressed() {
        openHome();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only this variant listens on the library button, which handleClick compares by
        // reference.
        libraryButton.setOnClickListener(this);
    }

}
