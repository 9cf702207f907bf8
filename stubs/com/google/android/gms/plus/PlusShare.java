// Stand-in for Play services' PlusShare: builds the share intent aimed at the Google+ app, which a
// device without that app cannot resolve.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds one ACTION_SEND intent for PLUS_PACKAGE; the Activity is ignored and getIntent returns
 * that same intent.
 */
public final class PlusShare {
    public static final String PLUS_PACKAGE = "com.google.android.apps.plus";

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public Builder(Activity activity) {
            intent.setPackage(PLUS_PACKAGE);
        }

        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setContentUrl(Uri url) {
            intent.putExtra("com.google.android.apps.plus.CONTENT_URL", url.toString());
            return this;
        }

        public Builder setStream(Uri stream) {
            intent.putExtra(Intent.EXTRA_STREAM, stream);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
