/*
 * Shows the signed-in account's name, phone number and photo over a screenshot supplied by the
 * caller, with a back button and an exit button. Exit asks for confirmation through
 * AproveExitDialog. On yes, it clears the stored phone number and the debug-session flag, then
 * logs out of TDLib. When the logout answers, it stops the message worker, schedules
 * SplashActivity through AlarmManager and ends the process. The profile comes from a GetMe request
 * sent in the constructor, whose callbacks fill the views on the UI thread, downloading the large
 * profile photo first when needed.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.activities.SplashActivity;
import net.ralsadex.telegramwatch.utils.Servicer;
import net.ralsadex.telegramwatch.utils.SharedPreferencesHelper;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class ExitDialog extends Dialog {


    /**
     * Filled asynchronously by the GetMe callback; until then they keep the layout's content, and
     * the avatar keeps the theme's placeholder.
     */
    private final TextView name;
    private final TextView number;
    private final RoundedImageView avatar;

    /**
     * Set from the GetMe result; the photo download later writes the local file path into it.
     */
    private TdApi.User me;

    public ExitDialog(Activity activity, Bitmap topActivityScreenshot) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), topActivityScreenshot));
        setContentView(R.layout.exit_dialog);

        SharedPreferences pr = activity.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE);
        String modeKey = pr.getString("THEME_MODE", "DEFAULT");
        ThemeUtils.Mode mode = ThemeUtils.Mode.valueOf(modeKey);
        Theme theme = ThemeUtils.getTheme(mode);

        avatar = findViewById(R.id.profilePhoto);
        avatar.setImageResource(theme.profileImage);

        ImageView backButton = findViewById(R.id.backButton);
        backButton.setImageResource(theme.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        findViewById(R.id.exitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AproveExitDialog(getContext(), new YesNoDialog.iYesNoDialogLisener() {
                    @Override
                    public void yes() {
                        activity.getSharedPreferences("phone", Context.MODE_PRIVATE).edit().putString("number", "").apply();
                        new SharedPreferencesHelper(getContext()).setCustomValue("IS_DEBUG_SESSION", false);
                        // The restart runs on any logout result, errors included; null is passed
                        // as the exception handler.
                        App.client.send(new TdApi.LogOut(), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The Handler is created inside runOnUiThread, so it binds
                                        // to the main looper, and it waits 300 ms before the
                                        // restart steps.
                                        Handler handle = new Handler();
                                        handle.postDelayed(() -> {
                                            Servicer.StopMsgWorker();
                                            Intent mStartActivity = new Intent(activity, SplashActivity.class);
                                            int mPendingIntentId = 123456;
                                            // FLAG_CANCEL_CURRENT cancels any earlier pending
                                            // intent with request code 123456 before creating this
                                            // one.
                                            PendingIntent mPendingIntent = PendingIntent.getActivity(activity, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                                            AlarmManager mgr = (AlarmManager)(activity).getSystemService(Context.ALARM_SERVICE);
                                            // RTC uses wall-clock time and does not wake the
                                            // device. The alarm fires 100 ms later, after
                                            // System.exit has ended this process, so
                                            // SplashActivity starts in a new process.
                                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                                            System.exit(0);
                                        },300);

                                    }
                                });
                            }
                        }, null);
                    }

                    @Override
                    public void no() {
                    }
                }).show();
            }
        });

        name = findViewById(R.id.profileName);
        number = findViewById(R.id.profileNumber);

        App.client.send(new TdApi.GetMe(), new Client.ResultHandler() {
            @Override
            public void onResult(TdApi.Object object) {
                if (object instanceof TdApi.User) {
                    me = ((TdApi.User) object);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the last name is empty the joining space stays, so "Ann" and ""
                            // give "Ann ".
                            name.setText(me.firstName + " " + me.lastName);
                            // A char plus a String concatenates, so "123" becomes "+123" while
                            // "+123" is left unchanged.
                            number.setText(me.phoneNumber.startsWith("+") ? me.phoneNumber : '+' + me.phoneNumber);
                        }
                    });
                    // An empty local path means the big photo is not on disk yet, so its remote id
                    // is resolved to a file id and that file is downloaded. Without any profile
                    // photo, neither branch runs and the placeholder stays.
                    if (me.profilePhoto != null && me.profilePhoto.big.local.path.isEmpty()) {
                        App.client.send(new TdApi.GetRemoteFile(me.profilePhoto.big.remote.id, null), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                if (object instanceof TdApi.File) {
                                    TdApi.File file = ((TdApi.File) object);
                                    // Priority 10, offset 0, limit 0, synchronous true: the
                                    // callback comes only after the download has ended, so its
                                    // path can be loaded straight away.
                                    App.client.send(new TdApi.DownloadFile(file.id, 10, 0, 0, true), new Client.ResultHandler() {
                                        @Override
                                        public void onResult(TdApi.Object object) {
                                            if (object instanceof TdApi.File) {
                                                TdApi.File file = ((TdApi.File) object);
                                                // The path is written back into me, and the Glide
                                                // call on the UI thread reads it from there.
                                                me.profilePhoto.big.local.path = file.local.path;
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Glide.with(activity).load(me.profilePhoto.big.local.path).into(avatar);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else if (me.profilePhoto != null && !me.profilePhoto.big.local.path.isEmpty()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(activity).load(me.profilePhoto.big.local.path).into(avatar);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sets the full-screen size again each time the dialog starts, on top of the size given in the
     * constructor.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }
}
