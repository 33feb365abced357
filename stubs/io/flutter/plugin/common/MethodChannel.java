/*
 * Stand-in for the Flutter embedding's MethodChannel. A call travels as a MethodCall; the reply is
 * null for not implemented, a one-element list holding the success value, or a three-element list
 * of error code, message and details.
 */
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MethodChannel {
  private final BinaryMessenger messenger;
  private final String name;

  public MethodChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void invokeMethod(String method, Object arguments) {
    invokeMethod(method, arguments, null);
  }

  public void invokeMethod(String method, Object arguments, Result callback) {
    messenger.send(name, new MethodCall(method, arguments),
        callback == null ? null : reply -> deliver(reply, callback));
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
      try {
        handler.onMethodCall((MethodCall) message, replyingResult(reply));
      } catch (RuntimeException e) {
        // A throwing handler gets an error reply with its message and null details here, while
        // Flutter's MethodChannel also sends the stack trace.
        reply.reply(Arrays.asList("error", e.getMessage(), null));
      }
    });
  }

  static Result replyingResult(BinaryMessenger.BinaryReply reply) {
    return new Result() {
      @Override public void success(Object result) { reply.reply(Collections.singletonList(result)); }
      @Override public void error(String code, String message, Object details) {
        reply.reply(Arrays.asList(code, message, details));
      }
      @Override public void notImplemented() { reply.reply(null); }
    };
  }

  static void deliver(Object reply, Result callback) {
    List<?> envelope = (List<?>) reply;
    if (envelope == null) callback.notImplemented();
    else if (envelope.size() == 1) callback.success(envelope.get(0));
    else callback.error((String) envelope.get(0), (String) envelope.get(1), envelope.get(2));
  }

  public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }
}
