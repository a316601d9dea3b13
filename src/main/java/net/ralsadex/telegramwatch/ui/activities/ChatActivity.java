/*
 * Shows one TDLib chat on a watch and sends to it. The screen keeps a list of message wrappers,
 * newest first, behind a reversed RecyclerView and pages older history in while the user scrolls
 * up. While the screen lives, it takes App's update handler, applies the updates for this chat to
 * that list and passes every update on to the handler it replaced, which onDestroy puts back. The
 * send dialogs all read the shared replyToMessageId. The rows call back through iLoadFileUpdater
 * to open the image and video viewers and to track downloads.
 */
package net.ralsadex.telegramwatch.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.Message;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.adapters.ChatAdapter;
import net.ralsadex.telegramwatch.ui.adapters.viewholder.StickerViewHolder;
import net.ralsadex.telegramwatch.ui.dialogs.AttachFileDialog;
import net.ralsadex.telegramwatch.ui.dialogs.NewVoiceMessageDialog;
import net.ralsadex.telegramwatch.ui.dialogs.ReplyMessageDialog;
import net.ralsadex.telegramwatch.ui.dialogs.SendMessageDialog;
import net.ralsadex.telegramwatch.ui.dialogs.SendPhotoFromGalleryDialog;
import net.ralsadex.telegramwatch.ui.dialogs.StickersDialog;
import net.ralsadex.telegramwatch.ui.dialogs.TextMessageDialog;
import net.ralsadex.telegramwatch.utils.Servicer;
import net.ralsadex.telegramwatch.utils.StickerDecompressor;
import net.ralsadex.telegramwatch.utils.StickerUtils;
import net.ralsadex.telegramwatch.utils.video.VideoController;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

/**
 * One chat: its history, newest at the bottom and older pages loaded while scrolling up, the
 * answer panel, the long-press menu of a message and the image and video viewers. Launchers pass
 * CHAT_ID, and optionally UNREAD_COUNT, CONSTRUCTOR (true when the chat is read-only, as a
 * channel) and lastReadOutboxMessage.
 */
public class ChatActivity extends AppCompatActivity implements SendMessageDialog.IMessageHelper, ChatAdapter.YouTubeHelper,
        Client.ResultHandler {

    /**
     * Messages asked for per history request. reloadChat asks for at least this many, or for as
     * many as are shown, so with 35 shown it asks for 35.
     */
    private static final int HISTORY_PAGE = 20;
    /**
     * Request code given to CameraActivity and matched again in onActivityResult.
     */
    private static final int TAKE_PHOTO = 1002;

    /** The open chat; id is the name older dialogs use for it. */
    public static long id;
    /**
     * Both statics are set together in onCreate, so they hold the id of the chat screen created
     * most recently and are shared by every instance.
     */
    public static long chatId;

    /**
     * Callbacks that ChatAdapter receives at construction; loadFileUpdater below implements them.
     */
    public interface iLoadFileUpdater {
        void replyToMessage(Message message);

        void scrollTo(int position);

        void updateElementAfterLoad(int position);

        void setVideo(Message message, File file, boolean isDisplayInPlayer);

        /**
         * A landscape size opens the player full screen: 1280 by 720 gives true, while 480 by 480
         * gives false and a half-height panel.
         */
        void setVideo(Message message, File file, int width, int height);

        void startFileDownload(int fileId);

        void endFileDownload(int fileId);

        void setImage(File file);

        void setAudioVolume();
    }

    /**
     * Ids of files whose download is under way, added by startFileDownload and removed by
     * endFileDownload; the wrapper synchronizes each single add and remove.
     */
    public final List<Integer> downloadedFilesids = Collections.synchronizedList(new ArrayList<>());
    /**
     * 0 means the next message is not a reply. The long-press menu sets it, each send dialog
     * receives it, and a camera send or quick answer clears it.
     */
    public long replyToMessageId;
    /** Plays animated stickers both in the history and in the sticker dialog. */
    public StickerDecompressor stickerDecompressor;
    /**
     * Kept so that code holding this screen can reach the sheet last opened; each opening replaces
     * it.
     */
    public SendMessageDialog sendMessageDialog;

    /**
     * Index 0 is the newest message, which the reversed layout draws at the bottom; older pages
     * are appended at the end. The adapter gets this same list, so every change here is followed
     * by a notify call on the UI thread.
     */
    private final ArrayList<Message> messages = new ArrayList<>();
    private ChatAdapter adapter;
    private RecyclerView recyclerView;
    private Chat chat;
    /**
     * Set when a row opens the long-press menu; forwarding and deleting act on it.
     */
    private Message selectedMessage;
    /**
     * The handler App had before this screen; it receives every update this screen gets, and
     * onDestroy puts it back.
     */
    private Client.ResultHandler previousUpdateHandler;
    /**
     * True while a history request is out, so further scroll events send no second request.
     */
    private boolean isLoadingHistory = false;
    /**
     * Set once a page adds nothing; after that no more pages are asked for.
     */
    private boolean isHistoryEnd = false;
    private View imagePreviewPanel;
    private ImageView imagePreview;
    /**
     * The file shown in the image viewer, which its download button copies.
     */
    private File previewFile;
    private View videoPanel;
    private VideoView videoView;
    private VideoController videoController;
    /**
     * The video playing, which the player's download button copies.
     */
    private File videoFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The sheets are built anew: restored ones would lack the chat, reply and listener they
        // are made with.
        super.onCreate(null);
        Servicer.setScreenOrientation(this);
        // The stored mode name, or DEFAULT when none is stored, picks the theme; Enum.valueOf
        // throws for a name the enum lacks.
        Theme theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(getSharedPreferences("THEME_MODE", MODE_PRIVATE).getString("THEME_MODE", "DEFAULT")));
        setContentView(R.layout.activity_chat);
        findViewById(R.id.container_for_message).setBackgroundResource(theme.chatBack);

        Intent intent = getIntent();
        // Both statics get the id; a launch without CHAT_ID gives 0.
        chatId = id = intent.getLongExtra("CHAT_ID", 0);
        boolean isReadOnly = intent.getBooleanExtra("CONSTRUCTOR", false);
        int unreadCount = intent.getIntExtra("UNREAD_COUNT", 0);
        long lastReadOutboxMessageId = intent.getLongExtra("lastReadOutboxMessage", 0);

        // The decompressor reaches the animated view in either holder kind: a sticker cell of the
        // sticker dialog or a row of the history.
        stickerDecompressor = new StickerDecompressor<>(this, holder -> holder instanceof StickerViewHolder ?
                ((StickerViewHolder) holder).animSticker : ((ChatAdapter.ChatViewHolder) holder).animSticker);

        recyclerView = findViewById(R.id.recyclerview_chat);
        // With reverse layout, position 0 sits at the bottom, so scrolling up reaches higher
        // positions, that is, older messages.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Asks for more when the last visible position comes within three of the end: with
                // 20 messages, position 17 or above triggers it. Repeated calls are dropped by
                // loadHistory's flags.
                if (layoutManager.findLastVisibleItemPosition() >= messages.size() - 3) {
                    loadHistory();
                }
            }
        });

        ViewGroup buttonPanel = findViewById(R.id.btn_panel);
        // Round watches get the circular panel; every other watch gets the other layout.
        getLayoutInflater().inflate(WatchParameters.getInstance().isCircleWatch() ? R.layout.btn_panel_circle : R.layout.btn_panel_mim, buttonPanel);
        buttonPanel.setVisibility(isReadOnly ? View.GONE : View.VISIBLE);
        findViewById(R.id.btnSend).setOnClickListener(view -> startSendMessageDialog(null));
        View voiceButton = findViewById(R.id.btnMicr);
        // The sticker and attach buttons are wired only when the panel has a voice button, since
        // they are looked up only then.
        if (voiceButton != null) {
            voiceButton.setOnClickListener(view -> startVoiceMessageDialog());
            findViewById(R.id.btnSticker).setOnClickListener(view -> showStickers());
            findViewById(R.id.btnAttach).setOnClickListener(view -> startChooseImage());
        }
        // Position 0 is the newest message.
        findViewById(R.id.btn_to_last_msg).setOnClickListener(view -> recyclerView.scrollToPosition(0));

        imagePreviewPanel = findViewById(R.id.img_preview_panel);
        imagePreview = findViewById(R.id.photo_preview);
        findViewById(R.id.image_preview_btn_back).setOnClickListener(view -> imagePreviewPanel.setVisibility(View.GONE));
        findViewById(R.id.image_preview_btn_download).setOnClickListener(view -> downloadFile(previewFile.getPath()));
        videoPanel = findViewById(R.id.videoFromChatLayout);
        videoView = findViewById(R.id.videoFromChat);

        // The old handler is saved before the new one is set, so it can be forwarded to and put
        // back.
        previousUpdateHandler = App.updateHandler;
        App.updateHandler(this);

        // May be null here; the GetChat answer fills it in.
        chat = findChat();
        // The adapter is built only after both GetChat and GetMe answer, so the rows know the
        // current user (null if GetMe fails). Until then adapter is null, and loadHistory and the
        // update branches do nothing.
        App.client.send(new TdApi.GetChat(chatId), chatObject -> {
            if (!(chatObject instanceof TdApi.Chat)) {
                return;
            }
            TdApi.Chat tdChat = (TdApi.Chat) chatObject;
            App.client.send(new TdApi.GetMe(), me -> runOnUiThread(() -> {
                if (chat == null) {
                    // Chats opened from a contact or a link are not in the chat list yet.
                    chat = new Chat(tdChat);
                    App.tmpChatList.add(chat);
                }
                ((TextView) findViewById(R.id.header_text)).setText(tdChat.title);
                adapter = new ChatAdapter(messages, me instanceof TdApi.User ? (TdApi.User) me : null, this,
                        isReadOnly, loadFileUpdater, lastReadOutboxMessageId, stickerDecompressor, this, this);
                adapter.setUnreadMessage(unreadCount);
                recyclerView.setAdapter(adapter);
                // First page; the scroll listener asks for the next ones.
                loadHistory();
            }));
        });
    }

    /**
     * Searches a copy of the main list, then watchNowList, then tmpChatList; the first match wins,
     * and entries without a TDLib chat are skipped.
     */
    private Chat findChat() {
        ArrayList<Chat> lists = new ArrayList<>(App.chatsList.getChatList());
        lists.addAll(App.watchNowList);
        lists.addAll(App.tmpChatList);
        for (Chat c : lists) {
            if (c.getChat() != null && c.getChat().id == chatId) {
                return c;
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restoring the saved handler lets chat screens opened on top of each other unwind in
        // order.
        App.updateHandler(previousUpdateHandler);
        if (adapter != null) {
            adapter.prepareForClose();
        }
        stickerDecompressor.clearQueue();
    }

    /** Loads the page of history older than the messages shown. */
    private void loadHistory() {
        // Without an adapter the page could not be shown, so nothing is asked for yet.
        if (isLoadingHistory || isHistoryEnd || adapter == null) {
            return;
        }
        isLoadingHistory = true;
        // Continues from the oldest message shown, the last in the list, or from 0 for the newest
        // page.
        long fromMessageId = messages.isEmpty() ? 0 : messages.get(messages.size() - 1).msg.id;
        // The arguments are chat id, from-message id, offset 0, limit HISTORY_PAGE and onlyLocal
        // false.
        App.client.send(new TdApi.GetChatHistory(chatId, fromMessageId, 0, HISTORY_PAGE, false), object -> runOnUiThread(() -> {
            // Cleared before the type check, so a failed request does not block later loads.
            isLoadingHistory = false;
            if (!(object instanceof TdApi.Messages)) {
                return;
            }
            // A page starts with the message it was asked from, which is shown already.
            int start = messages.size();
            for (TdApi.Message msg : ((TdApi.Messages) object).messages) {
                if (msg.id != fromMessageId) {
                    messages.add(toItem(msg));
                }
            }
            // If the page held only the message it started from, or nothing, then size still
            // equals start and history is over.
            isHistoryEnd = messages.size() == start;
            // The new rows come after the ones already shown; a count of 0 changes nothing.
            adapter.notifyItemRangeInserted(start, messages.size() - start);
        }));
    }

    /**
     * Wraps a TDLib message; every other field of the wrapper keeps its default.
     */
    private static Message toItem(TdApi.Message msg) {
        Message item = new Message();
        item.msg = msg;
        return item;
    }

    /** Shows the newest page of history again, after this screen sent something. */
    public void reloadChat() {
        // Asks from the newest message with max(20, shown) as the limit, so that about as many
        // rows come back as before. The paging flags are left as they are.
        App.client.send(new TdApi.GetChatHistory(chatId, 0, 0, Math.max(HISTORY_PAGE, messages.size()), false), object -> runOnUiThread(() -> {
            if (!(object instanceof TdApi.Messages) || adapter == null) {
                return;
            }
            // The list is replaced whole, and every position may shift, so the whole data set is
            // notified.
            messages.clear();
            for (TdApi.Message msg : ((TdApi.Messages) object).messages) {
                messages.add(toItem(msg));
            }
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        }));
    }

    /** New messages of this chat, changes of its messages (poll votes, reactions) and the progress of its downloads; other updates go on. */
    @Override
    public void onResult(TdApi.Object object) {
        // Only new messages of this chat are added. The indexOf check drops one already present,
        // for example after reloadChat fetched it, and insertion at 0 puts it at the bottom.
        if (object instanceof TdApi.UpdateNewMessage) {
            TdApi.Message msg = ((TdApi.UpdateNewMessage) object).message;
            if (msg.chatId == chatId) {
                runOnUiThread(() -> {
                    if (adapter == null || indexOf(msg.id) >= 0) {
                        return;
                    }
                    messages.add(0, toItem(msg));
                    adapter.notifyItemInserted(0);
                    recyclerView.scrollToPosition(0);
                });
            }
        } else if (object instanceof TdApi.UpdateFile) {
            TdApi.File file = ((TdApi.UpdateFile) object).file;
            runOnUiThread(() -> {
                for (Message item : messages) {
                    TdApi.File messageFile = contentFile(item.msg.content);
                    if (messageFile != null && messageFile.id == file.id) {
                        item.messageDownloadingFile.downloadedSize = file.local.downloadedSize;
                        item.messageDownloadingFile.expectedSize = file.expectedSize;
                    }
                }
            });
        } else if (object instanceof TdApi.UpdateMessageContent && ((TdApi.UpdateMessageContent) object).chatId == chatId) {
            TdApi.UpdateMessageContent update = (TdApi.UpdateMessageContent) object;
            runOnUiThread(() -> {
                // A found index means history has loaded, so the adapter is set.
                int index = indexOf(update.messageId);
                if (index >= 0) {
                    messages.get(index).msg.content = update.newContent;
                    adapter.notifyItemChanged(index);
                }
            });
        } else if (object instanceof TdApi.UpdateMessageInteractionInfo && ((TdApi.UpdateMessageInteractionInfo) object).chatId == chatId) {
            TdApi.UpdateMessageInteractionInfo update = (TdApi.UpdateMessageInteractionInfo) object;
            runOnUiThread(() -> {
                int index = indexOf(update.messageId);
                if (index >= 0) {
                    messages.get(index).msg.interactionInfo = update.interactionInfo;
                    adapter.notifyItemChanged(index);
                }
            });
        }
        // Every update goes on, handled or not, so the screen beneath still sees all of them.
        if (previousUpdateHandler != null) {
            previousUpdateHandler.onResult(object);
        }
    }

    /**
     * Linear search from the newest message; -1 when the message is not loaded.
     */
    private int indexOf(long messageId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).msg.id == messageId) {
                return i;
            }
        }
        return -1;
    }

    /** The file a message row downloads with progress. */
    private static TdApi.File contentFile(TdApi.MessageContent content) {
        // Only video, video note, audio, voice note, document and animation give a file; any other
        // content gives null, so those rows get no progress.
        if (content instanceof TdApi.MessageVideo) {
            return ((TdApi.MessageVideo) content).video.video;
        } else if (content instanceof TdApi.MessageVideoNote) {
            return ((TdApi.MessageVideoNote) content).videoNote.video;
        } else if (content instanceof TdApi.MessageAudio) {
            return ((TdApi.MessageAudio) content).audio.audio;
        } else if (content instanceof TdApi.MessageVoiceNote) {
            return ((TdApi.MessageVoiceNote) content).voiceNote.voice;
        } else if (content instanceof TdApi.MessageDocument) {
            return ((TdApi.MessageDocument) content).document.document;
        } else if (content instanceof TdApi.MessageAnimation) {
            return ((TdApi.MessageAnimation) content).animation.animation;
        }
        return null;
    }

    private void startSendMessageDialog(Message message) {
        // A new sheet each time; message is null when sending without a reply.
        sendMessageDialog = new SendMessageDialog(this, message);
        sendMessageDialog.show(getSupportFragmentManager(), "");
    }

    // SendMessageDialog.IMessageHelper

    @Override
    public void startTextMessageDialog() {
        // Each dialog is given the reply id current at opening; 0 sends without a reply.
        new TextMessageDialog(this, chat, replyToMessageId).show();
    }

    @Override
    public void startVoiceMessageDialog() {
        new NewVoiceMessageDialog(this, replyToMessageId).show(getSupportFragmentManager(), "");
    }

    @Override
    public void startChooseImage() {
        // The gallery lambda reads replyToMessageId when it runs, not when the attach dialog
        // opens.
        new AttachFileDialog(this, replyToMessageId, () -> new SendPhotoFromGalleryDialog(this, replyToMessageId).show())
                .show(getSupportFragmentManager(), "");
    }

    @Override
    public void showStickers() {
        new StickersDialog(this, StickerUtils.getInstance().getStickerPacks(), replyToMessageId).show(getSupportFragmentManager(), "");
    }

    @Override
    public void startCameraActivity(boolean isVideo) {
        // IS_VIDEO tells the camera to record a video or take a photo.
        startActivityForResult(new Intent(this, CameraActivity.class).putExtra(CameraActivity.IS_VIDEO, isVideo), TAKE_PHOTO);
    }

    /** Sends the photo the camera took, or the video it recorded, to this chat. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, cancelled captures and results without data are ignored.
        if (requestCode != TAKE_PHOTO || resultCode != RESULT_OK || data == null) {
            return;
        }
        // A VIDEO_PATH extra means a video was recorded; otherwise the photo's path is read from
        // PHOTO_PATH.
        String video = data.getStringExtra(CameraActivity.VIDEO_PATH);
        TdApi.InputMessageContent content = video != null
                ? new TdApi.InputMessageVideo(new TdApi.InputFileLocal(video), null, new int[0], 0, 0, 0, false,
                        new TdApi.FormattedText(null, null), null, false)
                : new TdApi.InputMessagePhoto(new TdApi.InputFileLocal(data.getStringExtra(CameraActivity.PHOTO_PATH)), null, new int[1], 0, 0,
                        new TdApi.FormattedText(null, null), null, false);
        // Sent as a reply to replyToMessageId; the newest page is reloaded once TDLib answers,
        // whatever the answer is.
        App.client.send(new TdApi.SendMessage(chatId, 0, new TdApi.InputMessageReplyToMessage(chatId, replyToMessageId, null),
                null, null, content), object -> reloadChat());
        // Cleared right away, without waiting for the send to finish.
        replyToMessageId = 0;
    }

    @Override
    public void cancelReplay() {
        replyToMessageId = 0;
    }

    @Override
    public void quickAnswer(String answer, long messageId) {
        // The answer goes out through Servicer with the given message id, and the newest page is
        // then reloaded.
        Servicer.sendMsg(answer, messageId);
        replyToMessageId = 0;
        reloadChat();
    }

    public void setReplyToMessageId(long replyToMessageId) {
        this.replyToMessageId = replyToMessageId;
    }

    public void clearReplyToMessageId() {
        replyToMessageId = 0;
    }

    // The long-press menu of a message (ReplyMessageDialog)

    public void startReplyingMessageDialog(Message message) {
        // Set before the sheet opens, so the dialogs opened from it send a reply.
        replyToMessageId = message.msg.id;
        startSendMessageDialog(message);
    }

    /** Keeps the selected message for the forward and goes back to the chats, where a tap sends it. */
    public void prepareToForwardMessage() {
        // The chat and message are stored in App's forward helper; finishing returns to the chats.
        App.forwardMessageHelper.chatId = chatId;
        App.forwardMessageHelper.forwardMessageId = selectedMessage.msg.id;
        finish();
    }

    public void deleteMessage() {
        // The message is deleted for all users when TDLib allows it, and otherwise only for this
        // account; the page reloads afterwards.
        App.client.send(new TdApi.DeleteMessages(chatId, new long[]{selectedMessage.msg.id}, selectedMessage.msg.canBeDeletedForAllUsers),
                object -> reloadChat());
    }

    /** Copies a file of the chat to the Downloads folder. */
    public void downloadFile(String path) {
        File source = new File(path);
        // Keeps the source's name; an existing file with that name is overwritten, since
        // FileOutputStream truncates it.
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), source.getName());
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            // Copies in 8 KB chunks until read returns -1 at the end of the file.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            Toast.makeText(this, R.string.download_success, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.download_error, Toast.LENGTH_SHORT).show();
        }
    }

    /** What the rows of the history ask of this screen. */
    private final iLoadFileUpdater loadFileUpdater = new iLoadFileUpdater() {
        @Override
        public void replyToMessage(Message message) {
            // Remembered for the forward and delete actions before the menu opens.
            selectedMessage = message;
            new ReplyMessageDialog(ChatActivity.this, message, chat).show(getSupportFragmentManager(), "");
        }

        @Override
        public void scrollTo(int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        @Override
        public void updateElementAfterLoad(int position) {
            // Posted to the UI thread, since a row may report from another thread.
            runOnUiThread(() -> adapter.notifyItemChanged(position));
        }

        @Override
        public void setVideo(Message message, File file, boolean isDisplayInPlayer) {
            videoFile = file;
            videoPanel.setVisibility(View.VISIBLE);
            // The controller is made on the first video and reused for later ones.
            if (videoController == null) {
                videoController = new VideoController(ChatActivity.this, ChatActivity.this, videoListener);
                videoView.setMediaController(videoController);
            }
            // The new URI replaces any video that was playing.
            videoView.setVideoURI(Uri.fromFile(file));
            videoView.start();
            if (isDisplayInPlayer) {
                videoListener.showVideoFull();
            } else {
                videoListener.showVideoHalf();
            }
        }

        @Override
        public void setVideo(Message message, File file, int width, int height) {
            setVideo(message, file, width > height);
        }

        @Override
        public void startFileDownload(int fileId) {
            downloadedFilesids.add(fileId);
        }

        @Override
        public void endFileDownload(int fileId) {
            // Integer.valueOf makes this remove by value: fileId 3 removes the element 3, not the
            // element at index 3.
            downloadedFilesids.remove(Integer.valueOf(fileId));
        }

        @Override
        public void setImage(File file) {
            previewFile = file;
            // Glide loads the file into the viewer before the panel is shown.
            Glide.with(ChatActivity.this).load(file).into(imagePreview);
            imagePreviewPanel.setVisibility(View.VISIBLE);
        }

        /** Opens the system's volume control for media. */
        @Override
        public void setAudioVolume() {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
    };

    // ChatAdapter.YouTubeHelper

    @Override
    public void loadVideo(String videoUrl) {
        // Hands the link to whatever app handles ACTION_VIEW for it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
    }

    /** The buttons of the video player. */
    private final VideoController.iFullScreanBtnClick videoListener = new VideoController.iFullScreanBtnClick() {
        @Override
        public void showVideoFull() {
            videoPanel.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoPanel.requestLayout();
        }

        @Override
        public void showVideoHalf() {
            // Half the screen height: a 454-pixel screen gives a 227-pixel panel.
            videoPanel.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels / 2;
            videoPanel.requestLayout();
        }

        @Override
        public void replayVideoMsg() {
            // Seeks to the start, then plays.
            videoView.seekTo(0);
            videoView.start();
        }

        @Override
        public void pause() {
            videoView.pause();
        }

        @Override
        public void play() {
            videoView.start();
        }

        @Override
        public void downloadVideo() {
            downloadFile(videoFile.getPath());
        }

        @Override
        public void close() {
            // Stops playback and hides the panel; the next setVideo sets a URI again.
            videoView.stopPlayback();
            videoPanel.setVisibility(View.GONE);
        }

        @Override
        public void updateProgress() {
            // VideoView reports no usable duration before the video is prepared, so progress waits
            // for a positive one.
            if (videoView.getDuration() > 0) {
                videoController.setProgress(videoView.getCurrentPosition(), videoView.getDuration());
            }
        }

        @Override
        public void setAudioSettings(int progress) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Scales 0–100 to the music stream's range with integer division: a maximum of 15 at
            // 50 gives 750 / 100 = 7. Flag 0 shows no system UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * progress / 100, 0);
        }

        @Override
        public void setProgress(int progress) {
            // Seeks to a percentage of the duration: 25 of 60000 ms gives 15000 ms; multiplying
            // first keeps the precision.
            videoView.seekTo(videoView.getDuration() * progress / 100);
        }
    };
}
