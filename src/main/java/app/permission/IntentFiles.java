/*
 * Turns a VIEW intent into a file path the app can open. A content URI is copied into the app
 * cache directory under its display name, or under a timestamp plus .txt when no usable name
 * exists, and the file-scheme path of the copy is returned. A file URI is returned as its decoded
 * string. Any other action or scheme, missing data, or exception yields null, and a denied read
 * permission also brings up an information dialog.
 */
package app.permission;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.core.AppLog;
import app.core.DateUtil;

import app.io.FileJob;

import app.storage.FileHandle;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;

public class IntentFiles {
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public static String getFilePathFromIntent(Intent intent) {
    final String action = intent.getAction();
    if (action == null || !action.equals("android.intent.action.VIEW")) {
      return null;
    }

    Uri data = intent.getData();
    if (data == null) {
      return null;
    }

    // Clearing the data makes any later call with this same intent return null at the data check,
    // so one intent is handled only once.
    intent.setData(null);

    // Starts at 0, which equals PERMISSION_GRANTED, so the dialog in the catch block shows only
    // when the check below ran and reported denied.
    int checkCallingOrSelfUriPermission = 0;
    try {
      // Build the new file path
      String path = MIDlet.context.getCacheDir().getAbsolutePath().toString();
      final String scheme = data.getScheme();
      if ("content".equals(scheme)) {
        checkCallingOrSelfUriPermission =
            MIDlet.context.checkCallingOrSelfUriPermission(data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final ContentResolver resolver = MIDlet.context.getContentResolver();
        String name = "";
        final Cursor cursor = resolver.query(data, null, null, null, null);
        if (cursor != null) {
          try {
          cursor.moveToFirst();

          // Try to find the 'DISPLAY_NAME' column
          int index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
          if (index >= 0) {
            // Keeps only the last path segment of the decoded name, so docs/report.pdf becomes
            // report.pdf and the copy lands directly in the cache directory.
            name = fileNameOf(Uri.decode(cursor.getString(index)));
          }
          } finally {
            cursor.close();
          }
        }
        // If DISPLAY_NAME was empty, create a file
        // with the date as name.
        if (name == null || name.length() == 0) {
          name = IntentFiles.createTimestamp() + ".txt";
        }
        path = FileJob.joinPath(path, name);
        path = FileHandle.withFileScheme(path);

        // Store the file
        final InputStream in = resolver.openInputStream(data);
        // The copy reads from the resolver stream opened above and ignores the job's own input
        // parameter.
        FileJob job = new FileJob(path, 3) {
          @Override
          protected void processStreams(InputStream i, OutputStream o, Object baton) {
            FileJob.copyStream(in, o);
          }
        };
        job.execute();

        return path;
      } else if ("file".equals(scheme)) {
        return Uri.decode(data.toString());
      }
    } catch (final Exception ex) {
      AppLog.logErrorTrace("Error convertIntentToFile: ", ex);
      // Read access to the content URI was denied.
      if (checkCallingOrSelfUriPermission == PackageManager.PERMISSION_DENIED) {
        AlertDialog.Builder alert = new AlertDialog.Builder(MIDlet.getContext());
        String message = StringTable.urlRestrictionExit;
        alert
            .setMessage(message)
            .setTitle(StringTable.information)
            .setCancelable(true)
            .setNeutralButton(
                "OK",
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                })
            .show();
      }
    }
    return null;
  }

  /**
   * Returns the text after the last '/', or the whole string when there is none. The names . and
   * .. become empty so the caller falls back to a timestamp name, and null passes through.
   */
  private static String fileNameOf(String name) {
    if (name == null) {
      return null;
    }
    String base = name.substring(name.lastIndexOf('/') + 1);
    if (base.equals(".") || base.equals("..")) {
      return "";
    }
    return base;
  }

  /**
   * Each ':' in the DateUtil ISO date-time becomes '_', e.g. a time part 12:30:05 turns into
   * 12_30_05.
   */
  public static String createTimestamp() {
    // Replace ':' so the timestamp can be used in a file name.
    StringBuffer buffer = new StringBuffer(DateUtil.formatDateTimeIso(new Date()));
    for (int i = 0; i < buffer.length(); i++) {
      if (buffer.charAt(i) == ':') {
        buffer.setCharAt(i, '_');
      }
    }
    return buffer.toString();
  }
}
