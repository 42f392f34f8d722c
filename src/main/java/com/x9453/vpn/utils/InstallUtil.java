/*
 * Turns a file into a content uri and starts a viewing intent for it as an apk.
 */
package com.x9453.vpn.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded apk to the system installer, through the FileProvider that the manifest
 * declares.
 */
public class InstallUtil {
    private final Context context;

    public InstallUtil(Context context) {
        this.context = context;
    }

    public void openFile(File file) {
        // The authority must match the provider in the manifest, and the file must lie under a
        // path it exposes, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content uri; NEW_TASK lets a context that is
        // not an Activity start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
