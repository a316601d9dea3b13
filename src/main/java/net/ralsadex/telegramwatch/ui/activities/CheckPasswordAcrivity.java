/*
 * Runs the password step of login. The entered password goes to App.client as
 * CheckAuthenticationPassword, and an Ok reply closes the screen, while any other reply shows an
 * error and brings the button back. The check button starts disabled, is enabled by the text
 * watcher only while the field holds text, and is disabled again while a request is pending. As a
 * MyClient callback, the activity also answers a TDLib parameters wait and opens registration when
 * one is needed.
 */
package net.ralsadex.telegramwatch.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.utils.MyClient;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class CheckPasswordAcrivity extends AppCompatActivity implements MyClient.Callback{

    private EditText authCode;
    private TextView checkBtn;
    private ProgressBar progressBar;


    /**
     * An Error with this code shows the localized wrong_password toast. An Error with any other
     * code shows the message text from TDLib.
     */
    private static int ERROR_CODE = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        String phone = intent.getStringExtra("phone");

        setContentView(R.layout.activity_check_password);

        Servicer.setScreenOrientation(this);

        SharedPreferences preferences = getSharedPreferences("THEME_MODE",MODE_PRIVATE);
        String modeName = preferences.getString("THEME_MODE", "DEFAULT");
        ThemeUtils.Mode mode = ThemeUtils.Mode.valueOf(modeName);

        initView(mode);

        // The button stays disabled until the text watcher sees input.
        checkBtn.setEnabled(false);
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String password = authCode.getText().toString();
                if(!password.equals("")) {
                    // Disabling and hiding the button while a request is pending blocks a second
                    // submit before the reply arrives.
                    checkBtn.setEnabled(false);
                    checkBtn.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    TdApi.CheckAuthenticationPassword checkAuthenticationPassword = new TdApi.CheckAuthenticationPassword(password);
                    App.client.send(checkAuthenticationPassword, new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {

                            // An accepted password closes the screen, and the spinner stays
                            // visible until it does.
                            if (object instanceof TdApi.Ok) {
                                finish();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (object instanceof TdApi.Error) {
                                            TdApi.Error error = (TdApi.Error) object;
                                            if (error.code == ERROR_CODE) {
                                                Toast.makeText(CheckPasswordAcrivity.this.getApplicationContext(), CheckPasswordAcrivity.this.getResources().getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(CheckPasswordAcrivity.this.getApplicationContext(), error.message+"", Toast.LENGTH_SHORT).show();
                                            }
                                            // The field text turns red on any Error, whatever its
                                            // code.
                                            authCode.setTextColor(CheckPasswordAcrivity.this.getResources().getColor(R.color.red));
                                        }
                                        // This runs for every reply that is not Ok, whether it is
                                        // an Error or not, so the user can try again.
                                        checkBtn.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        checkBtn.setEnabled(true);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        // Keeps the button color and its enabled state in step with whether the field is empty.
        authCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s == null) return;
                if (s.length() > 0) {
                    checkBtn.setBackgroundColor(getResources().getColor(R.color.kidgram_blue));
                    checkBtn.setEnabled(true);
                }
                else {
                    checkBtn.setBackgroundColor(getResources().getColor(R.color.kidgram_btn_disable));
                    checkBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Looks up the three views that onCreate uses, so it must run after setContentView.
     */
    private void initView(ThemeUtils.Mode mode) {
        authCode = findViewById(R.id.authCode);
        checkBtn = findViewById(R.id.checkBtn);
        progressBar = findViewById(R.id.progress_bar_check);
    }

    /**
     * Handles MyClient updates. A TDLib parameters wait is answered with SetTdlibParameters built
     * by Servicer, and the reply is sent back here, where it matches no case. A registration wait
     * opens RegistrationActivity for a result, and connection readiness is only logged. Any other
     * update is ignored.
     */
    @Override
    public void onResult(TdApi.Object object) {
        switch (object.getConstructor()) {

            case TdApi.UpdateAuthorizationState.CONSTRUCTOR:
                switch (((TdApi.UpdateAuthorizationState) object).authorizationState.getConstructor()) {
                    case TdApi.AuthorizationStateWaitTdlibParameters.CONSTRUCTOR:
                        Log.d("AuthActivity", "onResult: TDlibParams");
                        TdApi.TdlibParameters parameters = Servicer.setTdLibAuthParam(getApplicationContext());
                        App.client.send(new TdApi.SetTdlibParameters(parameters.useTestDc, parameters.databaseDirectory,
                                parameters.filesDirectory, parameters.databaseEncryptionKey, parameters.useFileDatabase,
                                parameters.useChatInfoDatabase, parameters.useMessageDatabase, parameters.useSecretChats,
                                parameters.apiId, parameters.apiHash, parameters.systemLanguageCode,
                                parameters.deviceModel, parameters.systemVersion, parameters.applicationVersion), this);

                        break;

                    case TdApi.AuthorizationStateWaitRegistration.CONSTRUCTOR:
                        Log.d("!!!", "----???----");
                        startActivityForResult(new Intent(this, RegistrationActivity.class), SplashActivity.REQUEST_NAME);
                        break;
                }
                break;
            case TdApi.UpdateConnectionState.CONSTRUCTOR:
                TdApi.UpdateConnectionState connectionState = (TdApi.UpdateConnectionState) object;
                switch (connectionState.state.getConstructor()) {
                    case TdApi.ConnectionStateReady.CONSTRUCTOR:
                        Log.d("AuthActivity", "onResult: ConnectionStateReady");
                        break;
                }
                break;
        }
    }

}
