package net.ralsadex.telegramwatch;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.elariapi.RalsadexApiClient;
import net.ralsadex.telegramwatch.ui.activities.CheckCodeActivity;
import net.ralsadex.telegramwatch.ui.activities.MainChatsActivity;
import net.ralsadex.telegramwatch.ui.activities.SplashActivity;
import net.ralsadex.telegramwatch.utils.Servicer;
import net.ralsadex.telegramwatch.utils.StickerUtils;

import org.drinkless.tdlib.StandIn;
import org.drinkless.tdlib.TdApi;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.ControlServer;

/**
 * Runs the app's own start (App, its TDLib client) on a freshly seeded messaging stand-in and a
 * running parents' server, and drives its screens: the UI thread and the clock run on while
 * background answers arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected App app;
    protected ControlServer backend;

    @Before
    public void startStandIns() throws Exception {
        StandIn.reset();
        StandIn.loadDefaultSeed();
        app = (App) RuntimeEnvironment.getApplication();
        // a new install: no screen, session or list of an earlier test stays, as in a new process
        App.updateHandler(null);
        SplashActivity.isOpenQR = false;
        App.accessList = null;
        App.chatsList.getChatList().clear();
        App.watchNowList.clear();
        App.filesDuringWork.clear();
        App.forwardMessageHelper.canBeForward = false;
        MainChatsActivity.blockChatList.clear();
        StickerUtils.getInstance().getStickerPacks().clear();
        StickerUtils.getInstance().getTrendingStickers().clear();
        StickerUtils.getInstance().getFavoriteStickers().clear();
        delete(new File(Servicer.setTdLibAuthParam(app).databaseDirectory));
        app.createClient();
        backend = ControlServer.start();
        RalsadexApiClient.updateContext(app);
    }

    @After
    public void stopStandIns() {
        backend.stop();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Runs the UI thread (and its clock) until the condition holds, for at most 10 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread (and its clock) for millis of real time, while background answers arrive. */
    protected static void settle(long millis) {
        long settled = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > settled);
    }

    /** Holds the stand-in's one answering thread until the latch is counted down. */
    protected static CountDownLatch holdTheStandIn() {
        CountDownLatch held = new CountDownLatch(1);
        App.client.send(new TdApi.GetMe(), me -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return held;
    }

    /** The next activity the app starts, waited for. */
    protected Intent nextStarted(Class<? extends Activity> screen) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        org.junit.Assert.assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Logs in by number and code from the splash's input, as a user does; the intent of the main screen it starts. */
    protected Intent logInIntent(String number) {
        SplashActivity splash = open(SplashActivity.class, new Intent(app, SplashActivity.class).putExtra(SplashActivity.IS_SECOND_START, true));
        ((EditText) splash.findViewById(R.id.editTextNumber)).setText(number);
        splash.findViewById(R.id.buttonEnter).performClick();
        CheckCodeActivity code = open(CheckCodeActivity.class, nextStarted(CheckCodeActivity.class));
        ((EditText) code.findViewById(R.id.authCode)).setText(StandIn.lastCode(number));
        code.findViewById(R.id.checkBtn).performClick();
        return nextStarted(MainChatsActivity.class);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
