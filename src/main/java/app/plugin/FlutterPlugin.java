/*
 * Defines the callbacks a plugin receives when it is attached to and detached from an engine,
 * together with the binding object passed to both. The binding gives the plugin the application
 * context, the message channel, the platform view registry, the engine itself and an asset lookup.
 * AssetLookup maps an asset name to a lookup key.
 */
package app.plugin;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);
    void onDetachedFromEngine(FlutterPluginBinding binding);

    /**
     * Every field is final and assigned once in the constructor; each getter returns the same
     * reference it was given, including null if null was passed.
     */
    class FlutterPluginBinding {
        private final Context context;
        private final BinaryMessenger binaryMessenger;
        private final AssetLookup flutterAssets;
        private final FlutterEngine flutterEngine;
        private final PlatformViewRegistry platformViewRegistry;
        private final TextureRegistry textureRegistry;
        private final FlutterEngineGroup engineGroup;

        /**
         * The parameter order differs from the field order, so callers must pass the arguments in
         * the order listed here, not in the order of the fields.
         */
        public FlutterPluginBinding(
                Context context,
                FlutterEngine flutterEngine,
                BinaryMessenger binaryMessenger,
                TextureRegistry textureRegistry,
                PlatformViewRegistry platformViewRegistry,
                AssetLookup flutterAssets,
                FlutterEngineGroup engineGroup
        ) {
            this.context = context;
            this.flutterEngine = flutterEngine;
            this.binaryMessenger = binaryMessenger;
            this.textureRegistry = textureRegistry;
            this.platformViewRegistry = platformViewRegistry;
            this.flutterAssets = flutterAssets;
            this.engineGroup = engineGroup;
        }

        public Context getApplicationContext() {
            return context;
        }

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }

        public AssetLookup getFlutterAssets() {
            return flutterAssets;
        }

        /**
         * Deprecated, but it still returns the engine that was passed to the constructor.
         */
        @Deprecated
        public FlutterEngine getFlutterEngine() {
            return flutterEngine;
        }

        public PlatformViewRegistry getPlatformViewRegistry() {
            return platformViewRegistry;
        }
    }

    interface AssetLookup {
        String lookupKey(String asset);
    }
}
