/*
 * Hosts the Flutter view and answers its platform-channel calls for directories, the version name
 * and file picking. An open_file call stores its reply and extension list, then launches the
 * document picker. onActivityResult later answers that stored reply with a path, or with null on
 * cancel. A wrong file type shows a toast and relaunches the picker.
 */
package com.dorvino.viewwave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.ArrayList;

public class MainActivity extends FlutterActivity {

    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Tags picker launches so that onActivityResult handles only their results.
     */
    private static final int READ_REQUEST_CODE = 13;
    /**
     * These method names are compared against call.method in the channel handler; any other name
     * gets notImplemented.
     */
    private static final String GET_STORAGE_DIR_METHOD_NAME = "get_storage_dir";
    private static final String GET_APP_DIR_METHOD_NAME = "get_app_dir";
    private static final String GET_VERSION_NAME_METHOD_NAME = "get_version_name";
    private static final String OPEN_FILE_METHOD_NAME = "open_file";

    private static final String PLATFORM_CHANNEL = "com.dorvino.viewwave/app_platform_channel";

    /**
     * Argument key under which open_file passes the list of accepted extensions.
     */
    private static final String COMTRADE_FILES_EXTENSIONS = "COMTRADE_FILES_EXTENSIONS";

    /**
     * Reply held from an open_file call until the picker returns; each new open_file call replaces
     * it.
     */
    private MethodChannel.Result channelResult;
    /**
     * Read both for the extension check and to build the toast text.
     */
    private ArrayList<String> comtradeFilesExtensions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!hasPermissions()) {
            requestPerms();
        }

        // Computed once here and captured by the handler, so every get_version_name call returns
        // the same string.
        final String versionName = getVersionName(this);

        new MethodChannel(getFlutterView(), PLATFORM_CHANNEL).setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                        if (call.method.equals(GET_STORAGE_DIR_METHOD_NAME)) {
                            result.success(Environment.getExternalStorageDirectory().getAbsolutePath());
                        } else if (call.method.equals(GET_APP_DIR_METHOD_NAME)) {
                            result.success(getCacheDir().getAbsolutePath());
                        } else if (call.method.equals(GET_VERSION_NAME_METHOD_NAME)) {
                            result.success(versionName);
                        } else if (call.method.equals(OPEN_FILE_METHOD_NAME)) {
                            // The reply is not answered here; onActivityResult answers it after
                            // the user picks or cancels.
                            channelResult = result;
                            comtradeFilesExtensions = call.argument(COMTRADE_FILES_EXTENSIONS);
                            openFile();
                        } else {
                            result.notImplemented();
                        }
                    }
                }
        );

        GeneratedPluginRegistrant.registerWith(this);
    }

    /**
     * Returns false at the first permission that is not granted; the list holds only write access
     * to external storage.
     */
    private boolean hasPermissions() {
        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        for (String permission : PERMISSIONS) {
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Below Android M nothing is requested at runtime, because install-time grants apply there.
     */
    private void requestPerms() {
        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    private String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {


        // Other request codes are ignored; a cancelled pick answers null.
        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                final Uri uri = resultData.getData();

                // With extensions [".cfg"], a picked URI ending in ".CFG" passes. The path can
                // still be null when the URI is not an external-storage document, and Flutter then
                // receives null.
                if (ComtradeUriHandler.checkUriExtension(uri, comtradeFilesExtensions)) {
                    final String path = ComtradeUriHandler.getPathFromUri(this, uri);
                    channelResult.success(path);

                } else {
                    // Wrong file type: tell the user which extensions are accepted and ask again
                    final String toastMessageBegin = "Choose ";
                    // With [".cfg", ".dat"] the message becomes "Choose  /.cfg /.dat file.", with
                    // a doubled space after "Choose".
                    String toastMessageMiddle = "";
                    final String toastMessageEnd = " file.";
                    for (String fileExtension: comtradeFilesExtensions)
                        toastMessageMiddle += " /" + fileExtension;

                    Toast.makeText(
                            getApplicationContext(),
                            toastMessageBegin + toastMessageMiddle + toastMessageEnd,
                            Toast.LENGTH_SHORT
                    ).show();

                    // The picker reopens and the stored result stays unanswered until an accepted
                    // file is chosen or the pick is cancelled.
                    openFile();
                }
            }
        } else if (requestCode == READ_REQUEST_CODE) {
            channelResult.success(null);
        }
    }

    /**
     * Any MIME type is allowed, so filtering by extension happens only after a file is chosen, in
     * onActivityResult.
     */
    private void openFile() {
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        startActivityForResult(intent, READ_REQUEST_CODE);
    }
}
