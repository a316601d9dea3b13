package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.EmojisElement;
import net.ralsadex.telegramwatch.models.Message;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.ui.adapters.EmojisAdapter;

import org.drinkless.tdlib.TdApi;

/**
 * Grid of the reactions a message allows (top, then recent, then popular, each once). A tap adds
 * the reaction to the message, reloads the chat and closes the sheet. Only plain emoji reactions
 * that need no premium are listed.
 */
public class AddReactionsDialog extends BottomSheetDialogFragment {

    private RecyclerView reactionsRecycler;
    private ChatActivity activity;
    private Message message;
    private Chat chat;
    private TdApi.AvailableReactions availableReactions;

    /**
     * Used by the fragment manager when it re-creates the sheet. The message is not kept across
     * that, so such a sheet closes itself.
     */
    public AddReactionsDialog() {
    }

    public AddReactionsDialog(ChatActivity activity,
                              Message message,
                              Chat chat,
                              TdApi.AvailableReactions availableReactions) {
        this.activity = activity;
        this.message = message;
        this.chat = chat;
        this.availableReactions = availableReactions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        if (message == null) dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            // Opens fully, like the other sheets, not at half height
            behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.add_reaction_dialog, container, false);
        reactionsRecycler = rootView.findViewById(R.id.reactions_recycler);

        // Mode.valueOf throws if the stored string is not a Mode constant.
        Theme theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(requireContext().getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE)
                .getString("THEME_MODE", "DEFAULT")));
        rootView.setBackgroundResource(theme.mainBackgroundColor);

        if (message == null) return rootView;

        ArrayList<EmojisElement> reactions = new ArrayList<>();
        addReactions(reactions, availableReactions.topReactions);
        addReactions(reactions, availableReactions.recentReactions);
        addReactions(reactions, availableReactions.popularReactions);

        reactionsRecycler.setLayoutManager(new GridLayoutManager(getContext(), WatchParameters.getInstance().getEmojiRowCount()));
        reactionsRecycler.setAdapter(new EmojisAdapter(reactions, getContext(), element -> sendReaction(element.getReactionType())));
        return rootView;
    }

    /**
     * Adds the emoji reactions of one list that are not in the grid yet; the three lists
     * overlap.
     */
    private static void addReactions(ArrayList<EmojisElement> reactions, TdApi.AvailableReaction[] available) {
        if (available == null) return;
        for (TdApi.AvailableReaction reaction : available) {
            if (reaction.needsPremium || !(reaction.type instanceof TdApi.ReactionTypeEmoji)) continue;
            String emoji = ((TdApi.ReactionTypeEmoji) reaction.type).emoji;
            if (!EmojisElement.hasEmojiInList(reactions, emoji)) {
                reactions.add(new EmojisElement(emoji).setReactionType(reaction.type));
            }
        }
    }

    private void sendReaction(TdApi.ReactionType reactionType) {
        long chatId = chat != null && chat.getChat() != null ? chat.getChat().id : message.msg.chatId;
        // isBig false, updateRecentReactions true. The chat is reloaded on any reply, so an
        // error simply leaves the message as it was.
        App.client.send(new TdApi.AddMessageReaction(chatId, message.msg.id, reactionType, false, true),
                object -> activity.reloadChat());
        dismiss();
    }
}
