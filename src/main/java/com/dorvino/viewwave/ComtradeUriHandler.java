/*
 * Turns a picked document URI into a filesystem path, and tests whether a URI ends with an
 * accepted extension. Only external-storage document URIs on KitKat or later yield a path; any
 * other URI gives null.
 */
package com.dorvino.viewwave;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;

public abstract class ComtradeUriHandler {

    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";
    private static final String DIRS_PATH_SEPARATOR = File.separator;

    @Nullable
    public static String getPathFromUri(final Context context, final Uri uri) {
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        final String filePath;

        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)
                && EXTERNAL_STORAGE_AUTHORITY.equals(uri.getAuthority())) {

            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            final String type = split[0];

            // Primary storage maps under the external storage directory: "primary:Download/a.cfg"
            // becomes that directory plus "/Download/a.cfg", and a bare "primary" gives the
            // directory itself.
            if ("primary".equalsIgnoreCase(type)) {

                if (split.length > 1)
                    filePath = Environment.getExternalStorageDirectory()
                            + DIRS_PATH_SEPARATOR + split[1];
                else {
                    filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            } else {
                // For example, "ABCD-1234:x/a.cfg" becomes "/storage/ABCD-1234/x/a.cfg".
                filePath = DIRS_PATH_SEPARATOR + "storage" + DIRS_PATH_SEPARATOR
                        + docId.replace(":", DIRS_PATH_SEPARATOR);
            }
        } else filePath = null;

        return filePath;
    }

    /**
     * Only the URI string is lowercased, so extensions must be given in lower case: ".cfg" matches
     * "…/A.CFG", but ".CFG" matches nothing. The first matching suffix returns true, and an empty
     * list returns false.
     */
    public static boolean checkUriExtension(Uri uri, ArrayList<String> extensions) {
        final String lowerCaseUriString = uri.toString().toLowerCase();
        for (String extension : extensions) {
            if (lowerCaseUriString.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

}
