/*
 * Looks up every view of a sticker row once, when the holder is made, so binding code can reuse
 * these references without searching the view tree each time.
 */
package net.ralsadex.telegramwatch.ui.adapters.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import net.ralsadex.telegramwatch.R;

/**
 * Holds the views of R.layout.sticker_item: a still or animated sticker, a header, and the pack
 * name with its delete button.
 */
public class StickerViewHolder extends RecyclerView.ViewHolder {
    public View layout;
    public LottieAnimationView animSticker;
    public ImageView sticker;
    public TextView seporator;
    public View deleteButton;
    public View detailsInfoLayout;
    public TextView stickerPackName;

    public StickerViewHolder(@NonNull View itemView) {
        super(itemView);
        // layout is the row's root view itself, not a child found by id.
        layout = itemView;
        // findViewById gives null for an id that the inflated layout lacks, so any of these fields
        // can be null for a layout without that view.
        animSticker = itemView.findViewById(R.id.animSticker);
        sticker = itemView.findViewById(R.id.stickerImage);
        seporator = itemView.findViewById(R.id.seporator);
        deleteButton = itemView.findViewById(R.id.deleteButton);
        detailsInfoLayout = itemView.findViewById(R.id.detailsInfo);
        stickerPackName = itemView.findViewById(R.id.stickerPackName);
    }
}
