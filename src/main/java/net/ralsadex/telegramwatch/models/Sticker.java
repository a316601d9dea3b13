package net.ralsadex.telegramwatch.models;

import org.drinkless.tdlib.TdApi;

/**
 * Wraps a TDLib sticker together with the local path of its file, which stays an empty string
 * until setPathToFile is called.
 */
public class Sticker {
    private TdApi.Sticker sticker;
    private String pathToFile = "";

    public Sticker(TdApi.Sticker sticker) {
        this.sticker = sticker;
    }

    public TdApi.Sticker getSticker() {
        return sticker;
    }

    public void setSticker(TdApi.Sticker sticker) {
        this.sticker = sticker;
    }

    public String getPathToFile() {
        return pathToFile;
    }

    public void setPathToFile(String pathToFile) {
        this.pathToFile = pathToFile;
    }
}
