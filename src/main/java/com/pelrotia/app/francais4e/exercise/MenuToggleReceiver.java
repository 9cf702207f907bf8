/*
 * Handles the LESSON_ASKED broadcast that LessonFragment registers it for, by closing the right
 * menu drawer and then toggling the left one.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MenuToggleReceiver extends BroadcastReceiver {
    final LessonFragment owner;

    MenuToggleReceiver(LessonFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.getNavigationActivity().getRightMenuDrawer().closeMenu();
        owner.getNavigationActivity().getLeftMenuDrawer().toggleMenu();
    }
}
