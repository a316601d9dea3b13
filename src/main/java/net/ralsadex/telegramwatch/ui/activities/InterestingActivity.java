/*
 * Shows recommended chats in two sections: recommended chats the account does not know yet, then
 * chats from the shared watch-now list that are not blocked. onCreate reads the saved theme mode
 * and fills chatList from App.recommendedList, App.watchNowList, App.chatsList and
 * MainChatsActivity.blockChatList. It then hands that same list to RecommendedChatAdapter, which
 * calls back onClickChat. A click either opens a link-request dialog, or opens ChatActivity and
 * joins the chat through TDLib. createRequest joins a chat, drops its row and reports the new chat
 * to the Ralsadex API through sendPush.
 */
package net.ralsadex.telegramwatch.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.elariapi.RalsadexApiClient;
import net.ralsadex.telegramwatch.elariapi.pojo.NewChatRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.NewChatResponse;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.InterestingChat;
import net.ralsadex.telegramwatch.models.InterestingSeparator;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.adapters.RecommendedChatAdapter;
import net.ralsadex.telegramwatch.ui.adapters.layoutmanagers.CenterLayoutManager;
import net.ralsadex.telegramwatch.ui.dialogs.SendLinkGroupRequestDialog;
import net.ralsadex.telegramwatch.utils.C;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InterestingActivity extends AppCompatActivity implements RecommendedChatAdapter.IClickChatListener {

    private ImageView buttonBack;
    private RecyclerView rvChats;
    private TextView loadingMessage;
    private ConstraintLayout back;
    /**
     * Shared by reference with the adapter. Rows with a null chat are section headers: separator
     * flag false marks the first section and true marks the second. Any later change must be
     * followed by an adapter notify.
     */
    private ArrayList<InterestingChat> chatList = new ArrayList<>();
    /**
     * Taken from App.client and passed to the adapter; the JoinChat sends below use App.client
     * directly.
     */
    private Client client;
    ThemeUtils.Mode mode;
    Theme theme;
    public RecommendedChatAdapter recommendedChatAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interesting);
        Servicer.setScreenOrientation(InterestingActivity.this);
        // The default "DEFAULT" covers a missing key, but a stored string that is not a Mode
        // constant makes valueOf throw IllegalArgumentException.
        this.mode = ThemeUtils.Mode.valueOf(this.getApplicationContext().getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE)
                .getString("THEME_MODE", "DEFAULT"));
        this.theme = ThemeUtils.getTheme(mode);
        client = App.client;
        updateInterrestingChat();
        initView();
        // Needs back, which initView binds, so these two calls cannot swap order.
        back.setBackgroundColor(getResources().getColor(theme.mainBackgroundColor));

        rvChats.setItemAnimator(new DefaultItemAnimator());
        CenterLayoutManager manager = new CenterLayoutManager(this, RecyclerView.VERTICAL, false);
        rvChats.setLayoutManager(manager);
        recommendedChatAdapter = new RecommendedChatAdapter(chatList, this, client, this);
        rvChats.setAdapter(recommendedChatAdapter);
        // The list was filled synchronously above, so the loading text can be hidden at once.
        chatsReady();
        buttonBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                InterestingActivity.this.finish();
            }
        });
    }

    private void initView() {
        loadingMessage = findViewById(R.id.loading_message);
        rvChats = findViewById(R.id.recyclerview_chats);
        back = findViewById(R.id.back);
        buttonBack = findViewById(R.id.buttonBack);
    }

    // Recommended chats not yet known come first; known ones are moved into watchNowList,
    // which is listed after the second separator without blocked chats.
    private void updateInterrestingChat(){
        boolean chatExists;
        chatList.clear();
        // For example, with recommended ids 1, 2, 3, watchNowList holding 1, chatsList holding 2
        // and no blocked chats, the rows end up as header(false), 3, header(true), 1, 2.
        chatList.add(new InterestingChat(null, new InterestingSeparator(false)));
        for(final Chat recommendedChat: App.recommendedList){
            chatExists = false;
            // Ids are compared with ==, which is a value comparison on the numeric TdApi ids.
            for(final Chat chat: App.watchNowList){
                if (recommendedChat.getChat().id == chat.getChat().id)
                        chatExists = true;
            }
            if (!chatExists){
                for(final Chat chat: App.chatsList.getChatList()){
                    if(recommendedChat.getChat().id == chat.getChat().id){
                        // The recommended chat takes the access of the matching entry from the
                        // full chat list, so its row in the second section shows that access.
                        if (!App.watchNowList.contains(recommendedChat)) {
                            recommendedChat.setAccess(chat.getAccess());
                            App.watchNowList.add(recommendedChat);
                        }
                        chatExists = true;
                    }
                }
            }
            if (!chatExists){
                // Blocked chats also count as known and join watchNowList, but the loop after the
                // second header leaves them out.
                for(final Chat chat: MainChatsActivity.blockChatList){
                    if (recommendedChat.getChat().id == chat.getChat().id){
                        if (!App.watchNowList.contains(recommendedChat)) {
                            recommendedChat.setAccess(chat.getAccess());
                            App.watchNowList.add(recommendedChat);
                        }
                        chatExists = true;
                    }
                }
            }
            if (!chatExists){
                // A chat found in none of the three lists is shown as waiting in the first
                // section.
                recommendedChat.setAccess((short) C.ACCESS_WAIT);
                chatList.add(new InterestingChat(recommendedChat, new InterestingSeparator(false)));
            }
        }
        chatList.add(new InterestingChat(null, new InterestingSeparator(true)));
        // Every watchNowList entry goes under the second header, including ones that were never
        // recommended, unless its id matches a blocked chat.
        for (final Chat chat: App.watchNowList){
            boolean notBlocked = true;
            for (final Chat blockedChat: MainChatsActivity.blockChatList){
                if (chat.getChat().id == blockedChat.getChat().id)
                    notBlocked = false;
            }
            if (notBlocked){
                chatList.add(new InterestingChat(chat, new InterestingSeparator(true)));
            }
        }
    }


    @Override
    public void onClickChat(Chat chat, Boolean mediaVisible) {
        // When media is not visible, the user can only request a link; no access check is made.
        if (!mediaVisible) {
            new SendLinkGroupRequestDialog(InterestingActivity.this, chat).show();
        } else{
            // Any other access value makes the click do nothing.
            if (chat.getAccess() == C.ACCESS_ALLOWED || chat.getAlwaysAccess()) {
                Intent intent = new Intent(InterestingActivity.this, ChatActivity.class);
                intent.putExtra("CHAT_ID", chat.getChat().id);
                intent.putExtra("UNREAD_COUNT", chat.getChat().unreadCount);
                // The extra under key "CONSTRUCTOR" carries the canSendBasicMessages flag.
                intent.putExtra("CONSTRUCTOR", chat.getChat().permissions.canSendBasicMessages);
                intent.putExtra("lastReadOutboxMessage", chat.getChat().lastReadOutboxMessageId);
                startActivity(intent);
                // Joins after ChatActivity is started. On Ok alone, and only if no chat with this id
                // is listed yet, the chat is prepended to the shared chat list on the UI thread.
                App.client.send(new TdApi.JoinChat(chat.getChat().id), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        if (object instanceof TdApi.Ok) {
                            runOnUiThread(() -> {
                                for (Chat listed : App.chatsList.getChatList()) {
                                    if (listed.getChat().id == chat.getChat().id) return;
                                }
                                App.chatsList.getChatList().add(0, chat);
                            });
                        }

                    }
                });
            }
        }
    }



    /**
     * Switches from the loading text to the list.
     */
    public void chatsReady() {
        loadingMessage.setVisibility(View.GONE);
        rvChats.setVisibility(View.VISIBLE);
    }

    /**
     * Joins the chat, drops its row, then reports the join to the Ralsadex API. A null TdApi chat
     * sends nothing.
     */
    private void createRequest(final Chat myChat) {
        final TdApi.Chat chat = myChat.getChat();
        if (chat != null) {
            App.client.send(new TdApi.JoinChat(chat.id), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    if (object instanceof TdApi.Ok) {
                        // The shared chat list gets a fresh Chat wrapping the TdApi chat, while
                        // the local row removed below is the original myChat.
                        final Chat newChat = new Chat(chat);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removes the row by object, so the header rows stay.
                                // notifyDataSetChanged redraws every row.
                                chatList.remove(myChat);
                                recommendedChatAdapter.notifyDataSetChanged();
                            }

                        });
                        // This add and the access change run in the TDLib result handler, after
                        // the removal has been posted to the UI thread.
                        App.chatsList.getChatList().add(0, newChat);
                        newChat.setAccess((short) C.ACCESS_WAIT);
                        final NewChatRequest body = new NewChatRequest();
                        // The device id comes from Servicer.getIMEI, and the device type from the
                        // WatchParameters singleton.
                        body.setManId(Servicer.getIMEI(InterestingActivity.this));
                        body.setDevType(WatchParameters.getInstance().getDeviceType());
                        body.setName(chat.title);
                        body.setId(chat.id);
                        body.setType(Servicer.getChatType(chat.type));
                        // The language code is upper-cased, so "en" becomes "EN".
                        body.setLang(Locale.getDefault().getLanguage().toUpperCase());
                        App.client.send(new TdApi.GetMe(), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                // The account id is the last field set, so both sendPush paths
                                // below send a complete body.
                                body.setAccountId(((TdApi.User) object).id);
                                // When the type is a supergroup it is cast to
                                // ChatTypeSupergroup and the link is fetched first. The return
                                // stops a second send. If the result isn't a Supergroup, nothing
                                // is sent.
                                if (chat.type.getConstructor() == TdApi.ChatTypeSupergroup.CONSTRUCTOR) {
                                    App.client.send(new TdApi.GetSupergroup(((TdApi.ChatTypeSupergroup) chat.type).supergroupId), new Client.ResultHandler() {
                                        public void onResult(TdApi.Object object) {
                                            Log.d("api_test", object.toString());
                                            if (object instanceof TdApi.Supergroup) {
                                                // The link is the supergroup's active name, as
                                                // picked by Servicer.
                                                body.setLink(Servicer.getActiveGroupName((TdApi.Supergroup) object));
                                                Log.d("api_test", body.getLink());
                                                InterestingActivity.this.sendPush(body);
                                            }
                                        }
                                    });
                                    return;
                                }
                                // Chats that are not supergroups are reported without a link.
                                InterestingActivity.this.sendPush(body);
                            }
                        });
                    }
                }
            });
        }
    }

    private void sendPush(NewChatRequest body) {
        // Retrofit enqueue is asynchronous. The result is only logged; nothing in the UI changes
        // and nothing is retried.
        RalsadexApiClient.getInstance().getApiService().sendChatAddingRequest(body).enqueue(new Callback<NewChatResponse>() {
            @Override
            public void onResponse(@NonNull Call<NewChatResponse> call, @NonNull Response<NewChatResponse> response) {
                if (response.body() != null) {
                    // Logs the error field from the response body; a null body logs nothing.
                    Log.d("api_test", response.body().getError() + " ");
                }
            }

            @Override
            public void onFailure(@NonNull Call<NewChatResponse> call, @NonNull Throwable t) {
                // Network or conversion failures are logged and otherwise dropped.
                Log.d("api_test", t.toString());
            }
        });
    }

}
