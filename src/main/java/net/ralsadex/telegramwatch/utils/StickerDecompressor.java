package net.ralsadex.telegramwatch.utils;

import android.app.Activity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Plays animated (TGS) stickers: a TGS file is gzip-compressed Lottie JSON. Files are decompressed
 * one at a time off the UI thread and played, looping, in the holder's animation view. A holder
 * shows the last file queued for it; clearQueue drops what has not been played yet.
 */
public class StickerDecompressor<T> {

    public interface AnimationViewGetter<T> {
        LottieAnimationView getAnimationView(T holder);
    }

    private final Activity activity;
    private final AnimationViewGetter<T> viewGetter;
    /** One decoding thread for the whole app: a decompressor per opened chat would leave a thread each. */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<T, File> queued = new HashMap<>();
    private final Map<String, String> decompressed = new HashMap<>();

    public StickerDecompressor(Activity activity, AnimationViewGetter<T> viewGetter) {
        this.activity = activity;
        this.viewGetter = viewGetter;
    }

    public void queueSticker(final T holder, final File file) {
        synchronized (queued) {
            queued.put(holder, file);
        }
        executor.execute(() -> {
            synchronized (queued) {
                if (queued.get(holder) != file) {
                    return;
                }
            }
            final String json;
            try {
                json = decompress(file);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            activity.runOnUiThread(() -> {
                synchronized (queued) {
                    if (queued.get(holder) != file) {
                        return;
                    }
                    queued.remove(holder);
                }
                LottieAnimationView view = viewGetter.getAnimationView(holder);
                view.setAnimationFromJson(json, file.getPath());
                view.setRepeatCount(LottieDrawable.INFINITE);
                view.playAnimation();
            });
        });
    }

    public void clearQueue() {
        synchronized (queued) {
            queued.clear();
        }
    }

    private String decompress(File file) throws IOException {
        synchronized (decompressed) {
            String json = decompressed.get(file.getPath());
            if (json != null) {
                return json;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new FileInputStream(file))) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        String json = out.toString("UTF-8");
        synchronized (decompressed) {
            decompressed.put(file.getPath(), json);
        }
        return json;
    }
}
