/*
 * Tests MainActivity's platform channel and ComtradeUriHandler under Robolectric. Each test gets a
 * fresh activity from start(), sends a method with extensions cfg and dat through the FlutterView,
 * and collects every reply in answers. For open_file, pick() then answers the picker the activity
 * started, and the tests check the returned path, the toast and whether the picker reopens.
 * CHANNEL, addStorageProvider and storageDocument are package-visible so MainActivityExample can
 * reuse them.
 */
package com.dorvino.viewwave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * FlutterView.send looks the handler up by this exact string, so it must equal the name
     * MainActivity registers.
     */
    static final String CHANNEL = "com.dorvino.viewwave/app_platform_channel";
    static final String STORAGE_AUTHORITY = "com.android.externalstorage.documents";
    /**
     * Stored in answers for notImplemented, so one list holds both kinds of reply; a success
     * carrying this same string could not be told apart.
     */
    private static final String NOT_IMPLEMENTED = "not implemented";

    private MainActivity activity;
    private ShadowActivity shadow;
    /**
     * JUnit makes a new instance per test, so the list starts empty in every test.
     */
    private final List<Object> answers = new ArrayList<>();

    /** The device's external-storage documents provider. */
    static void addStorageProvider(Context context) {
        // Registers the storage authority as a provider answering
        // DocumentsContract.PROVIDER_INTERFACE, so package-manager queries for document providers
        // find it; pathFromUri shows a different authority gives null.
        final ResolveInfo info = new ResolveInfo();
        info.providerInfo = new ProviderInfo();
        info.providerInfo.authority = STORAGE_AUTHORITY;
        shadowOf(context.getPackageManager())
                .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
    }

    /**
     * For example "primary:Download/a.cfg" becomes a content URI that openFileAnswersPickedPath
     * expects to map to the storage directory plus "/Download/a.cfg".
     */
    static Uri storageDocument(String docId) {
        return DocumentsContract.buildDocumentUri(STORAGE_AUTHORITY, docId);
    }

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume, so its channel handler is in
        // place before any send.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        shadow.clearNextStartedActivities(); // the permission prompt, started before any picker
        addStorageProvider(activity);
    }

    private void send(String method) {
        activity.getFlutterView().send(CHANNEL,
                new MethodCall(method, Collections.singletonMap("COMTRADE_FILES_EXTENSIONS",
                        new ArrayList<>(Arrays.asList("cfg", "dat")))),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answers.add(result);
                    }

                    @Override
                    public void notImplemented() {
                        answers.add(NOT_IMPLEMENTED);
                    }
                });
    }

    /**
     * Exactly one reply is required, so a method that answers twice or never, such as open_file
     * awaiting a pick, fails here.
     */
    private Object answer(String method) {
        send(method);
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    /** False when no picker is open. */
    private boolean pick(int resultCode, Uri uri) {
        // getNextStartedActivity removes the intent from the queue, so each call consumes one
        // picker and a reopened picker shows up as a fresh intent.
        final Intent picker = shadow.getNextStartedActivity();
        if (picker == null) return false;
        // A cancel still sends an Intent, with null data.
        shadow.receiveResult(picker, resultCode, new Intent().setData(uri));
        return true;
    }

    @Test
    public void startAsksForStoragePermission() {
        assertArrayEquals(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadow.getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void getStorageDir() {
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                answer("get_storage_dir"));
    }

    @Test
    public void getAppDir() {
        assertEquals(activity.getCacheDir().getAbsolutePath(), answer("get_app_dir"));
    }

    @Test
    public void getVersionNameFromManifest() {
        assertEquals("1.0.0", answer("get_version_name"));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertEquals(NOT_IMPLEMENTED, answer("frobnicate"));
    }

    @Test
    public void openFileAnswersPickedPath() {
        send("open_file");
        final Intent picker = shadow.peekNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertTrue(picker.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("*/*", picker.getType());

        pick(Activity.RESULT_OK, storageDocument("primary:Download/a.cfg"));
        assertEquals(Arrays.asList(Environment.getExternalStorageDirectory() + "/Download/a.cfg"), answers);
    }

    @Test
    public void wrongExtensionReopensPickerAndCancelAnswersNull() {
        send("open_file");
        pick(Activity.RESULT_OK, storageDocument("primary:Download/a.txt"));
        // The exact text, double space included, is built from the cfg and dat extensions sent by
        // send().
        assertEquals("Choose  /cfg /dat file.", ShadowToast.getTextOfLatestToast());
        // A rejected pick sends no reply; the call stays open until a matching pick or a cancel.
        assertTrue(answers.isEmpty());

        // True here proves the picker reopened after the wrong extension.
        assertTrue(pick(Activity.RESULT_CANCELED, null));
        assertEquals(Collections.singletonList(null), answers);
        // After the cancel no picker is queued, so pick returns false and nothing more is
        // answered.
        assertFalse(pick(Activity.RESULT_OK, storageDocument("primary:Download/a.cfg")));
    }

    @Test
    public void pathFromUri() {
        // A volume id other than "primary" maps under /storage, a bare "primary" maps to the
        // storage root, and an unknown authority gives null.
        assertEquals("/storage/ABCD-1234/x/b.dat",
                ComtradeUriHandler.getPathFromUri(activity, storageDocument("ABCD-1234:x/b.dat")));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                ComtradeUriHandler.getPathFromUri(activity, storageDocument("primary")));
        assertNull(ComtradeUriHandler.getPathFromUri(activity,
                DocumentsContract.buildDocumentUri("com.example.documents", "primary:a.cfg")));
    }

    @Test
    public void extensionMatchesOnlyInLowerCase() {
        // "cfg" matches A.CFG but "CFG" does not, and an empty list matches nothing.
        final Uri uri = Uri.parse("content://x/A.CFG");
        assertTrue(ComtradeUriHandler.checkUriExtension(uri, new ArrayList<>(Arrays.asList("cfg"))));
        assertFalse(ComtradeUriHandler.checkUriExtension(uri, new ArrayList<>(Arrays.asList("CFG"))));
        assertFalse(ComtradeUriHandler.checkUriExtension(uri, new ArrayList<>()));
    }
}
