package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of an entry of a locations response's "category-list".
 */
public class LocationCategory {

    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private String name;
}
