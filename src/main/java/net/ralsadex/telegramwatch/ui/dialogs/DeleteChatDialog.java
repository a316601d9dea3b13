/*
 * Shows a chat's avatar, its title and one line of detail, then deletes the chat or clears its
 * history. The detail is the member count for groups and the phone number for other chats. Views
 * are wired in onStart, and the detail line is fetched there from TDLib. Deleting depends on the
 * chat type: groups are left, while other chats have their contact removed, using the user id
 * resolved in onStart. A completed delete also drops the chat from the app's shared chat list.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.utils.BlurBuilder;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class DeleteChatDialog extends Dialog {
    private final TdApi.Chat chat;
    private final Activity activity;
    private final Theme theme;
    private ImageView avatar;
    private TdApi.User user;
    // The user behind a private or secret chat; a secret chat's id is not its user's id.
    private long userId;

    public DeleteChatDialog(@NonNull Activity activity, TdApi.Chat chat) {
        super(activity);
        this.chat = chat;
        this.activity = activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setContentView(R.layout.delete_chat_dialog);

        // Reads the same THEME_MODE preference as the other dialogs. The Theme it yields supplies
        // the back button, person and group images.
        SharedPreferences prefs = activity.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE);
        ThemeUtils.Mode theme_mode = ThemeUtils.Mode.valueOf(prefs.getString("THEME_MODE", "DEFAULT"));
        theme = ThemeUtils.getTheme(theme_mode);


        View content = activity.findViewById(android.R.id.content)
                .getRootView();

        // As in the create dialog, the blur waits for a global layout when the activity root has
        // not been measured yet.
        if (content.getWidth() > 0) {
            Bitmap blurredbitmap = BlurBuilder.blur(content);
            getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), blurredbitmap));

        } else {
            content.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Bitmap blurredbitmap = BlurBuilder.blur(content);
                            getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), blurredbitmap));

                        }
                    });
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView backButton = findViewById(R.id.back_button);
        backButton.setImageResource(theme.backButton);
        backButton.setOnClickListener(v -> cancel());

        avatar = findViewById(R.id.chat_photo);
        // A downloaded small photo is shown directly. Otherwise the file is resolved from its
        // remote id and downloaded first.
        if (chat.photo != null) {
            if (chat.photo.small.local.isDownloadingCompleted) {
                loadAvatar(chat.photo.small.local.path);
            } else {
                App.client.send(new TdApi.GetRemoteFile(chat.photo.small.remote.id, null),
                        new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                                    TdApi.File file = (TdApi.File) object;
                                    // The arguments are priority 1, offset 0 and a limit of 10000
                                    // bytes, with the synchronous flag set. The reply therefore
                                    // comes once the download ends, and its local path can be
                                    // loaded straight away.
                                    App.client.send(new TdApi.DownloadFile(file.id, 1, 0, 10000, true),
                                            new Client.ResultHandler() {
                                                @Override
                                                public void onResult(TdApi.Object object) {
                                                    if (object instanceof TdApi.File) {

                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                loadAvatar(((TdApi.File) object).local.path);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                }
                            }
                        },
                        new Client.ExceptionHandler() {
                            // An exception from GetRemoteFile is swallowed, and the avatar keeps
                            // whatever the layout shows.
                            @Override
                            public void onException(Throwable e) {

                            }
                        });
            }
        } else {
            if (chat.type instanceof TdApi.ChatTypePrivate || chat.type instanceof TdApi.ChatTypeSecret)
                avatar.setImageResource(theme.personImage);
            else
                avatar.setImageResource(theme.groupImage);
        }

        TextView nameTextView = findViewById(R.id.chat_name_text_view);
        nameTextView.setText(chat.title);

        Log.d("chat_information", chat.type.toString());

        // Basic groups report the length of their member list, and supergroups report memberCount.
        // Every other type, private or secret, falls to the default branch and shows a phone
        // number.
        switch (chat.type.getConstructor()) {
            case TdApi.ChatTypeBasicGroup.CONSTRUCTOR: {
                App.client.send(new TdApi.GetBasicGroupFullInfo(((TdApi.ChatTypeBasicGroup) chat.type).basicGroupId), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        Log.d("chat_information", object.toString());

                        if (object instanceof TdApi.BasicGroupFullInfo) {
                            setInfo(activity.getString(R.string.users) + ((TdApi.BasicGroupFullInfo) object).members.length);
                        }
                    }
                });
            }
            break;

            case TdApi.ChatTypeSupergroup.CONSTRUCTOR: {
                App.client.send(new TdApi.GetSupergroupFullInfo(((TdApi.ChatTypeSupergroup) chat.type).supergroupId), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        Log.d("chat_information", object.toString());

                        if (object instanceof TdApi.SupergroupFullInfo) {
                            setInfo(activity.getString(R.string.users) + ((TdApi.SupergroupFullInfo) object).memberCount);
                        }
                    }
                });
            }
            break;

            default: {
                // A private chat's id is used as the user id. A secret chat carries its user id
                // separately.
                userId = chat.type instanceof TdApi.ChatTypeSecret ? ((TdApi.ChatTypeSecret) chat.type).userId : chat.id;
                App.client.send(new TdApi.GetUser(userId), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        Log.d("chat_information", object.toString());

                        if (object instanceof TdApi.User) {
                            user = (TdApi.User) object;
                            // A "+" is added only when missing, for example "12345" becomes
                            // "+12345".
                            setInfo(user.phoneNumber.startsWith("+") ? user.phoneNumber : "+" + user.phoneNumber);
                        }
                    }
                });
            }
            break;
        }

        TextView deleteButton = findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(v -> {

            deleteChat(true);
        });

        TextView deleteHistoryButton = findViewById(R.id.delete_history_button);
        // The history button appears only when TDLib allows deleting this chat just for the
        // current user.
        if (chat.canBeDeletedOnlyForSelf)
            deleteHistoryButton.setOnClickListener(v -> deleteChat(false));
        else
            deleteHistoryButton.setVisibility(View.GONE);
    }

    /**
     * For non-group chats with close set, this removes the contact by the user id set in onStart.
     */
    private void deleteChat(boolean close) {


        // Deleting removes the chat from the chat list, clearing keeps it; neither revokes the
        // messages for others. The reply is not checked, so the follow-up runs even on an error.
        App.client.send(new TdApi.DeleteChatHistory(chat.id, close, false), new Client.ResultHandler() {

            @Override
            public void onResult(TdApi.Object object) {
                // Groups are left after deletion. Clearing history only dismisses the dialog and
                // keeps the chat in the app's list.
                if (chat.type instanceof TdApi.ChatTypeSupergroup || chat.type instanceof TdApi.ChatTypeBasicGroup) {
                    if (close) {
                        App.client.send(new TdApi.LeaveChat(chat.id), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {

                                closeDialog();
                            }
                        });
                    } else
                        activity.runOnUiThread(DeleteChatDialog.this::cancel);

                }
                else {
                    if (close) {

                        // userId was set by the default branch in onStart, which is the only
                        // branch non-group chats reach.
                        App.client.send(new TdApi.RemoveContacts(new long[]{userId}), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                closeDialog();
                            }
                        });
                    }
                    else {
                        activity.runOnUiThread(DeleteChatDialog.this::cancel);
                    }
                }
            }
        });

    }

    private void closeDialog() {

        for (Chat c :
                App.chatsList.getChatList()) {
            // The first wrapper whose chat equals this one is removed. The loop stops at once, so
            // the list is not iterated after it changes. If no wrapper matches, the dialog is not
            // cancelled.
            if (c.getChat().equals(chat)) {
                App.chatsList.getChatList().remove(c);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancel();
                    }
                });

                break;
            }
        }
    }

    private void loadAvatar(String path) {
        Glide
                .with(getContext())
                .load(path)
                .into(avatar);
    }

    private void setInfo(String info) {
        // Callers are TDLib result handlers, so the text view is updated through the activity's UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView membersTextView = findViewById(R.id.chat_members_text_view);
                membersTextView.setText(info);
            }
        });
    }
}
