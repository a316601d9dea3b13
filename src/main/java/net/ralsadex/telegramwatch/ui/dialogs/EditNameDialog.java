/*
 * Shows a full-screen single-field editor over a blurred copy of the calling activity. It either
 * edits the signed-in user's first name, last name or username through TDLib, or only collects a
 * value (name, last name, phone number, username) and hands it back. The int flag chosen at
 * construction decides the field's initial text, its input type and what the save button does.
 * Every save path that finishes reports through INameChangedListener and cancels the dialog. A
 * global layout listener watches the soft keyboard, and hiding the keyboard also cancels the
 * dialog.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.utils.BlurBuilder;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class EditNameDialog extends Dialog implements SendMessageDialog.OnKeyboardVisibilityListener {

    /**
     * Flags 0 to 2 edit the current account and call TDLib; flags 3 to 6 make no TDLib call and
     * only return the typed text with the flag.
     */
    public static final int CHANGE_NAME_FLAG = 0;
    public static final int CHANGE_LAST_NAME_FLAG = 1;
    public static final int CHANGE_USERNAME = 2;
    public static final int SET_NAME_FLAG = 3;
    public static final int SET_LAST_NAME_FLAG = 4;
    public static final int SET_NUMBER_FLAG = 5;
    public static final int SET_USERNAME = 6;

    /**
     * Current first name, last name and username, filled only for the CHANGE flags; they are kept
     * so that SetName can resend the half that is not being edited.
     */
    private String name;
    private String lastName;
    private String userName;
    Activity activity;
    private String defaultValue;
    private EditText etName;
    private INameChangedListener listener;
    private int flag;
    private ImageView saveChangesButton;
    private ImageView backButton;

    /**
     * str[0] is always read, so at least one value is required. The CHANGE flags also read str[1]
     * and str[2] as last name and username, so they need three. For CHANGE_LAST_NAME_FLAG, str[0]
     * is put in the field first and onStart then replaces it with the last name.
     */
    public EditNameDialog(Activity activity, INameChangedListener listener, int flag, String... str) {
        super(activity);

        defaultValue = str[0];
        if (flag == CHANGE_NAME_FLAG || flag == CHANGE_LAST_NAME_FLAG || flag == CHANGE_USERNAME) {
            name = defaultValue;
            lastName = str[1];
            userName = str[2];
        }

        this.activity = activity;
        this.listener = listener;
        this.flag = flag;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.text_message_dialog);

        // Mode.valueOf throws IllegalArgumentException if the stored string names no Mode
        // constant; the theme it returns is not kept here.
        SharedPreferences pr = activity.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE);
        String modeKey = pr.getString("THEME_MODE", "DEFAULT");
        ThemeUtils.Mode mode = ThemeUtils.Mode.valueOf(modeKey);
        ThemeUtils.getTheme(mode);

        // Opens the soft keyboard with the dialog. This matters because onVisibilityChanged closes
        // the dialog once the keyboard hides.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        setKeyboardVisibilityListener(this);

        {
            // A root view of width 0 has not been laid out yet, so there is nothing to blur, and
            // the blur waits for a layout pass instead. That listener is never removed, so each
            // later layout of the activity blurs the view and sets the background again.
            final View view = activity.findViewById(android.R.id.content).getRootView();

            if (view.getWidth() > 0) {
                Bitmap b = BlurBuilder.blur(view);
                getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), b));
            } else {
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Bitmap b = BlurBuilder.blur(view);
                        getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), b));
                    }
                });
            }
        }

        ImageView ivChatIcon = findViewById(R.id.chat_icon);
        backButton = findViewById(R.id.button_back);
        ivChatIcon.setVisibility(View.GONE);

        // Re-anchors the back button to the top centre of the parent, replacing the constraints it
        // had in the layout.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);

        params.startToStart = ConstraintSet.PARENT_ID;
        params.endToEnd = ConstraintSet.PARENT_ID;
        params.topToTop = ConstraintSet.PARENT_ID;

        backButton.setLayoutParams(params);

        saveChangesButton = findViewById(R.id.send_message);
        etName = findViewById(R.id.text_message);

        // The layout's send button is reused as the save button, with a check-mark icon and an
        // empty hint.
        saveChangesButton.setImageResource(R.drawable.ic_arrow_ok);
        etName.setHint("");
        if (defaultValue != null) {
            etName.setText(defaultValue);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Runs on every start, so for the CHANGE flags any text typed before the dialog was
        // stopped is reset to the stored value.
        if (flag == SET_NUMBER_FLAG)
            etName.setInputType(InputType.TYPE_CLASS_PHONE);

        if (flag == CHANGE_LAST_NAME_FLAG)
            etName.setText(lastName);
        else if (flag == CHANGE_NAME_FLAG)
            etName.setText(name);
        else if (flag == CHANGE_USERNAME)
            etName.setText(userName);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        saveChangesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (flag) {
                    case CHANGE_NAME_FLAG: {
                        name = etName.getText().toString();
                        // An empty first name keeps the dialog open and sends nothing; the
                        // last-name case below accepts an empty value.
                        if (name.isEmpty()) return;
                        // SetName always carries both names, so the unchanged last name is sent
                        // again. The result is ignored, and the listener is told at once, before
                        // the server answers.
                        App.client.send(new TdApi.SetName(name, lastName), object -> {
                            switch (object.getConstructor()) {
                                case TdApi.Ok.CONSTRUCTOR:
                                    break;
                                case TdApi.Error.CONSTRUCTOR:
                                    break;
                                default:
                            }
                        });
                        listener.onNameChanged(name, CHANGE_NAME_FLAG);
                        cancel();
                        break;
                    }
                    case CHANGE_LAST_NAME_FLAG: {
                        lastName = etName.getText().toString();
                        App.client.send(new TdApi.SetName(name, lastName), object -> {
                            switch (object.getConstructor()) {
                                case TdApi.Ok.CONSTRUCTOR:
                                    break;
                                case TdApi.Error.CONSTRUCTOR:
                                    break;
                                default:
                            }
                        });
                        listener.onNameChanged(lastName, CHANGE_LAST_NAME_FLAG);
                        cancel();
                        break;
                    }
                    // Hands back the text exactly as typed, even when empty, together with the
                    // flag that was passed in.
                    case SET_NAME_FLAG:
                    case SET_LAST_NAME_FLAG:
                    case SET_NUMBER_FLAG:
                    case SET_USERNAME: {
                        listener.onNameChanged(etName.getText().toString(), flag);
                        cancel();
                        break;
                    }
                    // The dialog stays open while the name is checked, and showMsg closes it when
                    // an answer arrives. A check result of any other type shows no message and
                    // leaves the dialog open.
                    case CHANGE_USERNAME: {
                        userName = etName.getText().toString();

                        // Chat id 0 is passed to the check, and only an ok result goes on to
                        // SetUsername.
                        App.client.send(new TdApi.CheckChatUsername(0, userName), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                if (object instanceof TdApi.CheckChatUsernameResultOk) {
                                    App.client.send(new TdApi.SetUsername(userName), new Client.ResultHandler() {
                                        @Override
                                        public void onResult(TdApi.Object object) {
                                            if (object instanceof TdApi.Ok)
                                                showMsg(activity, getContext().getString(R.string.succes), true);
                                            else
                                                showMsg(activity, getContext().getString(R.string.unknown_error), false);
                                        }
                                    });
                                }else if (object instanceof TdApi.Error){
                                    // For error code 429 the server's own message is shown; any
                                    // other error code shows the reserved-name text.
                                    if (((TdApi.Error) object).code == 429) {
                                        showMsg(activity, "" + ((TdApi.Error) object).message, false);
                                    } else
                                        showMsg(activity, getContext().getString(R.string.username_is_reservid), false);
                                }else if (object instanceof TdApi.CheckChatUsernameResultUsernameOccupied){
                                    showMsg(activity, getContext().getString(R.string.username_is_ocupaid), false);
                                }
                            }
                        });
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * TDLib callbacks arrive off the UI thread, so the toast and cancel are posted to it. The
     * listener is called only on success, and always with userName and CHANGE_USERNAME, so it
     * reports only the username change. The dialog closes either way.
     */
    void showMsg(Activity activity, String message, boolean isSucces) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastDialog.getInstance(activity).show(new ToastDialog.ToastMessage(activity, message));
                if (isSucces)
                    listener.onNameChanged(userName, CHANGE_USERNAME);
                cancel();
            }
        });
    }

    /**
     * Judges keyboard visibility on each layout pass by comparing the root view's height with the
     * visible window frame, and reports only changes of state.
     */
    private void setKeyboardVisibilityListener(final SendMessageDialog.OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean alreadyOpen;
            private final int defaultKeyboardHeightDP = 100;
            // Comes to 148 dp on API 21 and later (100 plus 48), and 100 dp below that.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                // Example: at density 2.0, 148 dp is 296 px. With an 800 px root and a visible
                // frame 450 px tall, heightDiff is 350, so the keyboard counts as shown.
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = Math.abs(heightDiff) >= estimatedKeyboardHeight;

                // alreadyOpen starts false, so a first layout with the keyboard hidden reports
                // nothing.
                if (isShown == alreadyOpen) {
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }

    public interface INameChangedListener {
        void onNameChanged(String text, int flag);
    }

    /**
     * Hiding the keyboard closes the dialog, the same as the back button does.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (!visible)
            cancel();
    }
}
