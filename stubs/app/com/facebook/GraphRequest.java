// Stand-in for the Facebook SDK's com.facebook.GraphRequest. There is no Graph server here: the
// answer is what this host knows from the request itself - a user's picture edge answers the
// picture address of that user (as with redirect=false), a friends edge an empty list (no friends
// are known), anything else an error object. The callback runs on the main thread.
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
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private JSONObject answer() {
        JSONObject json = new JSONObject();
        try {
            String[] parts = graphPath == null ? new String[0] : graphPath.replaceFirst("^/", "").split("/");
            if (accessToken == null || httpMethod != HttpMethod.GET || parts.length != 2) {
                json.put("error", new JSONObject().put("message", "unsupported request " + graphPath));
            } else if ("picture".equals(parts[1]) && !parameters.getBoolean("redirect", true)) {
                json.put("data", new JSONObject()
                        .put("url", "https://graph.facebook.com/" + parts[0] + "/picture")
                        .put("is_silhouette", true));
            } else if ("friends".equals(parts[1])) {
                json.put("data", new JSONArray());
            } else {
                json.put("error", new JSONObject().put("message", "unknown edge " + parts[1]));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
