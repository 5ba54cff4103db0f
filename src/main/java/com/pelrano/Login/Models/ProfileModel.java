/*
 * The signed-in user's account record. Built from a Facebook login result, it asks Facebook's
 * profile request for the user's id, name and e-mail, keeps them with the Facebook access token,
 * and reports through ProfileModelCallback.didFinishCollecting with the request's error, or null
 * once the fields are set. Registration later adds the server's token and profile id.
 * ProfileRepository saves it as Gson JSON, so it holds only plain strings: the login result and
 * the callback are used in the constructor and not kept.
 */
package com.pelrano.Login.Models;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

public class ProfileModel {

    /**
     * The Facebook access token text, sent on registration.
     */
    private String accessToken;
    /**
     * The server's session token, set from the registration reply.
     */
    private String token;
    /**
     * The server's id for this profile, set from the registration reply.
     */
    private String profileId;
    /**
     * The Facebook user id; messages name their sender by it.
     */
    private String id;
    private String name;
    private String email;

    public ProfileModel(LoginResult loginResult, ProfileModelCallback callback) {
        AccessToken facebookToken = loginResult.getAccessToken();
        accessToken = facebookToken.getToken();
        id = facebookToken.getUserId();

        GraphRequest request = GraphRequest.newMeRequest(facebookToken, (JSONObject object, GraphResponse response) -> {
            // On an error the fields stay as they are; the callback decides what to do.
            if (response.getError() != null) {
                callback.didFinishCollecting(response.getError());
                return;
            }
            id = object.optString("id", id);
            name = object.optString("name");
            email = object.optString("email");
            callback.didFinishCollecting(null);
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The picture for the conversations header, in the same URL form as the friends' pictures
     * (built from the Facebook user id).
     */
    public URL getSmallProfilePictureURL() {
        return pictureURL("small");
    }

    /**
     * The picture for the profile screen.
     */
    public URL getBigProfilePictureURL() {
        return pictureURL("large");
    }

    /**
     * Null when the URL cannot be formed; observers then leave the current picture in place.
     */
    private URL pictureURL(String type) {
        try {
            return new URL("https://graph.facebook.com/" + id + "/picture?type=" + type);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
