package app.media;

import android.app.NotificationChannel;

/**
 * Wraps the NotificationChannel constructor so callers get a channel from an ID, name and
 * importance.
 */
public final class NotificationChannelFactory {
  public static NotificationChannel create(String id, CharSequence name, int importance) {
    return new NotificationChannel(id, name, importance);
  }
}
