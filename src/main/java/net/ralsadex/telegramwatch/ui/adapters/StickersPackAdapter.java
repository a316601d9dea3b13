/*
 * Lists sticker pack covers for the picker, one row per StickerPack, using the same sticker_item
 * layout. If a cover file is not on disk, binding asks the shared TDLib client to resolve and
 * download the pack thumbnail, or the first sticker when the set has no thumbnail. It then stores
 * the path in the pack on the UI thread and rebinds the row. Found files go with their holder to
 * the StickerDecompressor, and a tap on either image view hands the set to the IDialogViewChanger
 * to open that pack.
 */
package net.ralsadex.telegramwatch.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.StickerPack;
import net.ralsadex.telegramwatch.ui.adapters.viewholder.StickerViewHolder;
import net.ralsadex.telegramwatch.ui.dialogs.IDialogViewChanger;
import net.ralsadex.telegramwatch.utils.StickerDecompressor;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class StickersPackAdapter extends RecyclerView.Adapter<StickerViewHolder> {
    private final Activity context;
    /**
     * Packs in display order, read by position on each bind; setStickers swaps the list.
     */
    private ArrayList<StickerPack> stickers;
    /**
     * Shared queue that receives every cover file found on disk, whatever its format.
     */
    private final StickerDecompressor<StickerViewHolder> stickerDecompressor;
    private final IDialogViewChanger dialogViewChanger;

    public StickersPackAdapter(ArrayList<StickerPack> stickers, Activity context,
                               IDialogViewChanger dialogViewChanger, StickerDecompressor<StickerViewHolder> stickerDecompressor) {
        this.context = context;
        this.stickers = stickers;
        this.dialogViewChanger = dialogViewChanger;
        this.stickerDecompressor = stickerDecompressor;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View stickerView = inflater.inflate(R.layout.sticker_item, parent, false);

        return new StickerViewHolder(stickerView);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        // pos is frozen for the download callbacks, which refresh that index when the file
        // arrives, whatever row sits there by then.
        position = holder.getAdapterPosition();
        final int pos = position;
        StickerPack stickerPack = stickers.get(position);
        // Every row is a cover, so the plain image view is shown and the animated one hidden.
        holder.animSticker.setVisibility(View.GONE);
        holder.sticker.setVisibility(View.VISIBLE);
        // The last row gets 80 px of bottom padding and the others get 5: with 3 packs, only index
        // 2 gets 80.
        holder.itemView.setPadding(0, 0, 0, pos == this.stickers.size() - 1 ? 80 : 5);
        TdApi.StickerSet stickerSet = stickerPack.getStickerSet();
        // A download starts only when the set has a thumbnail and neither the pack's cached file
        // nor TDLib's local thumbnail path is known.
        if(stickerSet.thumbnail != null && stickerPack.getStickerFile().isEmpty() &&
                (stickerSet.thumbnail.file.local.path == null || stickerSet.thumbnail.file.local.path.isEmpty())) {
            //send request to download from thumbnail
            App.client.send(new TdApi.GetRemoteFile(stickerSet.thumbnail.file.remote.id, null),
                    new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {
                            // Only a File reply continues; any other reply ends the chain without
                            // a download.
                            if(object.getConstructor() == TdApi.File.CONSTRUCTOR){
                                TdApi.File file = (TdApi.File) object;
                                //file to download is presented, lets download it
                                App.client.send(new TdApi.DownloadFile(file.id, 10, 0, 10000, true),
                                        new Client.ResultHandler() {
                                            @Override
                                            public void onResult(TdApi.Object object) {
                                                TdApi.File file = (TdApi.File) object;
                                                // The path is stored and the row rebinds on the UI
                                                // thread; the rebind then finds a known path and
                                                // takes the show branch.
                                                context.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        stickerPack.setStickerFile(file.local.path);
                                                        StickersPackAdapter.this.notifyItemChanged(pos);
                                                    }
                                                });
                                            }
                                        });
                            }
                        }
                    });
        }else if(stickerSet.thumbnail == null && stickerPack.getStickerFile().isEmpty() &&
                (stickerSet.stickers[0].sticker.local.path == null || stickerSet.stickers[0].sticker.local.path.isEmpty())) {
            //load first sticker instead of thumbnail, if thumbnail is missing and file is not downloaded locally
            App.client.send(new TdApi.GetRemoteFile(stickerSet.stickers[0].sticker.remote.id, null),
                    new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {
                            if(object.getConstructor() == TdApi.File.CONSTRUCTOR){
                                TdApi.File file = (TdApi.File) object;
                                //file to download is presented, lets download it
                                App.client.send(new TdApi.DownloadFile(file.id, 10, 0, 10000, true),
                                        new Client.ResultHandler() {
                                            @Override
                                            public void onResult(TdApi.Object object) {
                                                TdApi.File file = (TdApi.File) object;
                                                context.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        stickerPack.setStickerFile(file.local.path);
                                                        StickersPackAdapter.this.notifyItemChanged(pos);
                                                    }
                                                });
                                            }
                                        });
                            }
                        }
                    });
        }else {
            //proceed to show thumbnail
            File temp;
            // TDLib's local path wins when non-empty, else the pack's cached file is used; a file
            // missing on disk queues nothing.
            if(stickerSet.thumbnail != null) {
                temp = new File(stickerSet.thumbnail.file.local.path.isEmpty() ? stickerPack.getStickerFile() : stickerSet.thumbnail.file.local.path);
            }else {
                temp = new File(stickerSet.stickers[0].sticker.local.path.isEmpty() ? stickerPack.getStickerFile() : stickerSet.stickers[0].sticker.local.path);
            }
            if(temp.exists()){
                stickerDecompressor.queueSticker(holder, temp);
            }
        }
        // Both image views open the pack on tap, since either may be the visible one.
        holder.sticker.setOnClickListener(view -> dialogViewChanger.chooseStickerPack(stickerSet));
        holder.animSticker.setOnClickListener(view -> dialogViewChanger.chooseStickerPack(stickerSet));
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    /**
     * Replaces the list by reference and rebinds all rows.
     */
    public void setStickers(ArrayList<StickerPack> stickerPacks) {
        this.stickers = stickerPacks;
        notifyDataSetChanged();
    }
}
