/*
 * Keeps one lazily created instance whose three lists are handed out by reference, so callers add
 * to and clear them directly. Denied sticker set ids live in a separate static set.
 * loadDeniedStickers fills it asynchronously through Retrofit, and isStickerDenied queries it.
 */
package net.ralsadex.telegramwatch.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.ralsadex.telegramwatch.elariapi.RalsadexApiClient;
import net.ralsadex.telegramwatch.elariapi.pojo.Stickers;
import net.ralsadex.telegramwatch.models.Sticker;
import net.ralsadex.telegramwatch.models.StickerPack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sticker lists kept for the whole app (trending packs, installed packs, recently used stickers)
 * and the sticker sets the parents denied.
 */
public class StickerUtils {
    private static StickerUtils stickerUtils;
    /**
     * Every read and write of this set synchronizes on the set itself. isStickerDenied therefore
     * sees the clear-and-refill in setDeniedStickers as one step, never a half-empty set.
     */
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

    /**
     * Appends without a duplicate check, so the same pack added twice appears twice.
     */
    public void addStickerPack(StickerPack stickerPack) {
        stickerPacks.add(stickerPack);
    }

    public static boolean isStickerDenied(long setId) {
        synchronized (deniedStickerSets) {
            // The long argument is boxed for the lookup. For example, isStickerDenied(9001) finds
            // a set filled with 9001L, because Long equality compares values.
            return deniedStickerSets.contains(setId);
        }
    }

    /** Replaces the denied sticker sets with the list the parents' backend gave. */
    public static void setDeniedStickers(Collection<Long> setIds) {
        synchronized (deniedStickerSets) {
            // Clearing first means any id absent from the new collection is no longer denied. An
            // empty collection allows every set.
            deniedStickerSets.clear();
            deniedStickerSets.addAll(setIds);
        }
    }

    /** Asks the parents' backend for the denied sticker sets; the last known list stays on failure. */
    public static void loadDeniedStickers() {
        // Returns at once. The denied set changes only when the callback receives a response.
        RalsadexApiClient.getInstance().getApiService().getStickers().enqueue(new Callback<Stickers>() {
            @Override
            public void onResponse(Call<Stickers> call, Response<Stickers> response) {
                // Retrofit gives a null body for non-2xx responses, so those also keep the last
                // known list.
                if (response.body() != null && response.body().getDeniedStickerSets() != null) {
                    setDeniedStickers(response.body().getDeniedStickerSets());
                }
            }

            @Override
            public void onFailure(Call<Stickers> call, Throwable t) {
            }
        });
    }
}
