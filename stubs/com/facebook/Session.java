// Stand-in for the Facebook SDK 3 login session, as on a device without the Facebook app: a
// session is created closed to publishing, and every login or permission request fails, which the
// status callback is told.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private final List<String> permissions = new ArrayList<String>();
    private StatusCallback callback;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * allowLoginUi is ignored, and the session fails at once, whereas the SDK opens it from a
     * cached token or the login screen.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUi, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.failLogin(callback);
        return session;
    }

    private void failLogin(StatusCallback callback) {
        if (callback != null) {
            this.callback = callback;
        }
        callback = this.callback;
        state = SessionState.CLOSED_LOGIN_FAILED;
        if (callback != null) {
            callback.call(this, state, new FacebookAuthorizationException("The Facebook app is not installed"));
        }
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public SessionState getState() {
        return state;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        permissions.clear();
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        failLogin(null);
    }

    public void openForPublish(OpenRequest request) {
        failLogin(request.callback);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // This always returns false, while the SDK passes a login result to the session here and
        // returns whether it handled one.
        return false;
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    public static class OpenRequest {
        List<String> permissions;
        StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class Builder {
        private final Context context;
        private String applicationId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            // The application id set above is dropped, whereas the SDK's session uses it in place
            // of the one in the manifest.
            return new Session(context);
        }
    }
}
