/*
 * Defines the custom event names sent to Braze, each constant carrying the string that BrazeHelper
 * passes to logCustomEvent, so analytics dashboards see these strings and not the Java constant
 * names.
 */
package com.evleto.android.core.utils.analytics.braze;

public enum BrazeEvent {
    SEARCH_CITY("app_search_city"),
    SEARCH_COUNTRY("app_search_country"),
    RESTAURANT_OPENED("app_restaurant_opened"),
    MENU_OPENED("app_menu_category_opened"),
    MENU_ITEM_OPENED("app_dish_opened"),
    ADD_TO_CART("app_add_to_basket"),
    ORDER("app_order"),
    START_SIGNUP("app_start_registration"),
    FINISH_SIGNUP("app_finish_registration"),
    START_SOCIAL_LOGIN("start_social_login"),
    FINISH_SOCIAL_LOGIN("finish_social_login"),
    VOUCHER_FAILED("app_voucher_failed"),
    VOUCHER_REDEEMED("app_voucher_redeemed"),
    GUEST_CHECKOUT("app_guest_checkout"),
    REAL_ACQUISITION("app_real_acquisition");

    /**
     * The recorded event name; changing it starts a separate event series on the Braze side.
     */
    private String value;

    BrazeEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
