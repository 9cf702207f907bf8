/*
 * Splash variant that skips expansion checks and only posts a navigation attempt after 2 s.
 */
package com.pelrotia.app.francais4e.exercise;

public class SkipAdSplashFragment extends DefaultSplashFragment {

    @Override
    protected void checkExpansionFiles() {
        handler.sendEmptyMessageDelayed(876416, 2000);
    }
}
