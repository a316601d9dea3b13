/*
 * A full-screen dialog shows a Telegram group's name, member count and photo, taken either from a
 * loaded Chat or from invite-link info, over a blurred snapshot of the calling activity. It has
 * two steps: an info layout and a confirm layout. "Next" switches to the confirm step, and back or
 * cancel returns to the info step. From the info step, back closes the dialog. Sending joins the
 * chat through TDLib, then builds a NewChatRequest, adds the account id and, for supergroups, a
 * link. It posts the request to the backend through Retrofit and closes once the call finishes.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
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

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Locale;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.elariapi.RalsadexApiClient;
import net.ralsadex.telegramwatch.elariapi.pojo.NewChatRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.NewChatResponse;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.utils.BlurBuilder;
import net.ralsadex.telegramwatch.utils.C;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Only one of chat and info is set, depending on which constructor ran. Every branch in initView
 * checks chat for null first to decide which source to read.
 */
public class SendLinkGroupRequestDialog extends Dialog {
    private ConstraintLayout root;

    private ConstraintLayout infoLayout;
    private ConstraintLayout requestLayout;


    private Chat chat = null;

    /**
     * Invite-link preview data. It is read only when chat is null.
     */
    TdApi.ChatInviteLinkInfo info;

    /**
     * Sending does nothing for a dialog built this way, because the send handler returns early
     * when chat is null.
     */
    public SendLinkGroupRequestDialog(Activity ctx, TdApi.ChatInviteLinkInfo info) {
        super(ctx);
        this.info = info;
        initView(ctx);
    }
    public SendLinkGroupRequestDialog(Activity ctx, Chat chat) {
        super(ctx);
        this.chat = chat;
        initView(ctx);
    }
    private void initView(final Activity ctx){
        Log.d("messageText", "startSendLink");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Makes the window fill the screen so the blurred background and gradient cover the whole
        // activity. onStart applies the same size again.
        getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

        setContentView(R.layout.send_link_group_dialog);
        // Blurred snapshot of the activity is used as the dialog background
        final View content = ctx.findViewById(android.R.id.content).getRootView();
        // A width of zero means the activity has not been laid out yet, so there is nothing to
        // blur. In that case the blur is applied from a global-layout callback instead.
        if (content.getWidth() > 0) {
            Bitmap image = BlurBuilder.blur(content);
            getWindow().setBackgroundDrawable(new BitmapDrawable(ctx.getResources(), image));
        } else {
            content.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Bitmap image = BlurBuilder.blur(content);
                            getWindow().setBackgroundDrawable(new BitmapDrawable(ctx.getResources(), image));
                        }
                    });
        }

        // An unknown stored mode string makes Mode.valueOf throw IllegalArgumentException. The
        // fallback "DEFAULT" applies only when the key is absent.
        SharedPreferences preferences = ctx.getSharedPreferences("THEME_MODE", Activity.MODE_PRIVATE);
        String theme_mod = preferences.getString("THEME_MODE", "DEFAULT");
        Theme currentTheme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(theme_mod));

        findViewById(R.id.gradient).setBackground(ctx.getResources().getDrawable(currentTheme.gradientBg));

        ImageView ivBack = findViewById(R.id.button_back);
        ivBack.setOnClickListener(v -> onBackPressed());

        root = findViewById(R.id.root);
        root.setBackgroundResource(currentTheme.mainBackgroundColor);

        infoLayout = findViewById(R.id.info_layout);

        ImageView photo = findViewById(R.id.iv_photo);
        // The theme's placeholder group image is shown until a downloaded photo, if any, replaces
        // it.
        photo.setImageResource(currentTheme.groupImage);

        TextView tvName = findViewById(R.id.tv_group_name);
        tvName.setText(chat != null ? chat.getChat().title : info.title);

        TextView tvMembers = findViewById(R.id.tv_count);
        // The member count arrives asynchronously and is set on the UI thread. Chat types other
        // than supergroup and basic group leave the count text unchanged.
        if(chat != null) {
            // TDLib callbacks run off the main thread, so the text is computed there and posted to
            // the UI thread. For example, memberCount 5 is passed both as the plural quantity and
            // as the format argument, so the plural form for 5 is used.
            if(chat.getChat().type.getConstructor() == TdApi.ChatTypeSupergroup.CONSTRUCTOR)
                App.client.send(new TdApi.GetSupergroup(((TdApi.ChatTypeSupergroup)chat.getChat().type).supergroupId), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        if (object instanceof TdApi.Supergroup) {
                            TdApi.Supergroup sup = ((TdApi.Supergroup) object);
                            String countStr = ctx.getResources().getQuantityString(R.plurals.members, sup.memberCount, sup.memberCount);
                            ctx.runOnUiThread(() -> tvMembers.setText(countStr));
                        }
                    }
                });
            if(chat.getChat().type.getConstructor() == TdApi.ChatTypeBasicGroup.CONSTRUCTOR)
                App.client.send(new TdApi.GetBasicGroup(((TdApi.ChatTypeBasicGroup)chat.getChat().type).basicGroupId), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        if (object instanceof TdApi.BasicGroup) {
                            TdApi.BasicGroup bg = ((TdApi.BasicGroup) object);
                            String countStr = ctx.getResources().getQuantityString(R.plurals.members, bg.memberCount, bg.memberCount);
                            ctx.runOnUiThread(() -> tvMembers.setText(countStr));
                        }
                    }
                });
        } else {
            // Invite-link info already carries the count, so it is set synchronously with no TDLib
            // request.
            tvMembers.setText(ctx.getResources().getQuantityString(R.plurals.members, info.memberCount, info.memberCount));
        }
        if(chat != null && chat.getChat().photo != null){
            // When this branch is taken, the photo is resolved by remote id and then downloaded.
            // Otherwise Glide loads TDLib's local path, or the stored icon path when that local
            // path is empty.
            if(chat.getPathToIcon().isEmpty() && chat.getChat().photo.small.local.path == null || chat.getChat().photo.small.local.path.isEmpty() ) {
                App.client.send(new TdApi.GetRemoteFile(chat.getChat().photo.small.remote.id, null), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                            // With the synchronous flag set to true, TDLib replies only after the
                            // download has finished. The result's local path can therefore be
                            // stored on the chat and shown right away.
                            App.client.send(new TdApi.DownloadFile(((TdApi.File) object).id, 1, 0, 10000, true), new Client.ResultHandler() {
                                @Override
                                public void onResult(TdApi.Object object) {

                                    chat.setPathToIcon(((TdApi.File) object).local.path);
                                    ctx.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (chat.getChat().photo != null) {
                                                // TDLib's own local path is preferred, with the path
                                                // just saved on the chat as the fallback. An empty
                                                // result leaves the placeholder in place.
                                                String path = chat.getChat().photo.small.local.path.isEmpty()?chat.getPathToIcon(): chat.getChat().photo.small.local.path;
                                                if (!path.equals("")){
                                                    File imgFile = new  File(path);
                                                    Glide.with(ctx)
                                                            .load(imgFile)
                                                            .into(photo);
                                                }
                                            } else photo.setImageResource(currentTheme.groupImage);
                                        }
                                    });

                                }
                            });
                        }

                    }
                }, new Client.ExceptionHandler() {
                    @Override
                    public void onException(Throwable e) {

                    }
                });
            } else {
                Glide.with(ctx)
                        .load(chat.getChat().photo.small.local.path.isEmpty()?chat.getPathToIcon(): chat.getChat().photo.small.local.path)
                        .into(photo);
            }
        } else if (info != null && info.photo != null) {
            // Same two-step resolve-and-download as the chat branch, but the downloaded path is
            // not stored anywhere. It is read only from the download result.
            App.client.send(new TdApi.GetRemoteFile(info.photo.small.remote.id, null), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                        App.client.send(new TdApi.DownloadFile(((TdApi.File) object).id, 1, 0, 10000, true), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {

                                ctx.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (info.photo != null) {
                                            // info's own local path wins when it is non-empty.
                                            // Otherwise the freshly downloaded file's path is
                                            // used.
                                            String path = info.photo.small.local.path.isEmpty()?((TdApi.File) object).local.path: info.photo.small.local.path;
                                            if (!path.equals("")){
                                                File imgFile = new  File(path);
                                                Glide.with(ctx)
                                                        .load(imgFile)
                                                        .into(photo);
                                            }
                                        } else photo.setImageResource(currentTheme.groupImage);
                                    }
                                });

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

        TextView tvNext = findViewById(R.id.tv_next_step);
        // Runs only on click, after requestLayout has been assigned further down in this method.
        tvNext.setOnClickListener(v -> {
            infoLayout.setVisibility(View.GONE);
            requestLayout.setVisibility(View.VISIBLE);
        });

        requestLayout = findViewById(R.id.confirm_layout);
        TextView tvSend = findViewById(R.id.send_request);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chat == null || chat.getChat() == null){
                    return;
                }
                // The backend request is built only after TDLib confirms the join with Ok. Any
                // other result, such as an error, ends the flow silently and leaves the dialog
                // open.
                App.client.send(new TdApi.JoinChat(chat.getChat().id), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        if((object instanceof TdApi.Ok)) {
                            // Inserting at index 0 puts the newly joined chat at the top of the
                            // shared chat list. Its access is marked as waiting until the backend
                            // decides.
                            App.chatsList.getChatList().add(0, chat);
                            chat.setAccess((short) C.ACCESS_WAIT);
                            NewChatRequest body = new NewChatRequest();
                            body.setManId(Servicer.getIMEI(getContext()));
                            body.setDevType(WatchParameters.getInstance().getDeviceType());
                            body.setName(chat.getChat().title);
                            body.setId(chat.getChat().id);
                            body.setType(Servicer.getChatType(chat.getChat().type));
                            // The device locale's language code is uppercased, so "en" becomes
                            // "EN".
                            body.setLang(Locale.getDefault().getLanguage().toUpperCase());
                            App.client.send(new TdApi.GetMe(), new Client.ResultHandler() {
                                @Override
                                public void onResult(TdApi.Object object) {
                                    // The account id comes from GetMe, so every request carries
                                    // the current user's Telegram id before it is sent.
                                    body.setAccountId(((TdApi.User)object).id);
                                    // Supergroups need their active name as the link, which
                                    // requires one more TDLib lookup. If that lookup does not
                                    // return a Supergroup, no request is sent at all. Other chat
                                    // types are sent without a link.
                                    if(chat.getChat().type.getConstructor() == TdApi.ChatTypeSupergroup.CONSTRUCTOR)
                                        App.client.send(new TdApi.GetSupergroup(((TdApi.ChatTypeSupergroup)chat.getChat().type).supergroupId), new Client.ResultHandler() {
                                            @Override
                                            public void onResult(TdApi.Object object) {
                                                Log.d("api_test", object.toString());
                                                if(object instanceof TdApi.Supergroup){
                                                    body.setLink(Servicer.getActiveGroupName((TdApi.Supergroup) object));
                                                    Log.d("api_test", body.getLink());
                                                    sendPush(body);
                                                }

                                            }
                                        });
                                    else
                                        sendPush(body);
                                }
                            });



                        }
                    }
                });
            }
        });

        TextView tvCancel = findViewById(R.id.dont_send_request);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed(){
        if(requestLayout.getVisibility() == View.VISIBLE){
            requestLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    /**
     * Closes the dialog after a network failure or any response that has a body, whatever error
     * value that body reports. A response with a null body leaves the dialog open.
     */
    private void sendPush(NewChatRequest body){
        RalsadexApiClient.getInstance().getApiService().sendChatAddingRequest(body)
                .enqueue(new Callback<NewChatResponse>() {
                    @Override
                    public void onResponse(Call<NewChatResponse> call, Response<NewChatResponse> response) {
                        if (response.body() != null) {
                            // Only the error field is logged. Its value does not change the
                            // outcome, because the dialog is cancelled either way.
                            Log.d("api_test", "" + response.body().getError() + " ");
                            cancel();
                        }
                    }

                    @Override
                    public void onFailure(Call<NewChatResponse> call, Throwable t) {
                        Log.d("api_test", t.toString());
                        cancel();
                    }
                });
    }
}
