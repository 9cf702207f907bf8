/*
 * Forwards every Facebook session state change to its FacebookShare. There, onSessionStateChanged
 * may request publish permissions or post a share that was queued while the session was not open.
 */
package com.pelrotia.app.francais4e.util.social;

import com.facebook.Session;
import com.facebook.SessionState;

class FacebookStatusCallback implements com.facebook.Session.StatusCallback {
    final FacebookShare facebookShare;

    FacebookStatusCallback(FacebookShare facebookShare) {
        this.facebookShare = facebookShare;
    }

    @Override
    public void call(final Session session,
                     final SessionState sessionState, final Exception exception) {
        facebookShare.onSessionStateChanged(session, sessionState, exception);
    }
}
