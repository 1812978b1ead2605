// Stand-in for the Facebook SDK, which cannot be had here: not the real SDK.
// The token of the one account that LoginManager signs in.
package com.facebook;

import java.util.Date;
import java.util.UUID;

public class AccessToken {
    private static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken current;

    private final String token = UUID.randomUUID().toString();
    private final Date expires = new Date(System.currentTimeMillis() + LIFETIME_MS);

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
