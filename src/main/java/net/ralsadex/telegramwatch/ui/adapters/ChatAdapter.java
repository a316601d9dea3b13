/*
 * Turns a chat's list of Message items into RecyclerView rows. It picks a layout per content kind
 * and fills each row with text, forward label, reply preview, sender name and avatar, media, poll
 * or reactions. Data not yet at hand is requested from TDLib through App.client; the callbacks
 * store what arrives on the Message item, a TDLib object or the shared users map, then call
 * loadFileUpdater.updateElementAfterLoad(position) so a later bind draws it. Downloads are marked
 * with startFileDownload and endFileDownload and watched by UpdaterFileDownload threads. Audio and
 * voice notes share one MediaPlayer, whose row audioItem tracks and whose seek bar an
 * UpdaterProgressBar thread moves.
 */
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import net.ralsadex.telegramwatch.models.EmojisElement;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.models.reactions.MessageReactionElement;
import net.ralsadex.telegramwatch.ui.activities.ChatInfoActivity;
import net.ralsadex.telegramwatch.ui.dialogs.SendLinkGroupRequestDialog;
import net.ralsadex.telegramwatch.utils.C;
import net.ralsadex.telegramwatch.utils.EmojisUtils;
import net.ralsadex.telegramwatch.utils.Servicer;
import net.ralsadex.telegramwatch.utils.StickerUtils;
import org.drinkless.tdlib.Client;
import top.oply.opuslib.OpusTool;
import static com.bumptech.glide.request.RequestOptions.bitmapTransform;
import static net.ralsadex.telegramwatch.utils.Servicer.censored;
import static net.ralsadex.telegramwatch.utils.Servicer.getColorByUserId;
import static net.ralsadex.telegramwatch.utils.Servicer.prepaerTextWithLinks;
import static net.ralsadex.telegramwatch.utils.Servicer.setVectorImageColor;

// Adapts chat messages for the message list.
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {


    /**
     * Static, so one lock object serves every adapter instance; refresh holds it while it calls
     * notifyDataSetChanged.
     */
    private static final Object LOCK = new Object();

    /**
     * Fixed per adapter. When true, bind hides the avatar and sender name, and most bubbles and
     * media frames take 0.95 of the screen width instead of 0.7 or 0.8.
     */
    private final boolean isChannel;
    /**
     * Outgoing messages with an id above this value get the unread icon.
     * setLastReadOutboxMessageId replaces it, and rows show the new value only when they are bound
     * again.
     */
    private long lastReadOutboxMessageId;
    /**
     * Thread running the current UpdaterProgressBar. Switching to another track, pausing and
     * prepareForClose interrupt it, which makes its sleep throw and its loop return.
     */
    private Thread timer;
    /**
     * Kept so that binding the playing row into a new holder can hand this runnable that holder's
     * seek bar through setProgressBar.
     */
    private UpdaterProgressBar currentRunnableOfTimer;
    /**
     * Supplies the UI thread, the window size behind every width fraction, activity starts, and
     * the downloadedFilesids set that UpdaterFileDownload polls.
     */
    private ChatActivity activity;

    /**
     * Runnable of the latest download poller from showVideo's automatic path, showAudio and
     * showVoiceNote. Every row writes this same field, so a listener that calls stop() through it
     * stops whichever poller was created last.
     */
    private UpdaterFileDownload currentRunnableOfFileDownload;
    /**
     * Used only by showVideo's tap-to-download path for files above the automatic size; that
     * path's listener stops its poller through this field.
     */
    private UpdaterFileDownload currentRunnableOfFileDownload2;

    /**
     * Handed to Servicer.prepaerTextWithLinks together with the holder whenever message text or a
     * caption is drawn with links.
     */
    private YouTubeHelper youTubeHelper;

    /**
     * Polls a file download twice a second: each loop sleeps 500 ms, then posts
     * listener.downloadStep() to the UI thread. The loop ends when stop() was called, when
     * activity.downloadedFilesids no longer holds fileID, or when the sleep is interrupted.
     * Callers use the interrupt to end it once the download result arrives or is cancelled.
     */
    class UpdaterFileDownload implements Runnable {
        iFileDownloadLisener listener;
        int fileID;
        /**
         * Set by stop(). Both the loop and each posted tick read it, so a tick queued before
         * stop() does nothing when it runs.
         */
        boolean isDownloadEnd;

        /**
         * A new poller starts not ended. Nothing runs until a caller wraps it in a Thread and
         * starts it.
         */
        public UpdaterFileDownload(int fileID, iFileDownloadLisener listener) {

            this.listener = listener;
            this.fileID = fileID;
            this.isDownloadEnd = false;
        }

        /**
         * Ends the loop after the current sleep and turns any tick already queued on the UI thread
         * into a no-op.
         */
        public void stop() {
            this.isDownloadEnd = true;
        }

        @Override
        public void run() {
            while (!this.isDownloadEnd) {

                // Checked before every sleep. If fileID is missing from the set on the first pass,
                // the thread ends without a single tick.
                if (!activity.downloadedFilesids.contains(fileID)) {
                    break;
                }
                try {

                    // An interrupt during this sleep lands in the catch below and ends the thread
                    // at once, rather than at the next check.
                    Thread.sleep(500);

                } catch (Exception e) {
                    return;

                }

                // downloadStep touches views, so it runs on the UI thread rather than on this
                // polling thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // stop() may have run between posting this tick and running it; this
                        // second check keeps a stopped poller from drawing.
                        if (isDownloadEnd) {
                            return;
                        }

                        listener.downloadStep();

                    }
                });
            }
        }
    }

    /**
     * Called once per poll tick on the UI thread. Implementations redraw a row's progress from its
     * Message item and may stop the poller once the sizes show the download complete.
     */
    public interface iFileDownloadLisener {
        void downloadStep();
    }

    /**
     * Supplied by the activity and passed on to Servicer.prepaerTextWithLinks; the adapter's own
     * code never calls loadVideo.
     */
    public interface YouTubeHelper {
        void loadVideo(String videoUrl);
    }

    /**
     * The most recently started poller thread, written by every row's download code. Cancel
     * handlers and download results interrupt whatever thread it holds at that moment, so with two
     * downloads running they reach only the newer one. showVideo's automatic path also keeps its
     * own reference in poller[].
     */
    private Thread downloadTimer = null;

    /**
     * Not returned by getItemViewType; onCreateViewHolder gives it the plain message_item layout,
     * the same as the default.
     */
    private static final int MSG_TYPE_SPOSERED_MSG = -1;
    /**
     * Text, polls, animated emoji, service messages and any content not matched in getItemViewType
     * all share this type and the message_item layout.
     */
    private static final int MSG_TYPE_DEFAULT = 1;
    private static final int MSG_TYPE_VIDEO = 2;
    private static final int MSG_TYPE_VIDEONOTE = 3;
    private static final int MSG_TYPE_ANIMATION = 4;
    private static final int MSG_TYPE_IMAGE = 5;
    /**
     * A photo with a nonzero mediaAlbumId. Each album member gets its own row, and showImageSet
     * decides which of those rows draws the whole set.
     */
    private static final int MSG_TYPE_IMAGE_SET = 6;
    private static final int MSG_TYPE_DOCUMENT = 7;
    private static final int MSG_TYPE_VOICENOTE = 8;
    private static final int MSG_TYPE_MESSAGEAUDIO = 9;
    private static final int MSG_TYPE_STICKER = 10;
    /**
     * The caller's list itself, not a copy. Positions index straight into it, reply targets are
     * found by scanning it, and setMessageList swaps it without notifying the view.
     */
    private ArrayList<Message> messageList;
    /**
     * The account's user. A sender user id equal to user.id marks a message as the account's own,
     * drawn on the right without avatar or name. updateUser replaces it.
     */
    private TdApi.User user;
    /**
     * Cache of senders keyed by user id. GetUser callbacks fill it on TDLib's thread and bind
     * reads it on the UI thread; an id found here saves a request.
     */
    private final Map<Long,User> users = new TreeMap<>();
    private final Context c;
    /**
     * Link back to ChatActivity: rebinding a row after a load, scrolling to a reply, opening
     * images and videos, starting a reply and recording which files are downloading.
     */
    private final ChatActivity.iLoadFileUpdater loadFileUpdater;
    /**
     * One player for every audio file and voice note. It stays null until the first play tap
     * creates it; playMusic replaces it on a new track, and prepareForClose releases it and sets
     * it back to null.
     */
    private MediaPlayer mp;
    /**
     * Incoming messages at adapter positions below this count get the unread icon; 0 marks every
     * incoming message read.
     */
    private int unreadMessage = 0;

    /**
     * Path last loaded into mp. A play tap for the same path resumes the player; a different path
     * loads a new one.
     */
    private String pathAudio = "";
    /**
     * Takes a holder and a TGS file and fills the holder's animSticker; showSticker and
     * showAnimatedEmoji queue work on it.
     */
    private final StickerDecompressor<ChatViewHolder> stickerDecompressor;
    /**
     * Found by the constructor. bind, showImage and showVideo read its chat type, and setReactions
     * reads its id.
     */
    private Chat thisChat;
    /**
     * Resource ids for backgrounds, text colours and icons, chosen once in the constructor from
     * the saved theme mode.
     */
    private final Theme theme;
    /**
     * Position of the row whose track is loaded in mp, or -1 when none is playing. Completion sets
     * it to -1, which also lets UpdaterProgressBar stop once the position stops moving.
     */
    private int audioItem = -1;


    /**
     * The content class alone picks the type, tested in this order. Photos split by mediaAlbumId:
     * a photo with mediaAlbumId 0 gives MSG_TYPE_IMAGE, one with any other value
     * MSG_TYPE_IMAGE_SET. Animated emoji, polls and service messages fall through to
     * MSG_TYPE_DEFAULT.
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
     * Keeps the references it is given, loads the theme, then resolves thisChat by
     * ChatActivity.chatId. Later code reads thisChat.getChat() without a null test, so the chat
     * must be in one of the three lists when the adapter is built.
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

        // The mode is read from the "THEME_MODE" preferences file under the key of the same name,
        // with "DEFAULT" when unset. Mode.valueOf throws IllegalArgumentException for a stored
        // name that is not a constant of Mode.
        this.theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(context.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE).getString("THEME_MODE", "DEFAULT")));

        // The chat with id ChatActivity.chatId is searched in App.chatsList, then App.watchNowList,
        // then App.tmpChatList. The first match wins, and a later list is searched only when the
        // earlier ones found nothing. If no list holds it, thisChat stays null.
        for (Chat chat : App.chatsList.getChatList()) {
            // Entries whose getChat() is null are skipped rather than compared.
            if (chat.getChat() != null && chat.getChat().id == ChatActivity.chatId) {
                thisChat = chat;
                break;
            }
        }
        if (thisChat == null) {
            loop:
            for (Chat chat : App.watchNowList) {
                if (chat.getChat() != null && chat.getChat().id == ChatActivity.chatId) {
                    thisChat = chat;
                    break loop;
                }
            }
        }
        if (thisChat == null) {
            loop:
            for (Chat chat : App.tmpChatList) {
                if (chat.getChat() != null && chat.getChat().id == ChatActivity.chatId) {
                    thisChat = chat;
                    break loop;
                }
            }
        }
    }

    /**
     * Inflates one layout per view type and casts it to ConstraintLayout, so every layout's root
     * must be one. Layouts hold different subsets of views, and ChatViewHolder leaves the ones a
     * layout lacks as null, which is why bind tests so many fields before use.
     */
    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {


        final ConstraintLayout view;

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
            // The sponsored type and any unknown value fall back to the plain message layout.
            case MSG_TYPE_SPOSERED_MSG:
            default:
                view = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_item, parent, false);
                break;
        }

        return new ChatViewHolder(view);
    }

    /**
     * Only swaps the field. Rows already on screen keep their own-or-other alignment until they
     * are bound again.
     */
    public void updateUser(final TdApi.User tUser) {
        this.user = tUser;
    }

    /**
     * Resets every view a recycled holder may carry from its last message. It then fills in
     * forward label, reply preview, date, sender name and avatar, the content for its kind, the
     * read icon and the side of the screen. Anything needing a request is fetched asynchronously
     * and finished by a later rebind of the same position.
     */
    @Override
    public void onBindViewHolder(@NonNull final ChatViewHolder holder, int pos) {
        // The holder's current adapter position drives the list lookup and every callback; pos is
        // used only for the bottom padding.
        final int position = holder.getAdapterPosition();
        final Message item = messageList.get(position);
        final TdApi.Message msg = item.msg;

        // Hidden first because a recycled holder may still show the panel of an earlier message.
        if (holder.chanelHistorySubchatPanel != null)
            holder.chanelHistorySubchatPanel.setVisibility(View.GONE);
        // isNeedShowMessageThread returns false, so as written this request is never sent and the
        // panel stays hidden.
        if (msg.canGetMessageThread && isNeedShowMessageThread() && holder.chanelHistorySubchatPanel != null) {
            App.client.send(new TdApi.GetMessageThread(msg.chatId, msg.id),
                    new Client.ResultHandler() {
                        @Override public void onResult(TdApi.Object object) {
                            final TdApi.MessageThreadInfo info;
                            if (object instanceof TdApi.MessageThreadInfo) {
                                info = (TdApi.MessageThreadInfo) object;
                                // The panel shows only when the thread has at least one reply.
                                activity.runOnUiThread(() -> holder.chanelHistorySubchatPanel.setVisibility(info.replyInfo.replyCount > 0 ? View.VISIBLE : View.GONE));
                                if (activity != null)
                                    activity.runOnUiThread(() -> {
                                        if (holder.chanelHistorySubchatText != null)
                                            holder.chanelHistorySubchatText.setText(info.replyInfo.replyCount + " " + c.getResources().getText(net.ralsadex.telegramwatch.R.string.subchanel_new_message_count));

                                        // Opens the thread as its own ChatActivity, flagged as a
                                        // channel sub-chat and started at the thread's root
                                        // message.
                                        holder.chanelHistorySubchatPanel.setOnClickListener(view -> {
                                            final Intent activityWillStart = new Intent(c, ChatActivity.class);
                                            activityWillStart.putExtra("CHAT_ID", info.chatId);
                                            activityWillStart.putExtra("UNREAD_COUNT", info.unreadMessageCount);
                                            activityWillStart.putExtra("CONSTRUCTOR", false);
                                            activityWillStart.putExtra("lastReadOutboxMessage", info.replyInfo.lastReadOutboxMessageId);
                                            activityWillStart.putExtra("IS_CHANEL_HISTORY_SUB_CHAT", true);
                                            activityWillStart.putExtra("IS_CHANEL_SUBCHAT_MAIN_MSG", info.messageThreadId);
                                            activity.startActivity(activityWillStart);
                                        });
                                    });
                            }
                        }
                    });
        }
        // set reactions view content
        setReactions(msg, holder);

        // set real margin to the root view element of a message
        holder.rootView.setPadding(0, 0, 0, pos == 0 ? 68 : 0);

        // Layouts with an img reset it to Servicer.pxToDp(150) on each side, hide it and drop its
        // old click, so media code starts from a blank view and sets its own size.
        if (holder.img != null) {
            holder.img.getLayoutParams().width = Servicer.pxToDp(150, c.getResources().getDisplayMetrics());
            holder.img.getLayoutParams().height = Servicer.pxToDp(150, c.getResources().getDisplayMetrics());
            holder.img.requestLayout();
            holder.maxSizeFrame.setVisibility(View.GONE);
            holder.maxSizeFrame.setOnClickListener(null);
            holder.img.setImageBitmap(null);
            holder.img.setVisibility(View.GONE);
            // Long-press starts a reply to this message and records whether it may be forwarded.
            // Returning false leaves the event unconsumed.
            holder.img.setOnLongClickListener(view -> {
                loadFileUpdater.replyToMessage(item);
                App.forwardMessageHelper.canBeForward = item.msg.canBeForwarded;
                return false;
            });
            holder.img.setOnClickListener(null);
        }

        // Every optional part is hidden here; each content branch below shows only the views it
        // fills.
        if (holder.replyingMessage != null)
            holder.replyingMessage.setVisibility(View.GONE);
        if (holder.imageFrame != null)
            holder.imageFrame.setVisibility(View.GONE);
        if (holder.animSticker != null)
            holder.animSticker.setVisibility(View.GONE);
        if (holder.playVideo != null)
            holder.playVideo.setVisibility(View.GONE);
        if (holder.audioLoading != null)
            holder.audioLoading.setVisibility(View.GONE);
        if (holder.layoutForLoadingMsg != null)
            holder.layoutForLoadingMsg.setVisibility(View.GONE);
        if (holder.linearForReplyingMessage != null)
            holder.linearForReplyingMessage.setVisibility(View.GONE);
        if (holder.loading != null)
            holder.loading.setVisibility(View.GONE);
        if (holder.pollRadioGroup != null)
            holder.pollRadioGroup.setVisibility(View.GONE);
        if (holder.videoNotePreview != null)
            holder.videoNotePreview.setVisibility(View.GONE);

        // Height goes back to WRAP_CONTENT because unsupported content and non-final album rows
        // shrink the row to 0, and this recycled holder may have been one of those.
        ViewGroup.LayoutParams params = holder.rootView.getLayoutParams();
        params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        holder.rootView.setLayoutParams(params);

        // Background reset from the theme; bind sets it again later by sender.
        if (holder.maxSizeFrame != null)
            holder.maxSizeFrame.setBackground(c.getResources().getDrawable(theme.messageBackground));

        holder.linearForReplyingMessage.setBackground(c.getResources().getDrawable(theme.quoteBack));

        // Three origin kinds are drawn. A user's or channel's name arrives later from TDLib and is
        // set on the UI thread, while a hidden user's name is in the origin itself. Each hides the
        // username so the label takes its place; other origin kinds leave the label untouched.
        if (msg.forwardInfo != null) {
            TdApi.MessageOrigin origin = msg.forwardInfo.origin;
            if (origin instanceof TdApi.MessageOriginUser) {
                TdApi.MessageOriginUser originUser = (TdApi.MessageOriginUser) origin;
                App.client.send(new TdApi.GetUser(originUser.senderUserId), new Client.ResultHandler() {
                    @Override public void onResult(TdApi.Object object) {
                        if (object instanceof TdApi.User) {
                            TdApi.User user = (TdApi.User) object;
                            activity.runOnUiThread(() -> {
                                holder.forvardUser.setVisibility(View.VISIBLE);
                                // The user's first and last name, joined by a space, fill the
                                // forvard_user_name string; a user with no last name gets a
                                // trailing space.
                                holder.forvardUser.setText(c.getResources().getString(net.ralsadex.telegramwatch.R.string.forvard_user_name, user.firstName + " " + user.lastName));
                                holder.username.setVisibility(View.GONE);
                            });
                        }
                    }
                });
            } else if (origin instanceof TdApi.MessageOriginChannel) {
                TdApi.MessageOriginChannel originUser = (TdApi.MessageOriginChannel) origin;
                App.client.send(new TdApi.GetChat(originUser.chatId), new Client.ResultHandler() {
                    @Override public void onResult(TdApi.Object object) {
                        if (object instanceof TdApi.Chat) {
                            TdApi.Chat chat = (TdApi.Chat) object;
                            activity.runOnUiThread(() -> {
                                holder.forvardUser.setVisibility(View.VISIBLE);
                                holder.forvardUser.setText(c.getResources().getString(net.ralsadex.telegramwatch.R.string.forvard_user_name, "" + chat.title));
                                holder.username.setVisibility(View.GONE);
                            });
                        }
                    }
                });
            } else if (origin instanceof TdApi.MessageOriginHiddenUser) {
                TdApi.MessageOriginHiddenUser originUser = (TdApi.MessageOriginHiddenUser) origin;
                holder.forvardUser.setVisibility(View.VISIBLE);
                holder.forvardUser.setText(c.getResources().getString(net.ralsadex.telegramwatch.R.string.forvard_user_name, "" + originUser.senderName));
                holder.username.setVisibility(View.GONE);
            }
        }
        else {
            holder.forvardUser.setVisibility(View.GONE);
            holder.forvardUser.setText("");
        }
        // Only a reply to a message counts. Any other replyTo kind, or none, becomes an empty
        // MessageReplyToMessage with messageId 0 and no quote, so both blocks below skip it.
        TdApi.MessageReplyToMessage reply = msg.replyTo instanceof TdApi.MessageReplyToMessage ?
                (TdApi.MessageReplyToMessage) msg.replyTo : null;
        if (reply == null) {
            reply = new TdApi.MessageReplyToMessage();
            reply.messageId = 0;
        }
        // A reply with a quote shows the quoted text and its author. When messageId is also set,
        // the block below runs next and may replace the text with the whole replied message.
        if (reply.quote != null && reply.quote.text != null) {
            holder.replyingMessageImage.setVisibility(View.GONE);
            holder.replyingMessage.setVisibility(View.VISIBLE);
            holder.linearForReplyingMessage.setVisibility(View.VISIBLE);
            // Bar and author start in black_2 until the author's own colour arrives from TDLib.
            setReplayingMsgBack(holder.linearForReplyingMessage, net.ralsadex.telegramwatch.R.color.black_2);
            holder.authorOfReplyingMessage.setTextColor(c.getResources().getColor(net.ralsadex.telegramwatch.R.color.black_2));

            // Quote text and bar follow the bubble's text colour: own messages use the own-message
            // colour.
            if (msg.isOutgoing) {
                holder.line.setBackgroundColor(c.getResources().getColor(theme.myMessageTextColor));
                holder.replyingMessage.setTextColor(c.getResources().getColor(theme.myMessageTextColor));
            } else {
                holder.line.setBackgroundColor(c.getResources().getColor(theme.messageTextColor));
                holder.replyingMessage.setTextColor(c.getResources().getColor(theme.messageTextColor));
            }

            holder.replyingMessage.setText(censored(c, reply.quote.text.text));

            // set the author of the quoted to the post.
            TdApi.MessageOrigin origin = reply.origin;
            if (origin instanceof TdApi.MessageOriginUser) {
                TdApi.MessageOriginUser originUser = (TdApi.MessageOriginUser) origin;
                // Once TDLib returns the user, the name is set and getColorByUserId maps its id to
                // a colour resource that tints both the name and the bar.
                App.client.send(new TdApi.GetUser(originUser.senderUserId), new Client.ResultHandler() {
                    @Override public void onResult(TdApi.Object object) {
                        if (object instanceof TdApi.User) {
                            TdApi.User user = (TdApi.User) object;
                            activity.runOnUiThread(() -> {
                                holder.authorOfReplyingMessage.setText(user.firstName + " " + user.lastName);
                                holder.authorOfReplyingMessage.setTextColor(c.getResources().getColor(getColorByUserId(user.id)));
                                setReplayingMsgBack(holder.linearForReplyingMessage, getColorByUserId(user.id));
                            });
                        }
                    }
                });
            } else if (origin instanceof TdApi.MessageOriginChannel) {
                TdApi.MessageOriginChannel originUser = (TdApi.MessageOriginChannel) origin;
                App.client.send(new TdApi.GetChat(originUser.chatId), new Client.ResultHandler() {
                    @Override public void onResult(TdApi.Object object) {
                        if (object instanceof TdApi.Chat) {
                            TdApi.Chat chat = (TdApi.Chat) object;
                            activity.runOnUiThread(() -> {
                                holder.authorOfReplyingMessage.setText(chat.title);
                                holder.authorOfReplyingMessage.setTextColor(c.getResources().getColor(getColorByUserId(chat.id)));
                                setReplayingMsgBack(holder.linearForReplyingMessage, getColorByUserId(chat.id));
                            });
                        }
                    }
                });
            } else if (origin instanceof TdApi.MessageOriginHiddenUser) {
                TdApi.MessageOriginHiddenUser originUser = (TdApi.MessageOriginHiddenUser) origin;
                // A hidden user carries only a name, so it is drawn at once, in black_2.
                holder.authorOfReplyingMessage.setText(originUser.senderName);
                holder.authorOfReplyingMessage.setTextColor(c.getResources().getColor(net.ralsadex.telegramwatch.R.color.black_2));
                setReplayingMsgBack(holder.linearForReplyingMessage, getColorByUserId(net.ralsadex.telegramwatch.R.color.black_2));
            }
        }
        // A reply to a known message id. Colours follow the bubble, a tap scrolls to the target,
        // and the preview comes from item.replyingMessage, which is taken from the list or
        // fetched.
        if (reply.messageId != 0) {
            holder.replyingMessageImage.setVisibility(View.GONE);
            holder.authorOfReplyingMessage.setTextColor(c.getResources().getColor(net.ralsadex.telegramwatch.R.color.black_2));
            if (msg.isOutgoing) {
                holder.line.setBackgroundColor(c.getResources().getColor(theme.myMessageTextColor));
                holder.replyingMessage.setTextColor(c.getResources().getColor(theme.myMessageTextColor));
                holder.authorOfReplyingMessage.setTextColor(c.getResources().getColor(theme.myMessageTextColor));
            } else {
                holder.line.setBackgroundColor(c.getResources().getColor(theme.messageTextColor));
                holder.replyingMessage.setTextColor(c.getResources().getColor(theme.messageTextColor));
                holder.authorOfReplyingMessage.setTextColor(c.getResources().getColor(theme.messageTextColor));
            }
            // loadMyPos counts up while scanning messageList, so it holds the target's index when
            // found. With the target at index 12, a tap on the reply calls scrollTo(12). Without a
            // match no listener is set here.
            int loadMyPos = 0;
            for (Message message : messageList) {
                if (message.msg.id == reply.messageId) {
                    final int finalLoadMyPos = loadMyPos;
                    holder.linearForReplyingMessage.setOnClickListener(view -> loadFileUpdater.scrollTo(finalLoadMyPos));
                    break;
                }
                ++loadMyPos;
            }

            // The replied message is already stored on the item, so the preview is drawn now.
            if (item.replyingMessage != null) {
                holder.linearForReplyingMessage.setVisibility(View.VISIBLE);
                if (item.replyingMessage.senderId instanceof TdApi.MessageSenderUser) {
                    // Here authorOfForwardMessage and authorOfForwardMessageID hold the replied
                    // message's author. A name stored on the item wins; otherwise a cached user is
                    // copied onto the item. GetUser is sent only when the item has no name and the
                    // cache has no user.
                    if (!item.authorOfForwardMessage.isEmpty() ||
                            users.containsKey(((TdApi.MessageSenderUser) item.replyingMessage.senderId).userId)) {
                        User author = users.get(((TdApi.MessageSenderUser) item.replyingMessage.senderId).userId);
                        if (!item.authorOfForwardMessage.equals("")) {
                            holder.authorOfReplyingMessage.setText(item.authorOfForwardMessage);
                            holder.authorOfReplyingMessage.setTextColor(c.getResources().getColor(getColorByUserId(item.authorOfForwardMessageID)));
                            setReplayingMsgBack(holder.linearForReplyingMessage, getColorByUserId(item.authorOfForwardMessageID));
                        } else if (author != null) {
                            // The cached user's name and id are stored on the item, so later binds
                            // take the branch above.
                            item.authorOfForwardMessage = author.getName();
                            item.authorOfForwardMessageID = author.getUser().id;
                            holder.authorOfReplyingMessage.setText(author.getName());
                            holder.authorOfReplyingMessage.setTextColor(c.getResources().getColor(getColorByUserId(author.getUser().id)));
                            setReplayingMsgBack(holder.linearForReplyingMessage, getColorByUserId(item.authorOfForwardMessageID));
                        }
                    } else
                        App.client.send(new TdApi.GetUser(((TdApi.MessageSenderUser) item.replyingMessage.senderId).userId), new Client.ResultHandler() {
                            @Override public void onResult(TdApi.Object object) {
                                if (object instanceof TdApi.User) {
                                    TdApi.User user = (TdApi.User) object;
                                    User myUser = new User(user);
                                    // Fills the shared users cache and the item's author name and id,
                                    // then rebinds the row so the cached branch above draws it.
                                    users.put(user.id, myUser);
                                    myUser.setName(user.firstName + " " + user.lastName);
                                    item.authorOfForwardMessage = user.firstName + " " + user.lastName;
                                    item.authorOfForwardMessageID = user.id;
                                    loadFileUpdater.updateElementAfterLoad(position);
                                }
                            }
                        });
                }
                // Each case casts content to the TdApi class it names. Content kinds not listed
                // leave the reply text as the bind found it.
                switch (item.replyingMessage.content.getConstructor()) {
                    case TdApi.MessageText.CONSTRUCTOR:
                        TdApi.MessageText content = (TdApi.MessageText) item.replyingMessage.content;
                        holder.replyingMessage.setVisibility(View.VISIBLE);
                        String txt = censored(c, content.text.text);
                        holder.replyingMessage.setText(txt);
                        break;
                    case TdApi.MessageAnimation.CONSTRUCTOR:
                        TdApi.MessageAnimation contentAnimation = (TdApi.MessageAnimation) item.replyingMessage.content;
                        // The GIF frame is drawn only when its file is on the device. The text is
                        // the caption, or "GIF" when there is none.
                        if (!contentAnimation.animation.animation.local.path.isEmpty()) {
                            holder.replyingMessageImage.setVisibility(View.VISIBLE);
                            Glide.with(c).load(contentAnimation.animation.animation.local.path).into(holder.replyingMessageImage);
                        }
                        holder.replyingMessage.setVisibility(View.VISIBLE);
                        String textGif = censored(c, !contentAnimation.caption.text.isEmpty() ? contentAnimation.caption.text : "GIF");
                        holder.replyingMessage.setText(textGif);
                        break;
                    case TdApi.MessagePhoto.CONSTRUCTOR:
                        TdApi.MessagePhoto contentPhoto = (TdApi.MessagePhoto) item.replyingMessage.content;
                        // sizes[1] is used when there are at least two sizes, else sizes[0]; with
                        // three sizes the second is shown. The text is the caption, or the photo
                        // string when it is empty.
                        if (!contentPhoto.photo.sizes[contentPhoto.photo.sizes.length >= 2 ? 1 : 0].photo.local.path.isEmpty()) {
                            holder.replyingMessageImage.setVisibility(View.VISIBLE);
                            Glide.with(c).load(contentPhoto.photo.sizes[contentPhoto.photo.sizes.length >= 2 ? 1 : 0].photo.local.path).into(holder.replyingMessageImage);
                        }
                        holder.replyingMessage.setVisibility(View.VISIBLE);
                        String textPhoto = censored(c, contentPhoto.caption.text.isEmpty() ? c.getString(net.ralsadex.telegramwatch.R.string.photo) : contentPhoto.caption.text);
                        holder.replyingMessage.setText(textPhoto);
                        break;
                    case TdApi.MessageVideo.CONSTRUCTOR:
                        TdApi.MessageVideo contentVideo = (TdApi.MessageVideo) item.replyingMessage.content;
                        holder.replyingMessage.setVisibility(View.VISIBLE);
                        String textVideo = censored(c, contentVideo.caption.text.isEmpty() ? c.getString(net.ralsadex.telegramwatch.R.string.video) : contentVideo.caption.text);
                        holder.replyingMessage.setText(textVideo);
                        // The video file is handed to Glide as a preview only when it is already
                        // downloaded.
                        if (!contentVideo.video.video.local.path.isEmpty()) {
                            holder.replyingMessageImage.setVisibility(View.VISIBLE);
                            Glide.with(c).load(contentVideo.video.video.local.path).into(holder.replyingMessageImage);
                        }
                        break;
                    case TdApi.MessageVoiceNote.CONSTRUCTOR:
                        TdApi.MessageVoiceNote contentVoiceNote = (TdApi.MessageVoiceNote) item.replyingMessage.content;
                        holder.replyingMessage.setVisibility(View.VISIBLE);
                        String textVoiceNote = censored(c, contentVoiceNote.caption.text.isEmpty() ? c.getString(net.ralsadex.telegramwatch.R.string.voice_note) : contentVoiceNote.caption.text);
                        holder.replyingMessage.setText(textVoiceNote);
                        break;
                    case TdApi.MessageDocument.CONSTRUCTOR:
                        TdApi.MessageDocument contentDocument = (TdApi.MessageDocument) item.replyingMessage.content;
                        String file = contentDocument.document.fileName;
                        // A present caption goes after a newline and is followed directly by the
                        // file name: caption "Notes" and file "a.pdf" give a newline, then
                        // "Notesa.pdf". With both empty the document string is used.
                        String textDocument = (contentDocument.caption.text.isEmpty() ? "" : "\n" + contentDocument.caption.text) + file;
                        holder.replyingMessage.setVisibility(View.VISIBLE);
                        textDocument = censored(c, textDocument.isEmpty() ? c.getString(net.ralsadex.telegramwatch.R.string.document) : textDocument);
                        holder.replyingMessage.setText(textDocument);
                        break;
                    // Unsupported content hides the whole reply block.
                    case TdApi.MessageUnsupported.CONSTRUCTOR:
                        holder.linearForReplyingMessage.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            } else {
                // The replied message is first looked for among loaded messages. When found it is
                // stored on the item and drawn now; otherwise it is fetched and the row is rebound
                // once it arrives.
                for (Message m : messageList) {
                    if (m.msg.id == reply.messageId) {
                        item.replyingMessage = m.msg;
                        break;
                    }
                }
                if (item.replyingMessage == null) {
                    // The request uses the reply's own chatId and messageId. A non-Message result,
                    // such as an error, leaves the reply block hidden.
                    App.client.send(new TdApi.GetMessage(reply.chatId, reply.messageId), new Client.ResultHandler() {
                        @Override public void onResult(TdApi.Object object) {
                            if (object instanceof TdApi.Message) {
                                item.replyingMessage = (TdApi.Message) object;
                                loadFileUpdater.updateElementAfterLoad(position);
                            }
                        }
                    });
                } else {
                    holder.linearForReplyingMessage.setVisibility(View.VISIBLE);
                    // The same author lookup as above, for a message just found in the list.
                    if (item.replyingMessage.senderId instanceof TdApi.MessageSenderUser) {
                        if (!item.authorOfForwardMessage.isEmpty() ||
                                users.containsKey(((TdApi.MessageSenderUser) item.replyingMessage.senderId).userId)) {
                            User author = users.get(((TdApi.MessageSenderUser) item.replyingMessage.senderId).userId);
                            if (!item.authorOfForwardMessage.equals("")) {
                                holder.authorOfReplyingMessage.setText(item.authorOfForwardMessage);
                                holder.authorOfReplyingMessage.setTextColor(c.getResources().getColor(getColorByUserId(item.authorOfForwardMessageID)));
                                setReplayingMsgBack(holder.linearForReplyingMessage, getColorByUserId(item.authorOfForwardMessageID));
                            } else if (author != null) {
                                item.authorOfForwardMessage = author.getName();
                                item.authorOfForwardMessageID = author.getUser().id;
                                holder.authorOfReplyingMessage.setText(author.getName());
                                holder.authorOfReplyingMessage.setTextColor(c.getResources().getColor(getColorByUserId(author.getUser().id)));
                                setReplayingMsgBack(holder.linearForReplyingMessage, getColorByUserId(item.authorOfForwardMessageID));
                            }
                        } else
                            App.client.send(new TdApi.GetUser(((TdApi.MessageSenderUser) item.replyingMessage.senderId).userId), new Client.ResultHandler() {
                                @Override public void onResult(TdApi.Object object) {
                                    if (object instanceof TdApi.User) {
                                        TdApi.User user = (TdApi.User) object;
                                        User myUser = new User(user);
                                        users.put(user.id, myUser);
                                        myUser.setName(user.firstName + " " + user.lastName);
                                        item.authorOfForwardMessage = user.firstName + " " + user.lastName;
                                        item.authorOfForwardMessageID = user.id;
                                        loadFileUpdater.updateElementAfterLoad(position);
                                    }
                                }
                            });
                    }
                    switch (item.replyingMessage.content.getConstructor()) {
                        case TdApi.MessageText.CONSTRUCTOR:
                            TdApi.MessageText content = (TdApi.MessageText) item.replyingMessage.content;
                            holder.replyingMessage.setVisibility(View.VISIBLE);
                            String txt = censored(c, content.text.text);
                            holder.replyingMessage.setText(txt);
                            break;
                        case TdApi.MessageAnimation.CONSTRUCTOR:
                            TdApi.MessageAnimation contentAnimation = (TdApi.MessageAnimation) item.replyingMessage.content;
                            // Unlike the cached branch above, this one also hides a leftover
                            // preview image when the media file is not on the device.
                            if (!contentAnimation.animation.animation.local.path.isEmpty()) {
                                holder.replyingMessageImage.setVisibility(View.VISIBLE);
                                Glide.with(c).load(contentAnimation.animation.animation.local.path).into(holder.replyingMessageImage);
                            } else
                                holder.replyingMessageImage.setVisibility(View.GONE);
                            holder.replyingMessage.setVisibility(View.VISIBLE);
                            String txtGif = censored(c, contentAnimation.caption.text.isEmpty() ? "GIF" : contentAnimation.caption.text);
                            holder.replyingMessage.setText(txtGif);
                            break;
                        case TdApi.MessagePhoto.CONSTRUCTOR:
                            TdApi.MessagePhoto contentPhoto = (TdApi.MessagePhoto) item.replyingMessage.content;
                            if (!contentPhoto.photo.sizes[contentPhoto.photo.sizes.length >= 2 ? 1 : 0].photo.local.path.isEmpty()) {
                                holder.replyingMessageImage.setVisibility(View.VISIBLE);
                                Glide.with(c).load(contentPhoto.photo.sizes[contentPhoto.photo.sizes.length >= 2 ? 1 : 0].photo.local.path).into(holder.replyingMessageImage);
                            } else
                                holder.replyingMessageImage.setVisibility(View.GONE);
                            holder.replyingMessage.setVisibility(View.VISIBLE);
                            String txtPhoto = censored(c, contentPhoto.caption.text.isEmpty() ? c.getString(net.ralsadex.telegramwatch.R.string.photo) : contentPhoto.caption.text);
                            holder.replyingMessage.setText(txtPhoto);
                            break;
                        case TdApi.MessageVideo.CONSTRUCTOR:
                            TdApi.MessageVideo contentVideo = (TdApi.MessageVideo) item.replyingMessage.content;
                            if (!contentVideo.video.video.local.path.isEmpty()) {
                                holder.replyingMessageImage.setVisibility(View.VISIBLE);
                                Glide.with(c).load(contentVideo.video.video.local.path).into(holder.replyingMessageImage);
                            } else
                                holder.replyingMessageImage.setVisibility(View.GONE);
                            holder.replyingMessage.setVisibility(View.VISIBLE);
                            String txtVideo = censored(c, contentVideo.caption.text.isEmpty() ? c.getString(net.ralsadex.telegramwatch.R.string.video) : contentVideo.caption.text);
                            holder.replyingMessage.setText(txtVideo);
                            break;
                        case TdApi.MessageVoiceNote.CONSTRUCTOR:
                            TdApi.MessageVoiceNote contentVoiceNote = (TdApi.MessageVoiceNote) item.replyingMessage.content;
                            holder.replyingMessage.setVisibility(View.VISIBLE);
                            String txtVoiceNote = censored(c, contentVoiceNote.caption.text.isEmpty() ? c.getString(net.ralsadex.telegramwatch.R.string.voice_note) : contentVoiceNote.caption.text);
                            holder.replyingMessage.setText(txtVoiceNote);
                            break;
                        case TdApi.MessageDocument.CONSTRUCTOR:
                            TdApi.MessageDocument contentDocument = (TdApi.MessageDocument) item.replyingMessage.content;
                            String file = contentDocument.document.fileName;
                            String textDocument = (contentDocument.caption.text.isEmpty() ? "" : "\n" + contentDocument.caption.text) + file;
                            holder.replyingMessage.setVisibility(View.VISIBLE);
                            textDocument = censored(c, textDocument.isEmpty() ? c.getString(net.ralsadex.telegramwatch.R.string.document) : textDocument);
                            holder.replyingMessage.setText(textDocument);
                            break;
                        case TdApi.MessageUnsupported.CONSTRUCTOR:
                            holder.linearForReplyingMessage.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            }

            // Once an author id is known, its colour overrides the theme colour set above for the
            // name and tints the bar.
            if (item.authorOfForwardMessageID != 0) {
                holder.authorOfReplyingMessage.setTextColor(c.getResources().getColor(getColorByUserId(item.authorOfForwardMessageID)));
                setReplayingMsgBack(holder.linearForReplyingMessage, getColorByUserId(item.authorOfForwardMessageID));
            }
        }

        // The sender block further down shows avatar and name again for messages whose sender is a
        // user other than the account.
        if (isChannel) {
            showAvatar(false, holder);
            holder.username.setVisibility(View.GONE);
        }

        // Placeholders first: the default avatar image, empty text and name, and grey name and
        // avatar back, until the sender data below replaces them.
        holder.avatar.setImageResource(theme.personImage);
        holder.message.setText("");
        holder.username.setText("");
        holder.username.setTextColor(c.getResources().getColor(getColorByUserId(net.ralsadex.telegramwatch.R.color.grey2)));
        if (holder.avatarBack != null)
            setVectorImageColor(c, holder.avatarBack, net.ralsadex.telegramwatch.R.color.grey2);

        // Text view message
        long messageDate = msg.date * 1000L;
        String date;
        String time;
        // msg.date counts seconds, so messageDate holds it in milliseconds. It and the current
        // time are split into year, month and day in the device's default time zone.
        Date messageJavaDate = new Date(messageDate);
        Calendar calendarMessage = Calendar.getInstance();
        calendarMessage.setTime(messageJavaDate);
        int messageYear = calendarMessage.get(Calendar.YEAR);
        int messageMonth = calendarMessage.get(Calendar.MONTH);
        int messageDay = calendarMessage.get(Calendar.DAY_OF_MONTH);

        Date currentDate = new Date(System.currentTimeMillis());
        Calendar calendarCurrent = Calendar.getInstance();
        calendarCurrent.setTime(currentDate);
        int currentYear = calendarCurrent.get(Calendar.YEAR);
        int currentMonth = calendarCurrent.get(Calendar.MONTH);
        int currentDay = calendarCurrent.get(Calendar.DAY_OF_MONTH);

        // Viewed on the 15th, a message from that day shows its time, such as "9:05", one from the
        // 14th shows yesterday, and one from the 3rd its day, month and two-digit year. Only
        // same-month dates reach the yesterday test, so a message from the 28th of last month
        // viewed on the 1st shows its full date.
        if (currentYear == messageYear && currentMonth == messageMonth) {
            // Same month: today shows the time only.
            SimpleDateFormat format = new SimpleDateFormat("H:mm");
            if (currentDay == messageDay) {
                time = format.format(messageDate);
            } else if ((currentDay - messageDay) == 1) {
                // show only "yesterday".
                time = c.getString(net.ralsadex.telegramwatch.R.string.yesterday);
            } else {
                format = new SimpleDateFormat("dd.MM.yy");
                time = format.format(messageDate);
            }
        } else {
            // dd.MM.yy - format when the message doesn't show the time.
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy");
            date = format.format(messageDate);
            time = date;
        }

        // Every case leaves a value in time, so the text is always set.
        holder.timePoint.setText(time);

        // The sender is requested at most once per item. isNeedLoadAvatar goes false before the
        // request is sent, so rebinds while it is pending do not repeat it.
        if (msg.senderId instanceof TdApi.MessageSenderUser
                && item.isNeedLoadAvatar) {

            final long userId = ((TdApi.MessageSenderUser) item.msg.senderId).userId;

            if (!users.containsKey(userId)) {
                Log.d("id_test", "" + ((TdApi.MessageSenderUser) item.msg.senderId).userId);
                item.isNeedLoadAvatar = false;
                // On arrival the user is cached and its names and id are copied onto the item. If
                // there is a profile photo and a path is still missing, the small photo is fetched
                // and downloaded before the rebind; otherwise the row is rebound at once.
                App.client.send(new TdApi.GetUser(((TdApi.MessageSenderUser) msg.senderId).userId), new Client.ResultHandler() {
                    // The position at send time; the row rebound later is this position even if
                    // the holder has moved on.
                    final int pos = position;

                    @Override public void onResult(TdApi.Object object) {
                        if (object instanceof TdApi.User) {
                            TdApi.User user = (TdApi.User) object;
                            User myUser = new User(user);
                            users.put(user.id, myUser);
                            myUser.setName(user.firstName + " " + user.lastName);
                            item.updateUserName(user.firstName + " " + user.lastName);
                            item.updateUserFullName(user.firstName, user.lastName);
                            item.updateUserID(user.id);
                            if (user.profilePhoto != null && (myUser.getPathToAvatar().isEmpty() || item.pathToAvatar.isEmpty())) {
                                App.client.send(new TdApi.GetRemoteFile(user.profilePhoto.small.remote.id, null), new Client.ResultHandler() {
                                    @Override public void onResult(TdApi.Object object) {
                                        // An error result fails the check and leaves the avatar
                                        // unchanged.
                                        if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                                            TdApi.File downloadFile = (TdApi.File) object;
                                            // Priority 10, offset 0 and a limit of 10000 bytes,
                                            // synchronous; the other downloads in this adapter ask
                                            // for the whole file with limit 0.
                                            App.client.send(new TdApi.DownloadFile(downloadFile.id, 10, 0, 10000, true), new Client.ResultHandler() {
                                                @Override public void onResult(TdApi.Object object) {
                                                    if (object instanceof TdApi.File) {
                                                        TdApi.File fileResponse = (TdApi.File) object;
                                                        myUser.setPathToAvatar(fileResponse.local.path);
                                                        item.updatePathToAvatar(fileResponse.local.path);
                                                        // The path is written to the cached user, to the
                                                        // item, and to the TdApi user's profile photo.
                                                        user.profilePhoto.small.local.path = fileResponse.local.path;
                                                        loadFileUpdater.updateElementAfterLoad(pos);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            } else
                                loadFileUpdater.updateElementAfterLoad(pos);
                        }
                    }
                });
            } else {
                // A cache hit copies name, full name and id onto the item with no request.
                // isNeedLoadAvatar stays true, so each bind repeats this copy.
                item.updateUserName(users.get(userId).getName());
                item.updateUserFullName(users.get(userId).getUser().firstName, users.get(userId).getUser().lastName);
                item.updateUserID(users.get(userId).getUser().id);
            }
        }

        // The name comes from the item, else from the cache. The avatar comes from the item's
        // path, else the cached user's path, else the profile photo's local path; a cached user
        // with none of these hides the avatar image, while the initials are still set below.
        if (msg.senderId instanceof TdApi.MessageSenderUser) {
            holder.avatar.setVisibility(View.VISIBLE);
            User user = users.get(((TdApi.MessageSenderUser) msg.senderId).userId);
            if (!item.userName.equals("")) {
                holder.username.setText(item.userName);
                holder.username.setTextColor(c.getResources().getColor(getColorByUserId(item.userID)));
                if (holder.avatarBack != null)
                    setVectorImageColor(c, holder.avatarBack, getColorByUserId(item.userID));
            } else if (user != null) {
                holder.username.setText(user.getName());
                holder.username.setTextColor(c.getResources().getColor(getColorByUserId(user.getUser().id)));
                if (holder.avatarBack != null)
                    setVectorImageColor(c, holder.avatarBack, getColorByUserId(user.getUser().id));
            }
            if (!item.pathToAvatar.equals("")) {
                Glide.with(c).load(item.pathToAvatar).into(holder.avatar);
            } else if (user != null) {
                if (!user.getPathToAvatar().isEmpty()) {
                    Glide.with(c).load(user.getPathToAvatar()).into(holder.avatar);
                } else if (user.getUser().profilePhoto != null && !user.getUser().profilePhoto.small.local.path.isEmpty()) {
                    Glide.with(c).load(user.getUser().profilePhoto.small.local.path).into(holder.avatar);
                } else {
                    holder.avatar.setVisibility(View.GONE);
                }
            }
            // Initials are the first letter of each name: "Anna" and "Lee" give "AL", and a user
            // with no last name gives "A".
            if (holder.avatarText != null) {
                String txt = "";
                if (item.userFirstName != null && item.userFirstName.length() >= 1)
                    txt = item.userFirstName.substring(0, 1);
                if (item.userLastName != null && item.userLastName.length() >= 1)
                    txt += item.userLastName.substring(0, 1);
                holder.avatarText.setText(txt);

            }
        }
        // Hidden here; only content branches that need it show it again.
        holder.message.setVisibility(View.GONE);
        boolean addBackgroundForMessage = true;

        // Widths come from the full screen width. With 400 px in a normal chat (0.7), the bubble
        // may be 280 px wide, message and name 270 and the reply preview 240; a channel (0.95)
        // allows 380.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        double widthForMsg = isChannel ? 0.95 : 0.7;
        holder.messageBackground.setMaxWidth(((int) (width * widthForMsg)));
        holder.message.setMaxWidth(((int) (width * widthForMsg)) - 10);
        holder.username.setMaxWidth(((int) (width * widthForMsg)) - 10);
        holder.replyingMessage.setMaxWidth(((int) (width * widthForMsg)) - 40);

        // addBackgroundForMessage tells the sender block below whether to draw the bubble.
        // Stickers and animated emoji never get one, and media get one only with a caption.
        if (msg.content instanceof TdApi.MessageText) {
            holder.message.setVisibility(View.VISIBLE);
            // The censored text is cached on the item on the first bind; display passes it through
            // censored again.
            if (item.messageText.isEmpty())
                item.messageText = censored(c, ((TdApi.MessageText) msg.content).text.text);
            holder.message.setText(censored(c, item.messageText));

            // click link in chat text
            prepaerTextWithLinks(c, activity, item.messageText, holder, youTubeHelper,
                    (this::onLinkClick));
        } else if (msg.content instanceof TdApi.MessageAnimatedEmoji) {
            // Animated emoji are drawn bare, with no bubble.
            addBackgroundForMessage = false;
            showAnimatedEmoji(holder, msg, item, position);
        } else if (msg.content instanceof TdApi.MessageAnimation) {
            showAnimation(holder, msg, item, position);
            addBackgroundForMessage = !((TdApi.MessageAnimation) msg.content).caption.text.isEmpty();
        } else if (msg.content instanceof TdApi.MessageSticker) {
            addBackgroundForMessage = false;
            showSticker(holder, msg, item, position);
        } else if (msg.content instanceof TdApi.MessagePhoto) {
            if (msg.mediaAlbumId != 0) {
                showImageSet(holder, msg, item, position);
                addBackgroundForMessage = !((TdApi.MessagePhoto) msg.content).caption.text.isEmpty();
            } else {
                showImage(holder, msg, item, position);
                addBackgroundForMessage = !((TdApi.MessagePhoto) msg.content).caption.text.isEmpty();
            }
        } else if (msg.content instanceof TdApi.MessageVoiceNote)
            showVoiceNote(holder, msg, item, position);
        else if (msg.content instanceof TdApi.MessageAudio)
            showAudio(holder, msg, item, position);
        else if (msg.content instanceof TdApi.MessageVideo) {
            showVideo(holder, msg, item, position);
            addBackgroundForMessage = !((TdApi.MessageVideo) msg.content).caption.text.isEmpty();
        } else if (msg.content instanceof TdApi.MessageChatAddMembers) {
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(net.ralsadex.telegramwatch.R.string.chat_add_members);
        } else if (msg.content instanceof TdApi.MessageChatJoinByLink) {
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(net.ralsadex.telegramwatch.R.string.chat_join_by_link);
        } else if (msg.content instanceof TdApi.MessageDocument)
            showDocument(holder, msg, item, position);
        else if (msg.content instanceof TdApi.MessageVideoNote) {
            // A video note shows a frame taken from the file itself, with corners rounded by a
            // tenth of its longer side: a 240×240 frame gets radius 24. A tap plays it through
            // setVideo.
            TdApi.MessageVideoNote videoNote = (TdApi.MessageVideoNote) msg.content;
            holder.imageFrame.setVisibility(View.VISIBLE);
            holder.img.setVisibility(View.GONE);
            holder.videoNotePreview.setVisibility(View.VISIBLE);
            holder.loading.setVisibility(View.VISIBLE);
            File videoFile = null;
            // && binds tighter than ||, so a stored item.pathToFile alone is enough; the file path
            // still prefers TDLib's local path when it is set.
            if (videoNote.videoNote.video.local.path != null && !videoNote.videoNote.video.local.path.isEmpty() || !item.pathToFile.isEmpty()) {
                videoFile = new File(videoNote.videoNote.video.local.path.isEmpty() ? item.pathToFile : videoNote.videoNote.video.local.path);
                // A path whose file is gone draws nothing more, and the loading spinner stays.
                if (videoFile.exists()) {
                    holder.loading.setVisibility(View.GONE);
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    int max = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getHeight() : bitmap.getWidth();
                    Glide.with(c).load(bitmap).apply(bitmapTransform(new RoundedCorners(max / 10))).into(holder.videoNotePreview);
                    holder.playVideo.setVisibility(View.VISIBLE);
                    holder.layoutForLoadingMsg.setVisibility(View.VISIBLE);
                    holder.audioProgress.setVisibility(View.GONE);
                    final File finalVideoFile = videoFile;
                    holder.playVideo.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            if (finalVideoFile.exists()) {
                                loadFileUpdater.setVideo(item, finalVideoFile, 0
                                        ,
                                        0
                                );
                            }
                        }
                    });
                }
            } else {
                // Not on the device: a file of at most 52428800 in size is downloaded by itself, a
                // larger one after a tap on the size frame. Either way the path goes onto the item
                // and the row is rebound.
                final int loadPos = position;
                App.client.send(new TdApi.GetRemoteFile(videoNote.videoNote.video.remote.id, null), new Client.ResultHandler() {
                            @Override public void onResult(TdApi.Object object) {
                                if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                                    final TdApi.File f = (TdApi.File) object;
                                    if (f.size <= 52428800)
                                        App.client.send(new TdApi.DownloadFile(f.id, 10, 0, 0, true), new Client.ResultHandler() {
                                            @Override public void onResult(TdApi.Object object) {
                                                TdApi.File temp = (TdApi.File) object;
                                                item.updatePathToFile(temp.local.path);
                                                loadFileUpdater.updateElementAfterLoad(loadPos);
                                            }
                                        });
                                    else {
                                        // too big to load automatically: offer a manual download
                                        activity.runOnUiThread(new Runnable() {
                                            @Override public void run() {
                                                holder.loading.setVisibility(View.GONE);
                                                holder.maxSizeFrame.setVisibility(View.VISIBLE);
                                                holder.download.setVisibility(View.VISIBLE);
                                                holder.maxSizeFrame.setOnClickListener(new View.OnClickListener() {
                                                    @Override public void onClick(View v) {
                                                        holder.loading.setVisibility(View.VISIBLE);
                                                        holder.download.setVisibility(View.GONE);
                                                        App.client.send(new TdApi.DownloadFile(f.id, 10, 0, 0, true), new Client.ResultHandler() {
                                                            @Override public void onResult(TdApi.Object object) {
                                                                TdApi.File temp = (TdApi.File) object;
                                                                item.updatePathToFile(temp.local.path);
                                                                loadFileUpdater.updateElementAfterLoad(loadPos);
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                        // For a file too large to load by itself, a thumbnail on
                                        // the device is drawn into img; otherwise the thumbnail is
                                        // downloaded into its local path and the row rebound.
                                        if (videoNote.videoNote.thumbnail != null) {
                                            if (videoNote.videoNote.thumbnail.file.local != null && !videoNote.videoNote.thumbnail.file.local.path.isEmpty()) {
                                                File photoFile = new File(videoNote.videoNote.thumbnail.file.local.path);
                                                if (photoFile.exists()) {
                                                    Bitmap myBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                                                    if (myBitmap != null) {
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override public void run() {
                                                                int max = myBitmap.getHeight() > myBitmap.getWidth() ? myBitmap.getHeight() : myBitmap.getWidth();
                                                                Glide.with(c).load(myBitmap).apply(bitmapTransform(new RoundedCorners(max / 10))).into(holder.img);
                                                            }
                                                        });
                                                    }
                                                }
                                            } else
                                                App.client.send(new TdApi.GetRemoteFile(videoNote.videoNote.thumbnail.file.remote.id, null), new Client.ResultHandler() {
                                                    @Override public void onResult(TdApi.Object object) {
                                                        if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                                                            TdApi.File downloadFile = (TdApi.File) object;
                                                            App.client.send(new TdApi.DownloadFile(downloadFile.id, 10, 0, 0, true), new Client.ResultHandler() {
                                                                        @Override public void onResult(TdApi.Object object) {
                                                                            TdApi.File temp = (TdApi.File) object;
                                                                            videoNote.videoNote.thumbnail.file.local.path = temp.local.path;
                                                                            loadFileUpdater.updateElementAfterLoad(loadPos);
                                                                        }
                                                                    }
                                                            );
                                                        }
                                                    }
                                                }, new Client.ExceptionHandler() {
                                                    // Exceptions from this request are ignored, leaving
                                                    // the row as drawn.
                                                    @Override public void onException(Throwable e) {

                                                    }
                                                });
                                        }
                                    }
                                }
                            }
                        }, new Client.ExceptionHandler() {
                            @Override public void onException(Throwable e) {

                            }
                        }
                );
            }
        } else if (msg.content instanceof TdApi.MessageBasicGroupChatCreate) {
            // Group creation shows a fixed prefix and the title in double quotes.
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(c.getString(net.ralsadex.telegramwatch.R.string.group_chat_create) + "\"" + ((TdApi.MessageBasicGroupChatCreate) msg.content).title + "\"");
        } else if (msg.content instanceof TdApi.MessageSupergroupChatCreate) {
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(c.getString(net.ralsadex.telegramwatch.R.string.group_chat_create) + "\"" + ((TdApi.MessageSupergroupChatCreate) msg.content).title + "\"");
        } else if (msg.content instanceof TdApi.MessageCall) {
            holder.message.setVisibility(View.VISIBLE);
            // Video and voice calls get different strings; nothing else about the call is shown.
            holder.message.setText(((TdApi.MessageCall) msg.content).isVideo ? c.getString(net.ralsadex.telegramwatch.R.string.video_call) : c.getString(net.ralsadex.telegramwatch.R.string.call));
        } else if (msg.content instanceof TdApi.MessageContactRegistered) {
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(net.ralsadex.telegramwatch.R.string.contact_registered);
        } else if (msg.content instanceof TdApi.MessagePoll) {
            // The poll question becomes the message text, and createRadioButtons builds one radio
            // button per option.
            TdApi.MessagePoll content = (TdApi.MessagePoll) msg.content;
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(content.poll.question);
            holder.pollRadioGroup.setVisibility(View.VISIBLE);
            holder.pollRadioGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                }
            });
            createRadioButtons(holder.pollRadioGroup, content, c, msg.id, position);
        } else {
            // make the view to zero height
            ViewGroup.LayoutParams params1 = holder.rootView.getLayoutParams();
            // Unknown content takes no space at all; the next bind of this holder restores
            // WRAP_CONTENT.
            params1.height = 0;
            holder.rootView.setLayoutParams(params1);
        }
        if (msg.isOutgoing) {
            // own message: read once its id is not above the last read outbox id
            Drawable iconRead = msg.id > lastReadOutboxMessageId ? c.getResources().getDrawable(theme.iconUnreadMyMessage) : c.getResources().getDrawable(theme.iconReadMyMessage);
            // With lastReadOutboxMessageId 500, message 501 shows the unread icon and message 500
            // the read one.
            holder.isRead.setImageDrawable(iconRead);
        } else {
            // the second block is for users message
            Drawable iconRead = unreadMessage > 0 && holder.getAdapterPosition() < unreadMessage ? c.getResources().getDrawable(theme.iconUnreadMessage) : c.getResources().getDrawable(theme.iconReadMessage);
            // With unreadMessage 3, incoming messages at positions 0, 1 and 2 show as unread.
            holder.isRead.setImageDrawable(iconRead);
        }
        // The account's own messages go to the right, without avatar or name and in own colours;
        // other users' messages go to the left with avatar and name. A sender that is a chat gets
        // only the default bubble and text colour, and its alignment stays as the holder had it.
        if (msg.senderId instanceof TdApi.MessageSenderUser) {
            if (((TdApi.MessageSenderUser) msg.senderId).userId == user.id) {
                if (addBackgroundForMessage)
                    holder.messageBackground.setBackground(c.getResources().getDrawable(theme.myMessageBackground));
                // The size frame behind large media takes the same own-or-other background,
                // whether or not the bubble gets one.
                holder.maxSizeFrame.setBackground(c.getResources().getDrawable(theme.myMessageBackground));
                ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) holder.messageBackground.getLayoutParams();
                params1.startToStart = ConstraintLayout.LayoutParams.UNSET;
                params1.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                holder.messageBackground.requestLayout();
                showAvatar(false, holder);
                holder.username.setVisibility(View.GONE);
                holder.message.setTextColor(c.getResources().getColor(theme.myMessageTextColor));
                holder.timePoint.setTextColor(c.getResources().getColor(theme.myMessageTextColor));
            } else {
                if (addBackgroundForMessage)
                    holder.messageBackground.setBackground(c.getResources().getDrawable(theme.messageBackground));
                holder.maxSizeFrame.setBackground(c.getResources().getDrawable(theme.messageBackground));
                ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) holder.messageBackground.getLayoutParams();
                params1.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                params1.endToEnd = ConstraintLayout.LayoutParams.UNSET;
                holder.messageBackground.requestLayout();
                showAvatar(true, holder);
                holder.username.setVisibility(View.VISIBLE);
                holder.message.setTextColor(c.getResources().getColor(theme.messageTextColor));
                holder.timePoint.setTextColor(c.getResources().getColor(theme.messageTextColor));
            }
        } else {
            if (addBackgroundForMessage)
                holder.messageBackground.setBackground(c.getResources().getDrawable(theme.messageBackground));
            holder.message.setTextColor(c.getResources().getColor(theme.messageTextColor));
        }

        // In private and secret chats, avatar and name are hidden for every message whatever the
        // sender. This reads thisChat, so the constructor must have found it.
        if (thisChat.getChat().type instanceof TdApi.ChatTypePrivate || thisChat.getChat().type instanceof TdApi.ChatTypeSecret) {
            showAvatar(false, holder);
            holder.username.setVisibility(View.GONE);
        }
        // Clicking the name or the avatar opens the sender's info.
        View.OnClickListener listener = view -> {
            // Opens ChatInfoActivity with the sender's user id, as stored on the item, under
            // CHAT_ID.
            final Intent activityWillStart = new Intent(c, ChatInfoActivity.class);
            activityWillStart.putExtra("CHAT_ID", item.userID);
            activity.startActivity(activityWillStart);
        };
        holder.username.setOnClickListener(listener);
        holder.avatar.setOnClickListener(listener);

        // The same reply-and-forward long press as on img, attached to the text and to the whole
        // row; returning false leaves it unconsumed.
        View.OnLongClickListener listenerOnLongClick = new View.OnLongClickListener() {
            @Override public boolean onLongClick(View view) {
                loadFileUpdater.replyToMessage(item);
                App.forwardMessageHelper.canBeForward = item.msg.canBeForwarded;
                return false;
            }
        };

        if (holder.message != null)
            holder.message.setOnLongClickListener(listenerOnLongClick);
        if (holder.layout != null)
            holder.layout.setOnLongClickListener(listenerOnLongClick);
    }

    /**
     * Returns the live list, so changes made through it reach the adapter directly.
     */
    public ArrayList<Message> getMessageList() {
        return messageList;
    }

    /**
     * Swaps the list without any notify call; the caller must refresh afterwards.
     */
    public void setMessageList(ArrayList<Message> messageList) {
        this.messageList = messageList;
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * The runnable is run directly on the calling thread, not posted, so refresh must be called on
     * the UI thread like any RecyclerView notify call.
     */
    public void refresh() {
        synchronized (LOCK) {
            new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            }.run();
        }
    }

    /**
     * Stops and frees the shared player and ends the progress thread. Download pollers are not
     * touched here.
     */
    public void prepareForClose() {
        if (mp != null) {
            mp.pause();
            mp.release();
            mp = null;
        }
        if (timer != null) {
            timer.interrupt();
        }
    }

    /**
     * Stored only; rows take the new count when they are bound again.
     */
    public void setUnreadMessage(int unreadMessage) {
        this.unreadMessage = unreadMessage;
    }

    /**
     * Returns filePath unchanged unless OpusTool.isOpusFile gives a nonzero result; then it
     * decodes to a sibling file and returns that path. Decoding runs on the calling thread, which
     * is the UI thread for a play tap.
     */
    private String decodeOpusFile(String filePath) {
        OpusTool opusTool = new OpusTool();
        int res = opusTool.isOpusFile(filePath);
        if (res != 0) {
            String outFile =
                    filePath.substring(0, filePath.length() - 3) + "wav";
            opusTool.decode(filePath, outFile, null);
            filePath = outFile;
        }
        return filePath;
    }

    /**
     * Stored only; own messages change icon on their next bind.
     */
    public void setLastReadOutboxMessageId(long lastReadOutboxMessageId) {
        this.lastReadOutboxMessageId = lastReadOutboxMessageId;
    }

    /**
     * Rebuilds the poll's radio buttons on each bind. Percentages appear only once some option has
     * a nonzero share: options at 60 and 40 read "Yes 60%" and "No 40%", while a poll without
     * votes shows bare texts. Choosing an option sends SetPollAnswer with its index.
     */
    private void createRadioButtons(RadioGroup radiogroup, TdApi.MessagePoll poll, Context c,
                                    long id, int position) {
        TdApi.PollOption[] options = poll.poll.options;

        // Buttons left by an earlier bind of this holder are removed first.
        radiogroup.removeAllViews();
        // The last bind's listener goes first, or adding the chosen button below would vote again.
        radiogroup.setOnCheckedChangeListener(null);
        RadioButton[] rb = new RadioButton[options.length];

        boolean hasVotes = false;
        for (TdApi.PollOption option : options) {
            if (option.votePercentage > 0) {
                hasVotes = true;
                break;
            }
        }

        for (int i = 0; i < options.length; i++) {
            rb[i] = new RadioButton(c);
            rb[i].setText(hasVotes ? options[i].text + " " + options[i].votePercentage + "%" : options[i].text);
            // Ids start at 100 and follow option order. The listener still maps a checked id back
            // to its index with indexOfChild, so the button with id 102 is option 2.
            rb[i].setId(i + 100);
            rb[i].setSingleLine(false);
            rb[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            Typeface typeface = ResourcesCompat.getFont(c, R.font.gilroy);
            rb[i].setTypeface(typeface);
            rb[i].setChecked(options[i].isChosen);
            radiogroup.addView(rb[i]);
        }

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checkedRadioButton = group.findViewById(checkedId);
                int idx = group.indexOfChild(checkedRadioButton);
                // The vote goes to ChatActivity.chatId, the open chat, as a single-element array,
                // so each tap sends one index.
                App.client.send(new TdApi.SetPollAnswer(ChatActivity.chatId, id, new int[]{idx}), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        if (object instanceof TdApi.Ok) {
                            // On Ok the row is rebound; any other result changes nothing.
                            loadFileUpdater.updateElementAfterLoad(position);
                        }
                    }
                });
            }
        });
    }

    /**
     * A download answered with anything but a File, an error for example, ends its mark, so the
     * poller stops and a later bind may try again.
     */
    private boolean downloadFailed(TdApi.Object object, int fileId) {
        // A File result means success and keeps the mark; the caller then reads the file.
        if (object instanceof TdApi.File) return false;
        loadFileUpdater.endFileDownload(fileId);
        return true;
    }

    /**
     * Plays the track at pathAudio in the shared player for the row at position. A different path
     * unmarks the previous row, interrupts its progress thread and loads a new player; the same
     * path resumes the current one with a fresh progress thread. message.isPlaying is set before
     * anything else.
     */
    private void playMusic(String pathAudio, ChatViewHolder holder, Message message, int position) {
        message.isPlaying = true;
        if (!this.pathAudio.equals(pathAudio)) {
            if (audioItem != -1) {
                // The previous row is marked stopped and redrawn so its icon returns to play.
                messageList.get(audioItem).isPlaying = false;
                notifyItemChanged(audioItem);
                // A failed interrupt is printed and otherwise ignored.
                try {
                    timer.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mp.stop();
            mp.reset();
            try {
                // A new MediaPlayer is created and loaded synchronously with prepare(). An
                // IOException from the path is printed and leaves the player unprepared.
                mp = new MediaPlayer();
                mp.setDataSource(c.getApplicationContext(), Uri.parse(pathAudio));
                mp.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A touch seeks to the bar's current value, which counts milliseconds because its max
            // is the track duration. It acts only while playing, and returning false lets the
            // SeekBar handle the touch too.
            holder.audioProgress.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mp != null) {
                        if (mp.isPlaying()) {
                            mp.seekTo(holder.audioProgress.getProgress());
                        }
                    }
                    return false;
                }
            });

            // Sets the bar's max to the track length in milliseconds, starts playback and a new
            // progress thread, and switches the icon to stop.
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    holder.audioProgress.setProgress(0);
                    holder.audioProgress.setMax(mp.getDuration());
                    currentRunnableOfTimer =
                            new UpdaterProgressBar(holder.audioProgress, holder.timeLeft,
                                    mp.getDuration());
                    mp.start();

                    timer = new Thread(currentRunnableOfTimer);

                    holder.playVideo.setImageDrawable(
                            c.getResources().getDrawable(R.drawable.ic_btn_audio_stop));
                    timer.start();
                }
            });
            // At the end of the track the icon returns to play, no row counts as playing, and the
            // progress thread can stop.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    holder.playVideo.setImageDrawable(
                            c.getResources().getDrawable(R.drawable.ic_btn_audio_play));
                    audioItem = -1;
                    message.isPlaying = false;
                }
            });
            // Remembering path and row makes the next tap on this track resume rather than reload.
            this.pathAudio = pathAudio;
            this.audioItem = position;
        } else {
            // Resuming: pauseMusic interrupted the earlier progress thread, so a new one is
            // started along with playback.
            currentRunnableOfTimer =
                    new UpdaterProgressBar(holder.audioProgress, holder.timeLeft, mp.getDuration());
            timer = new Thread(currentRunnableOfTimer);
            timer.start();
            mp.start();
            this.audioItem = position;
            holder.playVideo.setImageDrawable(
                    c.getResources().getDrawable(R.drawable.ic_btn_audio_stop));
        }
    }

    /**
     * Pausing interrupts the progress thread, which ends it; the player keeps its place so
     * playMusic can resume. A player that is not playing only has the flag cleared.
     */
    private void pauseMusic(ChatViewHolder holder, Message message) {
        if (mp.isPlaying()) {
            message.isPlaying = false;
            mp.pause();
            timer.interrupt();
            holder.playVideo.setImageDrawable(
                    c.getResources().getDrawable(R.drawable.ic_btn_audio_play));
        } else {
            message.isPlaying = false;
        }
    }

    /**
     * Resolves a tapped link with TDLib. A public chat username is looked up and opened through
     * inviteLinkClick; an invite link is checked and, when it names a chat id, that chat is
     * fetched and opened the same way. Every other result, errors included, goes to the system as
     * an ACTION_VIEW intent.
     */
    private void onLinkClick(String text) {
        App.client.send(new TdApi.GetInternalLinkType(text), new Client.ResultHandler() {
            @Override
            public void onResult(TdApi.Object result) {
                if (result instanceof TdApi.InternalLinkTypePublicChat) {
                    App.client.send(new TdApi.SearchPublicChat(
                                    ((TdApi.InternalLinkTypePublicChat) result).chatUsername),
                            new Client.ResultHandler() {
                                @Override
                                public void onResult(TdApi.Object result) {
                                    inviteLinkClick(result);
                                }
                            });
                } else if (result instanceof TdApi.InternalLinkTypeChatInvite) {
                    App.client.send(new TdApi.CheckChatInviteLink(text),
                            new Client.ResultHandler() {
                                @Override
                                public void onResult(TdApi.Object object) {
                                    // A result other than link info, such as an error, shows the
                                    // unknown-error toast.
                                    if (object instanceof TdApi.ChatInviteLinkInfo) {
                                        TdApi.ChatInviteLinkInfo chatInfo =
                                                (TdApi.ChatInviteLinkInfo) object;

                                        // A chatId of 0 gives no chat to fetch, so the link goes
                                        // to ACTION_VIEW like any unknown link.
                                        if (chatInfo.chatId != 0) {
                                            App.client.send(new TdApi.GetChat(chatInfo.chatId),
                                                    new Client.ResultHandler() {
                                                        @Override
                                                        public void onResult(
                                                                TdApi.Object object) {
                                                            inviteLinkClick(object);
                                                        }
                                                    });
                                        } else {
                                            activity.runOnUiThread(() -> {
                                                try {
                                                    Intent intent =
                                                            new Intent(Intent.ACTION_VIEW,
                                                                    Uri.parse(text));
                                                    // startActivity throws when no app can open the
                                                    // link; the catch turns that into the unknown-error
                                                    // toast.
                                                    activity.startActivity(intent);
                                                } catch (Exception e) {
                                                    Toast.makeText(c, c.getResources().getString(
                                                                    R.string.unknown_error),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    } else {
                                        activity.runOnUiThread(() -> {
                                            Toast.makeText(c, c.getResources().getString(
                                                            R.string.unknown_error),
                                                    Toast.LENGTH_SHORT).show();
                                        });
                                    }
                                }
                            });
                } else {
                    activity.runOnUiThread(() -> {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(c, c.getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens a chat reached through a link; results other than a Chat do nothing. A chat already in
     * App.chatsList opens only when its access equals C.ACCESS_ALLOWED, while an unknown chat gets
     * a SendLinkGroupRequestDialog. The lookup runs on the calling thread and the UI work is
     * posted to the UI thread.
     */
    void inviteLinkClick(TdApi.Object object) {
        Log.d("messageText", object.toString());
        if (object instanceof TdApi.Chat) {
            TdApi.Chat chat = (TdApi.Chat) object;

            boolean isChatAdded = false;
            Chat addedChat = null;
            for (Chat loadedChat : App.chatsList.getChatList()) {
                if (loadedChat.getChat() != null && loadedChat.getChat().id == chat.id) {
                    isChatAdded = true;
                    addedChat = loadedChat;
                    break;
                }
            }

            boolean finalIsChatAdded = isChatAdded;
            Chat finalAddedChat = addedChat;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalIsChatAdded) {
                        if (finalAddedChat != null) {
                            // Only chats with access allowed are opened. Other known chats are
                            // silently ignored.
                            if (finalAddedChat.getAccess() == C.ACCESS_ALLOWED) {
                                long id = chat.id;
                                int unreadCount = chat.unreadCount;
                                // CONSTRUCTOR receives true when the chat does not allow sending
                                // basic messages.
                                boolean constructor = !chat.permissions.canSendBasicMessages;
                                // The chat's last message id, or 0 without one, is passed as
                                // lastReadOutboxMessage.
                                long lastMessage = chat.lastMessage != null ? chat.lastMessage.id : 0;
                                startChat(id, unreadCount, constructor, lastMessage);
                            }
                        }
                    } else {
                        SendLinkGroupRequestDialog dialog =
                                new SendLinkGroupRequestDialog(activity, new Chat(chat));
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * Uses the same extra keys as the thread panel's start, without the sub-chat flags.
     */
    private void startChat(long id, int unreadCount, boolean constructor, long lastMessage) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("CHAT_ID", id);
        intent.putExtra("UNREAD_COUNT", unreadCount);
        intent.putExtra("CONSTRUCTOR", constructor);
        intent.putExtra("lastReadOutboxMessage", lastMessage);
        activity.startActivity(intent);
    }

    /**
     * A true isMessageLeft shows the avatar panel and leaves 48 dp at the bubble's start; false
     * hides it and leaves 4 dp. At density 2 that is 96 px or 8 px.
     */
    private void showAvatar(boolean isMessageLeft, ChatViewHolder holder) {
        if (holder.avatarPanel != null) {
            holder.avatarPanel.setVisibility(isMessageLeft ? View.VISIBLE : View.GONE);
        }

        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) holder.messageBackground.getLayoutParams();

        int marginWithAvatar = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, c.getResources().getDisplayMetrics());
        int marginWithoutAvatar = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, c.getResources().getDisplayMetrics());

        layoutParams.setMarginStart(isMessageLeft ? marginWithAvatar : marginWithoutAvatar);
        holder.messageBackground.requestLayout();
    }

    /**
     * Draws a sticker message without a bubble. A denied set shows the sticker's emoji as text,
     * TGS files go to stickerDecompressor, and other formats load through Glide with rounded
     * corners. A sticker not on the device is downloaded into item.pathToImg and the row rebound.
     */
    private void showSticker(ChatViewHolder holder, TdApi.Message item,
                             Message messageObject, int position) {
        TdApi.MessageSticker sticker = (TdApi.MessageSticker) item.content;
        holder.imageFrame.setVisibility(View.VISIBLE);
        holder.messageBackground.setBackground(null);
        holder.img.setVisibility(View.VISIBLE);
        holder.img.setOnClickListener(null);

        if ((sticker.sticker.sticker.local.path != null &&
                !sticker.sticker.sticker.local.path.isEmpty()) ||
                !messageObject.pathToImg.isEmpty()) {
            // The denied check comes before any file is read, so a denied sticker shows only its
            // emoji whatever its format.
            if (StickerUtils.isStickerDenied(sticker.sticker.setId)) {
                holder.message.setText("" + sticker.sticker.emoji);
                holder.message.setVisibility(View.VISIBLE);

                holder.img.setVisibility(View.GONE);
                holder.animSticker.setVisibility(View.GONE);
                Glide.with(c).load(R.drawable.ic_kidgram_logo).apply(
                        RequestOptions.bitmapTransform(
                                new RoundedCorners(
                                        Servicer.pxToDp(16, c.getResources().getDisplayMetrics()))
                        )
                ).into(holder.img);
            } else if (sticker.sticker.format.getConstructor() == TdApi.StickerFormatTgs.CONSTRUCTOR) {
                // animated sticker format, rendered by the decompressor
                File file = new File(sticker.sticker.sticker.local.path.isEmpty() ?
                        messageObject.pathToImg :
                        sticker.sticker.sticker.local.path);
                // A path whose file is missing leaves both views as they were.
                if (file.exists()) {
                    holder.img.setVisibility(View.GONE);
                    holder.animSticker.setVisibility(View.VISIBLE);
                    stickerDecompressor.queueSticker(holder, file);
                }
            } else {
                holder.img.setVisibility(View.VISIBLE);
                File file = new File(sticker.sticker.sticker.local.path.isEmpty() ?
                        messageObject.pathToImg :
                        sticker.sticker.sticker.local.path);
                if (file.exists()) {
                    Glide.with(c).load(file).apply(
                            RequestOptions.bitmapTransform(
                                    new RoundedCorners(
                                            Servicer.pxToDp(16,
                                                    c.getResources().getDisplayMetrics()))
                            )
                    ).into(
                            holder.img);
                    holder.animSticker.setVisibility(View.GONE);
                }
            }
        } else {
            App.client.send(new TdApi.GetRemoteFile(sticker.sticker.sticker.remote.id, null),
                    new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {
                            if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                                TdApi.File remoteFile = (TdApi.File) object;
                                // Arguments are priority 10, offset 0, limit 0 (the whole
                                // file), synchronous true. Synchronous means the result arrives
                                // only after the download finishes, so local.path is filled.
                                App.client.send(
                                        new TdApi.DownloadFile(remoteFile.id, 10, 0L, 0L, true),
                                        new Client.ResultHandler() {
                                            @Override
                                            public void onResult(TdApi.Object object) {
                                                TdApi.File downloadedFile = (TdApi.File) object;
                                                messageObject.updatePathToImg(downloadedFile.local.path);
                                                loadFileUpdater.updateElementAfterLoad(position);
                                            }
                                        });
                            }
                        }
                    }, new Client.ExceptionHandler() {
                        @Override
                        public void onException(Throwable e) {

                        }
                    });
        }
    }

    /**
     * Recolours the first layer of a LayerDrawable background with the colour resource colorId,
     * handling shape, gradient and colour layers. A null view, a background that is not a
     * LayerDrawable, or a first layer of another kind is left unchanged.
     */
    void setReplayingMsgBack(View line, int colorId) {
        if (line == null) return;
        Drawable drawable = line.getBackground();
        LayerDrawable layerDrawable =
                drawable instanceof LayerDrawable ? (LayerDrawable) drawable : null;
        if (layerDrawable != null) {
            if (layerDrawable.getDrawable(0) instanceof ShapeDrawable) {
                ((ShapeDrawable) layerDrawable.getDrawable(0)).getPaint()
                        .setColor(ContextCompat.getColor(c, colorId));
            } else if (layerDrawable.getDrawable(0) instanceof GradientDrawable) {
                ((GradientDrawable) layerDrawable.getDrawable(0)).setColor(
                        ContextCompat.getColor(c, colorId));
            } else if (layerDrawable.getDrawable(0) instanceof ColorDrawable) {
                ((ColorDrawable) layerDrawable.getDrawable(0)).setColor(
                        ContextCompat.getColor(c, colorId));
            }
        }
    }

    /**
     * Sizes the frame from the video's aspect, then takes one of two paths. An incomplete file is
     * fetched, by itself up to 5 * 1024 * 1024 bytes with a progress poller, or after a tap with a
     * cancel option, while a thumbnail is drawn. A complete file gets a preview, a play icon and a
     * tap that plays it.
     */
    private void showVideo(ChatViewHolder holder, TdApi.Message tdMessage, Message itemMessage, int position) {
        if (tdMessage.content instanceof TdApi.MessageVideo) {
            TdApi.MessageVideo messageVideo = (TdApi.MessageVideo) tdMessage.content;
            holder.imageFrame.setVisibility(View.VISIBLE);
            holder.img.setVisibility(View.VISIBLE);
            boolean isPrivate =
                    thisChat.getChat().type instanceof TdApi.ChatTypePrivate ||
                            thisChat.getChat().type instanceof TdApi.ChatTypeSecret;

            ViewGroup.LayoutParams params = holder.imageFrame.getLayoutParams();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            int imageW = messageVideo.video.width;
            // A width of 0 becomes 1, so the imageW > 0 test below always passes.
            if (imageW == 0) imageW = 1;
            int imageH = messageVideo.video.height;
            // On a 1080 px screen a 1280×720 video has height/width 0.5625, keeps 0.7 and gets a
            // 756 px frame 756·720/1280 = 425 px high. A 720×1600 video (2.22) drops to 0.5: 540
            // px wide, 1200 high. In a channel the width becomes 0.95 while the height keeps the
            // earlier fraction.
            double ration = 0.7;
            if (imageW > 0) {
                double ration2 = (double) imageH / (double) imageW;
                if (ration2 >= 2)
                    ration = 0.5;
                if (ration2 >= 4)
                    ration = 0.3;
                params.height = ((int) ((double) width * ration)) * imageH / imageW;
                holder.img.getLayoutParams().height = Servicer.pxToDp(params.height, c.getResources().getDisplayMetrics());
            }
            if (isChannel)
                ration = 0.95;
            params.width = ((int) ((double) width * ration));

            // Sizes that come out zero or negative fall back to 220.
            if (params.height <= 0)
                params.height = 220;
            if (params.width <= 0)
                params.width = 220;
            holder.img.getLayoutParams().width = Servicer.pxToDp(params.width, c.getResources().getDisplayMetrics());
            holder.imageFrame.setLayoutParams(params);

            // Corner radius in dp from the corner_full_radius dimension, minus 3: 48 px at density
            // 2 gives 21.
            int radius = (int) (c.getResources().getDimension(R.dimen.corner_full_radius) / c.getResources().getDisplayMetrics().density - 3);
            holder.downloadProgress.setVisibility(itemMessage.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);

            if (!messageVideo.caption.text.isEmpty()) {
                holder.message.setVisibility(View.VISIBLE);
                Servicer.prepaerTextWithLinks(c, activity, messageVideo.caption.text, holder, youTubeHelper, link -> {
                    onLinkClick(link);
                });

            }
            // Sizes are seeded from TDLib only while 0, so values changed during a download
            // survive rebinds.
            if (itemMessage.messageDownloadingFile.downloadedSize == 0) {
                itemMessage.messageDownloadingFile.downloadedSize = messageVideo.video.video.local.downloadedSize;
            }
            if (itemMessage.messageDownloadingFile.expectedSize == 0) {
                itemMessage.messageDownloadingFile.expectedSize = messageVideo.video.video.expectedSize;
            }
            if (holder.downloadProgressBar != null) {
                holder.downloadProgressBar.setVisibility(itemMessage.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);
                // Progress in percent: 1,000,000 of 4,000,000 bytes gives 25.
                if (itemMessage.messageDownloadingFile.expectedSize > itemMessage.messageDownloadingFile.downloadedSize) {
                    holder.download.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_file_download));
                    holder.downloadProgressBar.setProgress((int) ((double) itemMessage.messageDownloadingFile.downloadedSize / (double) itemMessage.messageDownloadingFile.expectedSize * 100));
                } else {
                    holder.download.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_play));
                    holder.downloadProgressBar.setVisibility(View.GONE);
                }
            }
            // Incomplete file: the size text shows and the remote file is looked up to choose
            // between automatic and tap-started download.
            if (itemMessage.messageDownloadingFile.expectedSize > itemMessage.messageDownloadingFile.downloadedSize) {
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadProgress.setText(Servicer.downloadProgressString(itemMessage.messageDownloadingFile.downloadedSize, itemMessage.messageDownloadingFile.expectedSize));

                App.client.send(new TdApi.GetRemoteFile(messageVideo.video.video.remote.id, null), new Client.ResultHandler() {
                    @Override
                    public void onResult(final TdApi.Object object) {
                        if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                            TdApi.File remoteFile = ((TdApi.File) object);
                            if (remoteFile.size <= (5 * 1024 * 1024)) {
                                // This row's poller: downloadTimer is shared by every row.
                                final Thread[] poller = new Thread[1];
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Runs on the UI thread: the download is recorded, the row
                                        // marked active with 0 bytes, and the cancel icon shown
                                        // before the poller starts.
                                        loadFileUpdater.startFileDownload(remoteFile.id);
                                        itemMessage.messageDownloadingFile.isDownloadingActive = true;
                                        itemMessage.messageDownloadingFile.expectedSize = remoteFile.size;
                                        itemMessage.messageDownloadingFile.downloadedSize = 0;
                                        holder.download.setVisibility(View.VISIBLE);
                                        holder.download.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_file_cancel));
                                        holder.maxSizeFrame.setVisibility(View.VISIBLE);
                                        currentRunnableOfFileDownload = new UpdaterFileDownload(remoteFile.id, new iFileDownloadLisener() {
                                            @Override
                                            public void downloadStep() {
                                                // Each tick redraws bar and text from itemMessage's
                                                // sizes until downloaded reaches expected.
                                                if (itemMessage.messageDownloadingFile.expectedSize > itemMessage.messageDownloadingFile.downloadedSize) {
                                                    if (holder.downloadProgress != null) {
                                                        holder.downloadProgressBar.setVisibility(View.VISIBLE);
                                                        holder.downloadProgressBar.setProgress((int) ((double) itemMessage.messageDownloadingFile.downloadedSize / (double) itemMessage.messageDownloadingFile.expectedSize * 100));
                                                        holder.downloadProgress.setVisibility(itemMessage.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);
                                                        holder.downloadProgress.setText(Servicer.downloadProgressString(itemMessage.messageDownloadingFile.downloadedSize, itemMessage.messageDownloadingFile.expectedSize));
                                                    }
                                                } else {
                                                    holder.downloadProgressBar.setVisibility(View.GONE);
                                                    // Download complete: wake this row's poller from
                                                    // its sleep so the thread ends now.
                                                    poller[0].interrupt();
                                                }
                                            }
                                        });
                                        downloadTimer = poller[0] = new Thread(currentRunnableOfFileDownload);
                                        downloadTimer.start();
                                    }
                                });
                                //Download original file
                                App.client.send(new TdApi.DownloadFile(remoteFile.id, 10, 0, 0, true), new Client.ResultHandler() {
                                    @Override
                                    public void onResult(final TdApi.Object object) {
                                        // The poller is assigned on the UI thread, so it may still
                                        // be null when this result comes back first.
                                        if (poller[0] != null)
                                            poller[0].interrupt();
                                        itemMessage.messageDownloadingFile.isDownloadingActive = false;
                                        // On failure downloadFailed ends the mark and the row
                                        // stays as drawn.
                                        if (downloadFailed(object, remoteFile.id)) return;
                                        TdApi.File file = ((TdApi.File) object);
                                        itemMessage.updatePathToFile(file.local.path);
                                        loadFileUpdater.updateElementAfterLoad(position);
                                        loadFileUpdater.endFileDownload(remoteFile.id);
                                    }
                                });
                            } else {
                                // Larger files wait for a tap on the size frame or the download
                                // button.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        holder.maxSizeFrame.setVisibility(View.VISIBLE);
                                        holder.maxSizeFrame.setBackground(null);
                                        View.OnClickListener fileClick = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                loadFileUpdater.startFileDownload(remoteFile.id);
                                                itemMessage.messageDownloadingFile.isDownloadingActive = true;
                                                itemMessage.messageDownloadingFile.expectedSize = remoteFile.size;
                                                itemMessage.messageDownloadingFile.downloadedSize = 0;

                                                currentRunnableOfFileDownload2 = new UpdaterFileDownload(remoteFile.id, new iFileDownloadLisener() {
                                                    @Override
                                                    public void downloadStep() {
                                                        // Ticks before the first bytes draw nothing; once
                                                        // downloaded reaches expected, the bar hides and the
                                                        // poller stops itself.
                                                        if (itemMessage.messageDownloadingFile.expectedSize > itemMessage.messageDownloadingFile.downloadedSize && itemMessage.messageDownloadingFile.downloadedSize != 0) {
                                                            if (holder.downloadProgress != null) {
                                                                holder.downloadProgressBar.setVisibility(View.VISIBLE);
                                                                holder.downloadProgressBar.setProgress((int) ((double) itemMessage.messageDownloadingFile.downloadedSize / (double) itemMessage.messageDownloadingFile.expectedSize * 100));
                                                                holder.downloadProgress.setVisibility(itemMessage.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);
                                                                holder.downloadProgress.setText(Servicer.downloadProgressString(itemMessage.messageDownloadingFile.downloadedSize, itemMessage.messageDownloadingFile.expectedSize));
                                                            }
                                                        } else if (itemMessage.messageDownloadingFile.downloadedSize != 0) {
                                                            holder.downloadProgressBar.setVisibility(View.GONE);
                                                            currentRunnableOfFileDownload2.stop();
                                                        }
                                                        // Every tick sets the cancel icon and cancel
                                                        // listener again, so after the first tick a tap
                                                        // cancels instead of starting another download.
                                                        holder.download.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_file_cancel));
                                                        holder.download.setOnClickListener(view -> {
                                                            // Cancelling interrupts the current downloadTimer,
                                                            // hides the bar, clears the active flag and rebinds.
                                                            App.client.send(new TdApi.CancelDownloadFile(messageVideo.video.video.id, false), new Client.ResultHandler() {
                                                                @Override
                                                                public void onResult(TdApi.Object object) {
                                                                    activity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            holder.download.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_play));
                                                                            if (downloadTimer != null)
                                                                                downloadTimer.interrupt();
                                                                            holder.downloadProgressBar.setVisibility(View.GONE);
                                                                            itemMessage.messageDownloadingFile.isDownloadingActive = false;
                                                                            loadFileUpdater.updateElementAfterLoad(position);
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        });
                                                    }
                                                });
                                                downloadTimer = new Thread(currentRunnableOfFileDownload2);
                                                downloadTimer.start();

                                                App.client.send(new TdApi.DownloadFile(remoteFile.id, 10, 0, 0, true), new Client.ResultHandler() {
                                                    @Override
                                                    public void onResult(final TdApi.Object object) {

                                                        // Only a File result stores the path;
                                                        // endFileDownload runs for any result.
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (object instanceof TdApi.File) {

                                                                    itemMessage.messageDownloadingFile.isDownloadingActive = false;
                                                                    TdApi.File file = ((TdApi.File) object);
                                                                    itemMessage.updatePathToFile(file.local.path);
                                                                    loadFileUpdater.updateElementAfterLoad(position);
                                                                }
                                                            }
                                                        });
                                                        loadFileUpdater.endFileDownload(remoteFile.id);
                                                    }
                                                });
                                            }
                                        };
                                        holder.maxSizeFrame.setOnClickListener(fileClick);
                                        holder.download.setOnClickListener(fileClick);
                                    }
                                });
                            }
                            // The preview is drawn whatever the size. A thumbnail on the device is
                            // decoded and rounded; otherwise the minithumbnail or a default image
                            // shows while the thumbnail is downloaded into its local path and the
                            // row rebound.
                            if (messageVideo.video.thumbnail != null) {
                                if (messageVideo.video.thumbnail.file.local != null && !messageVideo.video.thumbnail.file.local.path.isEmpty()) {
                                    File imgFile = new File(messageVideo.video.thumbnail.file.local.path);
                                    if (imgFile.exists()) {
                                        final Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                        if (myBitmap != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Glide.with(c).load(myBitmap).apply(RequestOptions.bitmapTransform(new RoundedCorners(radius))).into(holder.img);
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    if (
                                            messageVideo.video.minithumbnail != null &&
                                                    messageVideo.video.minithumbnail.data.length > 0) {
                                        final Bitmap update_bitmap = BitmapFactory.decodeByteArray(messageVideo.video.minithumbnail.data, 0, messageVideo.video.minithumbnail.data.length);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Glide.with(c).load(update_bitmap).into(holder.img);
                                            }
                                        });
                                    } else {
                                        Servicer.setDefaultImg(c, activity, holder.img);
                                    }
                                    App.client.send(new TdApi.GetRemoteFile(messageVideo.video.thumbnail.file.remote.id, null), new Client.ResultHandler() {
                                        @Override
                                        public void onResult(TdApi.Object object) {
                                            if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                                                TdApi.File file = (TdApi.File) object;
                                                // The thumbnail download is recorded like the
                                                // video's own, under its own file id.
                                                loadFileUpdater.startFileDownload(file.id);
                                                App.client.send(new TdApi.DownloadFile(file.id, 10, 0, 0, true), new Client.ResultHandler() {
                                                    @Override
                                                    public void onResult(TdApi.Object object) {
                                                        TdApi.File downloadedFile = (TdApi.File) object;
                                                        messageVideo.video.thumbnail.file.local.path = downloadedFile.local.path;
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The video's own download may still run; only a
                                                                // finished one ends its poller and progress here.
                                                                if (itemMessage.messageDownloadingFile.downloadedSize >= itemMessage.messageDownloadingFile.expectedSize) {
                                                                    if (downloadTimer != null)
                                                                        downloadTimer.interrupt();
                                                                    holder.downloadProgressBar.setVisibility(View.GONE);
                                                                    itemMessage.messageDownloadingFile.isDownloadingActive = false;
                                                                }
                                                                loadFileUpdater.updateElementAfterLoad(position);
                                                            }
                                                        });
                                                        loadFileUpdater.endFileDownload(file.id);
                                                        loadFileUpdater.updateElementAfterLoad(position);
                                                    }
                                                });
                                            }
                                        }
                                    }, new Client.ExceptionHandler() {
                                        @Override
                                        public void onException(Throwable throwable) {
                                        }
                                    });
                                }
                            } else {
                                // Without a thumbnail, only the minithumbnail or the default image
                                // is drawn.
                                if (
                                        messageVideo.video.minithumbnail != null &&
                                                messageVideo.video.minithumbnail.data.length > 0) {
                                    final Bitmap update_bitmap = BitmapFactory.decodeByteArray(messageVideo.video.minithumbnail.data, 0, messageVideo.video.minithumbnail.data.length);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Glide.with(c).load(update_bitmap).into(holder.img);
                                        }
                                    });
                                } else {
                                    Servicer.setDefaultImg(c, activity, holder.img);
                                }
                            }
                        }
                    }
                }, new Client.ExceptionHandler() {
                    @Override
                    public void onException(Throwable throwable) {
                    }
                });
            } else {
                // Complete: the file is TDLib's local path, or item.pathToFile when that is empty.
                holder.downloadProgressBar.setVisibility(View.GONE);
                final File file = new File(messageVideo.video.video.local.path.isEmpty() ? itemMessage.pathToFile : messageVideo.video.video.local.path);
                Bitmap localImg = null;
                if (file.exists()) {
                    // The downloaded thumbnail is preferred; failing that, a full-screen frame is
                    // taken from the video file.
                    if (messageVideo.video != null && messageVideo.video.thumbnail != null && messageVideo.video.thumbnail.file.local != null && !messageVideo.video.thumbnail.file.local.path.isEmpty()) {
                        //Поиск превью
                        File imgFile = new File(messageVideo.video.thumbnail.file.local.path);

                        if (imgFile.exists()) {
                            final Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            if (myBitmap != null) {
                                localImg = myBitmap;
                            }
                        }
                    }
                    if (localImg == null)
                        localImg = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    if (localImg != null)
                        Glide.with(c).load(localImg).apply(RequestOptions.bitmapTransform(new RoundedCorners(radius))).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder.playVideo.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }).into(holder.img);
                    // No bubble is drawn behind a downloaded video.
                    holder.messageBackground.setBackground(null);
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            if (file.exists()) {
                                // Landscape videos pass true: 1280×720 gives true, while 720×1280
                                // and square videos give false.
                                boolean isDisplayInPlayer = messageVideo.video.width > messageVideo.video.height;
                                loadFileUpdater.setVideo(itemMessage, file, isDisplayInPlayer);
                            }
                        }
                    };
                    holder.img.setOnClickListener(listener);
                    holder.playVideo.setOnClickListener(listener);
                } else {
                    // The file has vanished from disk: both stored paths are cleared and a rebind
                    // is posted to the UI thread's queue, since bind runs there and new Handler()
                    // takes the current thread's Looper.
                    itemMessage.updatePathToFile("");
                    messageVideo.video.video.local.path = "";
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadFileUpdater.updateElementAfterLoad(position);
                        }
                    });
                }

                // The forward label takes the sender's side, as the bubble does.
                if (tdMessage.senderId instanceof TdApi.MessageSenderUser) {

                    if (((TdApi.MessageSenderUser) tdMessage.senderId).userId == user.id) {
                        // Own message: the label is detached from the parent's start and pinned to
                        // its end.
                        ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) holder.forvardUser.getLayoutParams();
                        constraintParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
                        constraintParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                        holder.forvardUser.requestLayout();
                    } else {
                        ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) holder.forvardUser.getLayoutParams();
                        constraintParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                        constraintParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
                        holder.forvardUser.requestLayout();
                    }

                }
            }
        }
    }

    /**
     * Draws a single photo. The frame is sized from the chosen size's dimensions and the
     * minithumbnail drawn at once; a local file then replaces it with rounded corners and a tap
     * that opens it. Otherwise the file is downloaded into item.pathToImg and the row rebound.
     */
    private void showImage(ChatViewHolder holder, final TdApi.Message msg, Message item, final int position) {
        TdApi.MessagePhoto content = (TdApi.MessagePhoto) msg.content;
        holder.imageFrame.setVisibility(View.VISIBLE);

        boolean isMine = false;
        if (thisChat.getChat().type instanceof TdApi.ChatTypePrivate || thisChat.getChat().type instanceof TdApi.ChatTypeSecret) {
            isMine = true;
        }
        // sizes[1] when there are at least two sizes, else sizes[0], as elsewhere in this adapter.
        int height = content.photo.sizes[content.photo.sizes.length >= 2 ? 1 : 0].height;
        int width = content.photo.sizes[content.photo.sizes.length >= 2 ? 1 : 0].width;

        holder.img.setVisibility(View.VISIBLE);
        if (!content.caption.text.isEmpty()) {
            holder.message.setVisibility(View.VISIBLE);
            Servicer.prepaerTextWithLinks(c, this.activity, content.caption.text, holder, youTubeHelper, this::onLinkClick);
        }

        holder.messageBackground.setBackground(null);
        ViewGroup.LayoutParams lpImgFrame = holder.imageFrame.getLayoutParams();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int maxWidth = displaymetrics.widthPixels;

        // the taller the image, the smaller its share of the screen width
        double ratio = 0.7;
        if (height > 0 && width > 0) {
            // height / width is integer division: 1280/800 is 1, so the share stays 0.7; 1600/720
            // is 2, giving 0.5; 3000/700 is 4, giving 0.3. On a 1080 px screen the 800×1280 photo
            // gets a 756 px frame 756·1280/800 = 1209 px high.
            if (height / width >= 2)
                ratio = 0.5;
            if (height / width >= 4)
                ratio = 0.3;

            // The cast covers maxWidth·ratio alone, so the width is truncated before it is
            // multiplied by height.
            lpImgFrame.height = (int) (maxWidth * ratio) * height / width;
            holder.img.getLayoutParams().height = Servicer.pxToDp(lpImgFrame.height, this.c.getResources().getDisplayMetrics());
        }

        if (this.isChannel)
            ratio = 0.95;

        lpImgFrame.width = (int) (maxWidth * ratio);
        holder.img.getLayoutParams().width = Servicer.pxToDp(lpImgFrame.width, this.c.getResources().getDisplayMetrics());
        holder.imageFrame.setLayoutParams(lpImgFrame);

        // Radius from corner_full_radius in dp plus 3: 48 px at density 2 gives 27.
        int radius = (int) (this.c.getResources().getDimension(R.dimen.corner_full_radius) / this.c.getResources().getDisplayMetrics().density + 3.0f);


        // The minithumbnail is drawn first so the frame is not empty while the full photo loads.
        if (content.photo.minithumbnail != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(content.photo.minithumbnail.data, 0, content.photo.minithumbnail.data.length);
            if (bitmap != null) {
                Glide.with(this.c)
                        .load(bitmap)
                        .into(holder.img);
            }
        }

        if (content.photo.sizes[(content.photo.sizes.length >= 2) ? 1 : 0].photo.local.path != null &&
                !content.photo.sizes[(content.photo.sizes.length >= 2) ? 1 : 0].photo.local.path.isEmpty() ||
                !item.pathToImg.isEmpty()) {

            // TDLib's local path is preferred; item.pathToImg serves when it is empty.
            final File file = new File(content.photo.sizes[(content.photo.sizes.length >= 2) ? 1 : 0].photo.local.path.isEmpty() ?
                    item.pathToImg :
                    content.photo.sizes[(content.photo.sizes.length >= 2) ? 1 : 0].photo.local.path);
            // A path whose file is gone keeps the minithumbnail and the size set above.
            if (file.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (myBitmap != null) {
                    ViewGroup.LayoutParams lpImgFrame2 = holder.imageFrame.getLayoutParams();
                    int width2 = displaymetrics.widthPixels;
                    double ratio2 = 0.7;
                    // The decoded bitmap resizes the frame again: its integer height/width picks
                    // the share, channels use 0.95, and the height keeps the exact aspect. A
                    // 600×900 bitmap on a 1080 px screen gets 756 by 1134 px.
                    if (myBitmap.getHeight() / myBitmap.getWidth() >= 2)
                        ratio2 = 0.5;
                    if (myBitmap.getHeight() / myBitmap.getWidth() >= 4)
                        ratio2 = 0.3;
                    if (this.isChannel)
                        ratio2 = 0.95;
                    lpImgFrame2.width = (int) (width2 * ratio2);
                    lpImgFrame2.height = lpImgFrame2.width * myBitmap.getHeight() / myBitmap.getWidth();
                    holder.imageFrame.setLayoutParams(lpImgFrame2);
                    holder.img.getLayoutParams().width = Servicer.pxToDp(lpImgFrame2.width, this.c.getResources().getDisplayMetrics());
                    holder.img.getLayoutParams().height = Servicer.pxToDp(lpImgFrame2.height, this.c.getResources().getDisplayMetrics());

                    Glide.with(this.c)
                            .load(myBitmap)
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
                            .into(holder.img);
                }

                // Tapping opens the file through setImage.
                holder.img.setOnClickListener(view -> loadFileUpdater.setImage(file));
                holder.img.requestLayout();
            }
        } else {
            // The download is recorded, its path stored on the item, and the row rebound before
            // the mark is ended.
            App.client.send(new TdApi.GetRemoteFile(content.photo.sizes[(content.photo.sizes.length >= 2) ? 1 : 0].photo.remote.id, null), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                        final TdApi.File f = (TdApi.File) object;
                        loadFileUpdater.startFileDownload(f.id);

                        App.client.send(new TdApi.DownloadFile(f.id, 10, 0, 0, true), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                TdApi.File loaded = (TdApi.File) object;
                                item.updatePathToImg(loaded.local.path);
                                loadFileUpdater.updateElementAfterLoad(position);
                                loadFileUpdater.endFileDownload(f.id);
                            }
                        });
                    }
                }
            }, new Client.ExceptionHandler() {
                @Override
                public void onException(Throwable e) {
                }
            });
        }

    }

    /**
     * Draws an album as a two-column grid of square cells built from the photo messages just
     * before and at position.
     */
    private void showImageSet(ChatViewHolder holder, final TdApi.Message msg, Message item, final int position) {

        // every message of an album comes here; the whole set is drawn only by the one
        // whose neighbour is not in the same album, the others are hidden
        holder.imageFrame.setVisibility(View.VISIBLE);
        holder.imageSetTableLayout.setVisibility(View.VISIBLE);
        // The last position has no neighbour, so it draws the set.
        int nextIndex = position + 1;
        if (nextIndex < messageList.size() && messageList.get(nextIndex).msg.mediaAlbumId == msg.mediaAlbumId) {

            // The row is hidden and shrunk to zero height; bind restores the height when the
            // holder is next used.
            holder.rootView.setVisibility(View.GONE);
            ViewGroup.LayoutParams lpItemView = holder.rootView.getLayoutParams();
            lpItemView.height = 0;
            holder.rootView.setLayoutParams(lpItemView);
            return;
        }


        // The walk goes backwards from position while the album id matches, so photoList holds the
        // album's messages from this one back to the first, in reverse order. With album rows at
        // positions 3, 4 and 5, row 5 draws them as 5, 4, 3. Members that are not photos are
        // skipped without ending the walk.
        int i_start = position;
        boolean flag_stop = true;

        ArrayList<TdApi.Message> photoList = new ArrayList<>();

        while (flag_stop) {
            if (i_start < 0)
                flag_stop = false;
            else {
                TdApi.Message temp = messageList.get(i_start).msg;

                if (msg.mediaAlbumId != temp.mediaAlbumId)
                    flag_stop = false;
                else {
                    if (temp.content instanceof TdApi.MessagePhoto) {
                        photoList.add(temp);
                    }
                }
            }

            i_start--;
        }


        TdApi.MessagePhoto content = (TdApi.MessagePhoto) msg.content;

        if (!content.caption.text.isEmpty()) {
            holder.message.setVisibility(View.VISIBLE);
            HtmlCompat.fromHtml(Servicer.censored(c, content.caption.text), HtmlCompat.FROM_HTML_MODE_LEGACY);
            Servicer.prepaerTextWithLinks(c, this.activity, content.caption.text, holder, youTubeHelper, this::onLinkClick);
        }

        holder.messageBackground.setBackground(null);
        // Cells from an earlier bind of this holder are removed before new ones are added.
        holder.imageSetTableLayout.removeAllViews();


        ViewGroup.LayoutParams lpImgFrame = holder.imageFrame.getLayoutParams();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int maxWidth = displaymetrics.widthPixels;

        // The grid uses 0.8 of the screen width, or 0.95 in channels.
        double ratio = 0.8;
        if (this.isChannel)
            ratio = 0.95;
        lpImgFrame.width = (int) (maxWidth * ratio);

        holder.imageFrame.setLayoutParams(lpImgFrame);

        // two images per row
        int table_rows_n = photoList.size() / 2 + (((photoList.size() % 2) > 0) ? 1 : 0);
        // With 5 photos the grid has 5 / 2 + 1 = 3 rows, the last holding one photo and one empty
        // cell.
        for (int row_i = 0; row_i < table_rows_n; row_i++) {
            TableRow row = new TableRow(this.c);
            row.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout lineor = new LinearLayout(this.c);
            lineor.setOrientation(LinearLayout.HORIZONTAL);
            lineor.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            row.addView(lineor, 0);

            int two_cell_i = 0;
            while (two_cell_i < 2) {

                // For the empty second cell of an odd last row the index is past the list, so the
                // row's first photo is used only for this lookup; that cell is sized but never
                // filled.
                final TdApi.MessagePhoto my_content = (TdApi.MessagePhoto) (row_i * 2 + two_cell_i >= photoList.size() ? photoList.get(row_i * 2) : photoList.get(row_i * 2 + two_cell_i)).content;

                int height = my_content.photo.sizes[my_content.photo.sizes.length >= 2 ? 1 : 0].height;
                int width = my_content.photo.sizes[my_content.photo.sizes.length >= 2 ? 1 : 0].width;

                ImageView imageView = new ImageView(this.c);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Each cell is a square of half the frame less 8 px: an 864 px frame gives 428 px
                // cells.
                int img_size = (int) (lpImgFrame.width - 8.0) / 2;

                LinearLayout.LayoutParams imageViewLayoutParam = new LinearLayout.LayoutParams(img_size, img_size, 1);
                imageViewLayoutParam.setMargins(1, 0, 1, 2);
                imageView.setLayoutParams(imageViewLayoutParam);

                if (row_i * 2 + two_cell_i < photoList.size()) {
                    // The logo is set first, then replaced by the minithumbnail and by the full
                    // photo when they are available.
                    imageView.setImageResource(R.drawable.ic_kidgram_logo);

                    if (my_content != null && my_content.photo != null) {

                        if (my_content.photo.minithumbnail != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(my_content.photo.minithumbnail.data, 0, my_content.photo.minithumbnail.data.length);
                            if (bitmap != null) {
                                Glide.with(this.c)
                                        .load(bitmap)
                                        .into(imageView);
                            }
                        }
                    }


                    // When a cell's own local path is empty, the drawing row's item.pathToImg is
                    // used instead.
                    if (my_content.photo.sizes[my_content.photo.sizes.length >= 2 ? 1 : 0].photo.local.path != null &&
                            !my_content.photo.sizes[my_content.photo.sizes.length >= 2 ? 1 : 0].photo.local.path.isEmpty() ||
                            !item.pathToImg.isEmpty()) {

                        final File file = new File(my_content.photo.sizes[(my_content.photo.sizes.length >= 2) ? 1 : 0].photo.local.path.isEmpty() ?
                                item.pathToImg :
                                my_content.photo.sizes[(my_content.photo.sizes.length >= 2) ? 1 : 0].photo.local.path);
                        // A missing file leaves the cell with its placeholder and no tap action.
                        if (file.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            if (myBitmap != null) {
                                Glide.with(this.c)
                                        .load(myBitmap)
                                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(4)))
                                        .into(imageView);
                            }

                            // Tapping a cell opens that photo's file.
                            imageView.setOnClickListener(view -> loadFileUpdater.setImage(file));
                            imageView.requestLayout();
                        }
                    } else {
                        App.client.send(new TdApi.GetRemoteFile(my_content.photo.sizes[(my_content.photo.sizes.length >= 2) ? 1 : 0].photo.remote.id, null), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                                    final TdApi.File f = (TdApi.File) object;
                                    loadFileUpdater.startFileDownload(f.id);
                                    App.client.send(new TdApi.DownloadFile(f.id, 10, 0, 0, true), new Client.ResultHandler() {
                                        @Override
                                        public void onResult(TdApi.Object object) {
                                            TdApi.File loaded = (TdApi.File) object;
                                            // The path goes into that photo's own size object,
                                            // which lives in messageList, so the rebind of this
                                            // row finds it.
                                            my_content.photo.sizes[(my_content.photo.sizes.length >= 2) ? 1 : 0].photo.local.path = loaded.local.path;
                                            loadFileUpdater.updateElementAfterLoad(position);
                                            loadFileUpdater.endFileDownload(f.id);
                                        }
                                    });
                                }
                            }
                        }, new Client.ExceptionHandler() {
                            @Override
                            public void onException(Throwable e) {
                            }
                        });
                    }
                }

                lineor.addView(imageView);

                two_cell_i = two_cell_i + 1;
            }

            holder.imageSetTableLayout.addView(row, row_i);
        }
    }

    // Method for handling audio
    private void showAudio(final ChatViewHolder holder, TdApi.Message messageTDObject, final Message message, final int position) {
        // Draws a music file with its performer and title, duration, size and a play button. An
        // incomplete file is downloaded, by itself up to 5 * 1024 * 1024 bytes or after a tap,
        // with a poller drawing progress. A complete one gets play and seek controls through
        // updateAudioElementsToPlayAudio.
        final TdApi.MessageAudio audio = (TdApi.MessageAudio) messageTDObject.content;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // Audio rows use 0.95 of the screen width, overriding the fractions set in bind.
        holder.messageBackground.setMaxWidth((int) (width * 0.95));
        holder.message.setMaxWidth((int)(width * 0.95) - 10);
        holder.username.setMaxWidth((int)(width * 0.95) - 10);
        holder.replyingMessage.setMaxWidth((int)(width * 0.95) - 40);

        holder.message.setVisibility(View.VISIBLE);

        if (holder.btnDownload != null) {
            holder.btnDownload.setVisibility(View.GONE);
        }

        if (holder.btnAudioSettings != null) {
            holder.btnAudioSettings.setOnClickListener(view -> loadFileUpdater.setAudioVolume());
        }

        // "performer - title" is used when longer than 3 characters; with both empty it is " - ",
        // exactly 3, so the file name shows instead.
        String filename = audio.audio.performer + " - " + audio.audio.title;
        Servicer.prepaerTextWithLinks(c, activity, audio.caption.text, holder, youTubeHelper, link -> onLinkClick(link));
        // The caption line shows only when there is caption text.
        holder.message.setVisibility(audio.caption.text != null && !audio.caption.text.isEmpty() ? View.VISIBLE : View.GONE);
        holder.fileName.setText(filename.toCharArray().length > 3 ? filename : audio.audio.fileName);

        holder.imageFrame.setVisibility(View.VISIBLE);
        holder.imageFrame.setBackground(c.getResources().getDrawable(theme.audioMsgBtnPanelBack));
        holder.audioProgress.setVisibility(View.VISIBLE);
        holder.audioProgress.setMax(100);
        holder.audioProgress.setProgress(0);
        holder.playVideo.setVisibility(View.VISIBLE);

        // Seeded from TDLib only while 0, as in showVideo.
        if (message.messageDownloadingFile.downloadedSize == 0) {
            message.messageDownloadingFile.downloadedSize = audio.audio.audio.local.downloadedSize;
        }

        if (message.messageDownloadingFile.expectedSize == 0) {
            message.messageDownloadingFile.expectedSize = audio.audio.audio.expectedSize;
        }

        if (holder.downloadProgressBar != null) {
            holder.downloadProgressBar.setVisibility(message.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);
            // Incomplete: the bar shows the percentage and the button the download icon. Complete:
            // the button shows stop or play according to the item's playing flag.
            if (message.messageDownloadingFile.expectedSize > message.messageDownloadingFile.downloadedSize) {
                double progress = ((double) message.messageDownloadingFile.downloadedSize / (double) message.messageDownloadingFile.expectedSize) * 100;
                holder.downloadProgressBar.setProgress((int) progress);
                holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_file_download));
            } else {
                holder.downloadProgressBar.setVisibility(View.GONE);
                if (message.isPlaying) {
                    holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_stop));
                } else {
                    holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_play));
                }
            }
        }

        holder.predownloadFileInfo.setText(Servicer.durationToTimePoint(audio.audio.duration)
                + ", " + Servicer.fileSizeToString(audio.audio.audio.expectedSize));

        if (!message.isPlaying) {
            // A track that is not playing shows 00:00 before its full length; a playing one leaves
            // timeLeft as it was.
            holder.timeLeft.setText("00:00" + "/" + Servicer.durationToTimePoint(audio.audio.duration));
        }

        // Binding the playing row syncs the bar to the player and points the progress thread at
        // this holder's bar, which may not be the holder playback started in.
        if (position == audioItem) {
            holder.audioProgress.setMax(mp.getDuration());
            holder.audioProgress.setProgress(mp.getCurrentPosition());
            if (currentRunnableOfTimer != null) {
                currentRunnableOfTimer.setProgressBar(holder.audioProgress);
            }
        }

        // Until the file is complete only the size info shows; time and seek bar return in the
        // branch below.
        if (message.messageDownloadingFile.expectedSize > message.messageDownloadingFile.downloadedSize) {
            holder.predownloadFileInfo.setVisibility(View.VISIBLE);
            holder.timeLeft.setVisibility(View.GONE);
            holder.audioProgress.setVisibility(View.GONE);

            App.client.send(new TdApi.GetRemoteFile(audio.audio.audio.remote.id, null), new Client.ResultHandler() {
                @Override
                public void onResult(final TdApi.Object object) {
                    if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                        final TdApi.File remoteFile = (TdApi.File) object;
                                        if (remoteFile.size <= 5 * 1024 * 1024) {
                                            // The icon change is posted because this callback runs
                                            // on TDLib's thread.
                                            activity.runOnUiThread(() -> holder.playVideo.setImageDrawable(c.getResources()
                                                    .getDrawable(R.drawable.ic_btn_file_download)));
                                            // The download is recorded before the poller starts,
                                            // and the poller starts before the download request is
                                            // sent.
                                            loadFileUpdater.startFileDownload(remoteFile.id);

                                            currentRunnableOfFileDownload = new UpdaterFileDownload(remoteFile.id, new iFileDownloadLisener() {
                                                @Override
                                                public void downloadStep() {
                                                    if (holder.downloadProgressBar != null) {
                                                        holder.downloadProgressBar.setVisibility(message.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);
                                                        // Ticks draw progress only once bytes have arrived,
                                                        // and stop the current poller when downloaded is no
                                                        // longer below expected.
                                                        if (message.messageDownloadingFile.expectedSize > message.messageDownloadingFile.downloadedSize &&
                                                                message.messageDownloadingFile.downloadedSize != 0) {

                                                            double progress = ((double) message.messageDownloadingFile.downloadedSize / (double) message.messageDownloadingFile.expectedSize) * 100;
                                                            holder.downloadProgressBar.setVisibility(View.VISIBLE);
                                                            holder.downloadProgressBar.setProgress((int) progress);
                                                        } else if (message.messageDownloadingFile.downloadedSize != 0) {
                                                            holder.downloadProgressBar.setVisibility(View.GONE);
                                                            currentRunnableOfFileDownload.stop();
                                                        }
                                                    }
                                                }
                                            });
                                            downloadTimer = new Thread(currentRunnableOfFileDownload);
                                            downloadTimer.start();

                                            App.client.send(new TdApi.DownloadFile(remoteFile.id, 10, 0L, 0L, true), new Client.ResultHandler() {
                                                @Override
                                                public void onResult(TdApi.Object object) {
                                                    // A failed result ends the mark and leaves the row
                                                    // as drawn; the poller is interrupted only after a
                                                    // File result here.
                                                    if (downloadFailed(object, remoteFile.id)) return;
                                                    final TdApi.File file = (TdApi.File) object;
                                                    if (downloadTimer != null) {
                                                        downloadTimer.interrupt();
                                                    }
                                                    activity.runOnUiThread(() -> holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_play)));
                                                    // The completion flag is set on the TDLib file and
                                                    // downloadedSize raised to file.size, so the next
                                                    // bind takes the playable branch once that reaches
                                                    // expectedSize.
                                                    audio.audio.audio.local.isDownloadingCompleted = true;
                                                    message.updatePathToFile(file.local.path);
                                                    message.messageDownloadingFile.downloadedSize = file.size;
                                                    loadFileUpdater.updateElementAfterLoad(position);
                                                    loadFileUpdater.endFileDownload(remoteFile.id);
                                                }
                                            });
                                        } else {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Larger files start on a tap; from the poller's
                                                    // first tick the same button cancels the download.
                                                    holder.playVideo.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            currentRunnableOfFileDownload = new UpdaterFileDownload(remoteFile.id, new iFileDownloadLisener() {
                                                                @Override
                                                                public void downloadStep() {
                                                                    if (holder.downloadProgressBar != null) {
                                                                        holder.downloadProgressBar.setVisibility(message.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);
                                                                        if (message.messageDownloadingFile.expectedSize > message.messageDownloadingFile.downloadedSize &&
                                                                                message.messageDownloadingFile.downloadedSize != 0) {

                                                                            double progress = ((double) message.messageDownloadingFile.downloadedSize / (double) message.messageDownloadingFile.expectedSize) * 100;
                                                                            holder.downloadProgressBar.setVisibility(View.VISIBLE);
                                                                            holder.downloadProgressBar.setProgress((int) progress);
                                                                        } else if (message.messageDownloadingFile.downloadedSize != 0) {
                                                                            holder.downloadProgressBar.setVisibility(View.GONE);
                                                                            currentRunnableOfFileDownload.stop();
                                                                        }
                                                                    }
                                                                    holder.playVideo.setImageDrawable(c.getResources()
                                                                            .getDrawable(R.drawable.ic_btn_file_cancel));
                                                                    // Cancelling interrupts the current poller, hides
                                                                    // the bar, clears the active flag and rebinds.
                                                                    holder.playVideo.setOnClickListener(cancelView -> {
                                                                        App.client.send(new TdApi.CancelDownloadFile(audio.audio.audio.id, false),
                                                                                new Client.ResultHandler() {
                                                                                    @Override
                                                                                    public void onResult(TdApi.Object object) {
                                                                                        activity.runOnUiThread(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                if (downloadTimer != null) {
                                                                                                    downloadTimer.interrupt();
                                                                                                }
                                                                                                holder.downloadProgressBar.setVisibility(View.GONE);
                                                                                                message.messageDownloadingFile.isDownloadingActive = false;
                                                                                                loadFileUpdater.updateElementAfterLoad(position);
                                                                                            }
                                                                                        });
                                                                                    }
                                                                                });
                                                                    });
                                                                }
                                                            });
                                                            downloadTimer = new Thread(currentRunnableOfFileDownload);
                                                            downloadTimer.start();

                                                            // The download icon view is hidden while the file
                                                            // loads.
                                                            holder.download.setVisibility(View.GONE);
                                                            loadFileUpdater.startFileDownload(remoteFile.id);
                                                            App.client.send(new TdApi.DownloadFile(remoteFile.id, 10, 0L, 0L, true),
                                                                    new Client.ResultHandler() {

                                                                @Override
                                                                public void onResult(TdApi.Object object) {
                                                                    // Here the poller is interrupted before the result
                                                                    // is checked, so a failure also ends it.
                                                                    if (downloadTimer != null) {
                                                                        downloadTimer.interrupt();
                                                                    }
                                                                    if (downloadFailed(object, remoteFile.id)) return;
                                                                    final TdApi.File file = (TdApi.File) object;
                                                                    audio.audio.audio.local.isDownloadingCompleted = true;
                                                                    message.updatePathToFile(file.local.path);
                                                                    loadFileUpdater.updateElementAfterLoad(position);
                                                                    loadFileUpdater.endFileDownload(remoteFile.id);
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            });
                                        }


                    }
                }
            }, new Client.ExceptionHandler() {
                @Override
                public void onException(Throwable throwable) {

                }
            });

        } else {
            // Complete file: time and seek bar show, the size frame hides, and playback is wired
            // up.
            holder.predownloadFileInfo.setVisibility(View.GONE);
            holder.timeLeft.setVisibility(View.VISIBLE);
            holder.audioProgress.setVisibility(View.VISIBLE);
            holder.maxSizeFrame.setVisibility(View.GONE);
            updateAudioElementsToPlayAudio(audio, message, holder, position);
        }
    }

    /**
     * Sets the play icon and, when the file exists at TDLib's local path or else item.pathToFile,
     * a listener that creates the shared player on first use and plays or pauses this track by the
     * item's playing flag. A missing file leaves the button without a new listener.
     */
    void updateAudioElementsToPlayAudio(TdApi.MessageAudio audio, Message message, ChatViewHolder holder, int position) {
        holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_play));
        String path = audio.audio.audio.local.path.isEmpty() ? message.pathToFile : audio.audio.audio.local.path;
        File f = new File(path);
        if (f.exists()) {
            holder.playVideo.setVisibility(View.VISIBLE);
            holder.playVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mp == null) {
                        mp = new MediaPlayer();
                    }
                    if (!message.isPlaying) {
                        playMusic(path, holder, message, position);
                    } else {
                        pauseMusic(holder, message);
                    }
                }
            });
        }

    }

    /**
     * Draws a voice note: download state and bar, playing state, and time. Incomplete files are
     * fetched, by themselves up to 5242880 bytes and after a tap above that. Complete ones get a
     * play and pause button, and on older Android versions the file goes through decodeOpusFile
     * before playing.
     */
    void showVoiceNote (final ChatViewHolder holder, final TdApi.Message curMessage, final Message itemMessage, final int position){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // Voice notes use 0.95 of the screen width, as audio does.
        holder.messageBackground.setMaxWidth((int) ((double) screenWidth * 0.95d));
        holder.message.setMaxWidth((int) ((double) screenWidth * 0.95d) - 10);
        holder.username.setMaxWidth((int) ((double) screenWidth * 0.95d) - 10);
        holder.replyingMessage.setMaxWidth((int) ((double) screenWidth * 0.95d) - 40);
        holder.downloadProgressBar.setVisibility(View.GONE);
        holder.message.setVisibility(View.GONE);
        final TdApi.MessageVoiceNote content = (TdApi.MessageVoiceNote) curMessage.content;
        holder.imageFrame.setVisibility(View.VISIBLE);
        holder.imageFrame.setBackground(c.getResources().getDrawable(theme.audioMsgBtnPanelBack));
        holder.audioProgress.setVisibility(View.VISIBLE);
        holder.audioProgress.setMax(100);
        holder.audioProgress.setProgress(0);
        holder.playVideo.setVisibility(View.VISIBLE);
        if (holder.btnAudioSettings != null) {
            holder.btnAudioSettings.setOnClickListener(v -> {
                loadFileUpdater.setAudioVolume();
            });
        }
        // Seeded from TDLib only while 0.
        if (itemMessage.messageDownloadingFile.downloadedSize == 0) {
            itemMessage.messageDownloadingFile.downloadedSize = content.voiceNote.voice.local.downloadedSize;
        }
        if (itemMessage.messageDownloadingFile.expectedSize == 0L) {
            itemMessage.messageDownloadingFile.expectedSize = content.voiceNote.voice.expectedSize;
        }
        if (holder.downloadProgressBar != null) {
            holder.downloadProgressBar.setVisibility(itemMessage.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);
            if (itemMessage.messageDownloadingFile.expectedSize > itemMessage.messageDownloadingFile.downloadedSize) {
                holder.downloadProgressBar.setProgress((int) (((double) itemMessage.messageDownloadingFile.downloadedSize / (double) itemMessage.messageDownloadingFile.expectedSize) * 100));
                holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_file_download));

            } else {
                holder.downloadProgressBar.setVisibility(View.GONE);
                if (itemMessage.isPlaying) { // Типо Стоп!
                    holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_stop));
                } else {
                    holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_play));
                }
            }
        }
        // The same hand-over of the playing row's bar as in showAudio.
        if (position == audioItem) {
            holder.audioProgress.setMax(mp.getDuration());
            holder.audioProgress.setProgress(mp.getCurrentPosition());
            if (currentRunnableOfTimer != null) {
                currentRunnableOfTimer.setProgressBar(holder.audioProgress);
            }
        }
        if (!itemMessage.isPlaying) {
            // Set only when not playing; during playback the progress thread writes the time.
            holder.timeLeft.setText("00:00/" + Servicer.durationToTimePoint(content.voiceNote.duration));
        }
        if (itemMessage.messageDownloadingFile.expectedSize > itemMessage.messageDownloadingFile.downloadedSize) {
            App.client.send(new TdApi.GetRemoteFile(content.voiceNote.voice.remote.id, null), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    // A non-File result ends the callback with nothing drawn.
                    if (object.getConstructor() != TdApi.File.CONSTRUCTOR) {
                        return;
                    }
                    TdApi.File file = (TdApi.File) object;
                    // 5242880 equals 5 * 1024 * 1024, the same limit used for audio and video.
                    if (file.size > 5242880) {
                        ChatAdapter.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.playVideo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The poller created on tap also turns the button into a
                                        // cancel button on its first tick.
                                        currentRunnableOfFileDownload = new UpdaterFileDownload(file.id, new iFileDownloadLisener() {
                                            @Override
                                            public void downloadStep() {
                                                if (holder.downloadProgressBar != null) {
                                                    holder.downloadProgressBar.setVisibility(itemMessage.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);
                                                    // A tick before any bytes arrive draws nothing; one after all have
                                                    // arrived hides the bar and stops the poller.
                                                    if (itemMessage.messageDownloadingFile.expectedSize > itemMessage.messageDownloadingFile.downloadedSize && itemMessage.messageDownloadingFile.downloadedSize != 0) {
                                                        holder.downloadProgressBar.setVisibility(View.VISIBLE);
                                                        holder.downloadProgressBar.setProgress((int) ((((double) itemMessage.messageDownloadingFile.downloadedSize) / ((double) itemMessage.messageDownloadingFile.expectedSize)) * 100));
                                                    } else if (itemMessage.messageDownloadingFile.downloadedSize != 0) {
                                                        holder.downloadProgressBar.setVisibility(View.GONE);
                                                        currentRunnableOfFileDownload.stop();
                                                    }
                                                }
                                                holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_file_cancel));
                                                // Останавливаем файл.
                                                holder.playVideo.setOnClickListener(cancelView -> {
                                                    App.client.send(new TdApi.CancelDownloadFile(content.voiceNote.voice.id, false), new Client.ResultHandler() {
                                                        @Override
                                                        public void onResult(TdApi.Object object) {
                                                            ChatAdapter.this.activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (downloadTimer != null) {
                                                                        downloadTimer.interrupt();
                                                                    }
                                                                    holder.downloadProgressBar.setVisibility(View.GONE);
                                                                    itemMessage.messageDownloadingFile.isDownloadingActive = false;
                                                                    loadFileUpdater.updateElementAfterLoad(position);

                                                                }
                                                            });
                                                        }
                                                    });
                                                });
                                            }
                                        });
                                        downloadTimer = new Thread(currentRunnableOfFileDownload);
                                        downloadTimer.start();
                                        holder.download.setVisibility(View.GONE);
                                        loadFileUpdater.startFileDownload(file.id);
                                        // When the file arrives the poller is interrupted,
                                        // downloadedSize is set to expectedSize so the next bind
                                        // treats the file as complete, and the row is rebound.
                                        App.client.send(new TdApi.DownloadFile(file.id, 10, 0, 0, true), new Client.ResultHandler() {
                                            @Override
                                            public void onResult(TdApi.Object object) {
                                                TdApi.File downloadedFile = (TdApi.File) object;
                                                if (downloadTimer != null) {
                                                    downloadTimer.interrupt();
                                                }
                                                content.voiceNote.voice.local.isDownloadingCompleted = true;
                                                itemMessage.updatePathToFile(downloadedFile.local.path);
                                                itemMessage.messageDownloadingFile.downloadedSize = itemMessage.messageDownloadingFile.expectedSize;
                                                loadFileUpdater.updateElementAfterLoad(position);
                                                loadFileUpdater.endFileDownload(file.id);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        // Returning here keeps the automatic path below from also running for a
                        // large file.
                        return;
                    }
                    // если файл меньше 5 мб тут
                    loadFileUpdater.startFileDownload(file.id);
                    // Posted because this runs on TDLib's thread.
                    activity.runOnUiThread(() -> holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_file_download)));
                    currentRunnableOfFileDownload = new UpdaterFileDownload(file.id, new iFileDownloadLisener() {
                        @Override
                        public void downloadStep() {
                            if (holder.downloadProgressBar != null) {
                                holder.downloadProgressBar.setVisibility(itemMessage.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);
                                if (itemMessage.messageDownloadingFile.expectedSize > itemMessage.messageDownloadingFile.downloadedSize && itemMessage.messageDownloadingFile.downloadedSize != 0) {
                                    holder.downloadProgressBar.setVisibility(View.VISIBLE);
                                    holder.downloadProgressBar.setProgress((int) ((((double) itemMessage.messageDownloadingFile.downloadedSize) / ((double) itemMessage.messageDownloadingFile.expectedSize)) * 100));
                                } else if (itemMessage.messageDownloadingFile.downloadedSize != 0) {
                                    holder.downloadProgressBar.setVisibility(View.GONE);
                                    currentRunnableOfFileDownload.stop();
                                }
                            }
                        }
                    });
                    downloadTimer = new Thread(currentRunnableOfFileDownload);
                    downloadTimer.start();
                    App.client.send(new TdApi.DownloadFile(file.id, 10, 0, 0, true), new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {
                            if (downloadTimer != null) {
                                downloadTimer.interrupt();
                            }

                            // The poller is already interrupted, so a failure ends only the
                            // download mark.
                            if (downloadFailed(object, file.id)) return;
                            TdApi.File downloadedFile = (TdApi.File) object;

                            content.voiceNote.voice.local.isDownloadingCompleted = true;
                            itemMessage.updatePathToFile(downloadedFile.local.path);
                            activity.runOnUiThread(() -> holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_play)));
                            // Вызывается перерисовка этого элемента.
                            loadFileUpdater.updateElementAfterLoad(position);
                            // downloadedSize takes the real size after the rebind has been
                            // requested.
                            itemMessage.messageDownloadingFile.downloadedSize = downloadedFile.size;
                            loadFileUpdater.endFileDownload(file.id);
                        }
                    });
                }
            });
        } else
            // иначе существующий и загруженный данные о файле
            {
            // TDLib's local path wins; item.pathToFile is used when it is empty.
            String filePath = content.voiceNote.voice.local.path.isEmpty() ? itemMessage.pathToFile : content.voiceNote.voice.local.path;
            File voiceMsgFile = new File(filePath);
            if (voiceMsgFile.exists()) {
                holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_play));

                holder.predownloadFileInfo.setVisibility(View.GONE);
                holder.timeLeft.setVisibility(View.VISIBLE);
                holder.audioProgress.setVisibility(View.VISIBLE);

                // и вешаем листнер click на событие - обработчик
                holder.playVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mp == null) {
                            mp = new MediaPlayer();
                        }
                        String pathAudio = filePath;
                        // VERSION_CODES.N is API 24; on 24 and below the note is decoded to a WAV
                        // file on each tap before playMusic or pauseMusic runs.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                            pathAudio = decodeOpusFile(pathAudio);
                        }
                        if (!itemMessage.isPlaying) {
                            playMusic(pathAudio, holder, itemMessage, position);
                        } else {
                            pauseMusic(holder, itemMessage);
                        }
                    }
                });
            }
        }
    }

    /**
     * Only a document whose name or caption contains ".png", ".jpeg" or ".jpg" and which has a
     * thumbnail is drawn as an image; tapping it opens the full document as an image, downloading
     * it first. Any other document shows its name and caption with the file_not_supported string.
     */
    void showDocument(final ChatViewHolder holder, final TdApi.Message curMessage, final Message itemMessage, int position){
        final TdApi.MessageDocument content = (TdApi.MessageDocument) curMessage.content;
        String robotNameOfDoc = content.document.fileName;
        String caption = content.caption.text;
        if (!content.caption.text.isEmpty()) {
            // The caption is appended to the name, so a caption mentioning "photo.jpg" on any file
            // also leads to the image branch.
            robotNameOfDoc += "\n" + Servicer.censored(c, caption);
        }

        ViewGroup.LayoutParams layoutParams = holder.imageFrame.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Width 0.7 of the screen here, before the thumbnail branch may change it.
        layoutParams.width = (int) ((double) width * 0.7d);
        holder.imageFrame.setLayoutParams(layoutParams);
        int px = (int) ((c.getResources().getDimension(R.dimen.corner_full_radius) / c.getResources().getDisplayMetrics().density) + 3.0f);
        if ((robotNameOfDoc.toLowerCase().contains(".png") || robotNameOfDoc.toLowerCase().contains(".jpeg") || robotNameOfDoc.toLowerCase().contains(".jpg")) && content.document.thumbnail != null) {
            holder.message.setText(robotNameOfDoc);
            if (holder.fileDownloadPanel != null) {
                holder.fileDownloadPanel.setVisibility(View.GONE);
            }
            TdApi.MessageDocument messageDocument = (TdApi.MessageDocument) curMessage.content;
            holder.imageFrame.setVisibility(View.VISIBLE);
            holder.img.setVisibility(View.VISIBLE);
            // VISIBLE FOR img and GONE FOR Document

            if ((messageDocument.document.thumbnail.file.local.path != null && !messageDocument.document.thumbnail.file.local.path.isEmpty()) || (itemMessage.pathToImg != null && !itemMessage.pathToImg.isEmpty())) {
                // Here item.pathToImg is preferred over the thumbnail's path. The tap handler
                // stores the downloaded document's path there, so after a tap later binds draw the
                // document itself.
                File file = new File(itemMessage.pathToImg == null || itemMessage.pathToImg.isEmpty() ? messageDocument.document.thumbnail.file.local.path : itemMessage.pathToImg);
                if (file.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (myBitmap != null) {
                        ViewGroup.LayoutParams layoutParams2 = holder.imageFrame.getLayoutParams();
                        // получаем разрешение экрана устройства
                        DisplayMetrics displayMetrics2 = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics2);
                        int width2 = displayMetrics2.widthPixels;

                        double widthScreen = 0.7d;
                        // Integer height/width again: a 500×1200 bitmap gives 2, and the share
                        // drops to 0.5.
                        if (myBitmap.getHeight() / myBitmap.getWidth() >= 2.0d) {
                            widthScreen = 0.5d;
                        }
                        if (myBitmap.getHeight() / myBitmap.getWidth() >= 4.0d) {
                            widthScreen = 0.3d;
                        }
                        if (isChannel) {
                            widthScreen = 0.95d;
                        }
                        layoutParams2.width = (int) (width2 * widthScreen);
                        holder.imageFrame.setLayoutParams(layoutParams2);
                        Glide.with(c).load(myBitmap).apply(RequestOptions.bitmapTransform(new RoundedCorners(px))).into(holder.img);
                    }

                    // A document already on the device opens at once. Otherwise a spinner shows
                    // while it is fetched and downloaded, and it opens on the UI thread if the
                    // file exists.
                    holder.img.setOnClickListener(v -> {
                        if (content.document.document.local.path != null && !content.document.document.local.path.isEmpty()) {
                            File documentFile = new File(content.document.document.local.path);
                            loadFileUpdater.setImage(documentFile);
                            return;
                        }
                        holder.loading.setVisibility(View.VISIBLE);
                        App.client.send(new TdApi.GetRemoteFile(messageDocument.document.document.remote.id, null), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                activity.runOnUiThread(() -> holder.loading.setVisibility(View.GONE));
                                if (object.getConstructor() != TdApi.File.CONSTRUCTOR) {
                                    return;
                                }
                                final TdApi.File remoteFile = (TdApi.File) object;
                                loadFileUpdater.startFileDownload(remoteFile.id);
                                App.client.send(new TdApi.DownloadFile(remoteFile.id, 10, 0, 0, true), new Client.ResultHandler() {
                                    @Override
                                    public void onResult(TdApi.Object object2) {
                                        TdApi.File downloadedFile = (TdApi.File) object2;
                                        itemMessage.updatePathToImg(downloadedFile.local.path);
                                        File documentFile = new File(downloadedFile.local.path);
                                        if (documentFile.exists()) {
                                            activity.runOnUiThread(() -> loadFileUpdater.setImage(documentFile));
                                        }
                                        loadFileUpdater.endFileDownload(remoteFile.id);
                                    }
                                });
                            }
                        }, new Client.ExceptionHandler() {
                            @Override
                            public void onException(Throwable th) {
                            }
                        });
                    });
                    holder.img.requestLayout();
                }
            } else {
                // No thumbnail on the device: it is downloaded into item.pathToImg and the row
                // rebound.
                holder.loading.setVisibility(View.VISIBLE);
                App.client.send(new TdApi.GetRemoteFile(messageDocument.document.thumbnail.file.remote.id, null), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        activity.runOnUiThread(() -> holder.loading.setVisibility(View.GONE));
                        if (object.getConstructor() != TdApi.File.CONSTRUCTOR) {
                            return;
                        }
                        final TdApi.File remoteFile = (TdApi.File) object;
                        loadFileUpdater.startFileDownload(remoteFile.id);
                        App.client.send(new TdApi.DownloadFile(remoteFile.id, 10, 0, 0, true), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object2) {
                                TdApi.File downloadedFile = (TdApi.File) object2;
                                itemMessage.updatePathToImg(downloadedFile.local.path);
                                loadFileUpdater.updateElementAfterLoad(position);
                                loadFileUpdater.endFileDownload(remoteFile.id);
                            }
                        });
                    }
                }, new Client.ExceptionHandler() {
                    @Override
                    public void onException(Throwable th) {
                    }
                });
            }
        } else {
             // visible message (fileName)
            holder.imageFrame.setVisibility(View.GONE);
            // Not drawn as an image: frame and download panel hide and the text carries the name.
            holder.img.setVisibility(View.GONE);
            if (holder.fileDownloadPanel != null) {
                holder.fileDownloadPanel.setVisibility(View.GONE);
            }
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(robotNameOfDoc + " (" + c.getResources().getString(R.string.file_not_supported) + ")");
        }
    }

    /**
     * Plays an animation in a looping VideoView once its file is local, otherwise downloads it and
     * rebinds. The frame is 0.7 of the screen wide with the animation's aspect: a 480×270
     * animation on a 1080 px screen gets 756 by 425 px.
     */
    private void showAnimation(
            final ChatViewHolder holder,
            TdApi.Message message,
            Message itemMessage,
            final int position
    ) {
        TdApi.MessageAnimation messageAnimation = ((TdApi.MessageAnimation) message.content);

        holder.imageFrame.setVisibility(View.VISIBLE);
        if (!messageAnimation.caption.text.isEmpty()) {
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(messageAnimation.caption.text);
        } else {
            holder.message.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams lp = holder.imageFrame.getLayoutParams();

        DisplayMetrics displayMetrics = new DisplayMetrics();

        int height = messageAnimation.animation.height;
        int width = messageAnimation.animation.width;

        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthScreen = displayMetrics.widthPixels;
        lp.width = (int) (widthScreen * 0.7);

        if (width > 0) {
            // A width of 0 leaves the frame height as it was.
            lp.height = lp.width * height / width;
        }
        holder.imageFrame.setLayoutParams(lp);

        holder.loading.setVisibility(View.VISIBLE);
        holder.img.setVisibility(View.VISIBLE);
        holder.img.setOnClickListener(null);

        // && binds tighter than ||, so a stored item.pathToFile alone counts as local.
        if (messageAnimation.animation.animation.local.path != null &&
                !messageAnimation.animation.animation.local.path.isEmpty()
                || !itemMessage.pathToFile.isEmpty()
        ) {
            holder.loading.setVisibility(View.GONE);
            holder.messageBackground.setBackground(null);
            holder.img.setOnClickListener(null);

            File f = new File(messageAnimation.animation.animation.local.path.isEmpty()
                    ? itemMessage.pathToFile : messageAnimation.animation.animation.local.path);

            if (f.exists()) {
                // Pausing first stops whatever the recycled VideoView was playing before the new
                // file is set.
                holder.gifVideoview.pause();

                holder.gifVideoview.setVideoURI(Uri.fromFile(f));

                holder.gifVideoview.setOnPreparedListener(
                        new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Looping is set on the player the VideoView prepares, so the
                                // animation repeats.
                                mp.setLooping(true);
                                holder.gifVideoview.start();
                            }
                        }
                );
            }
            // The forward label takes the sender's side, as in showVideo.
            if (message.senderId instanceof TdApi.MessageSenderUser) {
                if (((TdApi.MessageSenderUser) message.senderId).userId == user.id) {
                    ConstraintLayout.LayoutParams paramsForvardUsername = (ConstraintLayout.LayoutParams) holder.forvardUser.getLayoutParams();
                    paramsForvardUsername.startToStart = ConstraintLayout.LayoutParams.UNSET;
                    paramsForvardUsername.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                    holder.forvardUser.requestLayout();
                } else {
                    ConstraintLayout.LayoutParams paramsForvardUsername = (ConstraintLayout.LayoutParams) holder.forvardUser.getLayoutParams();
                    paramsForvardUsername.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                    paramsForvardUsername.endToEnd = ConstraintLayout.LayoutParams.UNSET;
                    holder.forvardUser.requestLayout();
                }
            }
        } else {
            App.client.send(new TdApi.GetRemoteFile(messageAnimation.animation.animation.remote.id, null), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                        TdApi.File file = (TdApi.File) object;
                        int fileId = file.id;
                        loadFileUpdater.startFileDownload(fileId);
                        App.client.send(new TdApi.DownloadFile(fileId, 10, 0, 0, true), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                // A failed download ends the mark and leaves the spinner showing.
                                if (downloadFailed(object, fileId)) return;
                                TdApi.File file = ((TdApi.File) object);
                                itemMessage.updatePathToFile(file.local.path);
                                // The path is stored both on the item and on the TDLib animation;
                                // the next bind accepts either.
                                messageAnimation.animation.animation.local.path = file.local.path;
                                loadFileUpdater.updateElementAfterLoad(position);
                                loadFileUpdater.endFileDownload(fileId);
                            }
                        });
                    }
                }
            }, new Client.ExceptionHandler() {
                @Override
                public void onException(Throwable throwable) {

                }
            });
        }
    }

    /**
     * Works like showSticker for the animated emoji's sticker, without the denied-set check. TGS
     * files go to stickerDecompressor, other formats to Glide with rounded corners, and a missing
     * file is downloaded into item.pathToImg.
     */
    private void showAnimatedEmoji(
            final ChatViewHolder holder,
            TdApi.Message message,
            final Message itemMessage,
            final int position
    ) {
        TdApi.MessageAnimatedEmoji messageAnimation = ((TdApi.MessageAnimatedEmoji) message.content);
        holder.imageFrame.setVisibility(View.VISIBLE);
        holder.messageBackground.setBackground(null);
        holder.img.setVisibility(View.VISIBLE);
        holder.img.setOnClickListener(null);

        if (messageAnimation.animatedEmoji.sticker.sticker.local.path != null
                && !messageAnimation.animatedEmoji.sticker.sticker.local.path.isEmpty() ||
                !itemMessage.pathToImg.isEmpty()
        ) {
            // Lottie (TGS) stickers are decompressed and played, other formats are shown as images
            if (messageAnimation.animatedEmoji.sticker.format.getConstructor()
                    == TdApi.StickerFormatTgs.CONSTRUCTOR
            ) {
                File f;
                f = new File(messageAnimation.animatedEmoji.sticker.sticker.local.path.isEmpty() ?
                        itemMessage.pathToImg : messageAnimation.animatedEmoji.sticker.sticker.local.path
                );
                if (f.exists()) {
                    holder.img.setVisibility(View.GONE);
                    holder.animSticker.setVisibility(View.VISIBLE);
                    stickerDecompressor.queueSticker(holder, f);
                }
            } else {
                holder.img.setVisibility(View.VISIBLE);
                File f = new File(messageAnimation.animatedEmoji.sticker.sticker.local.path.isEmpty() ?
                        itemMessage.pathToImg : messageAnimation.animatedEmoji.sticker.sticker.local.path);

                if (f.exists()) {
                    Glide.with(c)
                            .load(f)
                            .apply(new RequestOptions()
                                    .transform(
                                            new RoundedCorners(Servicer.pxToDp(16,
                                                    c.getResources().getDisplayMetrics())
                                            )
                                    ))
                            .into(holder.img);
                    holder.animSticker.setVisibility(View.GONE);
                }
            }


        } else {
            App.client.send(new TdApi.GetRemoteFile(messageAnimation.animatedEmoji.sticker.sticker.remote.id, null), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                        TdApi.File file = (TdApi.File) object;
                        int fileId = file.id;
                        loadFileUpdater.startFileDownload(fileId);

                        // Same request for the whole file (limit 0) from offset 0; synchronous
                        // true again delays the callback until it has been downloaded.
                        App.client.send(new TdApi.DownloadFile(fileId, 10, 0, 0, true), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                TdApi.File file = ((TdApi.File) object);
                                itemMessage.updatePathToImg(file.local.path);

                                loadFileUpdater.updateElementAfterLoad(position);
                                loadFileUpdater.endFileDownload(fileId);
                            }
                        });
                    }
                }
            }, new Client.ExceptionHandler() {
                @Override
                public void onException(Throwable throwable) {

                }
            });
        }
    }

    /**
     * Returns false, so bind never requests thread info and the sub-chat panel stays hidden.
     */
    private boolean isNeedShowMessageThread() {
        return false;
    }

    /**
     * Shows emoji reactions under the message, three per row, for emojis found in the chosen emoji
     * list; chosen reactions can be tapped to remove them. Custom emoji reactions are not shown.
     */
    private void setReactions(TdApi.Message message, ChatViewHolder holder) {
        // The current locale's language code, such as "en", selects the emoji list.
        String locale = c.getResources().getConfiguration().locale.getLanguage();

        final ArrayList<EmojisElement> emojisElements;
        // WatchParameters.isCircleWatch() chooses between the two emoji lists.
        if (WatchParameters.getInstance().isCircleWatch()) {
            emojisElements = EmojisUtils.getEmojisElements(c, locale);
        } else {
            emojisElements = EmojisUtils.getEmojisElementsMim(c, locale);
        }

        TdApi.MessageInteractionInfo interactionInfo = message.interactionInfo;

        // The table is emptied and hidden first, since a recycled holder may carry another
        // message's reactions.
        if (holder.reactionsTabLayout != null) {
            holder.reactionsTabLayout.setVisibility(View.GONE);
            holder.reactionsTabLayout.removeAllViews();
        }

        if (interactionInfo != null) {
            if (holder.reactionsTabLayout != null && interactionInfo.reactions != null && interactionInfo.reactions.reactions != null
                    && interactionInfo.reactions.reactions.length > 0) {
                ArrayList<MessageReactionElement> reactionElements = new ArrayList<>();

                holder.reactionsTabLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < interactionInfo.reactions.reactions.length; i++) {
                    // The array's element type is already MessageReaction, so this test only skips
                    // null entries.
                    if (interactionInfo.reactions.reactions[i] instanceof TdApi.MessageReaction) {
                        TdApi.MessageReaction messageReaction = interactionInfo.reactions.reactions[i];
                        if (messageReaction.type instanceof TdApi.ReactionTypeEmoji) {
                            TdApi.ReactionTypeEmoji typeEmoji = (TdApi.ReactionTypeEmoji) messageReaction.type;
                            if (EmojisElement.hasEmojiInList(emojisElements, typeEmoji.emoji)) {
                                reactionElements.add(new MessageReactionElement(messageReaction, messageReaction.isChosen));
                            }
                        } else if (messageReaction.type instanceof TdApi.ReactionTypeCustomEmoji) {
                            TdApi.ReactionTypeCustomEmoji typeEmoji = (TdApi.ReactionTypeCustomEmoji) messageReaction.type;
                        }
                    }
                }

                // Three per row: 7 reactions give 7 / 3 + 1 = 3 rows, the last holding one.
                int rowCount = reactionElements.size() / 3 + ((reactionElements.size() % 3) > 0 ? 1 : 0);
                for (int i = 0; i < rowCount; i++) {
                    TableRow tableRow = new TableRow(c);
                    tableRow.setLayoutParams(new FrameLayout.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    ));
                    LinearLayout linearLayout = new LinearLayout(c);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    linearLayout.setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    ));
                    tableRow.addView(linearLayout, 0);

                    for (int j = 0; j < 3; j++) {
                        int reactionId = i * 3 + j;
                        if (reactionId < reactionElements.size()) {
                            // The cast holds because only ReactionTypeEmoji reactions were added
                            // above.
                            TdApi.ReactionTypeEmoji reactionTypeEmoji = (TdApi.ReactionTypeEmoji) reactionElements.get(reactionId).getMessageReaction().type;
                            TextView textView = new TextView(c);
                            textView.setPadding(4, 2, 4, 2);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            params.setMargins(1, 1, 1, 1);
                            textView.setLayoutParams(params);
                            textView.setTextSize(14);
                            textView.setTextColor(c.getResources().getColor(R.color.reaction_text_color));
                            textView.setTypeface(ResourcesCompat.getFont(c, R.font.gilroy_medium));
                            textView.setBackground(c.getResources().getDrawable(
                                    reactionElements.get(reactionId).isChosen() ?
                                            R.drawable.bg_reaction_chose :
                                            R.drawable.bg_reaction
                            ));

                            // The text is the emoji, a space, the total count and two spaces.
                            textView.setText(reactionTypeEmoji.emoji + " "
                                    + reactionElements.get(reactionId).getMessageReaction().totalCount + "  ");

                            if (reactionElements.get(reactionId).isChosen()) {
                                textView.setOnClickListener(v -> {
                                    // Removal is sent for thisChat's id; the result is ignored and
                                    // this row is not rebound here.
                                    App.client.send(
                                            new TdApi.RemoveMessageReaction(thisChat.getChat().id, message.id,
                                                    reactionElements.get(reactionId).getMessageReaction().type), new Client.ResultHandler() {
                                                @Override
                                                public void onResult(TdApi.Object object) {

                                                }
                                            });
                                });
                            }

                            linearLayout.addView(textView);
                        }
                    }

                    holder.reactionsTabLayout.addView(tableRow, i);
                }
            }
        }
    }

    /**
     * Moves a seek bar with the shared player every 100 ms and writes elapsed and total time to
     * the time view on the UI thread. The loop ends when the player is null, the position reaches
     * the duration, the sleep is interrupted, a player call throws, or audioItem is -1 with an
     * unchanged remaining time. After a normal exit the bar is set to the full duration.
     */
    class UpdaterProgressBar implements Runnable {
        ProgressBar progressBar;
        TextView time;
        int duration;

        public UpdaterProgressBar(ProgressBar progressBar, TextView time, int duration) {
            this.progressBar = progressBar;
            this.duration = duration;
            this.time = time;
        }

        /**
         * Called when the playing row is rebound into another holder, so the new holder's bar
         * moves.
         */
        public void setProgressBar(ProgressBar pb) {
            progressBar = pb;
        }

        @Override
        public void run() {
            int currentPosition = 0;
            int total = duration;
            int prev = 0;
            while (mp != null && currentPosition < total) {
                try {
                    Thread.sleep(100);
                    // getCurrentPosition on a released player throws IllegalStateException, which
                    // the catch turns into an exit.
                    currentPosition = mp.getCurrentPosition();
                    Log.d("player_debug", Thread.currentThread().getName() + " thread and " + progressBar);
                } catch (Exception e) {
                    return;
                }

                Log.d("audio_test", progressBar.toString() + " " + currentPosition);
                Log.d("audio_test", " " + total + " | " + duration);
                // setProgress runs on this worker thread; only the time text is posted to the UI
                // thread.
                progressBar.setProgress(currentPosition);

                int finalCurrentPosition = currentPosition;
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (time != null) {
                                    // durationToTimePoint receives seconds: 65000 ms becomes 65.
                                    time.setText(Servicer.durationToTimePoint(finalCurrentPosition / 1000) + "/" + Servicer.durationToTimePoint(duration / 1000));
                                }
                            }
                        }
                );
                // stop once playback was released and the position no longer moves
                if (audioItem == -1 && prev == total - currentPosition) {
                    break;
                }
                // prev keeps the remaining milliseconds: with total 60000 and the player stuck at
                // 30000 after audioItem went to -1, two ticks both give 30000 and the loop ends.
                prev = total - currentPosition;
            }
            Log.d("audio_test", progressBar.toString());
            progressBar.setProgress(total);
        }
    }

    /**
     * One holder for every layout: each field is looked up by id in the inflated root, and fields
     * whose id a layout lacks stay null.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout layout,
                chanelHistorySubchatPanel,
                messageBackground,
                rootView,
                avatarPanel;
        ConstraintLayout linearForReplyingMessage;
        public VideoView gifVideoview;
        public ImageView btnDownload;
        public FrameLayout imageFrame, maxSizeFrame;
        public LottieAnimationView animSticker;
        public TextView message,
                username,
                forvardUser,
                timePoint,
                avatarText,
                timeLeft,
                chanelHistorySubchatText;
        TextView authorOfReplyingMessage,
                replyingMessage;
        public ImageView isRead,
                img, playVideo,
                download,
                avatar;
        ImageView replyingMessageImage;
        public RoundedImageView avatarBack,
                videoNotePreview;
        public SeekBar audioProgress;
        public ProgressBar loading, audioLoading, downloadProgressBar;
        public LinearLayout layoutForLoadingMsg;
        public ConstraintLayout fileDownloadPanel;
        ImageView btnAudioSettings;
        public TextView downloadProgress, fileName, predownloadFileInfo;
        View line;
        public TableLayout imageSetTableLayout;
        public RadioGroup pollRadioGroup;
        TableLayout reactionsTabLayout;

        public ChatViewHolder(View v) {
            super(v);
            // The root is a ConstraintLayout, as onCreateViewHolder inflates only such roots.
            layout = (ConstraintLayout) v;
            messageBackground = layout.findViewById(R.id.messageBackground);
            message = layout.findViewById(R.id.textOfMessage);
            username = layout.findViewById(R.id.username);
            forvardUser = layout.findViewById(R.id.forvard_user);
            img = layout.findViewById(R.id.img);
            avatarPanel = layout.findViewById(R.id.avatar_panel);
            avatarText = layout.findViewById(R.id.avatar_text);
            avatar = layout.findViewById(R.id.avatar);
            avatarBack = layout.findViewById(R.id.avatar_back);
            isRead = layout.findViewById(R.id.unread_message_ic);
            timePoint = layout.findViewById(R.id.timePoint);
            imageFrame = layout.findViewById(R.id.imgFrame);
            playVideo = layout.findViewById(R.id.imgPlay);
            download = layout.findViewById(R.id.download_iv);
            loading = layout.findViewById(R.id.progressDownloadVideo);
            animSticker = layout.findViewById(R.id.animation_sticker);
            layoutForLoadingMsg = layout.findViewById(R.id.linearForVoiceMessage);
            audioProgress = layout.findViewById(R.id.progressAudio);
            audioLoading = layout.findViewById(R.id.progress_play);
            pollRadioGroup = layout.findViewById(R.id.poll_radio_group);
            gifVideoview = layout.findViewById(R.id.gif_videoview);
            btnDownload = layout.findViewById(R.id.btn_download);
            btnAudioSettings = layout.findViewById(R.id.btn_audio_settings);
            linearForReplyingMessage = layout.findViewById(R.id.linearForReplyingMessage);
            authorOfReplyingMessage = layout.findViewById(R.id.authorOfReplyingMessage);
            replyingMessage = layout.findViewById(R.id.replyingMessage);
            replyingMessageImage = layout.findViewById(R.id.replyingMessageImage);
            line = layout.findViewById(R.id.line);
            downloadProgress = layout.findViewById(R.id.download_progress_tv);
            downloadProgressBar = layout.findViewById(R.id.download_audio_progress);
            fileName = layout.findViewById(R.id.file_name);
            predownloadFileInfo = layout.findViewById(R.id.predownload_file_info);
            fileDownloadPanel = layout.findViewById(R.id.file_download_panel);
            imageSetTableLayout = layout.findViewById(R.id.image_set_table_layout);
            videoNotePreview = layout.findViewById(R.id.viedoNote);
            rootView = layout.findViewById(R.id.root_view_message);
            maxSizeFrame = layout.findViewById(R.id.max_size_layout);
            timeLeft = layout.findViewById(R.id.time_left);
            chanelHistorySubchatPanel = layout.findViewById(R.id.chanel_history_subchat_panel);
            chanelHistorySubchatText = layout.findViewById(R.id.chanel_history_subchat_text);
            reactionsTabLayout = layout.findViewById(R.id.reactions_tab_layout);
        }
    }
}
