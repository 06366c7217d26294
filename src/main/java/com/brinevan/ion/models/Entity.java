/*
 * Holds an entity's id and name as Gson parses them from "entity-id" and "name".
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of an entry of a locations response's "entity-list".
 */
public class Entity {

    @SerializedName("entity-id")
    private Integer entityId;

    @SerializedName("name")
    private String name;
}
