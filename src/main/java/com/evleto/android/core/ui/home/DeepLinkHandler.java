package com.evleto.android.core.ui.home;

/**
 * Holds the link an install referrer asked the app to go back to, until it is taken.
 */
public class DeepLinkHandler {

    private static String pendingBackLink;

    public static void setPendingBackLink(String link) {
        pendingBackLink = link;
    }

    public static String getPendingBackLink() {
        return pendingBackLink;
    }
}
