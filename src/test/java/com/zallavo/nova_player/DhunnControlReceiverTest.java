/*
 * Checks the widget's control receiver. When the audio service is among the running services, a
 * button press becomes a media-button intent sent to that service. Without the service, the press
 * opens MainActivity with the action, and MainActivity passes it to Dart from onCreate or
 * onNewIntent. Unknown actions start nothing, and the widget's buttons send exactly the actions
 * the receiver matches.
 */
package com.zallavo.nova_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import app.media.IconRes;
import app.media.IdRes;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DhunnControlReceiverTest {
  /**
   * The receiver looks for this class name among the running services.
   */
  private static final String AUDIO_SERVICE = "com.ryanheise.audioservice.AudioService";
  private final Application app = RuntimeEnvironment.getApplication();

  private void press(String action) {
    new DhunnControlReceiver().onReceive(app, new Intent(action));
  }

  @Test
  public void pressWithAudioServiceSendsMediaKey() {
    ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
    running.service = new ComponentName(app, AUDIO_SERVICE);
    // Makes the activity manager report the audio service as running.
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));

    press("com.zallavo.nova_player.widget.NEXT");

    Intent sent = shadowOf(app).getNextStartedService();
    // The press reaches the service as a key-down media event for "next", and no activity is
    // opened.
    assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.getAction());
    assertEquals(AUDIO_SERVICE, sent.getComponent().getClassName());
    KeyEvent key = sent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.class);
    assertEquals(KeyEvent.ACTION_DOWN, key.getAction());
    assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, key.getKeyCode());
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void pressWithoutAudioServiceHandsActionToDart() {
    // With no service running, the press opens MainActivity instead.
    press("com.zallavo.nova_player.widget.PREV");
    Intent open = shadowOf(app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

    // setup runs onCreate with the opening intent, which sends "prev" to Dart.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open).setup();
    List<Object> actions = new ArrayList<>();
    new MethodChannel(new DartSide(controller.get()).messenger, "dhunn/native")
        .setMethodCallHandler((call, result) -> actions.add(call.method + " " + call.arguments));
    press("com.zallavo.nova_player.widget.PLAY_PAUSE");
    // newIntent calls onNewIntent, which sends "play_pause"; the list shows both calls in order.
    controller.newIntent(shadowOf(app).getNextStartedActivity());

    assertEquals(List.of("widgetAction prev", "widgetAction play_pause"), actions);
  }

  @Test
  public void unknownActionDoesNothing() {
    // An action the receiver does not match starts neither a service nor an activity.
    press("com.zallavo.nova_player.widget.STOP");
    assertNull(shadowOf(app).getNextStartedActivity());
    assertNull(shadowOf(app).getNextStartedService());
  }

  @Test
  public void widgetButtonsSendTheActionsTheReceiverMatches() {
    AppWidgetManager manager = AppWidgetManager.getInstance(app);
    View widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(DhunnWidgetProvider.class, IdRes.widgetLayout));
    List<String> opened = new ArrayList<>();
    for (int button : new int[] {IconRes.prevButton, IconRes.playPauseButton, IconRes.nextButton}) {
      widget.findViewById(button).performClick();
      // Idling the main looper lets the click's effects run before the started activity is read.
      shadowOf(Looper.getMainLooper()).idle();
      opened.add(shadowOf(app).getNextStartedActivity().getStringExtra("dhunn_widget_action"));
    }
    assertEquals(List.of("prev", "play_pause", "next"), opened);
  }
}
