/*
 * Runs the app's start and login screen. It applies the saved theme, plays a start GIF or shows an
 * intro pager, and then leads a TDLib client through authorization by phone number or by QR code
 * until the client is ready. onCreate wires the views and listeners. If a number was saved
 * earlier, onCreate asks the client for its authorization state straight away; otherwise that
 * request waits for the user. Replies to the authorization requests arrive in onResult, which
 * hands UpdateAuthorizationState objects on to onAuthStateUpdated. Both switches answer each state
 * with the next request, or by opening the code, password, registration or chats screen. The
 * phoneNumber field, the static isOpenQR and isLogin flags and the "number" entry in the "phone"
 * preferences carry state between these steps.
 */
package net.ralsadex.telegramwatch.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.elariapi.RalsadexApiClient;
import net.ralsadex.telegramwatch.elariapi.pojo.channels.Channels;
import net.ralsadex.telegramwatch.elariapi.pojo.channels.ChannelsRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.channels.Item;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.adapters.SplashViewPagerAdapter;
import net.ralsadex.telegramwatch.ui.dialogs.LoginInfoDialog;
import net.ralsadex.telegramwatch.utils.MyClient;
import net.ralsadex.telegramwatch.utils.Servicer;
import net.ralsadex.telegramwatch.utils.SharedPreferencesHelper;
import net.glxn.qrgen.android.QRCode;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity implements MyClient.Callback {

    /**
     * Intent extra keys put on the MainChatsActivity intent when a login has just finished in this
     * process.
     */
    public static final String NOT_SHOW_GIF = "NOT_SHOW_GIF";
    public static final String IS_START_AFTER_LOGIN = "IS_START_AFTER_LOGIN";
    /**
     * Intent extra read in onCreate: when true, the start GIF is skipped and the intro pager is
     * shown at once.
     */
    public static final String IS_SECOND_START = "IS_SECOND_START";
    /**
     * Key of the saved login inside the preferences file named by PHONE_NUMBER_KEY. It holds the
     * entered number, or "qr_login" after a QR login.
     */
    public static final String PHONE_NUMBER = "number";
    /**
     * Request code for RegistrationActivity, matched in onActivityResult. KEY_NAME and
     * KEY_LAST_NAME are the result extras read there.
     */
    public static final int REQUEST_NAME = 1001;
    public static final String KEY_NAME = "KEY_NAME";
    public static final String KEY_LAST_NAME = "KEY_LAST_NAME";

    public static final String PHONE_NUMBER_KEY = "phone";


    /**
     * Extras for CheckCodeActivity: the constructor id of the next code delivery type, and the
     * code timeout from the TDLib code info.
     */
    public static final String KEY_AUTH_STATE = "KEY_AUTH_STATE";
    public static final String KEY_TIMEOUT = "KEY_TIMEOUT";


    public static int apiId = 0;

    public static String apiHash = "YOUR_API_HASH";

    /**
     * The TDLib client used for every request here. It is taken from App.client in onCreate and
     * taken again after AuthorizationStateClosed, when a new client is created.
     */
    private Client client;
    private ImageView startImage;
    private EditText editText;
    private TextView button;
    /**
     * The number typed by the user or read from preferences, or the marker "qr_login". It is sent
     * with SetAuthenticationPhoneNumber and compared with the number in
     * AuthorizationStateWaitCode.
     */
    public String phoneNumber="";

    private LinearLayout linearForInput;

    private ImageView qrImg;
    private ProgressBar requestSentProgress;

    GifImageView gifImage;

    /**
     * Static, so these flags outlive this activity instance within the process. isLogin is true
     * when a saved login existed at start. isOpenQR holds the login type chosen on the pager.
     */
    public static boolean isLogin = false;
    public static boolean isOpenQR = false;

    ViewPager viewPager;
    ImageView point1, point2, point3;
    ConstraintLayout splashViewpagerLayout;
    ImageView kgText;
    private TextView btnUpdateQR;
    SplashViewPagerAdapter adapter;
    LinearLayout background;
    TextView tvInputYourNumber;
    /**
     * Read from the launching intent and passed on unchanged to MainChatsActivity.
     */
    private boolean isStartAfterReboot = false;




    @Override
    protected void onCreate(Bundle bundle) {
        // The pages are built anew: restored ones would lack the pager and listener they are
        // made with.
        super.onCreate(null);
        // Orientation and theme are set before initView, and initView must run before any view
        // field is used, because the fields stay null until it looks them up.
        setContentView(R.layout.activity_splash);
        Servicer.setScreenOrientation(this);

        isStartAfterReboot = getIntent().getBooleanExtra("IS_START_AFTER_REBOOT", false);

        Log.e( "ArtTest","!!!!!!!!! Start KidGram !!!!!!!!!");

        SharedPreferences sharedPref;
        sharedPref = getSharedPreferences("THEME_MODE",
                Context.MODE_PRIVATE);
        String modeHolder = sharedPref.getString("THEME_MODE", "DEFAULT");
        // Enum.valueOf throws IllegalArgumentException for text that matches no Mode constant. So
        // the stored value and the "DEFAULT" fallback must both be exact constant names.
        ThemeUtils.Mode mode = ThemeUtils.Mode.valueOf(modeHolder);

        initView(mode);

        //setting current country code
        String country_code = Settings.Global.getString(getApplicationContext().getContentResolver(), "country_code");
        SharedPreferencesHelper pref = new SharedPreferencesHelper(getApplicationContext());
        pref.setCustomValue("SPF_COUNTRY_CODE", country_code);

        RalsadexApiClient.updateContext(getApplicationContext());

        kgText.setVisibility(View.GONE);

        // The debug flag is cleared on every start. It is set again only when the user submits a
        // number.
        new SharedPreferencesHelper(getApplicationContext()).setCustomValue("IS_DEBUG_SESSION", false);

        // The adapter gets the pager itself and two callbacks: chooseLoginType records the chosen
        // mode, and onEndBtnClick leaves the pager for the login form.
        adapter = new SplashViewPagerAdapter(getSupportFragmentManager(), getBaseContext(), viewPager, new SplashViewPagerAdapter.iOnPagerLisener() {
            @Override
            public void onEndBtnClick() {
                splashViewpagerLayout.setVisibility(View.GONE);
                String lbl;
                // The dialog text depends on the login type chosen earlier through
                // chooseLoginType.
                if (isOpenQR) {
                    lbl = getString(R.string.login_info_dialog_lbl_qr);
                } else {
                    lbl = getString(R.string.login_info_dialog_lbl);
                }

                LoginInfoDialog dialog = new LoginInfoDialog(SplashActivity.this, lbl);
                dialog.show(getSupportFragmentManager(), "");

                linearForInput.setVisibility(View.VISIBLE);
                // In QR mode the number widgets are hidden and a progress bar stands in for the QR
                // image until it arrives.
                if (isOpenQR) {
                    editText.setVisibility(View.GONE);
                    button.setVisibility(View.GONE);
                    tvInputYourNumber.setVisibility(View.GONE);
                    requestSentProgress.setVisibility(View.VISIBLE);
                    // Asking for the state starts the QR flow. The reply reaches onResult, where
                    // WaitPhoneNumber sends RequestQrCodeAuthentication and
                    // WaitOtherDeviceConfirmation draws the QR bitmap.
                    client.send(new TdApi.GetAuthorizationState(), SplashActivity.this::onResult);
                } else {
                    tvInputYourNumber.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.VISIBLE);
                    button.setVisibility(View.VISIBLE);
                    qrImg.setVisibility(View.GONE);
                    btnUpdateQR.setVisibility(View.GONE);
                }

            }

            @Override
            public void chooseLoginType(boolean type) {
                // The choice is stored in the static flag before the adapter is notified, so
                // anything the adapter redraws sees the new mode. A missing network only triggers
                // a warning toast; the choice is kept.
                isOpenQR = type;
                adapter.notifyDataSetChanged();
                if (!Servicer.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(SplashActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }

            }
        });
        // With a limit of 1, the pager keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // changePoints turns the selected page index into the state of the three indicator
                // dots.
                changePoints(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Swiping is blocked while page 2 is shown
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the pager never sees the drag. Page 2 is
                // also the index where changePoints hides the dots.
                if (viewPager.getCurrentItem() == 2) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        linearForInput.setVisibility(View.VISIBLE);

        // The shared client must be assigned before any send below. App.updateHandler is given
        // this activity as its callback.
        client = App.client;
        App.updateHandler(this);

        SharedPreferences sharedPreferences = getSharedPreferences(PHONE_NUMBER_KEY, Context.MODE_PRIVATE);

        // Within this class, only the AuthorizationStateReady cases write a non-empty value here,
        // and the QR confirmation step writes "". An empty result therefore means no finished
        // login was saved.
        phoneNumber = sharedPreferences.getString(PHONE_NUMBER, "");
        if (!phoneNumber.isEmpty()) {
            // A saved login skips the form. The message worker starts, and the state query lets
            // onResult re-send the saved number or request a QR code as needed.
            isLogin = true;
            App.startMsgWorker(getApplicationContext());
            client.send(new TdApi.GetAuthorizationState(), this);
        } else {
            isLogin = false;
            startImage.setVisibility(View.GONE);
            linearForInput.setVisibility(View.VISIBLE);
            Servicer.StopMsgWorker();
            // The listener exists only when no login was saved. The number is not sent from here:
            // the state is fetched first, and the WaitPhoneNumber case sends it, whatever state
            // the client is in.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button stays hidden until a result brings it back. The WaitCode phone
                    // branch, the Error case and the Closed case each make it visible again.
                    button.setVisibility(View.GONE);
                    requestSentProgress.setVisibility(View.VISIBLE);
                    // The text is used raw, with no trimming or formatting. The same string is
                    // sent to TDLib and compared with the number in the code info.
                    phoneNumber = editText.getText().toString();

                    // The '+' is dropped before the prefix test. For example, "+99966123" becomes
                    // "99966123", which starts with "99966", so the flag is set to true; "+7999"
                    // gives false.
                    new SharedPreferencesHelper(getApplicationContext()).setCustomValue("IS_DEBUG_SESSION", phoneNumber.replace("+", "").startsWith("99966"));

                    client.send(new TdApi.GetAuthorizationState(), SplashActivity.this::onResult);
                }
            });

            // On a first launch the start GIF plays and then hands over to HelloActivity. A launch
            // flagged as a second start shows the pager directly.
            if (!getIntent().getBooleanExtra(IS_SECOND_START, false)) {

                gifImage.setImageResource(R.drawable.start_gif);
                // The cast requires the start_gif resource to load as a GifDrawable in the
                // GifImageView.
                GifDrawable gifDrawable = (GifDrawable) gifImage.getDrawable();
                gifDrawable.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int i) {
                        linearForInput.setVisibility(View.GONE);
                        splashViewpagerLayout.setVisibility(View.GONE);
                        Intent intent = new Intent(getApplicationContext(), HelloActivity.class);
                        // NEW_TASK together with CLEAR_TASK empties the task, so HelloActivity
                        // becomes its root and this activity is removed. NO_HISTORY keeps
                        // HelloActivity off the back stack once the user leaves it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(intent);

                    }
                });
            } else {
                initStartStateView();
            }
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s == null) return;
                // The button is enabled only from three characters up. For example, "+7" (length
                // 2) keeps it disabled and grey, while "+79" (length 3) enables it and turns it
                // blue.
                if (s.length() <= 2) {
                    button.setEnabled(false);
                    button.setBackgroundColor(getResources().getColor(R.color.kidgram_btn_disable));
                } else {
                    button.setEnabled(true);
                    button.setBackgroundColor(getResources().getColor(R.color.kidgram_blue));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnUpdateQR.setOnClickListener(v -> {
            // Refreshing the QR code re-reads the state. While the client waits for confirmation
            // on another device, the reply redraws the QR code from the link it carries.
            client.send(new TdApi.GetAuthorizationState(), this::onResult);
        });
    }

    /**
     * Used on a second start: the GIF and the login form are hidden and the intro pager is shown.
     */
    void initStartStateView() {
        gifImage.setVisibility(View.GONE);
        linearForInput.setVisibility(View.GONE);
        splashViewpagerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Back on the pager finishes this activity and ends the process with System.exit. Back on the
     * login form instead returns to pager page 1 and hides the form.
     */
    @Override
    public void onBackPressed() {
        if (splashViewpagerLayout.getVisibility() == View.VISIBLE) {
            finish();
            System.exit(0);
        } else {
            splashViewpagerLayout.setVisibility(View.VISIBLE);
            linearForInput.setVisibility(View.GONE);
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Looks up every view used by this activity and paints them with the colours and drawables of
     * the theme for the given mode. The progress bar starts hidden.
     */
    private void initView(ThemeUtils.Mode mode) {
        Theme theme = ThemeUtils.getTheme(mode);
        editText = findViewById(R.id.editTextNumber);
        button = findViewById(R.id.buttonEnter);
        startImage = findViewById(R.id.main_start_image);
        linearForInput = findViewById(R.id.linear_for_input);
        qrImg = findViewById(R.id.qr_img);
        btnUpdateQR = findViewById(R.id.btn_update_qr);
        requestSentProgress = findViewById(R.id.requestSentProgress);
        background = findViewById(R.id.background);

        viewPager = findViewById(R.id.viewpager);
        splashViewpagerLayout = findViewById(R.id.splash_viewpager_layout);
        kgText = findViewById(R.id.imageView);
        point1 = findViewById(R.id.point_1);
        point2 = findViewById(R.id.point_2);
        point3 = findViewById(R.id.point_3);
        tvInputYourNumber = findViewById(R.id.tvInputYourNumber);
        gifImage = findViewById(R.id.gif);

        editText.setBackground(getResources().getDrawable(theme.inputNumberEditTextBackground));
        startImage.setImageDrawable(getResources().getDrawable(theme.launchImage));
        startImage.setBackgroundColor(getResources().getColor(theme.mainBackgroundColor));
        background.setBackgroundColor(getResources().getColor(theme.mainBackgroundColor));
        tvInputYourNumber.setTextColor(getResources().getColor(theme.textColorMain));
        editText.setTextColor(getResources().getColor(theme.textColorMain));
        editText.setHintTextColor(getResources().getColor(theme.textColorHintOnSplashActivity));

        requestSentProgress.setVisibility(View.GONE);

        ((ViewGroup) findViewById(android.R.id.content)).setBackgroundColor(getResources().getColor(theme.mainBackgroundColor));

    }

    /**
     * Handles replies to the authorization requests and passes state updates to
     * onAuthStateUpdated. Results may arrive off the main thread, which is why view changes go
     * through runOnUiThread. Each state is answered with the request TDLib expects next, or by
     * opening another screen.
     */
    @Override
    public void onResult(TdApi.Object object) {

        switch (object.getConstructor()) {
            case TdApi.AuthorizationStateWaitTdlibParameters.CONSTRUCTOR:
                // Servicer supplies the TDLib parameters, and their fields are copied in
                // constructor order into SetTdlibParameters. The reply comes back here with the
                // next state.
                TdApi.TdlibParameters params = Servicer.setTdLibAuthParam(getApplicationContext());
                App.client.send(new TdApi.SetTdlibParameters(params.useTestDc, params.databaseDirectory,
                        params.filesDirectory, params.databaseEncryptionKey,
                        params.useFileDatabase, params.useChatInfoDatabase, params.useMessageDatabase,
                        params.useSecretChats, params.apiId, params.apiHash, params.systemLanguageCode,
                        params.deviceModel, params.systemVersion,params.applicationVersion), this);
                break;

            case TdApi.AuthorizationStateWaitRegistration.CONSTRUCTOR:
                Intent intent = new Intent(this, RegistrationActivity.class);
                // The names entered on RegistrationActivity come back in onActivityResult under
                // REQUEST_NAME, where RegisterUser is sent.
                startActivityForResult(intent, REQUEST_NAME);
                break;

            case TdApi.AuthorizationStateWaitPhoneNumber.CONSTRUCTOR:
                // In QR mode, or when the saved login was by QR ("qr_login" is no number), the
                // phone input is hidden and a QR login is requested instead of sending a number.
                // In phone mode nothing is sent until a number has been entered.
                if(isOpenQR || "qr_login".equals(phoneNumber)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            requestSentProgress.setVisibility(View.GONE);
                            editText.setVisibility(View.GONE);
                        }
                    });
                    client.send(new TdApi.RequestQrCodeAuthentication(), this);
                } else if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    // The null second argument sends the number without phone number
                    // authentication settings. The reply usually moves the client to the code
                    // state.
                    client.send(new TdApi.SetAuthenticationPhoneNumber(phoneNumber, null), this);
                }
                break;

            case TdApi.AuthorizationStateWaitCode.CONSTRUCTOR:
                // The labelled block lets the mismatch path leave early with break breakMessage.
                // That skips the CheckCodeActivity launch and falls through to the switch's own
                // break.
                breakMessage:
                {
                    // In QR mode a pending code is not shown to the user; a QR login is requested
                    // instead, as in the phone-number state.
                    if(isOpenQR){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestSentProgress.setVisibility(View.GONE);
                                editText.setVisibility(View.GONE);
                            }
                        });
                        client.send(new TdApi.RequestQrCodeAuthentication(), this);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                button.setVisibility(View.VISIBLE);
                                requestSentProgress.setVisibility(View.GONE);
                            }
                        });

                        Log.d("timeout_ex", object.toString());
                        TdApi.AuthorizationStateWaitCode codeObject = (TdApi.AuthorizationStateWaitCode) object;
                        // If TDLib is waiting for a code for another number than the one now held,
                        // that number is sent again rather than asking for a code. For example, a
                        // pending "111" with "222" entered re-sends "222". equalsIgnoreCase(null)
                        // is false, so a null number takes this path, and the check below then
                        // sends nothing.
                        if (!codeObject.codeInfo.phoneNumber.equalsIgnoreCase(phoneNumber)) {

                            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                                client.send(new TdApi.SetAuthenticationPhoneNumber(phoneNumber, null), this);
                            }

                            break breakMessage;
                        }
                        Intent authentication = new Intent(getApplicationContext(), CheckCodeActivity.class);
                        authentication.putExtra("phone", phoneNumber);
                        // nextType is null when TDLib offers no other way to deliver the code;
                        // only then is the extra left out.
                        if (codeObject.codeInfo.nextType != null) {
                            authentication.putExtra(KEY_AUTH_STATE, codeObject.codeInfo.nextType.getConstructor());
                        }
                        // TDLib gives this timeout in seconds, as the wait before the code can be
                        // sent again.
                        authentication.putExtra(KEY_TIMEOUT, codeObject.codeInfo.timeout);
                        startActivity(authentication);
                    }
                }
                break;
            case TdApi.AuthorizationStateWaitOtherDeviceConfirmation.CONSTRUCTOR:

                // The QR bitmap is encoded from the link on the calling thread; only the view
                // update is posted to the UI thread.
                Bitmap bitmapQRCode = QRCode.from(
                        ((TdApi.AuthorizationStateWaitOtherDeviceConfirmation) object).link
                ).bitmap();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        editText.setVisibility(View.GONE);
                        tvInputYourNumber.setVisibility(View.GONE);
                        button.setVisibility(View.GONE);
                        qrImg.setImageBitmap(bitmapQRCode);
                        qrImg.setVisibility(View.VISIBLE);
                        btnUpdateQR.setVisibility(View.VISIBLE);
                        requestSentProgress.setVisibility(View.GONE);
                    }
                });
                break;
            case TdApi.AuthorizationStateWaitPassword.CONSTRUCTOR:
                Log.e( "ArtTest","wait Password 2");
                // The number is passed along so the password screen knows which login it belongs
                // to.
                Intent authenticationPassword = new Intent(getApplicationContext(), CheckPasswordAcrivity.class);
                authenticationPassword.putExtra("phone", phoneNumber);
                startActivity(authenticationPassword);
                break;

            case TdApi.UpdateConnectionState.CONSTRUCTOR:
                break;

            case TdApi.AuthorizationStateReady.CONSTRUCTOR:
                // A QR login leaves the number empty, so "qr_login" is saved instead. On the next
                // start the saved value is then non-empty (isLogin becomes true), and the
                // WaitPhoneNumber check picks QR again.
                if (phoneNumber == null || phoneNumber.isEmpty()) {
                    phoneNumber = "qr_login";
                }

                SharedPreferences sharedPref = getSharedPreferences(PHONE_NUMBER_KEY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedPref.edit();
                editor2.putString(PHONE_NUMBER, phoneNumber);
                editor2.apply();
                Intent i = new Intent(this, MainChatsActivity.class);
                // The gif-skip and just-logged-in extras are added only when no login was saved at
                // start. finish removes this screen so back from the chats screen does not return
                // here.
                if (!isLogin) {
                    i.putExtra(NOT_SHOW_GIF, true);
                    i.putExtra(IS_START_AFTER_LOGIN, true);
                }
                i.putExtra("IS_START_AFTER_REBOOT", isStartAfterReboot);
                startActivity(i);
                finish();
                break;

            case TdApi.Error.CONSTRUCTOR:
                TdApi.Error error = ((TdApi.Error) object);
                // The cache is deleted on every error, before the form is reset.
                Servicer.deleteCache(getApplicationContext());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Whatever the error, the button comes back and the progress bar goes
                        // away, so the user can try again. The TDLib message is shown as a toast.
                        if (error != null) {
                            if (error.code==429)
                            {
                                button.setVisibility(View.VISIBLE);
                                requestSentProgress.setVisibility(View.GONE);
                                Toast.makeText(SplashActivity.this, ""+error.message, Toast.LENGTH_SHORT).show();
                            } else {
                                button.setVisibility(View.VISIBLE);
                                requestSentProgress.setVisibility(View.GONE);
                                Toast.makeText(SplashActivity.this, error.message, Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });
                break;
            case TdApi.AuthorizationStateClosed.CONSTRUCTOR:
                ((App) getApplication()).createClient();
                client = App.client;
                App.updateHandler(this);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button.setVisibility(View.VISIBLE);
                        requestSentProgress.setVisibility(View.GONE);
                    }
                });
                break;
            case TdApi.UpdateAuthorizationState.CONSTRUCTOR:
                // Updates carry the state inside them; it is unwrapped and handled by the same
                // state logic as in onResult.
                onAuthStateUpdated(((TdApi.UpdateAuthorizationState) object).authorizationState);
                break;
            default:
                break;
        }
    }

    /**
     * Answers authorization states that arrive as updates, following the same rules as onResult
     * with these differences. While waiting for QR confirmation it clears the saved login and also
     * hides the GIF and shows the form. On ready it starts the message worker for a fresh login.
     * It has no Error case, and states not listed are ignored.
     */
    private void onAuthStateUpdated(TdApi.AuthorizationState authorizationState) {

        switch (authorizationState.getConstructor()) {
            case TdApi.AuthorizationStateWaitCode.CONSTRUCTOR:
                if(isOpenQR){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            requestSentProgress.setVisibility(View.GONE);
                            editText.setVisibility(View.GONE);
                        }
                    });
                    client.send(new TdApi.RequestQrCodeAuthentication(), this);
                } else {
                    Log.d("!!!", "CheckCode");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            button.setVisibility(View.VISIBLE);
                            requestSentProgress.setVisibility(View.GONE);
                        }
                    });
                    Log.d("timeout_ex1111", authorizationState.toString());
                    TdApi.AuthorizationStateWaitCode codeObject = (TdApi.AuthorizationStateWaitCode) authorizationState;

                    // The same check as in onResult: if the code is pending for another number,
                    // the held number is sent again. The break leaves the switch without opening
                    // CheckCodeActivity.
                    if (!codeObject.codeInfo.phoneNumber.equalsIgnoreCase(phoneNumber)) {

                        if (phoneNumber != null && !phoneNumber.isEmpty()) {
                            client.send(new TdApi.SetAuthenticationPhoneNumber(phoneNumber, null), this);
                        }

                        break;
                    }
                    Intent authentication = new Intent(getApplicationContext(), CheckCodeActivity.class);
                    authentication.putExtra("phone", phoneNumber);
                    if (codeObject.codeInfo.nextType != null) {
                        authentication.putExtra(KEY_AUTH_STATE, codeObject.codeInfo.nextType.getConstructor());
                    }
                    authentication.putExtra(KEY_TIMEOUT, codeObject.codeInfo.timeout);
                    startActivity(authentication);
                }

                break;
            case TdApi.AuthorizationStateWaitPhoneNumber.CONSTRUCTOR:
                if(isOpenQR || "qr_login".equals(phoneNumber)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            requestSentProgress.setVisibility(View.GONE);
                            editText.setVisibility(View.GONE);
                        }
                    });
                    client.send(new TdApi.RequestQrCodeAuthentication(), this);
                } else if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    client.send(new TdApi.SetAuthenticationPhoneNumber(phoneNumber, null), this);
                }
                break;
            case TdApi.AuthorizationStateWaitOtherDeviceConfirmation.CONSTRUCTOR:
                // The saved login is set to "" while the QR code is shown. A start before
                // confirmation then finds no login and shows the form again.
                SharedPreferences sharedPreferences = getSharedPreferences(PHONE_NUMBER_KEY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(PHONE_NUMBER, "");
                editor.apply();
                Bitmap bitmapQRCode = QRCode.from(
                        ((TdApi.AuthorizationStateWaitOtherDeviceConfirmation) authorizationState).link
                ).bitmap();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvInputYourNumber.setVisibility(View.GONE);
                        editText.setVisibility(View.GONE);
                        requestSentProgress.setVisibility(View.GONE);
                        button.setVisibility(View.GONE);
                        gifImage.setVisibility(View.GONE);
                        // The form container is made visible here as well, because an update can
                        // arrive while the GIF or the pager is still on screen.
                        linearForInput.setVisibility(View.VISIBLE);
                        qrImg.setVisibility(View.VISIBLE);
                        btnUpdateQR.setVisibility(View.VISIBLE);
                        qrImg.setImageBitmap(bitmapQRCode);
                    }
                });

                break;
            case TdApi.AuthorizationStateWaitRegistration.CONSTRUCTOR:
                Log.d("!!!", "----???----1111");
                Intent intent = new Intent(this, RegistrationActivity.class);
                startActivityForResult(intent, REQUEST_NAME);
                break;
            case TdApi.AuthorizationStateWaitPassword.CONSTRUCTOR:
                Log.e( "ArtTest","wait Password");

                Intent authenticationPassword = new Intent(getApplicationContext(), CheckPasswordAcrivity.class);
                authenticationPassword.putExtra("phone", phoneNumber);
                startActivity(authenticationPassword);

                break;
            case TdApi.AuthorizationStateReady.CONSTRUCTOR:
                if (phoneNumber == null || phoneNumber.isEmpty()) {
                    phoneNumber = "qr_login";
                }

                SharedPreferences sharedPref = getSharedPreferences(PHONE_NUMBER_KEY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedPref.edit();
                editor2.putString(PHONE_NUMBER, phoneNumber);

                editor2.apply();
                Intent i = new Intent(this, MainChatsActivity.class);
                if (!isLogin) {
                    // A saved login already started the worker in onCreate, so it is started here
                    // only for a login that has just finished.
                    App.startMsgWorker(getApplicationContext());
                    i.putExtra(NOT_SHOW_GIF, true);
                    i.putExtra(IS_START_AFTER_LOGIN, true);
                }
                i.putExtra("IS_START_AFTER_REBOOT", isStartAfterReboot);
                startActivity(i);
                finish();
                break;
            case TdApi.AuthorizationStateClosed.CONSTRUCTOR:
                ((App) getApplication()).createClient();

                client = App.client;
                App.updateHandler(this);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button.setVisibility(View.VISIBLE);
                        requestSentProgress.setVisibility(View.GONE);
                    }
                });
                break;
            case TdApi.AuthorizationStateWaitTdlibParameters.CONSTRUCTOR:
                TdApi.TdlibParameters params = Servicer.setTdLibAuthParam(getApplicationContext());
                App.client.send(new TdApi.SetTdlibParameters(params.useTestDc, params.databaseDirectory, params.filesDirectory, params.databaseEncryptionKey, params.useFileDatabase, params.useChatInfoDatabase, params.useMessageDatabase, params.useSecretChats, params.apiId, params.apiHash, params.systemLanguageCode, params.deviceModel, params.systemVersion, params.applicationVersion), this);

                break;
        }
    }

    private void subscribeChanels() {
        RalsadexApiClient.getInstance().getApiService().getChannels(new ChannelsRequest().setLang(Locale.getDefault().getLanguage().toUpperCase())).enqueue(new Callback<Channels>() {
            @Override
            public void onResponse(Call<Channels> call, Response<Channels> response) {
                if (response != null) {
                    if (response.body() != null) {
                        if (response.body().getCode() == 0) {
                            for (Item item : response.body().getItems()) {

                                if (item.getDefaultEnabled() == 1) {
                                    sybscribe(item.getName());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Channels> call, Throwable t) {

            }
        });
    }

    void sybscribe(String userName) {

        App.client.send(new TdApi.SearchPublicChat(userName), new Client.ResultHandler() {
            @Override
            public void onResult(TdApi.Object object) {

                Log.d("messageText", object.toString());

                switch (object.getConstructor()) {
                    case TdApi.Chat.CONSTRUCTOR:

                        Chat chat = new Chat((TdApi.Chat) object);
                        Log.d("messageText", chat.getChat().id + "");

                        if (chat.getChat() != null) {
                            App.client.send(new TdApi.JoinChat(chat.getChat().id), new Client.ResultHandler() {
                                @Override
                                public void onResult(TdApi.Object object) {
                                    if (object instanceof TdApi.Ok) {
                                    }
                                }
                            });

                        }

                        break;
                }
            }
        });
    }

    /**
     * contains tests whether the key exists, not what it holds: an empty string written by the QR
     * step counts as present. Only when no login was ever saved is TDLib's Destroy sent, which
     * closes the instance and drops its local data.
     */
    @Override
    protected void onDestroy() {
        SharedPreferences sharedPreferences = getSharedPreferences(PHONE_NUMBER_KEY, Context.MODE_PRIVATE);
        if (!sharedPreferences.contains("number")) {
            App.client.send(new TdApi.Destroy(), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    Log.d("!!!", "destroy client");
                }
            });
        }
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data is read only when the registration screen returned RESULT_OK for REQUEST_NAME.
        if (resultCode == RESULT_OK && requestCode == REQUEST_NAME) {

            String firstName = data.getStringExtra(KEY_NAME);
            String lastName = data.getStringExtra(KEY_LAST_NAME);

            // Whatever RegisterUser returns, the state is fetched again, so onResult moves on to
            // ready or handles whatever TDLib is waiting for.
            client.send(new TdApi.RegisterUser(firstName, lastName, true), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    Log.d("registration", object.toString());
                    client.send(new TdApi.GetAuthorizationState(), SplashActivity.this::onResult);
                }
            });
        }
    }

    /**
     * Six pager pages share three dots. Pages 0 and 3 light the first dot, pages 1 and 4 the
     * second, and pages 2 and 5 hide all dots. kgText is hidden only on page 0. For example, page
     * 4 shows kgText with the second dot on. Any other index leaves everything visible and the dot
     * images unchanged.
     */
    private void changePoints(int number) {
        Drawable pointOffDrawable = getResources().getDrawable(R.drawable.ic_splash_point_off);
        Drawable pointOnDrawable = getResources().getDrawable(R.drawable.ic_splash_point_on);
        point1.setVisibility(View.VISIBLE);
        point2.setVisibility(View.VISIBLE);
        point3.setVisibility(View.VISIBLE);
        kgText.setVisibility(View.VISIBLE);
        switch (number) {
            case 0:
                kgText.setVisibility(View.GONE);
                point1.setImageDrawable(pointOnDrawable);
                point2.setImageDrawable(pointOffDrawable);
                point3.setImageDrawable(pointOffDrawable);
                break;
            case 1:
                point1.setImageDrawable(pointOffDrawable);
                point2.setImageDrawable(pointOnDrawable);
                point3.setImageDrawable(pointOffDrawable);
                break;
            case 2:
                point1.setVisibility(View.GONE);
                point2.setVisibility(View.GONE);
                point3.setVisibility(View.GONE);
                break;
            case 3:
                point1.setImageDrawable(pointOnDrawable);
                point2.setImageDrawable(pointOffDrawable);
                point3.setImageDrawable(pointOffDrawable);
                break;
            case 4:
                point1.setImageDrawable(pointOffDrawable);
                point2.setImageDrawable(pointOnDrawable);
                point3.setImageDrawable(pointOffDrawable);
                break;
            case 5:
                point1.setVisibility(View.GONE);
                point2.setVisibility(View.GONE);
                point3.setVisibility(View.GONE);
                break;
        }
    }

}
