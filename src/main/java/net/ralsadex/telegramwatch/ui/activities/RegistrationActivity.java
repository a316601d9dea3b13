/*
 * Collects a first and last name and hands them back to the calling activity as its result;
 * nothing is registered here. onCreate reads the saved theme mode and initView binds and colours
 * the views. The button then checks both fields before it finishes with RESULT_OK and the extras
 * "KEY_NAME" and "KEY_LAST_NAME".
 */
package net.ralsadex.telegramwatch.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.utils.Servicer;

public class RegistrationActivity extends AppCompatActivity {

    private EditText name;
    private EditText lastName;
    private Button registrationButton;
    private TextView tvInputYourName;
    private LinearLayout background;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        Servicer.setScreenOrientation(RegistrationActivity.this);
        // A missing key falls back to "DEFAULT", but a stored string that is no Mode constant
        // makes valueOf throw.
        initView(ThemeUtils.Mode.valueOf(getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE).getString("THEME_MODE", "DEFAULT")));
        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty. Text is not trimmed, so a single space passes.
                if (name.getText() != null && !name.getText().toString().isEmpty() && lastName.getText() != null && !lastName.getText().toString().isEmpty()) {
                    // Swapping the button for the progress bar stops a second tap before the
                    // activity closes.
                    registrationButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    Intent data = new Intent();
                    data.putExtra("KEY_NAME", name.getText().toString());
                    data.putExtra("KEY_LAST_NAME", lastName.getText().toString());
                    // The result must be set before finish so the caller receives both names.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    // On failure both hints turn red even if one field is filled, and the activity
                    // stays open. The hint colour only shows on a field that is empty.
                    name.setHintTextColor(getResources().getColor(R.color.red));
                    lastName.setHintTextColor(getResources().getColor(R.color.red));
                }
            }
        });
    }

    /**
     * Must run after setContentView, or findViewById returns null and the styling calls below
     * throw.
     */
    private void initView(ThemeUtils.Mode mode) {
        Theme theme = ThemeUtils.getTheme(mode);
        name = findViewById(R.id.editTextName);
        lastName = findViewById(R.id.editTextLastName);
        registrationButton = findViewById(R.id.registrationButton);
        tvInputYourName = findViewById(R.id.tvInputYourName);
        background = findViewById(R.id.background);
        progressBar = findViewById(R.id.registrationProgressBar);
        name.setBackground(getResources().getDrawable(theme.inputNumberEditTextBackground));
        name.setTextColor(getResources().getColor(theme.textColorMain));
        name.setHintTextColor(getResources().getColor(theme.textColorHintOnSplashActivity));
        lastName.setBackground(getResources().getDrawable(theme.inputNumberEditTextBackground));
        lastName.setTextColor(getResources().getColor(theme.textColorMain));
        lastName.setHintTextColor(getResources().getColor(theme.textColorHintOnSplashActivity));
        registrationButton.setBackground(getResources().getDrawable(theme.buttonBackground));
        background.setBackgroundColor(getResources().getColor(theme.mainBackgroundColor));
        tvInputYourName.setTextColor(getResources().getColor(theme.textColorMain));
    }
}
