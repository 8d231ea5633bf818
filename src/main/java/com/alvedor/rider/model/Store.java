/*
 * Gson drops any other store keys by default, so only currency is read.
 */
package com.alvedor.rider.model;

/**
 * The runner's store, as the sign-in reply gives it.
 */
public class Store {
    private String currency;

    public String getCurrency() {
        return currency;
    }
}
