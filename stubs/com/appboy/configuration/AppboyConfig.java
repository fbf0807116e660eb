// Stand-in for the Braze (Appboy) marketing SDK, which no registry serves: an immutable set of
// push settings built by its Builder.
package com.appboy.configuration;

public class AppboyConfig {
    private final String defaultNotificationChannelName;
    private final String defaultNotificationChannelDescription;
    private final boolean pushDeepLinkBackStackActivityEnabled;
    private final Class<?> pushDeepLinkBackStackActivityClass;
    private final boolean handlePushDeepLinksAutomatically;

    private AppboyConfig(Builder builder) {
        defaultNotificationChannelName = builder.defaultNotificationChannelName;
        defaultNotificationChannelDescription = builder.defaultNotificationChannelDescription;
        pushDeepLinkBackStackActivityEnabled = builder.pushDeepLinkBackStackActivityEnabled;
        pushDeepLinkBackStackActivityClass = builder.pushDeepLinkBackStackActivityClass;
        handlePushDeepLinksAutomatically = builder.handlePushDeepLinksAutomatically;
    }

    public String getDefaultNotificationChannelName() {
        return defaultNotificationChannelName;
    }

    public String getDefaultNotificationChannelDescription() {
        return defaultNotificationChannelDescription;
    }

    public boolean isPushDeepLinkBackStackActivityEnabled() {
        return pushDeepLinkBackStackActivityEnabled;
    }

    public Class<?> getPushDeepLinkBackStackActivityClass() {
        return pushDeepLinkBackStackActivityClass;
    }

    public boolean isHandlePushDeepLinksAutomatically() {
        return handlePushDeepLinksAutomatically;
    }

    /** Unset strings and classes stay null, unset flags false. */
    public static class Builder {
        private String defaultNotificationChannelName;
        private String defaultNotificationChannelDescription;
        private boolean pushDeepLinkBackStackActivityEnabled;
        private Class<?> pushDeepLinkBackStackActivityClass;
        private boolean handlePushDeepLinksAutomatically;

        public Builder setDefaultNotificationChannelName(String name) {
            defaultNotificationChannelName = name;
            return this;
        }

        public Builder setDefaultNotificationChannelDescription(String description) {
            defaultNotificationChannelDescription = description;
            return this;
        }

        public Builder setPushDeepLinkBackStackActivityEnabled(boolean enabled) {
            pushDeepLinkBackStackActivityEnabled = enabled;
            return this;
        }

        public Builder setPushDeepLinkBackStackActivityClass(Class<?> activityClass) {
            pushDeepLinkBackStackActivityClass = activityClass;
            return this;
        }

        public Builder setHandlePushDeepLinksAutomatically(boolean handleAutomatically) {
            handlePushDeepLinksAutomatically = handleAutomatically;
            return this;
        }

        public AppboyConfig build() {
            return new AppboyConfig(this);
        }
    }
}
