/*
 * Answers a file request by resolving the named file under the app's configs directory, rejecting
 * names that escape it, and sending the caller a content URI for the file. The URI comes from the
 * app's FileProvider. Read and write access is granted to the caller's package, and the reply is a
 * broadcast limited to that package and to receivers holding the response permission.
 */
package com.welviro.slnkcontentprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class FileAccessRequestReceiver extends BroadcastReceiver {

    private static final String TAG = MethodHandles.lookup().lookupClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String fileName = intent.getStringExtra("fileName");
        String caller = intent.getStringExtra("caller");
        Log.d(TAG, "onReceive - fileName - " + fileName + ", caller - " + caller);
        File file = context.getFilesDir();
        File outputFlders = new File(file, "configs");
        File configFile = new File(outputFlders, fileName);
        // Example: "../shared_prefs/x" resolves outside configs and is dropped before any URI is
        // made.
        if (!isWithinDirectory(outputFlders, configFile)) {
            Log.w(TAG, "onReceive - fileName outside configs directory - " + fileName);
            return;
        }
        // The authority must match the FileProvider declared for this package.
        Uri fileUri = FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", configFile);
        Log.d(TAG, "onReceive - fileUri - " + fileUri + ", configFile - " + configFile +
                ", package - " + context.getPackageName());

        Intent responseIntent = new Intent("welviro.action.FILE_ACCESS_RESPONSE");
        responseIntent.setPackage(caller);
        responseIntent.putExtra("fileName", fileName);
        responseIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        responseIntent.setDataAndType(fileUri, context.getContentResolver().getType(fileUri));
        // Grant temporary read and write permission to the content URI
        context.grantUriPermission(caller, fileUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        context.sendBroadcast(responseIntent, "welviro.permission.FILE_ACCESS_RESPONSE");
    }

    private static boolean isWithinDirectory(File directory, File file) {
        try {
            // The trailing separator stops a sibling such as "configs2" from passing the prefix
            // check, and it makes the directory itself fail. An IOException counts as outside.
            String directoryPath = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(directoryPath);
        } catch (IOException e) {
            return false;
        }
    }
}
