/*
 * Read-only record of an account's details as returned by the user-info endpoint, with Gson
 * filling each field from the JSON key of the same name. All values are strings and none can
 * change after construction, so a caller that needs other values builds a new instance.
 */
package com.mycompany.wowtv.model;

import com.google.gson.annotations.SerializedName;

public class Client {
    @SerializedName("fname")
    private final String fname;
    @SerializedName("lname")
    private final String lname;
    @SerializedName("phone")
    private final String phone;
    @SerializedName("username")
    private final String username;
    @SerializedName("ccnum")
    private final String ccnum;
    @SerializedName("lastpay")
    private final String lastpay;
    @SerializedName("products")
    private final String products;

    /**
     * Stores the arguments as given with no checks, so any of them may be null; CatsActivity
     * treats a null username as a failed lookup.
     */
    public Client(String fname, String lname, String phone, String username,
                  String ccnum, String lastpay, String products) {
        this.fname = fname;
        this.lname = lname;
        this.phone = phone;
        this.username = username;
        this.ccnum = ccnum;
        this.lastpay = lastpay;
        this.products = products;

    }

    public String getFname() {
        return this.fname;
    }

    public String getLname() {
        return this.lname;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getUsername() {
        return this.username;
    }

    public String getCcnum() {
        return this.ccnum;
    }

    public String getLastpay() {
        return this.lastpay;
    }

    public String getProducts() {
        return this.products;
    }

}
