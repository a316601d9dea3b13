/*
 * A full-screen dialog, drawn over a blurred bitmap, that switches the app between the DEFAULT and
 * DARK themes. The row of the current mode is disabled and its label turned grey. Choosing the
 * other mode saves it to the "THEME_MODE" preferences and restarts the app: an alarm is set to
 * open SplashActivity, then the process exits.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.theme.ThemeUtils.Mode;
import net.ralsadex.telegramwatch.ui.activities.SplashActivity;

public class ChangeThemeDialog extends Dialog {
    private LinearLayout defaultTheme;
    private LinearLayout darkTheme;
    private TextView defaultThemeLbl;
    private TextView darkThemeLbl;
    private Mode mode;

    void initView(){
        defaultTheme = findViewById(R.id.default_theme);
        darkTheme = findViewById(R.id.dark_theme);
        defaultThemeLbl = findViewById(R.id.default_theme_lbl);
        darkThemeLbl = findViewById(R.id.dark_theme_lbl);
    }

    public ChangeThemeDialog(Context context, Bitmap blurBitmap) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new BitmapDrawable(context.getResources(), blurBitmap));
        setContentView(R.layout.change_theme_dialog);

        SharedPreferences sharedPref = context.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE);
        mode = Mode.valueOf(sharedPref.getString("THEME_MODE", "DEFAULT"));
        ThemeUtils.getTheme(mode);

        initView();

        // A mode other than DEFAULT or DARK leaves both rows enabled, with the label colors from
        // the layout.
        switch (mode) {
            case DEFAULT:
                defaultTheme.setEnabled(false);
                darkTheme.setEnabled(true);
                defaultThemeLbl.setTextColor(getContext().getResources().getColor(R.color.grey2));
                darkThemeLbl.setTextColor(getContext().getResources().getColor(R.color.black));
                break;
            case DARK:
                defaultTheme.setEnabled(true);
                darkTheme.setEnabled(false);
                defaultThemeLbl.setTextColor(getContext().getResources().getColor(R.color.black));
                darkThemeLbl.setTextColor(getContext().getResources().getColor(R.color.grey2));
                break;
        }
        // Each click first assigns the new value to mode and then compares it with oldMode. For
        // example, if the dialog opens in DARK and the user taps default, mode becomes DEFAULT,
        // which differs from DARK, so the theme is updated; tapping dark again changes nothing.
        Mode oldMode = mode;
        defaultTheme.setOnClickListener(view -> {
            if(!oldMode.equals(mode = Mode.DEFAULT)){
                updateTheme(context, sharedPref);
            }
        });
        darkTheme.setOnClickListener(view ->{
            if(!oldMode.equals(mode = Mode.DARK)){
                updateTheme(context, sharedPref);
            }
        });
    }

    void updateTheme(Context context, SharedPreferences sharedPref){
        // apply() writes to disk asynchronously, so the exit is posted 300 ms later instead of
        // running at once.
        sharedPref.edit().putString("THEME_MODE", mode.toString()).apply();
        // Restart the app through the splash screen so the new theme is applied
        new Handler().postDelayed(()->{
            Intent mStartActivity = new Intent(context, SplashActivity.class);
            int mPendingIntentId = 123456;
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code,
            // so only the latest restart is pending.
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The RTC alarm goes off 150 ms from now and relaunches SplashActivity after
            // System.exit(0) has ended the process.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 150, mPendingIntent);
            System.exit(0);
        }, 300);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
