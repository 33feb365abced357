package com.zallavo.nova_player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import java.util.concurrent.atomic.AtomicReference;

/** Plays the Dart program's side of MainActivity's channels, for the start and the tests. */
final class DartSide {
  static final Object NOT_IMPLEMENTED = "not implemented";

  final BinaryMessenger messenger;

  DartSide(MainActivity activity) {
    messenger = activity.getFlutterEngine().getDartExecutor().getDartSide();
  }

  /** Sends the call; the box then fills with the success value, a DartError or NOT_IMPLEMENTED. */
  AtomicReference<Object[]> send(String channel, String method, Object arguments) {
    AtomicReference<Object[]> box = new AtomicReference<>();
    new MethodChannel(messenger, channel).invokeMethod(method, arguments, new MethodChannel.Result() {
      @Override public void success(Object result) { box.set(new Object[] {result}); }
      @Override public void error(String code, String message, Object details) {
        box.set(new Object[] {new DartError(code, message)});
      }
      @Override public void notImplemented() { box.set(new Object[] {NOT_IMPLEMENTED}); }
    });
    return box;
  }

  /** Runs the main looper until the answer is in; an error answer is thrown. */
  static Object await(AtomicReference<Object[]> box) {
    long deadline = System.currentTimeMillis() + 20_000;
    while (box.get() == null) {
      if (System.currentTimeMillis() > deadline) throw new AssertionError("no answer");
      shadowOf(Looper.getMainLooper()).idle();
      Thread.yield();
    }
    Object answer = box.get()[0];
    if (answer instanceof DartError) throw (DartError) answer;
    return answer;
  }

  Object call(String channel, String method, Object arguments) {
    return await(send(channel, method, arguments));
  }

  static final class DartError extends RuntimeException {
    final String code;

    DartError(String code, String message) {
      super(code + ": " + message);
      this.code = code;
    }
  }
}
