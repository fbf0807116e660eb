/*
 * Lists the custom user attribute keys stored on the Braze user profile. BrazeHelper passes
 * getValue() to setCustomUserAttribute, setCustomAttributeArray or setCustomUserAttributeToNow, so
 * these strings, not the constant names, appear in Braze.
 */
package com.evleto.android.core.utils.analytics.braze;

public enum UserAttribute {
    USER_ID("app_boy_user_id"),

    USER_REGISTRATION("app_user_registration"),

    PRE_USER("app_pre_appboy_user"),

    DELIVERY_ADDRESS("app_user_delivery_address"),

    LAST_ZIPCODE("app_last_zipcode"),

    LAST_CITY("app_last_city"),

    /**
     * BrazeHelper writes this as chain id and branch id joined by "::", e.g. "12::3".
     */
    LAST_RESTAURANT_ID("app_last_viewed_restaurant_id"),

    LAST_RESTAURANT_NAME("app_last_viewed_restaurant_name"),

    LAST_RESTAURANT_CATEGORY("app_last_viewed_restaurant_category"),

    LAST_RESTAURANT_CUISINES("app_last_viewed_restaurant_cuisines"),

    LAST_MENU_ITEM_ID("app_last_viewed_product_id"),

    LAST_MENU_ITEM_NAME("app_last_viewed_product_name"),

    /**
     * Holds the cart line with the highest price times quantity, and is reset to an empty string
     * after checkout.
     */
    ABANDONED_MENU_ITEM_ID("app_abandoned_cart_product_id"),

    ABANDONED_MENU_ITEM_NAME("app_abandoned_cart_product_name"),

    USER_STATUS("app_user_status"),

    LAST_ORDERED_CITY("app_last_ordered_city"),

    LAST_ORDERED_RESTAURANT("app_last_ordered_restaurant"),

    LAST_ORDERED_RESTAURANT_ID("app_last_ordered_restaurant_id"),

    LAST_ORDERED_RESTAURANT_CUISINE("app_last_ordered_cuisine"),

    LAST_ORDERED_RESTAURANT_ZIPCODE("app_last_ordered_zipcode"),

    LAST_ORDERED_DELIVERY_ADDRESS("app_last_ordered_delivery_address"),

    USER_RATING("app_user_rating"),

    NUMBER_OF_ORDERS("app_number_of_orders"),

    /**
     * Written with the current time instead of a string value.
     */
    LAST_ORDER_DATE("app_last_order_date"),

    LAST_START_CHECKOUT("app_last_proceed_checkout_date"),

    ORDER_BREAKFAST("app_timeorder_breakfast"),

    ORDER_LUNCH("app_timeorder_lunch"),

    ORDER_DINNER("app_timeorder_dinner"),

    /**
     * Holds "ro" or "en" only, as set by updateUser.
     */
    USER_LANGUAGE("app_user_language_identifier");

    private String value;

    UserAttribute(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
