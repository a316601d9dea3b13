package net.ralsadex.telegramwatch.models;

import org.drinkless.tdlib.TdApi;

/**
 * Holds a TDLib sticker set and a file path string; the boolean constructor builds an entry with
 * no set that only carries flagForEnd, and the no-argument constructor leaves the set null until
 * setStickerSet is called.
 */
public class StickerPack {
    private String stickerFile = "";
    private TdApi.StickerSet stickerSet;

    private boolean flagForEnd = false;

    public StickerPack() {

    }

    public StickerPack(TdApi.StickerSet stickerSet) {
        this.stickerSet = stickerSet;
    }

    public StickerPack(boolean flagForEnd) {
        this.flagForEnd = flagForEnd;
    }

    public boolean isFlagForEnd() {
        return flagForEnd;
    }

    public TdApi.StickerSet getStickerSet() {
        return stickerSet;
    }

    public void setStickerSet(TdApi.StickerSet stickerSet) {
        this.stickerSet = stickerSet;
    }

    public String getStickerFile() {
        return stickerFile;
    }

    public void setStickerFile(String stickerFile) {
        this.stickerFile = stickerFile;
    }
}
