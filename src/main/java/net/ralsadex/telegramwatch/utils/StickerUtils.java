package net.ralsadex.telegramwatch.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.ralsadex.telegramwatch.models.Sticker;
import net.ralsadex.telegramwatch.models.StickerPack;

/**
 * Sticker lists kept for the whole app (trending packs, installed packs, recently used stickers)
 * and the sticker sets the parents denied.
 */
public class StickerUtils {
    private static StickerUtils stickerUtils;
    private static final Set<Long> deniedStickerSets = new HashSet<>();
    private final ArrayList<StickerPack> trendingStickers = new ArrayList<>();
    private final ArrayList<StickerPack> stickerPacks = new ArrayList<>();
    private final ArrayList<Sticker> favoriteStickers = new ArrayList<>();

    private StickerUtils() {

    }

    public static StickerUtils getInstance() {
        if (stickerUtils == null) {
            stickerUtils = new StickerUtils();
        }
        return stickerUtils;
    }

    public ArrayList<StickerPack> getTrendingStickers() {
        return trendingStickers;
    }

    public ArrayList<Sticker> getFavoriteStickers() {
        return favoriteStickers;
    }

    public ArrayList<StickerPack> getStickerPacks() {
        return stickerPacks;
    }

    public void addStickerPack(StickerPack stickerPack) {
        stickerPacks.add(stickerPack);
    }

    public static boolean isStickerDenied(long setId) {
        synchronized (deniedStickerSets) {
            return deniedStickerSets.contains(setId);
        }
    }

    /** Replaces the denied sticker sets with the list the parents' backend gave. */
    public static void setDeniedStickers(Collection<Long> setIds) {
        synchronized (deniedStickerSets) {
            deniedStickerSets.clear();
            deniedStickerSets.addAll(setIds);
        }
    }
}
