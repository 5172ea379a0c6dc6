// Stand-in for the Facebook SDK's com.facebook.GraphRequest. The Graph server is Facebook's and is
// not here, so every request answers an error object naming the path it asked for. The callback
// runs on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final String graphPath;
    private final Callback callback;

    /**
     * The token, parameters and method are ignored, as is setParameters; the SDK sends them with
     * the request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void setParameters(Bundle parameters) {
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
        try {
            return new JSONObject().put("error",
                    new JSONObject().put("message", "no Graph server for " + graphPath));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
