/*
 * Bottom-sheet menu of actions on one message in a ChatActivity: reply, forward, delete, download
 * and add a reaction. onCreateView binds the rows through initView and sends two TDLib requests,
 * one for the available reactions and one for a fresh copy of the message. Their answers arrive on
 * TDLib's handler thread and are posted back with activity.runOnUiThread to reveal the reactions
 * and delete rows. The download row shows only for photo, audio and voice-note content. Each
 * action calls into the activity and dismisses the sheet, and onDestroy cancels the pending reply
 * unless the reply action cleared isNeedClearReplyMessage.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.Message;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class ReplyMessageDialog extends BottomSheetDialogFragment {

    LinearLayout reactions;
    View reactionsSeporator;
    LinearLayout replyMessage;
    LinearLayout forwardMessage;
    LinearLayout deleteMessage;
    LinearLayout downloadButton;
    View downloadSeporator;
    ChatActivity activity;
    Message message;
    Chat chat;

    /**
     * Starts true, so any way of closing the sheet (outside tap, back, another action) makes
     * onDestroy call activity.cancelReplay(). Only the reply action sets it false, so the reply it
     * starts outlives the sheet.
     */
    boolean isNeedClearReplyMessage = true;

    /**
     * The activity, message and chat are set only here and are read by every listener built in
     * onCreateView.
     */
    public ReplyMessageDialog(ChatActivity activity,
                              Message message,
                              Chat chat) {
        this.activity = activity;
        this.message = message;
        this.chat = chat;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This reads the flag after dismissal, which is why the reply listener must clear it
        // before calling dismiss().
        if (isNeedClearReplyMessage) activity.cancelReplay();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style has to be in place before onCreateDialog builds the
        // BottomSheetDialog.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // On show, the sheet container is found by Material's design_bottom_sheet id. Its peek
        // height is set to the full display height from Resources.getSystem() and its state to
        // expanded, so the sheet opens fully rather than half-collapsed.
        dialog.setOnShowListener( dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.reply_message_dialog, container, false);
        initView(rootView);

        // Both stay hidden unless the reactions answer below proves at least one reaction list is
        // non-empty.
        reactions.setVisibility(View.GONE);
        reactionsSeporator.setVisibility(View.GONE);

        // With no chat, as the checks further down allow, no reactions are asked for.
        if (chat != null && chat.getChat() != null) {
            // The third argument, 25, is passed as TDLib's row size for the reaction lists.
            App.client.send(new TdApi.GetMessageAvailableReactions(chat.getChat().id,
                    message.msg.id,
                    25),
                    new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {
                            // Any other answer, such as a TdApi.Error, leaves the reactions row
                            // hidden.
                            if (object instanceof TdApi.AvailableReactions) {
                                // This local shadows the view field of the same name, which is why
                                // the views are reached through ReplyMessageDialog.this.
                                final TdApi.AvailableReactions reactions = (TdApi.AvailableReactions) object;
                                activity.runOnUiThread(() -> {
                                    // Example: 0 top, 0 recent and 3 popular reactions is enough
                                    // to show the row.
                                    if (reactions.topReactions.length > 0 ||
                                            reactions.recentReactions.length > 0 ||
                                            reactions.popularReactions.length > 0) {
                                        ReplyMessageDialog.this.reactions.setVisibility(View.VISIBLE);
                                        ReplyMessageDialog.this.reactionsSeporator.setVisibility(View.VISIBLE);
                                        // Hands the already-fetched reactions to
                                        // AddReactionsDialog on the parent fragment manager, then
                                        // dismisses. The flag is still true, so onDestroy cancels
                                        // any reply.
                                        ReplyMessageDialog.this.reactions.setOnClickListener(v -> {
                                            new AddReactionsDialog(activity, message, chat, reactions)
                                                    .show(ReplyMessageDialog.this.getParentFragmentManager(), "");
                                            dismiss();
                                        });
                                    }
                                });
                            }
                        }
                    });
        }

        replyMessage.setOnClickListener(view -> {
            activity.startReplyingMessageDialog(message);
            isNeedClearReplyMessage = false;
            dismiss();
        });

        forwardMessage.setOnClickListener(view -> {
            // The message's canBeForwarded is stored on the shared App.forwardMessageHelper for
            // the forwarding step to read.
            activity.prepareToForwardMessage();
            App.forwardMessageHelper.canBeForward = message.msg.canBeForwarded;
            dismiss();
        });


        // Hidden until the GetMessage answer below shows the user may delete this message.
        deleteMessage.setVisibility(View.GONE);

        // Both answers dismiss the sheet, and only yes calls activity.deleteMessage(). That call
        // takes no argument, so the message is not passed from here.
        deleteMessage.setOnClickListener(view -> new YesNoDialog(getContext(),
                getString(R.string.sure_delete_message),
                new YesNoDialog.iYesNoDialogLisener() {
                    @Override
                    public void yes() {
                        activity.deleteMessage();
                        dismiss();
                    }

                    @Override
                    public void no() {
                        dismiss();
                    }
                }).show());
        if (chat != null && chat.getChat() != null) {
            // Fetches the message anew instead of using the cached message.msg, so the delete
            // rights come from TDLib's current state. The row shows if it can be deleted for all
            // users or only for self.
            App.client.send(new TdApi.GetMessage(chat.getChat().id, message.msg.id), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    if (object instanceof TdApi.Message) {
                        TdApi.Message msg = (TdApi.Message) object;
                        activity.runOnUiThread(() -> deleteMessage.setVisibility(msg.canBeDeletedForAllUsers ||
                                msg.canBeDeletedOnlyForSelf ? View.VISIBLE : View.GONE));
                    }
                }
            });
        }


        if (message.msg.content.getConstructor() == TdApi.MessagePhoto.CONSTRUCTOR
                || message.msg.content.getConstructor() == TdApi.MessageAudio.CONSTRUCTOR
                || message.msg.content.getConstructor() == TdApi.MessageVoiceNote.CONSTRUCTOR) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadSeporator.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
            downloadSeporator.setVisibility(View.GONE);
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays empty for any other content type, which cannot reach here because the row
                // is hidden for those types.
                String path = "";

                switch (message.msg.content.getConstructor()) {
                    case TdApi.MessagePhoto.CONSTRUCTOR:
                        TdApi.MessagePhoto photoMessage = (TdApi.MessagePhoto) message.msg.content;
                        // Uses sizes[1] when there are two or more sizes, else sizes[0]. For
                        // example, 3 sizes picks index 1 and 1 size picks index 0. If that size
                        // has no local path yet, message.pathToImg is used.
                        path = !photoMessage.photo.sizes[photoMessage.photo.sizes.length < 2 ? 0 : 1].photo.local.path.isEmpty() ?
                                photoMessage.photo.sizes[photoMessage.photo.sizes.length < 2 ?
                                        0 : 1].photo.local.path : message.pathToImg;
                        break;
                    case TdApi.MessageAudio.CONSTRUCTOR:
                        TdApi.MessageAudio audioMessage = (TdApi.MessageAudio) message.msg.content;
                        // Same rule as the photo case, falling back to message.pathToFile when
                        // TDLib has no local copy.
                        path = !audioMessage.audio.audio.local.path.isEmpty() ?
                                audioMessage.audio.audio.local.path : message.pathToFile;
                        break;
                    case TdApi.MessageVoiceNote.CONSTRUCTOR:
                        TdApi.MessageVoiceNote voiceNoteMessage = (TdApi.MessageVoiceNote) message.msg.content;
                        path = !voiceNoteMessage.voiceNote.voice.local.path.isEmpty() ?
                                voiceNoteMessage.voiceNote.voice.local.path : message.pathToFile;
                        break;
                }

                activity.downloadFile(path);
                dismiss();
            }
        });

        return rootView;
    }

    /**
     * Binds the row views by id. It must run before onCreateView touches any of these fields.
     */
    private void initView(View v) {
        replyMessage = v.findViewById(R.id.replyingMessageButton);
        forwardMessage = v.findViewById(R.id.forwardMessageButton);
        deleteMessage = v.findViewById(R.id.deleteMessageButton);
        downloadButton = v.findViewById(R.id.downloadButton);
        downloadSeporator = v.findViewById(R.id.download_seporator);
        reactions = v.findViewById(R.id.reactions);
        reactionsSeporator = v.findViewById(R.id.reactions_seporator);
    }
}
