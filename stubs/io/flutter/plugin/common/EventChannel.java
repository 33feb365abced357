/*
 * Stand-in for the Flutter embedding's EventChannel. The listening side sends the calls "listen"
 * and "cancel"; events come back as MethodChannel replies do, and null ends the stream.
 */
package io.flutter.plugin.common;

public final class EventChannel {
  private final BinaryMessenger messenger;
  private final String name;

  public EventChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setStreamHandler(StreamHandler handler) {
    messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
      MethodCall call = (MethodCall) message;
      if ("listen".equals(call.method)) {
        MethodChannel.Result out = MethodChannel.replyingResult(event -> messenger.send(name, event, null));
        // A second listen does not cancel the first here, unlike Flutter, which calls onCancel on
        // the old stream first.
        handler.onListen(call.arguments, new EventSink() {
          @Override public void success(Object event) { out.success(event); }
          @Override public void error(String code, String msg, Object details) { out.error(code, msg, details); }
          @Override public void endOfStream() { out.notImplemented(); }
        });
      } else {
        // Any call other than listen counts as cancel here, even with no stream active, where
        // Flutter replies with an error.
        handler.onCancel(call.arguments);
      }
      reply.reply(java.util.Collections.singletonList(null));
    });
  }

  /** The listening side: starts the stream with arguments and hands its events to sink. */
  public void listen(Object arguments, EventSink sink) {
    messenger.setMessageHandler(name, (event, reply) -> MethodChannel.deliver(event, new MethodChannel.Result() {
      @Override public void success(Object result) { sink.success(result); }
      @Override public void error(String code, String msg, Object details) { sink.error(code, msg, details); }
      @Override public void notImplemented() { sink.endOfStream(); }
    }));
    messenger.send(name, new MethodCall("listen", arguments), null);
  }

  public void cancel(Object arguments) {
    messenger.setMessageHandler(name, null);
    messenger.send(name, new MethodCall("cancel", arguments), null);
  }

  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }

  public interface EventSink {
    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void endOfStream();
  }
}
