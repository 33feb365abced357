/*
 * Stand-in for the Flutter embedding's BinaryMessenger (no Flutter jars are served here). Messages
 * pass in-process as plain objects, with no codec.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
  /** Sends a message to the handler the other side set for the channel. */
  void send(String channel, Object message, BinaryReply callback);

  /** Sets, or with null clears, this side's handler for the channel. */
  void setMessageHandler(String channel, BinaryMessageHandler handler);

  interface BinaryMessageHandler {
    void onMessage(Object message, BinaryReply reply);
  }

  /** A reply of null means that nobody handled the message. */
  interface BinaryReply {
    void reply(Object reply);
  }
}
