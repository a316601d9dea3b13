/*
 * Tests Servicer's static helpers: word censoring, watch-style time and size text, version
 * comparison, and chat type and colour mapping. The Robolectric runner supplies the Context that
 * censored reads its resources from.
 */
package net.ralsadex.telegramwatch.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import net.ralsadex.telegramwatch.R;

import org.drinkless.tdlib.TdApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicerTest {

    @Test
    public void censoringStarsBadWordsWithTheirEndingsOnly() {
        Context context = RuntimeEnvironment.getApplication();
        // Each letter of a bad word becomes a star, while spaces and punctuation stay. Matching
        // ignores case, and a plural like "Jerks" is starred.
        assertEquals("You ****** ****, ****!", Servicer.censored(context, "You stupid dork, damn!"));
        assertEquals("***** ***** and idiotic", Servicer.censored(context, "Jerks IDIOT and idiotic"));
        // Words that only begin with a bad word, such as "dorky" or "damnit", stay as written.
        assertEquals("dorky damnit", Servicer.censored(context, "dorky damnit"));
        String once = Servicer.censored(context, "dumb dumber");
        // Censoring already censored text changes nothing.
        assertEquals(once, Servicer.censored(context, once));
        assertEquals("", Servicer.censored(context, null));
    }

    @Test
    public void timesAndSizesReadAsOnTheWatch() {
        assertEquals("0:07", Servicer.durationToTimePoint(7));
        // durationToTimePoint takes seconds, so 725 = 12*60 + 5 gives "12:05". stringForTime takes
        // milliseconds, so 3661000 is 1 h 1 min 1 s.
        assertEquals("12:05", Servicer.durationToTimePoint(725));
        assertEquals("1:01:01", Servicer.stringForTime(3661000));
        assertEquals("512 B", Servicer.fileSizeToString(512));
        // 1536 / 1024 = 1.5 KB, while 512 stays in bytes. 5 << 20 bytes is 5.0 MB.
        assertEquals("1.5 KB", Servicer.fileSizeToString(1536));
        assertEquals("5.0 MB / 20.0 MB", Servicer.downloadProgressString(5 << 20, 20 << 20));
    }

    @Test
    public void onlyALaterVersionIsAnUpdate() {
        // Parts compare as numbers, so 10 beats 7. A result of 1 means the second version is
        // later.
        assertEquals(1, Servicer.compareCodeVersion("1.2.7.240418.1430", "1.2.10"));
        // Missing trailing parts count as 0.
        assertEquals(0, Servicer.compareCodeVersion("1.2.7", "1.2.7.0"));
        // 240101 is below 240418, so the second version is older and the result is -1.
        assertEquals(-1, Servicer.compareCodeVersion("1.2.7.240418.1430", "1.2.7.240101.900"));
    }

    @Test
    public void chatTypesAndColoursAsTheBackendAndRowsNeedThem() {
        TdApi.ChatTypeSupergroup channel = new TdApi.ChatTypeSupergroup();
        channel.isChannel = true;
        assertEquals("channel", Servicer.getChatType(channel));
        assertEquals("supergroup", Servicer.getChatType(new TdApi.ChatTypeSupergroup()));
        assertEquals("group", Servicer.getChatType(new TdApi.ChatTypeBasicGroup()));
        assertEquals("private", Servicer.getChatType(new TdApi.ChatTypePrivate()));
        assertEquals(R.color.user_color_3, Servicer.getColorByUserId(100003));
        // The colour depends only on the id's magnitude, so -7 and 7 share one colour.
        assertEquals(Servicer.getColorByUserId(-7), Servicer.getColorByUserId(7));
    }
}
