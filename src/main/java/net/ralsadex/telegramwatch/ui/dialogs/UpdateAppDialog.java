/*
 * Offers an app update in a full-screen dialog: the user can skip it (reported to the caller),
 * start downloading and installing the APK from the settings link, or cancel a running download.
 * The isStartUpdate flag marks a download in progress. It gates progress text and blocks the back
 * button, and it is set when Update is tapped and cleared by Cancel or by a download or install
 * error. Installer callbacks switch to the UI thread before touching views. A full wake lock is
 * held from onStart to onStop.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.utils.installer.Installer;
import net.ralsadex.telegramwatch.utils.installer.pojo.KgUpdateSettings;

public class UpdateAppDialog extends Dialog {
    private TextView btnUpdate, btnSkip, btnCancel, text;
    iUpdateDialogClick listener;
    Activity activity;
    Context context;
    KgUpdateSettings setting;
    private ThemeUtils.Mode mode;
    /**
     * True from an Update tap until Cancel or an error callback. While true, back presses are
     * ignored and progress updates may change the button label.
     */
    boolean isStartUpdate = false;
    /**
     * Null until Update is first tapped, and replaced on each later tap.
     */
    Installer.DownloadApkTask task;
    PowerManager.WakeLock wakeLock;

    public UpdateAppDialog(Context context, Activity activity, KgUpdateSettings setting, iUpdateDialogClick listener) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.setting = setting;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(R.color.white);
        setContentView(R.layout.update_app_dialog);

        initVew();
        SharedPreferences prefs  = context.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE);
        mode = ThemeUtils.Mode.valueOf(prefs.getString("THEME_MODE", "DEFAULT"));
        // The format string receives the newest version taken from the update settings.
        text.setText(this.context.getResources().getString(R.string.update_dialog_text, setting.getLastKgVersion()));

        String version = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The caller is told about the skip before the dialog closes.
        btnSkip.setOnClickListener((View v) -> {
            listener.onSkipClick();
            UpdateAppDialog.this.dismiss();
        });

        // Cancels the download task with interruption allowed and restores the idle state of the
        // buttons. The flag is cleared first so late progress callbacks stop changing the label.
        btnCancel.setOnClickListener((View v) -> {
            isStartUpdate = false;
            task.cancel(true);
            btnUpdate.setEnabled(true);
            btnSkip.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
            btnUpdate.setText(UpdateAppDialog.this.context.getResources().getString(R.string.update_now));

        });

        // Disables Update and swaps Skip for Cancel while the Installer downloads the APK, using
        // the activity's loader manager.
        btnUpdate.setOnClickListener((View v) -> {
            btnUpdate.setEnabled(false);
            btnSkip.setVisibility(View.GONE);
            btnCancel.setVisibility(View.VISIBLE);
            isStartUpdate = true;
            task = new Installer().installAPK(activity.getLoaderManager(), UpdateAppDialog.this.context, setting.getLink(), new Installer.iDownloadAndInstallLisener() {
                @Override
                public void onDownloadPart(final int val) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("ArtTest", val+"%");
                            // Checked because progress can still arrive after Cancel, and it must
                            // not overwrite the restored "update now" label.
                            if(isStartUpdate)
                                btnUpdate.setText(val+"%");
                        }
                    });
                }

                @Override
                public void onDownloadError() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isStartUpdate = false;
                            btnUpdate.setEnabled(true);
                            btnSkip.setVisibility(View.VISIBLE);
                            btnCancel.setVisibility(View.GONE);
                            btnUpdate.setText(UpdateAppDialog.this.context.getResources().getString(R.string.download_error));

                        }
                    });
                }

                // Does nothing, so the label keeps the last percentage until onInstallStart
                // changes it.
                @Override
                public void onDownloadComplete() {

                }

                @Override
                public void onInstallStart() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnUpdate.setText(UpdateAppDialog.this.context.getResources().getString(R.string.install_start));
                        }
                    });
                }

                @Override
                public void onInstallFinish() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnUpdate.setText(UpdateAppDialog.this.context.getResources().getString(R.string.install_end));
                        }
                    });
                }

                @Override
                public void onInstallError() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isStartUpdate = false;
                            btnUpdate.setEnabled(true);
                            btnSkip.setVisibility(View.VISIBLE);
                            btnCancel.setVisibility(View.GONE);
                            btnUpdate.setText(UpdateAppDialog.this.context.getResources().getString(R.string.install_error));
                        }
                    });
                }
            });
        });

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and CPU on. It is acquired with no timeout in onStart,
        // while the dialog shows, and released in onStop
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "wakeLock");
    }

    @Override
    protected void onStop() {
        super.onStop();

        wakeLock.release();
    }

    void initVew() {
        btnUpdate = findViewById(R.id.btn_update);
        btnSkip = findViewById(R.id.btn_skip);
        btnCancel = findViewById(R.id.btn_cancel);
        text = findViewById(R.id.textView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Acquired without a timeout, so it is held until onStop releases it.
        wakeLock.acquire();
    }

    @Override
    public void onBackPressed() {
        // While a download is running, back presses are swallowed and the dialog stays open.
        if(!isStartUpdate) {
            super.onBackPressed();
        }
    }

    public interface iUpdateDialogClick {
        void onSkipClick();
    }
}
