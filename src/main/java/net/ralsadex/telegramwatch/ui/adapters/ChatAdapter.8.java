package net.ralsadex.telegramwatch.ui.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.EmojisElement;
import net.ralsadex.telegramwatch.models.Message;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.models.reactions.MessageReactionElement;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.utils.EmojisUtils;
import net.ralsadex.telegramwatch.utils.Servicer;
import net.ralsadex.telegramwatch.utils.StickerDecompressor;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    private ChatActivity activity;

    private final Context c;
    private final ChatActivity.iLoadFileUpdater loadFileUpdater;
    private final StickerDecompressor<ChatAdapter.ChatViewHolder> stickerDecompressor;

    /**
     * Holds -1 when no audio item is playing, which the progress updater checks before stopping.
     */
    private int audioItem = -1;
    private MediaPlayer mp;

    private TdApi.User user;
    private Chat thisChat;

    private void showAnimation(
            final ChatViewHolder holder,
            TdApi.Message message,
            Message itemMessage,
            final int position
    ) {
        // The cast requires message.content to be a MessageAnimation, so callers must only route
        // animation messages here.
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
        // The frame takes 70% of the screen width, e.g. 280 px on a 400 px wide screen.
        lp.width = (int) (widthScreen * 0.7);

        if (width > 0) {
            // Keeps the animation's aspect ratio at the scaled width. For example, a 400 px screen
            // gives a width of 280, and a 320x240 animation then gets 280 * 240 / 320 = 210. If
            // the width is 0, the frame keeps whatever height its layout params already had.
            lp.height = lp.width * height / width;
        }
        holder.imageFrame.setLayoutParams(lp);

        holder.loading.setVisibility(View.VISIBLE);
        holder.img.setVisibility(View.VISIBLE);
        // Holders are recycled, so any click handler left by a previous binding is removed.
        holder.img.setOnClickListener(null);

        // && binds tighter than ||, so this is true when the content has a non-empty local path or
        // when an earlier download stored a path in itemMessage.pathToFile.
        if (messageAnimation.animation.animation.local.path != null &&
                !messageAnimation.animation.animation.local.path.isEmpty()
                || !itemMessage.pathToFile.isEmpty()
        ) {
            holder.loading.setVisibility(View.GONE);
            holder.messageBackground.setBackground(null);
            holder.img.setOnClickListener(null);

            // The content's local path wins, and itemMessage.pathToFile is used only when that
            // path is empty.
            File f = new File(messageAnimation.animation.animation.local.path.isEmpty()
                    ? itemMessage.pathToFile : messageAnimation.animation.animation.local.path);

            if (f.exists()) {
                // A recycled holder may still be playing an earlier animation, so it is paused
                // before the new URI is set.
                holder.gifVideoview.pause();

                holder.gifVideoview.setVideoURI(Uri.fromFile(f));

                // Looping can only be set once the MediaPlayer has been prepared, so playback
                // starts from here and not right after setVideoURI.
                holder.gifVideoview.setOnPreparedListener(
                        new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.setLooping(true);
                                holder.gifVideoview.start();
                            }
                        }
                );
            }
            // Both constraints are set in each branch because holders are reused. The
            // forwarded-user label is pinned to the end for this user's own messages and to the
            // start for everyone else's.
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
                    // The result is cast to TdApi.File only after this constructor check; any
                    // other result type skips the download.
                    if (object.getConstructor() == 1263291956) {
                        TdApi.File file = (TdApi.File) object;
                        int fileId = file.id;
                        loadFileUpdater.startFileDownload(fileId);
                        // TDLib DownloadFile arguments are priority 10, offset 0, limit 0 (the
                        // whole file) and synchronous true, so this callback runs only after the
                        // download has finished.
                        App.client.send(new TdApi.DownloadFile(fileId, 10, 0, 0, true), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                TdApi.File file = ((TdApi.File) object);
                                itemMessage.updatePathToFile(file.local.path);
                                // The path is written into both itemMessage and the message
                                // content so that the rebind from updateElementAfterLoad takes the
                                // local-file branch instead of downloading again.
                                messageAnimation.animation.animation.local.path = file.local.path;
                                // The rebind uses the position captured when this item was bound,
                                // and the download is marked finished only after that.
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

    private void showAnimatedEmoji(
            final ChatViewHolder holder,
            TdApi.Message message,
            final Message itemMessage,
            final int position
    ) {
        // The cast requires the content to be a MessageAnimatedEmoji; the downloaded path is kept
        // in pathToImg rather than pathToFile.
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
                    == 1614588662
            ) {
                File f;
                f = new File(messageAnimation.animatedEmoji.sticker.sticker.local.path.isEmpty() ?
                        itemMessage.pathToImg : messageAnimation.animatedEmoji.sticker.sticker.local.path
                );
                if (f.exists()) {
                    holder.img.setVisibility(View.GONE);
                    holder.animSticker.setVisibility(View.VISIBLE);
                    // The sticker is decompressed by stickerDecompressor and played in
                    // animSticker, with the static image hidden.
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
                    if (object.getConstructor() == 1263291956) {
                        TdApi.File file = (TdApi.File) object;
                        int fileId = file.id;
                        loadFileUpdater.startFileDownload(fileId);

                        // Same request with a limit of 10 * 1000 = 10000 bytes from offset 0;
                        // synchronous true again delays the callback until that part has been
                        // downloaded.
                        App.client.send(new TdApi.DownloadFile(fileId, 10, 0, 10 * 1000, true), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                TdApi.File file = ((TdApi.File) object);
                                // Only itemMessage is updated here, so a rebind finds the file
                                // through pathToImg.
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

    private boolean isNeedShowMessageThread() {
        return false;
    }

    /**
     * Rebuilds the reaction grid from scratch on every bind, with three reactions per row.
     */
    private void setReactions(TdApi.Message message, ChatViewHolder holder) {
        // The language code picks the localized emoji list that reactions are matched against.
        String locale = c.getResources().getConfiguration().locale.getLanguage();

        final ArrayList<EmojisElement> emojisElements;
        if (WatchParameters.getInstance().isCircleWatch()) {
            emojisElements = EmojisUtils.getEmojisElements(c, locale);
        } else {
            emojisElements = EmojisUtils.getEmojisElementsMim(c, locale);
        }

        TdApi.MessageInteractionInfo interactionInfo = message.interactionInfo;

        // findViewById gives null when an item layout has no reactions table. The table is also
        // cleared before rebuilding so a recycled holder shows none of its old reactions.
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
                    if (interactionInfo.reactions.reactions[i] instanceof TdApi.MessageReaction) {
                        TdApi.MessageReaction messageReaction = interactionInfo.reactions.reactions[i];
                        if (messageReaction.type instanceof TdApi.ReactionTypeEmoji) {
                            TdApi.ReactionTypeEmoji typeEmoji = (TdApi.ReactionTypeEmoji) messageReaction.type;
                            // Only emoji reactions found in the local emoji list are collected,
                            // and custom-emoji reactions are never added. Every element therefore
                            // holds a ReactionTypeEmoji, which the later cast relies on.
                            if (EmojisElement.hasEmojiInList(emojisElements, typeEmoji.emoji)) {
                                reactionElements.add(new MessageReactionElement(messageReaction, messageReaction.isChosen));
                            }
                        } else if (messageReaction.type instanceof TdApi.ReactionTypeCustomEmoji) {
                            TdApi.ReactionTypeCustomEmoji typeEmoji = (TdApi.ReactionTypeCustomEmoji) messageReaction.type;
                        }
                    }
                }

                // Ceiling division by 3. For example, 7 reactions give 2 + 1 = 3 rows, 6 give 2
                // rows, and 0 give no rows while the table stays visible.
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
                        // Row-major index. For example, row 2, column 1 is reaction 7; slots past
                        // the list size in the last row stay empty.
                        int reactionId = i * 3 + j;
                        if (reactionId < reactionElements.size()) {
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

                            textView.setText(reactionTypeEmoji.emoji + " "
                                    + reactionElements.get(reactionId).getMessageReaction().totalCount + "  ");

                            // Only reactions this user has chosen get a handler, and tapping one
                            // removes that reaction.
                            if (reactionElements.get(reactionId).isChosen()) {
                                textView.setOnClickListener(v -> {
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

                    // Rows are inserted at their own index, so they keep the order of the reaction
                    // list.
                    holder.reactionsTabLayout.addView(tableRow, i);
                }
            }
        }
    }

    /**
     * Posts downloadStep to the UI thread every 500 ms while fileID is still listed in
     * activity.downloadedFilesids and stop() has not been called.
     */
    class UpdaterFileDownload implements Runnable {

        iFileDownloadLisener l;
        boolean isDownloadEnd;
        int fileID;

        public UpdaterFileDownload(int id, iFileDownloadLisener listener) {
            this.l = listener;
            fileID = id;
            isDownloadEnd = false;
        }

        public void stop() {
            isDownloadEnd = true;
        }

        @Override
        public void run() {
            while (!isDownloadEnd && activity.downloadedFilesids.contains(fileID)) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    // An interrupt during the sleep ends polling at once.
                    return;
                }
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // isDownloadEnd is checked again here because stop() can run
                                // between posting and executing this runnable.
                                if (isDownloadEnd) return;
                                l.downloadStep();
                            }
                        }
                );
            }
        }
    }

    /**
     * Moves the progress bar with the MediaPlayer position. duration is compared against
     * getCurrentPosition, so it is used as milliseconds.
     */
    class UpdaterProgressBar implements Runnable {
        ProgressBar progressBar;
        TextView time;
        int duration;

        public UpdaterProgressBar(ProgressBar progressBar, TextView time, int durationSecond) {
            this.progressBar = progressBar;
            this.duration = durationSecond;
            this.time = time;
        }

        public void setProgressBar(ProgressBar pb) {
            progressBar = pb;
        }

        @Override
        public void run() {
            int currentPosition = 0;
            int total = duration;
            int prev = 0;
            // Polling ends once mp is null or the position reaches the total.
            while (mp != null && currentPosition < total) {
                try {
                    Thread.sleep(100);
                    // getCurrentPosition can throw on a released player, and the catch then ends
                    // the thread.
                    currentPosition = mp.getCurrentPosition();
                    Log.d("player_debug", Thread.currentThread().getName() + " thread and " + progressBar);
                } catch (Exception e) {
                    return;
                }

                Log.d("audio_test", progressBar.toString() + " " + currentPosition);
                Log.d("audio_test", " " + total + " | " + duration);
                progressBar.setProgress(currentPosition);

                int finalCurrentPosition = currentPosition;
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (time != null) {
                                    // Milliseconds are shown as whole seconds. For example, 65000
                                    // ms passes 65 to durationToTimePoint.
                                    time.setText(Servicer.durationToTimePoint(finalCurrentPosition / 1000) + "/" + Servicer.durationToTimePoint(duration / 1000));
                                }
                            }
                        }
                );
                // stop once playback was released and the position no longer moves
                if (audioItem == -1 && prev == total - currentPosition) {
                    break;
                }
                // prev holds the remaining time from the last tick, so an unchanged value together
                // with audioItem == -1 means the position has stopped moving.
                prev = total - currentPosition;
            }
            Log.d("audio_test", progressBar.toString());
            // After a normal exit or the break, the bar is filled to the total; an exception
            // return skips this.
            progressBar.setProgress(total);
        }
    }

    public interface iFileDownloadLisener {
        void downloadStep();
    }

    /**
     * All child views are looked up once per holder. Any of them can be null when the inflated
     * item layout lacks that id.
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
            // The item's root view must be a ConstraintLayout, or this cast throws.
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

    public interface YouTubeHelper {
        void loadVideo(String url);
    }
}
