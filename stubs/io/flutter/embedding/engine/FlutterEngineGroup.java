/* Stand-in for the Flutter embedding's FlutterEngineGroup; only its type is named here. */
package io.flutter.embedding.engine;

public class FlutterEngineGroup {}
