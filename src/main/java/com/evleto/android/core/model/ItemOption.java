package com.evleto.android.core.model;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Locale;

/**
 * A choice made for a cart item, such as its size: the option's name, the variant chosen and
 * what it adds to the price.
 */
public class ItemOption implements Serializable {

    /**
     * The chosen variant, with the stock-keeping code it is sold under.
     */
    public static class Variant implements Serializable {
        private String name;
        private String sku;

        public String getSku() {
            return sku;
        }
    }

    private String name;
    private Variant variant;
    private double price;

    public Variant getVariant() {
        return variant;
    }

    /**
     * Writes "Size: Large", with " (+2.50)" when withPrice and the variant costs extra. Nothing is
     * written without a chosen variant.
     */
    public void write(Writer writer, boolean withPrice) {
        if (variant == null) {
            return;
        }
        try {
            writer.write(name + ": " + variant.name);
            if (withPrice && price > 0) {
                writer.write(String.format(Locale.US, " (+%.2f)", price));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
