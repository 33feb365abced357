package app.media;

import android.app.Notification;
import android.content.Context;

/**
 * Creates a Notification.Builder bound to a notification channel ID, a constructor that needs API
 * 26 or later.
 */
public final class NotificationBuilderFactory {
  public static Notification.Builder create(Context ctx, String channelId) {
    return new Notification.Builder(ctx, channelId);
  }
}
