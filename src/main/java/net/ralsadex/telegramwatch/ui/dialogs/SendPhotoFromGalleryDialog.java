/*
 * Shows a full-screen dialog listing gallery images in a three-column grid. A picked image either
 * goes to a profile-photo screen or is previewed and sent as a photo in the current chat. The
 * constructor used picks the mode: the avatar one sets helper and isForAvatar, and the chat one
 * wires the send button. init builds the window with a blurred snapshot of the activity behind it
 * and starts the image search. The list arrives later, when loadImgs replaces filesFromGallery off
 * the UI thread and pushes it to the adapter on the UI thread.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.activities.ChangeProfilePhotoActivity;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.ui.adapters.GalleryPhotoAdapter;
import net.ralsadex.telegramwatch.utils.BlurBuilder;
import net.ralsadex.telegramwatch.utils.C;
import net.ralsadex.telegramwatch.utils.FilesSearcher;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class SendPhotoFromGalleryDialog extends Dialog implements GalleryPhotoAdapter.IClickListener {

    GalleryPhotoAdapter adapter;
    private ConstraintLayout chooseLayout;
    private ISetPhotoHelper helper;
    private ConstraintLayout sendLayout;
    private ImageView backFromChoose;
    private ImageView backButton;
    private ImageView imageFromGallery;
    private ImageButton sendButton;
    /**
     * Set only by the avatar constructor, after init. That is early enough, because onItemClick
     * can only fire once the dialog is shown.
     */
    private boolean isForAvatar = false;
    private ArrayList<File> filesFromGallery = new ArrayList<>();
    /**
     * Path picked in chat mode; it stays empty until onItemClick stores one, and going back to the
     * grid keeps it.
     */
    private String path = "";
    private Activity activity;

    public SendPhotoFromGalleryDialog(ChangeProfilePhotoActivity activity) {
        super(activity);
        this.activity = activity;
        helper = activity;
        init();
        isForAvatar = true;
    }

    /**
     * replayMessageId 0 means the photo is not a reply; the activity's pending reply id is cleared
     * after sending only when it was nonzero.
     */
    public SendPhotoFromGalleryDialog(ChatActivity activity, long replayMessageId) {
        super(activity);
        this.activity = activity;
        init();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TdApi.InlineKeyboardButton button1 = new TdApi.InlineKeyboardButton("https://telegram.org?1", new TdApi.InlineKeyboardButtonTypeUrl());
                TdApi.InlineKeyboardButton button2 = new TdApi.InlineKeyboardButton("https://telegram.org?2", new TdApi.InlineKeyboardButtonTypeUrl());
                TdApi.InlineKeyboardButton button3 = new TdApi.InlineKeyboardButton("https://telegram.org?3", new TdApi.InlineKeyboardButtonTypeUrl());
                TdApi.InlineKeyboardButton[][] rows = {
                        new TdApi.InlineKeyboardButton[]{button1, button2, button3},
                        {button1, button2, button3},
                        {button1, button2, button3}
                };
                TdApi.ReplyMarkupInlineKeyboard marcup = new TdApi.ReplyMarkupInlineKeyboard(rows);

                TdApi.InputFileLocal inputFile = new TdApi.InputFileLocal();
                inputFile.path = path;
                // The chosen image is sent by its local file path.
                TdApi.InputMessagePhoto photo = new TdApi.InputMessagePhoto(inputFile, null, new int[1], 0, 0, new TdApi.FormattedText(null, null), null, false);
                TdApi.InputMessageReplyToMessage replayMessage = new TdApi.InputMessageReplyToMessage(ChatActivity.chatId, replayMessageId, null);

                Client.ResultHandler onResult = new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        // Any result, an error included, triggers reloadChat.
                        activity.reloadChat();
                    }
                };
                // The target chat comes from the static ChatActivity.chatId, for both the message
                // and the reply reference.
                App.client.send(new TdApi.SendMessage(ChatActivity.chatId, 0, replayMessage, null, marcup, photo), onResult);

                if (replayMessageId != 0) activity.replyToMessageId = 0l;
                // Also closes the open send-message sheet, so the user lands back on the chat.
                if (activity.sendMessageDialog != null) activity.sendMessageDialog.dismiss();
                cancel();
            }
        });
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The full-screen window size is applied again in onStart when the dialog is shown.
        getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.send_photo_from_gallery_dialog);

        // The background is a blurred snapshot of the activity root. If the root has no width yet,
        // the blur waits for layout; the listener stays registered, so the background is rebuilt
        // on every later layout pass.
        final View content = activity.findViewById(android.R.id.content).getRootView();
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

        // The mode name is stored under "THEME_MODE" in preferences of the same name, defaulting
        // to DEFAULT; valueOf throws on a name with no matching Mode.
        SharedPreferences prefs = activity.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE);
        Theme theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(prefs.getString("THEME_MODE", "DEFAULT")));

        // The search runs asynchronously; the adapter starts with the list held now, and the
        // UI-thread update swaps in the results, skipping it if the adapter is still null.
        loadImgs();

        adapter = new GalleryPhotoAdapter(filesFromGallery, this);
        RecyclerView recyclerView = findViewById(R.id.rvPhotos);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setAdapter(adapter);

        this.chooseLayout = findViewById(R.id.choosePhotoLayout);

        this.sendLayout = findViewById(R.id.previewGalleryPhoto);

        this.backFromChoose = findViewById(R.id.button_back_from_gallery);
        backFromChoose.setImageResource(theme.backButton);
        backFromChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        this.backButton = findViewById(R.id.button_back);
        backButton.setImageResource(theme.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the preview to the grid without sending.
                chooseLayout.setVisibility(View.VISIBLE);
                sendLayout.setVisibility(View.GONE);
            }
        });

        this.imageFromGallery = findViewById(R.id.image_from_gallery);

        this.sendButton = findViewById(R.id.button_send_message);
        sendButton.setBackground(getContext().getResources().getDrawable(theme.buttonBackgroundMain));
        sendButton.setImageResource(theme.sendImage);
        ((ImageView) findViewById(R.id.icon_attach)).setImageResource(theme.attachFileImageIcon);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onItemClick(String path) {
        // In avatar mode the path goes straight to the helper and the dialog closes, with no
        // preview.
        if (isForAvatar) {
            helper.setPhoto(path);
            cancel();
        } else {
            this.path = path;
            Glide.with(activity)
                    .load(path)
                    .into(imageFromGallery);

            this.chooseLayout.setVisibility(View.GONE);
            this.sendLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a worker thread with its own Looper. The posted task runs on that thread, so the file
     * search under "." for C.FILES_EXTENSIONS stays off the UI thread.
     */
    void loadImgs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Handler handler = new Handler();

                handler.post(() -> {
                    SendPhotoFromGalleryDialog.this.filesFromGallery = new FilesSearcher().getImgFiles(
                            activity,
                            getContext(), ".", C.FILES_EXTENSIONS);

                    activity.runOnUiThread(() -> {
                                if (adapter != null)
                                    adapter.update(filesFromGallery);
                            }
                    );
                    // One search is all this thread does, so its Looper ends with it.
                    Looper.myLooper().quit();
                });
                Looper.loop();
            }
        }).start();
    }


    /**
     * Implemented by ChangeProfilePhotoActivity, which receives the chosen image path.
     */
    public interface ISetPhotoHelper {
        void setPhoto(String path);
    }
}
