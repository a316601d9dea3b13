/*
 * Binds a RecyclerView list of InterestingChat entries to rows inflated from the chat_item layout,
 * drawing each entry as a chat row, a separator heading or an empty row. The theme mode is read
 * from shared preferences once, in the constructor, and the resulting Theme colours every bound
 * row. A chat row shows the TDLib chat's title, avatar, lock shadow and unread badge. Tapping it
 * hands the app-level Chat and the watch-now flag to the IClickChatListener given at construction.
 */
package net.ralsadex.telegramwatch.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.InterestingChat;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.utils.C;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class RecommendedChatAdapter extends RecyclerView.Adapter<RecommendedChatAdapter.ConversationViewHolder> {

    Context context;
    ArrayList<InterestingChat> chatList;
    Client client;
    IClickChatListener clickChatListener;
    Theme theme;
    ThemeUtils.Mode mode;

    public RecommendedChatAdapter(ArrayList<InterestingChat> chatList, Context context, Client client, IClickChatListener clickChatListener){
        this.chatList = chatList;
        this.context = context;
        this.client = client;
        this.clickChatListener = clickChatListener;
        // The stored string must match a ThemeUtils.Mode constant name, since valueOf throws
        // IllegalArgumentException otherwise; when nothing is stored, "DEFAULT" is used. Mode and
        // theme are fixed for this adapter's lifetime, so a theme change only shows in a newly
        // built adapter.
        mode = ThemeUtils.Mode.valueOf(context.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE).getString("THEME_MODE", "DEFAULT"));
        theme = ThemeUtils.getTheme(mode);
    }


    @NonNull
    @Override
    public ConversationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item, parent, false);

        return new ConversationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ConversationViewHolder holder, int position) {

        // Holders are recycled, so theme colours and the lock shadow are reset on every bind
        // before the branch for this row's kind runs.
        holder.countUnreadMessageBg.setImageResource(theme.newMessageBackground);
        holder.userName.setTextColor(context.getResources().getColor(theme.textColorMain));
        holder.interestingMarker.setTextColor(context.getResources().getColor(theme.textColorMain));
        holder.shadowLockedAvatar.setVisibility(View.GONE);
        // Only the first row gets 40 px of top padding and only the last gets 64 px of bottom
        // padding; with a single row, position 0 is both first and last, so it gets both.
        holder.chatItem.setPadding(0, position == 0 ? 40 : 0, 0,
                position == chatList.size() -1 ? 64 : 0);

        final InterestingChat chat = chatList.get(position);
        // A chat entry can also carry a separator, and its watchNow flag is captured here and
        // passed to the listener on tap; with no separator the flag is false.
        boolean isWatchNowChat =chat.separator != null && chat.separator.watchNow;

        if (chat.chat != null) {
            final TdApi.Chat tdChat;
            holder.avatar.setVisibility(View.VISIBLE);
            holder.parentLayout.setVisibility(View.VISIBLE);
            holder.interestingMarker.setVisibility(View.GONE);

            final Chat myChat = chat.chat;

            // The lock shadow stays hidden for chats with always-on access; otherwise it shows
            // unless the chat's access equals C.ACCESS_ALLOWED.
            if (myChat.getAlwaysAccess()) {
                holder.shadowLockedAvatar.setVisibility(View.GONE);
            }else {
                holder.shadowLockedAvatar.setVisibility(myChat.getAccess() == C.ACCESS_ALLOWED ? View.GONE : View.VISIBLE);
            }

            tdChat = myChat.getChat();

            // An empty title is shown as the deleted-account string.
            holder.userName.setText(tdChat.title.equals("") ? context.getString(R.string.deleted_account) : tdChat.title);

            if (tdChat.photo != null) {

                String pathToIcon;
                // The small photo's TDLib local path wins; when it is empty, the path stored on
                // the Chat model is used, and if that is empty too no image is loaded.
                if (tdChat.photo.small.local.path.isEmpty()) {
                    pathToIcon = myChat.getPathToIcon();
                } else {
                    pathToIcon = tdChat.photo.small.local.path;
                }

                if (!pathToIcon.equals("")) {
                    setAvatar(new File(pathToIcon), holder.avatar);
                }
            } else {
                // Without a photo, private and secret chats get the theme's person image and every
                // other chat type gets the group image.
                if (tdChat.type instanceof TdApi.ChatTypePrivate || tdChat.type instanceof TdApi.ChatTypeSecret)  {
                    holder.avatar.setImageResource(theme.personImage);
                } else {
                    holder.avatar.setImageResource(theme.groupImage);
                }
            }

            holder.message.setVisibility(View.GONE);

            if (tdChat.unreadCount > 0) {
                holder.countUnreadMessageBg.setVisibility(View.VISIBLE);
                holder.countOfUnreadMessage.setVisibility(View.VISIBLE);
                // Counts from 1 to 99 are shown as they are; 100 or more, for example 150, shows
                // "99+".
                if(tdChat.unreadCount< 100) {
                    holder.countOfUnreadMessage.setText("" + tdChat.unreadCount);
                } else {
                    holder.countOfUnreadMessage.setText("99+");
                }
            } else {
                holder.countUnreadMessageBg.setVisibility(View.GONE);
                holder.countOfUnreadMessage.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind, so a recycled row reports the chat it shows
            // now.
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickChatListener.onClickChat(myChat, isWatchNowChat);
                }
            });
        } else if (chat.separator != null) {
            // A separator row hides the whole chat layout and shows only the heading, whose text
            // depends on watchNow.
            holder.parentLayout.setVisibility(View.GONE);
            holder.interestingMarker.setVisibility(View.VISIBLE);
            if (chat.separator != null)
            if(chat.separator.watchNow) {
                holder.interestingMarker.setText(R.string.watch_now);
            } else {
                holder.interestingMarker.setText(R.string.ask_parents);
            }
        } else {
            // A row with neither chat nor separator keeps the chat row's space but shows no name,
            // an invisible avatar, no unread count and no tap of a chat bound before.
            holder.userName.setText("");
            holder.countUnreadMessageBg.setVisibility(View.GONE);
            holder.countOfUnreadMessage.setVisibility(View.GONE);
            holder.parentLayout.setOnClickListener(null);
            holder.parentLayout.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.interestingMarker.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    /**
     * Looks up the row's views once per holder, so binding needs no repeated findViewById calls.
     */
    class ConversationViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout parentLayout;
        RelativeLayout chatItem;
        ImageView avatar;
        ImageView countUnreadMessageBg;
        ImageView shadowLockedAvatar;
        TextView userName;
        TextView message;
        TextView countOfUnreadMessage;
        TextView interestingMarker;
        ImageButton btnDelete;

        public ConversationViewHolder(@NonNull View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent_root);
            avatar = itemView.findViewById(R.id.avatar);
            countUnreadMessageBg = itemView.findViewById(R.id.unread_message);
            userName = itemView.findViewById(R.id.user_name);
            message = itemView.findViewById(R.id.text_message);
            countOfUnreadMessage = itemView.findViewById(R.id.countOfUnreadMessage);
            interestingMarker = itemView.findViewById(R.id.interesting_marker);
            shadowLockedAvatar = itemView.findViewById(R.id.avatarShadow);
            chatItem = itemView.findViewById(R.id.chat_item);
        }

    }

    /**
     * Glide loads the file asynchronously and sets the image on the avatar when it is ready.
     */
    private void setAvatar(File pathToIcon, ImageView avatar) {
        Glide.with(context).load(pathToIcon).into(avatar);
    }

    /**
     * Called from a chat row tap with the row's app-level Chat and its watch-now flag.
     */
    public interface IClickChatListener {
        void onClickChat(Chat chat, Boolean watchNow);
    }
}
