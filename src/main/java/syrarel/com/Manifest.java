/*
 * Exposes the package's C2D_MESSAGE permission name as a constant for code to reference.
 */
package syrarel.com;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "syrarel.com.permission.C2D_MESSAGE";
  }
}
