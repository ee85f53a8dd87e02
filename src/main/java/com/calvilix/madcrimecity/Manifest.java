/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.calvilix.madcrimecity;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "com.calvilix.madcrimecity.permission.C2D_MESSAGE";
  }
}
