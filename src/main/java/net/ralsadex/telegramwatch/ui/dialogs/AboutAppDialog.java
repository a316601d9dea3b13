package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import net.ralsadex.telegramwatch.BuildConfig;
import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;

/**
 * Full-screen dialog with the app's image, name and version. The back button closes it.
 */
public class AboutAppDialog extends Dialog {
    private ImageView backButton;
    private ImageView appImage;
    private TextView appName;
    private TextView version;

    void initView() {
        backButton = findViewById(R.id.backButton);
        appImage = findViewById(R.id.image);
        appName = findViewById(R.id.name);
        version = findViewById(R.id.tv_version);
    }

    /**
     * activity may be null: the dialog needs only the context. blurBitmap may be null too, and
     * then the window takes the theme's background colour.
     */
    public AboutAppDialog(Context context, Activity activity, Bitmap blurBitmap) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_app_dialog);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Mode.valueOf throws if the stored string is not a Mode constant.
        Theme theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(context.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE)
                .getString("THEME_MODE", "DEFAULT")));
        if (blurBitmap != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable(context.getResources(), blurBitmap));
        } else {
            getWindow().setBackgroundDrawableResource(theme.mainBackgroundColor);
        }

        initView();

        backButton.setImageResource(theme.backButton);
        backButton.setOnClickListener(view -> cancel());
        appImage.setImageResource(theme.launchImage);
        int textColor = context.getResources().getColor(theme.textColorMain);
        appName.setTextColor(textColor);
        version.setTextColor(textColor);
        version.setText(context.getString(R.string.app_version, BuildConfig.VERSION_NAME));
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
