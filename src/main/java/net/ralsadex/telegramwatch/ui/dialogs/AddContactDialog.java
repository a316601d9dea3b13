package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;

/**
 * Full-screen question for a contact the parents have not allowed yet: send them a request for
 * it, or not. Back counts as "not".
 */
public class AddContactDialog extends Dialog {
    private TextView textAsk;
    private TextView btnSendRequest;
    private TextView btnCancel;

    public AddContactDialog(Activity activity, iAddContactClick listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_contact_dialog);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Mode.valueOf throws if the stored string is not a Mode constant.
        Theme theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(activity.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE)
                .getString("THEME_MODE", "DEFAULT")));
        getWindow().setBackgroundDrawableResource(theme.mainBackgroundColor);

        textAsk = findViewById(R.id.text_view_ask);
        btnSendRequest = findViewById(R.id.send_request);
        btnCancel = findViewById(R.id.dont_send_request);
        textAsk.setTextColor(activity.getResources().getColor(theme.textColorMain));
        btnSendRequest.setBackgroundResource(theme.buttonBackgroundMain);

        // The buttons use dismiss, not cancel, so the cancel listener below fires only for Back
        // and each way out reports exactly once.
        btnSendRequest.setOnClickListener(v -> {
            listener.add();
            dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            listener.cancel();
            dismiss();
        });
        setOnCancelListener(dialog -> listener.cancel());
    }

    public interface iAddContactClick {
        void add();

        void cancel();
    }
}
