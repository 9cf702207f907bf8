/*
 * The context is not used: the chalk sizes and slider are offered on every screen that ScreenUtils
 * does not call small.
 */
package com.pelrotia.app.blackboard.util;

import android.content.Context;

import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;

/**
 * The chalk of the blackboard comes in sizes, with a slider, where the screen has room for it.
 */
public class ChalkboardMode {

    public static boolean isEnabled(Context context) {
        return !ScreenUtils.isSmallScreen();
    }
}
