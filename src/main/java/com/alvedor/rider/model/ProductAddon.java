/*
 * Holds one addon's name, which Gson fills from a product's product_addon list.
 */
package com.alvedor.rider.model;

public class ProductAddon {
    private String name;

    public String getName() {
        return name;
    }
}
