/*
 * With no setters, only Gson fills it; mobile_no is a string, so leading zeros and plus signs
 * survive.
 */
package com.alvedor.rider.model;

/**
 * The signed-in runner, as the sign-in reply gives it.
 */
public class Runner {
    private String name;
    private String email;
    private String mobile_no;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile_no() {
        return mobile_no;
    }
}
