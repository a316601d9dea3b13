/*
 * Maps a display mode to a complete set of Android resource IDs for colors and drawables, so that
 * screens can style themselves by reading fields of one object instead of branching on the mode
 * themselves. The constructor is the only code here that fills the fields: one switch on the mode
 * assigns every field in the DARK branch and every field in the DEFAULT branch.
 * ThemeUtils.getTheme builds a new instance for each request. The fields stay public and mutable,
 * so any holder of an instance can change what later readers of that instance see.
 */
package net.ralsadex.telegramwatch.theme;

import net.ralsadex.telegramwatch.R;

public class Theme {
    /**
     * Every field holds an int resource ID from the generated R class, either an R.color or an
     * R.drawable value, and the int type does not record which; in both modes the fields whose
     * names contain Color hold color IDs and all others hold drawable IDs, so each must be
     * resolved with the matching lookup.
     */
    public int buttonBackgroundMain;
    /**
     * Color counterpart of buttonBackgroundMain above: that field holds a drawable, this one a
     * plain color.
     */
    public int buttonBackgroundColorMain;
    public int mainBackgroundColor;
    public int launchImage;
    public int textColorMain;
    public int textColorHintOnSplashActivity;
    public int buttonBackground;
    public int inputNumberEditTextBackground;
    public int groupImage;
    public int personImage;
    public int redBackgroundVoiceNote;
    public int newMessageBackground;
    public int backButton;
    public int myMessageBackground;
    public int messageBackground;
    public int myMessageTextColor;
    public int messageTextColor;
    public int sendImage;
    public int keyboardImage;
    public int microphoneImage;
    public int stickerImage;
    public int cameraImage;
    public int videoImage;
    public int attachFileImage;
    /**
     * A second set of five icons for the same actions as keyboardImage through attachFileImage;
     * both modes give them drawables distinct from that first set, so the two groups are not
     * interchangeable.
     */
    public int keyboardImageIcon;
    public int microphoneImageIcon;
    public int cameraImageIcon;
    public int videoImageIcon;
    public int attachFileImageIcon;
    public int playVoiceNoteImage;
    public int pauseVoiceNoteImage;
    public int progressVoiceNoteDrawable;
    public int backgroundVoiceNotePreview;
    /**
     * Each of the three sticker-dialog tabs has an unselected and a selected drawable; the
     * unselected three are identical in both modes, and only the selected ones change.
     */
    public int stickerDialogFirstTab;
    public int stickerDialogFirstTabSelected;
    public int stickerDialogSecondTab;
    public int stickerDialogSecondTabSelected;
    public int stickerDialogThirdTab;
    public int stickerDialogThirdTabSelected;
    public int okButton;
    public int changeProfileIcon;
    public int addNewContactIcon;
    public int changeThemeIcon;
    public int profileImage;
    public int choosePhotoForProfile;
    public int makePhotoForProfile;
    /**
     * Unselected and selected icons for each of the two theme choices, themselves chosen per mode,
     * so a dark screen shows dark variants of both the default and dark choices.
     */
    public int defaultThemeIcon;
    public int darkThemeIcon;
    public int defaultThemeIconSelected;
    public int darkThemeIconSelected;
    public int colorReplayText;
    public int bgReplyButton;
    public int gradientBg;
    /**
     * Holds 0 in DEFAULT mode, which names no resource, so code reading it must treat 0 as having
     * no drawable.
     */
    public int gradientBgDown;
    /**
     * Read and unread markers for received and for own messages; DEFAULT points both pairs at the
     * same two drawables, while DARK gives own messages separate ones.
     */
    public int iconReadMessage;
    public int iconUnreadMessage;
    public int iconUnreadMyMessage;
    public int iconReadMyMessage;
    public int iconContacts;
    public int iconSearchGroups;
    public int iconLockedChat;
    public int shadowLockedChat;
    public int createGroupIcon;
    public int selectedContactTextColorForNewGroup;
    public int selectedContactBgForNewGroup;
    public int selectedContactSymbolForNewGroup;
    public int createGroupHintColor;
    public int mainActivityPointBack;
    public int chatBack;
    public int quoteBack;
    public int createGroupDialogHeaderColor;
    public int audioMsgBtnPanelBack;


    /**
     * Fills every field from the mode in one switch; the result depends only on the mode, so two
     * instances built with the same mode hold equal values. A null mode makes the enum switch
     * throw NullPointerException before any field is set.
     */
    public Theme(ThemeUtils.Mode mode) {
        switch (mode) {
            // Dark palette: mostly dark-specific resources, though the unselected sticker tab
            // icons, the received-message read markers and the locked-chat icon are shared with
            // DEFAULT.
            case DARK:
                mainBackgroundColor = R.color.main_background_dark;
                launchImage = R.drawable.ic_main_launcher_image_dark_v2;
                buttonBackgroundColorMain = R.color.btn_color_dark;
                textColorMain = R.color.text_color_main_dark_theme;
                textColorHintOnSplashActivity = R.color.text_color_dark;
                buttonBackground = R.drawable.custom_button_background_dark;
                buttonBackgroundMain = R.drawable.custom_btn_bg_blue;
                inputNumberEditTextBackground = R.drawable.edit_text_message;
                groupImage = R.drawable.ic_group_image_dark;
                personImage = R.drawable.ic_face_image_dark;
                redBackgroundVoiceNote = R.drawable.bg_red_dark;
                newMessageBackground = R.drawable.ic_circle_red;
                backButton = R.drawable.ic_button_back_dark;
                myMessageBackground = R.drawable.bg_my_message_dark;
                messageBackground = R.drawable.bg_message_dark;
                myMessageTextColor = R.color.color_my_message;
                messageTextColor = R.color.color_message;
                sendImage = R.drawable.ic_send_text_message_dark;
                keyboardImage = R.drawable.ic_keyboard_dark;
                microphoneImage = R.drawable.ic_voic_message_dark;
                stickerImage = R.drawable.ic_stickers_message_dark;
                cameraImage = R.drawable.ic_photo_message_dark;
                videoImage = R.drawable.ic_video_message_dark;
                attachFileImage = R.drawable.ic_attach_message_dark;
                keyboardImageIcon = R.drawable.ic_keyboard_blue;
                microphoneImageIcon = R.drawable.ic_voice_blue;
                cameraImageIcon = R.drawable.ic_photo_blue;
                videoImageIcon = R.drawable.ic_camera_blue;
                attachFileImageIcon = R.drawable.ic_attach_blue;
                playVoiceNoteImage = R.drawable.ic_play_voice_note_preview_dark;
                pauseVoiceNoteImage = R.drawable.ic_puase_voice_note_preview_dark;
                progressVoiceNoteDrawable = R.drawable.custom_progress_bar_voice_note_dark;
                backgroundVoiceNotePreview = R.drawable.bg_blue;
                stickerDialogFirstTab = R.drawable.ic_recently_used_stickers;
                stickerDialogFirstTabSelected = R.drawable.ic_recently_used_stickers_checked_dark;
                stickerDialogSecondTab = R.drawable.ic_added_stickers;
                stickerDialogSecondTabSelected = R.drawable.ic_added_stickers_checked_dark;
                stickerDialogThirdTab = R.drawable.ic_add_trend_stickers;
                stickerDialogThirdTabSelected = R.drawable.ic_add_trend_stickers_checked_dark;
                okButton = R.drawable.ic_set_changes_dark;
                changeProfileIcon = R.drawable.ic_edit_profile_dark;
                addNewContactIcon = R.drawable.ic_add_new_contact_dark;
                changeThemeIcon = R.drawable.ic_change_theme_dark;
                profileImage = R.drawable.ic_face_account_dark;
                choosePhotoForProfile = R.drawable.ic_edit_picture_dark;
                makePhotoForProfile = R.drawable.ic_make_photo_dark;
                defaultThemeIcon = R.drawable.ic_default_theme_dark;
                darkThemeIcon = R.drawable.ic_dark_theme_dark;
                defaultThemeIconSelected = R.drawable.ic_default_theme_selected_dark;
                darkThemeIconSelected = R.drawable.ic_dark_theme_selected_dark;
                // In DARK the reply text uses black_2, the color DEFAULT uses for its main text,
                // whereas DEFAULT's reply text takes btn_color.
                colorReplayText = R.color.black_2;
                bgReplyButton = R.drawable.bg_border;
                gradientBg = R.drawable.bg_gradient_dark;
                gradientBgDown = R.drawable.bg_gradient_down_dark;
                iconReadMessage = R.drawable.ic_read_white;
                iconUnreadMessage = R.drawable.ic_unread_white;
                iconUnreadMyMessage = R.drawable.ic_unread_dark;
                iconReadMyMessage = R.drawable.ic_read_dark;
                iconContacts = R.drawable.ic_contact_dark;
                iconSearchGroups = R.drawable.ic_search_group_dark;
                iconLockedChat = R.drawable.lock_chat_icon_2;
                shadowLockedChat = R.drawable.avatar_shadow_dark;
                createGroupIcon = R.drawable.ic_create_group_dark;
                selectedContactTextColorForNewGroup = R.color.selected_contact_text_color_dark;
                selectedContactBgForNewGroup = R.drawable.ic_added_to_group_bg_dark;
                selectedContactSymbolForNewGroup = R.drawable.ic_added_to_group_dark;
                createGroupHintColor = R.color.hint_color_dark;
                mainActivityPointBack = R.drawable.ic_point_back_dark;
                chatBack = R.drawable.ic_wallpaper_dark;
                quoteBack = R.drawable.bg_replying_message_dark;
                createGroupDialogHeaderColor = R.color.white;
                audioMsgBtnPanelBack = R.drawable.bg_audio_msg_dark;
                break;
            // Light palette; assignment order within this branch matters only for the read and
            // unread icons further down, which copy one another.
            case DEFAULT:
                buttonBackgroundMain = R.drawable.custom_button_bg_green;
                buttonBackgroundColorMain = R.color.kidgram_blue;
                mainBackgroundColor = R.color.white;
                launchImage = R.drawable.ic_main_launcher_image_v2;
                textColorMain = R.color.black_2;
                textColorHintOnSplashActivity = R.color.text_color_on_splash_activity;
                buttonBackground = R.drawable.custom_button_background;
                inputNumberEditTextBackground = R.drawable.edit_text_background;
                groupImage = R.drawable.ic_group_image;
                personImage = R.drawable.ic_face_image;
                redBackgroundVoiceNote = R.drawable.bg_red;
                newMessageBackground = R.drawable.ic_circle;
                backButton = R.drawable.ic_button_back;
                myMessageBackground = R.drawable.bg_my_message;
                messageBackground = R.drawable.bg_message;
                // Both message text colors are the same here, so in this mode text color does not
                // distinguish own from received messages.
                myMessageTextColor = R.color.black_2;
                messageTextColor = R.color.black_2;
                sendImage = R.drawable.ic_send_text_message;
                keyboardImage = R.drawable.ic_keyboard;
                microphoneImage = R.drawable.ic_voic_message;
                stickerImage = R.drawable.ic_stickers_message;
                cameraImage = R.drawable.ic_photo_message;
                videoImage = R.drawable.ic_video_message;
                attachFileImage = R.drawable.ic_attach_message;
                keyboardImageIcon = R.drawable.ic_keyboard_purple;
                microphoneImageIcon = R.drawable.ic_micr_purple;
                cameraImageIcon = R.drawable.ic_cam_preview;
                videoImageIcon = R.drawable.ic_videocam_preview;
                attachFileImageIcon = R.drawable.ic_attach_purple;
                playVoiceNoteImage = R.drawable.ic_play_voice_note_preview;
                pauseVoiceNoteImage = R.drawable.ic_puase_voice_note_preview;
                progressVoiceNoteDrawable = R.drawable.custom_progress_bar_voice_note;
                backgroundVoiceNotePreview = R.drawable.bg_white;
                stickerDialogFirstTab = R.drawable.ic_recently_used_stickers;
                stickerDialogFirstTabSelected = R.drawable.ic_recently_used_stickers_checked;
                stickerDialogSecondTab = R.drawable.ic_added_stickers;
                stickerDialogSecondTabSelected = R.drawable.ic_added_stickers_checked;
                stickerDialogThirdTab = R.drawable.ic_add_trend_stickers;
                stickerDialogThirdTabSelected = R.drawable.ic_add_trend_stickers_checked;
                okButton = R.drawable.ic_set_changes;
                changeProfileIcon = R.drawable.ic_edit_profile;
                addNewContactIcon = R.drawable.ic_add_new_contact;
                changeThemeIcon = R.drawable.ic_change_theme;
                profileImage = R.drawable.ic_face_account;
                choosePhotoForProfile = R.drawable.ic_edit_picture;
                makePhotoForProfile = R.drawable.ic_make_photo;
                defaultThemeIcon = R.drawable.ic_default_theme;
                darkThemeIcon = R.drawable.ic_dark_theme;
                defaultThemeIconSelected = R.drawable.ic_default_theme_selected;
                darkThemeIconSelected = R.drawable.ic_dark_theme_selected;
                colorReplayText = R.color.btn_color;
                bgReplyButton = R.drawable.bg_white;
                gradientBg = R.drawable.bg_gradient;
                // 0 is never a valid Android resource ID, so DEFAULT has no lower gradient;
                // passing 0 to a call such as View.setBackgroundResource clears the background
                // rather than drawing one.
                gradientBgDown = 0;
                iconReadMessage = R.drawable.ic_read_white;
                // Chained assignment runs right to left: iconUnreadMessage gets ic_unread_white
                // first, and that same value is then stored in iconUnreadMyMessage.
                iconUnreadMyMessage = iconUnreadMessage = R.drawable.ic_unread_white;
                // Copies the ID set two lines up, so iconReadMyMessage also becomes ic_read_white;
                // moving this line above that assignment would copy the field's default 0 instead.
                iconReadMyMessage = iconReadMessage;
                iconContacts = R.drawable.ic_contact;
                iconSearchGroups = R.drawable.ic_search_group;
                // Same lock icon as DARK; only the shadow drawable behind it changes with the
                // mode.
                iconLockedChat = R.drawable.lock_chat_icon_2;
                shadowLockedChat = R.drawable.avatar_shadow;
                createGroupIcon = R.drawable.ic_create_group;
                selectedContactTextColorForNewGroup = R.color.selected_contact_text_color;
                selectedContactBgForNewGroup = R.drawable.ic_added_to_group_bg;
                selectedContactSymbolForNewGroup = R.drawable.ic_added_to_group;
                createGroupHintColor = R.color.hint_color;
                mainActivityPointBack = R.drawable.ic_point_back;
                chatBack = R.drawable.ic_wallpaper;
                quoteBack = R.drawable.bg_replying_message;
                createGroupDialogHeaderColor = R.color.seekbarprogresscolor;
                audioMsgBtnPanelBack = R.drawable.bg_audio_msg;
                break;
            // Reached only by a Mode constant other than DARK or DEFAULT; all fields then keep
            // Java's default 0, which names no resource.
            default:
                break;
        }
    }
}
