package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;

/**
 * Full-screen hint shown during login: the label it is given and an OK button that closes it.
 */
public class LoginInfoDialog extends DialogFragment {
    private static final String KEY_LABEL = "LABEL";

    private Theme theme;

    /**
     * Used by the fragment manager when it re-creates the dialog; the label is kept in the
     * arguments, so it survives that.
     */
    public LoginInfoDialog() {
    }

    /**
     * activity is the screen that shows the dialog; the dialog takes its context from there once
     * it is shown.
     */
    public LoginInfoDialog(Activity activity, String label) {
        Bundle args = new Bundle();
        args.putString(KEY_LABEL, label);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Mode.valueOf throws if the stored string is not a Mode constant.
        theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(requireContext().getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE)
                .getString("THEME_MODE", "DEFAULT")));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_login_info_dialog, container, false);
        TextView text = view.findViewById(R.id.text);
        TextView btnOk = view.findViewById(R.id.btnOk);

        text.setText(getArguments() != null ? getArguments().getString(KEY_LABEL, "") : "");
        text.setTextColor(getResources().getColor(theme.textColorMain));
        btnOk.setBackgroundResource(theme.buttonBackgroundMain);
        btnOk.setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full screen, so nothing is cut off by the corners of a round watch; the plain colour
        // background also drops the default dialog frame and its insets.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(theme.mainBackgroundColor);
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
}
