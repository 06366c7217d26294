/*
 * Holds one preset gift message and its icon url, parsed by Gson.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

/**
 * A preset gift message with its icon; {@code selected} is the list's choice, not sent by the
 * server.
 */
public class GiftMessage {

    @SerializedName("message")
    private String message;

    @SerializedName("icon-url")
    private String iconUrl;

    /**
     * transient keeps Gson from reading or writing it, so every parsed message starts unselected.
     */
    private transient boolean selected;

    public String getMessage() {
        return message;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
