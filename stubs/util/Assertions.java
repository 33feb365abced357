/* Stand-in for media3's Assertions. */
package util;

/**
 * Null checks that throw NullPointerException or IllegalStateException, and otherwise return the
 * reference unchanged.
 */
public final class Assertions {
  private Assertions() {}

  public static <T> T checkNotNull(T reference) {
    if (reference == null) throw new NullPointerException();
    return reference;
  }

  public static <T> T checkStateNotNull(T reference) {
    if (reference == null) throw new IllegalStateException();
    return reference;
  }
}
