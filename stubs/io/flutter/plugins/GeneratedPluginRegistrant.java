// Stand-in for the class Flutter's tool writes from pubspec.yaml: this project names no plugin, so it
// registers none.
package io.flutter.plugins;

import io.flutter.app.FlutterActivity;

public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterActivity activity) {
    }
}
