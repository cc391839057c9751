/*
 * Stand-in for GCMRegistrar of the legacy GCM client library (gcm.jar), which no registry serves. This
 * app never registers with GCM (its push tokens come from Firebase), and there is no GCM service here,
 * so unregistering has nothing to undo.
 */
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void unregister(Context context) {
        Log.d("SOME_LOG", "GCMRegistrar/unregister: not registered, nothing to do");
    }
}
