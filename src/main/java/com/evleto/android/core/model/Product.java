package com.evleto.android.core.model;

import java.io.Serializable;

/**
 * Something on a menu that can be ordered, priced in its currency.
 */
public class Product implements Serializable {

    private String id;
    private String name;
    private String description;
    private String imageUrl;
    private double price;
    private double salePrice;
    private String currency;
    private Category category;

    public Product(String currency) {
        this.currency = currency;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCurrency() {
        return currency;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * The discounted price, or the price when there is no sale.
     */
    public double getSalePrice() {
        return salePrice > 0 ? salePrice : price;
    }

    /**
     * With topLevel, the category at the top of the category's parents.
     */
    public Category getCategory(boolean topLevel) {
        Category result = category;
        while (topLevel && result != null && result.getParent() != null) {
            result = result.getParent();
        }
        return result;
    }
}
