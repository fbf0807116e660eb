package com.evleto.android.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A restaurant brand with its shops; a branded app belongs to one chain branch.
 */
public class Chain implements Serializable {

    /**
     * The part of a chain that runs an app; test branches are not tracked in production.
     */
    public static class Branch implements Serializable {
        private String name;
        private boolean test;

        public String getName() {
            return name;
        }

        public boolean isTest() {
            return test;
        }
    }

    /**
     * The brand a chain trades under.
     */
    public static class Brand implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }

    private String id;
    private String name;
    private String branchId;
    private Branch branch;
    private Brand brand;
    private String[] cuisines;
    private List<Shop> shops = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getBranchId() {
        return branchId;
    }

    public Branch getBranch() {
        return branch;
    }

    public Brand getBrand() {
        return brand;
    }

    public String[] getCuisines() {
        return cuisines;
    }

    public List<Shop> getShops() {
        return shops;
    }

    public boolean hasMultipleShops() {
        return shops.size() > 1;
    }

    /**
     * The first of the chain's shops, or null when it lists none.
     */
    public Shop getMainShop() {
        return shops.isEmpty() ? null : shops.get(0);
    }
}
