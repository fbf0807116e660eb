package com.evleto.android.core.model;

import java.io.Serializable;

/**
 * Prices as the platform quotes them.
 */
public class Pricing {

    /**
     * An amount, with the label to show instead of it when there is one (e.g. "Free").
     */
    public static class PriceQuote implements Serializable {
        private final String label;
        private final double amount;

        public PriceQuote(String label, double amount) {
            this.label = label;
            this.amount = amount;
        }

        public String getLabel() {
            return label;
        }

        public double getAmount() {
            return amount;
        }
    }
}
