/*
 * Checks that adapters drop click handling when a holder is reused. Each adapter's holder is bound
 * first to a tappable row, then to a row that must not react. It is then clicked, and every
 * callback writes into one shared list that must stay empty. The check covers the contacts,
 * recommended chats, gallery and attach adapters.
 */
package net.ralsadex.telegramwatch.ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ralsadex.telegramwatch.AppTestCase;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.Contact;
import net.ralsadex.telegramwatch.models.InterestingChat;
import net.ralsadex.telegramwatch.models.InterestingSeparator;

import org.drinkless.tdlib.TdApi;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A holder that showed one kind of row and is bound again to a header, spacer or blank row. */
public class RecycledRowsTest extends AppTestCase {

    /** A holder bound to row first, then recycled for row then. */
    private static <H extends RecyclerView.ViewHolder> H recycled(RecyclerView.Adapter<H> adapter, Activity activity, int first, int then) {
        // View type 0 is used for every row, so one holder kind serves both bindings. Any listener
        // set by the first bind survives unless the second bind clears it.
        H holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, first);
        adapter.onBindViewHolder(holder, then);
        return holder;
    }

    @Test
    public void aRowBoundAfterAnotherKeepsNoneOfItsTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every callback in this test adds to this list, so any entry means a listener from the
        // earlier row fired.
        List<Object> tapped = new ArrayList<>();

        Contact sam = new Contact("Sam", "+1 555 010 0005");
        NewContactAdapter contacts = new NewContactAdapter(new ArrayList<>(Arrays.asList(sam)), activity, new NewContactAdapter.IOnContactClickListener() {
            @Override
            public void onContactClick(Contact chat) {
                tapped.add(chat);
            }

            @Override
            public void onContactLongClick(Contact contact) {
                tapped.add(contact);
            }
        });
        // Position 4 first, then position 0, the row the test treats as the header.
        RecyclerView.ViewHolder header = recycled(contacts, activity, 4, 0);
        header.itemView.performClick();

        TdApi.Chat science = new TdApi.Chat();
        science.id = -1000000000701L;
        science.title = "Kids Science News";
        science.unreadCount = 3;
        // The InterestingChat with a null chat is the blank row at position 1.
        RecommendedChatAdapter recommended = new RecommendedChatAdapter(new ArrayList<>(Arrays.asList(
                new InterestingChat(new Chat(science), null), new InterestingChat(null, null))), activity, null, (chat, watchNow) -> tapped.add(chat));
        RecommendedChatAdapter.ConversationViewHolder blank = recycled(recommended, activity, 0, 1);
        blank.parentLayout.performClick();
        // The first row had 3 unread messages. The blank row must hide the counter rather than
        // keep that badge.
        assertEquals(View.GONE, blank.countOfUnreadMessage.getVisibility());

        File photo = new File(activity.getCacheDir(), "photo.jpg");
        GalleryPhotoAdapter gallery = new GalleryPhotoAdapter(new ArrayList<>(Arrays.asList(photo)), tapped::add);
        // the photo follows the three spacers in front
        recycled(gallery, activity, 3, 0).itemView.performClick();
        AttachFileAdapter attach = new AttachFileAdapter(new ArrayList<>(Arrays.asList(photo)), new AttachFileAdapter.IClickListener() {
            @Override
            public void onItemClick(String path) {
                tapped.add(path);
            }

            @Override
            public void startCamera() {
            }

            @Override
            public void onError() {
            }
        }, false);
        // Position 3 is the file, as in the gallery, and position 0 is a non-file row.
        recycled(attach, activity, 3, 0).itemView.performClick();

        // The list is the failure message, so a failing run shows which stale callbacks fired.
        assertTrue(tapped.toString(), tapped.isEmpty());
    }
}
