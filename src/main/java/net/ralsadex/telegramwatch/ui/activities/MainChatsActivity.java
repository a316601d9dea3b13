package net.ralsadex.telegramwatch.ui.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.elariapi.RalsadexApiClient;
import net.ralsadex.telegramwatch.elariapi.pojo.ChatAccess;
import net.ralsadex.telegramwatch.elariapi.pojo.GetChatsResponse;
import net.ralsadex.telegramwatch.elariapi.pojo.channels.Channels;
import net.ralsadex.telegramwatch.elariapi.pojo.channels.ChannelsRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.channels.Item;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.adapters.MainChatsPagerAdapter;
import net.ralsadex.telegramwatch.utils.C;
import net.ralsadex.telegramwatch.utils.Servicer;
import net.ralsadex.telegramwatch.utils.StickerUtils;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The main screen: four pages (interesting, chats, contacts, settings), opening on the chats.
 * Each refresh loads the parents' access list from the backend, then the TDLib chat list with the
 * access of every chat, and the recommended channels. While it is in front it takes TDLib's
 * updates and reloads the chat list when a chat's last message, position or unread count change.
 */
public class MainChatsActivity extends AppCompatActivity implements MainChatsPagerAdapter.iMainChatsPagerLisener, Client.ResultHandler {

    /** The chats the parents denied (access 1). */
    public static ArrayList<Chat> blockChatList = new ArrayList<>();

    private static final int CHATS_PAGE = 1;
    private MainChatsPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The pages are built anew: restored ones would lack the pager's listener and updates.
        super.onCreate(null);
        setContentView(WatchParameters.getInstance().getMainChatsActivityLayoutElement());
        Theme theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(getSharedPreferences("THEME_MODE", MODE_PRIVATE).getString("THEME_MODE", "DEFAULT")));
        findViewById(R.id.main_viewpager).setBackgroundResource(theme.mainBackgroundColor);
        if (App.accessList == null) {
            App.accessList = new ArrayList<>();
        }
        pagerAdapter = new MainChatsPagerAdapter(getSupportFragmentManager(), this, this);
        ViewPager viewPager = findViewById(R.id.main_viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(CHATS_PAGE);
        loadRecommendedChats();
        StickerUtils.loadDeniedStickers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.updateHandler(this);
    }

    @Override
    public void onResult(TdApi.Object object) {
        long chatId;
        if (object instanceof TdApi.UpdateChatLastMessage) {
            chatId = ((TdApi.UpdateChatLastMessage) object).chatId;
        } else if (object instanceof TdApi.UpdateChatPosition) {
            chatId = ((TdApi.UpdateChatPosition) object).chatId;
        } else if (object instanceof TdApi.UpdateChatReadInbox) {
            chatId = ((TdApi.UpdateChatReadInbox) object).chatId;
        } else {
            return;
        }
        // While this screen is in front (an open chat forwards its updates here), a listed chat
        // that the backend's access list holds reloads the list. A listed chat it does not hold
        // yet (one a dialog lists itself, such as a created group) shows the list as it stands,
        // with the access it was listed with, until the next refresh; unlisted chats come then.
        runOnUiThread(() -> {
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                return;
            }
            ArrayList<Chat> chats = App.chatsList.getChatList();
            for (int i = 0; i < chats.size(); i++) {
                if (chats.get(i).getChat().id == chatId) {
                    if (accessOf(chatId) != null) {
                        loadAccessAndChats();
                    } else {
                        pagerAdapter.updateMainChats();
                    }
                    return;
                }
            }
        });
    }

    @Override
    public void onChatsRefresh() {
        pagerAdapter.loadStart();
        loadAccessAndChats();
    }

    /** Loads the parents' access list from the backend, then the chat list with it. */
    private void loadAccessAndChats() {
        RalsadexApiClient.getInstance().getApiService().getChats(Servicer.getIMEI(this),
                WatchParameters.getInstance().getDeviceType(), "debug").enqueue(new Callback<GetChatsResponse>() {
            @Override
            public void onResponse(Call<GetChatsResponse> call, Response<GetChatsResponse> response) {
                if (response.body() != null && response.body().getData() != null) {
                    App.accessList = response.body().getData();
                }
                loadChats();
            }

            @Override
            public void onFailure(Call<GetChatsResponse> call, Throwable t) {
                loadChats();
            }
        });
    }

    /** Loads the main chat list, each chat with the access the parents gave it. */
    private void loadChats() {
        App.client.send(new TdApi.GetChats(new TdApi.ChatListMain(), 100), object -> {
            if (!(object instanceof TdApi.Chats)) {
                runOnUiThread(() -> pagerAdapter.loadError());
                return;
            }
            long[] chatIds = ((TdApi.Chats) object).chatIds;
            Chat[] chats = new Chat[chatIds.length];
            if (chatIds.length == 0) {
                showChats(chats);
            }
            for (int i = 0; i < chatIds.length; i++) {
                final int position = i;
                App.client.send(new TdApi.GetChat(chatIds[i]), chatObject -> {
                    Chat chat = new Chat(chatObject instanceof TdApi.Chat ? (TdApi.Chat) chatObject : null);
                    ChatAccess access = accessOf(chatIds[position]);
                    chat.setAccess(access == null ? C.ACCESS_WAIT : (short) access.getAccess());
                    synchronized (chats) {
                        chats[position] = chat;
                        for (Chat c : chats) {
                            if (c == null) {
                                return;
                            }
                        }
                    }
                    showChats(chats);
                });
            }
        });
    }

    /** The parents' entry for a chat, null while the backend does not list it. */
    private static ChatAccess accessOf(long chatId) {
        for (ChatAccess access : App.accessList) {
            if (access.getId() == chatId) {
                return access;
            }
        }
        return null;
    }

    private void showChats(Chat[] chats) {
        runOnUiThread(() -> {
            ArrayList<Chat> chatList = App.chatsList.getChatList();
            chatList.clear();
            blockChatList.clear();
            for (Chat chat : chats) {
                if (chat.getChat() == null) {
                    continue;
                }
                chatList.add(chat);
                if (chat.getAccess() == C.ACCESS_DENIED) {
                    blockChatList.add(chat);
                }
            }
            pagerAdapter.mainChatsReady();
            pagerAdapter.updateMainChats();
            pagerAdapter.updateContacts();
            pagerAdapter.updateInterrestingChat();
        });
    }

    /** The channels the backend recommends, as public chats, for the interesting page. */
    private void loadRecommendedChats() {
        App.recommendedList.clear();
        RalsadexApiClient.getInstance().getApiService().getChannels(new ChannelsRequest().setLang(Locale.getDefault().getLanguage().toUpperCase()))
                .enqueue(new Callback<Channels>() {
                    @Override
                    public void onResponse(Call<Channels> call, Response<Channels> response) {
                        if (response.body() == null || response.body().getCode() != 0) {
                            return;
                        }
                        List<Item> items = response.body().getItems();
                        for (Item item : items) {
                            App.client.send(new TdApi.SearchPublicChat(item.getName()), object -> {
                                if (object instanceof TdApi.Chat) {
                                    runOnUiThread(() -> {
                                        App.recommendedList.add(new Chat((TdApi.Chat) object));
                                        pagerAdapter.updateInterrestingChat();
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<Channels> call, Throwable t) {
                    }
                });
    }
}
