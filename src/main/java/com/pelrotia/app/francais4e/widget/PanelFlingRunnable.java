/*
 * Runnable that settles a Panel after a drag or fling. It picks the open state and the start and
 * end offsets, then either applies the state at once or runs a TranslateAnimation that
 * PanelAnimationListener finishes.
 */
package com.pelrotia.app.francais4e.widget;

import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

class PanelFlingRunnable implements Runnable {
    final Panel panel;

    PanelFlingRunnable(final Panel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        int toX;
        int toY;
        int fromX;
        int fromY;
        int elapsed;

        if (panel.state == Panel.State.FLYING) {
            // after a fling the direction of the velocity decides the final state (position 0 is top, 2 is left)
            panel.open = (panel.position == 0 || panel.position == 2) ^ (panel.flingVelocity > 0);
        }

        if (panel.orientation == 1) { // vertical
            toX = 0;
            fromX = 0;
            // The vertical path uses contentHeight and the horizontal path uses contentWidth;
            // position 0 (or 2 horizontally) moves toward negative offsets. For example, with
            // height 300 at the top, closed runs from -300 to 0 and open runs from 0 to -300.
            toY = panel.contentHeight;

            if (!panel.open) {
                toY = panel.position == 0 ? -toY : toY;
                fromY = toY;
                toY = 0;
            } else {
                toY = panel.position == 0 ? -toY : toY;
                fromY = 0;
            }

            if (panel.state == Panel.State.TRACKING) {
                // workout whether we are closer to the start or the end
                float offsetToClosed = Math.abs(panel.offsetY - fromY);
                float offsetToOpen = Math.abs(panel.offsetY - toY);

                // For example, with fromY 0, toY -300 and offsetY -100, the distances are 100 and
                // 200, so open flips and the panel returns to 0, starting from -100.
                if (offsetToClosed < offsetToOpen) {
                    panel.open = !panel.open;
                    toY = fromY;
                }

                fromY = (int) panel.offsetY;
            } else if (panel.state == Panel.State.FLYING) {
                fromY = (int) panel.offsetY;
            }

            if (panel.state == Panel.State.FLYING && panel.bounceEnabled) {
                // The float velocity makes this a float division. For example, a distance of 300
                // at velocity 1500 gives 0.2 × 1000 = 200 ms; the result is never less than 20 ms.
                elapsed = Math.max((int) (Math.abs((toY - fromY) / panel.flingVelocity) * 1000.0f), 20);
            } else {
                // Integer arithmetic scales the full duration by the share of the distance left.
                // For example, a duration of 750 over 100 of 300 pixels gives 250.
                elapsed = panel.duration * Math.abs(toY - fromY) / panel.contentHeight;
            }
        } else { // horizontal
            toY = 0;
            fromY = 0;
            toX = panel.contentWidth;

            if (!panel.open) {
                toX = panel.position == 2 ? -toX : toX;
                fromX = toX;
                toX = 0;
            } else {
                toX = panel.position == 2 ? -toX : toX;
                fromX = 0;
            }

            if (panel.state == Panel.State.TRACKING) {
                // workout whether we are closer to the start or the end
                float offsetToClosed = Math.abs(panel.offsetX - fromX);
                float offsetToOpen = Math.abs(panel.offsetX - toX);

                if (offsetToClosed < offsetToOpen) {
                    panel.open = !panel.open;
                    toX = fromX;
                }

                fromX = (int) panel.offsetX;
            } else if (panel.state == Panel.State.FLYING) {
                fromX = (int) panel.offsetX;
            }

            if (panel.state == Panel.State.FLYING && panel.bounceEnabled) {
                elapsed = Math.max((int) (Math.abs((toX - fromX) / panel.flingVelocity) * 1000.0f), 20);
            } else {
                elapsed = panel.duration * Math.abs(toX - fromX) / panel.contentWidth;
            }
        }

        // The drag offsets are cleared, because the animation now carries the position from fromX
        // and fromY.
        panel.offsetX = panel.offsetY = 0.0f;

        // Zero happens when the start equals the end, or when the integer scaling rounds down to
        // zero; the state is then applied without animating.
        if (elapsed == 0) {
            panel.state = Panel.State.READY;

            if (panel.open) {
                panel.setContentVisibility(Panel.GONE);
            }

            panel.applyState();
        } else {
            TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
            animation.setDuration(elapsed);
            animation.setAnimationListener(new PanelAnimationListener(panel));
            // setFillBefore applies the start translation before the animation begins.
            animation.setFillBefore(true);

            if (panel.state == Panel.State.FLYING && panel.bounceEnabled) {
                // we use a linear interpolator during flings
                animation.setInterpolator(new LinearInterpolator());
            } else if (panel.interpolator != null) {
                animation.setInterpolator(panel.interpolator);
            }

            panel.startAnimation(animation);
        }
    }
}
