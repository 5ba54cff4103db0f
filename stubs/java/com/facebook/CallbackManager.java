/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager (the SDK cannot sign in here). The
 * stand-in's sign-in runs in a dialog, not in another activity, so no activity result belongs to
 * it: onActivityResult only reports that it handled nothing.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
