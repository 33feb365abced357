/*
 * Stand-in for the Flutter engine's DartExecutor: the platform side's messenger. Its peer,
 * getDartSide(), is the messenger through which a caller plays the Dart program; each side's send
 * reaches the handlers that the other side set. As in Flutter, messages to a Dart channel that has
 * no handler yet wait until one is set; a platform channel without a handler replies null.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
  private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
  private final Map<String, List<Object[]>> waiting = new HashMap<>();
  private final DartExecutor peer;
  private final boolean dartSide;

  public DartExecutor() {
    peer = new DartExecutor(this);
    dartSide = false;
  }

  private DartExecutor(DartExecutor peer) {
    this.peer = peer;
    dartSide = true;
  }

  public BinaryMessenger getDartSide() {
    return peer;
  }

  @Override
  public void send(String channel, Object message, BinaryReply callback) {
    BinaryReply reply = callback != null ? callback : ignored -> {};
    BinaryMessageHandler handler = peer.handlers.get(channel);
    if (handler != null) handler.onMessage(message, reply);
    else if (peer.dartSide) peer.waiting.computeIfAbsent(channel, k -> new ArrayList<>()).add(new Object[] {message, reply});
    else reply.reply(null);
  }

  @Override
  public void setMessageHandler(String channel, BinaryMessageHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
      return;
    }
    handlers.put(channel, handler);
    List<Object[]> queued = waiting.remove(channel);
    if (queued != null) for (Object[] m : queued) handler.onMessage(m[0], (BinaryReply) m[1]);
  }
}
