/*
 * Fills a sticker picker list in which each row is a section header, a sticker pack cover or a
 * single sticker, all inflated from one sticker_item layout. When a cover or sticker image is not
 * on disk yet, binding asks the shared TDLib client to resolve and download it. On the UI thread
 * it then stores the path in the model and rebinds that row, so the next pass shows the image.
 * Images are shown through Glide or handed with their holder to the StickerDecompressor. Tapping a
 * cover passes its set to the IDialogViewChanger; tapping a sticker sends it to the current chat,
 * records it among recent stickers and closes the dialog.
 */
package net.ralsadex.telegramwatch.ui.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Sticker;
import net.ralsadex.telegramwatch.models.StickerPack;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.ui.adapters.models.StickersAndPackAdapterModel;
import net.ralsadex.telegramwatch.ui.adapters.viewholder.StickerViewHolder;
import net.ralsadex.telegramwatch.ui.dialogs.IDialogViewChanger;
import net.ralsadex.telegramwatch.ui.dialogs.StickersDialog;
import net.ralsadex.telegramwatch.utils.StickerDecompressor;
import net.ralsadex.telegramwatch.utils.StickerUtils;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class StickersAndPackAdapter extends RecyclerView.Adapter<StickerViewHolder> {
    /**
     * Activity used for UI-thread posts and Glide, and holder of the chat's pending reply id,
     * which a sticker send reads and then clears.
     */
    private final ChatActivity context;
    /**
     * Rows in display order, read by position on every bind and replaced wholesale by setStickers.
     */
    private ArrayList<StickersAndPackAdapterModel> elements;
    /**
     * Shared queue that takes a holder together with a file; it receives every pack cover and
     * every sticker in TGS format, while Glide handles the other sticker formats.
     */
    private final StickerDecompressor<StickerViewHolder> stickerDecompressor;
    /**
     * Callback into the owning dialog: chooseStickerPack on a cover tap, finishDialog after a
     * sticker is sent.
     */
    private final IDialogViewChanger dialogViewChanger;

    public StickersAndPackAdapter(ArrayList<StickersAndPackAdapterModel> elements,
                                  ChatActivity context, IDialogViewChanger dialogViewChanger,
                                  StickerDecompressor<StickerViewHolder> stickerDecompressor) {
        this.context = context;
        // The list is kept by reference, so later changes to it show only after a notify call.
        this.elements = elements;
        this.dialogViewChanger = dialogViewChanger;
        this.stickerDecompressor = stickerDecompressor;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because RecyclerView adds the row itself; parent is passed so the
        // layout params from the XML apply.
        View stickerView = inflater.inflate(R.layout.sticker_item, parent, false);

        return new StickerViewHolder(stickerView);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        Log.e("ArtTest", "elements " + elements.size());
        // The index is reread from the holder, and pos is frozen for the download callbacks, which
        // refresh that index when they finish, whatever row sits there by then.
        position = holder.getAdapterPosition();
        final int pos = position;
        StickersAndPackAdapterModel element = elements.get(position);
        // Header text is hidden first so that a holder reused from a header row shows no stale
        // title.
        holder.seporator.setVisibility(View.GONE);
        // Only the last row gets 80 px of bottom padding: with 10 elements, index 9 gets 80 and
        // indices 0 to 8 get 5.
        holder.itemView.setPadding(0, 0, 0, pos == elements.size() - 1 ? 80 : 5);
        // Header rows hide both images, show the name and return here, skipping the pack and
        // sticker blocks.
        if(element.isSeporator()){
            holder.animSticker.setVisibility(View.GONE);
            holder.sticker.setVisibility(View.GONE);
            holder.seporator.setVisibility(View.VISIBLE);
            holder.seporator.setText(element.seporatorName);
            // A holder recycled from a sticker row sends no sticker from its header.
            holder.layout.setOnClickListener(null);
            return;
        }
        // The pack and sticker checks are independent, so if a model held both, the sticker block
        // would run second and its visibility and listeners would stand.
        if(element.stickerPack != null) {
            StickerPack stickerPack = element.stickerPack;
            holder.animSticker.setVisibility(View.GONE);
            holder.sticker.setVisibility(View.VISIBLE);
            TdApi.StickerSet stickerSet = stickerPack.getStickerSet();
            // First case: the set has a thumbnail, but neither the pack's cached file nor TDLib's
            // local thumbnail path is known, so the thumbnail is resolved and downloaded.
            if (stickerSet.thumbnail != null && stickerPack.getStickerFile().isEmpty() &&
                    (stickerSet.thumbnail.file.local.path == null || stickerSet.thumbnail.file.local.path.isEmpty())) {
                //send request to download from thumbnail
                App.client.send(new TdApi.GetRemoteFile(stickerSet.thumbnail.file.remote.id, null),
                        new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                // GetRemoteFile turns the remote id into a File; any other reply
                                // ends the chain without a download.
                                if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                                    TdApi.File file = (TdApi.File) object;
                                    //file to download is presented, lets download it
                                    App.client.send(new TdApi.DownloadFile(file.id, 10, 0, 0, true),
                                            new Client.ResultHandler() {
                                                @Override
                                                public void onResult(TdApi.Object object) {
                                                    // A non-File reply leaves the pack's file unset, so
                                                    // the next bind of this row asks again.
                                                    if (!(object instanceof TdApi.File)) {
                                                        return;
                                                    }
                                                    TdApi.File file = (TdApi.File) object;
                                                    // The model change and the notify run on the UI
                                                    // thread; the rebind then finds a known path and
                                                    // takes the show branch.
                                                    context.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            stickerPack.setStickerFile(file.local.path);
                                                            StickersAndPackAdapter.this.notifyItemChanged(pos);
                                                        }
                                                    });
                                                }
                                            });
                                }
                            }
                        });
            } else if (stickerSet.thumbnail == null && stickerPack.getStickerFile().isEmpty() &&
                    (stickerSet.stickers[0].sticker.local.path == null || stickerSet.stickers[0].sticker.local.path.isEmpty())) {
                //load first sticker instead of thumbnail, if thumbnail is missing and file is not downloaded locally
                App.client.send(new TdApi.GetRemoteFile(stickerSet.stickers[0].sticker.remote.id, null),
                        new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                                    TdApi.File file = (TdApi.File) object;
                                    //file to download is presented, lets download it
                                    App.client.send(new TdApi.DownloadFile(file.id, 10, 0, 0, true),
                                            new Client.ResultHandler() {
                                                @Override
                                                public void onResult(TdApi.Object object) {
                                                    if (!(object instanceof TdApi.File)) {
                                                        return;
                                                    }
                                                    TdApi.File file = (TdApi.File) object;
                                                    context.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            stickerPack.setStickerFile(file.local.path);
                                                            StickersAndPackAdapter.this.notifyItemChanged(pos);
                                                        }
                                                    });
                                                }
                                            });
                                }
                            }
                        });
            } else {
                //proceed to show thumbnail
                File temp;
                // Third case: TDLib's local path wins when non-empty, else the pack's cached file
                // is used, and nothing is queued if that file is missing on disk.
                if (stickerSet.thumbnail != null) {
                    temp = new File(stickerSet.thumbnail.file.local.path.isEmpty() ? stickerPack.getStickerFile() : stickerSet.thumbnail.file.local.path);
                }else {
                    temp = new File(stickerSet.stickers[0].sticker.local.path.isEmpty() ? stickerPack.getStickerFile() : stickerSet.stickers[0].sticker.local.path);
                }
                if(temp.exists()){
                    // Covers go to the decompressor whatever their format.
                    stickerDecompressor.queueSticker(holder, temp);
                }
            }
            // Both image views open the pack on tap, since either may be the visible one.
            holder.sticker.setOnClickListener(view -> dialogViewChanger.chooseStickerPack(stickerSet));
            holder.animSticker.setOnClickListener(view -> dialogViewChanger.chooseStickerPack(stickerSet));
        }
        if(element.sticker != null) {
            holder.animSticker.setVisibility(View.GONE);
            holder.sticker.setVisibility(View.VISIBLE);
            // Pack-only parts of the shared layout are hidden for sticker rows.
            holder.deleteButton.setVisibility(View.GONE);
            holder.detailsInfoLayout.setVisibility(View.GONE);
            holder.stickerPackName.setVisibility(View.GONE);
            // A holder recycled from a pack cover drops the cover's taps, so a tap reaches the
            // layout and sends this sticker.
            holder.sticker.setOnClickListener(null);
            holder.sticker.setClickable(false);
            holder.animSticker.setOnClickListener(null);
            holder.animSticker.setClickable(false);

            Sticker sticker = element.sticker;
            TdApi.Sticker stick = sticker.getSticker();
            // A download starts only when neither the model's stored path nor TDLib's local path
            // is set.
            if (sticker.getPathToFile().isEmpty() &&
                    (stick.sticker.local.path == null || stick.sticker.local.path.isEmpty())) {
                //send request to download the sticker file
                App.client.send(new TdApi.GetRemoteFile(stick.sticker.remote.id, null),
                        new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                                    TdApi.File file = (TdApi.File) object;
                                    //file to download is presented, lets download it
                                    App.client.send(new TdApi.DownloadFile(file.id, 10, 0, 0, true),
                                            new Client.ResultHandler() {
                                                @Override
                                                public void onResult(TdApi.Object object) {
                                                    if (!(object instanceof TdApi.File)) {
                                                        return;
                                                    }
                                                    TdApi.File file = (TdApi.File) object;
                                                    context.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Setting the bound sticker's local path also changes
                                                            // the path the click handler sends and the path the
                                                            // next bind displays.
                                                            stick.sticker.local.path = file.local.path;
                                                            sticker.setPathToFile(file.local.path);
                                                            StickersAndPackAdapter.this.notifyItemChanged(pos);
                                                        }
                                                    });
                                                }
                                            });
                                }
                            }
                        });
            } else {
                //proceed to show sticker
                File temp = new File(stick.sticker.local.path.isEmpty() ? sticker.getPathToFile() : stick.sticker.local.path);
                if(temp.exists()) {
                    //non-TGS stickers are loaded with Glide, TGS ones go to the decompressor
                    if (stick.format.getConstructor() != TdApi.StickerFormatTgs.CONSTRUCTOR) {
                        holder.animSticker.setVisibility(View.GONE);
                        holder.sticker.setVisibility(View.VISIBLE);
                        Glide.with(context).load(temp).into(holder.sticker);
                    }else {
                        stickerDecompressor.queueSticker(holder, temp);
                    }

                }
            }
            // The row layout, not the image, carries the tap that sends the sticker.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Three URL buttons are reused in each of three rows, giving a three by three
                    // inline keyboard attached to the sent message.
                    TdApi.InlineKeyboardButton button1 = new TdApi.InlineKeyboardButton("https://telegram.org?1", new TdApi.InlineKeyboardButtonTypeUrl());
                    TdApi.InlineKeyboardButton button2 = new TdApi.InlineKeyboardButton("https://telegram.org?2", new TdApi.InlineKeyboardButtonTypeUrl());
                    TdApi.InlineKeyboardButton button3 = new TdApi.InlineKeyboardButton("https://telegram.org?3", new TdApi.InlineKeyboardButtonTypeUrl());

                    TdApi.ReplyMarkupInlineKeyboard markup = new TdApi.ReplyMarkupInlineKeyboard(new TdApi.InlineKeyboardButton[][] { new TdApi.InlineKeyboardButton[] {button1, button2, button3}, new TdApi.InlineKeyboardButton[] {button1, button2, button3}, new TdApi.InlineKeyboardButton[] {button1, button2, button3} });

                    TdApi.InputFileLocal inputFile = new TdApi.InputFileLocal();

                    // The path is resolved at tap time with the same preference as the display, so
                    // a download that finished after binding is picked up.
                    inputFile.path = stick.sticker.local.path.isEmpty() ? sticker.getPathToFile() : stick.sticker.local.path;
                    // The sticker goes with no thumbnail, a 128 by 128 size and its emoji.
                    TdApi.InputMessageSticker inputMessageSticker = new TdApi.InputMessageSticker(inputFile, null, 128, 128, stick.emoji);

                    // A reply target is always built from the activity's replyToMessageId,
                    // including when that id is 0.
                    TdApi.InputMessageReplyToMessage replyToMessage = new TdApi.InputMessageReplyToMessage(ChatActivity.chatId, context.replyToMessageId, null);
                    // Message thread 0 and null send options are passed, and the reply is ignored,
                    // so the dialog closes whether or not sending succeeds.
                    App.client.send(new TdApi.SendMessage(ChatActivity.chatId, 0, replyToMessage, null, markup, inputMessageSticker), new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {
                        }
                    });
                    // The pending reply is cleared so the next message is not also sent as a
                    // reply.
                    if (context.replyToMessageId != 0) context.replyToMessageId = 0;
                    // The recent list from the StickerUtils singleton is changed in place; a match
                    // is found by equals on the stored TdApi.Sticker.
                    ArrayList<Sticker> recentlyStickers = StickerUtils.getInstance().getFavoriteStickers();
                    boolean duplicate = false;
                    for (Sticker s : recentlyStickers) {
                        if (s.getSticker().equals(stick)) {
                            duplicate = true;
                            break;
                        }
                    }
                    // New entries go to the front, and when the size reaches
                    // RECENTLY_STICKERS_COUNT the last one is dropped: with a limit of 20, adding
                    // to 19 entries gives 20, which trims back to 19.
                    if (!duplicate) {
                        recentlyStickers.add(0, new Sticker(stick));
                        if (recentlyStickers.size() >= StickersDialog.RECENTLY_STICKERS_COUNT)
                            recentlyStickers.remove(recentlyStickers.size() - 1);
                    }
                    // The dialog closes right after the send request is queued, not after it
                    // completes.
                    dialogViewChanger.finishDialog();
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    /**
     * Swaps in a new list by reference and rebinds all rows.
     */
    public void setStickers(ArrayList<StickersAndPackAdapterModel> stickerPacks) {
        this.elements = stickerPacks;
        notifyDataSetChanged();
    }
}
