/*
 * Stand-in for Firebase's com.google.firebase.dynamiclinks.ShortDynamicLink (the link service
 * cannot be reached here): the link built locally by DynamicLink.Builder.buildShortDynamicLink.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
