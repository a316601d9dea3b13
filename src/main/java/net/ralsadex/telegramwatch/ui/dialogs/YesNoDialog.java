/*
 * Asks a yes-or-no question in a full-screen dialog, using a separate layout for round watches.
 * Each button reports its choice to the listener passed in and then dismisses the dialog.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.models.WatchParameters;

public class YesNoDialog extends Dialog{
    TextView text, btnNo, btnYes;
    iYesNoDialogLisener yesNoListener;

    public YesNoDialog(Context context, String txt, iYesNoDialogLisener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A round watch gets yes_no_dialog, and any other screen gets yes_no_dialog_mim.
        setContentView(WatchParameters.getInstance().isCircleWatch() ? R.layout.yes_no_dialog : R.layout.yes_no_dialog_mim);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(R.color.white);
        initView();

        text.setText(txt);
        // Both handlers call the listener before dismissing, so the callback runs while the dialog
        // is still showing.
        btnNo.setOnClickListener((View v) ->{
            listener.no();
            YesNoDialog.this.dismiss();
        });
        btnYes.setOnClickListener((View v) ->{
            listener.yes();
            YesNoDialog.this.dismiss();
        });
    }

    void initView() {
        text = findViewById(R.id.text);
        btnNo = findViewById(R.id.btn_no);
        btnYes = findViewById(R.id.btn_yes);
    }

    interface iYesNoDialogLisener{
        void yes();
        void no();
    }
}
