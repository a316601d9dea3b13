/*
 * Shows a list of stickers inside a dialog of ChatActivity and sends the tapped one to the current
 * chat. Binding a row whose file is not on disk asks TDLib to resolve and download it, then
 * rebinds that row on the UI thread. A row whose file exists renders TGS stickers through the
 * shared StickerDecompressor and other formats with Glide. A tap sends the sticker to
 * ChatActivity.chatId using the activity's replyToMessageId, adds the sticker to the front of the
 * list from StickerUtils when no entry matches it, and closes the dialog through
 * IDialogViewChanger.
 */
package net.ralsadex.telegramwatch.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Sticker;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.ui.adapters.viewholder.StickerViewHolder;
import net.ralsadex.telegramwatch.ui.dialogs.IDialogViewChanger;
import net.ralsadex.telegramwatch.utils.StickerDecompressor;
import net.ralsadex.telegramwatch.utils.StickerUtils;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class StickersAdapter extends RecyclerView.Adapter<StickerViewHolder> {

    List<Sticker> stickers = new ArrayList<>();
    ChatActivity context;
    IDialogViewChanger dialogViewChanger;
    Map<Integer, String> mapsOfAnimation = new TreeMap<>();
    private StickerDecompressor<StickerViewHolder>stickerDecompressor;

    public StickersAdapter(ChatActivity context, IDialogViewChanger dialogViewChanger,
                           StickerDecompressor<StickerViewHolder> stickerDecompressor) {
        this.context = context;
        this.dialogViewChanger = dialogViewChanger;
        this.stickerDecompressor = stickerDecompressor;
    }

    /**
     * The list is kept by reference, not copied, and every row is redrawn.
     */
    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
        mapsOfAnimation.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item, parent, false);

        return new StickerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final StickerViewHolder holder, int i) {
        // The position is taken from the holder and reused by the download callback below, which
        // refreshes this same index once the file arrives.
        final int position = holder.getAdapterPosition();
        // Recycled holders may still show another sticker's animation, delete button or details,
        // so these are reset first; the last row gets 80 px of bottom padding and every other row
        // 5 px.
        holder.animSticker.setVisibility(View.GONE);
        holder.sticker.setVisibility(View.VISIBLE);
        holder.itemView.setPadding(0, 0, 0, position == stickers.size() - 1 ? 80 : 5);
        holder.deleteButton.setVisibility(View.GONE);
        holder.detailsInfoLayout.setVisibility(View.GONE);
        holder.stickerPackName.setVisibility(View.GONE);
        final Sticker stickerModel = stickers.get(position);
        final TdApi.Sticker sticker = stickerModel.getSticker();
        // A download starts only when neither the model's saved path nor TDLib's local path points
        // to a file.
        if (stickerModel.getPathToFile().isEmpty() && (sticker.sticker.local.path == null || sticker.sticker.local.path.isEmpty())) {
            // GetRemoteFile turns the sticker's remote id into a TDLib File whose numeric id
            // DownloadFile needs; a reply that is not a File leaves the row blank.
            App.client.send(new TdApi.GetRemoteFile(sticker.sticker.remote.id, null), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                        TdApi.File file = (TdApi.File) object;
                        // Priority 10 on TDLib's 1–32 scale, offset 0, limit 0 for the whole file.
                        // Because synchronous is true, the reply arrives only after it is
                        // downloaded.
                        App.client.send(new TdApi.DownloadFile(file.id, 10, 0, 0, true), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                if (!(object instanceof TdApi.File)) {
                                    return;
                                }
                                final TdApi.File file = (TdApi.File) object;
                                // TDLib answers on its own thread, so the paths are stored and the
                                // row is refreshed on the UI thread; the rebind then finds a path
                                // and takes the drawing branch.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sticker.sticker.local.path = file.local.path;
                                        stickerModel.setPathToFile(file.local.path);
                                        notifyItemChanged(position);
                                    }
                                });
                            }
                        });
                    }
                }
            });
        } else {
            // TDLib's local path is preferred and the model's saved path is the fallback; nothing
            // is drawn if the file is missing on disk.
            File fileSticker = new File(sticker.sticker.local.path.isEmpty() ? stickerModel.getPathToFile() : sticker.sticker.local.path);
            if (fileSticker.exists()) {
                // animated sticker, decoded by the decompressor
                if (sticker.format.getConstructor() == TdApi.StickerFormatTgs.CONSTRUCTOR) {
                    stickerDecompressor.queueSticker(holder, fileSticker);
                } else {
                    holder.animSticker.setVisibility(View.GONE);
                    holder.sticker.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(fileSticker)
                            .into(holder.sticker);
                }
            }
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap builds a 3×3 inline keyboard that reuses the same three URL buttons in
                // every row and sends it as the message's reply markup.
                TdApi.InlineKeyboardButton button1 = new TdApi.InlineKeyboardButton("https://telegram.org?1", new TdApi.InlineKeyboardButtonTypeUrl());
                TdApi.InlineKeyboardButton button2 = new TdApi.InlineKeyboardButton("https://telegram.org?2", new TdApi.InlineKeyboardButtonTypeUrl());
                TdApi.InlineKeyboardButton button3 = new TdApi.InlineKeyboardButton("https://telegram.org?3", new TdApi.InlineKeyboardButtonTypeUrl());

                TdApi.ReplyMarkupInlineKeyboard dumbKeyboard = new TdApi.ReplyMarkupInlineKeyboard(
                        new TdApi.InlineKeyboardButton[][]{{button1, button2, button3},
                                {button1, button2, button3},
                                {button1, button2, button3}}
                );

                TdApi.InputFileLocal inputFileLocal = new TdApi.InputFileLocal();
                inputFileLocal.path = sticker.sticker.local.path.isEmpty() ? stickerModel.getPathToFile() : sticker.sticker.local.path;
                // The sticker is sent from the same local path used for display, sized 128×128,
                // with its own emoji and no thumbnail.
                TdApi.InputMessageSticker inputMessageSticker = new TdApi.InputMessageSticker(inputFileLocal, null, 128, 128, sticker.emoji);

                // The reply target is the activity's replyToMessageId, or 0 when none is pending.
                TdApi.InputMessageReplyToMessage replyToMessage =
                        new TdApi.InputMessageReplyToMessage(ChatActivity.chatId,
                                context.replyToMessageId != 0 ? context.replyToMessageId : 0, null);

                // Sent with message thread 0 and no options; the result is not used.
                App.client.send(new TdApi.SendMessage(ChatActivity.chatId, 0, replyToMessage, null, dumbKeyboard, inputMessageSticker),
                        new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {}
                });

                // The pending reply is cleared after one send, so the next message does not reply
                // to it too.
                if (context.replyToMessageId != 0) {
                    context.replyToMessageId = 0;
                }

                // Looks the sent sticker up by equals in the list from StickerUtils and, when no
                // entry matches, inserts it at index 0 of that list.
                List<Sticker> stickers = StickerUtils.getInstance().getFavoriteStickers();
                boolean itemFound = false;
                for (Sticker stickerModel : stickers) {
                    if (stickerModel.getSticker().equals(sticker)) {
                        itemFound = true;
                        break;
                    }
                }

                if (!itemFound) {
                    stickers.add(0, new Sticker(sticker));
                }
                // The dialog is closed on every tap, whether or not the sticker was already
                // listed.
                dialogViewChanger.finishDialog();
            }
        });

    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

}
