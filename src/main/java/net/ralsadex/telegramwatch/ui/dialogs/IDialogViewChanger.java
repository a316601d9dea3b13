/*
 * Callbacks for switching sticker dialog views, reporting added, deleted or recently used
 * stickers, and closing the dialog.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import org.drinkless.tdlib.TdApi;

public interface IDialogViewChanger {
    void showTrendingStickers();
    void chooseStickerPack(TdApi.StickerSet stickerSet);
    void backToAllPacks();
    void notifyAfterDeleting();
    void notifyAfterAdding(int id);
    void notifyNewRecentlyUsed();
    void finishDialog();
}
