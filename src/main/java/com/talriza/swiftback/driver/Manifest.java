/*
 * Holds the full name of the app's C2D_MESSAGE permission as a constant.
 */
package com.talriza.swiftback.driver;

public final class Manifest {
 public static final class permission {
  public static final String C2D_MESSAGE = "com.talriza.swiftback.driver.permission.C2D_MESSAGE";
 }
}
