/*
 * Shows a bottom sheet of actions for one chat or one contact, whichever constructor supplied it,
 * and carries out those actions through the shared TDLib client. onCreateView wires the buttons.
 * For a chat it labels the delete button by chat type, shows pin or unpin from the chat's first
 * position, and hides clear history unless the chat can be deleted only for self. For a contact it
 * hides the pin and clear history rows. Confirmed deletes run deleteChat or deleteContact, whose
 * callbacks end in closeDialogAfterDeleting or dismiss and report back through the iOnChange
 * listener. TDLib replies arrive off the UI thread, so view and toast work is posted back with
 * runOnUiThread.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.Contact;
import net.ralsadex.telegramwatch.models.WatchParameters;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

/**
 * Each constructor fills only one of chat and contact, and onCreateView checks chat first, so the
 * sheet works in exactly one of its two modes.
 */
public class GetChatInfoDialog extends BottomSheetDialogFragment {
    Activity activity;
    TdApi.Chat chat;
    /**
     * Filled later by the GetUser reply in the non-group branch of onCreateView. It stays null
     * until that reply arrives, or for good if the reply is not a User.
     */
    private TdApi.User user;
    iOnChange listener;
    /**
     * Compared with TdApi.Error.code from the ToggleChatIsPinned reply. A match shows the max
     * pinned chats message instead of the server's error text.
     */
    private static final int MAXIMUM_NUMBER_OF_PINNED_CHATS_ERROR = 400;
    Contact contact;

    LinearLayout btnInfo, btnNotification, btnPinChat, btnClearHistory, btnDeleteChat;
    TextView lblChatPin,lblBtnDeleteChat;
    ImageView imgChatPin;
    /**
     * Divider views that are hidden only in contact mode, together with the rows they separate.
     */
    View seporatorClearHistory,seporatorPin;

    /**
     * Must run right after inflation and before any button is used. Each lookup expects the id to
     * exist in the get_chat_info_dialog layout.
     */
    private void initView(View view){
        btnNotification = view.findViewById(R.id.btn_notification);
        btnPinChat = view.findViewById(R.id.attach_btn);
        btnClearHistory = view.findViewById(R.id.clear_history_btn);
        btnInfo = view.findViewById(R.id.info_btn);
        btnDeleteChat = view.findViewById(R.id.delete_chat_btn);
        imgChatPin = view.findViewById(R.id.img_chat_pin);
        lblChatPin = view.findViewById(R.id.lbl_chat_pin);
        seporatorClearHistory = view.findViewById(R.id.clear_history_seporator);
        seporatorPin = view.findViewById(R.id.pin_seporator);
        lblBtnDeleteChat = view.findViewById(R.id.delete_chat_btn_lbl);
    }

    /**
     * Chat mode: contact stays null, so onCreateView takes the chat branch.
     */
    public GetChatInfoDialog(final Activity activity, final TdApi.Chat chat, iOnChange listener){
        this.activity=activity;
        this.chat=chat;
        this.listener=listener;
    }

    /**
     * Contact mode: chat stays null. If contact is also null, no button gets a listener.
     */
    public GetChatInfoDialog(final Activity activity, Contact contact, iOnChange listener){
        this.activity=activity;
        this.contact=contact;
        this.listener=listener;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to come before onCreateDialog builds the dialog, or the custom bottom sheet
        // theme is not applied.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog)super.onCreateDialog(savedInstanceState);
        // The sheet container can only be found once the dialog is shown, which is why this work
        // waits for the show listener.
        dialog.setOnShowListener(di -> {

            final FrameLayout sheetContainer = ((BottomSheetDialog)di).findViewById(com.google.android.material.R.id.design_bottom_sheet);
            // The peek height is set to the full screen height in pixels, so even the collapsed
            // state covers the display. STATE_EXPANDED then opens the sheet fully at once.
            BottomSheetBehavior.from(sheetContainer).setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            BottomSheetBehavior.from(sheetContainer).setState(BottomSheetBehavior.STATE_EXPANDED);

        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View view = inflater.inflate(R.layout.get_chat_info_dialog, container, false);

        initView(view);

        // Non-round watches get 16 px of vertical padding on four buttons. setPadding takes raw
        // pixels, not dp, and the notification button is left unchanged.
        if(!WatchParameters.getInstance().isCircleWatch()){
            btnPinChat.setPadding(0,16,0,16);
            btnClearHistory.setPadding(0,16,0,16);
            btnInfo.setPadding(0,16,0,16);
            btnDeleteChat.setPadding(0,16,0,16);
        }

        if(chat != null) {

            // The chat type chooses the delete label. Only the two group types make the delete
            // button visible here; any other type keeps the visibility set in the layout.
            switch(chat.type.getConstructor()){
              case TdApi.ChatTypeSupergroup.CONSTRUCTOR :
                  btnDeleteSetBtnName(getString(R.string.leave_chanel));
                  btnDeleteChat.setVisibility(View.VISIBLE);
                  App.client.send(new TdApi.GetSupergroupFullInfo(((TdApi.ChatTypeSupergroup)chat.type).supergroupId), new Client.ResultHandler() {
                      @Override
                      public void onResult(TdApi.Object object) {
                          Log.d("chat_information",object.toString());
                          if(object instanceof TdApi.SupergroupFullInfo){
                          }
                      }
                  });
                 break;
              case TdApi.ChatTypeBasicGroup.CONSTRUCTOR :
                  btnDeleteSetBtnName(getString(R.string.leave_group));
                  btnDeleteChat.setVisibility(View.VISIBLE);
                  App.client.send(new TdApi.GetBasicGroupFullInfo(((TdApi.ChatTypeBasicGroup)chat.type).basicGroupId), new Client.ResultHandler() {
                      @Override
                      public void onResult(TdApi.Object object) {
                          Log.d("chat_information",object.toString());
                          if(object instanceof TdApi.BasicGroupFullInfo){
                          }
                      }
                  });
                break;
              default:
                  btnDeleteSetBtnName(getString(R.string.delete_chat));
                  // Requests a user by the chat id. A User reply is stored in user, and deleteChat
                  // later reads it to decide whether to remove a contact.
                  App.client.send(new TdApi.GetUser(chat.id), new Client.ResultHandler() {
                      @Override
                      public void onResult(TdApi.Object object) {
                          Log.d("chat_information",object.toString());
                          if(object instanceof TdApi.User){
                              user = (TdApi.User)object;
                          }
                      }
                  });
                break;
            }

            // Confirming calls deleteChat(true). Declining dismisses the whole sheet, not just the
            // confirmation prompt.
            btnDeleteChat.setOnClickListener(v-> {
                final YesNoDialog yesNoDialog= new YesNoDialog(getContext(), getString(R.string.sure_delete_chat), new YesNoDialog.iYesNoDialogLisener() {
                    @Override
                    public void yes() {
                        deleteChat(true);
                    }

                    @Override
                    public void no() {
                        dismiss();
                    }
                });
                yesNoDialog.show();
            });

            // Clear history is offered only when canBeDeletedOnlyForSelf is true. Its confirmation
            // runs deleteChat(false), which clears the history and then dismisses.
            if(chat.canBeDeletedOnlyForSelf){
                btnClearHistory.setOnClickListener(v-> {
                    final YesNoDialog yesNoDialog= new YesNoDialog(getContext(), getString(R.string.sure_clear_history), new YesNoDialog.iYesNoDialogLisener() {
                        @Override
                        public void yes() {
                            deleteChat(false);
                        }

                        @Override
                        public void no() {
                            dismiss();
                        }
                    });
                    yesNoDialog.show();
                });
            } else {
                btnClearHistory.setVisibility(View.GONE);
            }

            // Pin state is read from positions[0] only, and a chat with no positions counts as
            // unpinned. Example: if positions[0].isPinned is true, the sheet shows the unpin icon
            // and label, and a click sends ToggleChatIsPinned with false.
            boolean isPinned = false;
            if (chat.positions != null && chat.positions.length > 0 && chat.positions[0] != null) {
                isPinned = chat.positions[0].isPinned;
            }

            imgChatPin.setImageResource(isPinned?R.drawable.ic_get_chat_info_dialog_unpin : R.drawable.ic_get_chat_info_dialog_attach);
            lblChatPin.setText(getResources().getString(isPinned?R.string.unpin_chat : R.string.pin_chat));

            // The lambda needs an effectively final copy. The shown state is fixed when the view
            // is built and is not refreshed after a toggle.
            final boolean finalIsPinned = isPinned;
            btnPinChat.setOnClickListener(v -> {

                        final String message;
                        Resources res = getResources();
                        if (finalIsPinned) {
                            // The toast text is built before the request so the Ok branch can show
                            // it later; chat.title fills the string's placeholder.
                            message = res.getString(R.string.chat_unpinned, chat.title);
                        } else {
                            message = res.getString(R.string.chat_pinned, chat.title);
                        }

                        // The request always asks for the opposite of the pin state shown on
                        // screen.
                        App.client.send(new TdApi.ToggleChatIsPinned(null,chat.id,!finalIsPinned), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {

                                // If the fragment has been detached by the time the reply arrives,
                                // getActivity returns null and the reply is ignored.
                                Activity activity = getActivity();
                                if(activity != null) {
                                    if (object instanceof TdApi.Error) {
                                        final TdApi.Error error = (TdApi.Error)object;
                                        // Errors are handled in order. The max-pinned code shows
                                        // its own message, any other error with a message shows
                                        // that text, and only an error with a null message falls
                                        // through to the generic text. No error branch dismisses
                                        // the sheet.
                                        if (error.code == MAXIMUM_NUMBER_OF_PINNED_CHATS_ERROR) {
                                            activity.runOnUiThread(() -> {
                                                ToastDialog.getInstance(getActivity()).show(new ToastDialog.ToastMessage(getActivity(),getResources().getString(R.string.max_pinned_chats_error)));
                                            });
                                            return;
                                        } else if(error.message != null) {
                                            activity.runOnUiThread(() -> {
                                                ToastDialog.getInstance(getActivity()).show(new ToastDialog.ToastMessage(getActivity(), "" + error.message));
                                            });
                                            return;
                                        }
                                        showUnknownError();
                                    } else if (object instanceof TdApi.Ok) {
                                        activity.runOnUiThread(() -> {
                                            ToastDialog.getInstance(getActivity()).show(new ToastDialog.ToastMessage(getActivity(), message));
                                        });
                                        // Only Ok and unexpected reply types close the sheet;
                                        // errors leave it open so the user can try again.
                                        dismiss();
                                    } else {
                                        showUnknownError();
                                        dismiss();
                                    }
                                }
                            }
                        }, e -> {
                            // A client exception shows the generic error and leaves the sheet
                            // open.
                            showUnknownError();
                        });

            });

            // The info and notification buttons do the same thing: both pass the chat id to
            // goToChatInfo and then dismiss.
            btnInfo.setOnClickListener(v -> {
                this.listener.goToChatInfo(chat.id);
                dismiss();
            });

            btnNotification.setOnClickListener(v -> {
                this.listener.goToChatInfo(chat.id);
                dismiss();
            });

        }else if(contact!= null){
            // Contact mode keeps only the info, notification and delete rows. The separators of
            // the hidden rows are hidden too.
            btnDeleteSetBtnName(getString(R.string.delete_contact));
            btnPinChat.setVisibility(View.GONE);
            btnClearHistory.setVisibility(View.GONE);
            seporatorClearHistory.setVisibility(View.GONE);
            seporatorPin.setVisibility(View.GONE);
            btnDeleteChat.setVisibility(View.VISIBLE);
            btnInfo.setVisibility(View.VISIBLE);

            btnInfo.setOnClickListener(v -> {
                this.listener.goToChatInfo(contact.getId());
                dismiss();
            });

            btnNotification.setOnClickListener(v -> {
                this.listener.goToChatInfo(contact.getId());
                dismiss();
            });

            // Confirming removes this contact. Declining dismisses the whole sheet.
            btnDeleteChat.setOnClickListener(v-> {
                final YesNoDialog yesNoDialog= new YesNoDialog(getContext(), getString(R.string.sure_delete_contact), new YesNoDialog.iYesNoDialogLisener() {
                    @Override
                    public void yes() {
                        deleteContact();
                    }

                    @Override
                    public void no() {
                        dismiss();
                    }
                });
                yesNoDialog.show();
            });

        }

        return view;
    }

    /**
     * Sends RemoveContacts with a one-element id array. The result handler does not inspect the
     * reply, so every reply leads to the success toast, onChatDelete and dismiss. Only a client
     * exception shows the unknown error. All UI work uses the activity given to the constructor
     * rather than getActivity.
     */
    private void deleteContact() {
        final long id[] = {contact.getId()};
        App.client.send(new TdApi.RemoveContacts(id), new Client.ResultHandler() {
            @Override
            public void onResult(TdApi.Object object) {
                activity.runOnUiThread(() -> {
                    ToastDialog.getInstance(activity).show(new ToastDialog.ToastMessage(activity, activity.getResources().getString(R.string.succes)));
                    listener.onChatDelete();
                    dismiss();
                });
            }
        }, new Client.ExceptionHandler() {
            @Override
            public void onException(Throwable throwable) {
                activity.runOnUiThread(() -> {
                    ToastDialog.getInstance(activity).show(new ToastDialog.ToastMessage(activity, activity.getResources().getString(R.string.unknown_error)));
                    dismiss();
                });
            }
        });
    }

    /**
     * Deleting the chat also takes it off the chat list and revokes the messages; clearing keeps
     * the chat and deletes the history for this account only. deleteForAll also selects the
     * follow-up step. Groups, and chats whose user never loaded, leave the chat.
     * Private chats remove the user from contacts. Clearing just dismisses, without notifying the
     * listener.
     */
    private void deleteChat(boolean deleteForAll) {
        App.client.send(new TdApi.DeleteChatHistory(chat.id, deleteForAll, deleteForAll), new Client.ResultHandler() {
            @Override
            public void onResult(TdApi.Object object) {
                    // The reply to DeleteChatHistory is not inspected, so the follow-up step runs
                    // whatever that reply was.
                    if (chat.type instanceof TdApi.ChatTypeSupergroup || chat.type instanceof TdApi.ChatTypeBasicGroup || user == null) {
                        if (deleteForAll) {
                            App.client.send(new TdApi.LeaveChat(chat.id), new Client.ResultHandler() {
                                @Override
                                public void onResult(TdApi.Object object) {
                                    closeDialogAfterDeleting();
                                }
                            });
                        } else {
                            dismiss();
                        }
                    } else {
                        if(deleteForAll == true){
                            // Removes the user loaded in onCreateView from contacts, then drops
                            // the chat's local list entry.
                            final long id[] = {user.id};
                            App.client.send(new TdApi.RemoveContacts(id), new Client.ResultHandler() {
                                @Override
                                public void onResult(TdApi.Object object) {
                                    closeDialogAfterDeleting();
                                }
                            });
                        }else {
                            dismiss();
                        }
                    }
            }
        });
    }

    /**
     * Removes the entry for this chat from the shared chat list, compared with equals on
     * TdApi.Chat. The removal runs on the UI thread, right before the listener redraws the list, so
     * the list never changes under a layout. The loop breaks at the first match. If nothing
     * matches, the listener is not told and the sheet stays open.
     */
    private void closeDialogAfterDeleting() {
        // The loop walks the live shared list. The removal is only posted to the UI thread, and
        // the break right after posting means this loop never goes on iterating the list that the
        // posted task changes.
        for(Chat chat : App.chatsList.getChatList()){
            if(chat.getChat().equals(this.chat)){
                activity.runOnUiThread(() -> {
                    App.chatsList.getChatList().remove(chat);
                    listener.onChatDelete();
                    dismiss();
                });
                break;
            }
        }
    }

    /**
     * Callable from TDLib callback threads. It posts the toast to the UI thread and does nothing
     * once the fragment is detached.
     */
    private void showUnknownError(){
        Activity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(() ->{
                ToastDialog.getInstance(getActivity()).show(new ToastDialog.ToastMessage(getActivity(),getResources().getString(R.string.unknown_error)));
            });
        }
    }

    /**
     * Posts the label change to the UI thread, so the text is set only after onCreateView has
     * returned the view. If getActivity is null, the label keeps its layout text.
     */
    private void btnDeleteSetBtnName(String name){
        Activity activity = getActivity();
        if(activity != null){
            activity.runOnUiThread(() ->{
                lblBtnDeleteChat.setText(name);
            });
        }
    }

    /**
     * Callbacks to the host: onChatDelete after a chat or contact is removed, and goToChatInfo
     * with a chat or contact id from the info and notification buttons.
     */
    public interface iOnChange{
        void onChatDelete();
        void goToChatInfo(long id);
    }
}
