package com.ironsource.mediationsdk;

import android.app.Activity;

/** Stand-in for the ironSource ad service: its lifecycle calls do nothing here. */
public final class IronSource {
    private IronSource() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
