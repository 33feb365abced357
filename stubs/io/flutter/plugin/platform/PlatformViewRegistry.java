/* Stand-in for the Flutter embedding's PlatformViewRegistry; only its type is named here. */
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {}
