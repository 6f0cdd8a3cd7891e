// Stand-in for com.google.android.gms.activity, which ActivityHome calls as activity.onCreate(this)
// before super.onCreate: it does nothing.
package com.google.android.gms;

import android.app.Activity;

public final class activity {
    private activity() {
    }

    public static void onCreate(Activity activity) {
    }
}
