// Stand-in for the Braze (Appboy) marketing SDK, which no registry serves: the push settings the
// app builds; nothing is pushed from here, so they are not kept.
package com.appboy.configuration;

public class AppboyConfig {

    public static class Builder {

        public Builder setDefaultNotificationChannelName(String name) {
            return this;
        }

        public Builder setDefaultNotificationChannelDescription(String description) {
            return this;
        }

        public Builder setPushDeepLinkBackStackActivityEnabled(boolean enabled) {
            return this;
        }

        public Builder setPushDeepLinkBackStackActivityClass(Class<?> activityClass) {
            return this;
        }

        public Builder setHandlePushDeepLinksAutomatically(boolean handleAutomatically) {
            return this;
        }

        public AppboyConfig build() {
            return new AppboyConfig();
        }
    }
}
