/*
 * Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult (the push service cannot be
 * reached here): the token made locally by FirebaseInstanceId.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
