// Stand-in for the Facebook SDK, which cannot be had here: not the real SDK.
// App events are not logged anywhere.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
