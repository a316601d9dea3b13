/*
 * Drives ChatActivity in a Robolectric-run app against chats that StandIn loads from a seed file,
 * and checks how each kind of message is drawn and how it reacts to taps. Every test first calls
 * openChat, which logs in through MainChatsActivity, waits for the chat to be allowed and taps it;
 * the chat and history fields are set there. The row helper then scrolls the history and polls
 * until a row is bound the way a test needs. Downloads, playback, paging, incoming messages and
 * link spans are exercised through the same rows.
 */
package net.ralsadex.telegramwatch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.triggertrap.seekarc.SeekArc;

import java.io.File;
import java.util.function.Predicate;

import net.ralsadex.telegramwatch.AppTestCase;
import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.ui.adapters.ChatAdapter.ChatViewHolder;
import net.ralsadex.telegramwatch.ui.dialogs.SendLinkGroupRequestDialog;
import net.ralsadex.telegramwatch.utils.Servicer;
import net.ralsadex.telegramwatch.utils.video.VideoController;

import org.drinkless.tdlib.StandIn;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Reading a chat: the rows of each kind of message, downloads, playback, new and older messages, links. */
public class ChatReadingTest extends AppTestCase {
    private static final String MIA = "+1 555 010 0001";
    private static final String SAM = "+1 555 010 0005";
    private static final long MEDIA_CLUB = -503;
    /**
     * The chat that the first link of the TEXT row opens; the link test has to allow it in
     * openChat so the chat it leads to is usable.
     */
    private static final long YOUNG_CODERS = -1000000000702L;
    // positions of the Media Club rows (media-club.json), newest first
    private static final int FORWARD = 0, REPLY = 1, POLL = 2, STICKER = 3, ANIMATED_EMOJI = 4, ANIMATION = 5,
            IMAGE_DOCUMENT = 6, PDF = 7, AUDIO = 8, VOICE = 9, VIDEO_NOTE = 10, VIDEO = 11, ALBUM = 13, PHOTO = 14, TEXT = 15;

    /**
     * Both are set by openChat, so a test must open a chat before it reads rows or the header.
     */
    private ChatActivity chat;
    private RecyclerView history;

    /**
     * Runs before each test, so every test starts from the same seeded chats and the same decoder
     * answers for the two video files.
     */
    @Before
    public void seedMediaClub() {
        StandIn.loadSeedResource("/tdlib-standin/media-club.json");
        decodable("video_notes/hello_note.mp4", 64, 64, 1000);
        decodable("videos/rocket_launch.mp4", 96, 64, 2000);
    }

    /** Logs Mia in, her parents allow the chats, and she taps the first one on the chats page. */
    private void openChat(long chatId, long... alsoAllowed) {
        // Allows each chat with the same access value, 2, that the loop below waits for in
        // getAccess().
        backend.decide(Servicer.getIMEI(app), chatId, 2);
        for (long id : alsoAllowed) {
            backend.decide(Servicer.getIMEI(app), id, 2);
        }
        MainChatsActivity main = open(MainChatsActivity.class, logInIntent(MIA));
        RecyclerView chats = main.findViewById(R.id.rvChats);
        // A one-slot array, because the lambda cannot assign a local; it keeps the last index
        // found for the chat.
        int[] at = {-1};
        // The chat list fills asynchronously, so the search is redone on every poll until the chat
        // is present with access 2 and its row has been laid out.
        waitFor(() -> {
            for (Chat c : App.chatsList.getChatList()) {
                if (c.getChat().id == chatId && c.getAccess() == 2) {
                    at[0] = App.chatsList.getChatList().indexOf(c);
                }
            }
            // Clamped at 0 so an unfound chat (index -1) never reaches scrollToPosition.
            chats.scrollToPosition(Math.max(at[0], 0));
            return at[0] >= 0 && chats.findViewHolderForAdapterPosition(at[0]) != null;
        });
        chats.findViewHolderForAdapterPosition(at[0]).itemView.performClick();
        // The click only records an intent to start ChatActivity; the test takes that intent and
        // builds the activity from it itself.
        chat = open(ChatActivity.class, nextStarted(ChatActivity.class));
        history = chat.findViewById(R.id.recyclerview_chat);
        // Waits for at least one bound row, because the history arrives after the activity is
        // created.
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getItemCount() > 0);
    }

    /** The row at a position of the history, scrolled to and waited for until it shows what is asked. */
    private ChatViewHolder row(int position, Predicate<ChatViewHolder> shows) {
        ChatViewHolder[] row = new ChatViewHolder[1];
        waitFor(() -> {
            // Scrolls on every poll, because a row only gets a holder once it is laid out near the
            // viewport and may be recycled between polls.
            history.scrollToPosition(position);
            row[0] = (ChatViewHolder) history.findViewHolderForAdapterPosition(position);
            // Media and names are bound late, so a holder that exists is only accepted once the
            // predicate sees the expected content.
            return row[0] != null && shows.test(row[0]);
        });
        return row[0];
    }

    private static String text(ChatViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Descends two levels from the table (first child, then its first child); the children of that
     * view are the album's photo cells.
     */
    private static ViewGroup albumCells(ChatViewHolder row) {
        return (ViewGroup) ((ViewGroup) row.imageSetTableLayout.getChildAt(0)).getChildAt(0);
    }

    private static String firstReaction(ChatViewHolder row) {
        // Each reaction is a TextView three levels down; its text holds the emoji, the count and
        // two trailing spaces, for example "👍 2  ".
        ViewGroup reactions = row.itemView.findViewById(R.id.reactions_tab_layout);
        return ((TextView) ((ViewGroup) ((ViewGroup) reactions.getChildAt(0)).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private static boolean playing(ChatViewHolder row) {
        // A row counts as playing when its play button shows the stop icon, read back through the
        // drawable's resource id.
        return shadowOf(row.playVideo.getDrawable()).getCreatedFromResId() == R.drawable.ic_btn_audio_stop;
    }

    /** What the device's video decoder gives for a downloaded file: its size, length and middle frame. */
    private void decodable(String file, int width, int height, int millis) {
        // The path is built from the same files directory the app downloads into, so the retriever
        // shadow answers for the exact downloaded file.
        String path = Servicer.setTdLibAuthParam(app).filesDirectory + "/" + file;
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
        // The frame time is in microseconds, so millis * 500 is the middle: for the 2000 ms rocket
        // video it is 1,000,000 µs, one second in.
        ShadowMediaMetadataRetriever.addFrame(path, millis * 500L, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void eachKindOfMessageShowsInItsRow() {
        openChat(MEDIA_CLUB);
        assertEquals("Media Club", ((TextView) chat.findViewById(R.id.header_text)).getText().toString());

        // Waits for a non-empty username, since the author's name is filled in after the row is
        // first bound.
        ChatViewHolder text = row(TEXT, h -> h.username.getText().length() > 0);
        assertEquals("No **** jokes! Read https://t.me/youngcoders and join https://t.me/+KidsScience777 or see https://example.org", text.message.getText().toString());
        assertEquals("Mum", text.username.getText().toString().trim());
        // The name colour is worked out from the author's user id, so the same call gives the
        // expected colour.
        assertEquals(app.getColor(Servicer.getColorByUserId(100002)), text.username.getCurrentTextColor());

        assertEquals("Look up!", row(PHOTO, h -> h.img.hasOnClickListeners()).message.getText().toString());
        // A second cell with a click listener shows that both album photos are bound.
        ChatViewHolder album = row(ALBUM, h -> albumCells(h).getChildAt(1).hasOnClickListeners());
        assertEquals(2, albumCells(album).getChildCount());
        assertEquals("Our trip", album.message.getText().toString());
        // the album's other photo has no row of its own
        assertEquals(0, row(ALBUM - 1, h -> true).itemView.getLayoutParams().height);

        // Each row is identified by what only its kind shows: the play button, the video note
        // preview, or a click listener once a file is ready.
        assertEquals("Launch!", row(VIDEO, h -> shown(h.playVideo)).message.getText().toString());
        row(VIDEO_NOTE, h -> shown(h.videoNotePreview) && shown(h.playVideo));
        // The voice note is three seconds long, so its label starts at "00:00/0:03" before
        // playback.
        assertEquals("00:00/0:03", row(VOICE, h -> h.playVideo.hasOnClickListeners()).timeLeft.getText().toString());
        assertEquals("Music Box - Lullaby", row(AUDIO, h -> h.playVideo.hasOnClickListeners()).fileName.getText().toString());
        // A PDF is not previewed; its name is shown with the "not supported" text added in
        // parentheses.
        assertEquals("homework.pdf (" + app.getString(R.string.file_not_supported) + ")", row(PDF, h -> true).message.getText().toString());
        assertEquals("cat.jpg", row(IMAGE_DOCUMENT, h -> h.img.hasOnClickListeners()).message.getText().toString());
        // The animation counts as loaded only once its VideoView has been given a URI, which then
        // has to point at the downloaded file.
        VideoView animation = row(ANIMATION, h -> shown(h.gifVideoview) && shadowOf(h.gifVideoview).getVideoURIString() != null).gifVideoview;
        assertTrue(shadowOf(animation).getVideoURIString().endsWith("animations/dance.mp4"));
    }

    @Test
    public void stickersAndAnimatedEmojiPlayThroughLottie() {
        openChat(MEDIA_CLUB);
        // Each row counts as loaded only once the animation's composition exists, and then the
        // view must be visible.
        for (int position : new int[]{STICKER, ANIMATED_EMOJI}) {
            assertTrue(shown(row(position, h -> h.animSticker.getComposition() != null).animSticker));
        }
    }

    @Test
    public void repliesForwardsReactionsAndPollVotes() {
        openChat(MEDIA_CLUB);
        // The reply header's author name is filled in asynchronously, so it is waited for before
        // the quoted text is checked.
        ChatViewHolder reply = row(REPLY, h -> text(h, R.id.authorOfReplyingMessage).trim().equals("Mum"));
        assertTrue(text(reply, R.id.replyingMessage).startsWith("No **** jokes!"));
        assertEquals(app.getColor(Servicer.getColorByUserId(100002)),
                ((TextView) reply.itemView.findViewById(R.id.authorOfReplyingMessage)).getCurrentTextColor());
        // The forward header text comes from a format string, so the expected value is built from
        // the same resource.
        assertEquals(app.getString(R.string.forvard_user_name, "Dad "), text(row(FORWARD, h -> shown(h.forvardUser)), R.id.forvard_user));

        // Mia's own reaction is taken back with a tap
        ViewGroup reactions = row(REPLY, h -> firstReaction(h).equals("👍 2  ")).itemView.findViewById(R.id.reactions_tab_layout);
        ((ViewGroup) ((ViewGroup) reactions.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        // The count drops from 2 to 1 after the tap, so the tap removed the current user's own
        // reaction and did not add one.
        row(REPLY, h -> firstReaction(h).equals("👍 1  "));

        // results show once Mia has voted
        RadioGroup poll = row(POLL, h -> h.pollRadioGroup.getChildCount() == 2).pollRadioGroup;
        // The question text is checked on the same POLL row whose options were just read.
        assertEquals("Movie night?", row(POLL, h -> true).message.getText().toString());
        assertEquals("No", ((RadioButton) poll.getChildAt(1)).getText().toString());
        // Voting for the second option, "No".
        poll.getChildAt(1).performClick();
        // Once the vote is in, the options show percentages: one vote each way gives 50% for both.
        RadioGroup voted = row(POLL, h -> ((RadioButton) h.pollRadioGroup.getChildAt(1)).getText().toString().equals("No 50%")).pollRadioGroup;
        assertTrue(((RadioButton) voted.getChildAt(1)).isChecked());
        assertEquals("Yes 50%", ((RadioButton) voted.getChildAt(0)).getText().toString());
    }

    @Test
    public void albumThatEndsTheHistoryIsDrawn() {
        // In this chat the album is the oldest message, so it sits at the end of the history.
        openChat(100005);
        ChatViewHolder album = row(1, h -> h.imageSetTableLayout.getChildCount() > 0 && albumCells(h).getChildCount() == 2);
        assertEquals("Only photos", album.message.getText().toString());
    }

    @Test
    public void downloadShowsItsProgressThenCompletes() {
        // StandIn's download pace is changed before the chat opens, so the video's download can be
        // caught part-way.
        StandIn.setDownloadPace(500, 400);
        openChat(MEDIA_CLUB);
        // A progress above 0 and below 100 shows that an intermediate state was drawn, not just
        // start or end.
        ChatViewHolder video = row(VIDEO, h -> shown(h.downloadProgressBar) && h.downloadProgressBar.getProgress() > 0);
        assertTrue(video.downloadProgressBar.getProgress() < 100);
        // The label ends with the file's full size, here 2.9 KB.
        assertTrue(video.downloadProgress.getText().toString().endsWith(" / 2.9 KB"));
        // When the download finishes, the bar hides and the preview becomes clickable.
        row(VIDEO, h -> h.img.hasOnClickListeners() && !shown(h.downloadProgressBar));
    }

    @Test
    public void voiceNoteIsDecodedAndPlayed() {
        // Every media file Robolectric's player opens reports a length of 3000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        openChat(MEDIA_CLUB);
        ChatViewHolder voice = row(VOICE, h -> h.playVideo.hasOnClickListeners());
        // watches up to Android 7 can't play Opus: the adapter decodes it first
        int sdk = Build.VERSION.SDK_INT;
        // Reports Android 7 only around the click, which sends the adapter down the decode-first
        // path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        try {
            voice.playVideo.performClick();
        } finally {
            // Restored in finally, because the static field would otherwise keep the faked level
            // for later tests even if the click throws.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // A WAV header is 44 bytes, so anything larger means audio samples were written.
        assertTrue(new File(Servicer.setTdLibAuthParam(app).filesDirectory, "voice/voice_dad.wav").length() > 44);
        row(VOICE, h -> playing(h) && h.audioProgress.getProgress() > 0);
        // a song next: the player moves to it
        row(AUDIO, h -> h.playVideo.hasOnClickListeners()).playVideo.performClick();
        // The audio row shows the stop icon once the song plays.
        row(AUDIO, ChatReadingTest::playing);
        // The voice row has to drop its stop icon once the player switches to the song.
        row(VOICE, h -> !playing(h));
    }

    @Test
    public void olderHistoryPagesInWhileScrolling() {
        // Ten extra messages push the seeded history past the first page.
        for (int i = 1; i <= 10; i++) {
            StandIn.sendTextMessage(SAM, MEDIA_CLUB, "Fact " + i);
        }
        openChat(MEDIA_CLUB);
        // The first page holds 20 rows.
        assertEquals(20, history.getAdapter().getItemCount());
        // Scrolling to the last loaded row, 19, makes the chat fetch older messages.
        history.scrollToPosition(19);
        // 10 new messages plus the seeded ones make 27 rows, so the history is complete at that
        // count.
        waitFor(() -> history.getAdapter().getItemCount() == 27);
        // The last row, 26, is the oldest message, the one that created the group.
        assertTrue(text(row(26, h -> true), R.id.textOfMessage).startsWith("Created the group"));
    }

    @Test
    public void messageFromAnotherPhoneArrivesWhileOpen() {
        openChat(MEDIA_CLUB);
        // The count is taken after the history has loaded, so only the new message can raise it.
        int count = history.getAdapter().getItemCount();
        StandIn.sendTextMessage(SAM, MEDIA_CLUB, "Who is coming?");
        waitFor(() -> history.getAdapter().getItemCount() == count + 1);
        // Position 0 is the newest row, where a new message has to appear.
        assertEquals("Who is coming?", row(0, h -> true).message.getText().toString());
    }

    @Test
    public void photoViewerAndVideoPlayerWithProgressAndVolume() {
        openChat(MEDIA_CLUB);
        // The photo opens in an in-activity preview panel, not in a new activity.
        row(PHOTO, h -> h.img.hasOnClickListeners()).img.performClick();
        assertTrue(shown(chat.findViewById(R.id.img_preview_panel)));
        // The full image is loaded after the panel shows, so the test waits for a drawable.
        waitFor(() -> ((ImageView) chat.findViewById(R.id.photo_preview)).getDrawable() != null);
        chat.findViewById(R.id.image_preview_btn_back).performClick();
        // The back button hides the panel again.
        assertFalse(shown(chat.findViewById(R.id.img_preview_panel)));

        row(VIDEO, h -> h.img.hasOnClickListeners()).img.performClick();
        VideoView player = chat.findViewById(R.id.videoFromChat);
        assertTrue(shown(chat.findViewById(R.id.videoFromChatLayout)));
        // The player is given the downloaded video's path, not a remote address.
        assertTrue(shadowOf(player).getVideoURIString().endsWith("videos/rocket_launch.mp4"));
        // what VideoView does with its controller once its player is open (Robolectric's opens none)
        VideoController controller = ReflectionHelpers.getField(player, "mMediaController");
        controller.setMediaPlayer(player);
        controller.setAnchorView((View) player.getParent());

        // With a 2000 ms length, seeking to 1000 ms is the halfway point.
        shadowOf(player).setDuration(2000);
        player.seekTo(1000);
        waitFor(() -> ((TextView) controller.findViewById(R.id.lbl_timeleft)).getText().toString().equals("0:01"));
        // Halfway is 50 on the progress bar; the label waited for above shows "0:01".
        assertEquals(50, ((SeekBar) controller.findViewById(R.id.liner_progress)).getProgress());

        // Opens the volume panel that holds the arc.
        controller.findViewById(R.id.btn_audio_settings).performClick();
        ((SeekArc) controller.findViewById(R.id.arc_volume)).setProgress(40);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The arc's 40 becomes 40% of the music stream's maximum, with integer division: a maximum
        // of 15, for example, gives 15 * 40 / 100 = 6.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 40 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The volume label has a leading space.
        assertEquals(" 40%", ((TextView) controller.findViewById(R.id.lbl_volume)).getText().toString());

        controller.findViewById(R.id.btn_play).performClick();
        // The play button pauses, so the player stops.
        assertFalse(player.isPlaying());
        controller.findViewById(R.id.btn_back).performClick();
        assertFalse(shown(chat.findViewById(R.id.videoFromChatLayout)));
    }

    @Test
    public void publicChatLinkOpensItAndInviteLinkAsksToJoin() {
        // Both chats are allowed, so following the first link ends in a chat the app will open.
        openChat(MEDIA_CLUB, YOUNG_CODERS);
        ChatViewHolder text = row(TEXT, h -> true);
        // The spans come back in the order of the text: the public chat link, then the invite
        // link, then the web link.
        ClickableSpan[] links = ((Spanned) text.message.getText()).getSpans(0, text.message.length(), ClickableSpan.class);
        links[0].onClick(text.message);
        // The public chat link starts ChatActivity with the linked chat's id as its CHAT_ID extra.
        assertEquals(YOUNG_CODERS, nextStarted(ChatActivity.class).getLongExtra("CHAT_ID", 0));
        links[1].onClick(text.message);
        // The invite link needs a lookup first, so its dialog shows asynchronously.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SendLinkGroupRequestDialog);
        Dialog request = ShadowDialog.getLatestDialog();
        assertEquals("Kids Science News", ((TextView) request.findViewById(R.id.tv_group_name)).getText().toString());
        // The request goes through two steps: the next-step button, then send.
        request.findViewById(R.id.tv_next_step).performClick();
        request.findViewById(R.id.send_request).performClick();
        // After the request, the joined chat becomes the first entry of the chats list.
        waitFor(() -> App.chatsList.getChatList().get(0).getChat().id == -1000000000701L);
        // The new chat has access 0, not the 2 that openChat gives allowed chats.
        assertEquals(0, App.chatsList.getChatList().get(0).getAccess());
        // a web link that no app of the watch opens is refused with a message
        shadowOf(app).checkActivities(true);
        // With activity checking on, Robolectric throws when no activity can take the intent, and
        // the test expects the app to turn that into the unknown-error toast.
        links[2].onClick(text.message);
        waitFor(() -> app.getString(R.string.unknown_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
