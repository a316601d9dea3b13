package net.ralsadex.telegramwatch.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.Message;
import net.ralsadex.telegramwatch.models.User;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.ui.activities.ChatInfoActivity;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;
import static net.ralsadex.telegramwatch.utils.Servicer.censored;
import static net.ralsadex.telegramwatch.utils.Servicer.getColorByUserId;
import static net.ralsadex.telegramwatch.utils.Servicer.prepaerTextWithLinks;
import static net.ralsadex.telegramwatch.utils.Servicer.setVectorImageColor;

/**
 * Binds Message items to recycled ChatViewHolder rows. A holder keeps whatever the last bind left
 * on it, so each bind first resets visibility, text, sizes and listeners, and only then fills in
 * the new message. The users map caches every GetUser result by user id and is shared by all rows.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {
    private final Context c;
    private ArrayList<Message> messageList;
    private final Map<Long, User> users = new TreeMap<>();
    private final boolean isChannel;
    private final Theme theme;
    private TdApi.User user;
    private int unreadMessage = 0;
    private long lastReadOutboxMessageId;
    private final ChatActivity.iLoadFileUpdater loadFileUpdater;
    private Chat thisChat;
    private ChatActivity activity;
    private YouTubeHelper youTubeHelper;

    @Override
    public void onBindViewHolder(@NonNull final ChatViewHolder holder, int pos) {
        // Uses the holder's current adapter position rather than pos. Async handlers below capture
        // this value to refresh the row through updateElementAfterLoad once their data lands.
        final int position = holder.getAdapterPosition();
        final Message item = messageList.get(position);
        final TdApi.Message msg = item.msg;

        // The thread panel starts hidden. It is shown only after GetMessageThread reports at least
        // one reply.
        if (holder.chanelHistorySubchatPanel != null)
            holder.chanelHistorySubchatPanel.setVisibility(View.GONE);
        // Needs the message to allow threads, the adapter to want them, and the layout to contain
        // the panel.
        if (msg.canGetMessageThread && isNeedShowMessageThread() && holder.chanelHistorySubchatPanel != null) {
            App.client.send(new TdApi.GetMessageThread(msg.chatId, msg.id),
                    new Client.ResultHandler() {
                        @Override public void onResult(TdApi.Object object) {
                            final TdApi.MessageThreadInfo info;
                            if (object instanceof TdApi.MessageThreadInfo) {
                                info = (TdApi.MessageThreadInfo) object;
                                holder.chanelHistorySubchatPanel.setVisibility(info.replyInfo.replyCount > 0 ? View.VISIBLE : View.GONE);
                                if (activity != null)
                                    activity.runOnUiThread(() -> {
                                        if (holder.chanelHistorySubchatText != null)
                                            holder.chanelHistorySubchatText.setText(info.replyInfo.replyCount + " " + c.getResources().getText(net.ralsadex.telegramwatch.R.string.subchanel_new_message_count));

                                        holder.chanelHistorySubchatPanel.setOnClickListener(view -> {
                                            final Intent activityWillStart = new Intent(c, ChatActivity.class);
                                            // Extras for opening the thread as a sub-chat in
                                            // ChatActivity, keyed by the thread's chat and main
                                            // message id.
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

        // The image is reset to the size pxToDp gives for 150 and cleared on every bind, because
        // another message may have resized the recycled view.
        if (holder.img != null) {
            holder.img.getLayoutParams().width = Servicer.pxToDp(150, c.getResources().getDisplayMetrics());
            holder.img.getLayoutParams().height = Servicer.pxToDp(150, c.getResources().getDisplayMetrics());
            holder.img.requestLayout();
            holder.maxSizeFrame.setVisibility(View.GONE);
            holder.maxSizeFrame.setOnClickListener(null);
            holder.img.setImageBitmap(null);
            holder.img.setVisibility(View.GONE);
            // A long press starts a reply and records whether the message can be forwarded.
            // Returning false leaves the event unconsumed.
            holder.img.setOnLongClickListener(view -> {
                loadFileUpdater.replyToMessage(item);
                App.forwardMessageHelper.canBeForward = item.msg.canBeForwarded;
                return false;
            });
            holder.img.setOnClickListener(null);
        }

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

        // Height goes back to WRAP_CONTENT on every bind, because unsupported content sets the
        // root height to 0 further down. Without this reset, a reused holder would stay invisible.
        ViewGroup.LayoutParams params = holder.rootView.getLayoutParams();
        params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        holder.rootView.setLayoutParams(params);

        if (holder.maxSizeFrame != null)
            holder.maxSizeFrame.setBackground(c.getResources().getDrawable(theme.messageBackground));

        holder.linearForReplyingMessage.setBackground(c.getResources().getDrawable(theme.quoteBack));

        // Forward origin: a user or channel name is fetched asynchronously, and a hidden user's
        // name is known at once. In each of these cases the forward label replaces the username.
        if (msg.forwardInfo != null) {
            TdApi.MessageOrigin origin = msg.forwardInfo.origin;
            if (origin instanceof TdApi.MessageOriginUser) {
                TdApi.MessageOriginUser originUser = (TdApi.MessageOriginUser) origin;
                App.client.send(new TdApi.GetUser(originUser.senderUserId), new Client.ResultHandler() {
                    @Override public void onResult(TdApi.Object object) {
                        if (object instanceof TdApi.User) {
                            TdApi.User user = (TdApi.User) object;
                            holder.forvardUser.setVisibility(View.VISIBLE);
                            holder.forvardUser.setText(c.getResources().getString(net.ralsadex.telegramwatch.R.string.forvard_user_name, user.firstName + " " + user.lastName));
                            holder.username.setVisibility(View.GONE);
                        }
                    }
                });
            } else if (origin instanceof TdApi.MessageOriginChannel) {
                TdApi.MessageOriginChannel originUser = (TdApi.MessageOriginChannel) origin;
                App.client.send(new TdApi.GetChat(originUser.chatId), new Client.ResultHandler() {
                    @Override public void onResult(TdApi.Object object) {
                        if (object instanceof TdApi.Chat) {
                            TdApi.Chat chat = (TdApi.Chat) object;
                            holder.forvardUser.setVisibility(View.VISIBLE);
                            holder.forvardUser.setText(c.getResources().getString(net.ralsadex.telegramwatch.R.string.forvard_user_name, "" + chat.title));
                            holder.username.setVisibility(View.GONE);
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
            // Text is cleared as well, so a reused holder doesn't carry an old forward label.
            holder.forvardUser.setVisibility(View.GONE);
            holder.forvardUser.setText("");
        }
        // Any replyTo that is not MessageReplyToMessage, including none, becomes an empty
        // placeholder. Its messageId is 0 and its quote is null, so the checks below need no null
        // test on reply.
        TdApi.MessageReplyToMessage reply = msg.replyTo instanceof TdApi.MessageReplyToMessage ?
                (TdApi.MessageReplyToMessage) msg.replyTo : null;
        if (reply == null) {
            reply = new TdApi.MessageReplyToMessage();
            reply.messageId = 0;
        }
        // A quote is shown only when the reply carries quote text. Its author comes from
        // reply.origin: user and channel names arrive asynchronously, and a hidden user's name is
        // shown inline.
        if (reply.quote != null && reply.quote.text != null) {
            holder.replyingMessageImage.setVisibility(View.GONE);
            holder.replyingMessage.setVisibility(View.VISIBLE);
            holder.linearForReplyingMessage.setVisibility(View.VISIBLE);
            setReplayingMsgBack(holder.linearForReplyingMessage, net.ralsadex.telegramwatch.R.color.black_2);
            holder.authorOfReplyingMessage.setTextColor(c.getResources().getColor(net.ralsadex.telegramwatch.R.color.black_2));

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
                App.client.send(new TdApi.GetUser(originUser.senderUserId), new Client.ResultHandler() {
                    @Override public void onResult(TdApi.Object object) {
                        if (object instanceof TdApi.User) {
                            TdApi.User user = (TdApi.User) object;
                            holder.authorOfReplyingMessage.setText(user.firstName + " " + user.lastName);
                            holder.authorOfReplyingMessage.setTextColor(c.getResources().getColor(getColorByUserId(user.id)));
                            setReplayingMsgBack(holder.linearForReplyingMessage, getColorByUserId(user.id));
                        }
                    }
                });
            } else if (origin instanceof TdApi.MessageOriginChannel) {
                TdApi.MessageOriginChannel originUser = (TdApi.MessageOriginChannel) origin;
                App.client.send(new TdApi.GetChat(originUser.chatId), new Client.ResultHandler() {
                    @Override public void onResult(TdApi.Object object) {
                        if (object instanceof TdApi.Chat) {
                            TdApi.Chat chat = (TdApi.Chat) object;
                            holder.authorOfReplyingMessage.setText(chat.title);
                            holder.authorOfReplyingMessage.setTextColor(c.getResources().getColor(getColorByUserId(chat.id)));
                            setReplayingMsgBack(holder.linearForReplyingMessage, getColorByUserId(chat.id));
                        }
                    }
                });
            } else if (origin instanceof TdApi.MessageOriginHiddenUser) {
                TdApi.MessageOriginHiddenUser originUser = (TdApi.MessageOriginHiddenUser) origin;
                holder.authorOfReplyingMessage.setText(originUser.senderName);
                holder.authorOfReplyingMessage.setTextColor(c.getResources().getColor(net.ralsadex.telegramwatch.R.color.black_2));
                setReplayingMsgBack(holder.linearForReplyingMessage, getColorByUserId(net.ralsadex.telegramwatch.R.color.black_2));
            }
        }
        // A non-zero id means this is a reply to a real message. This block runs after the quote
        // block, so when both apply, its theme colors replace the colors set above.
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
            // A linear scan gives the replied message's index for the tap-to-scroll. If the
            // message isn't in messageList, no listener is set here.
            int loadMyPos = 0;
            for (Message message : messageList) {
                if (message.msg.id == reply.messageId) {
                    final int finalLoadMyPos = loadMyPos;
                    holder.linearForReplyingMessage.setOnClickListener(view -> loadFileUpdater.scrollTo(finalLoadMyPos));
                    break;
                }
                ++loadMyPos;
            }

            // The replied message is cached on the item after the first lookup. Lookup order is
            // this cache, then messageList, then a GetMessage request that stores the result and
            // rebinds the row.
            if (item.replyingMessage != null) {
                holder.linearForReplyingMessage.setVisibility(View.VISIBLE);
                if (item.replyingMessage.senderId instanceof TdApi.MessageSenderUser) {
                    // The replied author's name is cached on the item as authorOfForwardMessage.
                    // It is used as soon as it's non-empty. Otherwise the users cache is tried,
                    // and only if the user is missing from both is GetUser sent.
                    if (!item.authorOfForwardMessage.isEmpty() ||
                            users.containsKey(((TdApi.MessageSenderUser) item.replyingMessage.senderId).userId)) {
                        User author = users.get(((TdApi.MessageSenderUser) item.replyingMessage.senderId).userId);
                        if (!item.authorOfForwardMessage.equals("")) {
                            holder.authorOfReplyingMessage.setText(item.authorOfForwardMessage);
                            holder.authorOfReplyingMessage.setTextColor(getColorByUserId(item.authorOfForwardMessageID));
                            setReplayingMsgBack(holder.linearForReplyingMessage, getColorByUserId(item.authorOfForwardMessageID));
                        } else if (author != null) {
                            item.authorOfForwardMessage = author.getName();
                            item.authorOfForwardMessageID = author.getUser().id;
                            holder.authorOfReplyingMessage.setText(author.getName());
                            holder.authorOfReplyingMessage.setTextColor(getColorByUserId(author.getUser().id));
                            setReplayingMsgBack(holder.linearForReplyingMessage, getColorByUserId(item.authorOfForwardMessageID));
                        }
                    } else
                        App.client.send(new TdApi.GetUser(((TdApi.MessageSenderUser) item.replyingMessage.senderId).userId), new Client.ResultHandler() {
                            @Override public void onResult(TdApi.Object object) {
                                if (object instanceof TdApi.User) {
                                    TdApi.User user = (TdApi.User) object;
                                    User myUser = new User(user);
                                    // Fills the shared users cache and the item's author name,
                                    // then rebinds the row so the cached branch above draws it.
                                    users.put(user.id, myUser);
                                    myUser.setName(user.firstName + " " + user.lastName);
                                    item.authorOfForwardMessage = user.firstName + " " + user.lastName;
                                    loadFileUpdater.updateElementAfterLoad(position);
                                }
                            }
                        });
                }
                // Each case casts content to one fixed TdApi class. The literal must be that
                // class's constructor id, or the cast throws ClassCastException. Content kinds not
                // listed leave the reply text as the bind found it.
                switch (item.replyingMessage.content.getConstructor()) {
                    case -1053465942:
                        TdApi.MessageText content = (TdApi.MessageText) item.replyingMessage.content;
                        holder.replyingMessage.setVisibility(View.VISIBLE);
                        String txt = censored(c, content.text.text);
                        holder.replyingMessage.setText(txt);
                        break;
                    case 1051944700:
                        TdApi.MessageAnimation contentAnimation = (TdApi.MessageAnimation) item.replyingMessage.content;
                        if (!contentAnimation.animation.animation.local.path.isEmpty()) {
                            holder.replyingMessageImage.setVisibility(View.VISIBLE);
                            Glide.with(c).load(contentAnimation.animation.animation.local.path).into(holder.replyingMessageImage);
                        }
                        holder.replyingMessage.setVisibility(View.VISIBLE);
                        String textGif = censored(c, !contentAnimation.caption.text.isEmpty() ? contentAnimation.caption.text : "GIF");
                        holder.replyingMessage.setText(textGif);
                        break;
                    case -448050478:
                        TdApi.MessagePhoto contentPhoto = (TdApi.MessagePhoto) item.replyingMessage.content;
                        // Uses sizes[1] when the photo has two or more sizes, otherwise sizes[0].
                        if (!contentPhoto.photo.sizes[contentPhoto.photo.sizes.length >= 2 ? 1 : 0].photo.local.path.isEmpty()) {
                            holder.replyingMessageImage.setVisibility(View.VISIBLE);
                            Glide.with(c).load(contentPhoto.photo.sizes[contentPhoto.photo.sizes.length >= 2 ? 1 : 0].photo.local.path).into(holder.replyingMessageImage);
                        }
                        holder.replyingMessage.setVisibility(View.VISIBLE);
                        String textPhoto = censored(c, contentPhoto.caption.text.isEmpty() ? c.getString(net.ralsadex.telegramwatch.R.string.photo) : contentPhoto.caption.text);
                        holder.replyingMessage.setText(textPhoto);
                        break;
                    case -1237516229:
                        TdApi.MessageVideo contentVideo = (TdApi.MessageVideo) item.replyingMessage.content;
                        holder.replyingMessage.setVisibility(View.VISIBLE);
                        String textVideo = censored(c, contentVideo.caption.text.isEmpty() ? c.getString(net.ralsadex.telegramwatch.R.string.video) : contentVideo.caption.text);
                        holder.replyingMessage.setText(textVideo);
                        if (!contentVideo.video.video.local.path.isEmpty()) {
                            holder.replyingMessageImage.setVisibility(View.VISIBLE);
                            Glide.with(c).load(contentVideo.video.video.local.path).into(holder.replyingMessageImage);
                        }
                        break;
                    case 527777781:
                        TdApi.MessageVoiceNote contentVoiceNote = (TdApi.MessageVoiceNote) item.replyingMessage.content;
                        holder.replyingMessage.setVisibility(View.VISIBLE);
                        String textVoiceNote = censored(c, contentVoiceNote.caption.text.isEmpty() ? c.getString(net.ralsadex.telegramwatch.R.string.voice_note) : contentVoiceNote.caption.text);
                        holder.replyingMessage.setText(textVoiceNote);
                        break;
                    case 596945783:
                        TdApi.MessageDocument contentDocument = (TdApi.MessageDocument) item.replyingMessage.content;
                        String file = contentDocument.document.fileName;
                        String textDocument = (contentDocument.caption.text.isEmpty() ? "" : "\n" + contentDocument.caption.text) + file;
                        holder.replyingMessage.setVisibility(View.VISIBLE);
                        // Falls back to the document string only when both caption and file name
                        // are empty.
                        textDocument = censored(c, textDocument.isEmpty() ? c.getString(net.ralsadex.telegramwatch.R.string.document) : textDocument);
                        holder.replyingMessage.setText(textDocument);
                        break;
                    // This content kind hides the whole reply panel instead of showing a preview.
                    case -1816726139:
                        holder.linearForReplyingMessage.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            } else {
                for (Message m : messageList) {
                    if (m.msg.id == reply.messageId) {
                        item.replyingMessage = m.msg;
                        break;
                    }
                }
                // Not in the list either: the message is fetched from the chat the reply points
                // to, and the row is redrawn once it arrives.
                if (item.replyingMessage == null) {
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
                    if (item.replyingMessage.senderId instanceof TdApi.MessageSenderUser) {
                        if (!item.authorOfForwardMessage.isEmpty() ||
                                users.containsKey(((TdApi.MessageSenderUser) item.replyingMessage.senderId).userId)) {
                            User author = users.get(((TdApi.MessageSenderUser) item.replyingMessage.senderId).userId);
                            if (!item.authorOfForwardMessage.equals("")) {
                                holder.authorOfReplyingMessage.setText(item.authorOfForwardMessage);
                                holder.authorOfReplyingMessage.setTextColor(getColorByUserId(item.authorOfForwardMessageID));
                                setReplayingMsgBack(holder.linearForReplyingMessage, getColorByUserId(item.authorOfForwardMessageID));
                            } else if (author != null) {
                                item.authorOfForwardMessage = author.getName();
                                item.authorOfForwardMessageID = author.getUser().id;
                                holder.authorOfReplyingMessage.setText(author.getName());
                                holder.authorOfReplyingMessage.setTextColor(getColorByUserId(author.getUser().id));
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
                                        loadFileUpdater.updateElementAfterLoad(position);
                                    }
                                }
                            });
                    }
                    switch (item.replyingMessage.content.getConstructor()) {
                        case -1053465942:
                            TdApi.MessageText content = (TdApi.MessageText) item.replyingMessage.content;
                            holder.replyingMessage.setVisibility(View.VISIBLE);
                            String txt = censored(c, content.text.text);
                            holder.replyingMessage.setText(txt);
                            break;
                        case 1051944700:
                            TdApi.MessageAnimation contentAnimation = (TdApi.MessageAnimation) item.replyingMessage.content;
                            if (!contentAnimation.animation.animation.local.path.isEmpty()) {
                                holder.replyingMessageImage.setVisibility(View.VISIBLE);
                                Glide.with(c).load(contentAnimation.animation.animation.local.path).into(holder.replyingMessageImage);
                            } else
                                holder.replyingMessageImage.setVisibility(View.GONE);
                            holder.replyingMessage.setVisibility(View.VISIBLE);
                            String txtGif = censored(c, contentAnimation.caption.text.isEmpty() ? "GIF" : contentAnimation.caption.text);
                            holder.replyingMessage.setText(txtGif);
                            break;
                        case -448050478:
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
                        case -1237516229:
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
                        case 527777781:
                            TdApi.MessageVoiceNote contentVoiceNote = (TdApi.MessageVoiceNote) item.replyingMessage.content;
                            holder.replyingMessage.setVisibility(View.VISIBLE);
                            String txtVoiceNote = censored(c, contentVoiceNote.caption.text.isEmpty() ? c.getString(net.ralsadex.telegramwatch.R.string.voice_note) : contentVoiceNote.caption.text);
                            holder.replyingMessage.setText(txtVoiceNote);
                            break;
                        case 596945783:
                            TdApi.MessageDocument contentDocument = (TdApi.MessageDocument) item.replyingMessage.content;
                            String file = contentDocument.document.fileName;
                            String textDocument = (contentDocument.caption.text.isEmpty() ? "" : "\n" + contentDocument.caption.text) + file;
                            holder.replyingMessage.setVisibility(View.VISIBLE);
                            textDocument = censored(c, textDocument.isEmpty() ? c.getString(net.ralsadex.telegramwatch.R.string.document) : textDocument);
                            holder.replyingMessage.setText(textDocument);
                            break;
                        case -1816726139:
                            holder.linearForReplyingMessage.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            }

            // A known author id always decides the final author color, after the content switch
            // and over the theme colors set above.
            if (item.authorOfForwardMessageID != 0) {
                holder.authorOfReplyingMessage.setTextColor(c.getResources().getColor(getColorByUserId(item.authorOfForwardMessageID)));
                setReplayingMsgBack(holder.linearForReplyingMessage, getColorByUserId(item.authorOfForwardMessageID));
            }
        }

        // Channel posts show neither avatar nor author name.
        if (isChannel) {
            showAvatar(false, holder);
            holder.username.setVisibility(View.GONE);
        }

        // Avatar, text and username color are reset before the sender data is applied.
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
        // msg.date is in seconds and Date wants milliseconds. For example, 90 s becomes 90000 ms.
        // Calendar and SimpleDateFormat both use the device's default time zone.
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

        // The date rules in order. Same year and month on the same day gives H:mm, e.g. "9:05".
        // The day right before, in the same month, gives the "yesterday" string. Any other day,
        // including one in another month or year, gives dd.MM.yy. For example, a message from the
        // last day of the previous month shows as a date, not "yesterday".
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

        holder.timePoint.setText(time);

        if (msg.senderId instanceof TdApi.MessageSenderUser
                && item.isNeedLoadAvatar) {

            final long userId = ((TdApi.MessageSenderUser) item.msg.senderId).userId;

            if (!users.containsKey(userId)) {
                Log.d("id_test", "" + ((TdApi.MessageSenderUser) item.msg.senderId).userId);
                // The flag is cleared before the request is sent, so binding the row again while
                // GetUser is still in flight sends no second request.
                item.isNeedLoadAvatar = false;
                App.client.send(new TdApi.GetUser(((TdApi.MessageSenderUser) msg.senderId).userId), new Client.ResultHandler() {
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
                            // The avatar is fetched only when the user has a profile photo and
                            // either the cached user or the item has no avatar path yet. Otherwise
                            // the row is just refreshed so the new name shows.
                            if (user.profilePhoto != null && (myUser.getPathToAvatar().isEmpty() || item.pathToAvatar.isEmpty())) {
                                App.client.send(new TdApi.GetRemoteFile(user.profilePhoto.small.remote.id, null), new Client.ResultHandler() {
                                    @Override public void onResult(TdApi.Object object) {
                                        // Only a result with this constructor id is cast to
                                        // TdApi.File, so the literal has to stay File's id. An
                                        // error result fails the check and leaves the avatar
                                        // unchanged.
                                        if (object.getConstructor() == 1263291956) {
                                            TdApi.File downloadFile = (TdApi.File) object;
                                            // Priority 10 sits in TDLib's 1–32 range. With
                                            // synchronous true, the handler gets the file once the
                                            // download has ended, so local.path is the finished
                                            // path.
                                            App.client.send(new TdApi.DownloadFile(downloadFile.id, 10, 0, 10000, true), new Client.ResultHandler() {
                                                @Override public void onResult(TdApi.Object object) {
                                                    if (object instanceof TdApi.File) {
                                                        TdApi.File fileResponse = (TdApi.File) object;
                                                        myUser.setPathToAvatar(fileResponse.local.path);
                                                        item.updatePathToAvatar(fileResponse.local.path);
                                                        // The path is also written into the user's
                                                        // profilePhoto, so the fallback chain in the avatar
                                                        // block finds it later, even for items that never
                                                        // got their own path.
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
                // Cache hit: copies the name and ids into the item without a request.
                item.updateUserName(users.get(userId).getName());
                item.updateUserFullName(users.get(userId).getUser().firstName, users.get(userId).getUser().lastName);
                item.updateUserID(users.get(userId).getUser().id);
            }
        }

        // The name shown prefers item.userName and falls back to the users cache. In either case
        // the color comes from the sender's id, so a user always gets the same color.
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
            // Avatar source order: the item's own path, then the cached user's path, then the
            // profile photo's local path. When the cached user has none of these the avatar is
            // hidden. When the user isn't cached either, it keeps theme.personImage.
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
            // Initials are the first letter of the first name and of the last name. For example,
            // "Ada" and "Lovelace" give "AL". A missing or empty part just drops its letter, and
            // both missing give "".
            if (holder.avatarText != null) {
                String txt = "";
                if (item.userFirstName != null && item.userFirstName.length() >= 1)
                    txt = item.userFirstName.substring(0, 1);
                if (item.userLastName != null && item.userLastName.length() >= 1)
                    txt += item.userLastName.substring(0, 1);
                holder.avatarText.setText(txt);

            }
        }
        holder.message.setVisibility(View.GONE);
        boolean addBackgroundForMessage = true;

        // Bubble and text widths are a fraction of the screen width: 95% in channels, 70%
        // otherwise. For example, at 1080 px a chat bubble maxes out at 756, the message and name
        // at 746, and the reply preview at 716.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        double widthForMsg = isChannel ? 0.95 : 0.7;
        holder.messageBackground.setMaxWidth(((int) (width * widthForMsg)));
        holder.message.setMaxWidth(((int) (width * widthForMsg)) - 10);
        holder.username.setMaxWidth(((int) (width * widthForMsg)) - 10);
        holder.replyingMessage.setMaxWidth(((int) (width * widthForMsg)) - 40);

        // Picks the view for the content type. addBackgroundForMessage is false for bare emoji and
        // stickers, and for photos, animations and videos it is true only when they have a
        // caption.
        if (msg.content instanceof TdApi.MessageText) {
            holder.message.setVisibility(View.VISIBLE);
            // The censored text is cached on the item, so later binds skip the cast and the first
            // censoring pass.
            if (item.messageText.isEmpty())
                item.messageText = censored(c, ((TdApi.MessageText) msg.content).text.text);
            holder.message.setText(censored(c, item.messageText));

            // click link in chat text
            prepaerTextWithLinks(c, activity, item.messageText, holder, youTubeHelper,
                    (this::onLinkClick));
        } else if (msg.content instanceof TdApi.MessageAnimatedEmoji) {
            addBackgroundForMessage = false;
            showAnimatedEmoji(holder, msg, item, position);
        } else if (msg.content instanceof TdApi.MessageAnimation) {
            showAnimation(holder, msg, item, position);
            addBackgroundForMessage = !((TdApi.MessageAnimation) msg.content).caption.text.isEmpty();
        } else if (msg.content instanceof TdApi.MessageSticker) {
            addBackgroundForMessage = false;
            showSticker(holder, msg, item, position);
        } else if (msg.content instanceof TdApi.MessagePhoto) {
            // A non-zero mediaAlbumId marks the photo as part of an album, which is drawn as an
            // image set instead of a single image.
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
            TdApi.MessageVideoNote videoNote = (TdApi.MessageVideoNote) msg.content;
            holder.imageFrame.setVisibility(View.VISIBLE);
            holder.img.setVisibility(View.GONE);
            holder.videoNotePreview.setVisibility(View.VISIBLE);
            holder.loading.setVisibility(View.VISIBLE);
            File videoFile = null;
            // `&&` binds tighter than `||`, so a local path is needed only when pathToFile is
            // empty. The TDLib local path wins over pathToFile whenever it isn't empty. If the
            // file doesn't exist, the loading indicator stays up and nothing else changes.
            if (videoNote.videoNote.video.local.path != null && !videoNote.videoNote.video.local.path.isEmpty() || !item.pathToFile.isEmpty()) {
                videoFile = new File(videoNote.videoNote.video.local.path.isEmpty() ? item.pathToFile : videoNote.videoNote.video.local.path);
                if (videoFile.exists()) {
                    holder.loading.setVisibility(View.GONE);
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    // The corner radius is a tenth of the longer side. For example, a 320×240
                    // thumbnail gets a radius of 32.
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
                final int loadPos = position;
                App.client.send(new TdApi.GetRemoteFile(videoNote.videoNote.video.remote.id, null), new Client.ResultHandler() {
                            @Override public void onResult(TdApi.Object object) {
                                if (object.getConstructor() == 1263291956) {
                                    final TdApi.File f = (TdApi.File) object;
                                    // Files of up to 52428800 bytes (50 × 1024 × 1024) download
                                    // automatically. Larger ones get the maxSizeFrame, and nothing
                                    // is fetched until it is tapped. A download limit of 0 asks
                                    // for the whole file, and synchronous true makes the handler
                                    // receive the finished (or failed) file rather than a progress
                                    // update.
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
                                                        // The same whole-file download as the automatic
                                                        // path, started only by the tap.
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
                                        // Large video notes show their thumbnail instead. A local
                                        // thumbnail is decoded directly. Otherwise it is fetched,
                                        // its path is stored on the content, and the row is
                                        // rebound so this branch finds the file.
                                        if (videoNote.videoNote.thumbnail != null) {
                                            if (videoNote.videoNote.thumbnail.file.local != null && !videoNote.videoNote.thumbnail.file.local.path.isEmpty()) {
                                                File photoFile = new File(videoNote.videoNote.thumbnail.file.local.path);
                                                if (photoFile.exists()) {
                                                    Bitmap myBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                                                    if (myBitmap != null) {
                                                        final int max = myBitmap.getHeight() > myBitmap.getWidth() ? myBitmap.getHeight() : myBitmap.getWidth();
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
                                                        if (object.getConstructor() == 1263291956) {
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
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(c.getString(net.ralsadex.telegramwatch.R.string.group_chat_create) + "\"" + ((TdApi.MessageBasicGroupChatCreate) msg.content).title + "\"");
        } else if (msg.content instanceof TdApi.MessageSupergroupChatCreate) {
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(c.getString(net.ralsadex.telegramwatch.R.string.group_chat_create) + "\"" + ((TdApi.MessageSupergroupChatCreate) msg.content).title + "\"");
        } else if (msg.content instanceof TdApi.MessageCall) {
            holder.message.setVisibility(View.VISIBLE);
            String m = ((TdApi.MessageCall) msg.content).isVideo ? c.getString(net.ralsadex.telegramwatch.R.string.video_call) : c.getString(net.ralsadex.telegramwatch.R.string.call);
            holder.message.setText(m);
        } else if (msg.content instanceof TdApi.MessageContactRegistered) {
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(net.ralsadex.telegramwatch.R.string.contact_registered);
        } else if (msg.content instanceof TdApi.MessagePoll) {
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
            // A zero height makes the row take no space. The WRAP_CONTENT reset at the start of
            // the bind undoes it on the next use of this holder.
            params1.height = 0;
            holder.rootView.setLayoutParams(params1);
        }
        if (msg.isOutgoing) {
            // own message: read once its id is not above the last read outbox id
            Drawable iconRead = msg.id > lastReadOutboxMessageId ? c.getResources().getDrawable(theme.iconUnreadMyMessage) : c.getResources().getDrawable(theme.iconReadMyMessage);
            holder.isRead.setImageDrawable(iconRead);
        } else {
            // the second block is for users message
            Drawable iconRead = unreadMessage > 0 && holder.getAdapterPosition() < unreadMessage ? c.getResources().getDrawable(theme.iconUnreadMessage) : c.getResources().getDrawable(theme.iconReadMessage);
            holder.isRead.setImageDrawable(iconRead);
        }
        if (msg.senderId instanceof TdApi.MessageSenderUser) {
            // Ownership is decided by comparing the sender id with the current user's id, not by
            // isOutgoing. Own bubbles are constrained to the parent's end and have no avatar or
            // name. Other bubbles are constrained to the parent's start.
            if (((TdApi.MessageSenderUser) msg.senderId).userId == user.id) {
                if (addBackgroundForMessage)
                    holder.messageBackground.setBackground(c.getResources().getDrawable(theme.myMessageBackground));
                holder.maxSizeFrame.setBackground(c.getResources().getDrawable(theme.myMessageBackground));
                // Both constraints are set every time, because the recycled params may still hold
                // the opposite alignment from an earlier bind.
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
            // Senders that are not users, such as chats, get the incoming bubble background and
            // text color.
            if (addBackgroundForMessage)
                holder.messageBackground.setBackground(c.getResources().getDrawable(theme.messageBackground));
            holder.message.setTextColor(c.getResources().getColor(theme.messageTextColor));
        }

        // Private and secret chats never show avatar or name. This runs after the sender block, so
        // it overrides the VISIBLE set there.
        if (thisChat.getChat().type instanceof TdApi.ChatTypePrivate || thisChat.getChat().type instanceof TdApi.ChatTypeSecret) {
            showAvatar(false, holder);
            holder.username.setVisibility(View.GONE);
        }
        // Clicking the name or the avatar opens the sender's info.
        View.OnClickListener listener = view -> {
            // The sender's user id is passed under the CHAT_ID key.
            final Intent activityWillStart = new Intent(c, ChatInfoActivity.class);
            activityWillStart.putExtra("CHAT_ID", item.userID);
            activity.startActivity(activityWillStart);
        };
        holder.username.setOnClickListener(listener);
        holder.avatar.setOnClickListener(listener);

        // The same reply-and-forward long press is used on the text and on the whole layout.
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

}
