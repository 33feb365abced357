/*
 * Stand-in for the Flutter embedding's FlutterActivity: it makes a FlutterEngine in onCreate and
 * hands it to configureFlutterEngine. No Flutter UI is drawn.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
  private FlutterEngine flutterEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    flutterEngine = new FlutterEngine(this);
    configureFlutterEngine(flutterEngine);
  }

  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }

  public void configureFlutterEngine(FlutterEngine flutterEngine) {}
}
