/*
 * Channel-list reply that Gson fills from JSON keys spelled like the fields, since no field
 * carries SerializedName.
 */
package com.mycompany.wowtv.model;

import java.util.List;

public class ResponseChannels {
    private final String opStatus;
    private final String errorMsg;
    private final String sessUid;
    private final List<Channel> channels;

    public ResponseChannels(String opStatus, String errorMsg, String sessUid, List<Channel> channels) {
        this.opStatus = opStatus;
        this.errorMsg = errorMsg;
        this.sessUid = sessUid;
        this.channels = channels;
    }

    public List<Channel> getChannels() {
        return this.channels;
    }

    public String getSessUid() {
        return this.sessUid;
    }

    /**
     * CatsActivity treats 1 as success; on any other value it reads sessUid to choose between
     * restarting and showing a message.
     */
    public String getOpstatus() {
        return this.opStatus;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

}
