/*
 * Animation listener for a Panel: it marks the panel ANIMATING while the animation runs and READY
 * when it ends, then calls applyState to settle the layout.
 */
package com.pelrotia.app.francais4e.widget;

import android.view.animation.Animation;

class PanelAnimationListener implements Animation.AnimationListener {
    final Panel panel;

    PanelAnimationListener(final Panel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        panel.state = Panel.State.ANIMATING;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        panel.state = Panel.State.READY;

        // When the open flag is set at the end, both the panel and its content are hidden before
        // applyState runs.
        if (panel.open) {
            panel.setVisibility(Panel.GONE);
            panel.content.setVisibility(Panel.GONE);
        }

        panel.applyState();
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
