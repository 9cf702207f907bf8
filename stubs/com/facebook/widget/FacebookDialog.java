// Stand-in for the Facebook SDK 3 share dialog: presenting it hands the share to the Facebook
// app, which throws ActivityNotFoundException on a device without that app.
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;

public class FacebookDialog {
    private final Activity activity;
    private final Intent intent;

    private FacebookDialog(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public PendingCall present() {
        // This uses startActivity, so no result comes back, whereas the SDK starts the dialog for
        // a result that the helper's onActivityResult passes on.
        activity.startActivity(intent);
        return new PendingCall(intent);
    }

    public static class PendingCall {
        final Intent intent;

        PendingCall(Intent intent) {
            this.intent = intent;
        }
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
            intent.setPackage("com.facebook.katana");
            intent.setType("text/plain");
        }

        public ShareDialogBuilder setName(String name) {
            intent.putExtra(Intent.EXTRA_SUBJECT, name);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            intent.putExtra(Intent.EXTRA_TEXT, description);
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            intent.putExtra("picture", picture);
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            intent.putExtra("link", link);
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            intent.putExtra("caption", caption);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, intent);
        }
    }
}
