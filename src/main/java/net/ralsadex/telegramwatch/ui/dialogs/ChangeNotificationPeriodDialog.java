/*
 * A full-screen dialog, drawn over a blurred bitmap, that sets how often message notifications run
 * and whether they are turned on. The constructor looks up the views, applies the saved theme, and
 * marks the current choices: the radio button from "NOTIFICATION_PERIOD_TIME_2" and the checkbox
 * icon from "IS_NEED_NOTIFY". The four period rows store 15, 30, 60 or 0 minutes, where 0 stands
 * for the Never row. Every change is saved through SharedPreferencesHelper, and App.startMsgWorker
 * is called after each save.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.theme.ThemeUtils.Mode;
import net.ralsadex.telegramwatch.utils.SharedPreferencesHelper;

public class ChangeNotificationPeriodDialog extends Dialog {
    Context context;
    Activity activity;
    private ConstraintLayout background;
    /**
     * Clicks are handled on these rows; the radio buttons only show the stored choice.
     */
    LinearLayout btn15min, btn30min, btn60min, btnNever;
    RadioButton rb15min, rb30min, rb60min, rbNever;
    private Mode mode;
    private ImageView backButton;
    ImageView btnNotification;

    /**
     * This has to run after setContentView, because findViewById returns null until the layout is
     * set.
     */
    void initVew(){
        backButton = findViewById(R.id.buttonBack);
        background = findViewById(R.id.background);
        btn15min = findViewById(R.id.min_15);
        btn30min = findViewById(R.id.min_30);
        btn60min = findViewById(R.id.min_60);
        btnNever = findViewById(R.id.min_never);
        rb15min = findViewById(R.id.min_15_rb);
        rb30min = findViewById(R.id.min_30_rb);
        rb60min = findViewById(R.id.min_60_rb);
        rbNever = findViewById(R.id.min_never_rb);
        btnNotification = findViewById(R.id.btn_notification);
    }

    public ChangeNotificationPeriodDialog(Context context, Activity activity, Bitmap blurBitmap) {
        super(context);
        this.context = context;
        this.activity = activity;
        // requestWindowFeature has to come before setContentView; once content has been added,
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new BitmapDrawable(context.getResources(), blurBitmap));
        setContentView(R.layout.change_notification_period_dialog);

        initVew();

        // The theme mode is stored under the key "THEME_MODE" in a preferences file of the same
        // name, and defaults to DEFAULT. Mode.valueOf throws if the stored string names no mode.
        SharedPreferences sharedPref = context.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE);
        mode = Mode.valueOf(sharedPref.getString("THEME_MODE", "DEFAULT"));
        Theme theme = ThemeUtils.getTheme(mode);

        backButton.setImageResource(theme.backButton);
        backButton.setOnClickListener(view -> {
            cancel();
        });
        background.setBackgroundResource(theme.mainBackgroundColor);
        btn15min.setOnClickListener(view -> {
            onBtnClick(15);

        });
        btn30min.setOnClickListener(view -> {
            onBtnClick(30);

        });
        btn60min.setOnClickListener(view -> {
            onBtnClick(60);

        });
        btnNever.setOnClickListener(view -> {
            onBtnClick(0);

        });

        // When nothing has been stored yet, 15 is used, so the 15-minute row is checked the first
        // time the dialog opens.
        int value = new SharedPreferencesHelper(getContext()).getIntCustomValue("NOTIFICATION_PERIOD_TIME_2", 15);
        updateCheckBox(value);

        if (new SharedPreferencesHelper(this.context).getBooleanCustomValue("IS_NEED_NOTIFY", true)) {
            btnNotification.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_checkbox_on));
        } else {
            btnNotification.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_checkbox_off));
        }

        btnNotification.setOnClickListener(view -> {
            // The toggle reads the stored flag instead of the icon. For example, a stored true
            // switches the icon to off and saves false. The worker is restarted after the save.
            boolean needNotify = new SharedPreferencesHelper(this.context).getBooleanCustomValue("IS_NEED_NOTIFY", true);
            if (needNotify) {
                btnNotification.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_checkbox_off));
            } else {
                btnNotification.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_checkbox_on));
            }
            new SharedPreferencesHelper(this.context).setCustomValue("IS_NEED_NOTIFY", !needNotify);
            App.startMsgWorker(context);
        });
    }

    /**
     * The order is update the buttons, save the value, then start the worker, so the worker starts
     * only after the new value is stored.
     */
    void onBtnClick(int minute){
        updateCheckBox(minute);
        new SharedPreferencesHelper(getContext()).setCustomValue("NOTIFICATION_PERIOD_TIME_2", minute);
        App.startMsgWorker(context);
    }

    /**
     * A value other than 0, 15, 30 or 60, such as 45, matches no case, and every radio button
     * keeps its current state.
     */
    void updateCheckBox(int minute) {
        switch (minute){
            case 0:
                rbNever.setChecked(true);
                rb15min.setChecked(false);
                rb30min.setChecked(false);
                rb60min.setChecked(false);
                break;
            case 15:
                rbNever.setChecked(false);
                rb15min.setChecked(true);
                rb30min.setChecked(false);
                rb60min.setChecked(false);
                break;
            case 30:
                rbNever.setChecked(false);
                rb15min.setChecked(false);
                rb30min.setChecked(true);
                rb60min.setChecked(false);
                break;
            case 60:
                rbNever.setChecked(false);
                rb15min.setChecked(false);
                rb30min.setChecked(false);
                rb60min.setChecked(true);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The full-screen size is set again each time the dialog starts, on top of the size set in
        // the constructor.
        getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
