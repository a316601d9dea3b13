/*
 * Starts an AsyncTask that downloads the update APK in the background to update.apk in the app's
 * external files directory. Back on the UI thread, it turns the result code into listener calls
 * and launches the package installer with an ACTION_VIEW intent. HttpsConnectionServicer receives
 * the task and the listener for the download itself. This class reports only the download error
 * and the install start, finish or error.
 */
package net.ralsadex.telegramwatch.utils.installer;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

import net.ralsadex.telegramwatch.utils.HttpsConnectionServicer;

/**
 * Downloads the APK of an app update with progress, then hands it to the system installer.
 */
public class Installer {

    public interface iDownloadAndInstallLisener {
        void onDownloadPart(int percent);

        void onDownloadError();

        void onDownloadComplete();

        void onInstallStart();

        void onInstallFinish();

        void onInstallError();
    }

    /**
     * Passes the application context, so the running task holds no reference to an activity.
     * Returns the started task so the caller can keep or cancel it.
     */
    public DownloadApkTask installAPK(LoaderManager loaderManager, Context context, String url, iDownloadAndInstallLisener lisener) {
        DownloadApkTask task = new DownloadApkTask(context.getApplicationContext(), url, lisener);
        task.execute();
        return task;
    }

    public static class DownloadApkTask extends AsyncTask<Void, Void, Integer> {
        private final Context context;
        private final String url;
        private final iDownloadAndInstallLisener lisener;
        private final File apk;

        DownloadApkTask(Context context, String url, iDownloadAndInstallLisener lisener) {
            this.context = context;
            this.url = url;
            this.lisener = lisener;
            // The fixed file name means each download overwrites the previous one.
            this.apk = new File(context.getExternalFilesDir(null), "update.apk");
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return new HttpsConnectionServicer().downloadApk(context, this, url, apk.getPath(), lisener);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Any result other than 0 counts as a failed download, and the installer is not
            // started.
            if (result != 0) {
                lisener.onDownloadError();
                return;
            }
            lisener.onInstallStart();
            try {
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apk)
                        : Uri.fromFile(apk);
                // NEW_TASK is required because an application context starts the activity.
                // READ_URI_PERMISSION lets the installer open the content URI.
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri, "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
                // Signals that the intent was handed over, not that installation has completed.
                lisener.onInstallFinish();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception here becomes onInstallError, for example no matching provider or
                // no activity for the intent.
                lisener.onInstallError();
            }
        }
    }
}
