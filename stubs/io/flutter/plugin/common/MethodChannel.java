// Stand-in for Flutter's method channel: a named channel on the Flutter view.
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

public class MethodChannel {

    private final FlutterView view;
    private final String name;

    public MethodChannel(FlutterView view, String name) {
        this.view = view;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        view.setMethodCallHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * No error method, unlike Flutter's Result.
     */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
