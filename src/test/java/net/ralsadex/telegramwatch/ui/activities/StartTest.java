package net.ralsadex.telegramwatch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.io.File;
import java.util.List;

import net.ralsadex.telegramwatch.AppTestCase;
import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.ui.dialogs.LoginInfoDialog;
import net.ralsadex.telegramwatch.utils.C;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestCase {

    @Test
    public void appStartSweepsTheCachedFilesAndSchedulesTheWorker() throws Exception {
        // Real empty files in the cache directory, so the sweep can be checked with exists().
        File voice = new File(app.getCacheDir(), "voice.m4a");
        File photo = new File(app.getCacheDir(), "photo.jpg");
        assertTrue(voice.createNewFile() && photo.createNewFile());
        SharedPreferences cache = app.getSharedPreferences(App.CASH_FILES, 0);
        cache.edit().putInt(App.CASH_FILES, 2).putString(App.CASH_FILES + 1, voice.getPath())
                .putString(App.CASH_FILES + 2, "file://" + photo.getPath()).commit();

        // onCreate runs again here so the sweep reads the index just committed.
        app.onCreate();

        assertFalse(voice.exists() || photo.exists());
        // The default of -1 tells a count reset to 0 apart from a removed key.
        assertEquals(0, cache.getInt(App.CASH_FILES, -1));
        assertFalse(cache.contains(App.CASH_FILES + 1));
        assertNotNull(App.client);
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(C.PUSH_WORKER_TAG).get();
        // a periodic worker with no delay may already run; it is scheduled as long as it is not finished
        assertFalse(work.get(0).getState().isFinished());
    }

    @Test
    public void firstStartPlaysTheGifThenTheIntro() {
        open(SplashActivity.class, new Intent(app, SplashActivity.class));
        nextStarted(HelloActivity.class);
    }

    @Test
    public void savedLoginGoesStraightToTheChats() {
        String mia = "+1 555 010 0001";
        // The intent built after login must already skip the start gif.
        assertTrue(logInIntent(mia).getBooleanExtra(SplashActivity.NOT_SHOW_GIF, false));

        // the next start of the app, with the number saved
        open(SplashActivity.class, new Intent(app, SplashActivity.class).putExtra(C.IS_START_AFTER_REBOOT, true));
        // With a number saved, the splash opens the chats directly. The gif flag is false and the
        // reboot flag is passed on.
        Intent main = nextStarted(MainChatsActivity.class);
        assertFalse(main.getBooleanExtra(SplashActivity.NOT_SHOW_GIF, false));
        assertTrue(main.getBooleanExtra(C.IS_START_AFTER_REBOOT, false));
    }

    @Test
    public void introEndsAskingThePhoneToHelpThenTheOnboarding() {
        HelloActivity hello = open(HelloActivity.class, new Intent(app, HelloActivity.class));
        ((ViewPager) hello.findViewById(R.id.viewpager)).setCurrentItem(3);
        // waitFor polls until the page holding btnOk has been built, because its views do not
        // exist right after setCurrentItem.
        waitFor(() -> hello.findViewById(R.id.btnOk) != null);
        hello.findViewById(R.id.btnOk).performClick();

        // IS_SECOND_START marks the relaunched splash as the onboarding run rather than a fresh
        // start.
        assertTrue(nextStarted(SplashActivity.class).getBooleanExtra(SplashActivity.IS_SECOND_START, false));
        waitFor(() -> !backend.getPushes().isEmpty());
        // The push body is matched as JSON text, with the value sent as the string "true".
        assertTrue(backend.getPushes().get(0).toString().contains("\"need_help\":\"true\""));
    }

    @Test
    public void onboardingAsksForTheInstructionAndExplainsThePhoneLogin() {
        // IS_SECOND_START opens the splash straight into its onboarding pager.
        SplashActivity splash = open(SplashActivity.class, new Intent(app, SplashActivity.class).putExtra(SplashActivity.IS_SECOND_START, true));
        ViewPager pager = splash.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        waitFor(() -> splash.findViewById(R.id.btn_instruction) != null);
        splash.findViewById(R.id.btn_instruction).performClick();
        waitFor(() -> !backend.getPushes().isEmpty());
        assertTrue(backend.getPushes().get(0).toString().contains("\"Instruction\":\"true\""));

        pager.setCurrentItem(5);
        waitFor(() -> splash.findViewById(R.id.btn_phone) != null);
        splash.findViewById(R.id.btn_phone).performClick();
        // The dialog is polled for twice, first to exist and then to have a view, since the
        // fragment is attached before its view is created.
        waitFor(() -> loginInfo(splash) != null && loginInfo(splash).getView() != null);
        assertEquals(app.getString(R.string.login_info_dialog_lbl),
                ((TextView) loginInfo(splash).getView().findViewById(R.id.text)).getText().toString());
        // The phone button also reveals the number field.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.editTextNumber).getVisibility());
    }

    @Test
    public void introRecreatedStillTurnsItsPages() {
        // A kept controller lets recreate() rebuild the activity. The ViewPager must then be
        // fetched again from the new instance.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class).putExtra(SplashActivity.IS_SECOND_START, true)).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(2);
        controller.recreate();
        SplashActivity splash = controller.get();
        ViewPager pager = splash.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        waitFor(() -> splash.findViewById(R.id.btn_yes) != null);
        splash.findViewById(R.id.btn_yes).performClick();
        // Pressing yes on page 2 jumps to page 5. This proves the page listeners are attached
        // again after recreation.
        assertEquals(5, pager.getCurrentItem());
    }

    /**
     * Returns the first LoginInfoDialog among the attached fragments, or null so waitFor keeps
     * polling.
     */
    private static LoginInfoDialog loginInfo(SplashActivity splash) {
        for (androidx.fragment.app.Fragment fragment : splash.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoginInfoDialog) {
                return (LoginInfoDialog) fragment;
            }
        }
        return null;
    }
}
