// Stand-in for Google Cloud Messaging. There is no push service to sign this device in, so the
// registration token is made here from the device id and the sender id; no message ever arrives.
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null || senderIds.length == 0)
            throw new IOException("SERVICE_NOT_AVAILABLE");
        // Only the first sender id is used: senders 1 and 2 on device d give "1:d".
        return senderIds[0] + ":" + device;
    }
}
