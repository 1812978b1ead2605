// Stand-in for the Facebook SDK, which cannot be had here: not the real SDK.
// There is no Facebook app to show an invite dialog in, so it never shows.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static boolean canShow() {
        return false;
    }

    public static void show(Activity activity, AppInviteContent content) {
    }
}
