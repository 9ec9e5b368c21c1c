/*
 * Drives MainActivity under Robolectric and prints what happens rather than asserting it, steered
 * by the comma-separated system properties "calls", "extensions" and "picks". It prints the
 * permission asked for at start, then sends each named method over the channel with the extensions
 * list and prints the answer. After each open_file call it answers successive pickers with the
 * picks and prints any new toast and whether a picker is still waiting. It borrows CHANNEL and
 * addStorageProvider from MainActivityTest and relies on FlutterView.send calling the handler
 * before it returns.
 */
package com.dorvino.viewwave;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Starts ViewWave and plays the Dart side and the user's pick, as the README says. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityExample {

    @Test
    public void run() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(activity);
        System.out.println("asked at start for: "
                + Arrays.toString(shadow.getLastRequestedPermission().requestedPermissions));
        // Drops the permission prompt's intent so the first getNextStartedActivity below returns
        // the file picker.
        shadow.clearNextStartedActivities();
        // Without this provider, storage-document URIs from the picks cannot be turned into file
        // paths.
        MainActivityTest.addStorageProvider(activity);

        // An unset property still yields one element: "".split(",") gives [""], so the list holds
        // one empty string rather than being empty.
        final ArrayList<String> extensions =
                new ArrayList<>(Arrays.asList(System.getProperty("extensions", "").split(",")));
        for (final String method : System.getProperty("calls", "").split(",")) {
            activity.getFlutterView().send(MainActivityTest.CHANNEL,
                    new MethodCall(method, Collections.singletonMap("COMTRADE_FILES_EXTENSIONS", extensions)),
                    new MethodChannel.Result() {
                        @Override
                        public void success(Object result) {
                            System.out.println(method + ": " + result);
                        }

                        @Override
                        public void notImplemented() {
                            System.out.println(method + ": not implemented");
                        }
                    });
            if (!method.equals("open_file")) continue;
            // With "picks" unset this loops once with the empty string, which is not "cancel" and
            // so is sent as an empty URI.
            for (String pick : System.getProperty("picks", "").split(",")) {
                final Intent picker = shadow.getNextStartedActivity();
                // Leftover picks are skipped once no picker is waiting, for example after a
                // matching pick or a cancel.
                if (picker == null) break;
                System.out.println("picked: " + pick);
                // The count is taken before answering, so only a toast raised by this pick is
                // printed.
                final int toasts = ShadowToast.shownToastCount();
                if (pick.equals("cancel")) shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
                else shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(pick)));
                if (ShadowToast.shownToastCount() > toasts)
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                System.out.println("picker opened again: " + (shadow.peekNextStartedActivity() != null));
            }
        }
    }
}
