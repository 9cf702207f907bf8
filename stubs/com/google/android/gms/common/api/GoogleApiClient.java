// Stand-in for Play services' GoogleApiClient, as on a device without Play services: a client
// never connects.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private boolean connecting;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public void connect() {
        // No callback is ever called, while the SDK's client reports onConnected or
        // onConnectionFailed; this builder takes no listeners.
        connecting = true;
    }

    public void disconnect() {
        connecting = false;
    }

    public static final class Builder {
        private final List<String> apis = new ArrayList<String>();
        private final List<String> scopes = new ArrayList<String>();

        public Builder(Context context) {
        }

        public Builder addApi(String api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(String scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
