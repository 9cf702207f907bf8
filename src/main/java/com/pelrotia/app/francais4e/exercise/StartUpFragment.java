/*
 * Opening game modal that shows the start-up layout, labels its confirm button with the play
 * string, and hands over to ContestEmailFragment as the next modal.
 */
package com.pelrotia.app.francais4e.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrotia.app.francais4e.R;

public class StartUpFragment extends GameModalFragment {

    private ImageView startUpImage;

    @Override
    public GameModalFragment createNextModal() {
        return new ContestEmailFragment();
    }

    @Override
    public boolean onConfirm() {
        return true;
    }

    @Override
    public String getConfirmLabel() {
        return getString(R.string.play);
    }

    @Override
    public int getGravity() {
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_startup, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before the base onViewCreated runs, so any use of it there sees this value.
        screenName = "Card Start up";
        super.onViewCreated(view, savedInstanceState);
        startUpImage = (ImageView) view.findViewById(R.id.startUp);

    }
}
