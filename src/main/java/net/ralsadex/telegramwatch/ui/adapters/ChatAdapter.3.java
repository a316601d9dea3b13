package net.ralsadex.telegramwatch.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.Message;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.ui.dialogs.SendLinkGroupRequestDialog;
import net.ralsadex.telegramwatch.utils.Servicer;
import net.ralsadex.telegramwatch.utils.StickerDecompressor;
import net.ralsadex.telegramwatch.utils.StickerUtils;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

import top.oply.opuslib.OpusTool;

/**
 * Adapter for one chat's message list. It owns a single MediaPlayer and one progress thread, so
 * only one audio message plays at a time across the list.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {
    /**
     * Static, so every adapter instance shares this one lock.
     */
    private static final Object LOCK = new Object();
    private final Context c;
    private final ChatActivity.iLoadFileUpdater loadFileUpdater;
    private final StickerDecompressor<ChatViewHolder> stickerDecompressor;
    private Thread timer;
    private UpdaterProgressBar currentRunnableOfTimer;

    private MediaPlayer mp;

    private int unreadMessage = 0;

    private String pathAudio = "";

    private int audioItem = -1;

    private ArrayList<Message> messageList;

    private long lastReadOutboxMessageId;
    private ChatActivity activity;

    public ArrayList<Message> getMessageList() {
        return messageList;
    }

    public void setMessageList(ArrayList<Message> messageList) {
        this.messageList = messageList;
    }

    @Override
    public int getItemCount() {
        // Throws if the list was never set, so setMessageList must run before the adapter is
        // attached.
        return messageList.size();
    }

    public void refresh() {
        synchronized (LOCK) {
            // The Runnable runs synchronously on the calling thread while the lock is held; it
            // does not post to the UI thread.
            new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            }.run();
        }
    }

    /**
     * Releases the player and stops the progress thread. The player field is nulled so that later
     * null checks, such as the seek touch listener, skip it.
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

    public void setUnreadMessage(int unreadMessage) {
        this.unreadMessage = unreadMessage;
    }

    private String decodeOpusFile(String filePath) {
        OpusTool opusTool = new OpusTool();
        // A non-zero result means the file is Opus and gets decoded. Otherwise the original path
        // is returned unchanged.
        int res = opusTool.isOpusFile(filePath);
        if (res != 0) {
            // Replaces the last three characters with "wav", so a three-letter extension is
            // assumed. For example, "voice.ogg" becomes "voice.wav".
            String outFile =
                    filePath.substring(0, filePath.length() - 3) + "wav";
            opusTool.decode(filePath, outFile, null);
            filePath = outFile;
        }
        return filePath;
    }

    public void setLastReadOutboxMessageId(long lastReadOutboxMessageId) {
        this.lastReadOutboxMessageId = lastReadOutboxMessageId;
    }

    private void createRadioButtons(RadioGroup radiogroup, TdApi.MessagePoll poll, Context c,
                                    long id, int position) {
        TdApi.PollOption[] arr = poll.poll.options;

        radiogroup.removeAllViews();
        RadioButton[] rb = new RadioButton[arr.length];

        // Percentages are appended only when at least one option has votes. Otherwise only the
        // option text is shown.
        boolean hasVotes = false;
        for (TdApi.PollOption option : arr) {
            if (option.votePercentage > 0) {
                hasVotes = true;
                break;
            }
        }

        for (int i = 0; i < arr.length; i++) {
            rb[i] = new RadioButton(c);
            rb[i].setText(hasVotes ? arr[i].text + " " + arr[i].votePercentage + "%" : arr[i].text);
            // The offset keeps these ids away from 0 and small values. The answer is sent by child
            // index, not by this id.
            rb[i].setId(i + 100);
            rb[i].setSingleLine(false);
            rb[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            Typeface typeface = ResourcesCompat.getFont(c, R.font.gilroy);
            rb[i].setTypeface(typeface);
            rb[i].setChecked(arr[i].isChosen);
            radiogroup.addView(rb[i]);
        }

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checkedRadioButton = group.findViewById(checkedId);
                // Children were added in option order, so the child index equals the poll option
                // index TDLib expects.
                int idx = group.indexOfChild(checkedRadioButton);
                App.client.send(new TdApi.SetPollAnswer(ChatActivity.id_2, id, new int[]{idx}), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        if (object instanceof TdApi.Ok) {
                            // On success, the row is rebound so the new vote percentages and
                            // chosen state are shown.
                            loadFileUpdater.updateElementAfterLoad(position);
                        }
                    }
                });
            }
        });
    }

    /**
     * Switching to a different file tears down the previous item and creates a new player. Playing
     * the same path again resumes the existing player with a fresh progress thread.
     */
    private void playMusic(String pathAudio, ChatViewHolder holder, Message message, int position) {
        message.isPlaying = true;
        if (!this.pathAudio.equals(pathAudio)) {
            if (audioItem != -1) {
                // The previous row is marked not playing and redrawn so its button no longer shows
                // the stop icon.
                messageList.get(audioItem).isPlaying = false;
                notifyItemChanged(audioItem);
                try {
                    timer.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mp.stop();
            mp.reset();
            try {
                mp = new MediaPlayer();
                mp.setDataSource(c.getApplicationContext(), Uri.parse(pathAudio));
                mp.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Progress is in milliseconds, because the max is set to the duration. Returning false
            // lets the seek bar still handle the touch itself.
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

            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    holder.audioProgress.setProgress(0);
                    holder.audioProgress.setMax(mp.getDuration());
                    currentRunnableOfTimer =
                            new UpdaterProgressBar(holder.audioProgress, holder.timeLeft,
                                    mp.getDuration());
                    mp.start();

                    // A new Thread is needed on every start, because a Thread object cannot be
                    // started twice.
                    timer = new Thread(currentRunnableOfTimer);

                    holder.playVideo.setImageDrawable(
                            c.getResources().getDrawable(R.drawable.ic_btn_audio_stop));
                    timer.start();
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    holder.playVideo.setImageDrawable(
                            c.getResources().getDrawable(R.drawable.ic_btn_audio_play));
                    // Clearing audioItem means the next play of another file does not try to reset
                    // this row.
                    audioItem = -1;
                    message.isPlaying = false;
                }
            });
            // Recorded only after the new player is set up; this path is what tells resume apart
            // from switching.
            this.pathAudio = pathAudio;
            this.audioItem = position;
        } else {
            // The old thread was interrupted on pause, so a new one is built from the current
            // duration.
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

    private void pauseMusic(ChatViewHolder holder, Message message) {
        if (mp.isPlaying()) {
            message.isPlaying = false;
            mp.pause();
            // Stops the progress thread. playMusic starts a new one on resume.
            timer.interrupt();
            holder.playVideo.setImageDrawable(
                    c.getResources().getDrawable(R.drawable.ic_btn_audio_play));
        } else {
            message.isPlaying = false;
        }
    }

    private void onLinkClick(String text) {
        // TDLib result handlers run off the UI thread, so every UI action below is wrapped in
        // runOnUiThread.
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
                                    if (object instanceof TdApi.ChatInviteLinkInfo) {
                                        TdApi.ChatInviteLinkInfo chatInfo =
                                                (TdApi.ChatInviteLinkInfo) object;

                                        // A chatId of 0 means there is no chat to open locally, so
                                        // the link is handed to an external viewer instead.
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
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
                        activity.startActivity(intent);
                    });
                }
            }
        });
    }

    /**
     * Called from TDLib handlers. The chat list is scanned on that thread, and the UI work is
     * posted to the activity.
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

            // Effectively-final copies are required for capture by the anonymous Runnable.
            boolean finalIsChatAdded = isChatAdded;
            Chat finalAddedChat = addedChat;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalIsChatAdded) {
                        if (finalAddedChat != null) {
                            // Only chats with access value 2 are opened. Other known chats are
                            // silently ignored.
                            if (finalAddedChat.getAccess() == 2) {
                                long id = chat.id;
                                int unreadCount = chat.unreadCount;
                                // The CONSTRUCTOR extra is true when basic messages cannot be sent
                                // in this chat.
                                boolean constructor = !chat.permissions.canSendBasicMessages;
                                // Uses 0 when the chat has no last message.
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

    private void startChat(long id, int unreadCount, boolean constructor, long lastMessage) {
        // These extra keys are plain strings; the receiving activity must read the same names.
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("CHAT_ID", id);
        intent.putExtra("UNREAD_COUNT", unreadCount);
        intent.putExtra("CONSTRUCTOR", constructor);
        intent.putExtra("lastReadOutboxMessage", lastMessage);
        activity.startActivity(intent);
    }

    private void showAvatar(boolean isMessageLeft, ChatViewHolder holder) {
        if (holder.avatarPanel != null) {
            holder.avatarPanel.setVisibility(isMessageLeft ? View.VISIBLE : View.GONE);
        }

        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) holder.messageBackground.getLayoutParams();

        // A 48dp margin leaves room for the avatar and a 4dp margin is used without one. At
        // density 2.0 these are 96px and 8px.
        int marginWithAvatar = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, c.getResources().getDisplayMetrics());
        int marginWithoutAvatar = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, c.getResources().getDisplayMetrics());

        layoutParams.setMarginStart(isMessageLeft ? marginWithAvatar : marginWithoutAvatar);
        // The params are edited in place, so a layout pass must be requested for the margin to
        // apply.
        holder.messageBackground.requestLayout();
    }

    private void showSticker(ChatViewHolder holder, TdApi.Message item,
                             Message messageObject, int position) {
        TdApi.MessageSticker sticker = (TdApi.MessageSticker) item.content;
        holder.imageFrame.setVisibility(View.VISIBLE);
        // Stickers are drawn without the message bubble background.
        holder.messageBackground.setBackground(null);
        holder.img.setVisibility(View.VISIBLE);
        holder.img.setOnClickListener(null);

        // A sticker counts as available if TDLib has a local path or an earlier download stored
        // one in pathToImg. Otherwise it is fetched below.
        if ((sticker.sticker.sticker.local.path != null &&
                !sticker.sticker.sticker.local.path.isEmpty()) ||
                !messageObject.pathToImg.isEmpty()) {
            if (StickerUtils.isStickerDenied(sticker.sticker.setId)) {
                // For a denied set, only the emoji is shown as text, and the sticker views are
                // hidden.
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
            } else if (sticker.sticker.format.getConstructor() == 1614588662) {
                // animated sticker format, rendered by the decompressor
                File file = new File(sticker.sticker.sticker.local.path.isEmpty() ?
                        messageObject.pathToImg :
                        sticker.sticker.sticker.local.path);
                // If the file is missing, the views keep whatever state they had from the previous
                // bind.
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
            // On failure the exception handler does nothing, so the sticker stays unloaded until
            // the row is bound again.
            App.client.send(new TdApi.GetRemoteFile(sticker.sticker.sticker.remote.id, null),
                    new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {
                            // constructor id of TdApi.File
                            if (object.getConstructor() == 1263291956) {
                                TdApi.File teFile = (TdApi.File) object;
                                // Arguments are priority 10, offset 0, limit 10000 bytes,
                                // synchronous true. Synchronous means the result arrives only
                                // after the download finishes, so local.path is filled.
                                App.client.send(
                                        new TdApi.DownloadFile(teFile.id, 10, 0L, 10000L, true),
                                        new Client.ResultHandler() {
                                            @Override
                                            public void onResult(TdApi.Object object) {
                                                TdApi.File teFile = (TdApi.File) object;
                                                messageObject.updatePathToImg(teFile.local.path);
                                                // The rebind now finds pathToImg non-empty and takes
                                                // the display branch above.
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
     * Recolors only layer 0 of a LayerDrawable background. colorId is a color resource id. A null
     * view, a non-layer background or other layer types are left unchanged.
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
}
