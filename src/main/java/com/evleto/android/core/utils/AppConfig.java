/*
 * Holds app-level settings as plain mutable fields. AppSettings.getAppConfig creates one instance,
 * fills every field from a settings.properties key and caches it. Every caller therefore shares
 * that object, and a setter call changes what all later readers see. Boolean keys fall back to
 * false there when absent; this class does no validation or conversion of values.
 */
package com.evleto.android.core.utils;

public class AppConfig {
    private String appCode;
    private String appId;
    private boolean brandedEnabled;
    private String deliveryTitle;
    private String externalPageUrl;
    private boolean hasDistinctDeliveryAreas;
    private boolean hasLormeVoLogin;
    private boolean hasLoyaltyPoints;
    private boolean hasMerchantLogin;
    private boolean hasOrderTracking;
    private boolean hasPayments;
    private boolean hasReviews;
    private String landingPageActionKeys;
    private boolean multiLocationRestaurant;
    private boolean pickLocationRequired;
    private String virtualAppName;
    private String virtualFacebookAppId;

    /**
     * Read from "app.code".
     */
    public String getAppCode() {
        return this.appCode;
    }

    public void setAppCode(String value) {
        this.appCode = value;
    }

    /**
     * Read from "app.appId".
     */
    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String value) {
        this.appId = value;
    }

    /**
     * Read from "app.branded_enabled"; false when the key is absent.
     */
    public boolean isBrandedEnabled() {
        return this.brandedEnabled;
    }

    public void setBrandedEnabled(boolean value) {
        this.brandedEnabled = value;
    }

    /**
     * Read from "app.virtual_facebook_app_id".
     */
    public String getVirtualFacebookAppId() {
        return this.virtualFacebookAppId;
    }

    public void setVirtualFacebookAppId(String value) {
        this.virtualFacebookAppId = value;
    }

    /**
     * Set from "app.has_lormeVo_login" but has no getter in this class.
     */
    public void setHasLormeVoLogin(boolean value) {
        this.hasLormeVoLogin = value;
    }

    /**
     * Read from "app.has_merchant_login"; false when the key is absent.
     */
    public boolean isHasMerchantLogin() {
        return this.hasMerchantLogin;
    }

    public void setHasMerchantLogin(boolean value) {
        this.hasMerchantLogin = value;
    }

    /**
     * Read from "app.has_payments"; false when the key is absent.
     */
    public boolean isHasPayments() {
        return this.hasPayments;
    }

    public void setHasPayments(boolean value) {
        this.hasPayments = value;
    }

    /**
     * Read from "app.pick_location_required"; false when the key is absent.
     */
    public boolean isPickLocationRequired() {
        return this.pickLocationRequired;
    }

    public void setPickLocationRequired(boolean value) {
        this.pickLocationRequired = value;
    }

    public boolean isMultiLocationRestaurant() {
        return this.multiLocationRestaurant;
    }

    public void setMultiLocationRestaurant(boolean value) {
        this.multiLocationRestaurant = value;
    }

    public boolean isHasDistinctDeliveryAreas() {
        return this.hasDistinctDeliveryAreas;
    }

    public void setHasDistinctDeliveryAreas(boolean value) {
        this.hasDistinctDeliveryAreas = value;
    }

    public boolean isHasLoyaltyPoints() {
        return this.hasLoyaltyPoints;
    }

    public void setHasLoyaltyPoints(boolean value) {
        this.hasLoyaltyPoints = value;
    }

    /**
     * Read from "app.has_order_tracking"; false when the key is absent.
     */
    public boolean isHasOrderTracking() {
        return this.hasOrderTracking;
    }

    public void setHasOrderTracking(boolean value) {
        this.hasOrderTracking = value;
    }

    public boolean isHasReviews() {
        return this.hasReviews;
    }

    public void setHasReviews(boolean value) {
        this.hasReviews = value;
    }

    /**
     * Read from "app.landing_page_action_keys" and kept as one raw string, so any splitting into
     * keys happens in the caller.
     */
    public String getLandingPageActionKeys() {
        return this.landingPageActionKeys;
    }

    public void setLandingPageActionKeys(String value) {
        this.landingPageActionKeys = value;
    }

    /**
     * Read from "app.delivery.title".
     */
    public String getDeliveryTitle() {
        return this.deliveryTitle;
    }

    public void setDeliveryTitle(String value) {
        this.deliveryTitle = value;
    }

    /**
     * Read from "app.externalPage.url".
     */
    public String getExternalPageUrl() {
        return this.externalPageUrl;
    }

    public void setExternalPageUrl(String value) {
        this.externalPageUrl = value;
    }

    /**
     * Read from "app.virtual_appName".
     */
    public String getVirtualAppName() {
        return this.virtualAppName;
    }

    public void setVirtualAppName(String value) {
        this.virtualAppName = value;
    }
}
