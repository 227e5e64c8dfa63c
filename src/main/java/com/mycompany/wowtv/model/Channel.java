/*
 * Holds one channel as Gson reads it, with the id and name editable and the stream address fixed
 * at construction; the picture address is built from the id rather than stored.
 */
package com.mycompany.wowtv.model;

import com.google.gson.annotations.SerializedName;

public class Channel {
    @SerializedName("chanId")
    private String chanId;
    @SerializedName("chanName")
    private String chanName;
    @SerializedName("chanUrl")
    private final String chanUrl;

    public Channel(String id, String name, String url) {
        this.chanId = id;
        this.chanName = name;
        this.chanUrl = url;
    }

    public String getId() {
        return this.chanId;
    }

    public void setId(String id) {
        this.chanId = id;
    }

    public String getName() {
        return this.chanName;
    }

    public void setName(String name) {
        this.chanName = name;
    }

    public String getUrl() {
        return this.chanUrl;
    }

    /**
     * Appends the id and a _1.png suffix to a fixed Images folder, so id 42 gives an address
     * ending in Images/42_1.png.
     */
    public String getPicture() {
        return "http://media.streamhost.example/apps/Images/" + this.chanId + "_1.png";
    }
}
