// Stand-in for the Facebook SDK, which cannot be had here: not the real SDK.
package com.facebook;

public enum HttpMethod {
    GET
}
