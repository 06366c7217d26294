/*
 * Holds the app's custom permission names as string constants.
 */
package com.brinevan.ion;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.brinevan.ion.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.brinevan.ion.permission.MAPS_RECEIVE";
  }
}
