package app.media;

import android.app.RecoverableSecurityException;
import android.app.RemoteAction;

/**
 * Returns the user action carried by a RecoverableSecurityException, which lets the user grant the
 * access that was blocked.
 */
public final class RecoverableSecurityHelper {
  public static RemoteAction userActionOf(RecoverableSecurityException ex) {
    return ex.getUserAction();
  }
}
