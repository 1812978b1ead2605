// Stand-in for the Facebook SDK, which cannot be had here: not the real SDK.
// It answers "me" and "me/friends" for the signed-in account, which the system properties
// facebook.id, facebook.name and facebook.email describe.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    /**
     * parameters and httpMethod are dropped in this stub, while the SDK sends them with the
     * request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = answer();
        // This stub works out the answer at once, with no network call, and only posts the
        // callback to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }

    private GraphResponse answer() {
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
            return new GraphResponse(null, new FacebookRequestError("The access token is not signed in."));
        }
        try {
            if (graphPath.equals("me")) {
                JSONObject me = new JSONObject();
                me.put("id", System.getProperty("facebook.id"));
                me.put("name", System.getProperty("facebook.name"));
                me.put("email", System.getProperty("facebook.email"));
                return new GraphResponse(me, null);
            }
            if (graphPath.equals("me/friends")) {
                return new GraphResponse(new JSONObject().put("data", new JSONArray()), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(null, new FacebookRequestError("Unknown graph path: " + graphPath));
    }
}
