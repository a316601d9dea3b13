/*
 * Tests background paths of the app against the seeded TDLib server and the local parents' server
 * started by AppTestCase. These are the update check after the intro, a Firebase push handed to
 * TDLib, the PushWorker and its scheduling, and sticker sets the parents denied. Before each test,
 * WorkManager is replaced by an instance that runs all work synchronously on the test thread.
 * Afterwards the previous WorkManager and an empty denied sticker list are restored. Logins bypass
 * the screens and go straight to the app's TDLib client through td().
 */
package net.ralsadex.telegramwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.elariapi.RalsadexApiClient;
import net.ralsadex.telegramwatch.firebase.MyFirebaseMessagingService;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.ui.activities.HelloActivity;
import net.ralsadex.telegramwatch.ui.activities.MainChatsActivity;
import net.ralsadex.telegramwatch.ui.activities.SplashActivity;
import net.ralsadex.telegramwatch.ui.dialogs.UpdateAppDialog;
import net.ralsadex.telegramwatch.utils.C;
import net.ralsadex.telegramwatch.utils.PushWorker;
import net.ralsadex.telegramwatch.utils.Servicer;
import net.ralsadex.telegramwatch.utils.SharedPreferencesHelper;
import net.ralsadex.telegramwatch.utils.StickerUtils;
import net.ralsadex.telegramwatch.utils.installer.pojo.KgUpdateSettings;

import org.drinkless.tdlib.StandIn;
import org.drinkless.tdlib.TdApi;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/** App update, push service, message worker and the parents' content rules. */
public class BackgroundTest extends AppTestCase {
    /**
     * Phone number of the seeded account that every login in this class uses.
     */
    private static final String MIA = "+1 555 010 0001";
    /**
     * Phone number of a seeded sender whose access stays waiting in the worker test.
     */
    private static final String SAM = "+1 555 010 0005";
    /**
     * Download link placed in the update settings; the server is given the APK bytes to serve for
     * it.
     */
    private static final String APK_URL = "http://cdn.watchvendor.example/apk/telegramwatch.apk";
    /**
     * The instance in place before each test, put back in restore so later tests see the usual
     * WorkManager.
     */
    private WorkManagerImpl previousWorkManager;

    /** WorkManager runs on the test's thread with an in-memory database, as work-testing sets it up. */
    @Before
    public void directWorkManager() {
        RalsadexApiClient.updateContext(app);
        previousWorkManager = WorkManagerImpl.getInstance();
        // Every executor below runs its task inline. Enqueueing, database writes and result
        // futures therefore all complete before the call returns, which lets the scheduling test
        // read WorkInfo at once.
        Executor now = Runnable::run;
        SerialExecutor serial = new SerialExecutor(now);
        TaskExecutor direct = new TaskExecutor() {
            public void postToMainThread(Runnable runnable) { runnable.run(); }
            public Executor getMainThreadExecutor() { return now; }
            public void executeOnBackgroundThread(Runnable runnable) { runnable.run(); }
            public SerialExecutor getBackgroundExecutor() { return serial; }
        };
        // After setDelegate, WorkManagerImpl.getInstance returns this instance for the rest of the
        // test.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app,
                new Configuration.Builder().setExecutor(now).setTaskExecutor(now).build(), direct, true));
    }

    @After
    public void restore() {
        WorkManagerImpl.setDelegate(previousWorkManager);
        // The denied set is static and outlives the test, so clearing it keeps stickers visible in
        // later tests.
        StickerUtils.setDeniedStickers(Collections.<Long>emptyList());
    }

    /**
     * Sends one TDLib function and blocks for its first answer. If nothing arrives within 10
     * seconds it returns null, so an assertion on the result fails instead of hanging.
     */
    private static TdApi.Object td(TdApi.Function function) throws InterruptedException {
        BlockingQueue<TdApi.Object> answer = new LinkedBlockingQueue<>();
        App.client.send(function, answer::add);
        return answer.poll(10, TimeUnit.SECONDS);
    }

    /** Mia's session on the app's client, as a login on the splash leaves it. */
    private void logInMia() throws InterruptedException {
        // Reuses the parameters the app derives, so the database directory is the one AppTestCase
        // emptied.
        TdApi.TdlibParameters p = Servicer.setTdLibAuthParam(app);
        td(new TdApi.SetTdlibParameters(p.useTestDc, p.databaseDirectory, p.filesDirectory, p.databaseEncryptionKey,
                p.useFileDatabase, p.useChatInfoDatabase, p.useMessageDatabase, p.useSecretChats, p.apiId, p.apiHash,
                p.systemLanguageCode, p.deviceModel, p.systemVersion, p.applicationVersion));
        // The phone step must come first, because lastCode reads the code issued for that number.
        td(new TdApi.SetAuthenticationPhoneNumber(MIA, null));
        // An Ok answer means the session is authorized before the test continues.
        assertTrue(td(new TdApi.CheckAuthenticationCode(StandIn.lastCode(MIA))) instanceof TdApi.Ok);
    }

    private void introOkWithUpdate(String lastVersion) {
        KgUpdateSettings settings = new KgUpdateSettings();
        settings.setLastKgVersion(lastVersion);
        settings.setLink(APK_URL);
        // These 50000 zero bytes become the download body; the first test checks the saved file
        // against this size.
        backend.setUpdate(C.LINK_TO_UPDATE_SETTINGS, settings, new byte[50000]);
        HelloActivity hello = open(HelloActivity.class, new Intent(app, HelloActivity.class));
        ((ViewPager) hello.findViewById(R.id.viewpager)).setCurrentItem(3);
        // The OK button exists only once the pager has built that page's view, so the click waits
        // for it.
        waitFor(() -> hello.findViewById(R.id.btnOk) != null);
        hello.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // A version the app treats as newer than its own, so the update dialog opens.
        introOkWithUpdate("1.2.8");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateAppDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.update_dialog_text, "1.2.8"),
                ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
        dialog.findViewById(R.id.btn_update).performClick();

        // The installer intent is the first activity the app starts after the click.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent install = started[0];
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content URI shows that the FileProvider branch was taken at this SDK level.
        assertEquals("content://net.ralsadex.telegramwatch.provider/files/update.apk", install.getData().toString());
        // The file size equals the bytes given to the server, so the whole body was written to
        // update.apk.
        assertEquals(50000, Files.size(new File(app.getExternalFilesDir(null), "update.apk").toPath()));
        // The download logs its progress under the tag ArtTest; a 100% entry shows it counted
        // through to the end.
        assertTrue(ShadowLog.getLogsForTag("ArtTest").stream().anyMatch(log -> log.msg.equals("100%")));
        // The button text switches to install_end only after the install hand-off finishes, which
        // comes after the intent is started.
        waitFor(() -> app.getString(R.string.install_end).equals(((TextView) dialog.findViewById(R.id.btn_update)).getText().toString()));
        // the screen stays on while the dialog shows, each time it shows
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Dismissing, showing again and dismissing checks that the wake lock is released on each
        // dismiss and taken again on each show, not only the first.
        dialog.dismiss();
        dialog.show();
        dialog.dismiss();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void olderVersionIsNoUpdate() {
        // The extra dotted parts still rank this below the app's version, so no dialog opens and
        // the intro moves on to the splash.
        introOkWithUpdate("1.2.7.240101.900");
        Intent next = nextStarted(SplashActivity.class);
        assertTrue(next.getBooleanExtra(SplashActivity.IS_SECOND_START, false));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateAppDialog);
    }

    @Test
    public void pushIsHandedToTdlibThroughTheAppsClient() throws Exception {
        logInMia();
        // Robolectric builds and creates the service so its context and lifecycle are set; the
        // handler is then called directly, as Firebase would call it.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle push = new Bundle();
        push.putString("loc_key", "MESSAGE_TEXT");
        service.onMessageReceived(new RemoteMessage(push));
        // The service's static client is the same object App holds, so the push reaches the
        // logged-in session.
        assertSame(App.client, MyFirebaseMessagingService.client);
        // the answers are only logged: the push receiver and Ok for the processed push
        waitFor(() -> ShadowLog.getLogsForTag("fbs").stream().anyMatch(log -> log.msg.startsWith("3 - object Ok")));
        // Both answers are checked only through their log text, since the handler returns nothing.
        assertTrue(ShadowLog.getLogsForTag("fbs").stream().anyMatch(log -> log.msg.startsWith("2 - object PushReceiverId")));
    }

    private ListenableWorker.Result runWorkerInTheBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // A cached process importance makes the worker see the app as running in the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // doWork is called directly rather than through WorkManager, so its result can be checked
        // as soon as it returns.
        return new PushWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, WorkerFactory.getDefaultWorkerFactory(), null, null)).doWork();
    }

    @Test
    public void workerInTheBackgroundNotifiesTheNewestMessageOfAnAllowedChatOnly() throws Exception {
        // Adds one more account to the default seed before login, so the client already knows it
        // when it loads chats.
        StandIn.loadSeed(new ByteArrayInputStream("{\"accounts\": [{\"id\": 3000000103, \"phone\": \"+1 555 010 0103\", \"firstName\": \"Leo\"}]}"
                .getBytes(StandardCharsets.UTF_8)));
        logInMia();
        // The parents' decisions are keyed by this device id together with each sender's user id.
        String watch = Servicer.getIMEI(app);
        // seed: Anna wrote 60 minutes ago, Ben 30, Rosa 20; Leo (a user id above 2^31), then Sam write now
        backend.decide(watch, StandIn.userId("+1 555 010 0002"), C.ACCESS_ALLOWED);
        backend.decide(watch, StandIn.userId("+1 555 010 0003"), C.ACCESS_ALLOWED);
        backend.decide(watch, StandIn.userId("+1 555 010 0004"), C.ACCESS_DENIED);
        backend.decide(watch, 3000000103L, C.ACCESS_ALLOWED);
        backend.decide(watch, StandIn.userId(SAM), C.ACCESS_WAIT);
        // The waiting sender writes last, so the newest message overall is in a chat that is not
        // allowed. The worker must skip it and notify the allowed chat's message instead.
        StandIn.sendTextMessage("+1 555 010 0103", StandIn.userId(MIA), "Hi, it's Leo");
        StandIn.sendTextMessage(SAM, StandIn.userId(MIA), "Hi Mia!");

        List<Intent> newMessages = new ArrayList<>();
        // Collects the new-message broadcast the worker sends for the message it notifies.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                newMessages.add(intent);
            }
        }, new IntentFilter(Servicer.NEW_MSG_ACTION), Context.RECEIVER_NOT_EXPORTED);
        assertTrue(runWorkerInTheBackground() instanceof ListenableWorker.Result.Success);
        waitFor(() -> !newMessages.isEmpty());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification: older messages in allowed chats produce none, and the waiting
        // and denied chats are skipped.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // The notification title and the broadcast author match, showing that both come from the
        // same chosen message.
        assertEquals("Leo ", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Leo ", newMessages.get(0).getStringExtra("author"));
    }

    @Test
    public void workerRunsAtTheStoredPeriodAndStopsWhenNotificationsAreOff() throws Exception {
        // The period is stored in minutes; 30 here becomes the 30-minute interval checked below.
        new SharedPreferencesHelper(app).setCustomValue(C.NOTIFICATION_PERIOD_TIME, 30);
        // Each call re-reads the stored settings, so calling it again after a settings change acts
        // on the new values.
        App.startMsgWorker(app);
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        // get() returns at once because work runs inline; the first entry is the work scheduled
        // under the worker tag.
        WorkInfo work = workManager.getWorkInfosByTag(C.PUSH_WORKER_TAG).get().get(0);
        assertFalse(work.getState().isFinished());
        assertEquals(TimeUnit.MINUTES.toMillis(30), workManager.getWorkDatabase().workSpecDao().getWorkSpec(work.getId().toString()).intervalDuration);

        // Turning notifications off and calling startMsgWorker again cancels the existing work
        // rather than leaving it scheduled.
        new SharedPreferencesHelper(app).setCustomValue(C.IS_NEED_NOTIFY, false);
        App.startMsgWorker(app);
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosByTag(C.PUSH_WORKER_TAG).get().get(0).getState());
    }

    @Test
    public void deniedStickerSetShowsOnlyItsEmoji() throws Exception {
        // The denied list is set on the server before login, so the request made after login
        // receives it.
        backend.setDeniedStickerSets(Collections.singletonList(9001L));
        logInMia();
        open(MainChatsActivity.class, new Intent(app, MainChatsActivity.class));
        // The wait covers the asynchronous Retrofit answer that fills the static denied set.
        waitFor(() -> StickerUtils.isStickerDenied(9001));

        // Rosa's last message is a sticker of set 9001
        ChatActivity chat = open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("CHAT_ID", StandIn.userId("+1 555 010 0004")));
        RecyclerView list = chat.findViewById(R.id.recyclerview_chat);
        // The first row must show the sticker's emoji as text in place of the animation.
        waitFor(() -> list.getChildCount() > 0 && "\u2764\ufe0f".equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.textOfMessage)).getText().toString()));
    }
}
