/*
 * An immutable pair built in code; the drawable id is an Android resource id that
 * MessageListAdapter hands to setImageResource.
 */
package com.brinevan.ion.models;

/**
 * A preset message and the drawable resource shown beside it.
 */
public class IdAndMessage {

    private final int drawableId;
    private final String message;

    public IdAndMessage(int drawableId, String message) {
        this.drawableId = drawableId;
        this.message = message;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getMessage() {
        return message;
    }
}
