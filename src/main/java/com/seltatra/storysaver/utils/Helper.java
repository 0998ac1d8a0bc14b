/*
 * Static utilities the screens share: string preferences kept in one private file named after the
 * package, a connectivity check made before each network task, toasts, and an asynchronous
 * download. download returns at once. An AsyncTask copies the URL's bytes into a timestamped file
 * in a public folder, and a toast on the main thread reports the outcome.
 */
package com.seltatra.storysaver.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Preferences, network state, toasts and the story download shared by the screens.
 */
public class Helper {

    /**
     * Returns "" when the key was never set.
     */
    public static String getStringPreference(Context context, String key) {
        // All keys share this one file, so "sessionid", "userid", "csrf", "cooki" and "value" sit
        // side by side.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * The value comes first, then the key.
     */
    public static void setStringPreference(Context context, String value, String key) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean isNetwork(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // False both when there is no active network and when one exists but is not connected; the
        // tests go offline by setting the active network to null.
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * Saves the file at url, off the main thread, into the public folder dir
     * (Environment.DIRECTORY_PICTURES for an image, DIRECTORY_MOVIES for a video) under a name
     * made from username, and says in a toast where it went or that it failed.
     */
    public static void download(final Context context, final String url, final String username, final String dir) {
        new AsyncTask<String, String, File>() {
            @Override
            protected File doInBackground(String... args) {
                File folder = Environment.getExternalStoragePublicDirectory(dir);
                String extension = dir.equals(Environment.DIRECTORY_MOVIES) ? ".mp4" : ".jpg";
                // The name is username, underscore, current milliseconds and extension, for
                // example bob.travels_123.jpg, so repeated saves get distinct names.
                File file = new File(folder, username + "_" + System.currentTimeMillis() + extension);
                try (InputStream in = new URL(url).openStream()) {
                    // The folder is made only after the URL has opened; if it still does not
                    // exist, FileOutputStream throws and the download counts as failed.
                    folder.mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    return file;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Removes any partial file, so a failed download leaves nothing behind.
                    file.delete();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                showToast(context, file == null ? "Download failed" : "Saved to " + file.getPath(), Toast.LENGTH_LONG);
            }
        }.execute();
    }
}
