/*
 * Shows a bottom sheet on the chat screen that offers ways to send a message: keyboard, voice,
 * stickers, attachment, or a canned quick answer. It also previews the message being replied to.
 * Each choice is passed to the host ChatActivity through IMessageHelper, and then the sheet
 * dismisses itself. onCreateView inflates a layout chosen by watch shape, wires views in initView,
 * then fills the reply preview in updateMessageView. initView must run first because
 * updateMessageView uses the fields it sets. The isNeedClearReplyMessage flag tells onDestroy
 * whether to cancel the pending reply, and every action that hands the reply on clears it.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.models.Message;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.ui.adapters.QuickAnswerAdapter;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.TdApi;

public class SendMessageDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Set to the activity in the constructor, so ChatActivity must implement IMessageHelper for
     * that assignment to compile.
     */
    private IMessageHelper helper;
    private ImageView buttonVoice;
    private ImageView buttonAttach;
    private ImageView buttonKeyboard;
    private ImageView buttonSticker;

    TextView authorOfReplyingMessage;
    TextView replyingMessage;
    /**
     * Starts true, so a dismissal that goes through no action (cancel button, back, swipe) cancels
     * the reply in onDestroy.
     */
    boolean isNeedClearReplyMessage = true;
    ImageView replyingMessageImage;
    ConstraintLayout linearForReplyingMessage;
    TextView btnCancel;
    ConstraintLayout quickAnswerPanel;
    ConstraintLayout mainElementsPanel;
    RecyclerView quickAnswerRecycler;
    private ImageView btnQuickAnswerBack;
    TextView btnQuickAnswer;
    NestedScrollView mainElementsPanelScroll;

    private ChatActivity activity;
    Message message;

    /**
     * message may be null, or hold a null msg, meaning there is no reply; updateMessageView then
     * hides the preview block.
     */
    public SendMessageDialog(ChatActivity activity, Message message) {
        super();
        this.activity = activity;
        this.message = message;
        this.helper = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The reply is cancelled here only when no action has taken it over, because onClick and
        // the quick-answer callback set the flag to false before dismissing.
        if (isNeedClearReplyMessage)
            this.helper.cancelReplay();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom theme is set in onCreate so it is already in place when onCreateDialog builds
        // the dialog.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // The sheet's container view is looked up once the dialog is shown. The peek height is set
        // to the full screen height, so the sheet opens fully; on circle watches it is 30 pixels
        // less, so a 360-pixel-high screen gives a peek of 330.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from((FrameLayout) d.findViewById(com.google.android.material.R.id.design_bottom_sheet));
            behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels - (WatchParameters.getInstance().isCircleWatch() ? 30 : 0));
        });

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        int id;
        // Round watches get send_message_dialog and others get the _mim layout. Both must hold
        // every id initView looks up, since listeners are set on those views without null checks.
        if (WatchParameters.getInstance().isCircleWatch()) {
            id = R.layout.send_message_dialog;
        } else {
            id = R.layout.send_message_dialog_mim;
        }
        View view = inflater.inflate(id, parent, false);
        initView(view);
        updateMessageView();
        return view;
    }

    private void initView(View rootView) {
        buttonVoice = rootView.findViewById(R.id.voice_button);
        buttonVoice.setOnClickListener(this);

        buttonAttach = rootView.findViewById(R.id.attach_button);
        buttonAttach.setOnClickListener(this);

        buttonSticker = rootView.findViewById(R.id.sticker_button);
        buttonSticker.setOnClickListener(this);

        buttonKeyboard = rootView.findViewById(R.id.keyboard_button);
        buttonKeyboard.setOnClickListener(this);

        btnCancel = rootView.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(view -> dismiss());

        this.authorOfReplyingMessage = rootView.findViewById(R.id.authorOfReplyingMessage);
        this.replyingMessage = rootView.findViewById(R.id.replyingMessage);
        this.replyingMessageImage = rootView.findViewById(R.id.replyingMessageImage);
        this.linearForReplyingMessage = rootView.findViewById(R.id.linearForReplyingMessage);
        this.btnQuickAnswerBack = rootView.findViewById(R.id.quick_answer_back);
        this.btnQuickAnswer = rootView.findViewById(R.id.fast_anser);
        this.quickAnswerPanel = rootView.findViewById(R.id.quick_answer_panel);
        this.mainElementsPanelScroll = rootView.findViewById(R.id.main_elements_panel_scroll);
        this.mainElementsPanel = rootView.findViewById(R.id.main_elements_panel);

        this.quickAnswerRecycler = rootView.findViewById(R.id.quick_answer_recycler);

        // Back and quick-answer buttons swap between the two panels; the main panel and its scroll
        // view are always hidden or shown together.
        btnQuickAnswerBack.setOnClickListener(view -> {
            quickAnswerPanel.setVisibility(View.GONE);
            mainElementsPanel.setVisibility(View.VISIBLE);
            mainElementsPanelScroll.setVisibility(View.VISIBLE);
        });
        btnQuickAnswer.setOnClickListener(view -> {
            quickAnswerPanel.setVisibility(View.VISIBLE);
            mainElementsPanel.setVisibility(View.GONE);
            mainElementsPanelScroll.setVisibility(View.GONE);
        });

        // Eight fixed answers from string resources, listed in this order in the panel.
        ArrayList<String> items = new ArrayList<>();
        items.add(getString(R.string.quick_answer_text_1));
        items.add(getString(R.string.quick_answer_text_2));
        items.add(getString(R.string.quick_answer_text_3));
        items.add(getString(R.string.quick_answer_text_4));
        items.add(getString(R.string.quick_answer_text_5));
        items.add(getString(R.string.quick_answer_text_6));
        items.add(getString(R.string.quick_answer_text_7));
        items.add(getString(R.string.quick_answer_text_8));

        // Choosing a quick answer sends it as a reply to this message, if there is one. The flag is
        // cleared first so onDestroy does not cancel the reply that was just used.
        QuickAnswerAdapter adapter = new QuickAnswerAdapter(items, activity, text -> {
            helper.quickAnswer(text, message == null || message.msg == null ? 0 : message.msg.id);
            isNeedClearReplyMessage = false;
            dismiss();
        });

        quickAnswerRecycler.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
        quickAnswerRecycler.setAdapter(adapter);
    }

    /**
     * Fills the reply preview from the message content type. It expects initView to have run, and
     * it must run while the fragment is attached because it reads resources and the context.
     */
    void updateMessageView() {

        if (message == null || message.msg == null) {
            linearForReplyingMessage.setVisibility(View.GONE);
            return;
        }

        authorOfReplyingMessage.setText(message.userName);
        // getColorByUserId yields a color resource id; it is resolved here and passed unresolved
        // to setReplayingMsgBack, which resolves it itself.
        authorOfReplyingMessage.setTextColor(getResources().getColor(Servicer.getColorByUserId(message.userID)));

        setReplayingMsgBack(linearForReplyingMessage, Servicer.getColorByUserId(message.userID));

        // Branches on the TDLib constructor id of the content object, then casts to the matching
        // TdApi class.
        switch (message.msg.content.getConstructor()) {
            case TdApi.MessagePhoto.CONSTRUCTOR:
                TdApi.MessagePhoto photoMessage = (TdApi.MessagePhoto) message.msg.content;
                // the second size is preferred when present
                if (!photoMessage.photo.sizes[photoMessage.photo.sizes.length >= 2 ? 1 : 0].photo.local.path.isEmpty()) {
                    replyingMessageImage.setVisibility(View.VISIBLE);
                    Glide.with(getContext())
                            .load(photoMessage.photo.sizes[photoMessage.photo.sizes.length >= 2 ? 1 : 0].photo.local.path)
                            .into(replyingMessageImage);
                }
                // An empty caption falls back to the localized "photo" string; either text is then
                // passed through Servicer.censored.
                String photoText = photoMessage.caption.text.isEmpty() ? getContext().getString(R.string.photo) : photoMessage.caption.text;
                photoText = Servicer.censored(getContext(), photoText);
                replyingMessage.setText(photoText);
                break;
            case TdApi.MessageSticker.CONSTRUCTOR:
                replyingMessageImage.setVisibility(View.GONE);
                replyingMessage.setText(getString(R.string.text_sticker));
                break;
            case TdApi.MessageVoiceNote.CONSTRUCTOR:
                TdApi.MessageVoiceNote voice = (TdApi.MessageVoiceNote) message.msg.content;
                replyingMessage.setVisibility(View.VISIBLE);
                String voiceText = voice.caption.text.isEmpty() ? getContext().getString(R.string.voice_note) : voice.caption.text;
                voiceText = Servicer.censored(getContext(), voiceText);
                replyingMessage.setText(voiceText);
                break;
            case TdApi.MessageAnimation.CONSTRUCTOR:
                TdApi.MessageAnimation animation = (TdApi.MessageAnimation) message.msg.content;
                // The thumbnail is loaded only when the file already has a non-empty local path;
                // otherwise the image view keeps the visibility it has in the layout.
                if (!animation.animation.animation.local.path.isEmpty()) {
                    replyingMessageImage.setVisibility(View.VISIBLE);
                    Glide.with(getContext())
                            .load(animation.animation.animation.local.path)
                            .into(replyingMessageImage);
                }
                replyingMessage.setVisibility(View.VISIBLE);
                // With no caption the text is the literal "GIF".
                replyingMessage.setText(Servicer.censored(getContext(), animation.caption.text.isEmpty() ? "GIF" : animation.caption.text));
                break;
            case TdApi.MessageDocument.CONSTRUCTOR:
                TdApi.MessageDocument document = (TdApi.MessageDocument) message.msg.content;
                String fileName = document.document.fileName;
                // The file name and caption are joined by a newline, so "a.pdf" with caption
                // "notes" gives "a.pdf\nnotes". The document fallback is used only when both are
                // empty, because an empty name with a caption still yields "\nnotes".
                fileName = (fileName) + (document.caption.text.isEmpty() ? "" : "\n" + document.caption.text);
                replyingMessage.setVisibility(View.VISIBLE);
                String docText = fileName.isEmpty() ? getContext().getString(R.string.document) : fileName;
                docText = Servicer.censored(getContext(), docText);
                replyingMessage.setText(docText);
                break;
            case TdApi.MessageVideo.CONSTRUCTOR:
                TdApi.MessageVideo video = (TdApi.MessageVideo) message.msg.content;
                replyingMessageImage.setVisibility(View.GONE);
                // Video shows message.messageText rather than the caption; the image is hidden
                // first and reshown only when the video has a local path.
                replyingMessage.setText(message.messageText);
                if (!video.video.video.local.path.isEmpty()) {
                    replyingMessageImage.setVisibility(View.VISIBLE);
                    Glide.with(getContext())
                            .load(video.video.video.local.path)
                            .into(replyingMessageImage);
                }
                break;
            case TdApi.MessageText.CONSTRUCTOR:
                replyingMessageImage.setVisibility(View.GONE);
                replyingMessage.setText(message.messageText);
                break;
            // Unsupported content hides the whole preview block, not just the image.
            case TdApi.MessageUnsupported.CONSTRUCTOR:
                linearForReplyingMessage.setVisibility(View.GONE);
                break;
            default:
                replyingMessageImage.setVisibility(View.GONE);
                replyingMessage.setText(getString(R.string.message));
        }
    }

    /**
     * Only the four action buttons use this listener. Each maps to one helper call, after which
     * the reply is kept and the sheet closes.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.keyboard_button) {
            helper.startTextMessageDialog();
        }

        if (v.getId() == R.id.voice_button) {
            helper.startVoiceMessageDialog();
        }

        if (v.getId() == R.id.sticker_button) {
            helper.showStickers();
        }

        if (v.getId() == R.id.attach_button) {
            helper.startChooseImage();
        }

        isNeedClearReplyMessage = false;
        dismiss();
    }

    /**
     * Tints the first layer of a LayerDrawable background with the resolved color resource. Other
     * background types, or a first layer that is not a shape, gradient or color drawable, are left
     * unchanged.
     */
    void setReplayingMsgBack(View layout, int color) {
        if (layout == null) {
            return;
        }

        Drawable layoutBackground = layout.getBackground();
        LayerDrawable shape = layoutBackground instanceof LayerDrawable ? (LayerDrawable) layoutBackground : null;

        if (shape != null) {
            if (shape.getDrawable(0) instanceof ShapeDrawable) {
                ShapeDrawable rectShape = (ShapeDrawable) shape.getDrawable(0);
                rectShape.getPaint().setColor(ContextCompat.getColor(this.getContext(), color));
            } else if (shape.getDrawable(0) instanceof GradientDrawable) {
                GradientDrawable rectShape = (GradientDrawable) shape.getDrawable(0);
                rectShape.setColor(ContextCompat.getColor(this.getContext(), color));
            } else if (shape.getDrawable(0) instanceof ColorDrawable) {
                ColorDrawable rectShape = (ColorDrawable) shape.getDrawable(0);
                rectShape.setColor(ContextCompat.getColor(this.getContext(), color));
            }
        }
    }

    /**
     * Callbacks the host activity provides; the sheet calls them and then dismisses. quickAnswer
     * takes 0 as the message id when there is no reply.
     */
    public interface IMessageHelper {
        void startTextMessageDialog();
        void startVoiceMessageDialog();
        void startChooseImage();
        void showStickers();
        void startCameraActivity(boolean isVideo);
        void cancelReplay();
        void quickAnswer(String answer, long messageId);
    }

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
}
