/*
 * Drives the app's activities and dialogs through Robolectric to test chat management: pinning,
 * info screens, clearing, leaving, sharing, search, new contacts, groups and the profile screen.
 * Most tests log Mia in, send optional TDLib setup functions as her and open MainChatsActivity.
 * They then act through long-press sheets, confirmation dialogs and started activities. Results
 * are checked both in the views and by querying App.client and the parents' backend directly.
 * Every wait goes through small helpers: call sends a function and waits for its answer, row waits
 * for a visible list row, and opens waits for a newly shown dialog. The backend keys access
 * decisions by the IMEI that Servicer reports.
 */
package net.ralsadex.telegramwatch.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.stream.LongStream;

import net.ralsadex.telegramwatch.AppTestCase;
import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.elariapi.pojo.channels.Item;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.ui.dialogs.ToastDialog;
import net.ralsadex.telegramwatch.utils.C;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.TdApi;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ChatManagementTest extends AppTestCase {
    private static final String MIA = "+1 555 010 0001";
    /**
     * In TDLib numbering, FAMILY's chat id is the negated basic group id 501, and SCIENCE and
     * CODERS use the supergroup and channel form, -1000000000000 minus the id.
     */
    private static final long MUM = 100002, DAD = 100003, GRANNY = 100004, SAM = 100005, FAMILY = -501,
            SCIENCE = -1000000000701L, CODERS = -1000000000702L;

    @Before
    public void nothingLeftOver() throws Exception {
        // ToastDialog's queue outlives a test (a toast still up from an earlier one would hold it)
        java.lang.reflect.Field instance = ToastDialog.class.getDeclaredField("instance");
        // The field is static, so it is set with a null receiver. This fails with
        // NoSuchFieldException if ToastDialog's field is ever renamed.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Logs Mia in by number and code, sends setup as her, and opens the main screen with its chats. */
    private MainChatsActivity main(TdApi.Function... setup) {
        // The login comes first so that the setup functions run as Mia. They run before the main
        // screen opens so that its first chat load already sees their effects.
        Intent mainIntent = logInIntent(MIA);
        for (TdApi.Function function : setup) {
            call(function);
        }
        MainChatsActivity main = open(MainChatsActivity.class, mainIntent);
        RecyclerView chats = main.findViewById(R.id.rvChats);
        // Returns only once at least one chat row is laid out, so a caller can look up rows at
        // once.
        waitFor(() -> chats.getChildCount() > 0);
        return main;
    }

    private String imei() {
        // The backend stores its decisions under this device id. allow and asked must use it for
        // their entries to match the app's requests.
        return Servicer.getIMEI(app);
    }

    private void allow(long chatId) {
        backend.decide(imei(), chatId, C.ACCESS_ALLOWED);
    }

    /** Whether the parents' server holds a request for the chat, waiting for their decision. */
    private boolean asked(long chatId) {
        return Integer.valueOf(C.ACCESS_WAIT).equals(backend.access(imei(), chatId));
    }

    /** The stand-in's answer to a TDLib function sent as the logged-in account. */
    private static TdApi.Object call(TdApi.Function function) {
        // The one-element array carries the answer out of the callback. The wait ends on any
        // answer, so a TdApi.Error comes back as is and makes the caller's cast throw
        // ClassCastException.
        TdApi.Object[] result = new TdApi.Object[1];
        App.client.send(function, object -> result[0] = object);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    private static String lastText(long chatId) {
        TdApi.Message last = ((TdApi.Chat) call(new TdApi.GetChat(chatId))).lastMessage;
        // Returns an empty string both when the chat has no last message and when that message is
        // not plain text.
        return last != null && last.content instanceof TdApi.MessageText ? ((TdApi.MessageText) last.content).text.text : "";
    }

    /** The row of a list whose view nameId shows text, waited for. */
    private static View row(RecyclerView list, int nameId, String text) {
        View[] found = new View[1];
        // Rescans the children on each poll, because rows bind asynchronously and get recycled.
        // Only a shown name with exactly matching text counts, and when several match, the last
        // one wins.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(nameId);
                if (name != null && name.isShown() && text.contentEquals(name.getText())) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The dialog that a user's action opens. */
    private static Dialog opens(Runnable action) {
        // The dialog from before the action is remembered so that an older dialog still on screen
        // cannot satisfy the wait. Only a different dialog that is actually showing does.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The actions sheet of a chat, opened by a long press on the chats page. */
    private static Dialog sheet(MainChatsActivity main, String title) {
        return opens(row(main.findViewById(R.id.rvChats), R.id.user_name, title)::performLongClick);
    }

    /** Confirms the YesNoDialog that a click on button opens. */
    private static void confirm(View button) {
        // Requires the click to open a new dialog, the confirmation, before btn_yes is pressed.
        opens(button::performClick).findViewById(R.id.btn_yes).performClick();
    }

    /** The dialog opened by a header row of the contacts page. */
    private static Dialog contactsRow(MainChatsActivity main, int label) {
        // Header rows are matched by their label string and clicked on the label view itself, not
        // on the row.
        return opens(row(main.findViewById(R.id.contacts_recycler_view), R.id.top_btn_lbl, main.getString(label)).findViewById(R.id.top_btn_lbl)::performClick);
    }

    /** Types text into a field through the EditNameDialog that a tap on it opens. */
    private static void edit(View field, String text) {
        // The field's text is not set directly. It changes only through the editor dialog that
        // tapping it opens and its send button.
        Dialog editor = opens(field::performClick);
        ((EditText) editor.findViewById(R.id.text_message)).setText(text);
        editor.findViewById(R.id.send_message).performClick();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the message from the toast's custom view and returns an empty string when no toast
        // has been shown.
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static boolean inList(long chatId) {
        // Looks in the app's own list, App.chatsList, not in TDLib's. So it reflects what the main
        // screen shows rather than whether the chat still exists.
        for (Chat chat : App.chatsList.getChatList()) {
            if (chat.getChat().id == chatId) {
                return true;
            }
        }
        return false;
    }

    private static boolean pinned(long chatId) {
        // Reads only the chat's first position, which for these chats is taken to be the main
        // list.
        return ((TdApi.Chat) call(new TdApi.GetChat(chatId))).positions[0].isPinned;
    }

    @Test
    public void longPressPinsOrUnpinsAndRefusesPinsPastTheLimit() {
        // The setup joins SCIENCE and pins five chats, so a request to pin a sixth must be
        // refused.
        MainChatsActivity main = main(new TdApi.JoinChat(SCIENCE), new TdApi.ToggleChatIsPinned(null, MUM, true),
                new TdApi.ToggleChatIsPinned(null, DAD, true), new TdApi.ToggleChatIsPinned(null, GRANNY, true),
                new TdApi.ToggleChatIsPinned(null, CODERS, true), new TdApi.ToggleChatIsPinned(null, FAMILY, true));
        // With five chats pinned, pinning another only shows the limit toast and leaves the chat
        // unpinned.
        sheet(main, "Kids Science News").findViewById(R.id.attach_btn).performClick();
        waitFor(() -> toast().equals(app.getString(R.string.max_pinned_chats_error)));
        assertFalse(pinned(SCIENCE));

        Dialog mum = sheet(main, "Mum");
        // The sheet of a pinned chat labels its pin button as unpin.
        assertEquals(app.getString(R.string.unpin_chat), text(mum.findViewById(R.id.lbl_chat_pin)));
        mum.findViewById(R.id.attach_btn).performClick();
        waitFor(() -> toast().equals(app.getString(R.string.chat_unpinned, "Mum")));
        assertFalse(pinned(MUM));
        // Unpinning Mum freed a slot, so the same action on the channel now succeeds.
        sheet(main, "Kids Science News").findViewById(R.id.attach_btn).performClick();
        waitFor(() -> pinned(SCIENCE));
    }

    @Test
    public void infoShowsAUserOrAGroupAndMutesTheChat() {
        MainChatsActivity main = main();
        sheet(main, "Mum").findViewById(R.id.info_btn).performClick();
        ChatInfoActivity info = open(ChatInfoActivity.class, nextStarted(ChatInfoActivity.class));
        // The phone number appears as digits only, without the plus sign and spaces of the
        // account's number.
        waitFor(() -> text(info.findViewById(R.id.phone)).equals("15550100002"));
        assertEquals("Mum", text(info.findViewById(R.id.chat_name)));
        info.findViewById(R.id.btn_notification).performClick();
        // The notification button mutes the chat in TDLib, which shows as a positive muteFor.
        waitFor(() -> ((TdApi.Chat) call(new TdApi.GetChat(MUM))).notificationSettings.muteFor > 0);

        sheet(main, "Parker Family").findViewById(R.id.info_btn).performClick();
        ChatInfoActivity group = open(ChatInfoActivity.class, nextStarted(ChatInfoActivity.class));
        // The member count text is the users label followed by the count, four for the family
        // group.
        waitFor(() -> text(group.findViewById(R.id.user_count)).equals(app.getString(R.string.users) + " 4"));
        assertEquals("Family chat", text(group.findViewById(R.id.about)));
        // A group has no phone, so its phone panel is hidden.
        assertEquals(View.GONE, group.findViewById(R.id.panel_phone).getVisibility());
    }

    @Test
    public void clearDeleteAndLeaveFollowTheChatsType() {
        // every chat allowed, so any row that a holder showed before carried a last message
        LongStream.of(MUM, DAD, GRANNY, FAMILY, CODERS).forEach(this::allow);
        MainChatsActivity main = main();
        RecyclerView chats = main.findViewById(R.id.rvChats);
        waitFor(() -> !text(row(chats, R.id.user_name, "Mum").findViewById(R.id.text_message)).isEmpty());
        confirm(sheet(main, "Mum").findViewById(R.id.clear_history_btn));
        // Waits until TDLib reports no messages left in Mum's history after the confirmation.
        waitFor(() -> ((TdApi.Messages) call(new TdApi.GetChatHistory(MUM, 0, 0, 10, false))).totalCount == 0);
        // cleared, the chat stays listed, and its row shows no last message
        assertTrue(LongStream.of(((TdApi.Chats) call(new TdApi.GetChats(new TdApi.ChatListMain(), 50))).chatIds).anyMatch(id -> id == MUM));
        waitFor(() -> text(row(chats, R.id.user_name, "Mum").findViewById(R.id.text_message)).isEmpty());
        // a group's cleared history keeps it in the app's list too
        confirm(sheet(main, "Parker Family").findViewById(R.id.clear_history_btn));
        waitFor(() -> ((TdApi.Messages) call(new TdApi.GetChatHistory(FAMILY, 0, 0, 10, false))).totalCount == 0);
        assertTrue(inList(FAMILY));

        Dialog family = sheet(main, "Parker Family");
        // For a basic group, the sheet's delete action is labelled as leaving the group.
        assertEquals(app.getString(R.string.leave_group), text(family.findViewById(R.id.delete_chat_btn_lbl)));
        confirm(family.findViewById(R.id.delete_chat_btn));
        waitFor(() -> !inList(FAMILY));
        // Leaving drops Mia from the group, so one member fewer than the four shown on the info
        // screen remains.
        assertEquals(3, ((TdApi.BasicGroupFullInfo) call(new TdApi.GetBasicGroupFullInfo(501))).members.length);

        Dialog dad = sheet(main, "Dad");
        // one round trip: the sheet's GetUser has answered
        call(new TdApi.GetMe());
        confirm(dad.findViewById(R.id.delete_chat_btn));
        waitFor(() -> !inList(DAD));
        // Deleting a private chat also removes the user from the contacts, not just the chat from
        // the list.
        assertFalse(((TdApi.User) call(new TdApi.GetUser(DAD))).isContact);
    }

    @Test
    public void contactInfoSharesTheUsernameToAnAllowedChatOnly() {
        allow(MUM);
        // Sam is added as a contact in setup but never allowed. Mum is the only chat allowed.
        MainChatsActivity main = main(new TdApi.AddContact(new TdApi.Contact("+1 555 010 0005", "Sam", "", null, SAM), false));
        // The contact row's label is matched exactly, trailing space included.
        opens(row(main.findViewById(R.id.contacts_recycler_view), R.id.name_of_button, "Sam ")::performLongClick).findViewById(R.id.info_btn).performClick();
        ChatInfoActivity info = open(ChatInfoActivity.class, nextStarted(ChatInfoActivity.class));
        waitFor(() -> info.findViewById(R.id.btn_share).getVisibility() == View.VISIBLE);
        Dialog picker = opens(info.findViewById(R.id.btn_share)::performClick);
        RecyclerView chats = picker.findViewById(R.id.chats_recycler);
        // Dad's chat is not allowed, so picking it sends nothing and the picker stays open.
        row(chats, R.id.user_name, "Dad").performClick();
        assertTrue(picker.isShowing());
        row(chats, R.id.user_name, "Mum").performClick();
        // Picking the allowed chat sends Sam's t.me username link there and closes the picker.
        waitFor(() -> lastText(MUM).equals("t.me/sam_science"));
        assertFalse(picker.isShowing());
    }

    @Test
    public void infoWithoutAnIdShowsTheError() {
        // The intent carries no chat id extra, so the screen shows only its error panel.
        ChatInfoActivity info = open(ChatInfoActivity.class, new Intent(app, ChatInfoActivity.class));
        assertEquals(View.VISIBLE, info.findViewById(R.id.error_elements_panel).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.main_elements_panel).getVisibility());
    }

    @Test
    public void searchFindsAChannelAndAsksTheParentsToJoinIt() {
        MainChatsActivity main = main();
        Dialog search = contactsRow(main, R.string.search_groups_and_channels);
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("nothing like it");
        search.findViewById(R.id.buttonSeacrh).performClick();
        // A query that finds nothing shows the no-chats view, and the back button returns to the
        // search field for another try.
        waitFor(() -> search.findViewById(R.id.no_chats).getVisibility() == View.VISIBLE);
        search.findViewById(R.id.button_back).performClick();

        ((EditText) search.findViewById(R.id.editTextSearch)).setText("kidsciencenews");
        search.findViewById(R.id.buttonSeacrh).performClick();
        row(search.findViewById(R.id.chats_result), R.id.user_name, "Kids Science News").performClick();
        // Choosing a channel shows the channel request text, and no request reaches the backend
        // until send is pressed.
        assertEquals(app.getString(R.string.request_text_chanel), text(search.findViewById(R.id.text_view_message)));
        assertFalse(asked(SCIENCE));
        search.findViewById(R.id.send_request).performClick();
        waitFor(() -> asked(SCIENCE));
        // After the request, the channel sits first in the app's chat list.
        assertEquals(SCIENCE, App.chatsList.getChatList().get(0).getChat().id);
        waitFor(() -> !search.isShowing());
    }

    @Test
    public void recommendedChannelAsksTheParentsToJoinIt() {
        Item channel = new Item();
        channel.setName("kidsciencenews");
        // The backend recommends one channel, given by its public username. The main screen shows
        // it under its title in the recommendations list.
        backend.setChannels(Collections.singletonList(channel));
        MainChatsActivity main = main();
        Dialog request = opens(row(main.findViewById(R.id.recyclerview_chats), R.id.user_name, "Kids Science News").findViewById(R.id.parent_root)::performClick);
        // The dialog fills in the member count asynchronously and shows it with the plural form
        // for two members.
        waitFor(() -> text(request.findViewById(R.id.tv_count)).equals(app.getResources().getQuantityString(R.plurals.members, 2, 2)));
        // The dialog has two steps: the first click moves past the channel's details and the
        // second sends the request.
        request.findViewById(R.id.tv_next_step).performClick();
        request.findViewById(R.id.send_request).performClick();
        waitFor(() -> asked(SCIENCE));
        waitFor(() -> !request.isShowing());
    }

    @Test
    public void newContactIsAddedByNameAndNumberAndAskedFor() {
        MainChatsActivity main = main();
        Dialog dialog = contactsRow(main, R.string.create_contact);
        edit(dialog.findViewById(R.id.firstNameOfNewContact), "Sam");
        edit(dialog.findViewById(R.id.numberOfNewContact), "+1 555 010 0099");
        dialog.findViewById(R.id.btnAddContact).performClick();
        dialog.findViewById(R.id.send_request).performClick();
        // A number with no account behind it shows the contact-not-found view instead of sending a
        // request.
        waitFor(() -> dialog.findViewById(R.id.contactWasNotFound).getVisibility() == View.VISIBLE);

        dialog.findViewById(R.id.buttonBack).performClick();
        // After going back, only the number is changed. The first name typed earlier is kept.
        edit(dialog.findViewById(R.id.numberOfNewContact), "+1 555 010 0005");
        dialog.findViewById(R.id.btnAddContact).performClick();
        dialog.findViewById(R.id.send_request).performClick();
        waitFor(() -> asked(SAM));
        assertTrue(((TdApi.User) call(new TdApi.GetUser(SAM))).isContact);
        assertTrue(inList(SAM));
        // Adding the contact also sends the preset first message into the new chat.
        assertEquals(app.getString(R.string.first_message_to_new_contact), lastText(SAM));
    }

    @Test
    public void groupIsCreatedWithTheChosenMembersAndStaysOpen() {
        allow(MUM);
        allow(DAD);
        MainChatsActivity main = main();
        Dialog dialog = contactsRow(main, R.string.create_group);
        // The first Next press opens the group-name step.
        dialog.findViewById(R.id.buttonNext).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.name_of_group_layout).getVisibility());
        ((EditText) dialog.findViewById(R.id.editTextGroupName)).setText("Cousins");
        dialog.findViewById(R.id.buttonNext).performClick();
        RecyclerView contacts = dialog.findViewById(R.id.contacts);
        // Only Mum and Dad are allowed, and the picker waits until exactly these two rows are
        // listed.
        waitFor(() -> contacts.getChildCount() == 2);
        contacts.getChildAt(0).performClick();
        dialog.findViewById(R.id.btn_create_group).performClick();
        // the stand-in answers on one thread: held, it keeps the dialog's GetMe, and so its request to
        // the parents' server, until the main screen has taken the group's updates
        CountDownLatch held = holdTheStandIn();
        waitFor(() -> "Cousins".equals(App.chatsList.getChatList().get(0).getChat().title));
        settle(1000);
        held.countDown();
        Chat created = App.chatsList.getChatList().get(0);
        // The group's chat id is the negated basic group id, so negating it again queries the
        // group's members.
        long group = created.getChat().id;
        waitFor(() -> Integer.valueOf(C.ACCESS_ALLOWED).equals(backend.access(imei(), group)));
        settle(1000);
        // the row is open at once, before any refresh
        assertEquals(View.GONE, row(main.findViewById(R.id.rvChats), R.id.user_name, "Cousins").findViewById(R.id.lock_chat_icon).getVisibility());
        // The group holds Mia and the one contact chosen.
        assertEquals(2, ((TdApi.BasicGroupFullInfo) call(new TdApi.GetBasicGroupFullInfo(-group))).members.length);
        // the next refresh lists the chats with the parents' access: the group stays open
        main.onChatsRefresh();
        // The refresh rebuilds the list with new entries, so the test waits until the entry it saw
        // at creation is gone before checking the row again.
        waitFor(() -> !App.chatsList.getChatList().contains(created));
        assertEquals(View.GONE, row(main.findViewById(R.id.rvChats), R.id.user_name, "Cousins").findViewById(R.id.lock_chat_icon).getVisibility());
    }

    /** The profile screen, opened by the first row of the settings page. */
    private ChangeProfilePhotoActivity profile(MainChatsActivity main) {
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(3);
        waitFor(() -> main.findViewById(R.id.recycler_for_button) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_for_button)).getChildCount() > 0);
        ((RecyclerView) main.findViewById(R.id.recycler_for_button)).getChildAt(0).findViewById(R.id.item).performClick();
        return open(ChangeProfilePhotoActivity.class, nextStarted(ChangeProfilePhotoActivity.class));
    }

    private static TdApi.User me() {
        return (TdApi.User) call(new TdApi.GetMe());
    }

    private static int photoCount() {
        // Counts the profile photos of user 100001. That count rises with each photo saved here,
        // which makes 100001 the logged-in account.
        return ((TdApi.ChatPhotos) call(new TdApi.GetUserProfilePhotos(100001, 0, 10))).totalCount;
    }

    /** Saves the photo the preview shows, waits for the new count of profile photos. */
    private static void save(ChangeProfilePhotoActivity profile, int count) {
        // A preview must be showing, meaning a photo was picked, before saving. After the save,
        // the preview hides.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.photoPreview).getVisibility());
        profile.findViewById(R.id.button_save_photo).performClick();
        waitFor(() -> photoCount() == count);
        waitFor(() -> profile.findViewById(R.id.photoPreview).getVisibility() == View.GONE);
    }

    @Test
    public void profilePhotoComesFromTheCameraOrTheGalleryAndIsDeleted() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Writes an 8x8 PNG into public Pictures so that the gallery picker has exactly one image
        // to list.
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With mounted storage and both permissions granted, the camera and gallery buttons open
        // their screens instead of asking for access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        ChangeProfilePhotoActivity profile = profile(main());

        profile.findViewById(R.id.takePhotoButton).performClick();
        Intent takePhoto = nextStarted(CameraActivity.class);
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, takePhoto);
        // CameraActivity is built by hand with a calling activity set so that it records a result.
        // The result is then handed back to the profile screen as if the camera had returned.
        shadowOf(camera.get()).setCallingActivity(new ComponentName(app, ChangeProfilePhotoActivity.class));
        camera.setup().get().findViewById(R.id.button_capture).performClick();
        shadowOf(profile).receiveResult(takePhoto, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());
        // Mia starts with one profile photo, so the camera photo brings the count to two and the
        // gallery photo to three.
        save(profile, 2);

        RecyclerView gallery = opens(profile.findViewById(R.id.editPhotoButton)::performClick).findViewById(R.id.rvPhotos);
        waitFor(() -> gallery.getChildCount() == 1);
        gallery.getChildAt(0).performClick();
        save(profile, 3);

        profile.findViewById(R.id.profilePhoto).performClick();
        RecyclerView photos = profile.findViewById(R.id.last_photos_recycler);
        waitFor(() -> photos.getChildCount() == 3);
        // Deleting the first of three listed photos leaves two, and the panel of recent photos
        // then closes.
        photos.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        waitFor(() -> photoCount() == 2);
        waitFor(() -> profile.findViewById(R.id.lastPhotosPanel).getVisibility() == View.GONE);
    }

    @Test
    public void profilePhotoTappedBeforeTheAccountArrivesDoesNothing() {
        MainChatsActivity main = main();
        // While App.client is held, the account request goes unanswered, so the profile screen has
        // no user yet.
        CountDownLatch held = holdTheStandIn();
        ChangeProfilePhotoActivity profile = profile(main);
        profile.findViewById(R.id.profilePhoto).performClick();
        // A tap on the photo without the account opens nothing.
        assertEquals(View.GONE, profile.findViewById(R.id.lastPhotosPanel).getVisibility());
        held.countDown();
        // Once released, the pending request is answered and the name appears.
        waitFor(() -> text(profile.findViewById(R.id.profileName)).equals("Mia"));
    }

    @Test
    public void nameAndUsernameChangeAndAnOccupiedUsernameIsRefused() {
        ChangeProfilePhotoActivity profile = profile(main());
        TextView name = profile.findViewById(R.id.profileName);
        waitFor(() -> text(name).equals("Mia"));
        edit(name, "");
        // An empty name is refused, and the editor stays open. It is cancelled here before the
        // next edit.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        edit(name, "Mira");
        waitFor(() -> me().firstName.equals("Mira"));
        assertEquals("Mira", text(name));

        TextView username = profile.findViewById(R.id.profileUserName);
        edit(username, "sam_science");
        // Sam already holds this username, so the change is refused with a toast and Mia's
        // username stays as it was.
        waitFor(() -> toast().equals(app.getString(R.string.username_is_ocupaid)));
        assertEquals("mia_watch", me().usernames.activeUsernames[0]);
        edit(username, "mira_watch");
        waitFor(() -> text(username).equals("mira_watch"));
        assertEquals("mira_watch", me().usernames.activeUsernames[0]);
    }
}
