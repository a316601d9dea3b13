/*
 * Runs as a WorkManager job. When the app process is not in the foreground, it drives a TDLib
 * client through authorization, loads the main chat list and fetches each chat. It then asks the
 * Ralsadex server which chats are allowed and broadcasts a new-message notice for the chosen chat.
 * That chat is the allowed, unmuted one whose last message came from another user and is newest,
 * and newer than the saved push time. Authorization updates and chat list answers all arrive in
 * onResult, and the later steps chain through nested result handlers. The collected chats, the
 * chosen chat, author, title and date are instance fields shared by these callbacks.
 */
package net.ralsadex.telegramwatch.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.List;

import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.elariapi.RalsadexApiClient;
import net.ralsadex.telegramwatch.elariapi.pojo.ChatAccess;
import net.ralsadex.telegramwatch.elariapi.pojo.GetChatsResponse;
import net.ralsadex.telegramwatch.models.WatchParameters;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * APP IN BACKGROUND, AND PUSH RECEIVED
 * get TDLIB msg
 * send new message broadcast
 * set last msg time
 */
public class PushWorker extends Worker implements Client.ResultHandler {
    // TODO: Singleton
    public static Client client;

    private Context context;
    private TdApi.Message msg;
    /**
     * Gets one entry per GetChat answer; prepareNotification runs once its size reaches realCount.
     */
    private final List<TdApi.Chat> mChats = new ArrayList<>();
    private TdApi.Chat mChat;
    /**
     * chatId, author, title and lastMsgDate are filled by the chat selection and user lookups
     * below, then read by showNotification.
     */
    private long chatId = 0;
    private String author = "";
    private String title = "";
    private String text = "";
    private int lastMsgDate = 0;

    /**
     * Number of chat ids in the last Chats answer, i.e. how many Chat answers to wait for.
     */
    private int realCount;

    /**
     * Keeps the context for the activity manager and shared preferences used later.
     */
    public PushWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        Log.e("ArtTest", "push start 1 !");
        this.context = context;
    }

    /**
     * Returns success as soon as the first request is sent; the rest of the work happens
     * afterwards in TDLib callbacks, not inside this method.
     */
    @NonNull
    @Override
    public Result doWork() {
        // TODO: chec again for not push variant
        ActivityManager am = (ActivityManager) context.getSystemService( context.ACTIVITY_SERVICE );
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        final String myPackage = context.getPackageName();
        // Only this app's own process entry matters; if none is listed, nothing is sent at all.
        for ( ActivityManager.RunningAppProcessInfo procInfo : procInfos ) {
            if ( procInfo.processName.equals( myPackage ) ) {

                // Any other importance counts as closed and goes on to load messages.
                if ( procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) {
                    Log.e("ArtTest", "App open, not push");
                } else {
                    Log.e("ArtTest", "App close, push");

                    // Reuses the application's client when one exists; otherwise a new client gets
                    // this worker as its update handler, so authorization updates also reach
                    // onResult.
                    if(App.client != null){
                        client = App.client;
                    }else{
                        client = Client.create(this, null, null);
                    }

                    // The answer is an AuthorizationState object, which onResult dispatches to the
                    // matching case.
                    client.send(new TdApi.GetAuthorizationState(), this);
                }
                break;
            }
        }
        return Result.success();
    }

    @Override
    public void onResult(TdApi.Object object) {
        // Dispatches on the TDLib constructor id, so one handler serves direct answers, updates
        // and chat data.
        switch (object.getConstructor()) {
            case TdApi.Ok.CONSTRUCTOR:
                // Ok answers a successful setting request such as parameters or phone number, so
                // the state is asked again to move on to the next step.
                client.send(new TdApi.GetAuthorizationState(), this);
                break;
            //----------------AUTHORIZATION----------------------------------------------------------
            case TdApi.UpdateAuthorizationState.CONSTRUCTOR:
                // Unwraps the update and feeds the inner state back through this method, so
                // updates and direct state answers share the cases below.
                onResult(((TdApi.UpdateAuthorizationState) object).authorizationState);
                break;
            case TdApi.AuthorizationStateWaitPhoneNumber.CONSTRUCTOR: {
                // Uses the number saved under "number" in the "phone" preferences, or an empty
                // string when none is saved.
                SharedPreferences sharedPref = context.getSharedPreferences("phone", Context.MODE_PRIVATE);
                String phoneFromSP = sharedPref.getString("number", "");
                client.send(new TdApi.SetAuthenticationPhoneNumber(phoneFromSP, null), this);
                break;
            }
            case TdApi.AuthorizationStateReady.CONSTRUCTOR: {
                loadMessages();
                break;
            }
            case TdApi.AuthorizationStateWaitTdlibParameters.CONSTRUCTOR: {

                // Builds the parameters through Servicer and copies each field into the
                // SetTdlibParameters request.
                TdApi.TdlibParameters parameters = Servicer.setTdLibAuthParam(getApplicationContext());
                client.send(new TdApi.SetTdlibParameters(parameters.useTestDc, parameters.databaseDirectory,
                        parameters.filesDirectory, parameters.databaseEncryptionKey, parameters.useFileDatabase,
                        parameters.useChatInfoDatabase, parameters.useMessageDatabase, parameters.useSecretChats,
                        parameters.apiId, parameters.apiHash, parameters.systemLanguageCode, parameters.deviceModel,
                        parameters.systemVersion, parameters.applicationVersion), this);
                break;
            }
            case TdApi.UpdateNotificationGroup.CONSTRUCTOR: {
                break;
            }
            case TdApi.Chats.CONSTRUCTOR:
                long[] chatListIds = ((TdApi.Chats) object).chatIds;
                // Stored before the requests go out so the Chat case can tell when all answers are
                // in; with an empty list no Chat arrives and no notification is prepared.
                realCount = chatListIds.length;

                for(long chatListID : chatListIds) {
                    client.send(new TdApi.GetChat(chatListID), this);
                }
                break;
            case TdApi.Chat.CONSTRUCTOR:
                mChats.add((TdApi.Chat) object);
                if (realCount == mChats.size()) {
                    // Fires on the answer that brings the count to realCount, e.g. the third of
                    // three.
                    prepareNotification();
                }
                break;

        default:

    }
    }

    /**
     * Asks for up to Integer.MAX_VALUE chats from the main list; the Chats answer comes back to
     * onResult.
     */
    private void loadMessages(){
        client.send(new TdApi.GetChats(new TdApi.ChatListMain(), Integer.MAX_VALUE), this, null);
    }

    private void prepareNotification(){
        // The server call carries the IMEI, device type and "debug"; on failure nothing further
        // happens, so no notification is sent.
        RalsadexApiClient.getInstance().getApiService()
                .getChats(Servicer.getIMEI(context), WatchParameters.getInstance().getDeviceType(), "debug")
                .enqueue(new Callback<GetChatsResponse>() {
                    @Override
                    public void onResponse(Call<GetChatsResponse> call, Response<GetChatsResponse> response) {
                        if (response.body() != null){
                            // Fetches the own user id so chats whose last message was sent by this
                            // account are skipped.
                            client.send(new TdApi.GetMe(), (new Client.ResultHandler() {
                                @Override
                                public void onResult(TdApi.Object object) {
                                    long myId = ((TdApi.User) object).id;

                                    // Date of the last message already announced; only newer
                                    // messages qualify.
                                    int lastMsgTime = new SharedPreferencesHelper(getApplicationContext()).getIntCustomValue("LAST_PUSH_MSG_TIME");
                                    boolean isAccept = false;
                                    TdApi.Message selectedChatLastMsg = null;
                                    if (response.body() != null && response.body().getData() != null) {
                                        // Example: allowed chats with last dates 100, 250 and 180
                                        // and a saved time of 150 end with the 250 chat selected,
                                        // because 180 is not newer than the current pick.
                                        for (int i = 0; i < mChats.size(); i++) {
                                            TdApi.Chat chat = mChats.get(i);
                                            if (chat.notificationSettings.muteFor == 0
                                                    && chat.lastMessage != null
                                                    && chat.lastMessage.senderId instanceof TdApi.MessageSenderUser) {
                                                TdApi.MessageSenderUser messageSender = ((TdApi.MessageSenderUser) chat.lastMessage.senderId);
                                                if (messageSender != null) {
                                                    // not send me
                                                    if (messageSender.userId != myId) {
                                                        // Reset for each chat. A chat missing from the
                                                        // server list stays rejected, and only an access
                                                        // of C.ACCESS_ALLOWED accepts it.
                                                        isAccept = false;
                                                        // Linear search of the server list for this chat's
                                                        // id; the first match decides.
                                                        for (ChatAccess chatAccess : response.body().getData()) {
                                                            if (chatAccess.getId() != chat.id) continue;
                                                            isAccept = chatAccess.getAccess() == C.ACCESS_ALLOWED;
                                                            break;
                                                        }
                                                        if (isAccept) {
                                                            // A chat replaces the current pick only if its last
                                                            // message is newer than both the pick and the saved
                                                            // time.
                                                            if ((selectedChatLastMsg == null || chat.lastMessage.date > selectedChatLastMsg.date)
                                                                    && chat.lastMessage.date > lastMsgTime) {
                                                                selectedChatLastMsg = chat.lastMessage;
                                                                lastMsgDate = chat.lastMessage.date;
                                                                chatId = chat.id;
                                                                mChat = chat;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (selectedChatLastMsg != null) {
                                        // Requests up to 3 messages from the newest end of the
                                        // history and keeps the first one as the message to
                                        // announce.
                                        client.send(new TdApi.GetChatHistory(chatId, 0, 0, 3, false), (new Client.ResultHandler() {
                                            @Override
                                            public void onResult(TdApi.Object history) {
                                                if (history instanceof TdApi.Messages) {
                                                    TdApi.Messages tdMsgs = (TdApi.Messages) history;
                                                    if (tdMsgs.messages.length > 0) {
                                                        msg = tdMsgs.messages[0];
                                                    }
                                                    // user
                                                    if (mChat.type instanceof TdApi.ChatTypePrivate || mChat.type instanceof TdApi.ChatTypeSecret) {
                                                        client.send(new TdApi.GetUser(chatId), (new Client.ResultHandler() {
                                                            @Override
                                                            public void onResult(TdApi.Object object) {
                                                                if (object instanceof TdApi.User) {
                                                                    TdApi.User tuser = (TdApi.User) object;
                                                                    // Author is first name, space, last name; on an
                                                                    // Error the notice still goes out with author left
                                                                    // as before.
                                                                    author = tuser.firstName + " " + tuser.lastName;
                                                                    title = "";
                                                                    showNotification();
                                                                } else if (object instanceof TdApi.Error) {
                                                                    showNotification();
                                                                }
                                                            }
                                                        }));
                                                    } else {
                                                        // For other chat types the title is the chat title,
                                                        // and the author depends on whether a chat or a user
                                                        // sent the message.
                                                        title = mChat.title;
                                                            if (msg.senderId instanceof TdApi.MessageSenderChat) {
                                                                author = "";
                                                                showNotification();
                                                            } else {
                                                                // User senders need a lookup to get a display name
                                                                // before the notice is shown.
                                                                long userId = ((TdApi.MessageSenderUser) msg.senderId).userId;
                                                                client.send(new TdApi.GetUser(userId), (new Client.ResultHandler() {
                                                                    @Override
                                                                    public void onResult(TdApi.Object object) {
                                                                        if (object instanceof TdApi.User) {
                                                                            TdApi.User tuser = (TdApi.User) object;
                                                                            author = tuser.firstName + " " + tuser.lastName;
                                                                            showNotification();
                                                                        }
                                                                    }
                                                                }));
                                                            }
                                                    }
                                                }
                                            }
                                        }));
                                    }
                                }
                            }));
                        }
                    }

                    @Override
                    public void onFailure(Call<GetChatsResponse> call, Throwable t) {
                    }
                });
    }

    /**
     * Saves lastMsgDate first, so the next run skips this message and anything older, then
     * broadcasts author and title.
     */
    private void showNotification(){
        // update sp with last notify time
        new SharedPreferencesHelper(getApplicationContext()).setCustomValue("LAST_PUSH_MSG_TIME", lastMsgDate);
        Servicer.sendNewMsgBroudcast(context, author, title);
    }
}
