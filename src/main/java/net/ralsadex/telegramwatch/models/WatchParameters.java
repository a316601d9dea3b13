/*
 * Chooses per-device settings from Build.MODEL: the first getInstance call runs inicializeWatch,
 * whose switch fills static fields with a canonical device type, camera count, round-screen flag,
 * emoji row count, update-info location, camera rotation angles and layout resource ids. Because
 * the fields are static, every instance reads the same values, and they hold settings only after
 * getInstance has run inicializeWatch. Unknown models fall to the default branch.
 */
package net.ralsadex.telegramwatch.models;

import android.os.Build;

import net.ralsadex.telegramwatch.R;

public class WatchParameters {
    /**
     * Set by getInstance, which only runs inicializeWatch while this is null.
     */
    static WatchParameters instance;
    static String deviceType;
    /**
     * Boxed, so it is null until initialization; every branch of the switch assigns it.
     */
    static Boolean isHas2Camera;
    static boolean isCircleWatch;
    static int emojiRowCount;
    static String  linkToAppUpdate;
    static int mainCameraType;
    static int mainCameraBackRotateAngel;
    static int mainCameraFrontRotateAngel;
    static int mainCameraResultFrontRotateAngel;
    static int mainCameraResultBackRotateAngel;

    static int cameraAcivityLayoutElement;
    static int videoControllerLayoutElement;

    static int mainChatsActivityLayoutElement;
    static int emojiAdapterElement;

    public static WatchParameters getInstance() {
        // The instance is assigned before initialization runs, so a later call returns it without
        // reading the model again.
        if (instance == null) {
            instance = new WatchParameters();
            WatchParameters.inicializeWatch();
        }
        return instance;
    }

    static void inicializeWatch() {

        // The raw model string selects a branch and is then overwritten by that branch; for
        // example, both model strings of the first case end with the same deviceType.
        deviceType = Build.MODEL;

        // Stacked case labels share one branch, with each listed model string falling through to
        // the next label's settings, so adding a model to a group means adding a label, not a copy
        // of the block.
        switch (deviceType) {
            case "X2800KIDS" :
            case "KP-4GT" :
                deviceType = "KP-4GT";
                isHas2Camera = true;
                isCircleWatch = false;
                emojiRowCount = 5;
                linkToAppUpdate = "http://cdn.watchvendor.example/settings/kg_update_info_KP4GT.json";
                mainCameraType = 0;
                mainCameraBackRotateAngel = 90;
                mainCameraFrontRotateAngel = 270;
                mainCameraResultFrontRotateAngel = 270;
                mainCameraResultBackRotateAngel = 90;
                videoControllerLayoutElement = R. layout.video_media_controller_item_rectangle;
                cameraAcivityLayoutElement = R.layout.activity_camera;
                mainChatsActivityLayoutElement = R.layout.activity_main_chat;
                emojiAdapterElement = R.layout.emoji_element;
                break;

            case "S18" :
                deviceType = "S18";
                isHas2Camera = true;
                isCircleWatch = false;
                emojiRowCount = 6;
                linkToAppUpdate = "http://cdn.watchvendor.example/settings/kg_update_info_mim.json";
                mainCameraType = 0;
                mainCameraBackRotateAngel = 90;
                mainCameraFrontRotateAngel = 270;
                mainCameraResultFrontRotateAngel = 270;
                mainCameraResultBackRotateAngel = 90;
                videoControllerLayoutElement = R. layout.video_media_controller_item_rectangle;
                cameraAcivityLayoutElement = R.layout.activity_camera_mim;
                mainChatsActivityLayoutElement = R.layout.activity_main_chat;
                emojiAdapterElement = R.layout.emoji_element_mim;
                break;

            case "KidPhone4GR" :
            case "4GR-M" :
                // Here the canonical name matches neither model string that leads to it.
                deviceType = "K11";
                isHas2Camera = false;
                isCircleWatch = true;
                emojiRowCount = 5;
                // The update link depends on the Android version: SDK_INT 19 (KitKat) or lower
                // picks the first file, while for example SDK_INT 27 picks the second.
                if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT)
                    linkToAppUpdate = "http://cdn.watchvendor.example/settings/kg_update_info_4GR_4.4.json";
                else
                    linkToAppUpdate = "http://cdn.watchvendor.example/settings/kg_update_info_4GR_8.1.json";
                mainCameraType = 0;
                mainCameraBackRotateAngel = 90;
                mainCameraFrontRotateAngel = 270;
                mainCameraResultFrontRotateAngel = 270;
                mainCameraResultBackRotateAngel = 90;
                videoControllerLayoutElement = R. layout.video_media_controller_item;
                cameraAcivityLayoutElement = R.layout.activity_camera;
                mainChatsActivityLayoutElement = R.layout.activity_main_chat;
                emojiAdapterElement = R.layout.emoji_element;
                break;

            case "RALSADEX 4G Wink":
                deviceType = "S12Pro";
                isHas2Camera = true;
                isCircleWatch = true;
                emojiRowCount = 5;
                if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT)
                    linkToAppUpdate = "http://cdn.watchvendor.example/settings/kg_update_info_S12Pro_4.4.json";
                else
                    linkToAppUpdate = "http://cdn.watchvendor.example/settings/kg_update_info_S12Pro_8.1.json";
                mainCameraType = 0;
                mainCameraBackRotateAngel = 90;
                mainCameraFrontRotateAngel = 270;
                mainCameraResultFrontRotateAngel = 270;
                mainCameraResultBackRotateAngel = 90;
                videoControllerLayoutElement = R. layout.video_media_controller_item;
                cameraAcivityLayoutElement = R.layout.activity_camera;
                mainChatsActivityLayoutElement = R.layout.activity_main_chat;
                emojiAdapterElement = R.layout.emoji_element;
                break;

            case "KP-4GK" :
            case "S21":
                deviceType = "KP-4GK";
                isHas2Camera = false;
                isCircleWatch = false;
                // This branch differs from the others: 4 emoji rows instead of 5 or 6, front
                // preview rotation 90 instead of 270, and its own layouts for the camera, video
                // controller and main chat screen.
                emojiRowCount = 4;
                linkToAppUpdate = "http://cdn.watchvendor.example/settings/kg_update_info_KP4GK.json";
                mainCameraType = 0;
                mainCameraBackRotateAngel = 90;
                mainCameraFrontRotateAngel = 90;
                mainCameraResultFrontRotateAngel = 270;
                mainCameraResultBackRotateAngel = 90;
                videoControllerLayoutElement = R. layout.video_media_controller_item_kp_4gk;
                cameraAcivityLayoutElement = R.layout.activity_camera_kp_4gk;
                mainChatsActivityLayoutElement = R.layout.activity_main_chat_kp_4gk;
                emojiAdapterElement = R.layout.emoji_element;
                break;

                // Any model not listed keeps Build.MODEL itself as the device type and gets one
                // camera, isCircleWatch false, 5 emoji rows and the generic update link.
                default:
                    deviceType = Build.MODEL;
                    isHas2Camera = false;
                    isCircleWatch = false;
                    emojiRowCount = 5;
                    linkToAppUpdate = "http://cdn.watchvendor.example/settings/kg_update_info.json";
                    mainCameraType = 0;
                    mainCameraBackRotateAngel = 90;
                    mainCameraFrontRotateAngel = 270;
                    mainCameraResultFrontRotateAngel = 270;
                    mainCameraResultBackRotateAngel = 90;
                    videoControllerLayoutElement = R. layout.video_media_controller_item;
                    cameraAcivityLayoutElement = R.layout.activity_camera;
                    mainChatsActivityLayoutElement = R.layout.activity_main_chat;
                    emojiAdapterElement = R.layout.emoji_element;
                    break;

        }

    }

    /**
     * Returns the canonical name chosen by the switch, which equals Build.MODEL only in the
     * default branch and in branches whose own label already is the canonical name.
     */
    public String getDeviceType() {
        return deviceType;
    }

    public Boolean isHas2Camera() {
        return isHas2Camera;
    }

    /**
     * Returns the field linkToAppUpdate under a different name.
     */
    public String getUrlToUpdateLink() {
        return linkToAppUpdate;
    }

    public Boolean isCircleWatch(){
        return isCircleWatch;
    }

    public int getEmojiRowCount() {
        return emojiRowCount;
    }

    /**
     * Every branch sets 0, so after initialization this returns 0 on any device.
     */
    public int getMainCameraType() {
        return mainCameraType;
    }

    /**
     * 270 on all devices except the branch with 4 emoji rows, which uses 90; the back preview
     * angle and both result angles are the same in every branch (90 back, 270 front).
     */
    public int getMainCameraFrontRotateAngel() {
        return mainCameraFrontRotateAngel;
    }

    public int getMainCameraBackRotateAngel() {
        return mainCameraBackRotateAngel;
    }

    public int getMainCameraResultFrontRotateAngel() {
        return mainCameraResultFrontRotateAngel;
    }

    public int getMainCameraResultBackRotateAngel() {
        return mainCameraResultBackRotateAngel;
    }

    public int getVideoControllerLayoutElement() {
        return videoControllerLayoutElement;
    }

    public int getCameraAcivityLayoutElement() {
        return cameraAcivityLayoutElement;
    }

    public int getMainChatsActivityLayoutElement() {
        return mainChatsActivityLayoutElement;
    }

    /**
     * Only the six-row branch returns a different emoji layout from the rest.
     */
    public int getEmojiAdapterElement() {
        return emojiAdapterElement;
    }
}
