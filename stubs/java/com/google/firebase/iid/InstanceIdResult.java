/*
 * Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult (the push service cannot be
 * reached here): the instance id and the token made locally by FirebaseInstanceId.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
