/*
 * Stand-in for android-gif-drawable's native GIF decoder (a Robolectric shadow): every GIF opens as
 * a 1x1 image of two blank frames that plays once, so a GifDrawable shows, runs and reports the end
 * of its animation to the listeners added after it was made. Native calls not shadowed here answer
 * 0, false or null.
 */
package stubs.gif;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    private static final int FRAME_DURATION = 100;
    private static final int FRAMES = 2;
    private static final AtomicLong nextHandle = new AtomicLong(1);
    /** Frames rendered per handle. */
    private static final Map<Long, Integer> rendered = new ConcurrentHashMap<>();

    @Implementation
    protected static long openByteArray(byte[] bytes) {
        return nextHandle.getAndIncrement();
    }

    @Implementation
    protected static long openDirectByteBuffer(ByteBuffer buffer) {
        return nextHandle.getAndIncrement();
    }

    @Implementation
    protected static long openStream(InputStream stream) {
        return nextHandle.getAndIncrement();
    }

    @Implementation
    protected static long openFile(String path) {
        return nextHandle.getAndIncrement();
    }

    @Implementation
    protected static long openNativeFileDescriptor(int fd, long offset) {
        return nextHandle.getAndIncrement();
    }

    @Implementation
    protected static int extractNativeFileDescriptor(java.io.FileDescriptor fd, boolean closeOriginal) {
        return 1;
    }

    @Implementation
    protected static int createTempNativeFileDescriptor() {
        return 1;
    }

    /** Each frame shows for FRAME_DURATION; after the last one the animation is over (-1). */
    @Implementation
    protected static long renderFrame(long handle, Bitmap frameBuffer) {
        return rendered.merge(handle, 1, Integer::sum) <= FRAMES ? FRAME_DURATION : -1;
    }

    @Implementation
    protected static int getCurrentFrameIndex(long handle) {
        return Math.min(rendered.getOrDefault(handle, 1), FRAMES) - 1;
    }

    @Implementation
    protected static boolean isAnimationCompleted(long handle) {
        return rendered.getOrDefault(handle, 0) > FRAMES;
    }

    @Implementation
    protected static int getWidth(long handle) {
        return 1;
    }

    @Implementation
    protected static int getHeight(long handle) {
        return 1;
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return FRAMES;
    }

    @Implementation
    protected static int getLoopCount(long handle) {
        return 1;
    }

    @Implementation
    protected static int getDuration(long handle) {
        return FRAMES * FRAME_DURATION;
    }

    @Implementation
    protected static int getFrameDuration(long handle, int index) {
        return FRAME_DURATION;
    }
}
