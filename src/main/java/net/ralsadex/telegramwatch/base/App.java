/*
 * Sets up process-wide state when the application starts: a TDLib client, the chat list and
 * forwarding helpers kept in static fields, removal of files whose paths were saved in
 * preferences, and scheduling of the periodic push worker. Other classes read and replace these
 * statics directly, so they live as long as the process. As a MyClient.Callback, onResult passes
 * every object it receives to the handler most recently registered through updateHandler.
 */
package net.ralsadex.telegramwatch.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.ralsadex.telegramwatch.elariapi.pojo.ChatAccess;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.utils.ChatsList;
import net.ralsadex.telegramwatch.utils.ForwardMessageHelper;
import net.ralsadex.telegramwatch.utils.C;
import net.ralsadex.telegramwatch.utils.MyClient;
import net.ralsadex.telegramwatch.utils.PushWorker;
import net.ralsadex.telegramwatch.utils.Servicer;
import net.ralsadex.telegramwatch.utils.SharedPreferencesHelper;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class App extends MultiDexApplication  implements MyClient.Callback, Configuration.Provider {

    public final static String THEME_NAME = "THEME_NAME";
    /**
     * Used both as the preferences file name and as the key prefix: the count is stored under
     * CASH_FILES and each path under CASH_FILES followed by its 1-based index.
     */
    public final static String CASH_FILES = "CASH_FILES";
    public static ArrayList<Chat> tmpChatList = new ArrayList<>();
    public static List<ChatAccess> accessList;
    public static ArrayList<Chat> watchNowList = new ArrayList<>();
    public static ArrayList<Chat> recommendedList = new ArrayList<>();
    /**
     * Replaced by createClient; readers such as the push service fetch it each time they use it,
     * so they pick up the new client.
     */
    public static Client client;
    public static ForwardMessageHelper forwardMessageHelper;
    public static ArrayList<String> filesDuringWork = new ArrayList<>();


    public static ChatsList chatsList;
    /**
     * Null until updateHandler is called; while it is null, onResult drops what it receives.
     */
    public static Client.ResultHandler updateHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        client = MyClient.getClient(this);
        chatsList = ChatsList.getInstance();
        forwardMessageHelper = ForwardMessageHelper.getInstance();
        SharedPreferences pref = getSharedPreferences(CASH_FILES, 0);
        // The stored count bounds the loop, and any slot from 1 to the count that holds no path
        // reads as an empty string and is skipped.
        int files = pref.getInt(CASH_FILES, 0);
        Log.i(CASH_FILES,"files "+files);
        if (files!=0) {
            for (int i = 1; i<=files ; i++)  {
                String path = pref.getString(CASH_FILES+i,"");
                if (!path.isEmpty()) {
                    if (path.startsWith("file:///"))
                            path = path.replace(("file://"), "");
                    File file = new File(path);
                    Log.i(CASH_FILES,"file is exists? "+file.exists()+" "+file.getPath()) ;
                    if (!file.delete()) {
                        Log.i(CASH_FILES,"failed to delete "+file.getPath());
                        Servicer.delete(this, file);
                    }
                    Servicer.delete(this, file);
                    pref.edit().remove(CASH_FILES+i).apply();
                }
            }
            // Resetting the count to 0 after the slots are cleared means the next start finds
            // nothing to delete until new paths are recorded.
            pref.edit().putInt(CASH_FILES, 0).apply();
        }
        // Runs on every start, so the schedule is reapplied from the stored settings each time the
        // process starts.
        startMsgWorker(getApplicationContext());
    }

    public static void updateHandler(Client.ResultHandler updateHandler) {
        App.updateHandler = updateHandler;
    }

    public void createClient() {
        client = MyClient.createNewClient(this);
    }



    /**
     * Schedules PushWorker at the stored notification period, or stops it when notifications are
     * off or the period is 0 ("never").
     */
    public static void startMsgWorker(Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        SharedPreferencesHelper preferences = new SharedPreferencesHelper(context);
        // With nothing stored, the period is 15 minutes and notifications count as on; WorkManager
        // raises periods shorter than 15 minutes to its minimum.
        int minutes = preferences.getIntCustomValue(C.NOTIFICATION_PERIOD_TIME, 15);
        if (!preferences.getBooleanCustomValue(C.IS_NEED_NOTIFY, true) || minutes == 0) {
            Servicer.StopMsgWorker();
            return;
        }
        // REPLACE cancels existing unique work of this name and enqueues the new request, so
        // calling this again after a settings change swaps in the new period instead of keeping
        // the old one.
        workManager.enqueueUniquePeriodicWork(C.PUSH_WORKER_TAG, ExistingPeriodicWorkPolicy.REPLACE,
                new PeriodicWorkRequest.Builder(PushWorker.class, minutes, TimeUnit.MINUTES).addTag(C.PUSH_WORKER_TAG).build());
    }

    /** WorkManager starts on demand with this configuration. */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    public void onResult(TdApi.Object object) {
        if(updateHandler != null) {
            updateHandler.onResult(object);
        }
    }

    /**
     * Linear search matching by the id of the object getChat returns, not by Chat identity, so two
     * distinct Chat wrappers for the same chat count as equal; an empty list gives false.
     */
    public static Boolean contains(ArrayList<Chat> chatList, Chat chat) {
        for (Chat curchat : chatList) {
            if (curchat.getChat().id == chat.getChat().id)
                return true;
        }

        return false;

    }

}
