/*
 * Tests the main screen's pages after a login under Robolectric: chats, contacts, the interesting
 * list and settings, with TDLib answered by StandIn and the parent backend driven through
 * backend.decide. Each test first sets the parent's access answers and data, logs in through
 * logInIntent, then pages the ViewPager and finds rows by scrolling each list position into view
 * and matching a label. Theme changes and log out schedule a relaunch alarm, which the
 * RelaunchAlarm shadow turns into an exception so that relaunch can catch it and return the
 * intent. Notification settings are checked through the state and interval of the unique periodic
 * work in WorkManager.
 */
package net.ralsadex.telegramwatch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.ralsadex.telegramwatch.AppTestCase;
import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.elariapi.RalsadexApiClient;
import net.ralsadex.telegramwatch.elariapi.pojo.ChatAccess;
import net.ralsadex.telegramwatch.elariapi.pojo.channels.Item;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.ui.dialogs.AboutAppDialog;
import net.ralsadex.telegramwatch.ui.dialogs.AddContactDialog;
import net.ralsadex.telegramwatch.ui.dialogs.AproveExitDialog;
import net.ralsadex.telegramwatch.ui.dialogs.ChangeNotificationPeriodDialog;
import net.ralsadex.telegramwatch.ui.dialogs.ChangeThemeDialog;
import net.ralsadex.telegramwatch.ui.dialogs.ExitDialog;
import net.ralsadex.telegramwatch.ui.dialogs.SendLinkGroupRequestDialog;
import net.ralsadex.telegramwatch.utils.C;
import net.ralsadex.telegramwatch.utils.Servicer;
import net.ralsadex.telegramwatch.utils.SharedPreferencesHelper;

import org.drinkless.tdlib.StandIn;
import org.drinkless.tdlib.TdApi;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = MainScreenTest.RelaunchAlarm.class)
public class MainScreenTest extends AppTestCase {
    private static final String MIA = "+1 555 010 0001";
    private static final String ANNA = "+1 555 010 0002";
    /**
     * Chat and user ids that StandIn and the backend know. The tests compare them with CHAT_ID
     * extras and chat ids.
     */
    private static final long MUM = 100002, DAD = 100003, SAM = 100005, FAMILY = -501, CODERS = -1000000000702L;

    /**
     * The alarm service as the theme change and the log out meet it: it keeps their relaunch
     * alarm, then ends the task there, where the app ends its process (System.exit), which
     * would end the tests' JVM.
     */
    @Implements(AlarmManager.class)
    public static class RelaunchAlarm extends ShadowAlarmManager {
        @Implementation
        @Override
        protected void set(int type, long triggerAtTime, PendingIntent operation) {
            // The alarm is recorded first, so getNextScheduledAlarm can still read it after the
            // throw.
            super.set(type, triggerAtTime, operation);
            // Throwing here unwinds the caller past the code that follows scheduling the alarm.
            // That code never runs, and relaunch catches the exception.
            throw new RelaunchScheduled();
        }
    }

    static class RelaunchScheduled extends RuntimeException {
    }

    /** The phone book: Sam and Mum have accounts, the milkman has none. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, but every row holds exactly two values, a
            // name then a number. MatrixCursor.addRow throws unless the projection has two
            // columns. The uri, selection and order are ignored.
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[]{"Sam Rivers", "+1 555 010 0005"});
            rows.addRow(new Object[]{"Mum", ANNA});
            rows.addRow(new Object[]{"Dad", "+1 555 010 0003"});
            rows.addRow(new Object[]{"Milkman", "+1 555 010 0077"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // Writes are refused: no type is given, nothing is inserted, and delete and update
            // report zero rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Logs Mia in by number and code, as the splash does, and opens the main screen it starts. */
    private MainChatsActivity logIn() {
        return open(MainChatsActivity.class, logInIntent(MIA));
    }

    private void decide(long chatId, int access) {
        // Decisions are keyed by the device id from Servicer.getIMEI, the same id the contacts
        // test later queries the parent list with. Access 2 is what the tests use for chats shown
        // unlocked, and 1 for locked ones.
        backend.decide(Servicer.getIMEI(app), chatId, access);
    }

    private static RecyclerView page(MainChatsActivity main, int page, int list) {
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(page);
        // Idling the main looper for 100 ms lets the newly selected page build its views before
        // the list is looked up on the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main.findViewById(list);
    }

    /** The row at a list position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling for 20 ms lets RecyclerView bind the row. A position still not
        // laid out gives no holder, and so null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The list's row whose text view shows the text, or null. */
    private static View row(RecyclerView list, int textView, String text) {
        // Every position is scrolled to in turn, so rows off screen are bound and checked too. The
        // adapter is read again on each pass and may be null before the list is set up.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView label = row == null ? null : row.findViewById(textView);
            // isShown skips labels that are hidden in their row. contentEquals compares against
            // the label's CharSequence without converting it to a String. The first match wins.
            if (label != null && label.isShown() && text.contentEquals(label.getText())) {
                return row;
            }
        }
        return null;
    }

    /** Waits for the list's row that shows the text, with its lock view shown or gone as given. */
    private static View waitForRow(RecyclerView list, int textView, String text, int lock, int lockVisibility) {
        // A one-slot array lets the lambda hand the found row back out, because a lambda can only
        // use effectively final locals.
        View[] row = new View[1];
        // The row is looked up again on each poll, so a row rebound to other data is found afresh,
        // and the lock visibility is read from that same row.
        waitFor(() -> (row[0] = row(list, textView, text)) != null && row[0].findViewById(lock).getVisibility() == lockVisibility);
        return row[0];
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static TdApi.Object ask(TdApi.Function function) {
        TdApi.Object[] answer = new TdApi.Object[1];
        // The callback fills the slot on whichever thread answers. The wait polls until the slot
        // holds an answer, which may be a TdApi.Error.
        App.client.send(function, object -> answer[0] = object);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Runs the UI thread up to the relaunch alarm; returns the intent it would start. */
    private Intent relaunch() {
        try {
            // The condition never holds. The wait only ends early when the RelaunchScheduled
            // thrown from the alarm shadow propagates out of the work it runs.
            waitFor(() -> false);
        } catch (RelaunchScheduled scheduled) {
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC, alarm.type);
            // The saved intent of the alarm's PendingIntent is the activity the relaunch would
            // start.
            return shadowOf(alarm.operation).getSavedIntent();
        }
        // Reaching this line means the wait ended without the relaunch alarm ever being set.
        throw new AssertionError();
    }

    @Test
    public void chatsPageShowsAllowedChatsAndOpensThem() {
        decide(FAMILY, 2);
        decide(MUM, 1);
        MainChatsActivity main = logIn();
        RecyclerView chats = main.findViewById(R.id.rvChats);
        View family = waitForRow(chats, R.id.user_name, "Parker Family", R.id.lock_chat_icon, View.GONE);
        assertEquals("I'll bring a cake! 🎂", text(family, R.id.text_message));
        assertEquals("1", text(family, R.id.countOfUnreadMessage));
        family.performClick();
        // The chat row's click must start ChatActivity with the chat's id in CHAT_ID. The default
        // of 0 matches no chat.
        assertEquals(FAMILY, nextStarted(ChatActivity.class).getLongExtra("CHAT_ID", 0));
    }

    @Test
    public void chatsTheParentHasNotAllowedAreLockedAndDoNotOpen() {
        decide(MUM, 1);
        MainChatsActivity main = logIn();
        RecyclerView chats = main.findViewById(R.id.rvChats);
        // waiting (0) and denied (1) look alike
        for (String title : new String[]{"Mum", "Dad"}) {
            View row = waitForRow(chats, R.id.user_name, title, R.id.lock_chat_icon, View.VISIBLE);
            assertEquals("", text(row, R.id.text_message));
            row.performClick();
            // No activity is queued after the click on a locked row.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        // Only MUM was given a decision, and it ends up first in the blocked list.
        assertEquals(MUM, MainChatsActivity.blockChatList.get(0).getChat().id);
    }

    @Test
    public void messageArrivingWhileTheChatsPageShowsReachesItsRow() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        decide(FAMILY, 2);
        MainChatsActivity main = logIn();
        RecyclerView chats = main.findViewById(R.id.rvChats);
        waitForRow(chats, R.id.user_name, "Parker Family", R.id.lock_chat_icon, View.GONE);
        RecyclerView contacts = page(main, 2, R.id.contacts_recycler_view);
        // four header rows, then Sam, Mum and Dad from the phone book and Granny from TDLib's contacts
        waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getItemCount() == 8);
        for (String text : new String[]{"On my way", "Bring bread", "Dinner at 7"}) {
            StandIn.sendTextMessage(ANNA, FAMILY, text);
        }
        page(main, 0, R.id.rvChats);
        waitFor(() -> {
            View family = row(chats, R.id.user_name, "Parker Family");
            // The row showed 1 unread before, and the three sent messages make it 4. The latest
            // text must be the last one sent.
            return family != null && "Dinner at 7".equals(text(family, R.id.text_message)) && "4".equals(text(family, R.id.countOfUnreadMessage));
        });
        // the contacts page, reloaded with each update, ends with each contact once
        settle(2000);
        page(main, 2, R.id.contacts_recycler_view);
        assertEquals(8, contacts.getAdapter().getItemCount());
    }

    @Test
    public void pendingForwardIsSentToTheTappedChat() {
        decide(FAMILY, 2);
        long message = StandIn.sendTextMessage(ANNA, 100001, "Pick you up at 5");
        MainChatsActivity main = logIn();
        // The pending forward is set up after login and before the tap. The click on an allowed
        // chat reads these fields to send the message there.
        App.forwardMessageHelper.canBeForward = true;
        App.forwardMessageHelper.chatId = MUM;
        App.forwardMessageHelper.forwardMessageId = message;
        waitForRow(main.findViewById(R.id.rvChats), R.id.user_name, "Parker Family", R.id.lock_chat_icon, View.GONE).performClick();
        nextStarted(ChatActivity.class);
        waitFor(() -> {
            TdApi.Message last = ((TdApi.Chat) ask(new TdApi.GetChat(FAMILY))).lastMessage;
            // Success means FAMILY's last message carries forward info and the original text.
            // Afterwards the helper must be cleared so the message is not forwarded again.
            return last.forwardInfo != null && "Pick you up at 5".equals(((TdApi.MessageText) last.content).text.text);
        });
        assertFalse(App.forwardMessageHelper.canBeForward);
    }

    @Test
    public void contactsPageImportsThePhoneBookAndAsksTheParent() throws Exception {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        decide(MUM, 2);
        decide(DAD, 1);
        MainChatsActivity main = logIn();
        RecyclerView contacts = page(main, 2, R.id.contacts_recycler_view);
        // once the parent's list is in: Mum allowed, Sam waiting, Dad denied
        waitForRow(contacts, R.id.name_of_button, "Mum", R.id.locked_status_icon, View.GONE);
        waitForRow(contacts, R.id.name_of_button, "Sam Rivers", R.id.locked_status_icon, View.VISIBLE);
        // A denied contact and a contact with no account are both left out of the list entirely.
        assertNull(row(contacts, R.id.name_of_button, "Dad"));
        assertNull(row(contacts, R.id.name_of_button, "Milkman"));

        // found again, as the scroll through the list may have bound Sam's row to another entry
        row(contacts, R.id.name_of_button, "Sam Rivers").performClick();
        Dialog request = ShadowDialog.getLatestDialog();
        assertTrue(request instanceof AddContactDialog);
        request.findViewById(R.id.send_request).performClick();
        waitFor(() -> app.getString(R.string.approve_groupe_toast).equals(ShadowToast.getTextOfLatestToast()));
        List<ChatAccess> parentList = RalsadexApiClient.getInstance().getApiService()
                .getChats(Servicer.getIMEI(app), WatchParameters.getInstance().getDeviceType(), "debug").execute().body().getData();
        boolean asked = false;
        for (ChatAccess access : parentList) {
            // The OR keeps the flag set once any entry is SAM in the waiting state.
            asked |= access.getId() == SAM && access.getAccess() == C.ACCESS_WAIT;
        }
        assertTrue(asked);
    }

    @Test
    public void allowedContactWithoutChatGetsOneAndOpensIt() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        decide(SAM, 2);
        MainChatsActivity main = logIn();
        RecyclerView contacts = page(main, 2, R.id.contacts_recycler_view);
        waitForRow(contacts, R.id.name_of_button, "Sam Rivers", R.id.locked_status_icon, View.GONE).performClick();
        assertEquals(SAM, nextStarted(ChatActivity.class).getLongExtra("CHAT_ID", 0));
        // Opening the allowed contact creates a chat, and that chat goes to the front of the app's
        // chat list.
        assertEquals(SAM, App.chatsList.getChatList().get(0).getChat().id);
    }

    @Test
    public void interestingPageListsRecommendedAndWatchNowChats() {
        Item science = new Item();
        science.setName("kidsciencenews");
        Item coders = new Item();
        coders.setName("youngcoders");
        // The backend recommends two channels, but only CODERS has an access decision. That makes
        // one recommendation and one chat to watch now.
        backend.setChannels(Arrays.asList(science, coders));
        decide(CODERS, 2);
        MainChatsActivity main = logIn();
        RecyclerView interesting = page(main, 0, R.id.recyclerview_chats);
        // the chats and the recommendations arrive in either order
        waitFor(() -> interesting.getAdapter().getItemCount() == 4 && row(interesting, 3) != null
                && "Young Coders Club".equals(text(row(interesting, 3), R.id.user_name)));
        // Rows 0 and 2 are section markers. Row 1 is the channel that is only recommended, and row
        // 3 is the allowed one.
        assertEquals(app.getString(R.string.ask_parents), text(row(interesting, 0), R.id.interesting_marker));
        assertEquals("Kids Science News", text(row(interesting, 1), R.id.user_name));
        assertEquals(app.getString(R.string.watch_now), text(row(interesting, 2), R.id.interesting_marker));

        row(interesting, 3).findViewById(R.id.parent_root).performClick();
        assertEquals(CODERS, nextStarted(ChatActivity.class).getLongExtra("CHAT_ID", 0));
        row(interesting, 1).findViewById(R.id.parent_root).performClick();
        // A channel with no access decision opens a request dialog instead of the chat.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SendLinkGroupRequestDialog);
    }

    @Test
    public void interestingScreenOpensAWatchNowChatAndListsItOnce() {
        Item coders = new Item();
        coders.setName("youngcoders");
        backend.setChannels(Arrays.asList(coders));
        decide(CODERS, 2);
        logIn();
        // Waits for both lists to be filled before the screen opens, so the screen starts with the
        // chat and its recommendation present.
        waitFor(() -> App.recommendedList.size() == 1 && App.chatsList.getChatList().stream().anyMatch(chat -> chat.getChat().id == CODERS));
        InterestingActivity interesting = open(InterestingActivity.class, new Intent(app, InterestingActivity.class));
        RecyclerView chats = interesting.findViewById(R.id.recyclerview_chats);
        row(chats, R.id.user_name, "Young Coders Club").findViewById(R.id.parent_root).performClick();
        assertEquals(CODERS, nextStarted(ChatActivity.class).getLongExtra("CHAT_ID", 0));
        // the join has answered
        settle(500);
        // The joined chat must appear once, not once from the join and again from the
        // recommendation.
        assertEquals(1, App.chatsList.getChatList().stream().filter(chat -> chat.getChat().id == CODERS).count());
    }

    private static View setting(MainChatsActivity main, int position) {
        // Settings positions used by the tests are 0 profile photo, 1 theme, 2 notification
        // period, 3 about and 4 exit.
        return row(page(main, 3, R.id.recycler_for_button), position).findViewById(R.id.item);
    }

    @Test
    public void settingsPageOpensEachSetting() {
        MainChatsActivity main = logIn();
        setting(main, 0).performClick();
        nextStarted(ChangeProfilePhotoActivity.class);
        Class<?>[] dialogs = {ChangeThemeDialog.class, ChangeNotificationPeriodDialog.class, AboutAppDialog.class, ExitDialog.class};
        for (int i = 0; i < dialogs.length; i++) {
            setting(main, i + 1).performClick();
            Dialog shown = ShadowDialog.getLatestDialog();
            assertEquals(dialogs[i], shown.getClass());
            assertTrue(shown.isShowing());
            // Each dialog is dismissed before the next setting is clicked, so the next
            // getLatestDialog cannot return a dialog that is still open.
            shown.dismiss();
        }
    }

    @Test
    public void darkThemeIsStoredAndTheRelaunchedSplashTakesIt() {
        MainChatsActivity main = logIn();
        setting(main, 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dark_theme).performClick();
        // The choice is stored before the relaunch runs, so the new splash can read it.
        assertEquals("DARK", app.getSharedPreferences("THEME_MODE", 0).getString("THEME_MODE", ""));
        Intent relaunch = relaunch();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
        SplashActivity splash = open(SplashActivity.class, relaunch);
        assertEquals(app.getColor(R.color.main_background_dark),
                ((ColorDrawable) splash.findViewById(android.R.id.content).getBackground()).getColor());
    }

    private WorkInfo.State worker() throws Exception {
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(C.PUSH_WORKER_TAG).get();
        // Null when no unique work exists under the tag. Otherwise this is the state of the first
        // entry.
        return work.isEmpty() ? null : work.get(0).getState();
    }

    private long workerPeriodMinutes() throws Exception {
        WorkInfo work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(C.PUSH_WORKER_TAG).get().get(0);
        // Reads the WorkSpec's interval directly from WorkManager's database on a pool thread and
        // blocks until it returns. Milliseconds are turned into minutes, so 1,800,000 gives 30.
        return CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao()
                .getWorkSpec(work.getId().toString()).intervalDuration / 60000).get();
    }

    @Test
    public void notificationPeriodIsStoredAndSchedulesTheWorker() throws Exception {
        MainChatsActivity main = logIn();
        setting(main, 2).performClick();
        Dialog period = ShadowDialog.getLatestDialog();
        SharedPreferencesHelper preferences = new SharedPreferencesHelper(app);

        period.findViewById(R.id.min_30).performClick();
        // The 15 passed in is only the default if nothing is stored, so reading 30 shows the click
        // saved the value.
        assertEquals(30, preferences.getIntCustomValue(C.NOTIFICATION_PERIOD_TIME, 15));
        assertFalse(worker().isFinished());
        assertEquals(30, workerPeriodMinutes());

        period.findViewById(R.id.min_never).performClick();
        assertEquals(0, preferences.getIntCustomValue(C.NOTIFICATION_PERIOD_TIME, 15));
        // Picking never stores 0 and cancels the periodic work.
        assertEquals(WorkInfo.State.CANCELLED, worker());

        // with notifications switched off a period does not start it again
        period.findViewById(R.id.btn_notification).performClick();
        assertFalse(preferences.getBooleanCustomValue(C.IS_NEED_NOTIFY, true));
        period.findViewById(R.id.min_60).performClick();
        assertEquals(60, preferences.getIntCustomValue(C.NOTIFICATION_PERIOD_TIME, 15));
        // The period is saved even while notifications are off, but the work stays cancelled.
        assertEquals(WorkInfo.State.CANCELLED, worker());
    }

    @Test
    public void notificationSwitchStopsAndStartsTheWorkerAtOnce() throws Exception {
        MainChatsActivity main = logIn();
        // Login has already scheduled the work before the settings are opened.
        assertFalse(worker().isFinished());
        setting(main, 2).performClick();
        View notificationSwitch = ShadowDialog.getLatestDialog().findViewById(R.id.btn_notification);
        notificationSwitch.performClick();
        assertEquals(WorkInfo.State.CANCELLED, worker());
        notificationSwitch.performClick();
        assertFalse(worker().isFinished());
    }

    @Test
    public void exitLogsOutAndRelaunchesTheSplashAtTheLogin() throws Exception {
        MainChatsActivity main = logIn();
        // Captured before log out. assertSame later shows that no new code was requested for MIA.
        String code = StandIn.lastCode(MIA);
        setting(main, 4).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The dialog fills in the profile name asynchronously, so the test waits for it before
        // pressing exit.
        waitFor(() -> "Mia Parker".equals(text(exit.getWindow().getDecorView(), R.id.profileName)));
        exit.findViewById(R.id.exitButton).performClick();
        Dialog approve = ShadowDialog.getLatestDialog();
        assertTrue(approve instanceof AproveExitDialog);
        approve.findViewById(R.id.btn_yes).performClick();
        Intent relaunch = relaunch();
        // The default "?" tells an emptied value apart from a missing entry.
        assertEquals("", app.getSharedPreferences(SplashActivity.PHONE_NUMBER_KEY, 0).getString(SplashActivity.PHONE_NUMBER, "?"));
        assertEquals(WorkInfo.State.CANCELLED, worker());
        // the session stays closed: no screen answers it with a new client and the number again
        waitFor(() -> ask(new TdApi.GetAuthorizationState()) instanceof TdApi.AuthorizationStateClosed);
        assertSame(code, StandIn.lastCode(MIA));

        // a new process (no screen of this one, a new client) starts over: the intro, then the
        // login asks for the number.
        shadowOf(app).clearNextStartedActivities();
        App.updateHandler(null);
        app.createClient();
        SplashActivity splash = open(SplashActivity.class, relaunch);
        // A fresh start shows the intro first. The number field on the splash then leads to the
        // code screen again.
        nextStarted(HelloActivity.class);
        ((EditText) splash.findViewById(R.id.editTextNumber)).setText(MIA);
        splash.findViewById(R.id.buttonEnter).performClick();
        nextStarted(CheckCodeActivity.class);
    }
}
