/*
 * Declares one callback that receives a success flag and an int status.
 */
package com.brinevan.ion.models;

public interface UberCallback {

    public void uberResponse(boolean success, int status);

}
