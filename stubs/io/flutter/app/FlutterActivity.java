// Stand-in for Flutter's engine, which no registry here serves: an Activity holding the Flutter view
// that the Dart side talks through. It runs no Dart and draws nothing.
package io.flutter.app;

import android.app.Activity;

import io.flutter.view.FlutterView;

public class FlutterActivity extends Activity {

    private final FlutterView flutterView = new FlutterView();

    public FlutterView getFlutterView() {
        return flutterView;
    }
}
