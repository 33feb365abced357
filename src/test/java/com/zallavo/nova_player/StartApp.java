package com.zallavo.nova_player;

import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric: the phone's media store holds two songs, MainActivity is
 * launched, and the Dart side's first calls are made and their answers printed. Run it with the
 * README's start command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() {
    MediaStoreProvider.install();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    DartSide dart = new DartSide(activity);
    System.out.println("scanMedia -> " + dart.call("dhunn/native", "scanMedia", null));
    Map<String, Object> widget = Map.of("title", "First Song", "artist", "Ana", "line", "Now playing",
        "next", "Next: Second Song", "art", "", "playing", true, "color", 0xFF1E2A38, "fx", 0xFF2E9CCA);
    System.out.println("updateWidget -> " + dart.call("dhunn/native", "updateWidget", widget)
        + ", stored " + activity.getSharedPreferences("dhunn_widget", 0).getAll());
    System.out.println("equalizer attach -> " + dart.call("dhunn/equalizer", "attach", Map.of("sessionId", 1)));
  }
}
