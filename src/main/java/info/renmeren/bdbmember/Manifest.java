/*
 * Exposes one custom permission name as a constant for code to reference.
 */
package info.renmeren.bdbmember;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="info.renmeren.bdbmember.permission.C2D_MESSAGE";
  }
}
