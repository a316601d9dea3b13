/*
 * Tests composing in a chat and the long-press menu of a message, with the app running under
 * Robolectric. Each action is started through SendMessageDialog, reached by write(), or through
 * ReplyMessageDialog, reached by menu(), and the shown() helper waits until the sheet is resumed.
 * Results are not read from the screen: call() sends a TdApi function straight to App.client and
 * blocks for its answer. newest() and waitForNewest() use it to poll the chat's latest message,
 * and the tests compare that message with what was sent. Recordings and camera captures are stood
 * in for by copying bundled media files to the paths the app registers in App.filesDuringWork.
 */
package net.ralsadex.telegramwatch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.ralsadex.telegramwatch.AppTestCase;
import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.ui.dialogs.AddReactionsDialog;
import net.ralsadex.telegramwatch.ui.dialogs.AttachFileDialog;
import net.ralsadex.telegramwatch.ui.dialogs.NewVoiceMessageDialog;
import net.ralsadex.telegramwatch.ui.dialogs.ReplyMessageDialog;
import net.ralsadex.telegramwatch.ui.dialogs.SendMessageDialog;
import net.ralsadex.telegramwatch.ui.dialogs.StickersDialog;
import net.ralsadex.telegramwatch.utils.C;
import net.ralsadex.telegramwatch.utils.Servicer;
import net.ralsadex.telegramwatch.utils.StickerUtils;

import org.drinkless.tdlib.StandIn;
import org.drinkless.tdlib.TdApi;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Writing in a chat (SendMessageDialog and what it opens) and the long-press menu of a message. */
public class ComposeTest extends AppTestCase {
    private static final String MIA = "+1 555 010 0001";
    /**
     * Chat ids of one-to-one chats that equal the other user's id; ANNA's chat is opened, BEN's is
     * a forward target.
     */
    private static final long ANNA = 100002;
    private static final long BEN = 100003;

    /**
     * Storage counts as mounted for every test, because voice notes, gallery photos and saved
     * downloads all use external storage.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private MainChatsActivity logIn() {
        return open(MainChatsActivity.class, logInIntent(MIA));
    }

    /** Logs in and opens the chat with Anna, its history shown. */
    private ChatActivity annaChat() {
        // Logging in first sets up the client that the chat needs.
        logIn();
        ChatActivity chat = open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("CHAT_ID", ANNA));
        RecyclerView list = chat.findViewById(R.id.recyclerview_chat);
        // The chat with ANNA is seeded with three messages, so the history is complete at that
        // count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return chat;
    }

    private static <T extends Fragment> T shown(ChatActivity chat, Class<T> type) {
        // Loops over every fragment, so if several match, the last one wins.
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : chat.getSupportFragmentManager().getFragments()) {
                // A fragment must have a view and be resumed, so the clicks that follow land on a
                // sheet that is live.
                if (type.isInstance(f) && f.getView() != null && f.isResumed()) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The row at a position of a list, once it is laid out. */
    private static View row(View parent, int list, int position) {
        RecyclerView recycler = parent.findViewById(list);
        // Waits until the row is laid out; it returns the row's itemView, not its holder.
        waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** SendMessageDialog's button of a way to write. */
    private static void write(ChatActivity chat, int button) {
        // The send button opens SendMessageDialog, which has to be resumed before one of its
        // buttons is clicked.
        chat.findViewById(R.id.btnSend).performClick();
        shown(chat, SendMessageDialog.class).getView().findViewById(button).performClick();
    }

    private static TdApi.Object call(TdApi.Function function) {
        // A one-slot queue carries the client's answer from the callback back to the test thread.
        BlockingQueue<TdApi.Object> answer = new ArrayBlockingQueue<>(1);
        App.client.send(function, answer::add);
        try {
            // Blocks up to 5 seconds and returns null if no answer arrives by then.
            return answer.poll(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of returning a null answer.
            throw new AssertionError(e);
        }
    }

    /** The newest message of a chat, as the messaging service holds it. */
    private static TdApi.Message newest(long chatId) {
        // GetChatHistory from message 0 (the latest), offset 0, limit 1, so the single result is
        // the newest message.
        return ((TdApi.Messages) call(new TdApi.GetChatHistory(chatId, 0, 0, 1, false))).messages[0];
    }

    private static void waitForNewest(long chatId, Class<? extends TdApi.MessageContent> content) {
        // Also requires an outgoing message, so an incoming message of the same kind cannot end
        // the wait.
        waitFor(() -> content.isInstance(newest(chatId).content) && newest(chatId).isOutgoing);
    }

    private static String text(TdApi.Message message) {
        // Only valid for text messages; other content fails the cast.
        return ((TdApi.MessageText) message.content).text.text;
    }

    @Test
    public void quickAnswerIsSentAtATap() {
        ChatActivity chat = annaChat();
        write(chat, R.id.fast_anser);
        // The first quick answer row sends at once, with no confirmation.
        row(shown(chat, SendMessageDialog.class).getView(), R.id.quick_answer_recycler, 0).findViewById(R.id.text).performClick();
        waitForNewest(ANNA, TdApi.MessageText.class);
        // The text sent is the first quick answer string.
        assertEquals(app.getString(R.string.quick_answer_text_1), text(newest(ANNA)));
    }

    @Test
    public void typedTextIsSentButNotAnEmptyOne() {
        ChatActivity chat = annaChat();
        // The id of the newest message before anything is sent, so it can be checked that nothing
        // was added.
        long before = newest(ANNA).id;
        write(chat, R.id.keyboard_button);
        Dialog editor = ShadowDialog.getLatestDialog();
        // Sending with the text field empty.
        editor.findViewById(R.id.send_message).performClick();
        // The editor closes even when nothing is sent.
        waitFor(() -> !editor.isShowing());
        // The newest id is unchanged, so no empty message was created.
        assertEquals(before, newest(ANNA).id);

        write(chat, R.id.keyboard_button);
        Dialog next = ShadowDialog.getLatestDialog();
        ((EditText) next.findViewById(R.id.text_message)).setText("See you at four");
        // A second editor, with text this time, sends a message.
        next.findViewById(R.id.send_message).performClick();
        waitForNewest(ANNA, TdApi.MessageText.class);
        assertEquals("See you at four", text(newest(ANNA)));
    }

    @Test
    public void voiceNoteIsRecordedAndSent() throws Exception {
        ChatActivity chat = annaChat();
        // With the storage permission granted, the recorder starts instead of asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        write(chat, R.id.voice_button);
        View sheet = shown(chat, NewVoiceMessageDialog.class).getView();
        // The first tap starts recording; the second tap, after the file is written, stops it.
        sheet.findViewById(R.id.start_voice_message).performClick();
        // Robolectric's recorder writes no file: the test is the microphone and leaves the recording
        File recording = new File(App.filesDuringWork.get(App.filesDuringWork.size() - 1));
        try (InputStream sound = getClass().getResourceAsStream("/tdlib-standin/media/voice_dad.ogg")) {
            Files.copy(sound, recording.toPath());
        }
        sheet.findViewById(R.id.start_voice_message).performClick();
        // Sending the stopped recording creates an outgoing voice note.
        sheet.findViewById(R.id.btn_send).performClick();
        waitForNewest(ANNA, TdApi.MessageVoiceNote.class);
    }

    @Test
    public void voiceNeedsTheStoragePermissionFirst() {
        ChatActivity chat = annaChat();
        write(chat, R.id.voice_button);
        View sheet = shown(chat, NewVoiceMessageDialog.class).getView();
        // Without the storage permission, the tap asks for it instead of recording.
        sheet.findViewById(R.id.start_voice_message).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
        // No recording file was registered.
        assertTrue(App.filesDuringWork.isEmpty());
        // The send panel stays hidden, since nothing was recorded.
        assertEquals(View.GONE, sheet.findViewById(R.id.send_voice_message_panel).getVisibility());
    }

    @Test
    public void emojiIsSentAndRememberedAsRecent() {
        ChatActivity chat = annaChat();
        write(chat, R.id.sticker_button);
        // Picks the emoji at position 1 and keeps its symbol for comparison.
        View emoji = row(shown(chat, StickersDialog.class).getView(), R.id.emojisRecycler, 1);
        String symbol = ((TextView) emoji.findViewById(R.id.name)).getText().toString();
        // Tapping the emoji sends it as a text message.
        emoji.findViewById(R.id.element).performClick();
        waitForNewest(ANNA, TdApi.MessageText.class);
        assertEquals(symbol, text(newest(ANNA)));

        write(chat, R.id.sticker_button);
        View recent = shown(chat, StickersDialog.class).getView();
        // Once an emoji has been used, the list opens with the "recently used" separator at
        // position 0.
        assertEquals(app.getString(R.string.recently_used), ((TextView) row(recent, R.id.emojisRecycler, 0).findViewById(R.id.seporator)).getText().toString());
        // The emoji just sent follows the separator, at position 1.
        assertEquals(symbol, ((TextView) row(recent, R.id.emojisRecycler, 1).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void stickerOfAnInstalledPackIsSent() {
        ChatActivity chat = annaChat();
        write(chat, R.id.sticker_button);
        View sheet = shown(chat, StickersDialog.class).getView();
        // Switches the sheet to the user's own sticker packs.
        sheet.findViewById(R.id.btnMyStickers).performClick();
        // "recently used", then "all stickers", then the installed pack
        row(sheet, R.id.my_stickers_recycler, 2).findViewById(R.id.stickerImage).performClick();
        // Tapping the pack fills the stickers list; its first sticker is sent.
        row(sheet, R.id.stickers_recycler, 0).performClick();
        waitForNewest(ANNA, TdApi.MessageSticker.class);
        // The sticker sent belongs to the pack tapped, set id 9001.
        assertEquals(9001, ((TdApi.MessageSticker) newest(ANNA).content).sticker.setId);
    }

    @Test
    public void chatRecreatedWithASheetOpenStartsWithoutIt() {
        logIn();
        // Built through a controller so the same activity can be recreated below.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("CHAT_ID", ANNA)).setup();
        write(controller.get(), R.id.sticker_button);
        shown(controller.get(), StickersDialog.class);
        // Recreation rebuilds the activity as it would be after a configuration change.
        controller.recreate();
        // The sticker sheet is not restored after recreation; no fragments remain.
        assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void trendingPackIsAdded() {
        ChatActivity chat = annaChat();
        // held, the stand-in leaves the sheet's own request for trending sets unanswered while the tab opens
        CountDownLatch held = holdTheStandIn();
        write(chat, R.id.sticker_button);
        View sheet = shown(chat, StickersDialog.class).getView();
        sheet.findViewById(R.id.btnNewStickers).performClick();
        // The latch is released only after the trending tab is open, so the sheet's request is
        // answered after the tab is already shown.
        held.countDown();
        row(sheet, R.id.trending_stickers_recycler, 0).findViewById(R.id.stickerImage).performClick();
        // Asks to add the pack, which opens a confirmation dialog.
        sheet.findViewById(R.id.btn_sticker_event).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // Two installed sets are expected once the trending pack is added to the one already
        // installed.
        waitFor(() -> ((TdApi.StickerSets) call(new TdApi.GetInstalledStickerSets(new TdApi.StickerTypeRegular()))).totalCount == 2);
        // The pack just added comes first in StickerUtils' list.
        assertEquals(9002, StickerUtils.getInstance().getStickerPacks().get(0).getStickerSet().id);
        // the one trending pack is listed once
        assertEquals(1, StickerUtils.getInstance().getTrendingStickers().size());
    }

    /** A photo in the watch's gallery, Pictures/Camera. */
    private static void galleryPhoto() throws Exception {
        // A file in the public Pictures/Camera folder, where the attach sheet looks for photos.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera/rocket.jpg");
        // Creates Camera first, because Files.copy does not create parent folders.
        photo.getParentFile().mkdirs();
        try (InputStream in = ComposeTest.class.getResourceAsStream("/tdlib-standin/media/rocket.jpg")) {
            Files.copy(in, photo.toPath());
        }
    }

    @Test
    public void galleryPhotoIsSentFromTheAttachSheet() throws Exception {
        galleryPhoto();
        ChatActivity chat = annaChat();
        write(chat, R.id.attach_button);
        // The first gallery photo in the sheet is sent with a single tap.
        row(shown(chat, AttachFileDialog.class).getView(), R.id.rvPhotos, 0).performClick();
        waitForNewest(ANNA, TdApi.MessagePhoto.class);
    }

    @Test
    public void galleryPickerPreviewsAndSendsWhenTheSheetFails() throws Exception {
        galleryPhoto();
        // The picker dialog reads the gallery, so it needs the image permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ChatActivity chat = annaChat();
        write(chat, R.id.attach_button);
        // Calling onError directly makes the attach sheet open the fallback picker dialog.
        shown(chat, AttachFileDialog.class).onError();
        Dialog picker = ShadowDialog.getLatestDialog();
        // the grid holds blank spacers until the gallery search hands in the files
        waitFor(() -> row(picker.getWindow().getDecorView(), R.id.rvPhotos, 0).hasOnClickListeners());
        // Unlike the sheet, the picker shows a preview before sending.
        row(picker.getWindow().getDecorView(), R.id.rvPhotos, 0).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.previewGalleryPhoto).getVisibility());
        picker.findViewById(R.id.button_send_message).performClick();
        waitForNewest(ANNA, TdApi.MessagePhoto.class);
    }

    /** Opens the camera with a button of the attach sheet, uses it and hands its result back to the chat. */
    private static void camera(ChatActivity chat, int button, Consumer<CameraActivity> use) {
        write(chat, R.id.attach_button);
        shown(chat, AttachFileDialog.class).getView().findViewById(button).performClick();
        // The attach button starts the camera for a result; that start is taken from the chat's
        // shadow.
        Intent start = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The test builds the camera activity from that intent.
        CameraActivity camera = open(CameraActivity.class, start);
        use.accept(camera);
        // Every use passed in must end with the camera finishing.
        assertTrue(camera.isFinishing());
        // Robolectric does not deliver results between activities, so the camera's result code and
        // intent are passed to the chat by hand.
        shadowOf(chat).receiveResult(start, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    @Test
    public void cameraPhotoIsSentOnceTheCameraIsAllowed() {
        ChatActivity chat = annaChat();
        long before = newest(ANNA).id;
        // With no camera permission, the camera asks for it; the test answers with a denial.
        camera(chat, R.id.btn_start_photo, refused -> {
            ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
            refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        });
        // Nothing was sent after the denial.
        assertEquals(before, newest(ANNA).id);

        // Once granted, the same button goes straight to the camera and one capture tap sends the
        // photo.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        camera(chat, R.id.btn_start_photo, allowed -> allowed.findViewById(R.id.button_capture).performClick());
        waitForNewest(ANNA, TdApi.MessagePhoto.class);
    }

    @Test
    public void cameraVideoIsRecordedAndSent() {
        ChatActivity chat = annaChat();
        // Video needs both the camera and the microphone.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        File[] recording = new File[1];
        camera(chat, R.id.btn_start_video, video -> {
            // The first capture tap starts recording; the second, after the file is written, stops
            // it.
            video.findViewById(R.id.button_capture).performClick();
            // Robolectric's recorder writes no file: the test is the camera and leaves the recording
            recording[0] = new File(App.filesDuringWork.get(App.filesDuringWork.size() - 1));
            try (InputStream clip = getClass().getResourceAsStream("/tdlib-standin/media/dance.mp4")) {
                Files.copy(clip, recording[0].toPath());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            video.findViewById(R.id.button_capture).performClick();
        });
        waitForNewest(ANNA, TdApi.MessageVideo.class);
        // The video is sent under the recorded file's name.
        assertEquals(recording[0].getName(), ((TdApi.MessageVideo) newest(ANNA).content).video.fileName);
    }

    /** Long-presses the message at a position of the history (0 is the newest). */
    private static View menu(ChatActivity chat, int position) {
        // A long press on a history row opens the message menu.
        row(chat.getWindow().getDecorView(), R.id.recyclerview_chat, position).performLongClick();
        return shown(chat, ReplyMessageDialog.class).getView();
    }

    @Test
    public void replyQuotesTheMessage() {
        ChatActivity chat = annaChat();
        // The newest message of the chat with ANNA is a photo; this is its id.
        long photo = newest(ANNA).id;
        // Reply is chosen on row 0, the photo.
        menu(chat, 0).findViewById(R.id.replyingMessageButton).performClick();
        View sheet = shown(chat, SendMessageDialog.class).getView();
        // The send sheet shows the quoted message above its buttons.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.linearForReplyingMessage).getVisibility());
        sheet.findViewById(R.id.keyboard_button).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.text_message)).setText("So cute!");
        editor.findViewById(R.id.send_message).performClick();
        waitForNewest(ANNA, TdApi.MessageText.class);
        // The new text points back to the photo through its replyTo field.
        assertEquals(photo, ((TdApi.MessageReplyToMessage) newest(ANNA).replyTo).messageId);
    }

    @Test
    public void forwardIsSentToTheNextChatTapped() {
        // The forward target must be allowed, or its row stays locked.
        backend.decide(Servicer.getIMEI(app), BEN, C.ACCESS_ALLOWED);
        MainChatsActivity main = logIn();
        ChatActivity chat = open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("CHAT_ID", ANNA));
        // Forwarding closes the chat so the user can choose a target on the chats page.
        menu(chat, 0).findViewById(R.id.forwardMessageButton).performClick();
        // The chat is finishing after the forward button is tapped.
        assertTrue(chat.isFinishing());
        // the chats page: Dad's row, once the parent's access has unlocked it
        RecyclerView chats = main.findViewById(R.id.rvChats);
        View[] dad = new View[1];
        // Rows are matched by name and by a hidden lock icon, because access is applied to the
        // list asynchronously.
        waitFor(() -> {
            for (int i = 0; i < chats.getChildCount(); i++) {
                View row = chats.getChildAt(i);
                if ("Dad".contentEquals(((TextView) row.findViewById(R.id.user_name)).getText())
                        && row.findViewById(R.id.lock_chat_icon).getVisibility() == View.GONE) dad[0] = row;
            }
            return dad[0] != null;
        });
        // Tapping the target row sends the kept message.
        dad[0].performClick();
        waitForNewest(BEN, TdApi.MessagePhoto.class);
        // The forwarded photo records the original chat's user as its origin.
        assertEquals(ANNA, ((TdApi.MessageOriginUser) newest(BEN).forwardInfo.origin).senderUserId);
    }

    @Test
    public void ownMessageIsDeleted() {
        ChatActivity chat = annaChat();
        // Row 1 is the second newest message; its id is read from a two-message history.
        long thanks = ((TdApi.Messages) call(new TdApi.GetChatHistory(ANNA, 0, 0, 2, false))).messages[1].id;
        View menu = menu(chat, 1);
        // The delete button appears only after the menu has worked out that it may be shown, so
        // the test waits for it.
        waitFor(() -> menu.findViewById(R.id.deleteMessageButton).getVisibility() == View.VISIBLE);
        menu.findViewById(R.id.deleteMessageButton).performClick();
        // Deletion goes through a confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // GetMessage answers with an Error once the message is gone.
        waitFor(() -> call(new TdApi.GetMessage(ANNA, thanks)) instanceof TdApi.Error);
    }

    @Test
    public void photoIsSavedToDownloads() {
        ChatActivity chat = annaChat();
        // once its row has fetched the photo
        waitFor(() -> {
            for (TdApi.PhotoSize size : ((TdApi.MessagePhoto) newest(ANNA).content).photo.sizes) {
                if (size.photo.local.isDownloadingCompleted) return true;
            }
            return false;
        });
        // Saving copies the photo to the public Downloads folder.
        menu(chat, 0).findViewById(R.id.downloadButton).performClick();
        assertEquals(app.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
        // Exactly one file ends up in Downloads.
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).list().length);
    }

    @Test
    public void photoNotFetchedYetIsNotSaved() {
        // StandIn's download pace is changed before the chat opens, so the photo is not downloaded
        // by the time it is saved.
        StandIn.setDownloadPace(100, 60000);
        // Saving a photo with no local copy fails with the error toast.
        menu(annaChat(), 0).findViewById(R.id.downloadButton).performClick();
        assertEquals(app.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reactionIsAdded() {
        ChatActivity chat = annaChat();
        View menu = menu(chat, 0);
        // The reactions button appears only after the menu has loaded what reactions are
        // available, so the test waits for it.
        waitFor(() -> menu.findViewById(R.id.reactions).getVisibility() == View.VISIBLE);
        menu.findViewById(R.id.reactions).performClick();
        View reactions = shown(chat, AddReactionsDialog.class).getView();
        View first = row(reactions, R.id.reactions_recycler, 0);
        String emoji = ((TextView) first.findViewById(R.id.name)).getText().toString();
        first.findViewById(R.id.element).performClick();
        // Reactions arrive with the updated message, so every level of interactionInfo is
        // null-checked while waiting.
        waitFor(() -> newest(ANNA).interactionInfo != null && newest(ANNA).interactionInfo.reactions != null && newest(ANNA).interactionInfo.reactions.reactions.length == 1);
        // The one reaction has the emoji that was tapped.
        assertEquals(emoji, ((TdApi.ReactionTypeEmoji) newest(ANNA).interactionInfo.reactions.reactions[0].type).emoji);
    }
}
