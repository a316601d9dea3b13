/*
 * Shows a full-screen dialog over a blurred snapshot of the chat screen where the user types a
 * text message and sends it to the chat whose id is held in ChatActivity.chatId. If the activity
 * has a reply target, the message goes out as a reply to it, and the target is then cleared in
 * both the dialog and the activity. A global-layout listener watches the keyboard height and
 * cancels the dialog once the keyboard closes. The TDLib result callback reloads the chat in the
 * activity and cancels the dialog.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.utils.BlurBuilder;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

/**
 * Also acts as its own keyboard listener, so onVisibilityChanged receives the open and closed
 * changes found by setKeyboardVisibilityListener.
 */
public class TextMessageDialog extends Dialog implements SendMessageDialog.OnKeyboardVisibilityListener {
    private EditText message;
    private ImageView sendMessageButton, backButton, icon;
    private ConstraintLayout rootView;
    private ChatActivity activity;
    private SendMessageDialog.IMessageHelper helper;
    /**
     * Zero means no pending reply: the send handler resets the dialog and the activity only when
     * this is non-zero.
     */
    private long replyToMessageId = 0l;

    public TextMessageDialog(ChatActivity activity, Chat chat, long replyToMessageId) {
        super(activity);
        this.activity = activity;
        this.replyToMessageId = replyToMessageId;
        helper = activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        setContentView(R.layout.text_message_dialog);
        // Asks for the soft keyboard to be visible when the dialog window shows, which the
        // keyboard listener below relies on to see an opening change.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Must follow setContentView, because the listener looks up the first child of the
        // dialog's content view.
        setKeyboardVisibilityListener(this);

        final View content = activity.findViewById(android.R.id.content).getRootView();
        // A non-zero width means the activity's views are already laid out and can be blurred now.
        // Otherwise the blur is done in a global-layout listener, which runs on each layout pass
        // of that view tree.
        if (content.getWidth() > 0) {
            Bitmap image = BlurBuilder.blur(content);
            getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), image));
        } else {
            content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Bitmap image = BlurBuilder.blur(content);
                    getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), image));

                }
            });
        }

        // Enum.valueOf throws IllegalArgumentException if the stored string does not name a
        // ThemeUtils.Mode constant. When nothing is stored, "DEFAULT" is used.
        SharedPreferences prefs = activity.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE);
        ThemeUtils.Mode mode = ThemeUtils.Mode.valueOf(prefs.getString("THEME_MODE", "DEFAULT"));
        initView(mode);

        if(chat != null) {
            // Prefers the chat's own icon path, so getPathToIcon must not return null. It falls
            // back to the TDLib small photo's local path only when every link in that chain is
            // non-null and the path is non-empty. If neither is available, the icon view is left
            // as the layout defines it.
            if (!chat.getPathToIcon().isEmpty()) {
                Glide.with(activity).load(chat.getPathToIcon()).into(icon);
            } else if (chat.getChat() != null && chat.getChat().photo != null && chat.getChat().photo.small != null
                    && chat.getChat().photo.small.local != null && chat.getChat().photo.small.local.path != null
                    && !chat.getChat().photo.small.local.path.isEmpty()) {
                Glide.with(activity).load(chat.getChat().photo.small.local.path).into(icon);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The window size is applied again each time the dialog starts, not only in the
        // constructor.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextMessageDialog.this.cancel();
            }
        });

        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mes = message.getText().toString();
                // The same three-button array is used for all three rows, so the markup is a 3x3
                // inline keyboard.
                TdApi.InlineKeyboardButton[] row = new TdApi.InlineKeyboardButton[]{
                        new TdApi.InlineKeyboardButton("https://telegram.org?1", new TdApi.InlineKeyboardButtonTypeUrl()),
                        new TdApi.InlineKeyboardButton("https://telegram.org?2", new TdApi.InlineKeyboardButtonTypeUrl()),
                        new TdApi.InlineKeyboardButton("https://telegram.org?3", new TdApi.InlineKeyboardButtonTypeUrl())
                };
                TdApi.ReplyMarkup replyMarkup = new TdApi.ReplyMarkupInlineKeyboard(new TdApi.InlineKeyboardButton[][]{row, row, row});
                TdApi.InputMessageContent content =
                        new TdApi.InputMessageText(new TdApi.FormattedText(mes, null), null, true);

                // Built even when replyToMessageId is zero, with no quote.
                TdApi.InputMessageReplyToMessage replyToMessage = new TdApi.InputMessageReplyToMessage(
                        ChatActivity.chatId,
                        replyToMessageId,
                        null
                );
                // The handler does not inspect the result, so the chat is reloaded and the dialog
                // cancelled whether TDLib returns the sent message or an error.
                App.client.send(new TdApi.SendMessage(ChatActivity.chatId, 0, replyToMessage, null, replyMarkup, content), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        activity.reloadChat();
                        TextMessageDialog.this.cancel();
                    }
                });
                // Cleared as soon as the request is queued, before TDLib answers.
                message.setText("");

                // Clearing the reply target in the activity too stops the next opened dialog from
                // replying to the same message.
                if (replyToMessageId != 0) {
                    replyToMessageId = 0;
                    activity.setReplyToMessageId(0);
                }
            }
        });
    }

    /**
     * Must run after setContentView, or findViewById returns null and the theme calls below throw.
     */
    private void initView(ThemeUtils.Mode mode) {
        Theme theme = ThemeUtils.getTheme(mode);

        sendMessageButton = findViewById(R.id.send_message);
        backButton = findViewById(R.id.button_back);
        message = findViewById(R.id.text_message);
        icon = findViewById(R.id.chat_icon);
        rootView = findViewById(R.id.root_view);

        backButton.setImageResource(theme.backButton);
        rootView.setBackgroundResource(theme.mainBackgroundColor);

    }

    private void setKeyboardVisibilityListener(final SendMessageDialog.OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        // Watches the first child of the dialog's content, not the activity's views.
        final View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int defaultKeyboardHeightDP = 100;
            // 100 dp, plus 48 dp on Lollipop and later, gives 148 dp. At a density of 2.0 that is
            // 296 px, so a 800 px root with a 450 px visible frame (a 350 px gap) counts as the
            // keyboard being shown.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();
            private boolean alreadyOpen;

            @Override
            public void onGlobalLayout() {
                // The keyboard counts as shown when the visible frame is shorter than the root view by at least the estimated keyboard height
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, contentView.getResources().getDisplayMetrics());
                contentView.getWindowVisibleDisplayFrame(rect);
                boolean isShown = Math.abs(contentView.getRootView().getHeight() - (rect.bottom - rect.top)) >= estimatedKeyboardHeight;
                // alreadyOpen starts false, so closed readings before the keyboard first appears
                // are ignored. The listener is called only when the state flips.
                if (isShown == alreadyOpen) {
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean isOpen) {
        // Only a closing change does anything: hiding the keyboard cancels the dialog.
        if (!isOpen) {
            TextMessageDialog.this.cancel();
        }
    }
}
