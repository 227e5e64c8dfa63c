/*
 * Holds a category that Gson reads from the keys catId and catName. Its picture address is a fixed
 * image base plus catId and ".png", so catId "7" gives a path ending in "/7.png".
 */
package com.mycompany.wowtv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category implements Serializable {
    @SerializedName("catId")
    private String catId;
    @SerializedName("catName")
    private String catName;

    public String getCatId() {
        return this.catId;
    }

    public String getCatName() {
        return this.catName;
    }

    /**
     * The picture address is built from catId alone, so two categories with the same id share one
     * picture.
     */
    public String getPicture() {
        return "http://media.streamhost.example/apps/Images/" + this.catId + ".png";
    }
}
