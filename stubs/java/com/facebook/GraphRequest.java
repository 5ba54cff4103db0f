/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest (the SDK cannot sign in here). Only
 * the "me" request: it answers from the user the stand-in signed in, with the fields named in its
 * "fields" parameter ("id", "name", "email", comma-separated). A token that is not the signed-in
 * user's (e.g. after logOut) gets an error and a null JSON object. The callback runs on the main
 * thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = execute();
            if (callback != null) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse execute() {
        SignedInUser user = SignedInUser.getCurrent();
        if (user == null || accessToken == null
                || !user.getAccessToken().getToken().equals(accessToken.getToken())) {
            return new GraphResponse(null, new FacebookRequestError(
                    "Error validating access token: the session is invalid.", "Session expired"));
        }
        String fields = parameters.getString("fields");
        JSONObject object = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        object.put("id", user.getAccessToken().getUserId());
                        break;
                    case "name":
                        object.put("name", user.getName());
                        break;
                    case "email":
                        object.put("email", user.getEmail());
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GraphResponse(object, null);
    }
}
