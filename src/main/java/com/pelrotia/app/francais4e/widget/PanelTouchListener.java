/*
 * Touch listener that feeds a Panel's gesture detector. When a drag starts while the content is
 * GONE, it shifts later events by one full content size, so the gesture begins from the closed
 * offset. When the detector does not consume an ACTION_UP, it posts the panel's settle action.
 */
package com.pelrotia.app.francais4e.widget;

import android.view.MotionEvent;
import android.view.View;

class PanelTouchListener implements View.OnTouchListener {
    final Panel panel;
    int offsetX;
    int offsetY;
    boolean dragging;

    PanelTouchListener(final Panel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            offsetX = 0;
            offsetY = 0;

            if (panel.content.getVisibility() == View.GONE) {
                // orientation 1 is vertical; position 0 is top, position 2 is left
                if (panel.orientation == 1) {
                    // Only a unit sign is stored here; the first later event scales it to the
                    // content size. For example, at the top with height 300, offsetY becomes -1,
                    // then -300.
                    offsetY = panel.position != 0 ? 1 : -1;
                } else {
                    offsetX = panel.position != 2 ? 1 : -1;
                }
            }

            dragging = true;
        } else {
            if (dragging) {
                offsetX *= panel.contentWidth;
                offsetY *= panel.contentHeight;

                // The scroll origin gets the scaled offset, and the stored value is then negated.
                // For example, -300 becomes +300, and every later event in the gesture is shifted
                // by it.
                panel.gestureListener.setScrollOrigin(offsetX, offsetY);

                dragging = false;
                offsetX = -offsetX;
                offsetY = -offsetY;
            }

            event.offsetLocation(offsetX, offsetY);
        }

        boolean result = panel.gestureDetector.onTouchEvent(event);

        if (!result) {
            if (action == MotionEvent.ACTION_UP) {
                panel.post(panel.settleAction);
            }
        }

        // Always returns false, so the touch is never reported as consumed, even when the detector
        // handles it.
        return false;
    }
}
