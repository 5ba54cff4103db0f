/*
 * Builds shareable invitation links that carry the inviting profile's id. generateInvitationLink
 * asks Firebase Dynamic Links for a short link whose deep link puts the given profile id in the
 * with_me query parameter. On Android the link points to the app's package, and falls back to the
 * Play Store listing when the app is missing. Its social preview uses the title and description
 * from string resources. One lazily created instance is shared through getInstance.
 */
package com.pelrano.chat.managers;

import android.content.res.Resources;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.pelrano.R;

public class InvitationsManager {
    private static InvitationsManager invitationsManager;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static InvitationsManager getInstance() {
        if (invitationsManager == null) {
            invitationsManager = new InvitationsManager();
        }
        return invitationsManager;
    }

    /**
     * Returns at once with a pending Task, so callers must attach a listener to read the short
     * link. profile_id is appended directly after "with_me=". setMinimumVersion(10) sends users
     * whose installed app has a lower version code to the store instead of opening the app.
     */
    public Task<ShortDynamicLink> generateInvitationLink(Resources resources, final String profile_id) {
        return FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setDomainUriPrefix("https://links.example")
                .setLink(Uri.parse("https://invites.example/invitationToStartConversation?with_me=" + profile_id))
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.pelrano")
                                .setFallbackUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.pelrano"))
                                .setMinimumVersion(10)
                                .build())
                .setNavigationInfoParameters(
                        new DynamicLink.NavigationInfoParameters.Builder().build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(resources.getString(R.string.invitation_text_title))
                                .setImageUrl(Uri.parse("https://lh3.googleusercontent.com/4cXO5TRZ_uG4LK74RRoj44OJ3a0skH11CFf9sjKSEopXs4zgGiahplFb8O8YPmrYUroD=h300"))
                                .setDescription(resources.getString(R.string.invitation_text))
                                .build())
                .buildShortDynamicLink();
    }
}
