/*
 * Holds the custom permission name string the app declares for itself.
 */
package com.obrovex.android;

public final class Manifest {

  public static final class permission {

    public static final String android = "getui.permission.GetuiService.com.obrovex.android";
  }

}
