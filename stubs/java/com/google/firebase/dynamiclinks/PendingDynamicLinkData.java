/*
 * Stand-in for Firebase's com.google.firebase.dynamiclinks.PendingDynamicLinkData (the link
 * service cannot be reached here): the deep link carried by a link the app was opened with.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
