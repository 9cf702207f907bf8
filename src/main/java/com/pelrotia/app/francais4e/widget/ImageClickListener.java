/*
 * Click listener that makes the ItoochImageView it holds reapply its layout size on each click,
 * whichever view was clicked.
 */
package com.pelrotia.app.francais4e.widget;

import android.view.View;

/* package local */ class ImageClickListener implements View.OnClickListener {

    final ItoochImageView imageView;

    ImageClickListener(ItoochImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        this.imageView.applyLayoutSize();
    }
}
