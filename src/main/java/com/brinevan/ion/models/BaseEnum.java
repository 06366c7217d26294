/*
 * Holds the three fields shared by the enum-like classes and exposes them through enum-style
 * accessors.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the app's *Enum classes: an id, a name and a display label. The constants are built by
 * the subclasses; instances that arrive from the server are built by Gson from the keys "id",
 * "name" and "label". Subclasses supply equals, hashCode, compareTo and their static lookups.
 */
public class BaseEnum {

    @SerializedName("id")
    protected Integer id;

    @SerializedName("name")
    protected String name;

    @SerializedName("label")
    protected String label;

    /**
     * No-argument constructor for Gson, which then sets the fields from the JSON; any key the JSON
     * lacks stays null.
     */
    protected BaseEnum() {}

    protected BaseEnum(Integer id, String name, String label) {
        this.id = id;
        this.name = name;
        this.label = label;
    }

    public Integer id() {
        return id;
    }

    public String name() {
        return name;
    }

    public String label() {
        return label;
    }
}
