/*
 * Stand-in for Firebase's com.google.firebase.dynamiclinks.DynamicLink (the link service cannot be
 * reached here). The builder makes the link locally, in the long form of the service's links:
 * <domain prefix>/?link=<deep link>, URL-encoded. FirebaseDynamicLinks.getDynamicLink reads the
 * deep link back from the "link" parameter; the Android and social parameters are not carried.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {
    static final String PARAMETER_LINK = "link";

    private DynamicLink() {
    }

    public static final class Builder {
        private String domainUriPrefix;
        private Uri link;

        Builder() {
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            return this;
        }

        public Builder setNavigationInfoParameters(NavigationInfoParameters navigationInfoParameters) {
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            return this;
        }

        /**
         * A Task that has already succeeded.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            // The Firebase service would answer with a new short path. Here the long link itself
            // is built locally and returned instead. path("/") also drops any path the domain
            // prefix carried.
            final Uri shortLink = Uri.parse(domainUriPrefix).buildUpon()
                    .path("/")
                    .appendQueryParameter(PARAMETER_LINK, link.toString())
                    .build();
            return Tasks.forResult(() -> shortLink);
        }
    }

    public static final class AndroidParameters {
        private AndroidParameters() {
        }

        public static final class Builder {
            public Builder(String packageName) {
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                return this;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    public static final class NavigationInfoParameters {
        private NavigationInfoParameters() {
        }

        public static final class Builder {
            public Builder() {
            }

            public NavigationInfoParameters build() {
                return new NavigationInfoParameters();
            }
        }
    }

    public static final class SocialMetaTagParameters {
        private SocialMetaTagParameters() {
        }

        public static final class Builder {
            public Builder() {
            }

            public Builder setTitle(String title) {
                return this;
            }

            public Builder setDescription(String description) {
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters();
            }
        }
    }
}
