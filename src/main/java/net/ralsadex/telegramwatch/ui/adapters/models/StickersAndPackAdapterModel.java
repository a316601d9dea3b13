package net.ralsadex.telegramwatch.ui.adapters.models;

import net.ralsadex.telegramwatch.models.Sticker;
import net.ralsadex.telegramwatch.models.StickerPack;

/**
 * One cell of the "my stickers" grid: a header, a single sticker or a sticker pack.
 */
public class StickersAndPackAdapterModel {
    private boolean isSeporator = false;
    public String seporatorName;
    public Sticker sticker;
    public StickerPack stickerPack;

    public StickersAndPackAdapterModel(String seporatorName) {
        this.seporatorName = seporatorName;
        isSeporator = true;
    }

    public StickersAndPackAdapterModel(Sticker sticker) {
        this.sticker = sticker;
    }

    public StickersAndPackAdapterModel(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
    }

    public boolean isSeporator() {
        return isSeporator;
    }
}
