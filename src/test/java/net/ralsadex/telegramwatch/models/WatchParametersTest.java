/*
 * Checks how WatchParameters maps the device's Build.MODEL to a hardware profile. forModel sets
 * the model through ShadowBuild, clears the cached singleton and builds a new one. This lets each
 * call see the model just set. Aliases resolve to a shared device type and layout set, and an
 * unknown model keeps its own name as the device type with the default profile.
 */
package net.ralsadex.telegramwatch.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import net.ralsadex.telegramwatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatchParametersTest {

    private static WatchParameters forModel(String model) {
        ShadowBuild.setModel(model);
        // getInstance caches its result. Without this reset, the second forModel call would return
        // the profile built for the first model.
        WatchParameters.instance = null;
        return WatchParameters.getInstance();
    }

    @Test
    public void modelAliasesShareOneProfile() {
        WatchParameters watch = forModel("S21");
        assertEquals("KP-4GK", watch.getDeviceType());
        assertFalse(watch.isCircleWatch());
        assertEquals(4, watch.getEmojiRowCount());
        assertEquals(90, watch.getMainCameraFrontRotateAngel());
        assertEquals(R.layout.activity_main_chat_kp_4gk, watch.getMainChatsActivityLayoutElement());
        assertEquals(R.layout.video_media_controller_item_kp_4gk, watch.getVideoControllerLayoutElement());

        // A different model string resolves to device type K11: a round watch whose update-info
        // URL ends with the 4GR file name.
        watch = forModel("4GR-M");
        assertEquals("K11", watch.getDeviceType());
        assertTrue(watch.isCircleWatch());
        assertTrue(watch.getUrlToUpdateLink().endsWith("_4GR_8.1.json"));
    }

    @Test
    public void unknownModelKeepsItsNameWithTheDefaultProfile() {
        // The model name passes straight through as the device type, while the camera flag,
        // layouts and update link all fall back to the defaults.
        WatchParameters watch = forModel("Pixel 9");
        assertEquals("Pixel 9", watch.getDeviceType());
        assertFalse(watch.isHas2Camera());
        assertEquals(R.layout.activity_main_chat, watch.getMainChatsActivityLayoutElement());
        assertEquals(R.layout.emoji_element, watch.getEmojiAdapterElement());
        assertTrue(watch.getUrlToUpdateLink().endsWith("/kg_update_info.json"));
    }
}
