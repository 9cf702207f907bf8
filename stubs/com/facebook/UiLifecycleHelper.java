// Stand-in for the Facebook SDK 3 helper that follows an activity's life cycle: it keeps the
// status callback on the active session and the share dialogs in progress.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.List;

public class UiLifecycleHelper {
    private final Session.StatusCallback callback;
    private final List<FacebookDialog.PendingCall> pendingCalls = new ArrayList<FacebookDialog.PendingCall>();
    private boolean resumed;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        // The callback is never added to the active session, unlike the SDK's helper, which adds
        // it on resume and removes it on pause.
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
    }

    public void onDestroy() {
        pendingCalls.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
        pendingCalls.add(call);
    }
}
