/* Stand-in for the Flutter embedding's TextureRegistry; only its type is named here. */
package io.flutter.view;

public interface TextureRegistry {}
