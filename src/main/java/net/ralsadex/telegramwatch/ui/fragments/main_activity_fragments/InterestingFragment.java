/*
 * Builds the watch's list of interesting chats from shared state held in App and
 * MainChatsActivity, and opens a chat or sends a link request when one is tapped.
 * updateInterrestingChat rebuilds chatList in place from App.recommendedList, App.watchNowList,
 * App.chatsList and MainChatsActivity.blockChatList, and may append entries to App.watchNowList
 * along the way. chatsReady then reveals the list and refreshes the adapter, which holds the same
 * chatList object. onCreateView must run before updateInterrestingChat or chatsReady, because both
 * use the views and adapter it creates. Taps come back from RecommendedChatAdapter through
 * onClickChat.
 */
package net.ralsadex.telegramwatch.ui.fragments.main_activity_fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.ui.activities.MainChatsActivity;
import net.ralsadex.telegramwatch.ui.adapters.RecommendedChatAdapter;
import net.ralsadex.telegramwatch.ui.adapters.layoutmanagers.CenterLayoutManager;
import net.ralsadex.telegramwatch.ui.dialogs.SendLinkGroupRequestDialog;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InterestingFragment extends Fragment implements RecommendedChatAdapter.IClickChatListener {

    private TextView loadingMessage;
    private RecyclerView rvChats;
    private ConstraintLayout back;
    public RecommendedChatAdapter recommendedChatAdapter;
    /**
     * Shared by reference with recommendedChatAdapter, so it must be cleared and refilled in place
     * rather than reassigned, or the adapter would keep showing the old list. Entries with a null
     * chat act as section separators.
     */
    private ArrayList<InterestingChat> chatList = new ArrayList<>();
    private Client client;
    ThemeUtils.Mode mode;
    Theme theme;

    /**
     * The arguments bundle is empty because the fragment takes no parameters.
     */
    public static InterestingFragment newInstance() {
        Bundle args = new Bundle();
        InterestingFragment fragment = new InterestingFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Servicer.setScreenOrientation(getActivity());
    }



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interesting, container, false);
        initView(view);
        // The stored theme name must match a ThemeUtils.Mode constant, or valueOf throws
        // IllegalArgumentException. A missing value falls back to DEFAULT.
        mode = ThemeUtils.Mode.valueOf(getContext().getSharedPreferences("THEME_MODE", 0).getString("THEME_MODE", "DEFAULT"));
        theme = ThemeUtils.getTheme(mode);
        client = App.client;
        back.setBackgroundColor(getResources().getColor(theme.mainBackgroundColor));
        rvChats.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager;
        // Round watches get CenterLayoutManager, and all others get a plain vertical
        // LinearLayoutManager.
        if (WatchParameters.getInstance().isCircleWatch())
            layoutManager = new CenterLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        else
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvChats.setLayoutManager(layoutManager);

        recommendedChatAdapter = new RecommendedChatAdapter(chatList, getContext(), client,this);
        rvChats.setAdapter(recommendedChatAdapter);

        // Runs on every view creation, so the list is rebuilt from the current App state each time
        // the view is recreated.
        updateInterrestingChat();
        return view;
    }

    private void initView(View view) {
        loadingMessage = view.findViewById(R.id.loading_message);
        rvChats = view.findViewById(R.id.recyclerview_chats);
        back = view.findViewById(R.id.back);
    }

    /**
     * Produces two sections. The first holds recommended chats the user has no relation to yet,
     * with access forced to 0. The second holds all watch-now chats that are not blocked. A
     * recommended chat already in the user's chats or block list is moved into App.watchNowList
     * with the access copied from that entry. Example: a recommended chat found only in
     * blockChatList is added to watchNowList and skipped in the first section. It is then dropped
     * again in the second loop because it is blocked, so it appears nowhere.
     */
    public void updateInterrestingChat() {
        chatList.clear();
        Boolean recommendedInWatchNow = false;
        Boolean recommendedInChats;
        Boolean recommedndedInBlock;

        // recommendedInWatchNow is still false here, so this is the first section's separator. The
        // separator added after the loop carries true.
        chatList.add(new InterestingChat(null, new InterestingSeparator(recommendedInWatchNow)));
        for (Chat recommended : App.recommendedList) {
            recommendedInWatchNow = false;
            recommedndedInBlock = false;
            recommendedInChats = false;

            // Matches by TDLib chat id, not by object, so a different Chat wrapper for the same
            // chat still counts.
            for (Chat watched : App.watchNowList) {
                if (recommended.getChat().id == watched.getChat().id) {
                    recommendedInWatchNow = true;
                }
            }

            if (!recommendedInWatchNow) {
                for (Chat userChat: App.chatsList.getChatList()) {
                    if (recommended.getChat().id == userChat.getChat().id) {
                        recommendedInChats = true;
                        // The contains check keeps an equal entry from being appended twice when
                        // several user chats share the id.
                        if (!App.watchNowList.contains(recommended)) {
                            recommended.setAccess(userChat.getAccess());
                            App.watchNowList.add(recommended);
                        }
                    }
                }
            }

            // The block list is consulted only when the chat was found neither in watch-now nor in
            // the user's chats.
            if (!recommendedInWatchNow && !recommendedInChats) {
                for (Chat blocked : MainChatsActivity.blockChatList) {
                    if (recommended.getChat().id == blocked.getChat().id) {
                        recommedndedInBlock = true;
                        if (!App.watchNowList.contains(recommended)) {
                            recommended.setAccess(blocked.getAccess());
                            App.watchNowList.add(recommended);
                        }
                    }
                }
            }
            // Only chats unknown to all three lists reach the recommended section, and their
            // access is reset to 0.
            if (!recommendedInWatchNow && !recommendedInChats && !recommedndedInBlock) {
                recommended.setAccess((short) 0);
                chatList.add(new InterestingChat(recommended, new InterestingSeparator(false)));
            }
        }
        chatList.add(new InterestingChat(null, new InterestingSeparator(true)));

        // Iterates the list after the loop above may have appended to it, so newly moved chats
        // appear here unless they are blocked.
        for (Chat watched : App.watchNowList) {
            recommedndedInBlock = false;
            for (Chat blocked : MainChatsActivity.blockChatList) {
                if (watched.getChat().id == blocked.getChat().id) {
                    recommedndedInBlock = true;
                }
            }
            if (!recommedndedInBlock) {
                chatList.add(new InterestingChat(watched, new InterestingSeparator(true)));
            }
        }
        // Called synchronously and touches views, so this method must run on the UI thread.
        chatsReady();
    }

    /**
     * isOpen true means the user wants to open the chat. False shows a dialog that sends a link
     * request for it.
     */
    @Override
    public void onClickChat(Chat chat, Boolean isOpen) {
        if (isOpen) {
            // Opening is allowed only with access level 2 or the always-access flag. Any other tap
            // with isOpen true does nothing.
            if (chat.getAccess() == 2 || chat.getAlwaysAccess()) {
                Intent intent = new Intent(getContext(), ChatActivity.class);
                intent.putExtra("CHAT_ID", chat.getChat().id);
                intent.putExtra("UNREAD_COUNT", chat.getChat().unreadCount);
                // Here the CONSTRUCTOR extra carries whether basic messages may be sent in this
                // chat.
                intent.putExtra("CONSTRUCTOR", chat.getChat().permissions.canSendBasicMessages);
                intent.putExtra("lastReadOutboxMessage", chat.getChat().lastReadOutboxMessageId);
                startActivity(intent);
                // If the chat is not in the user's own chat list, it is joined after the activity
                // starts. On success the chat is put at the front of App.chatsList, and any other
                // result leaves that list unchanged.
                Boolean inChats = false;
                for (Chat userChat : App.chatsList.getChatList()) {
                    if (userChat.getChat().id == chat.getChat().id) {
                        inChats = true;
                        break;
                    }
                }
                if (!inChats) {
                    App.client.send(new TdApi.JoinChat(chat.getChat().id), new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {
                            if (object instanceof TdApi.Ok) {
                                App.chatsList.getChatList().add(0, chat);
                            }
                        }
                    });
                }
            }
        } else {
            new SendLinkGroupRequestDialog(getActivity(), chat).show();
        }
    }


    /**
     * Touches views directly, so it must be called on the UI thread after onCreateView.
     */
    public void chatsReady() {
        loadingMessage.setVisibility(View.GONE);
        rvChats.setVisibility(View.VISIBLE);
        if (recommendedChatAdapter != null) {
            // Locks on the adapter object, so other code synchronizing on the same adapter cannot
            // run alongside this refresh.
            synchronized (recommendedChatAdapter) {
                recommendedChatAdapter.notifyDataSetChanged();
            }
        }
    }

    private void createRequest(Chat myChat) {
        TdApi.Chat chat = myChat.getChat();
        if (chat != null) {
            App.client.send(new TdApi.JoinChat(chat.id), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    if (object instanceof TdApi.Ok) {
                        Chat joinedChat= new Chat(chat);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chatList.remove(myChat);
                                recommendedChatAdapter.notifyDataSetChanged();
                            }
                        });
                        App.chatsList.getChatList().add(0, joinedChat);
                        joinedChat.setAccess((short) 0);
                        NewChatRequest body = new NewChatRequest();
                        body.setManId(Servicer.getIMEI(getContext()));
                        body.setDevType(WatchParameters.getInstance().getDeviceType());
                        body.setName(chat.title);
                        body.setId(chat.id);
                        body.setType(Servicer.getChatType(chat.type));
                        body.setLang(Locale.getDefault().getLanguage().toUpperCase());
                        App.client.send(new TdApi.GetMe(), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                body.setAccountId(((TdApi.User) object).id);
                                if (chat.type.getConstructor() == TdApi.ChatTypeSupergroup.CONSTRUCTOR) {
                                    App.client.send(new TdApi.GetSupergroup(((TdApi.ChatTypeSupergroup) chat.type).supergroupId), new Client.ResultHandler() {
                                        @Override
                                        public void onResult(TdApi.Object object) {
                                            Log.d("api_test", object.toString());
                                            if (object instanceof TdApi.Supergroup) {
                                                String link = Servicer.getActiveGroupName((TdApi.Supergroup) object);
                                                body.setLink(link);
                                                Log.d("api_test", body.getLink());
                                                sendPush(body);
                                            }
                                        }
                                    });
                                } else {
                                    sendPush(body);
                                }
                            }

                        });



                    }
                }
            });
        }
    }

    /**
     * Sends the request asynchronously through Retrofit. The response's error value and any
     * failure are only written to the log, and nothing reaches the UI.
     */
    private void sendPush(NewChatRequest body) {
        RalsadexApiClient.getInstance().getApiService().sendChatAddingRequest(body).enqueue(new Callback<NewChatResponse>() {
            @Override
            public void onResponse(Call<NewChatResponse> call, Response<NewChatResponse> response) {
                if (response.body() != null) {
                    Log.d("api_test", response.body().getError() + " ");
                }
            }

            @Override
            public void onFailure(Call<NewChatResponse> call, Throwable t) {
                Log.d("api_test", t.toString());

            }
        });
    }


}
