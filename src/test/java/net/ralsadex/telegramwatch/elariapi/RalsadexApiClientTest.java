/*
 * Checks the API client against a ControlServer that setUp starts fresh for each test and tearDown
 * stops. One test shows that a chat-adding request leaves the chat waiting until the server
 * records the parent's decision. The other shows that an enqueued search-settings call delivers
 * its callback on the main looper. setUp starts the server before updateContext hands the client
 * the Robolectric application, and both steps run before any request. accessOf reads the chat list
 * with a blocking execute() on the test thread.
 */
package net.ralsadex.telegramwatch.elariapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import net.ralsadex.telegramwatch.elariapi.pojo.ChatAccess;
import net.ralsadex.telegramwatch.elariapi.pojo.NewChatRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.SearchNewChatPossibility;
import net.ralsadex.telegramwatch.utils.C;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.backend.ControlServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RalsadexApiClientTest {
    /**
     * The same identity pair goes into every request and into the server's decide and
     * setSearchDisabled calls, so the two sides must match for the server's state to show up in
     * the answers.
     */
    private static final String MAN_ID = "356938035643809";
    private static final String DEV_TYPE = "KP-4GT";

    private ControlServer server;

    @Before
    public void setUp() throws IOException {
        server = ControlServer.start();
        RalsadexApiClient.updateContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs getChats synchronously and scans the returned list for the id, returning -1 when no
     * listed chat has it.
     */
    private int accessOf(long chatId) throws IOException {
        List<ChatAccess> data = RalsadexApiClient.getInstance().getApiService()
                .getChats(MAN_ID, DEV_TYPE, "debug").execute().body().getData();
        for (ChatAccess chatAccess : data) {
            if (chatAccess.getId() == chatId) {
                return chatAccess.getAccess();
            }
        }
        return -1;
    }

    @Test
    public void addedContactWaitsUntilTheParentAllowsIt() throws IOException {
        NewChatRequest request = new NewChatRequest();
        request.setManId(MAN_ID);
        request.setDevType(DEV_TYPE);
        request.setName("Grandma");
        request.setId(777000L);
        request.setType("private");
        request.setLang("EN");
        request.setFio("Anna Smith");
        request.setPhone("79990000001");
        request.setAccountId(5000L);

        // An error field of 0 is what the test takes as the request being accepted.
        assertEquals(0, RalsadexApiClient.getInstance().getApiService()
                .sendChatAddingRequest(request).execute().body().getError());
        // Straight after the request, and before any decision, the chat is listed with the waiting
        // access value.
        assertEquals(C.ACCESS_WAIT, accessOf(777000L));

        // Records the parent's decision on the server side, so the next getChats reports the new
        // access for the chat.
        server.decide(MAN_ID, 777000L, C.ACCESS_ALLOWED);
        assertEquals(C.ACCESS_ALLOWED, accessOf(777000L));
    }

    @Test
    public void searchSettingArrivesOnTheMainLooper() throws InterruptedException {
        server.setSearchDisabled(MAN_ID, true);
        final List<SearchNewChatPossibility> replies = new ArrayList<>();
        RalsadexApiClient.getInstance().getApiService().getSearchingSettings(DEV_TYPE, MAN_ID, "debug")
                .enqueue(new Callback<SearchNewChatPossibility>() {
                    @Override
                    public void onResponse(Call<SearchNewChatPossibility> call, Response<SearchNewChatPossibility> response) {
                        // Retrofit on Android posts callbacks to the main looper, and idle() runs
                        // them on the test thread, which this check requires to be that looper's
                        // thread.
                        assertTrue(Looper.getMainLooper().isCurrentThread());
                        replies.add(response.body());
                    }

                    @Override
                    public void onFailure(Call<SearchNewChatPossibility> call, Throwable t) {
                        // Thrown inside idle(), this error reaches the test method and fails it.
                        throw new AssertionError(t);
                    }
                });
        // Polls at most 500 times with 10 ms sleeps, about five seconds in all. Each pass idles
        // the main looper so that a callback posted from the network thread actually runs.
        for (int i = 0; i < 500 && replies.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(replies.isEmpty());
        assertEquals(0, replies.get(0).getError());
        assertTrue(replies.get(0).getIsDisabled());
    }
}
