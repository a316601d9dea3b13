/*
 * Shows the user's chat list, which is App.chatsList itself handed to ConversationAdapter, and
 * switches the screen between loading, list and error states. Reloading is not done here:
 * onResume, swipe-to-refresh and the restart button all call the listener passed to newInstance.
 * The owner of that listener later calls chatsReady, loadError or updateMainChats. Tapping a chat
 * opens ChatActivity, and a long press opens an info dialog.
 */
package net.ralsadex.telegramwatch.ui.fragments.main_activity_fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.ui.activities.ChatInfoActivity;
import net.ralsadex.telegramwatch.ui.activities.MainChatsActivity;
import net.ralsadex.telegramwatch.ui.adapters.ConversationAdapter;
import net.ralsadex.telegramwatch.ui.adapters.MainChatsPagerAdapter;
import net.ralsadex.telegramwatch.ui.adapters.layoutmanagers.CenterLayoutManager;
import net.ralsadex.telegramwatch.ui.dialogs.GetChatInfoDialog;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class MainChatsFragment extends Fragment implements ConversationAdapter.IClickChatListener {

    private Client client;
    private ProgressBar loadingMessage;
    private RecyclerView rvChats;
    private TextView errorMessage;
    private TextView btnRestart;
    public ConversationAdapter conversationAdapter;
    /**
     * Set only by newInstance and not stored in the arguments bundle. onResume and both refresh
     * paths call it.
     */
    MainChatsPagerAdapter.iMainChatsPagerLisener listener;

    SwipeRefreshLayout refresh;

    private NavController navController;


    void initViews(View view) {
        loadingMessage = view.findViewById(R.id.loading_message);
        rvChats = view.findViewById(R.id.rvChats);
        errorMessage = view.findViewById(R.id.error_message);
        btnRestart = view.findViewById(R.id.btn_restart);
        refresh = view.findViewById(R.id.refresh_layout);

    }




    /**
     * The arguments bundle stays empty because the listener is kept in a field instead.
     */
    public static MainChatsFragment newInstance(MainChatsPagerAdapter.iMainChatsPagerLisener listener) {
        Bundle args = new Bundle();
        MainChatsFragment fragment = new MainChatsFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = App.client;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, a chat reload is requested through the listener.
        listener.onChatsRefresh();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        rvChats.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager;
        if (WatchParameters.getInstance().isCircleWatch())
            layoutManager = new CenterLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        else
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvChats.setLayoutManager(layoutManager);

        // The adapter gets App.chatsList's list directly, so changes to that list show after a
        // notifyDataSetChanged.
        conversationAdapter = new ConversationAdapter(App.chatsList.getChatList(), (MainChatsActivity) requireActivity(), client, this);
        rvChats.setAdapter(conversationAdapter);
        // isFirst defaults to true, so this branch shows the list only when a caller has put false
        // into the arguments. newInstance never sets it.
        if (getArguments() != null) {
            if (!getArguments().getBoolean("isFirst",true)) {
                chatsReady();
            }
        }
        // If chats are already loaded, the list is shown at once instead of the loading indicator.
        if (App.chatsList.getChatList()!=null && App.chatsList.getChatList().size()>0) {
            chatsReady();
        }
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped right after the request is made, not when the reload
                // finishes.
                listener.onChatsRefresh();
                refresh.setRefreshing(false);
            }
        });


        // Restart first switches to the loading state, then asks for the chats again.
        btnRestart.setOnClickListener((v) -> {
            loadStart();
            listener.onChatsRefresh();
        });

    }


    @Override
    public void onClickChat(long chatId, int unreadCount, boolean isChannel, long readedPoint) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("CHAT_ID", chatId);
        intent.putExtra("UNREAD_COUNT", unreadCount);
        intent.putExtra("CONSTRUCTOR", isChannel);
        intent.putExtra("lastReadOutboxMessage", readedPoint);
        startActivity(intent);
    }

    @Override
    public void onLongClickChat(TdApi.Chat chat) {
        new GetChatInfoDialog(getActivity(),chat, new GetChatInfoDialog.iOnChange() {
            @Override
            public void onChatDelete() {
                // After a delete the adapter is only told to redraw, and the list itself is not
                // reloaded here.
                conversationAdapter.notifyDataSetChanged();
            }

            @Override
            public void goToChatInfo(long id) {
                Intent intent = new Intent(getContext(), ChatInfoActivity.class);
                intent.putExtra("CHAT_ID", id);
                startActivity(intent);
            }
        }).show(getChildFragmentManager(), "");
    }


    /**
     * Passes the current list to the adapter, then redraws while holding the adapter's lock.
     */
    public void updateMainChats() {
        conversationAdapter.updateChatList(App.chatsList.getChatList());
        synchronized (conversationAdapter) {
            conversationAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Can be called from a background thread because the view changes are posted with
     * runOnUiThread. When the fragment has no activity, only an error is logged. In this state
     * only the list is visible.
     */
    public void chatsReady() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingMessage.setVisibility(View.GONE);
                    rvChats.setVisibility(View.VISIBLE);
                    errorMessage.setVisibility(View.GONE);
                    btnRestart.setVisibility(View.GONE);
                }
            });
        } else {
            Log.e("KidGramLog", "chatsReady error - activity not found");
        }
    }

    /**
     * Error state: the list and loading indicator are hidden, and the error text and restart
     * button are shown.
     */
    public void loadError () {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(()->{
                loadingMessage.setVisibility(View.GONE);
                rvChats.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                btnRestart.setVisibility(View.VISIBLE);
            });
        } else {
            Log.e("KidGramLog", "chatsReady error - activity not found");
        }
    }


    /**
     * Loading state: only the progress bar is visible.
     */
    public void loadStart() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(()->{
                loadingMessage.setVisibility(View.VISIBLE);
                rvChats.setVisibility(View.GONE);
                errorMessage.setVisibility(View.GONE);
                btnRestart.setVisibility(View.GONE);
            });
        } else {
            Log.e("KidGramLog", "chatsReady error - activity not found");
        }
    }

}
