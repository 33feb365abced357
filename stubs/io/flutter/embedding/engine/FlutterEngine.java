/* Stand-in for the Flutter engine: no Dart VM or renderer, only its in-process messenger. */
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();

  public FlutterEngine(Context context) {}

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }
}
