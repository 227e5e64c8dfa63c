/*
 * Wraps the category list that Gson reads from the JSON key data.
 */
package com.mycompany.wowtv.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseCategories {
    /**
     * Null when that key is absent; CatsActivity checks for this.
     */
    @SerializedName("data")
    private final List<Category> categories;

    public ResponseCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<Category> getCategories() {
        return this.categories;
    }
}
