/*
 * Binds Chat models to chat rows showing the title, avatar, pinned icon, unread badge and
 * last-message preview, and covers the preview with a lock for chats whose access is not allowed.
 * Access is settled on each bind: an App.watchNowList entry with the same chat id copies its
 * alwaysAccess flag onto the model, and that flag forces ACCESS_ALLOWED. Avatars load through
 * Glide and are blurred for rows that are not allowed. A tap on an allowed row reports the chat to
 * the IClickChatListener and, when App.forwardMessageHelper holds a pending forward, sends it to
 * that chat and clears the helper; a long press reports any row.
 */
package net.ralsadex.telegramwatch.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.activities.MainChatsActivity;
import net.ralsadex.telegramwatch.utils.C;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationViewHolder> {
    ArrayList<Chat> chatList;
    MainChatsActivity context;
    Client client;
    IClickChatListener clickChatListener;
    ThemeUtils.Mode mode;
    Theme theme;

    /**
     * The list reference is swapped outside the lock and only the notify call holds the adapter's
     * monitor; every row is rebound afterwards.
     */
    public void updateChatList(ArrayList<Chat> chatList) {
        this.chatList = chatList;
        synchronized (this) {
            notifyDataSetChanged();
        }
    }

    public interface IClickChatListener {
        /**
         * Receives the chat id, its unread count, whether it is a channel, and the id of the last
         * read outgoing message.
         */
        void onClickChat(long chatId, int unreadCount, boolean isChannel, long outboxMessageId);

        void onLongClickChat(TdApi.Chat chat);
    }

    public ConversationAdapter(ArrayList<Chat> chatList, MainChatsActivity context, Client client, IClickChatListener clickChatListener) {
        this.chatList = chatList;
        this.context = context;
        this.client = client;
        this.clickChatListener = clickChatListener;
        SharedPreferences sharedPreferences = context.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE);
        mode = ThemeUtils.Mode.valueOf(sharedPreferences.getString("THEME_MODE", "DEFAULT"));
        theme = ThemeUtils.getTheme(mode);
    }

    @NonNull
    @Override
    public ConversationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.chat_item, parent, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ConversationViewHolder holder, int position) {
        // The index comes from the holder rather than the position argument. The click handler
        // below reads chatList.get(pos) at tap time, so a tap acts on whatever chat the current
        // list holds at that index.
        final int pos = holder.getAdapterPosition();
        // Recycled holders keep the badge, shadow, lock and text state of their last chat, so
        // these are reset before the chat-specific branches.
        holder.parentLayout.setVisibility(View.VISIBLE);
        holder.countUnreadMessageBg.setImageResource(theme.newMessageBackground);
        holder.userName.setTextColor(context.getResources().getColor(theme.textColorMain));
        holder.shadowLockedAvatar.setVisibility(View.GONE);
        holder.message.setVisibility(View.VISIBLE);
        holder.lockChatIcon.setVisibility(View.GONE);

        Chat chatModel = chatList.get(pos);
        TdApi.Chat chat = chatModel.getChat();

        // An empty title is shown as the deleted-account string; either text is passed through
        // Servicer.censored.
        holder.userName.setText(Servicer.censored(context, chat.title.equals("") ? context.getString(R.string.deleted_account) : chat.title));
        // Raw pixel padding of 40 above the first row and 64 below the last, so a one-chat list
        // gets both.
        holder.chatItem.setPadding(0, pos == 0 ? 40 : 0, 0, pos == chatList.size() - 1 ? 64 : 0);

        // Only the first entry of the chat's positions decides pinning; a null or empty array
        // means unpinned.
        boolean isPinned = chat.positions != null && chat.positions.length > 0 && chat.positions[0].isPinned;

        holder.pinnedIcon.setVisibility(isPinned ? View.VISIBLE : View.GONE);

        // The avatar path is TDLib's local path when set, otherwise the model's icon path. With no
        // photo or both paths empty, private and secret chats get the person image and every other
        // chat type the group image.
        if (chat.photo == null || (chat.photo.small.local.path.isEmpty() ? chatModel.getPathToIcon() : chat.photo.small.local.path).equals(""))
            if (chat.type instanceof TdApi.ChatTypePrivate || chat.type instanceof TdApi.ChatTypeSecret)
                holder.avatar.setImageResource(theme.personImage);
            else
                holder.avatar.setImageResource(theme.groupImage);
        else {
            setAvatar(chatModel, new File(chat.photo.small.local.path.isEmpty() ? chatModel.getPathToIcon() : chat.photo.small.local.path), holder.avatar);
        }

        // Counts from 1 to 99 are shown on a circle; 100 or more, e.g. 150, shows 99+ on the wider
        // oval drawable.
        if (chat.unreadCount > 0) {
            holder.countUnreadMessageBg.setVisibility(View.VISIBLE);
            holder.countOfUnreadMessage.setVisibility(View.VISIBLE);
            if (chat.unreadCount < 100) {
                holder.countOfUnreadMessage.setText(chat.unreadCount + "");
                holder.countUnreadMessageBg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_circle));
            } else {
                holder.countOfUnreadMessage.setText("99+");
                holder.countUnreadMessageBg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_oval));
            }
        } else {
            holder.countUnreadMessageBg.setVisibility(View.GONE);
            holder.countOfUnreadMessage.setVisibility(View.GONE);
        }
        // The long press is wired for every row, locked or not, and returns true so no click
        // follows it.
        holder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                clickChatListener.onLongClickChat(chat);
                return true;
            }
        });

        // The loop does not stop at the first match, so with duplicate ids the last watchNowList
        // entry decides; a chat with no entry keeps its own flag.
        for (Chat tmpChat : App.watchNowList)
            if (tmpChat.getChat().id == chatModel.getChat().id)
                chatModel.setAlwaysAccess(tmpChat.getAlwaysAccess());
        // The allowed state is written to the model, so it outlasts this bind. The avatar was
        // chosen above, so its blur follows the access value the model had on entry.
        if (chatModel.getAlwaysAccess()) chatModel.setAccess((short) C.ACCESS_ALLOWED);
        if (chatModel.getAccess() == C.ACCESS_ALLOWED) {
            // Text messages are censored; known media and join types map to fixed strings, join by
            // link and join by request share one, other content shows undefined_message, and a
            // chat with no last message gets an empty preview.
            if (chat.lastMessage != null && chat.lastMessage.content != null) {
                if (chat.lastMessage.content.getConstructor() == TdApi.MessageText.CONSTRUCTOR) {
                    String text = ((TdApi.MessageText) chat.lastMessage.content).text.text;
                    holder.message.setText(Servicer.censored(context, text));
                } else if (chat.lastMessage.content.getConstructor() == TdApi.MessageSticker.CONSTRUCTOR) {
                    holder.message.setText(context.getResources().getString(R.string.text_sticker));
                } else if (chat.lastMessage.content.getConstructor() == TdApi.MessagePhoto.CONSTRUCTOR) {
                    holder.message.setText(context.getResources().getString(R.string.text_image));
                } else if (chat.lastMessage.content.getConstructor() == TdApi.MessageAnimation.CONSTRUCTOR) {
                    holder.message.setText(context.getResources().getString(R.string.text_animation));
                } else if (chat.lastMessage.content.getConstructor() == TdApi.MessageAudio.CONSTRUCTOR) {
                    holder.message.setText(context.getResources().getString(R.string.text_audio));
                } else if (chat.lastMessage.content.getConstructor() == TdApi.MessageVideo.CONSTRUCTOR) {
                    holder.message.setText(context.getResources().getString(R.string.text_video));
                } else if (chat.lastMessage.content.getConstructor() == TdApi.MessageChatJoinByLink.CONSTRUCTOR) {
                    holder.message.setText(context.getResources().getString(R.string.user_is_join));
                } else if (chat.lastMessage.content.getConstructor() == TdApi.MessageChatJoinByRequest.CONSTRUCTOR) {
                    holder.message.setText(context.getResources().getString(R.string.user_is_join));
                } else {
                    holder.message.setText(context.getResources().getString(R.string.undefined_message));
                }
            } else {
                holder.message.setText("");
            }
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isChannel = false;
                    // Only a supergroup flagged as a channel counts as one; basic groups, private
                    // and secret chats pass false.
                    if (chatList.get(pos).getChat().type instanceof TdApi.ChatTypeSupergroup) {
                        isChannel = ((TdApi.ChatTypeSupergroup) chatList.get(pos).getChat().type).isChannel;
                    }
                    Log.d("id_test", chatList.get(pos).getChat().id + "");
                    // The listener is told before any pending forward is sent.
                    clickChatListener.onClickChat(chatList.get(pos).getChat().id, chatList.get(pos).getChat().unreadCount, isChannel,
                            chatList.get(pos).getChat().lastReadOutboxMessageId);

                    // A pending forward goes only to a chat whose permissions allow basic
                    // messages. The helper is reset afterwards either way, so the first tap on an
                    // allowed row consumes it even when nothing is sent.
                    if (App.forwardMessageHelper.canBeForward) {
                        if (chatList.get(pos).getChat().permissions.canSendBasicMessages) {
                            // One three-button row array is reused for all three rows, giving a
                            // 3×3 inline keyboard.
                            TdApi.InlineKeyboardButton[] row = {
                                    new TdApi.InlineKeyboardButton("https://telegram.org?1", new TdApi.InlineKeyboardButtonTypeUrl()),
                                    new TdApi.InlineKeyboardButton("https://telegram.org?2", new TdApi.InlineKeyboardButtonTypeUrl()),
                                    new TdApi.InlineKeyboardButton("https://telegram.org?3", new TdApi.InlineKeyboardButtonTypeUrl()),
                            };

                            TdApi.ReplyMarkupInlineKeyboard replyMarkup = new TdApi.ReplyMarkupInlineKeyboard(new TdApi.InlineKeyboardButton[][]{
                                    row,
                                    row,
                                    row
                            });

                            // Forwards the stored message from the stored source chat, with
                            // in-game share off and no copy options.
                            TdApi.InputMessageForwarded inputMessageForwarded = new TdApi.InputMessageForwarded(App.forwardMessageHelper.chatId,
                                    App.forwardMessageHelper.forwardMessageId, false, null);
                            // Thread id 0 with no reply target or send options; the result handler
                            // is empty, so a failed send goes unreported.
                            App.client.send(new TdApi.SendMessage(chatList.get(pos).getChat().id, 0, null, null, replyMarkup,inputMessageForwarded), new Client.ResultHandler() {
                                @Override
                                public void onResult(TdApi.Object object) {}
                            });
                        }
                    }
                    App.forwardMessageHelper.canBeForward = false;
                    App.forwardMessageHelper.forwardMessageId = 0;
                    App.forwardMessageHelper.chatId = 0;
                }
            });
        } else {
            // Locked rows show the shadow and lock, hide the badge, drop any click listener a
            // recycled holder carried, and blank the preview.
            holder.shadowLockedAvatar.setImageDrawable(context.getResources().getDrawable(theme.shadowLockedChat));
            holder.shadowLockedAvatar.setVisibility(View.VISIBLE);
            holder.countOfUnreadMessage.setVisibility(View.GONE);
            holder.lockChatIcon.setVisibility(View.VISIBLE);
            holder.countUnreadMessageBg.setVisibility(View.GONE);
            holder.parentLayout.setOnClickListener(null);
            holder.message.setText("");
        }
    }


    @Override
    public int getItemCount() {
        return chatList.size();
    }

    class ConversationViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout parentLayout;
        RelativeLayout chatItem;
        ImageView avatar;
        ImageView countUnreadMessageBg;
        ImageView shadowLockedAvatar;
        ImageView lockChatIcon;
        ImageView pinnedIcon;
        TextView userName;
        TextView message;
        TextView countOfUnreadMessage;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            // The inflated root itself is the parent layout, so chat_item's root must be a
            // RelativeLayout or this cast throws ClassCastException.
            parentLayout = (RelativeLayout) itemView;
            avatar = itemView.findViewById(R.id.avatar);
            countUnreadMessageBg = itemView.findViewById(R.id.unread_message);
            userName = itemView.findViewById(R.id.user_name);
            message = itemView.findViewById(R.id.text_message);
            countOfUnreadMessage = itemView.findViewById(R.id.countOfUnreadMessage);
            shadowLockedAvatar = itemView.findViewById(R.id.avatarShadow);
            lockChatIcon = itemView.findViewById(R.id.lock_chat_icon);
            chatItem = itemView.findViewById(R.id.chat_item);
            pinnedIcon = itemView.findViewById(R.id.pinned_icon);
        }
    }

    /**
     * Allowed chats load the file as is; any other access value adds a blur of radius 6 through
     * the Glide transformation.
     */
    private void setAvatar(Chat chat, File imageFile, ImageView avatar) {
        if (chat.getAccess() == C.ACCESS_ALLOWED)
            Glide.with(context).load(imageFile).into(avatar);
        else
            Glide.with(context).load(imageFile).apply(RequestOptions.bitmapTransform(new BlurTransformation(6))).into(avatar);
    }
}
