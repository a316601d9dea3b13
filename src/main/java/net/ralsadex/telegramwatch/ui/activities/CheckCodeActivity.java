/*
 * Runs the login code step: the user types the code, or it is filled in from an incoming SMS, and
 * the check button sends it to the shared TDLib client in App.client. The reply decides what
 * happens next. A password wait opens CheckPasswordAcrivity, Ok finishes this screen, and any
 * other reply shows an error and brings the controls back. The resend link stays disabled through
 * a countdown of KEY_TIMEOUT seconds, and then activateButton wires it to resend the code or the
 * phone number, depending on KEY_AUTH_STATE. The SMS receiver is registered in onCreate and
 * unregistered in onDestroy, and onDestroy also destroys the client when no phone number has been
 * saved.
 */
package net.ralsadex.telegramwatch.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.dialogs.LoginInfoDialog;
import net.ralsadex.telegramwatch.utils.MyClient;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class CheckCodeActivity extends AppCompatActivity implements MyClient.Callback {

    /**
     * These view fields are assigned in initView and are null until onCreate has called it, so
     * every listener set after initView can rely on them.
     */
    private EditText authCode;
    private ImageView checkBtn;
    private TextView resendCode;
    private TextView authCodeInfo;
    private ConstraintLayout background;
    private ProgressBar progressBar;

    /**
     * Phone number from the phone extra. It is inserted into the info dialog, passed on to the
     * password screen and used by the resend link.
     */
    String phone;
    /**
     * An Error with this code shows the localized error_code_error text. An Error with any other
     * code shows the message text from TDLib instead.
     */
    private static int ERROR_CODE = 400;

    /**
     * Fills the code field from an SMS whose sender address is exactly Telegram and ignores every
     * other sender. A broadcast can carry several PDUs, which are decoded in order, so the last
     * matching part sets the field.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(CheckCodeActivity.this.getClass().getName(), "onReceive" + intent.getAction());
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();           //---get the SMS message passed in---
                SmsMessage[] msgs = null;
                String msgBody = "";

                if (bundle != null) {
                    //---retrieve the SMS message received---
                    try {
                        // The pdus extra holds one raw PDU per message part, and each part is
                        // decoded with createFromPdu.
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        msgs = new SmsMessage[pdus.length];
                        for (int i = 0; i < msgs.length; i++) {
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                            Log.d(CheckCodeActivity.this.getClass().getName(), msgs[i].getOriginatingAddress());
                            if (msgs[i].getOriginatingAddress().equals( "Telegram")) {
                                msgBody = msgs[i].getMessageBody();
                                // the login code is the last five characters of the message
                                authCode.setText(msgBody.substring(msgBody.length()-5));
                            }

                        }
                    } catch (Exception e) {
                        // Any failure ends up here and is only logged. Examples are a missing pdus
                        // extra, a null sender address, or a body shorter than five characters,
                        // which makes the substring index negative.
                        Log.d(CheckCodeActivity.this.getClass().getName(), e.getMessage());
                    }
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver stays registered for the whole life of the activity, and the matching
        // unregisterReceiver call is in onDestroy.
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        registerReceiver(smsReceiver,filter);

        Intent intent = getIntent();
        // Timeout is in seconds, and 0 means there is no countdown. authState is only compared
        // against the SMS code type constructor in activateButton.
        int timeout = intent.getIntExtra("KEY_TIMEOUT",0);
        int authState = intent.getIntExtra("KEY_AUTH_STATE",0);
        phone = intent.getStringExtra("phone");
        // The dialog text is checkcode_info_dialog with the phone number inserted.
        LoginInfoDialog loginInfoDialog = new LoginInfoDialog(
                CheckCodeActivity.this,
                getString(R.string.checkcode_info_dialog, phone));

        loginInfoDialog.show(this.getSupportFragmentManager(), "");
        Log.d("!!!", "CheckCodeActivity start");
        setContentView(R.layout.activity_check_code);

        Servicer.setScreenOrientation(this);

        // The theme mode is stored by name, and DEFAULT is used when nothing is stored.
        // Mode.valueOf throws IllegalArgumentException if the stored name matches no constant.
        SharedPreferences preferences = getSharedPreferences("THEME_MODE",MODE_PRIVATE);
        String modeName = preferences.getString("THEME_MODE", "DEFAULT");
        ThemeUtils.Mode mode = ThemeUtils.Mode.valueOf(modeName);

        // This must run before the listeners below, because it assigns the view fields they use.
        initView(mode);

        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing. The text watcher only changes the button image and
                // never disables the button, so this check is the only guard.
                String code = authCode.getText().toString();
                if(!code.equals("")) {

                    // Controls stay hidden while the request is pending. They come back only on a
                    // reply that is neither a password wait nor Ok.
                    checkBtn.setVisibility(View.GONE);
                    resendCode.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    TdApi.CheckAuthenticationCode checkAuthenticationCode = new TdApi.CheckAuthenticationCode(code);
                    // TDLib calls this handler on its own thread, so the view changes on the error
                    // path are posted with runOnUiThread.
                    App.client.send(checkAuthenticationCode, new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {

                            // A password wait opens the password screen with the same phone and
                            // leaves this activity open.
                            if (object.getConstructor() == TdApi.AuthorizationStateWaitPassword.CONSTRUCTOR) {
                                Log.e("ArtTest", "wait Password");
                                Intent intent = new Intent(getApplicationContext(), CheckPasswordAcrivity.class);
                                intent.putExtra("phone", phone);
                                startActivity(intent);
                            } else if (object instanceof TdApi.Ok) {
                                // An accepted code closes the screen, and the spinner stays
                                // visible until it does.
                                finish();
                            }
                            else {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A reply that is neither Error nor Ok shows no toast but
                                        // still restores the controls.
                                        if (object instanceof TdApi.Error) {
                                            TdApi.Error error = (TdApi.Error) object;
                                            // For example, an Error with code 400 shows
                                            // error_code_error, while an Error with any other code
                                            // shows error.message.
                                            if (error.code == ERROR_CODE) {
                                                Toast.makeText(CheckCodeActivity.this, getResources().getString(R.string.error_code_error), Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(CheckCodeActivity.this, error.message + "", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        checkBtn.setVisibility(View.VISIBLE);
                                        resendCode.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        // Swaps the button between its on and off drawables as the field gains or loses text.
        authCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s == null) return;
                if (s.length() > 0) {
                    checkBtn.setImageDrawable(getResources().getDrawable(R.drawable.splash_vp_step3_bar));
                }
                else {
                    checkBtn.setImageDrawable(getResources().getDrawable(R.drawable.splash_vp_step3_bar_off));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Log.d("timeout_ex", timeout+"");
        // With a timeout the resend link stays disabled until the countdown ends. Without one it
        // is enabled at once.
        if(timeout!=0) {
            resendCode.setEnabled(false);
            // Ticks once per second. For example, with 65000 ms left, 65000/1000/60 gives 1 minute
            // and 65 % 60 gives 5 seconds, shown as 1:05 after zero-padding.
            new CountDownTimer(timeout*1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    int minutes = (int) (millisUntilFinished / 1000 / 60);
                    int seconds = (int) (millisUntilFinished / 1000 % 60);
                    String textSeconds = (seconds>=10) ? (""+seconds) : ("0"+seconds);
                    resendCode.setText(minutes + ":" + textSeconds);
                    Log.d("timeout_ex", minutes + ":" + textSeconds);
                }

                // Restores the link text, and only now attaches the click handler through
                // activateButton.
                public void onFinish() {
                    resendCode.setText(getResources().getString(R.string.resend_code));
                    activateButton(authState, phone);
                }

            }.start();
        }
        else {
            activateButton(authState, phone);
        }
    }


    /**
     * Looks up the views and colors them from the Theme for the given mode. The resend text is
     * parsed as HTML and underlined by adding the underline paint flag.
     */
    private void initView(ThemeUtils.Mode mode) {
        Theme theme = ThemeUtils.getTheme(mode);

        authCode = findViewById(R.id.authCode);
        checkBtn = findViewById(R.id.checkBtn);
        resendCode = findViewById(R.id.resendCode);
        authCodeInfo = findViewById(R.id.authCodeInfo);
        background = findViewById(R.id.background);
        progressBar = findViewById(R.id.progress_bar_check);

        authCode.setBackground(getResources().getDrawable(theme.inputNumberEditTextBackground));
        authCode.setTextColor(getResources().getColor(theme.textColorMain));
        authCode.setHintTextColor(getResources().getColor(theme.textColorHintOnSplashActivity));
        background.setBackgroundColor(getResources().getColor(theme.mainBackgroundColor));
        authCodeInfo.setTextColor(getResources().getColor(theme.textColorMain));


        resendCode.setText(Html.fromHtml(getString(R.string.resend_code)));
        resendCode.setPaintFlags( resendCode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Handles MyClient updates: it logs readiness, sends TDLib parameters when they are requested,
     * and reacts to the password and registration waits.
     */
    @Override
    public void onResult(TdApi.Object object) {
        switch (object.getConstructor()) {

            case TdApi.UpdateConnectionState.CONSTRUCTOR:

                TdApi.UpdateConnectionState connectionState = (TdApi.UpdateConnectionState) object;
                // Only the ready state is handled, and only by logging it. Other connection states
                // fall through.
                switch (connectionState.state.getConstructor()) {
                    case TdApi.ConnectionStateReady.CONSTRUCTOR:
                        Log.d("AuthActivity", "onResult: ConnectionStateReady");
                        break;
                }

                break;

            case TdApi.UpdateAuthorizationState.CONSTRUCTOR:

                switch (((TdApi.UpdateAuthorizationState) object).authorizationState.getConstructor()) {
                    case TdApi.AuthorizationStateWaitPassword.CONSTRUCTOR:
                        Log.e("ArtTest", "wait Password");
                        Intent intent = new Intent(getApplicationContext(), CheckPasswordAcrivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                        break;
                    case TdApi.AuthorizationStateWaitTdlibParameters.CONSTRUCTOR:
                        Log.d("AuthActivity", "onResult: TDlibParams");
                        // The parameters come from Servicer and are copied field by field into the
                        // SetTdlibParameters request.
                        TdApi.TdlibParameters parameters = Servicer.setTdLibAuthParam(getApplicationContext());
                        // Passing this as the handler sends the reply back into onResult. There an
                        // Ok or Error reply matches no case and is dropped.
                        App.client.send(new TdApi.SetTdlibParameters(parameters.useTestDc, parameters.databaseDirectory,
                                parameters.filesDirectory, parameters.databaseEncryptionKey, parameters.useFileDatabase,
                                parameters.useChatInfoDatabase, parameters.useMessageDatabase, parameters.useSecretChats,
                                parameters.apiId, parameters.apiHash, parameters.systemLanguageCode,
                                parameters.deviceModel, parameters.systemVersion, parameters.applicationVersion), this);

                        break;

                    case TdApi.AuthorizationStateWaitRegistration.CONSTRUCTOR:
                        Log.d("!!!", "----???----");
                        // Starts registration for a result, tagged with the
                        // SplashActivity.REQUEST_NAME request code.
                        startActivityForResult(new Intent(this, RegistrationActivity.class), SplashActivity.REQUEST_NAME);
                        break;
                }

                break;
        }
    }

    /**
     * Enables the resend link. When authState is an SMS code type, the code is re-sent. Any other
     * value sends the phone number again.
     */
    private void activateButton(int authState, String phone) {
        // The link is enabled here, not in onCreate, so it stays inert while a countdown runs.
        resendCode.setEnabled(true);
        resendCode.setOnClickListener(v -> {
            // The SMS branch asks TDLib to resend the current code, and the reply is only logged.
            if(authState == TdApi.AuthenticationCodeTypeSms.CONSTRUCTOR) {
                App.client.send(new TdApi.ResendAuthenticationCode(), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        Log.d("timeout_ex",object.toString()+"resend");
                    }
                });
            }
            else {
                // Without a phone extra, a click on the link does nothing.
                if (phone != null) {
                    App.client.send(new TdApi.SetAuthenticationPhoneNumber(phone, null), new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {
                            Log.d("timeout_ex", object.toString() + "set ph");
                        }
                    });
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // If a number is saved under the phone preferences, the client is left alone. If not, the
        // TDLib client is sent Destroy, and the reply is only logged.
        SharedPreferences preferences = getSharedPreferences("phone", MODE_PRIVATE);
        if(!preferences.contains("number")) {
            App.client.send(new TdApi.Destroy(), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {

                    Log.d("!!!", "destroy client");

                }
            });
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }
}
