package com.evleto.android.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A product in the cart with its quantity, the options chosen for it and the customer's
 * instructions. The unit price includes the options.
 */
public class CartItem implements Serializable {

    private Product product;
    private int quantity;
    private double unitPrice;
    private String specialInstructions;
    private ItemOption option;
    private Map<String, ItemOption> options = new LinkedHashMap<>();

    public Product getProduct() {
        return product;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public double getPrice() {
        return unitPrice * quantity;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    /**
     * The variant option (size, portion) the item was ordered in.
     */
    public ItemOption getOption() {
        return option;
    }

    public boolean hasOptions() {
        return !options.isEmpty();
    }

    public Map<String, ItemOption> getOptions() {
        return options;
    }

    /**
     * Whether the item was customised: options chosen or instructions given.
     */
    public boolean hasDetails() {
        return hasOptions() || !TextUtils.isEmpty(specialInstructions);
    }
}
