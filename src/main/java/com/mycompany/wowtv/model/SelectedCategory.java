/*
 * Pairs a chosen category with the channels fetched for it; CatsActivity fills both fields and
 * stores the pair through the settings manager before opening the channel screen.
 */
package com.mycompany.wowtv.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SelectedCategory implements Serializable {
    /**
     * Only a Gson configured to exclude fields without Expose would skip selectedCatChans.
     */
    @Expose
    private Category selectedCat;
    private ResponseChannels selectedCatChans;

    public Category getSelectedCat() {
        return selectedCat;
    }

    public void setSelectedCat(Category selectedCategory) {
        this.selectedCat = selectedCategory;
    }

    public ResponseChannels getSelectedCatChans() {
        return selectedCatChans;
    }

    public void setSelectedCatChans(ResponseChannels selectedCatChans) {
        this.selectedCatChans = selectedCatChans;
    }
}
