package net.ralsadex.telegramwatch.elariapi.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to GET /ecp/tlg/stiker: the ids of the sticker sets the parent has denied.
 */
public class Stickers {
    @SerializedName("denied_sticker_sets")
    private List<Long> deniedStickerSets;

    public List<Long> getDeniedStickerSets() {
        return deniedStickerSets;
    }

    public void setDeniedStickerSets(List<Long> deniedStickerSets) {
        this.deniedStickerSets = deniedStickerSets;
    }
}
