/*
 * Part of the stand-in for the Facebook SDK (the SDK cannot sign in here); not a class of the real
 * SDK. Holds, in memory, the user the stand-in's sign-in dialog signed in: the name and e-mail as
 * typed, the user id made from the e-mail (the same e-mail always gives the same id) and a new
 * access token for each sign-in. GraphRequest answers from it; LoginManager.logOut forgets it.
 */
package com.facebook;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public final class SignedInUser {
    private static SignedInUser current;

    private final String name;
    private final String email;
    private final AccessToken accessToken;

    private SignedInUser(String name, String email, AccessToken accessToken) {
        this.name = name;
        this.email = email;
        this.accessToken = accessToken;
    }

    public static SignedInUser getCurrent() {
        return current;
    }

    /**
     * Signs in the typed user and makes the new token the current one.
     */
    public static SignedInUser signIn(String name, String email) {
        String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
        AccessToken accessToken = new AccessToken(token, userIdFor(email));
        current = new SignedInUser(name, email, accessToken);
        AccessToken.setCurrentAccessToken(accessToken);
        return current;
    }

    public static void signOut() {
        current = null;
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * A numeric id from the SHA-256 of the lower-cased e-mail (its first 7 bytes).
     */
    static String userIdFor(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(email.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            long id = 0;
            for (int i = 0; i < 7; i++) {
                id = (id << 8) | (digest[i] & 0xff);
            }
            return Long.toString(id);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
