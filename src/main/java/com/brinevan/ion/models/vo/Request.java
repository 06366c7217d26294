/*
 * Gives request bodies their "@type" member; while type stays null, Gson by default leaves "@type"
 * out of the JSON.
 */
package com.brinevan.ion.models.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the request bodies sent to the server. Each subclass names itself in {@code type},
 * which is sent as "@type".
 */
public class Request {

    @SerializedName("@type")
    protected String type;

    public Request() {}
}
