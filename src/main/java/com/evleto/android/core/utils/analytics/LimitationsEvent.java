/*
 * Builds limitation events. Chained setters hold an optional restaurant name and the screen it
 * came from, and the factory writes each only when set.
 */
package com.evleto.android.core.utils.analytics;

public class LimitationsEvent {

    public enum Screen {
        SPLASH("Splash"),
        ADDRESS_PICKER("Address Picker"),
        RESTAURANTS_LIST("Restaurants List"),
        SEARCH("Search");

        String label;

        Screen(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private String restaurant;
    private Screen source;

    public LimitationsEvent setRestaurant(String restaurant) {
        this.restaurant = restaurant;
        return this;
    }

    public LimitationsEvent setSource(Screen source) {
        this.source = source;
        return this;
    }

    public String getRestaurant() {
        return restaurant;
    }

    public Screen getSource() {
        return source;
    }
}
