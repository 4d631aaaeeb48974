package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in for Fabric: crash reporting is not rebuilt, so starting the kits does nothing more. */
public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        // Each call gives a new object, unlike Fabric, which returns one shared instance.
        return new Fabric();
    }
}
