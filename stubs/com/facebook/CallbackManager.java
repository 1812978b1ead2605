// Stand-in for the Facebook SDK, which cannot be had here: not the real SDK.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // the stand-in signs in without a login activity, so no result ever waits here
            return (requestCode, resultCode, data) -> false;
        }
    }
}
