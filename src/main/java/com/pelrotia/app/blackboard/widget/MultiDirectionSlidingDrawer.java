/*
 * Toggles a tool panel from a handle. After inflation the first child gets this drawer as its
 * click listener and the second child is hidden. open shows the content and slides it into place
 * from one content width to the right over 250 ms. close stops any slide and hides the content at
 * once.
 */
package com.pelrotia.app.blackboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A drawer of tools: its first child is the handle, its second the content, which slides in
 * beside the handle when the drawer opens and out when it closes. A tap on the handle toggles it.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout implements View.OnClickListener {

    private View content;
    private boolean opened;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must give at least two children, with the handle first.
        getChildAt(0).setOnClickListener(this);
        content = getChildAt(1);
        content.setVisibility(GONE);
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        opened = true;
        content.setVisibility(VISIBLE);
        content.setTranslationX(content.getWidth());
        content.animate().translationX(0).setDuration(250).start();
    }

    public void close() {
        opened = false;
        content.animate().cancel();
        content.setVisibility(GONE);
    }

    @Override
    public void onClick(View handle) {
        if (opened) {
            close();
        } else {
            open();
        }
    }
}
