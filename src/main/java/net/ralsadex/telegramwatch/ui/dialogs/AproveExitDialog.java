package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;

/**
 * Full-screen "really log out?" confirmation, shaped like YesNoDialog. The layout depends on
 * whether the watch is round.
 */
public class AproveExitDialog extends Dialog {
    TextView text, btnNo, btnYes;

    public AproveExitDialog(Context context, YesNoDialog.iYesNoDialogLisener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(WatchParameters.getInstance().isCircleWatch() ? R.layout.aprove_exit_dialog : R.layout.aprove_exit_dialog_mim);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Mode.valueOf throws if the stored string is not a Mode constant.
        Theme theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(context.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE)
                .getString("THEME_MODE", "DEFAULT")));
        getWindow().setBackgroundDrawableResource(theme.mainBackgroundColor);
        initView();
        text.setTextColor(context.getResources().getColor(theme.textColorMain));

        // The listener runs before dismiss, and either button closes the dialog
        btnNo.setOnClickListener((View v) -> {
            listener.no();
            AproveExitDialog.this.dismiss();
        });
        btnYes.setOnClickListener((View v) -> {
            listener.yes();
            AproveExitDialog.this.dismiss();
        });
    }

    void initView() {
        text = findViewById(R.id.text);
        btnNo = findViewById(R.id.btn_no);
        btnYes = findViewById(R.id.btn_yes);
    }
}
