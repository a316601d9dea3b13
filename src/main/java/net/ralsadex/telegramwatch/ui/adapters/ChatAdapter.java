package net.ralsadex.telegramwatch.ui.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.Message;
import net.ralsadex.telegramwatch.models.User;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.utils.StickerDecompressor;
import org.drinkless.tdlib.TdApi;

// Adapts chat messages for the message list.
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {


    private static final Object LOCK = new Object();

    private final boolean isChannel;
    private long lastReadOutboxMessageId;
    private Thread timer;
    private UpdaterProgressBar currentRunnableOfTimer;
    private ChatActivity activity;

    private UpdaterFileDownload currentRunnableOfFileDownload;
    private UpdaterFileDownload currentRunnableOfFileDownload2;

    private YouTubeHelper youTubeHelper;

    /**
     * While fileID is listed as downloading, calls the listener's downloadStep on the UI thread
     * about every half second, until stopped.
     */
    class UpdaterFileDownload implements Runnable {
        iFileDownloadLisener listener;
        int fileID;
        boolean isDownloadEnd;

        public UpdaterFileDownload(int fileID, iFileDownloadLisener listener) {

            this.listener = listener;
            this.fileID = fileID;
            this.isDownloadEnd = false;
        }

        /**
         * This only sets the flag. The polling thread sees it at its next loop check, up to one
         * sleep period later.
         */
        public void stop() {
            this.isDownloadEnd = true;
        }

        @Override
        public void run() {
            // This loop runs off the UI thread. downloadStep itself is only ever invoked through
            // runOnUiThread.
            while (!this.isDownloadEnd) {

                // Polling also ends once fileID leaves activity.downloadedFilesids, so the thread
                // exits by itself when the download is no longer listed, even if stop() is never
                // called.
                if (!activity.downloadedFilesids.contains(fileID)) {
                    break;
                }
                try {

                    // The listener is called at most once per 500 ms. If the sleep is interrupted,
                    // the thread returns without a final callback.
                    Thread.sleep(500);

                } catch (Exception e) {
                    return;

                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // stop() can run after this Runnable is posted but before it executes.
                        // Rechecking the flag here keeps downloadStep from firing after stop.
                        if (isDownloadEnd) {
                            return;
                        }

                        listener.downloadStep();

                    }
                });
            }
        }
    }

    public interface YouTubeHelper {
        void loadVideo(String videoUrl);
    }

    private Thread downloadTimer = null;

    private static final int MSG_TYPE_SPOSERED_MSG = -1;
    private static final int MSG_TYPE_DEFAULT = 1;
    private static final int MSG_TYPE_VIDEO = 2;
    private static final int MSG_TYPE_VIDEONOTE = 3;
    private static final int MSG_TYPE_ANIMATION = 4;
    private static final int MSG_TYPE_IMAGE = 5;
    private static final int MSG_TYPE_IMAGE_SET = 6;
    private static final int MSG_TYPE_DOCUMENT = 7;
    private static final int MSG_TYPE_VOICENOTE = 8;
    private static final int MSG_TYPE_MESSAGEAUDIO = 9;
    private static final int MSG_TYPE_STICKER = 10;
    private ArrayList<Message> messageList;
    private TdApi.User user;
    private final Map<Long,User> users = new TreeMap<>();
    private final Context c;
    private final ChatActivity.iLoadFileUpdater loadFileUpdater;
    private MediaPlayer mp;
    private int unreadMessage = 0;

    private String pathAudio = "";
    private final StickerDecompressor<ChatViewHolder> stickerDecompressor;
    private Chat thisChat;
    private final Theme theme;
    private int audioItem = -1;


    /**
     * Each content class maps to one view type, and onCreateViewHolder picks a layout per type.
     * Any content not listed here gets the plain message layout.
     */
    @Override
    public int getItemViewType(final int position) {
        final TdApi.Message item = messageList.get(position).msg;

        if (item.content instanceof TdApi.MessageVideoNote) {
            return MSG_TYPE_VIDEONOTE;//видеокружок
        } else if (item.content instanceof TdApi.MessageVideo) {
            return MSG_TYPE_VIDEO;//видео
        } else if (item.content instanceof TdApi.MessageAnimation) {
            return MSG_TYPE_ANIMATION;//гиф
        } else if (item.content instanceof TdApi.MessagePhoto) {
            // A nonzero mediaAlbumId means the photo belongs to an album, so it uses the album
            // layout instead of the single-image one.
            if (item.mediaAlbumId != 0) {
                return MSG_TYPE_IMAGE_SET;//набор фотографий
            }
            return MSG_TYPE_IMAGE;//фото
        } else if (item.content instanceof TdApi.MessageDocument) {
            return MSG_TYPE_DOCUMENT;//файлы
        } else if (item.content instanceof TdApi.MessageVoiceNote) {
            return MSG_TYPE_VOICENOTE;//голосовые
        } else if (item.content instanceof TdApi.MessageAudio) {
            return MSG_TYPE_MESSAGEAUDIO;
        } else if (item.content instanceof TdApi.MessageSticker) {
            return MSG_TYPE_STICKER;
        } else {
            return MSG_TYPE_DEFAULT;//обычные сообщения
        }
    }


    /**
     * messageList is kept by reference, so changes made to that list by the caller show up here.
     */
    public ChatAdapter(final ArrayList<Message> messageList, final TdApi.User user, final Context context,
                       final boolean isChannel, final ChatActivity.iLoadFileUpdater loadFileUpdater, final long lastReadOutboxMessageId,
                       final StickerDecompressor<ChatViewHolder> stickerDecompressor, final ChatActivity activity, final YouTubeHelper youTubeHelper) {
        this.user = user;
        this.c = context;
        this.loadFileUpdater = loadFileUpdater;
        this.messageList = messageList;
        this.isChannel = isChannel;
        this.lastReadOutboxMessageId = lastReadOutboxMessageId;
        this.stickerDecompressor = stickerDecompressor;
        this.activity = activity;
        this.youTubeHelper = youTubeHelper;

        // The theme is read once, at construction, from the "THEME_MODE" preference, with DEFAULT
        // when the preference is unset. Mode.valueOf throws IllegalArgumentException if the stored
        // string matches no constant.
        this.theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(context.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE).getString("THEME_MODE", "DEFAULT")));

        // The chat with id ChatActivity.id_2 is searched in App.chatsList, then App.watchNowList,
        // then App.tmpChatList. The first match wins, and a later list is searched only when the
        // earlier ones found nothing. If no list holds it, thisChat stays null.
        for (Chat chat : App.chatsList.getChatList()) {
            // Entries whose getChat() returns null are skipped rather than compared.
            if (chat.getChat() != null && chat.getChat().id == ChatActivity.id_2) {
                thisChat = chat;
                break;
            }
        }
        if (thisChat == null) {
            loop:
            for (Chat chat : App.watchNowList) {
                if (chat.getChat() != null && chat.getChat().id == ChatActivity.id_2) {
                    thisChat = chat;
                    break loop;
                }
            }
        }
        if (thisChat == null) {
            loop:
            for (Chat chat : App.tmpChatList) {
                if (chat.getChat() != null && chat.getChat().id == ChatActivity.id_2) {
                    thisChat = chat;
                    break loop;
                }
            }
        }
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {

        final View v0 = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_item, parent, false);


        final ConstraintLayout view;

        // Every layout inflated below must have a ConstraintLayout root, or the cast throws
        // ClassCastException. MSG_TYPE_SPOSERED_MSG and any unknown type fall back to the plain
        // message layout.
        switch (viewType) {
            case MSG_TYPE_DEFAULT:
                view = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_item, parent, false);
                break;
            case MSG_TYPE_VIDEO:
                view = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_video_item, parent, false);
                break;
            case MSG_TYPE_VIDEONOTE:
                view = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_videonote_item, parent, false);
                break;
            case MSG_TYPE_ANIMATION:
                view = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_animation_item, parent, false);
                break;
            case MSG_TYPE_IMAGE:
                view = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_image_item, parent, false);
                break;
            case MSG_TYPE_IMAGE_SET:
                view = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_image_set_item, parent, false);
                break;
            case MSG_TYPE_DOCUMENT:
                view = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_document_item, parent, false);
                break;
            case MSG_TYPE_VOICENOTE:
                view = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_voicenote_item, parent, false);
                break;
            case MSG_TYPE_MESSAGEAUDIO:
                view = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_audio_item, parent, false);
                break;
            case MSG_TYPE_STICKER:
                view = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_sticker, parent, false);
                break;
            case MSG_TYPE_SPOSERED_MSG:
            default:
                view = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_item, parent, false);
                break;
        }

        return new ChatViewHolder(view);
    }

    /**
     * Only the field is replaced. No notify call is made, so rows that are already bound keep the
     * old user until they are rebound.
     */
    public void updateUser(final TdApi.User tUser) {
        this.user = tUser;
    }

}
