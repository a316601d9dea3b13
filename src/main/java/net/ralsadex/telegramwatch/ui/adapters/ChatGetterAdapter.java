/*
 * Lists chats for a picker, each row with a censored title, an avatar and a lock overlay for chats
 * whose access is not C.ACCESS_ALLOWED. Allowed chats show a sharp avatar and no lock, and a click
 * passes the Chat to IOnChatClickListener. Other chats get a blurred avatar plus the lock and
 * shadow, and their clicks are ignored. The theme chosen from shared preferences in the
 * constructor supplies the text color and the fallback group image.
 */
package net.ralsadex.telegramwatch.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.utils.C;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.TdApi;

public class ChatGetterAdapter extends RecyclerView.Adapter<ChatGetterAdapter.ChatViewHolder> {

    private ArrayList<Chat> chatList;
    private IOnChatClickListener listener;

    /**
     * The unread counter and unread marker are hidden once at creation, and bind never shows them
     * again.
     */
    class ChatViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView name;
        TextView needHide;
        ImageView lock;
        ImageView avatarShadow;
        ImageView unreadMessage;


        public ChatViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.user_name);
            needHide = itemView.findViewById(R.id.countOfUnreadMessage);
            needHide.setVisibility(View.GONE);
            lock = itemView.findViewById(R.id.lock_chat_icon);
            lock.setVisibility(View.VISIBLE);
            avatarShadow = itemView.findViewById(R.id.avatarShadow);
            avatarShadow.setVisibility(View.VISIBLE);

            unreadMessage = itemView.findViewById(R.id.unread_message);
            unreadMessage.setVisibility(View.GONE);
        }
    }

    public interface IOnChatClickListener {
        void onChatClick(Chat chat);
    }


    private Theme theme;

    Context c;

    /**
     * valueOf throws IllegalArgumentException if the stored mode name is not a ThemeUtils.Mode
     * constant; with nothing stored, DEFAULT applies.
     */
    public ChatGetterAdapter(Context c, ArrayList<Chat> chatList, IOnChatClickListener listener) {
        this.c = c;
        this.chatList = chatList;
        this.listener = listener;
        theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf
                (c.getSharedPreferences("THEME_MODE",
                        Context.MODE_PRIVATE).
                        getString("THEME_MODE", "DEFAULT")));
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.chat_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
        // Padding is in pixels: 75 above the first row, 64 below the last, and 0 otherwise, so
        // recycled holders lose earlier padding. A single-item list gets both.
        holder.itemView.setPadding(0, position == 0 ? 75 : 0, 0, position == chatList.size() - 1 ? 64 : 0);
        holder.name.setVisibility(View.VISIBLE);
        holder.avatar.setVisibility(View.VISIBLE);

        Chat chat = chatList.get(position);
        TdApi.Chat tgChat = chat.getChat();
        holder.name.setTextColor(c.getResources().getColor(theme.messageTextColor));
        holder.name.setText(Servicer.censored(c, tgChat.title));
        if (tgChat.photo != null) {
            String filePath;
            // TDLib's local path is preferred, and the chat's cached icon path is the fallback. If
            // both are empty, the group image replaces a recycled row's avatar.
            if (tgChat.photo.small.local.path.isEmpty()) {
                filePath = chat.getPathToIcon();
            } else {
                filePath = tgChat.photo.small.local.path;
            }
            if (!filePath.equals("")) {
                File file = new File(filePath);
                if (chat.getAccess() == C.ACCESS_ALLOWED) {
                    Glide.with(c).load(file).into(holder.avatar);
                } else {
                    // BlurTransformation with radius 6 obscures the photo of a chat whose access
                    // is not allowed.
                    Glide.with(c).load(file).apply(RequestOptions.bitmapTransform(new BlurTransformation(6))).into(holder.avatar);
                }
            } else {
                Glide.with(c).load(theme.groupImage).into(holder.avatar);
            }
        } else {
            holder.avatar.setImageResource(theme.groupImage);
        }


        // Both branches set visibility explicitly, since a recycled holder may come from a row
        // with the other access state.
        if (chat.getAccess() == C.ACCESS_ALLOWED) {
            holder.lock.setVisibility(View.GONE);
            holder.avatarShadow.setVisibility(View.GONE);
        } else {
            holder.lock.setVisibility(View.VISIBLE);
            holder.avatarShadow.setVisibility(View.VISIBLE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Access is read again at click time, so the check follows the chat's state when
                // it is clicked rather than when it was bound.
                if (chat.getAccess() == C.ACCESS_ALLOWED) {
                    listener.onChatClick(chat);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    /**
     * Replaces the list reference without notifying; the caller must call a notify method for the
     * rows to change.
     */
    public void setChatList(ArrayList<Chat> chatList) {
        this.chatList = chatList;
    }

}
