/*
 * Stand-in for the native part of android-gif-drawable (a Robolectric shadow): its library is built
 * for Android only, so loading it is skipped here. ShadowGifInfoHandle stands in for the decoder.
 */
package stubs.gif;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.LibraryLoader", isInAndroidSdk = false)
public class ShadowLibraryLoader {

    @Implementation
    protected static void loadLibrary() {
    }
}
