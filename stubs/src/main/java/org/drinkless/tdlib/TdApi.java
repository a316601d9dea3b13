// Stand-in for TDLib's Java API (org.drinkless.tdlib.TdApi) used with the in-memory messaging service
// in this folder. It is NOT the real TDLib library: it declares only the classes, fields, constructors
// and functions the app uses (plus their abstract parents). Names, field types and CONSTRUCTOR values
// follow TDLib 1.8.27's td_api.tl (CONSTRUCTOR = CRC32 of the normalised TL line, as a signed int).
// Fields of result objects the app never touches are left out; CONSTRUCTOR values still describe the
// full TL line. Objects have public mutable fields and identity equality, like the real binding.
package org.drinkless.tdlib;

/** Stand-in for TDLib's TdApi: the object model of the Telegram API (subset used by the app). */
public class TdApi {
    private TdApi() {
    }

    /** Base class of all TDLib API objects. */
    public abstract static class Object {
        /** @return identifier uniquely determining the type of the object (CRC32 of its TL line). */
        public abstract int getConstructor();

        /**
         * toString here is plain Java that hands the object to TdUtil.dump, while in TDLib's own
         * Java binding Object.toString is a native method of the tdjni library.
         */
        @Override
        public String toString() {
            return TdUtil.dump(this);
        }
    }

    /** Base class of all TDLib API functions. */
    public abstract static class Function extends Object {
    }

    /**
     * Not part of TDLib 1.8.27 (it was removed in 1.8.6): the app's Servicer still builds one to carry
     * the 14 values it passes to the flattened {@link SetTdlibParameters}. Plain data holder.
     */
    public static class TdlibParameters extends Object {
        public boolean useTestDc;
        public String databaseDirectory;
        public String filesDirectory;
        public byte[] databaseEncryptionKey;
        public boolean useFileDatabase;
        public boolean useChatInfoDatabase;
        public boolean useMessageDatabase;
        public boolean useSecretChats;
        public int apiId;
        public String apiHash;
        public String systemLanguageCode;
        public String deviceModel;
        public String systemVersion;
        public String applicationVersion;

        public TdlibParameters() {
        }

        public TdlibParameters(boolean useTestDc, String databaseDirectory, String filesDirectory, byte[] databaseEncryptionKey, boolean useFileDatabase, boolean useChatInfoDatabase, boolean useMessageDatabase, boolean useSecretChats, int apiId, String apiHash, String systemLanguageCode, String deviceModel, String systemVersion, String applicationVersion) {
            this.useTestDc = useTestDc;
            this.databaseDirectory = databaseDirectory;
            this.filesDirectory = filesDirectory;
            this.databaseEncryptionKey = databaseEncryptionKey;
            this.useFileDatabase = useFileDatabase;
            this.useChatInfoDatabase = useChatInfoDatabase;
            this.useMessageDatabase = useMessageDatabase;
            this.useSecretChats = useSecretChats;
            this.apiId = apiId;
            this.apiHash = apiHash;
            this.systemLanguageCode = systemLanguageCode;
            this.deviceModel = deviceModel;
            this.systemVersion = systemVersion;
            this.applicationVersion = applicationVersion;
        }

        /** CRC32 of the (pre-1.8.6 style) line "tdlibParameters use_test_dc:Bool ... application_version:string = TdlibParameters". */
        public static final int CONSTRUCTOR = -1152560453;

        @Override
        public int getConstructor() {
            return CONSTRUCTOR;
        }
    }


    public abstract static class AuthenticationCodeType extends Object {}

    public abstract static class AuthorizationState extends Object {}

    public abstract static class InputFile extends Object {}

    public abstract static class ThumbnailFormat extends Object {}

    public abstract static class StickerFormat extends Object {}

    public abstract static class StickerType extends Object {}

    public abstract static class StickerFullType extends Object {}

    public abstract static class PollType extends Object {}

    public abstract static class UserType extends Object {}

    public abstract static class InputChatPhoto extends Object {}

    public abstract static class ChatMemberStatus extends Object {}

    public abstract static class InviteLinkChatType extends Object {}

    public abstract static class MessageSender extends Object {}

    public abstract static class MessageOrigin extends Object {}

    public abstract static class ReactionType extends Object {}

    public abstract static class MessageReplyTo extends Object {}

    public abstract static class InputMessageReplyTo extends Object {}

    public abstract static class ChatType extends Object {}

    public abstract static class ChatList extends Object {}

    public abstract static class ChatAvailableReactions extends Object {}

    public abstract static class InlineKeyboardButtonType extends Object {}

    public abstract static class ReplyMarkup extends Object {}

    public abstract static class MessageContent extends Object {}

    public abstract static class TextEntityType extends Object {}

    public abstract static class MessageSelfDestructType extends Object {}

    public abstract static class InputMessageContent extends Object {}

    public abstract static class UserStatus extends Object {}

    public abstract static class CheckChatUsernameResult extends Object {}

    public abstract static class InternalLinkType extends Object {}

    public abstract static class BlockList extends Object {}

    public abstract static class FileType extends Object {}

    public abstract static class ConnectionState extends Object {}

    public abstract static class NotificationGroupType extends Object {}

    public abstract static class OptionValue extends Object {}

    public abstract static class Update extends Object {}

    public abstract static class NotificationType extends Object {}

    public abstract static class MessageSource extends Object {}

    /** TL: {@code error code:int32 message:string = Error} */
    public static class Error extends Object {
        public int code;
        public String message;

        public Error() {}

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }
        public static final int CONSTRUCTOR = -1679978726;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code ok = Ok} */
    public static class Ok extends Object {
        public Ok() {}
        public static final int CONSTRUCTOR = -722616727;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code authenticationCodeTypeSms length:int32 = AuthenticationCodeType} */
    public static class AuthenticationCodeTypeSms extends AuthenticationCodeType {
        public int length;

        public AuthenticationCodeTypeSms() {}

        public AuthenticationCodeTypeSms(int length) {
            this.length = length;
        }
        public static final int CONSTRUCTOR = 962650760;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code authenticationCodeInfo phone_number:string type:AuthenticationCodeType next_type:AuthenticationCodeType timeout:int32 = AuthenticationCodeInfo} */
    public static class AuthenticationCodeInfo extends Object {
        public String phoneNumber;
        public AuthenticationCodeType type;
        public AuthenticationCodeType nextType;
        public int timeout;

        public AuthenticationCodeInfo() {}

        public AuthenticationCodeInfo(String phoneNumber, AuthenticationCodeType type, AuthenticationCodeType nextType, int timeout) {
            this.phoneNumber = phoneNumber;
            this.type = type;
            this.nextType = nextType;
            this.timeout = timeout;
        }
        public static final int CONSTRUCTOR = -860345416;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code textEntity offset:int32 length:int32 type:TextEntityType = TextEntity} */
    public static class TextEntity extends Object {
        public int offset;
        public int length;
        public TextEntityType type;

        public TextEntity() {}

        public TextEntity(int offset, int length, TextEntityType type) {
            this.offset = offset;
            this.length = length;
            this.type = type;
        }
        public static final int CONSTRUCTOR = -1951688280;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code formattedText text:string entities:vector textEntity = FormattedText} */
    public static class FormattedText extends Object {
        public String text;
        public TextEntity[] entities;

        public FormattedText() {}

        public FormattedText(String text, TextEntity[] entities) {
            this.text = text;
            this.entities = entities;
        }
        public static final int CONSTRUCTOR = -252624564;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code termsOfService text:formattedText min_user_age:int32 show_popup:Bool = TermsOfService} */
    public static class TermsOfService extends Object {
        public FormattedText text;
        public int minUserAge;
        public boolean showPopup;

        public TermsOfService() {}

        public TermsOfService(FormattedText text, int minUserAge, boolean showPopup) {
            this.text = text;
            this.minUserAge = minUserAge;
            this.showPopup = showPopup;
        }
        public static final int CONSTRUCTOR = 739422597;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code authorizationStateWaitTdlibParameters = AuthorizationState} */
    public static class AuthorizationStateWaitTdlibParameters extends AuthorizationState {
        public AuthorizationStateWaitTdlibParameters() {}
        public static final int CONSTRUCTOR = 904720988;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code authorizationStateWaitPhoneNumber = AuthorizationState} */
    public static class AuthorizationStateWaitPhoneNumber extends AuthorizationState {
        public AuthorizationStateWaitPhoneNumber() {}
        public static final int CONSTRUCTOR = 306402531;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code authorizationStateWaitCode code_info:authenticationCodeInfo = AuthorizationState} */
    public static class AuthorizationStateWaitCode extends AuthorizationState {
        public AuthenticationCodeInfo codeInfo;

        public AuthorizationStateWaitCode() {}

        public AuthorizationStateWaitCode(AuthenticationCodeInfo codeInfo) {
            this.codeInfo = codeInfo;
        }
        public static final int CONSTRUCTOR = 52643073;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code authorizationStateWaitOtherDeviceConfirmation link:string = AuthorizationState} */
    public static class AuthorizationStateWaitOtherDeviceConfirmation extends AuthorizationState {
        public String link;

        public AuthorizationStateWaitOtherDeviceConfirmation() {}

        public AuthorizationStateWaitOtherDeviceConfirmation(String link) {
            this.link = link;
        }
        public static final int CONSTRUCTOR = 860166378;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code authorizationStateWaitRegistration terms_of_service:termsOfService = AuthorizationState} */
    public static class AuthorizationStateWaitRegistration extends AuthorizationState {
        public TermsOfService termsOfService;

        public AuthorizationStateWaitRegistration() {}

        public AuthorizationStateWaitRegistration(TermsOfService termsOfService) {
            this.termsOfService = termsOfService;
        }
        public static final int CONSTRUCTOR = 550350511;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code authorizationStateWaitPassword password_hint:string has_recovery_email_address:Bool has_passport_data:Bool recovery_email_address_pattern:string = AuthorizationState} */
    public static class AuthorizationStateWaitPassword extends AuthorizationState {
        public String passwordHint;
        public boolean hasRecoveryEmailAddress;
        public boolean hasPassportData;
        public String recoveryEmailAddressPattern;

        public AuthorizationStateWaitPassword() {}

        public AuthorizationStateWaitPassword(String passwordHint, boolean hasRecoveryEmailAddress, boolean hasPassportData, String recoveryEmailAddressPattern) {
            this.passwordHint = passwordHint;
            this.hasRecoveryEmailAddress = hasRecoveryEmailAddress;
            this.hasPassportData = hasPassportData;
            this.recoveryEmailAddressPattern = recoveryEmailAddressPattern;
        }
        public static final int CONSTRUCTOR = 112238030;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code authorizationStateReady = AuthorizationState} */
    public static class AuthorizationStateReady extends AuthorizationState {
        public AuthorizationStateReady() {}
        public static final int CONSTRUCTOR = -1834871737;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code authorizationStateLoggingOut = AuthorizationState} */
    public static class AuthorizationStateLoggingOut extends AuthorizationState {
        public AuthorizationStateLoggingOut() {}
        public static final int CONSTRUCTOR = 154449270;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code authorizationStateClosing = AuthorizationState} */
    public static class AuthorizationStateClosing extends AuthorizationState {
        public AuthorizationStateClosing() {}
        public static final int CONSTRUCTOR = 445855311;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code authorizationStateClosed = AuthorizationState} */
    public static class AuthorizationStateClosed extends AuthorizationState {
        public AuthorizationStateClosed() {}
        public static final int CONSTRUCTOR = 1526047584;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code localFile path:string can_be_downloaded:Bool can_be_deleted:Bool is_downloading_active:Bool is_downloading_completed:Bool download_offset:int53 downloaded_prefix_size:int53 downloaded_size:int53 = LocalFile} */
    public static class LocalFile extends Object {
        public String path;
        public boolean canBeDownloaded;
        public boolean canBeDeleted;
        public boolean isDownloadingActive;
        public boolean isDownloadingCompleted;
        public long downloadOffset;
        public long downloadedPrefixSize;
        public long downloadedSize;

        public LocalFile() {}

        public LocalFile(String path, boolean canBeDownloaded, boolean canBeDeleted, boolean isDownloadingActive, boolean isDownloadingCompleted, long downloadOffset, long downloadedPrefixSize, long downloadedSize) {
            this.path = path;
            this.canBeDownloaded = canBeDownloaded;
            this.canBeDeleted = canBeDeleted;
            this.isDownloadingActive = isDownloadingActive;
            this.isDownloadingCompleted = isDownloadingCompleted;
            this.downloadOffset = downloadOffset;
            this.downloadedPrefixSize = downloadedPrefixSize;
            this.downloadedSize = downloadedSize;
        }
        public static final int CONSTRUCTOR = -1562732153;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code remoteFile id:string unique_id:string is_uploading_active:Bool is_uploading_completed:Bool uploaded_size:int53 = RemoteFile} */
    public static class RemoteFile extends Object {
        public String id;
        public String uniqueId;
        public boolean isUploadingActive;
        public boolean isUploadingCompleted;
        public long uploadedSize;

        public RemoteFile() {}

        public RemoteFile(String id, String uniqueId, boolean isUploadingActive, boolean isUploadingCompleted, long uploadedSize) {
            this.id = id;
            this.uniqueId = uniqueId;
            this.isUploadingActive = isUploadingActive;
            this.isUploadingCompleted = isUploadingCompleted;
            this.uploadedSize = uploadedSize;
        }
        public static final int CONSTRUCTOR = 747731030;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code file id:int32 size:int53 expected_size:int53 local:localFile remote:remoteFile = File} */
    public static class File extends Object {
        public int id;
        public long size;
        public long expectedSize;
        public LocalFile local;
        public RemoteFile remote;

        public File() {}

        public File(int id, long size, long expectedSize, LocalFile local, RemoteFile remote) {
            this.id = id;
            this.size = size;
            this.expectedSize = expectedSize;
            this.local = local;
            this.remote = remote;
        }
        public static final int CONSTRUCTOR = 1263291956;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code inputFileLocal path:string = InputFile} */
    public static class InputFileLocal extends InputFile {
        public String path;

        public InputFileLocal() {}

        public InputFileLocal(String path) {
            this.path = path;
        }
        public static final int CONSTRUCTOR = 2056030919;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code photoSize type:string photo:file width:int32 height:int32 progressive_sizes:vector int32 = PhotoSize} */
    public static class PhotoSize extends Object {
        public String type;
        public File photo;
        public int width;
        public int height;
        public int[] progressiveSizes;

        public PhotoSize() {}

        public PhotoSize(String type, File photo, int width, int height, int[] progressiveSizes) {
            this.type = type;
            this.photo = photo;
            this.width = width;
            this.height = height;
            this.progressiveSizes = progressiveSizes;
        }
        public static final int CONSTRUCTOR = 1609182352;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code minithumbnail width:int32 height:int32 data:bytes = Minithumbnail} */
    public static class Minithumbnail extends Object {
        public int width;
        public int height;
        public byte[] data;

        public Minithumbnail() {}

        public Minithumbnail(int width, int height, byte[] data) {
            this.width = width;
            this.height = height;
            this.data = data;
        }
        public static final int CONSTRUCTOR = -328540758;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code thumbnailFormatJpeg = ThumbnailFormat} */
    public static class ThumbnailFormatJpeg extends ThumbnailFormat {
        public ThumbnailFormatJpeg() {}
        public static final int CONSTRUCTOR = -653503352;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code thumbnailFormatPng = ThumbnailFormat} */
    public static class ThumbnailFormatPng extends ThumbnailFormat {
        public ThumbnailFormatPng() {}
        public static final int CONSTRUCTOR = 1577490421;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code thumbnailFormatTgs = ThumbnailFormat} */
    public static class ThumbnailFormatTgs extends ThumbnailFormat {
        public ThumbnailFormatTgs() {}
        public static final int CONSTRUCTOR = 1315522642;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code thumbnailFormatWebp = ThumbnailFormat} */
    public static class ThumbnailFormatWebp extends ThumbnailFormat {
        public ThumbnailFormatWebp() {}
        public static final int CONSTRUCTOR = -53588974;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code thumbnail format:ThumbnailFormat width:int32 height:int32 file:file = Thumbnail} */
    public static class Thumbnail extends Object {
        public ThumbnailFormat format;
        public int width;
        public int height;
        public File file;

        public Thumbnail() {}

        public Thumbnail(ThumbnailFormat format, int width, int height, File file) {
            this.format = format;
            this.width = width;
            this.height = height;
            this.file = file;
        }
        public static final int CONSTRUCTOR = 1243275371;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code stickerFormatWebp = StickerFormat} */
    public static class StickerFormatWebp extends StickerFormat {
        public StickerFormatWebp() {}
        public static final int CONSTRUCTOR = -2123043040;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code stickerFormatTgs = StickerFormat} */
    public static class StickerFormatTgs extends StickerFormat {
        public StickerFormatTgs() {}
        public static final int CONSTRUCTOR = 1614588662;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code stickerTypeRegular = StickerType} */
    public static class StickerTypeRegular extends StickerType {
        public StickerTypeRegular() {}
        public static final int CONSTRUCTOR = 56345973;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code stickerFullTypeRegular premium_animation:file = StickerFullType} */
    public static class StickerFullTypeRegular extends StickerFullType {
        public File premiumAnimation;

        public StickerFullTypeRegular() {}

        public StickerFullTypeRegular(File premiumAnimation) {
            this.premiumAnimation = premiumAnimation;
        }
        public static final int CONSTRUCTOR = -2006425865;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code pollOption text:string voter_count:int32 vote_percentage:int32 is_chosen:Bool is_being_chosen:Bool = PollOption} */
    public static class PollOption extends Object {
        public String text;
        public int voterCount;
        public int votePercentage;
        public boolean isChosen;
        public boolean isBeingChosen;

        public PollOption() {}

        public PollOption(String text, int voterCount, int votePercentage, boolean isChosen, boolean isBeingChosen) {
            this.text = text;
            this.voterCount = voterCount;
            this.votePercentage = votePercentage;
            this.isChosen = isChosen;
            this.isBeingChosen = isBeingChosen;
        }
        public static final int CONSTRUCTOR = 1473893797;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code pollTypeRegular allow_multiple_answers:Bool = PollType} */
    public static class PollTypeRegular extends PollType {
        public boolean allowMultipleAnswers;

        public PollTypeRegular() {}

        public PollTypeRegular(boolean allowMultipleAnswers) {
            this.allowMultipleAnswers = allowMultipleAnswers;
        }
        public static final int CONSTRUCTOR = 641265698;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code animation duration:int32 width:int32 height:int32 file_name:string mime_type:string has_stickers:Bool minithumbnail:minithumbnail thumbnail:thumbnail animation:file = Animation} */
    public static class Animation extends Object {
        public int duration;
        public int width;
        public int height;
        public String fileName;
        public String mimeType;
        public boolean hasStickers;
        public Minithumbnail minithumbnail;
        public Thumbnail thumbnail;
        public File animation;

        public Animation() {}

        public Animation(int duration, int width, int height, String fileName, String mimeType, boolean hasStickers, Minithumbnail minithumbnail, Thumbnail thumbnail, File animation) {
            this.duration = duration;
            this.width = width;
            this.height = height;
            this.fileName = fileName;
            this.mimeType = mimeType;
            this.hasStickers = hasStickers;
            this.minithumbnail = minithumbnail;
            this.thumbnail = thumbnail;
            this.animation = animation;
        }
        public static final int CONSTRUCTOR = -872359106;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code audio duration:int32 title:string performer:string file_name:string mime_type:string album_cover_minithumbnail:minithumbnail album_cover_thumbnail:thumbnail external_album_covers:vector thumbnail audio:file = Audio} */
    public static class Audio extends Object {
        public int duration;
        public String title;
        public String performer;
        public String fileName;
        public String mimeType;
        public Minithumbnail albumCoverMinithumbnail;
        public Thumbnail albumCoverThumbnail;
        public Thumbnail[] externalAlbumCovers;
        public File audio;

        public Audio() {}

        public Audio(int duration, String title, String performer, String fileName, String mimeType, Minithumbnail albumCoverMinithumbnail, Thumbnail albumCoverThumbnail, Thumbnail[] externalAlbumCovers, File audio) {
            this.duration = duration;
            this.title = title;
            this.performer = performer;
            this.fileName = fileName;
            this.mimeType = mimeType;
            this.albumCoverMinithumbnail = albumCoverMinithumbnail;
            this.albumCoverThumbnail = albumCoverThumbnail;
            this.externalAlbumCovers = externalAlbumCovers;
            this.audio = audio;
        }
        public static final int CONSTRUCTOR = -166398841;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code document file_name:string mime_type:string minithumbnail:minithumbnail thumbnail:thumbnail document:file = Document} */
    public static class Document extends Object {
        public String fileName;
        public String mimeType;
        public Minithumbnail minithumbnail;
        public Thumbnail thumbnail;
        public File document;

        public Document() {}

        public Document(String fileName, String mimeType, Minithumbnail minithumbnail, Thumbnail thumbnail, File document) {
            this.fileName = fileName;
            this.mimeType = mimeType;
            this.minithumbnail = minithumbnail;
            this.thumbnail = thumbnail;
            this.document = document;
        }
        public static final int CONSTRUCTOR = -1357271080;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code photo has_stickers:Bool minithumbnail:minithumbnail sizes:vector photoSize = Photo} */
    public static class Photo extends Object {
        public boolean hasStickers;
        public Minithumbnail minithumbnail;
        public PhotoSize[] sizes;

        public Photo() {}

        public Photo(boolean hasStickers, Minithumbnail minithumbnail, PhotoSize[] sizes) {
            this.hasStickers = hasStickers;
            this.minithumbnail = minithumbnail;
            this.sizes = sizes;
        }
        public static final int CONSTRUCTOR = -2022871583;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code sticker id:int64 set_id:int64 width:int32 height:int32 emoji:string format:StickerFormat full_type:StickerFullType outline:vector closedVectorPath thumbnail:thumbnail sticker:file = Sticker} */
    public static class Sticker extends Object {
        public long id;
        public long setId;
        public int width;
        public int height;
        public String emoji;
        public StickerFormat format;
        public StickerFullType fullType;
        public Thumbnail thumbnail;
        public File sticker;

        public Sticker() {}

        public Sticker(long id, long setId, int width, int height, String emoji, StickerFormat format, StickerFullType fullType, Thumbnail thumbnail, File sticker) {
            this.id = id;
            this.setId = setId;
            this.width = width;
            this.height = height;
            this.emoji = emoji;
            this.format = format;
            this.fullType = fullType;
            this.thumbnail = thumbnail;
            this.sticker = sticker;
        }
        public static final int CONSTRUCTOR = 1155605331;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code video duration:int32 width:int32 height:int32 file_name:string mime_type:string has_stickers:Bool supports_streaming:Bool minithumbnail:minithumbnail thumbnail:thumbnail video:file = Video} */
    public static class Video extends Object {
        public int duration;
        public int width;
        public int height;
        public String fileName;
        public String mimeType;
        public boolean hasStickers;
        public boolean supportsStreaming;
        public Minithumbnail minithumbnail;
        public Thumbnail thumbnail;
        public File video;

        public Video() {}

        public Video(int duration, int width, int height, String fileName, String mimeType, boolean hasStickers, boolean supportsStreaming, Minithumbnail minithumbnail, Thumbnail thumbnail, File video) {
            this.duration = duration;
            this.width = width;
            this.height = height;
            this.fileName = fileName;
            this.mimeType = mimeType;
            this.hasStickers = hasStickers;
            this.supportsStreaming = supportsStreaming;
            this.minithumbnail = minithumbnail;
            this.thumbnail = thumbnail;
            this.video = video;
        }
        public static final int CONSTRUCTOR = 832856268;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code videoNote duration:int32 waveform:bytes length:int32 minithumbnail:minithumbnail thumbnail:thumbnail speech_recognition_result:SpeechRecognitionResult video:file = VideoNote} */
    public static class VideoNote extends Object {
        public int duration;
        public byte[] waveform;
        public int length;
        public Minithumbnail minithumbnail;
        public Thumbnail thumbnail;
        public File video;

        public VideoNote() {}

        public VideoNote(int duration, byte[] waveform, int length, Minithumbnail minithumbnail, Thumbnail thumbnail, File video) {
            this.duration = duration;
            this.waveform = waveform;
            this.length = length;
            this.minithumbnail = minithumbnail;
            this.thumbnail = thumbnail;
            this.video = video;
        }
        public static final int CONSTRUCTOR = 2062096581;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code voiceNote duration:int32 waveform:bytes mime_type:string speech_recognition_result:SpeechRecognitionResult voice:file = VoiceNote} */
    public static class VoiceNote extends Object {
        public int duration;
        public byte[] waveform;
        public String mimeType;
        public File voice;

        public VoiceNote() {}

        public VoiceNote(int duration, byte[] waveform, String mimeType, File voice) {
            this.duration = duration;
            this.waveform = waveform;
            this.mimeType = mimeType;
            this.voice = voice;
        }
        public static final int CONSTRUCTOR = -1175302923;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code animatedEmoji sticker:sticker sticker_width:int32 sticker_height:int32 fitzpatrick_type:int32 sound:file = AnimatedEmoji} */
    public static class AnimatedEmoji extends Object {
        public Sticker sticker;
        public int stickerWidth;
        public int stickerHeight;
        public int fitzpatrickType;
        public File sound;

        public AnimatedEmoji() {}

        public AnimatedEmoji(Sticker sticker, int stickerWidth, int stickerHeight, int fitzpatrickType, File sound) {
            this.sticker = sticker;
            this.stickerWidth = stickerWidth;
            this.stickerHeight = stickerHeight;
            this.fitzpatrickType = fitzpatrickType;
            this.sound = sound;
        }
        public static final int CONSTRUCTOR = 1378918079;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code contact phone_number:string first_name:string last_name:string vcard:string user_id:int53 = Contact} */
    public static class Contact extends Object {
        public String phoneNumber;
        public String firstName;
        public String lastName;
        public String vcard;
        public long userId;

        public Contact() {}

        public Contact(String phoneNumber, String firstName, String lastName, String vcard, long userId) {
            this.phoneNumber = phoneNumber;
            this.firstName = firstName;
            this.lastName = lastName;
            this.vcard = vcard;
            this.userId = userId;
        }
        public static final int CONSTRUCTOR = -1993844876;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code poll id:int64 question:string options:vector pollOption total_voter_count:int32 recent_voter_ids:vector MessageSender is_anonymous:Bool type:PollType open_period:int32 close_date:int32 is_closed:Bool = Poll} */
    public static class Poll extends Object {
        public long id;
        public String question;
        public PollOption[] options;
        public int totalVoterCount;
        public MessageSender[] recentVoterIds;
        public boolean isAnonymous;
        public PollType type;
        public int openPeriod;
        public int closeDate;
        public boolean isClosed;

        public Poll() {}

        public Poll(long id, String question, PollOption[] options, int totalVoterCount, MessageSender[] recentVoterIds, boolean isAnonymous, PollType type, int openPeriod, int closeDate, boolean isClosed) {
            this.id = id;
            this.question = question;
            this.options = options;
            this.totalVoterCount = totalVoterCount;
            this.recentVoterIds = recentVoterIds;
            this.isAnonymous = isAnonymous;
            this.type = type;
            this.openPeriod = openPeriod;
            this.closeDate = closeDate;
            this.isClosed = isClosed;
        }
        public static final int CONSTRUCTOR = -1397847072;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code profilePhoto id:int64 small:file big:file minithumbnail:minithumbnail has_animation:Bool is_personal:Bool = ProfilePhoto} */
    public static class ProfilePhoto extends Object {
        public long id;
        public File small;
        public File big;
        public Minithumbnail minithumbnail;
        public boolean hasAnimation;
        public boolean isPersonal;

        public ProfilePhoto() {}

        public ProfilePhoto(long id, File small, File big, Minithumbnail minithumbnail, boolean hasAnimation, boolean isPersonal) {
            this.id = id;
            this.small = small;
            this.big = big;
            this.minithumbnail = minithumbnail;
            this.hasAnimation = hasAnimation;
            this.isPersonal = isPersonal;
        }
        public static final int CONSTRUCTOR = -1025754018;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chatPhotoInfo small:file big:file minithumbnail:minithumbnail has_animation:Bool is_personal:Bool = ChatPhotoInfo} */
    public static class ChatPhotoInfo extends Object {
        public File small;
        public File big;
        public Minithumbnail minithumbnail;
        public boolean hasAnimation;
        public boolean isPersonal;

        public ChatPhotoInfo() {}

        public ChatPhotoInfo(File small, File big, Minithumbnail minithumbnail, boolean hasAnimation, boolean isPersonal) {
            this.small = small;
            this.big = big;
            this.minithumbnail = minithumbnail;
            this.hasAnimation = hasAnimation;
            this.isPersonal = isPersonal;
        }
        public static final int CONSTRUCTOR = 281195686;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code userTypeRegular = UserType} */
    public static class UserTypeRegular extends UserType {
        public UserTypeRegular() {}
        public static final int CONSTRUCTOR = -598644325;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chatPhoto id:int64 added_date:int32 minithumbnail:minithumbnail sizes:vector photoSize animation:animatedChatPhoto small_animation:animatedChatPhoto sticker:chatPhotoSticker = ChatPhoto} */
    public static class ChatPhoto extends Object {
        public long id;
        public int addedDate;
        public Minithumbnail minithumbnail;
        public PhotoSize[] sizes;

        public ChatPhoto() {}

        public ChatPhoto(long id, int addedDate, Minithumbnail minithumbnail, PhotoSize[] sizes) {
            this.id = id;
            this.addedDate = addedDate;
            this.minithumbnail = minithumbnail;
            this.sizes = sizes;
        }
        public static final int CONSTRUCTOR = -1430870201;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chatPhotos total_count:int32 photos:vector chatPhoto = ChatPhotos} */
    public static class ChatPhotos extends Object {
        public int totalCount;
        public ChatPhoto[] photos;

        public ChatPhotos() {}

        public ChatPhotos(int totalCount, ChatPhoto[] photos) {
            this.totalCount = totalCount;
            this.photos = photos;
        }
        public static final int CONSTRUCTOR = -1510699180;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code inputChatPhotoStatic photo:InputFile = InputChatPhoto} */
    public static class InputChatPhotoStatic extends InputChatPhoto {
        public InputFile photo;

        public InputChatPhotoStatic() {}

        public InputChatPhotoStatic(InputFile photo) {
            this.photo = photo;
        }
        public static final int CONSTRUCTOR = 1979179699;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chatPermissions can_send_basic_messages:Bool can_send_audios:Bool can_send_documents:Bool can_send_photos:Bool can_send_videos:Bool can_send_video_notes:Bool can_send_voice_notes:Bool can_send_polls:Bool can_send_other_messages:Bool can_add_web_page_previews:Bool can_change_info:Bool can_invite_users:Bool can_pin_messages:Bool can_create_topics:Bool = ChatPermissions} */
    public static class ChatPermissions extends Object {
        public boolean canSendBasicMessages;
        public boolean canSendAudios;
        public boolean canSendDocuments;
        public boolean canSendPhotos;
        public boolean canSendVideos;
        public boolean canSendVideoNotes;
        public boolean canSendVoiceNotes;
        public boolean canSendPolls;
        public boolean canSendOtherMessages;
        public boolean canAddWebPagePreviews;
        public boolean canChangeInfo;
        public boolean canInviteUsers;
        public boolean canPinMessages;
        public boolean canCreateTopics;

        public ChatPermissions() {}

        public ChatPermissions(boolean canSendBasicMessages, boolean canSendAudios, boolean canSendDocuments, boolean canSendPhotos, boolean canSendVideos, boolean canSendVideoNotes, boolean canSendVoiceNotes, boolean canSendPolls, boolean canSendOtherMessages, boolean canAddWebPagePreviews, boolean canChangeInfo, boolean canInviteUsers, boolean canPinMessages, boolean canCreateTopics) {
            this.canSendBasicMessages = canSendBasicMessages;
            this.canSendAudios = canSendAudios;
            this.canSendDocuments = canSendDocuments;
            this.canSendPhotos = canSendPhotos;
            this.canSendVideos = canSendVideos;
            this.canSendVideoNotes = canSendVideoNotes;
            this.canSendVoiceNotes = canSendVoiceNotes;
            this.canSendPolls = canSendPolls;
            this.canSendOtherMessages = canSendOtherMessages;
            this.canAddWebPagePreviews = canAddWebPagePreviews;
            this.canChangeInfo = canChangeInfo;
            this.canInviteUsers = canInviteUsers;
            this.canPinMessages = canPinMessages;
            this.canCreateTopics = canCreateTopics;
        }
        public static final int CONSTRUCTOR = -1798223946;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code emojiStatus custom_emoji_id:int64 expiration_date:int32 = EmojiStatus} */
    public static class EmojiStatus extends Object {
        public long customEmojiId;
        public int expirationDate;

        public EmojiStatus() {}

        public EmojiStatus(long customEmojiId, int expirationDate) {
            this.customEmojiId = customEmojiId;
            this.expirationDate = expirationDate;
        }
        public static final int CONSTRUCTOR = -606529994;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code usernames active_usernames:vector string disabled_usernames:vector string editable_username:string = Usernames} */
    public static class Usernames extends Object {
        public String[] activeUsernames;
        public String[] disabledUsernames;
        public String editableUsername;

        public Usernames() {}

        public Usernames(String[] activeUsernames, String[] disabledUsernames, String editableUsername) {
            this.activeUsernames = activeUsernames;
            this.disabledUsernames = disabledUsernames;
            this.editableUsername = editableUsername;
        }
        public static final int CONSTRUCTOR = 799608565;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code user id:int53 first_name:string last_name:string usernames:usernames phone_number:string status:UserStatus profile_photo:profilePhoto accent_color_id:int32 background_custom_emoji_id:int64 profile_accent_color_id:int32 profile_background_custom_emoji_id:int64 emoji_status:emojiStatus is_contact:Bool is_mutual_contact:Bool is_close_friend:Bool is_verified:Bool is_premium:Bool is_support:Bool restriction_reason:string is_scam:Bool is_fake:Bool has_active_stories:Bool has_unread_active_stories:Bool restricts_new_chats:Bool have_access:Bool type:UserType language_code:string added_to_attachment_menu:Bool = User} */
    public static class User extends Object {
        public long id;
        public String firstName;
        public String lastName;
        public Usernames usernames;
        public String phoneNumber;
        public UserStatus status;
        public ProfilePhoto profilePhoto;
        public int accentColorId;
        public long backgroundCustomEmojiId;
        public int profileAccentColorId;
        public long profileBackgroundCustomEmojiId;
        public EmojiStatus emojiStatus;
        public boolean isContact;
        public boolean isMutualContact;
        public boolean isCloseFriend;
        public boolean isVerified;
        public boolean isPremium;
        public boolean isSupport;
        public String restrictionReason;
        public boolean isScam;
        public boolean isFake;
        public boolean hasActiveStories;
        public boolean hasUnreadActiveStories;
        public boolean restrictsNewChats;
        public boolean haveAccess;
        public UserType type;
        public String languageCode;
        public boolean addedToAttachmentMenu;

        public User() {}

        public User(long id, String firstName, String lastName, Usernames usernames, String phoneNumber, UserStatus status, ProfilePhoto profilePhoto, int accentColorId, long backgroundCustomEmojiId, int profileAccentColorId, long profileBackgroundCustomEmojiId, EmojiStatus emojiStatus, boolean isContact, boolean isMutualContact, boolean isCloseFriend, boolean isVerified, boolean isPremium, boolean isSupport, String restrictionReason, boolean isScam, boolean isFake, boolean hasActiveStories, boolean hasUnreadActiveStories, boolean restrictsNewChats, boolean haveAccess, UserType type, String languageCode, boolean addedToAttachmentMenu) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.usernames = usernames;
            this.phoneNumber = phoneNumber;
            this.status = status;
            this.profilePhoto = profilePhoto;
            this.accentColorId = accentColorId;
            this.backgroundCustomEmojiId = backgroundCustomEmojiId;
            this.profileAccentColorId = profileAccentColorId;
            this.profileBackgroundCustomEmojiId = profileBackgroundCustomEmojiId;
            this.emojiStatus = emojiStatus;
            this.isContact = isContact;
            this.isMutualContact = isMutualContact;
            this.isCloseFriend = isCloseFriend;
            this.isVerified = isVerified;
            this.isPremium = isPremium;
            this.isSupport = isSupport;
            this.restrictionReason = restrictionReason;
            this.isScam = isScam;
            this.isFake = isFake;
            this.hasActiveStories = hasActiveStories;
            this.hasUnreadActiveStories = hasUnreadActiveStories;
            this.restrictsNewChats = restrictsNewChats;
            this.haveAccess = haveAccess;
            this.type = type;
            this.languageCode = languageCode;
            this.addedToAttachmentMenu = addedToAttachmentMenu;
        }
        public static final int CONSTRUCTOR = 408235106;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code userFullInfo personal_photo:chatPhoto photo:chatPhoto public_photo:chatPhoto block_list:BlockList can_be_called:Bool supports_video_calls:Bool has_private_calls:Bool has_private_forwards:Bool has_restricted_voice_and_video_note_messages:Bool has_pinned_stories:Bool need_phone_number_privacy_exception:Bool set_chat_background:Bool bio:formattedText birthdate:birthdate personal_chat_id:int53 premium_gift_options:vector premiumPaymentOption group_in_common_count:int32 business_info:businessInfo bot_info:botInfo = UserFullInfo} */
    public static class UserFullInfo extends Object {
        public ChatPhoto personalPhoto;
        public ChatPhoto photo;
        public ChatPhoto publicPhoto;
        public BlockList blockList;
        public boolean canBeCalled;
        public boolean supportsVideoCalls;
        public boolean hasPrivateCalls;
        public boolean hasPrivateForwards;
        public boolean hasRestrictedVoiceAndVideoNoteMessages;
        public boolean hasPinnedStories;
        public boolean needPhoneNumberPrivacyException;
        public boolean setChatBackground;
        public FormattedText bio;
        public long personalChatId;
        public int groupInCommonCount;

        public UserFullInfo() {}

        public UserFullInfo(ChatPhoto personalPhoto, ChatPhoto photo, ChatPhoto publicPhoto, BlockList blockList, boolean canBeCalled, boolean supportsVideoCalls, boolean hasPrivateCalls, boolean hasPrivateForwards, boolean hasRestrictedVoiceAndVideoNoteMessages, boolean hasPinnedStories, boolean needPhoneNumberPrivacyException, boolean setChatBackground, FormattedText bio, long personalChatId, int groupInCommonCount) {
            this.personalPhoto = personalPhoto;
            this.photo = photo;
            this.publicPhoto = publicPhoto;
            this.blockList = blockList;
            this.canBeCalled = canBeCalled;
            this.supportsVideoCalls = supportsVideoCalls;
            this.hasPrivateCalls = hasPrivateCalls;
            this.hasPrivateForwards = hasPrivateForwards;
            this.hasRestrictedVoiceAndVideoNoteMessages = hasRestrictedVoiceAndVideoNoteMessages;
            this.hasPinnedStories = hasPinnedStories;
            this.needPhoneNumberPrivacyException = needPhoneNumberPrivacyException;
            this.setChatBackground = setChatBackground;
            this.bio = bio;
            this.personalChatId = personalChatId;
            this.groupInCommonCount = groupInCommonCount;
        }
        public static final int CONSTRUCTOR = 1119438280;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code users total_count:int32 user_ids:vector int53 = Users} */
    public static class Users extends Object {
        public int totalCount;
        public long[] userIds;

        public Users() {}

        public Users(int totalCount, long[] userIds) {
            this.totalCount = totalCount;
            this.userIds = userIds;
        }
        public static final int CONSTRUCTOR = 171203420;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chatMemberStatusCreator custom_title:string is_anonymous:Bool is_member:Bool = ChatMemberStatus} */
    public static class ChatMemberStatusCreator extends ChatMemberStatus {
        public String customTitle;
        public boolean isAnonymous;
        public boolean isMember;

        public ChatMemberStatusCreator() {}

        public ChatMemberStatusCreator(String customTitle, boolean isAnonymous, boolean isMember) {
            this.customTitle = customTitle;
            this.isAnonymous = isAnonymous;
            this.isMember = isMember;
        }
        public static final int CONSTRUCTOR = -160019714;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chatMemberStatusMember = ChatMemberStatus} */
    public static class ChatMemberStatusMember extends ChatMemberStatus {
        public ChatMemberStatusMember() {}
        public static final int CONSTRUCTOR = 844723285;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chatMember member_id:MessageSender inviter_user_id:int53 joined_chat_date:int32 status:ChatMemberStatus = ChatMember} */
    public static class ChatMember extends Object {
        public MessageSender memberId;
        public long inviterUserId;
        public int joinedChatDate;
        public ChatMemberStatus status;

        public ChatMember() {}

        public ChatMember(MessageSender memberId, long inviterUserId, int joinedChatDate, ChatMemberStatus status) {
            this.memberId = memberId;
            this.inviterUserId = inviterUserId;
            this.joinedChatDate = joinedChatDate;
            this.status = status;
        }
        public static final int CONSTRUCTOR = 1829953909;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chatInviteLink invite_link:string name:string creator_user_id:int53 date:int32 edit_date:int32 expiration_date:int32 member_limit:int32 member_count:int32 pending_join_request_count:int32 creates_join_request:Bool is_primary:Bool is_revoked:Bool = ChatInviteLink} */
    public static class ChatInviteLink extends Object {
        public String inviteLink;
        public String name;
        public long creatorUserId;
        public int date;
        public int editDate;
        public int expirationDate;
        public int memberLimit;
        public int memberCount;
        public int pendingJoinRequestCount;
        public boolean createsJoinRequest;
        public boolean isPrimary;
        public boolean isRevoked;

        public ChatInviteLink() {}

        public ChatInviteLink(String inviteLink, String name, long creatorUserId, int date, int editDate, int expirationDate, int memberLimit, int memberCount, int pendingJoinRequestCount, boolean createsJoinRequest, boolean isPrimary, boolean isRevoked) {
            this.inviteLink = inviteLink;
            this.name = name;
            this.creatorUserId = creatorUserId;
            this.date = date;
            this.editDate = editDate;
            this.expirationDate = expirationDate;
            this.memberLimit = memberLimit;
            this.memberCount = memberCount;
            this.pendingJoinRequestCount = pendingJoinRequestCount;
            this.createsJoinRequest = createsJoinRequest;
            this.isPrimary = isPrimary;
            this.isRevoked = isRevoked;
        }
        public static final int CONSTRUCTOR = -205812476;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chatInviteLinkInfo chat_id:int53 accessible_for:int32 type:InviteLinkChatType title:string photo:chatPhotoInfo accent_color_id:int32 description:string member_count:int32 member_user_ids:vector int53 creates_join_request:Bool is_public:Bool is_verified:Bool is_scam:Bool is_fake:Bool = ChatInviteLinkInfo} */
    public static class ChatInviteLinkInfo extends Object {
        public long chatId;
        public int accessibleFor;
        public InviteLinkChatType type;
        public String title;
        public ChatPhotoInfo photo;
        public int accentColorId;
        public String description;
        public int memberCount;
        public long[] memberUserIds;
        public boolean createsJoinRequest;
        public boolean isPublic;
        public boolean isVerified;
        public boolean isScam;
        public boolean isFake;

        public ChatInviteLinkInfo() {}

        public ChatInviteLinkInfo(long chatId, int accessibleFor, InviteLinkChatType type, String title, ChatPhotoInfo photo, int accentColorId, String description, int memberCount, long[] memberUserIds, boolean createsJoinRequest, boolean isPublic, boolean isVerified, boolean isScam, boolean isFake) {
            this.chatId = chatId;
            this.accessibleFor = accessibleFor;
            this.type = type;
            this.title = title;
            this.photo = photo;
            this.accentColorId = accentColorId;
            this.description = description;
            this.memberCount = memberCount;
            this.memberUserIds = memberUserIds;
            this.createsJoinRequest = createsJoinRequest;
            this.isPublic = isPublic;
            this.isVerified = isVerified;
            this.isScam = isScam;
            this.isFake = isFake;
        }
        public static final int CONSTRUCTOR = 1683383858;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code inviteLinkChatTypeBasicGroup = InviteLinkChatType} */
    public static class InviteLinkChatTypeBasicGroup extends InviteLinkChatType {
        public InviteLinkChatTypeBasicGroup() {}
        public static final int CONSTRUCTOR = 1296287214;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code inviteLinkChatTypeSupergroup = InviteLinkChatType} */
    public static class InviteLinkChatTypeSupergroup extends InviteLinkChatType {
        public InviteLinkChatTypeSupergroup() {}
        public static final int CONSTRUCTOR = 1038640984;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code inviteLinkChatTypeChannel = InviteLinkChatType} */
    public static class InviteLinkChatTypeChannel extends InviteLinkChatType {
        public InviteLinkChatTypeChannel() {}
        public static final int CONSTRUCTOR = 806547211;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code basicGroup id:int53 member_count:int32 status:ChatMemberStatus is_active:Bool upgraded_to_supergroup_id:int53 = BasicGroup} */
    public static class BasicGroup extends Object {
        public long id;
        public int memberCount;
        public ChatMemberStatus status;
        public boolean isActive;
        public long upgradedToSupergroupId;

        public BasicGroup() {}

        public BasicGroup(long id, int memberCount, ChatMemberStatus status, boolean isActive, long upgradedToSupergroupId) {
            this.id = id;
            this.memberCount = memberCount;
            this.status = status;
            this.isActive = isActive;
            this.upgradedToSupergroupId = upgradedToSupergroupId;
        }
        public static final int CONSTRUCTOR = -194767217;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code basicGroupFullInfo photo:chatPhoto description:string creator_user_id:int53 members:vector chatMember can_hide_members:Bool can_toggle_aggressive_anti_spam:Bool invite_link:chatInviteLink bot_commands:vector botCommands = BasicGroupFullInfo} */
    public static class BasicGroupFullInfo extends Object {
        public ChatPhoto photo;
        public String description;
        public long creatorUserId;
        public ChatMember[] members;
        public boolean canHideMembers;
        public boolean canToggleAggressiveAntiSpam;
        public ChatInviteLink inviteLink;

        public BasicGroupFullInfo() {}

        public BasicGroupFullInfo(ChatPhoto photo, String description, long creatorUserId, ChatMember[] members, boolean canHideMembers, boolean canToggleAggressiveAntiSpam, ChatInviteLink inviteLink) {
            this.photo = photo;
            this.description = description;
            this.creatorUserId = creatorUserId;
            this.members = members;
            this.canHideMembers = canHideMembers;
            this.canToggleAggressiveAntiSpam = canToggleAggressiveAntiSpam;
            this.inviteLink = inviteLink;
        }
        public static final int CONSTRUCTOR = -1879035520;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code supergroup id:int53 usernames:usernames date:int32 status:ChatMemberStatus member_count:int32 boost_level:int32 has_linked_chat:Bool has_location:Bool sign_messages:Bool join_to_send_messages:Bool join_by_request:Bool is_slow_mode_enabled:Bool is_channel:Bool is_broadcast_group:Bool is_forum:Bool is_verified:Bool restriction_reason:string is_scam:Bool is_fake:Bool has_active_stories:Bool has_unread_active_stories:Bool = Supergroup} */
    public static class Supergroup extends Object {
        public long id;
        public Usernames usernames;
        public int date;
        public ChatMemberStatus status;
        public int memberCount;
        public int boostLevel;
        public boolean hasLinkedChat;
        public boolean hasLocation;
        public boolean signMessages;
        public boolean joinToSendMessages;
        public boolean joinByRequest;
        public boolean isSlowModeEnabled;
        public boolean isChannel;
        public boolean isBroadcastGroup;
        public boolean isForum;
        public boolean isVerified;
        public String restrictionReason;
        public boolean isScam;
        public boolean isFake;
        public boolean hasActiveStories;
        public boolean hasUnreadActiveStories;

        public Supergroup() {}

        public Supergroup(long id, Usernames usernames, int date, ChatMemberStatus status, int memberCount, int boostLevel, boolean hasLinkedChat, boolean hasLocation, boolean signMessages, boolean joinToSendMessages, boolean joinByRequest, boolean isSlowModeEnabled, boolean isChannel, boolean isBroadcastGroup, boolean isForum, boolean isVerified, String restrictionReason, boolean isScam, boolean isFake, boolean hasActiveStories, boolean hasUnreadActiveStories) {
            this.id = id;
            this.usernames = usernames;
            this.date = date;
            this.status = status;
            this.memberCount = memberCount;
            this.boostLevel = boostLevel;
            this.hasLinkedChat = hasLinkedChat;
            this.hasLocation = hasLocation;
            this.signMessages = signMessages;
            this.joinToSendMessages = joinToSendMessages;
            this.joinByRequest = joinByRequest;
            this.isSlowModeEnabled = isSlowModeEnabled;
            this.isChannel = isChannel;
            this.isBroadcastGroup = isBroadcastGroup;
            this.isForum = isForum;
            this.isVerified = isVerified;
            this.restrictionReason = restrictionReason;
            this.isScam = isScam;
            this.isFake = isFake;
            this.hasActiveStories = hasActiveStories;
            this.hasUnreadActiveStories = hasUnreadActiveStories;
        }
        public static final int CONSTRUCTOR = 966869641;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code supergroupFullInfo photo:chatPhoto description:string member_count:int32 administrator_count:int32 restricted_count:int32 banned_count:int32 linked_chat_id:int53 slow_mode_delay:int32 slow_mode_delay_expires_in:double can_get_members:Bool has_hidden_members:Bool can_hide_members:Bool can_set_sticker_set:Bool can_set_location:Bool can_get_statistics:Bool can_toggle_aggressive_anti_spam:Bool is_all_history_available:Bool has_aggressive_anti_spam_enabled:Bool has_pinned_stories:Bool my_boost_count:int32 unrestrict_boost_count:int32 sticker_set_id:int64 custom_emoji_sticker_set_id:int64 location:chatLocation invite_link:chatInviteLink bot_commands:vector botCommands upgraded_from_basic_group_id:int53 upgraded_from_max_message_id:int53 = SupergroupFullInfo} */
    public static class SupergroupFullInfo extends Object {
        public ChatPhoto photo;
        public String description;
        public int memberCount;
        public int administratorCount;
        public int restrictedCount;
        public int bannedCount;
        public long linkedChatId;
        public int slowModeDelay;
        public double slowModeDelayExpiresIn;
        public boolean canGetMembers;
        public boolean hasHiddenMembers;
        public boolean canHideMembers;
        public boolean canSetStickerSet;
        public boolean canSetLocation;
        public boolean canGetStatistics;
        public boolean canToggleAggressiveAntiSpam;
        public boolean isAllHistoryAvailable;
        public boolean hasAggressiveAntiSpamEnabled;
        public boolean hasPinnedStories;
        public int myBoostCount;
        public int unrestrictBoostCount;
        public long stickerSetId;
        public long customEmojiStickerSetId;
        public ChatInviteLink inviteLink;
        public long upgradedFromBasicGroupId;
        public long upgradedFromMaxMessageId;

        public SupergroupFullInfo() {}

        public SupergroupFullInfo(ChatPhoto photo, String description, int memberCount, int administratorCount, int restrictedCount, int bannedCount, long linkedChatId, int slowModeDelay, double slowModeDelayExpiresIn, boolean canGetMembers, boolean hasHiddenMembers, boolean canHideMembers, boolean canSetStickerSet, boolean canSetLocation, boolean canGetStatistics, boolean canToggleAggressiveAntiSpam, boolean isAllHistoryAvailable, boolean hasAggressiveAntiSpamEnabled, boolean hasPinnedStories, int myBoostCount, int unrestrictBoostCount, long stickerSetId, long customEmojiStickerSetId, ChatInviteLink inviteLink, long upgradedFromBasicGroupId, long upgradedFromMaxMessageId) {
            this.photo = photo;
            this.description = description;
            this.memberCount = memberCount;
            this.administratorCount = administratorCount;
            this.restrictedCount = restrictedCount;
            this.bannedCount = bannedCount;
            this.linkedChatId = linkedChatId;
            this.slowModeDelay = slowModeDelay;
            this.slowModeDelayExpiresIn = slowModeDelayExpiresIn;
            this.canGetMembers = canGetMembers;
            this.hasHiddenMembers = hasHiddenMembers;
            this.canHideMembers = canHideMembers;
            this.canSetStickerSet = canSetStickerSet;
            this.canSetLocation = canSetLocation;
            this.canGetStatistics = canGetStatistics;
            this.canToggleAggressiveAntiSpam = canToggleAggressiveAntiSpam;
            this.isAllHistoryAvailable = isAllHistoryAvailable;
            this.hasAggressiveAntiSpamEnabled = hasAggressiveAntiSpamEnabled;
            this.hasPinnedStories = hasPinnedStories;
            this.myBoostCount = myBoostCount;
            this.unrestrictBoostCount = unrestrictBoostCount;
            this.stickerSetId = stickerSetId;
            this.customEmojiStickerSetId = customEmojiStickerSetId;
            this.inviteLink = inviteLink;
            this.upgradedFromBasicGroupId = upgradedFromBasicGroupId;
            this.upgradedFromMaxMessageId = upgradedFromMaxMessageId;
        }
        public static final int CONSTRUCTOR = 1614390502;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageSenderUser user_id:int53 = MessageSender} */
    public static class MessageSenderUser extends MessageSender {
        public long userId;

        public MessageSenderUser() {}

        public MessageSenderUser(long userId) {
            this.userId = userId;
        }
        public static final int CONSTRUCTOR = -336109341;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageSenderChat chat_id:int53 = MessageSender} */
    public static class MessageSenderChat extends MessageSender {
        public long chatId;

        public MessageSenderChat() {}

        public MessageSenderChat(long chatId) {
            this.chatId = chatId;
        }
        public static final int CONSTRUCTOR = -239660751;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageOriginUser sender_user_id:int53 = MessageOrigin} */
    public static class MessageOriginUser extends MessageOrigin {
        public long senderUserId;

        public MessageOriginUser() {}

        public MessageOriginUser(long senderUserId) {
            this.senderUserId = senderUserId;
        }
        public static final int CONSTRUCTOR = -1677684669;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageOriginHiddenUser sender_name:string = MessageOrigin} */
    public static class MessageOriginHiddenUser extends MessageOrigin {
        public String senderName;

        public MessageOriginHiddenUser() {}

        public MessageOriginHiddenUser(String senderName) {
            this.senderName = senderName;
        }
        public static final int CONSTRUCTOR = -317971494;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageOriginChat sender_chat_id:int53 author_signature:string = MessageOrigin} */
    public static class MessageOriginChat extends MessageOrigin {
        public long senderChatId;
        public String authorSignature;

        public MessageOriginChat() {}

        public MessageOriginChat(long senderChatId, String authorSignature) {
            this.senderChatId = senderChatId;
            this.authorSignature = authorSignature;
        }
        public static final int CONSTRUCTOR = -205824332;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageOriginChannel chat_id:int53 message_id:int53 author_signature:string = MessageOrigin} */
    public static class MessageOriginChannel extends MessageOrigin {
        public long chatId;
        public long messageId;
        public String authorSignature;

        public MessageOriginChannel() {}

        public MessageOriginChannel(long chatId, long messageId, String authorSignature) {
            this.chatId = chatId;
            this.messageId = messageId;
            this.authorSignature = authorSignature;
        }
        public static final int CONSTRUCTOR = -1451535938;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code forwardSource chat_id:int53 message_id:int53 sender_id:MessageSender sender_name:string date:int32 is_outgoing:Bool = ForwardSource} */
    public static class ForwardSource extends Object {
        public long chatId;
        public long messageId;
        public MessageSender senderId;
        public String senderName;
        public int date;
        public boolean isOutgoing;

        public ForwardSource() {}

        public ForwardSource(long chatId, long messageId, MessageSender senderId, String senderName, int date, boolean isOutgoing) {
            this.chatId = chatId;
            this.messageId = messageId;
            this.senderId = senderId;
            this.senderName = senderName;
            this.date = date;
            this.isOutgoing = isOutgoing;
        }
        public static final int CONSTRUCTOR = 1795337929;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code reactionTypeEmoji emoji:string = ReactionType} */
    public static class ReactionTypeEmoji extends ReactionType {
        public String emoji;

        public ReactionTypeEmoji() {}

        public ReactionTypeEmoji(String emoji) {
            this.emoji = emoji;
        }
        public static final int CONSTRUCTOR = -1942084920;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code reactionTypeCustomEmoji custom_emoji_id:int64 = ReactionType} */
    public static class ReactionTypeCustomEmoji extends ReactionType {
        public long customEmojiId;

        public ReactionTypeCustomEmoji() {}

        public ReactionTypeCustomEmoji(long customEmojiId) {
            this.customEmojiId = customEmojiId;
        }
        public static final int CONSTRUCTOR = -989117709;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageForwardInfo origin:MessageOrigin date:int32 source:forwardSource public_service_announcement_type:string = MessageForwardInfo} */
    public static class MessageForwardInfo extends Object {
        public MessageOrigin origin;
        public int date;
        public ForwardSource source;
        public String publicServiceAnnouncementType;

        public MessageForwardInfo() {}

        public MessageForwardInfo(MessageOrigin origin, int date, ForwardSource source, String publicServiceAnnouncementType) {
            this.origin = origin;
            this.date = date;
            this.source = source;
            this.publicServiceAnnouncementType = publicServiceAnnouncementType;
        }
        public static final int CONSTRUCTOR = -880313475;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageReplyInfo reply_count:int32 recent_replier_ids:vector MessageSender last_read_inbox_message_id:int53 last_read_outbox_message_id:int53 last_message_id:int53 = MessageReplyInfo} */
    public static class MessageReplyInfo extends Object {
        public int replyCount;
        public MessageSender[] recentReplierIds;
        public long lastReadInboxMessageId;
        public long lastReadOutboxMessageId;
        public long lastMessageId;

        public MessageReplyInfo() {}

        public MessageReplyInfo(int replyCount, MessageSender[] recentReplierIds, long lastReadInboxMessageId, long lastReadOutboxMessageId, long lastMessageId) {
            this.replyCount = replyCount;
            this.recentReplierIds = recentReplierIds;
            this.lastReadInboxMessageId = lastReadInboxMessageId;
            this.lastReadOutboxMessageId = lastReadOutboxMessageId;
            this.lastMessageId = lastMessageId;
        }
        public static final int CONSTRUCTOR = -2093702263;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageReaction type:ReactionType total_count:int32 is_chosen:Bool used_sender_id:MessageSender recent_sender_ids:vector MessageSender = MessageReaction} */
    public static class MessageReaction extends Object {
        public ReactionType type;
        public int totalCount;
        public boolean isChosen;
        public MessageSender usedSenderId;
        public MessageSender[] recentSenderIds;

        public MessageReaction() {}

        public MessageReaction(ReactionType type, int totalCount, boolean isChosen, MessageSender usedSenderId, MessageSender[] recentSenderIds) {
            this.type = type;
            this.totalCount = totalCount;
            this.isChosen = isChosen;
            this.usedSenderId = usedSenderId;
            this.recentSenderIds = recentSenderIds;
        }
        public static final int CONSTRUCTOR = -1093994369;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageReactions reactions:vector messageReaction are_tags:Bool = MessageReactions} */
    public static class MessageReactions extends Object {
        public MessageReaction[] reactions;
        public boolean areTags;

        public MessageReactions() {}

        public MessageReactions(MessageReaction[] reactions, boolean areTags) {
            this.reactions = reactions;
            this.areTags = areTags;
        }
        public static final int CONSTRUCTOR = -1384310218;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageInteractionInfo view_count:int32 forward_count:int32 reply_info:messageReplyInfo reactions:messageReactions = MessageInteractionInfo} */
    public static class MessageInteractionInfo extends Object {
        public int viewCount;
        public int forwardCount;
        public MessageReplyInfo replyInfo;
        public MessageReactions reactions;

        public MessageInteractionInfo() {}

        public MessageInteractionInfo(int viewCount, int forwardCount, MessageReplyInfo replyInfo, MessageReactions reactions) {
            this.viewCount = viewCount;
            this.forwardCount = forwardCount;
            this.replyInfo = replyInfo;
            this.reactions = reactions;
        }
        public static final int CONSTRUCTOR = 733797893;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code textQuote text:formattedText position:int32 is_manual:Bool = TextQuote} */
    public static class TextQuote extends Object {
        public FormattedText text;
        public int position;
        public boolean isManual;

        public TextQuote() {}

        public TextQuote(FormattedText text, int position, boolean isManual) {
            this.text = text;
            this.position = position;
            this.isManual = isManual;
        }
        public static final int CONSTRUCTOR = -2039105358;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code inputTextQuote text:formattedText position:int32 = InputTextQuote} */
    public static class InputTextQuote extends Object {
        public FormattedText text;
        public int position;

        public InputTextQuote() {}

        public InputTextQuote(FormattedText text, int position) {
            this.text = text;
            this.position = position;
        }
        public static final int CONSTRUCTOR = -1219859172;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageReplyToMessage chat_id:int53 message_id:int53 quote:textQuote origin:MessageOrigin origin_send_date:int32 content:MessageContent = MessageReplyTo} */
    public static class MessageReplyToMessage extends MessageReplyTo {
        public long chatId;
        public long messageId;
        public TextQuote quote;
        public MessageOrigin origin;
        public int originSendDate;
        public MessageContent content;

        public MessageReplyToMessage() {}

        public MessageReplyToMessage(long chatId, long messageId, TextQuote quote, MessageOrigin origin, int originSendDate, MessageContent content) {
            this.chatId = chatId;
            this.messageId = messageId;
            this.quote = quote;
            this.origin = origin;
            this.originSendDate = originSendDate;
            this.content = content;
        }
        public static final int CONSTRUCTOR = -300918393;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code inputMessageReplyToMessage chat_id:int53 message_id:int53 quote:inputTextQuote = InputMessageReplyTo} */
    public static class InputMessageReplyToMessage extends InputMessageReplyTo {
        public long chatId;
        public long messageId;
        public InputTextQuote quote;

        public InputMessageReplyToMessage() {}

        public InputMessageReplyToMessage(long chatId, long messageId, InputTextQuote quote) {
            this.chatId = chatId;
            this.messageId = messageId;
            this.quote = quote;
        }
        public static final int CONSTRUCTOR = 300154230;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code message id:int53 sender_id:MessageSender chat_id:int53 sending_state:MessageSendingState scheduling_state:MessageSchedulingState is_outgoing:Bool is_pinned:Bool is_from_offline:Bool can_be_edited:Bool can_be_forwarded:Bool can_be_replied_in_another_chat:Bool can_be_saved:Bool can_be_deleted_only_for_self:Bool can_be_deleted_for_all_users:Bool can_get_added_reactions:Bool can_get_statistics:Bool can_get_message_thread:Bool can_get_read_date:Bool can_get_viewers:Bool can_get_media_timestamp_links:Bool can_report_reactions:Bool has_timestamped_media:Bool is_channel_post:Bool is_topic_message:Bool contains_unread_mention:Bool date:int32 edit_date:int32 forward_info:messageForwardInfo import_info:messageImportInfo interaction_info:messageInteractionInfo unread_reactions:vector unreadReaction reply_to:MessageReplyTo message_thread_id:int53 saved_messages_topic_id:int53 self_destruct_type:MessageSelfDestructType self_destruct_in:double auto_delete_in:double via_bot_user_id:int53 sender_business_bot_user_id:int53 sender_boost_count:int32 author_signature:string media_album_id:int64 restriction_reason:string content:MessageContent reply_markup:ReplyMarkup = Message} */
    public static class Message extends Object {
        public long id;
        public MessageSender senderId;
        public long chatId;
        public boolean isOutgoing;
        public boolean isPinned;
        public boolean isFromOffline;
        public boolean canBeEdited;
        public boolean canBeForwarded;
        public boolean canBeRepliedInAnotherChat;
        public boolean canBeSaved;
        public boolean canBeDeletedOnlyForSelf;
        public boolean canBeDeletedForAllUsers;
        public boolean canGetAddedReactions;
        public boolean canGetStatistics;
        public boolean canGetMessageThread;
        public boolean canGetReadDate;
        public boolean canGetViewers;
        public boolean canGetMediaTimestampLinks;
        public boolean canReportReactions;
        public boolean hasTimestampedMedia;
        public boolean isChannelPost;
        public boolean isTopicMessage;
        public boolean containsUnreadMention;
        public int date;
        public int editDate;
        public MessageForwardInfo forwardInfo;
        public MessageInteractionInfo interactionInfo;
        public MessageReplyTo replyTo;
        public long messageThreadId;
        public long savedMessagesTopicId;
        public MessageSelfDestructType selfDestructType;
        public double selfDestructIn;
        public double autoDeleteIn;
        public long viaBotUserId;
        public long senderBusinessBotUserId;
        public int senderBoostCount;
        public String authorSignature;
        public long mediaAlbumId;
        public String restrictionReason;
        public MessageContent content;
        public ReplyMarkup replyMarkup;

        public Message() {}

        public Message(long id, MessageSender senderId, long chatId, boolean isOutgoing, boolean isPinned, boolean isFromOffline, boolean canBeEdited, boolean canBeForwarded, boolean canBeRepliedInAnotherChat, boolean canBeSaved, boolean canBeDeletedOnlyForSelf, boolean canBeDeletedForAllUsers, boolean canGetAddedReactions, boolean canGetStatistics, boolean canGetMessageThread, boolean canGetReadDate, boolean canGetViewers, boolean canGetMediaTimestampLinks, boolean canReportReactions, boolean hasTimestampedMedia, boolean isChannelPost, boolean isTopicMessage, boolean containsUnreadMention, int date, int editDate, MessageForwardInfo forwardInfo, MessageInteractionInfo interactionInfo, MessageReplyTo replyTo, long messageThreadId, long savedMessagesTopicId, MessageSelfDestructType selfDestructType, double selfDestructIn, double autoDeleteIn, long viaBotUserId, long senderBusinessBotUserId, int senderBoostCount, String authorSignature, long mediaAlbumId, String restrictionReason, MessageContent content, ReplyMarkup replyMarkup) {
            this.id = id;
            this.senderId = senderId;
            this.chatId = chatId;
            this.isOutgoing = isOutgoing;
            this.isPinned = isPinned;
            this.isFromOffline = isFromOffline;
            this.canBeEdited = canBeEdited;
            this.canBeForwarded = canBeForwarded;
            this.canBeRepliedInAnotherChat = canBeRepliedInAnotherChat;
            this.canBeSaved = canBeSaved;
            this.canBeDeletedOnlyForSelf = canBeDeletedOnlyForSelf;
            this.canBeDeletedForAllUsers = canBeDeletedForAllUsers;
            this.canGetAddedReactions = canGetAddedReactions;
            this.canGetStatistics = canGetStatistics;
            this.canGetMessageThread = canGetMessageThread;
            this.canGetReadDate = canGetReadDate;
            this.canGetViewers = canGetViewers;
            this.canGetMediaTimestampLinks = canGetMediaTimestampLinks;
            this.canReportReactions = canReportReactions;
            this.hasTimestampedMedia = hasTimestampedMedia;
            this.isChannelPost = isChannelPost;
            this.isTopicMessage = isTopicMessage;
            this.containsUnreadMention = containsUnreadMention;
            this.date = date;
            this.editDate = editDate;
            this.forwardInfo = forwardInfo;
            this.interactionInfo = interactionInfo;
            this.replyTo = replyTo;
            this.messageThreadId = messageThreadId;
            this.savedMessagesTopicId = savedMessagesTopicId;
            this.selfDestructType = selfDestructType;
            this.selfDestructIn = selfDestructIn;
            this.autoDeleteIn = autoDeleteIn;
            this.viaBotUserId = viaBotUserId;
            this.senderBusinessBotUserId = senderBusinessBotUserId;
            this.senderBoostCount = senderBoostCount;
            this.authorSignature = authorSignature;
            this.mediaAlbumId = mediaAlbumId;
            this.restrictionReason = restrictionReason;
            this.content = content;
            this.replyMarkup = replyMarkup;
        }
        public static final int CONSTRUCTOR = -1857915351;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messages total_count:int32 messages:vector message = Messages} */
    public static class Messages extends Object {
        public int totalCount;
        public Message[] messages;

        public Messages() {}

        public Messages(int totalCount, Message[] messages) {
            this.totalCount = totalCount;
            this.messages = messages;
        }
        public static final int CONSTRUCTOR = -16498159;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code sponsoredMessage message_id:int53 is_recommended:Bool can_be_reported:Bool content:MessageContent sponsor:messageSponsor button_text:string additional_info:string = SponsoredMessage} */
    public static class SponsoredMessage extends Object {
        public long messageId;
        public boolean isRecommended;
        public boolean canBeReported;
        public MessageContent content;
        public String buttonText;
        public String additionalInfo;

        public SponsoredMessage() {}

        public SponsoredMessage(long messageId, boolean isRecommended, boolean canBeReported, MessageContent content, String buttonText, String additionalInfo) {
            this.messageId = messageId;
            this.isRecommended = isRecommended;
            this.canBeReported = canBeReported;
            this.content = content;
            this.buttonText = buttonText;
            this.additionalInfo = additionalInfo;
        }
        public static final int CONSTRUCTOR = 927523951;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chatNotificationSettings use_default_mute_for:Bool mute_for:int32 use_default_sound:Bool sound_id:int64 use_default_show_preview:Bool show_preview:Bool use_default_mute_stories:Bool mute_stories:Bool use_default_story_sound:Bool story_sound_id:int64 use_default_show_story_sender:Bool show_story_sender:Bool use_default_disable_pinned_message_notifications:Bool disable_pinned_message_notifications:Bool use_default_disable_mention_notifications:Bool disable_mention_notifications:Bool = ChatNotificationSettings} */
    public static class ChatNotificationSettings extends Object {
        public boolean useDefaultMuteFor;
        public int muteFor;
        public boolean useDefaultSound;
        public long soundId;
        public boolean useDefaultShowPreview;
        public boolean showPreview;
        public boolean useDefaultMuteStories;
        public boolean muteStories;
        public boolean useDefaultStorySound;
        public long storySoundId;
        public boolean useDefaultShowStorySender;
        public boolean showStorySender;
        public boolean useDefaultDisablePinnedMessageNotifications;
        public boolean disablePinnedMessageNotifications;
        public boolean useDefaultDisableMentionNotifications;
        public boolean disableMentionNotifications;

        public ChatNotificationSettings() {}

        public ChatNotificationSettings(boolean useDefaultMuteFor, int muteFor, boolean useDefaultSound, long soundId, boolean useDefaultShowPreview, boolean showPreview, boolean useDefaultMuteStories, boolean muteStories, boolean useDefaultStorySound, long storySoundId, boolean useDefaultShowStorySender, boolean showStorySender, boolean useDefaultDisablePinnedMessageNotifications, boolean disablePinnedMessageNotifications, boolean useDefaultDisableMentionNotifications, boolean disableMentionNotifications) {
            this.useDefaultMuteFor = useDefaultMuteFor;
            this.muteFor = muteFor;
            this.useDefaultSound = useDefaultSound;
            this.soundId = soundId;
            this.useDefaultShowPreview = useDefaultShowPreview;
            this.showPreview = showPreview;
            this.useDefaultMuteStories = useDefaultMuteStories;
            this.muteStories = muteStories;
            this.useDefaultStorySound = useDefaultStorySound;
            this.storySoundId = storySoundId;
            this.useDefaultShowStorySender = useDefaultShowStorySender;
            this.showStorySender = showStorySender;
            this.useDefaultDisablePinnedMessageNotifications = useDefaultDisablePinnedMessageNotifications;
            this.disablePinnedMessageNotifications = disablePinnedMessageNotifications;
            this.useDefaultDisableMentionNotifications = useDefaultDisableMentionNotifications;
            this.disableMentionNotifications = disableMentionNotifications;
        }
        public static final int CONSTRUCTOR = -572779825;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chatTypePrivate user_id:int53 = ChatType} */
    public static class ChatTypePrivate extends ChatType {
        public long userId;

        public ChatTypePrivate() {}

        public ChatTypePrivate(long userId) {
            this.userId = userId;
        }
        public static final int CONSTRUCTOR = 1579049844;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chatTypeBasicGroup basic_group_id:int53 = ChatType} */
    public static class ChatTypeBasicGroup extends ChatType {
        public long basicGroupId;

        public ChatTypeBasicGroup() {}

        public ChatTypeBasicGroup(long basicGroupId) {
            this.basicGroupId = basicGroupId;
        }
        public static final int CONSTRUCTOR = 973884508;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chatTypeSupergroup supergroup_id:int53 is_channel:Bool = ChatType} */
    public static class ChatTypeSupergroup extends ChatType {
        public long supergroupId;
        public boolean isChannel;

        public ChatTypeSupergroup() {}

        public ChatTypeSupergroup(long supergroupId, boolean isChannel) {
            this.supergroupId = supergroupId;
            this.isChannel = isChannel;
        }
        public static final int CONSTRUCTOR = -1472570774;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chatTypeSecret secret_chat_id:int32 user_id:int53 = ChatType} */
    public static class ChatTypeSecret extends ChatType {
        public int secretChatId;
        public long userId;

        public ChatTypeSecret() {}

        public ChatTypeSecret(int secretChatId, long userId) {
            this.secretChatId = secretChatId;
            this.userId = userId;
        }
        public static final int CONSTRUCTOR = 862366513;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chatListMain = ChatList} */
    public static class ChatListMain extends ChatList {
        public ChatListMain() {}
        public static final int CONSTRUCTOR = -400991316;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chatPosition list:ChatList order:int64 is_pinned:Bool source:ChatSource = ChatPosition} */
    public static class ChatPosition extends Object {
        public ChatList list;
        public long order;
        public boolean isPinned;

        public ChatPosition() {}

        public ChatPosition(ChatList list, long order, boolean isPinned) {
            this.list = list;
            this.order = order;
            this.isPinned = isPinned;
        }
        public static final int CONSTRUCTOR = -622557355;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chatAvailableReactionsAll = ChatAvailableReactions} */
    public static class ChatAvailableReactionsAll extends ChatAvailableReactions {
        public ChatAvailableReactionsAll() {}
        public static final int CONSTRUCTOR = -537887666;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chat id:int53 type:ChatType title:string photo:chatPhotoInfo accent_color_id:int32 background_custom_emoji_id:int64 profile_accent_color_id:int32 profile_background_custom_emoji_id:int64 permissions:chatPermissions last_message:message positions:vector chatPosition chat_lists:vector ChatList message_sender_id:MessageSender block_list:BlockList has_protected_content:Bool is_translatable:Bool is_marked_as_unread:Bool view_as_topics:Bool has_scheduled_messages:Bool can_be_deleted_only_for_self:Bool can_be_deleted_for_all_users:Bool can_be_reported:Bool default_disable_notification:Bool unread_count:int32 last_read_inbox_message_id:int53 last_read_outbox_message_id:int53 unread_mention_count:int32 unread_reaction_count:int32 notification_settings:chatNotificationSettings available_reactions:ChatAvailableReactions message_auto_delete_time:int32 emoji_status:emojiStatus background:chatBackground theme_name:string action_bar:ChatActionBar video_chat:videoChat pending_join_requests:chatJoinRequestsInfo reply_markup_message_id:int53 draft_message:draftMessage client_data:string = Chat} */
    public static class Chat extends Object {
        public long id;
        public ChatType type;
        public String title;
        public ChatPhotoInfo photo;
        public int accentColorId;
        public long backgroundCustomEmojiId;
        public int profileAccentColorId;
        public long profileBackgroundCustomEmojiId;
        public ChatPermissions permissions;
        public Message lastMessage;
        public ChatPosition[] positions;
        public ChatList[] chatLists;
        public MessageSender messageSenderId;
        public BlockList blockList;
        public boolean hasProtectedContent;
        public boolean isTranslatable;
        public boolean isMarkedAsUnread;
        public boolean viewAsTopics;
        public boolean hasScheduledMessages;
        public boolean canBeDeletedOnlyForSelf;
        public boolean canBeDeletedForAllUsers;
        public boolean canBeReported;
        public boolean defaultDisableNotification;
        public int unreadCount;
        public long lastReadInboxMessageId;
        public long lastReadOutboxMessageId;
        public int unreadMentionCount;
        public int unreadReactionCount;
        public ChatNotificationSettings notificationSettings;
        public ChatAvailableReactions availableReactions;
        public int messageAutoDeleteTime;
        public EmojiStatus emojiStatus;
        public String themeName;
        public long replyMarkupMessageId;
        public String clientData;

        public Chat() {}

        public Chat(long id, ChatType type, String title, ChatPhotoInfo photo, int accentColorId, long backgroundCustomEmojiId, int profileAccentColorId, long profileBackgroundCustomEmojiId, ChatPermissions permissions, Message lastMessage, ChatPosition[] positions, ChatList[] chatLists, MessageSender messageSenderId, BlockList blockList, boolean hasProtectedContent, boolean isTranslatable, boolean isMarkedAsUnread, boolean viewAsTopics, boolean hasScheduledMessages, boolean canBeDeletedOnlyForSelf, boolean canBeDeletedForAllUsers, boolean canBeReported, boolean defaultDisableNotification, int unreadCount, long lastReadInboxMessageId, long lastReadOutboxMessageId, int unreadMentionCount, int unreadReactionCount, ChatNotificationSettings notificationSettings, ChatAvailableReactions availableReactions, int messageAutoDeleteTime, EmojiStatus emojiStatus, String themeName, long replyMarkupMessageId, String clientData) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.photo = photo;
            this.accentColorId = accentColorId;
            this.backgroundCustomEmojiId = backgroundCustomEmojiId;
            this.profileAccentColorId = profileAccentColorId;
            this.profileBackgroundCustomEmojiId = profileBackgroundCustomEmojiId;
            this.permissions = permissions;
            this.lastMessage = lastMessage;
            this.positions = positions;
            this.chatLists = chatLists;
            this.messageSenderId = messageSenderId;
            this.blockList = blockList;
            this.hasProtectedContent = hasProtectedContent;
            this.isTranslatable = isTranslatable;
            this.isMarkedAsUnread = isMarkedAsUnread;
            this.viewAsTopics = viewAsTopics;
            this.hasScheduledMessages = hasScheduledMessages;
            this.canBeDeletedOnlyForSelf = canBeDeletedOnlyForSelf;
            this.canBeDeletedForAllUsers = canBeDeletedForAllUsers;
            this.canBeReported = canBeReported;
            this.defaultDisableNotification = defaultDisableNotification;
            this.unreadCount = unreadCount;
            this.lastReadInboxMessageId = lastReadInboxMessageId;
            this.lastReadOutboxMessageId = lastReadOutboxMessageId;
            this.unreadMentionCount = unreadMentionCount;
            this.unreadReactionCount = unreadReactionCount;
            this.notificationSettings = notificationSettings;
            this.availableReactions = availableReactions;
            this.messageAutoDeleteTime = messageAutoDeleteTime;
            this.emojiStatus = emojiStatus;
            this.themeName = themeName;
            this.replyMarkupMessageId = replyMarkupMessageId;
            this.clientData = clientData;
        }
        public static final int CONSTRUCTOR = 1383497226;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chats total_count:int32 chat_ids:vector int53 = Chats} */
    public static class Chats extends Object {
        public int totalCount;
        public long[] chatIds;

        public Chats() {}

        public Chats(int totalCount, long[] chatIds) {
            this.totalCount = totalCount;
            this.chatIds = chatIds;
        }
        public static final int CONSTRUCTOR = 1809654812;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code inlineKeyboardButtonTypeUrl url:string = InlineKeyboardButtonType} */
    public static class InlineKeyboardButtonTypeUrl extends InlineKeyboardButtonType {
        public String url;

        public InlineKeyboardButtonTypeUrl() {}

        public InlineKeyboardButtonTypeUrl(String url) {
            this.url = url;
        }
        public static final int CONSTRUCTOR = 1130741420;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code inlineKeyboardButton text:string type:InlineKeyboardButtonType = InlineKeyboardButton} */
    public static class InlineKeyboardButton extends Object {
        public String text;
        public InlineKeyboardButtonType type;

        public InlineKeyboardButton() {}

        public InlineKeyboardButton(String text, InlineKeyboardButtonType type) {
            this.text = text;
            this.type = type;
        }
        public static final int CONSTRUCTOR = -372105704;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code replyMarkupInlineKeyboard rows:vector vector inlineKeyboardButton = ReplyMarkup} */
    public static class ReplyMarkupInlineKeyboard extends ReplyMarkup {
        public InlineKeyboardButton[][] rows;

        public ReplyMarkupInlineKeyboard() {}

        public ReplyMarkupInlineKeyboard(InlineKeyboardButton[][] rows) {
            this.rows = rows;
        }
        public static final int CONSTRUCTOR = -619317658;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageThreadInfo chat_id:int53 message_thread_id:int53 reply_info:messageReplyInfo unread_message_count:int32 messages:vector message draft_message:draftMessage = MessageThreadInfo} */
    public static class MessageThreadInfo extends Object {
        public long chatId;
        public long messageThreadId;
        public MessageReplyInfo replyInfo;
        public int unreadMessageCount;
        public Message[] messages;

        public MessageThreadInfo() {}

        public MessageThreadInfo(long chatId, long messageThreadId, MessageReplyInfo replyInfo, int unreadMessageCount, Message[] messages) {
            this.chatId = chatId;
            this.messageThreadId = messageThreadId;
            this.replyInfo = replyInfo;
            this.unreadMessageCount = unreadMessageCount;
            this.messages = messages;
        }
        public static final int CONSTRUCTOR = -248536056;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code linkPreviewOptions is_disabled:Bool url:string force_small_media:Bool force_large_media:Bool show_above_text:Bool = LinkPreviewOptions} */
    public static class LinkPreviewOptions extends Object {
        public boolean isDisabled;
        public String url;
        public boolean forceSmallMedia;
        public boolean forceLargeMedia;
        public boolean showAboveText;

        public LinkPreviewOptions() {}

        public LinkPreviewOptions(boolean isDisabled, String url, boolean forceSmallMedia, boolean forceLargeMedia, boolean showAboveText) {
            this.isDisabled = isDisabled;
            this.url = url;
            this.forceSmallMedia = forceSmallMedia;
            this.forceLargeMedia = forceLargeMedia;
            this.showAboveText = showAboveText;
        }
        public static final int CONSTRUCTOR = 1046590451;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageCall is_video:Bool discard_reason:CallDiscardReason duration:int32 = MessageContent} */
    public static class MessageCall extends MessageContent {
        public boolean isVideo;
        public int duration;

        public MessageCall() {}

        public MessageCall(boolean isVideo, int duration) {
            this.isVideo = isVideo;
            this.duration = duration;
        }
        public static final int CONSTRUCTOR = 538893824;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageBasicGroupChatCreate title:string member_user_ids:vector int53 = MessageContent} */
    public static class MessageBasicGroupChatCreate extends MessageContent {
        public String title;
        public long[] memberUserIds;

        public MessageBasicGroupChatCreate() {}

        public MessageBasicGroupChatCreate(String title, long[] memberUserIds) {
            this.title = title;
            this.memberUserIds = memberUserIds;
        }
        public static final int CONSTRUCTOR = 795404060;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageSupergroupChatCreate title:string = MessageContent} */
    public static class MessageSupergroupChatCreate extends MessageContent {
        public String title;

        public MessageSupergroupChatCreate() {}

        public MessageSupergroupChatCreate(String title) {
            this.title = title;
        }
        public static final int CONSTRUCTOR = -434325733;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageChatAddMembers member_user_ids:vector int53 = MessageContent} */
    public static class MessageChatAddMembers extends MessageContent {
        public long[] memberUserIds;

        public MessageChatAddMembers() {}

        public MessageChatAddMembers(long[] memberUserIds) {
            this.memberUserIds = memberUserIds;
        }
        public static final int CONSTRUCTOR = 1701117908;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageChatJoinByLink = MessageContent} */
    public static class MessageChatJoinByLink extends MessageContent {
        public MessageChatJoinByLink() {}
        public static final int CONSTRUCTOR = 1846493311;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageChatJoinByRequest = MessageContent} */
    public static class MessageChatJoinByRequest extends MessageContent {
        public MessageChatJoinByRequest() {}
        public static final int CONSTRUCTOR = 1195428732;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageContactRegistered = MessageContent} */
    public static class MessageContactRegistered extends MessageContent {
        public MessageContactRegistered() {}
        public static final int CONSTRUCTOR = -1502020353;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageUnsupported = MessageContent} */
    public static class MessageUnsupported extends MessageContent {
        public MessageUnsupported() {}
        public static final int CONSTRUCTOR = -1816726139;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageText text:formattedText web_page:webPage link_preview_options:linkPreviewOptions = MessageContent} */
    public static class MessageText extends MessageContent {
        public FormattedText text;
        public LinkPreviewOptions linkPreviewOptions;

        public MessageText() {}

        public MessageText(FormattedText text, LinkPreviewOptions linkPreviewOptions) {
            this.text = text;
            this.linkPreviewOptions = linkPreviewOptions;
        }
        public static final int CONSTRUCTOR = -1053465942;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageAnimation animation:animation caption:formattedText has_spoiler:Bool is_secret:Bool = MessageContent} */
    public static class MessageAnimation extends MessageContent {
        public Animation animation;
        public FormattedText caption;
        public boolean hasSpoiler;
        public boolean isSecret;

        public MessageAnimation() {}

        public MessageAnimation(Animation animation, FormattedText caption, boolean hasSpoiler, boolean isSecret) {
            this.animation = animation;
            this.caption = caption;
            this.hasSpoiler = hasSpoiler;
            this.isSecret = isSecret;
        }
        public static final int CONSTRUCTOR = 1051944700;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageAudio audio:audio caption:formattedText = MessageContent} */
    public static class MessageAudio extends MessageContent {
        public Audio audio;
        public FormattedText caption;

        public MessageAudio() {}

        public MessageAudio(Audio audio, FormattedText caption) {
            this.audio = audio;
            this.caption = caption;
        }
        public static final int CONSTRUCTOR = 276722716;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageDocument document:document caption:formattedText = MessageContent} */
    public static class MessageDocument extends MessageContent {
        public Document document;
        public FormattedText caption;

        public MessageDocument() {}

        public MessageDocument(Document document, FormattedText caption) {
            this.document = document;
            this.caption = caption;
        }
        public static final int CONSTRUCTOR = 596945783;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messagePhoto photo:photo caption:formattedText has_spoiler:Bool is_secret:Bool = MessageContent} */
    public static class MessagePhoto extends MessageContent {
        public Photo photo;
        public FormattedText caption;
        public boolean hasSpoiler;
        public boolean isSecret;

        public MessagePhoto() {}

        public MessagePhoto(Photo photo, FormattedText caption, boolean hasSpoiler, boolean isSecret) {
            this.photo = photo;
            this.caption = caption;
            this.hasSpoiler = hasSpoiler;
            this.isSecret = isSecret;
        }
        public static final int CONSTRUCTOR = -448050478;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageSticker sticker:sticker is_premium:Bool = MessageContent} */
    public static class MessageSticker extends MessageContent {
        public Sticker sticker;
        public boolean isPremium;

        public MessageSticker() {}

        public MessageSticker(Sticker sticker, boolean isPremium) {
            this.sticker = sticker;
            this.isPremium = isPremium;
        }
        public static final int CONSTRUCTOR = -437199670;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageVideo video:video caption:formattedText has_spoiler:Bool is_secret:Bool = MessageContent} */
    public static class MessageVideo extends MessageContent {
        public Video video;
        public FormattedText caption;
        public boolean hasSpoiler;
        public boolean isSecret;

        public MessageVideo() {}

        public MessageVideo(Video video, FormattedText caption, boolean hasSpoiler, boolean isSecret) {
            this.video = video;
            this.caption = caption;
            this.hasSpoiler = hasSpoiler;
            this.isSecret = isSecret;
        }
        public static final int CONSTRUCTOR = -1237516229;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageVideoNote video_note:videoNote is_viewed:Bool is_secret:Bool = MessageContent} */
    public static class MessageVideoNote extends MessageContent {
        public VideoNote videoNote;
        public boolean isViewed;
        public boolean isSecret;

        public MessageVideoNote() {}

        public MessageVideoNote(VideoNote videoNote, boolean isViewed, boolean isSecret) {
            this.videoNote = videoNote;
            this.isViewed = isViewed;
            this.isSecret = isSecret;
        }
        public static final int CONSTRUCTOR = 963323014;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageVoiceNote voice_note:voiceNote caption:formattedText is_listened:Bool = MessageContent} */
    public static class MessageVoiceNote extends MessageContent {
        public VoiceNote voiceNote;
        public FormattedText caption;
        public boolean isListened;

        public MessageVoiceNote() {}

        public MessageVoiceNote(VoiceNote voiceNote, FormattedText caption, boolean isListened) {
            this.voiceNote = voiceNote;
            this.caption = caption;
            this.isListened = isListened;
        }
        public static final int CONSTRUCTOR = 527777781;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageAnimatedEmoji animated_emoji:animatedEmoji emoji:string = MessageContent} */
    public static class MessageAnimatedEmoji extends MessageContent {
        public AnimatedEmoji animatedEmoji;
        public String emoji;

        public MessageAnimatedEmoji() {}

        public MessageAnimatedEmoji(AnimatedEmoji animatedEmoji, String emoji) {
            this.animatedEmoji = animatedEmoji;
            this.emoji = emoji;
        }
        public static final int CONSTRUCTOR = 908195298;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messagePoll poll:poll = MessageContent} */
    public static class MessagePoll extends MessageContent {
        public Poll poll;

        public MessagePoll() {}

        public MessagePoll(Poll poll) {
            this.poll = poll;
        }
        public static final int CONSTRUCTOR = -662130099;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code textEntityTypeBold = TextEntityType} */
    public static class TextEntityTypeBold extends TextEntityType {
        public TextEntityTypeBold() {}
        public static final int CONSTRUCTOR = -1128210000;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code inputThumbnail thumbnail:InputFile width:int32 height:int32 = InputThumbnail} */
    public static class InputThumbnail extends Object {
        public InputFile thumbnail;
        public int width;
        public int height;

        public InputThumbnail() {}

        public InputThumbnail(InputFile thumbnail, int width, int height) {
            this.thumbnail = thumbnail;
            this.width = width;
            this.height = height;
        }
        public static final int CONSTRUCTOR = 1582387236;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageSelfDestructTypeTimer self_destruct_time:int32 = MessageSelfDestructType} */
    public static class MessageSelfDestructTypeTimer extends MessageSelfDestructType {
        public int selfDestructTime;

        public MessageSelfDestructTypeTimer() {}

        public MessageSelfDestructTypeTimer(int selfDestructTime) {
            this.selfDestructTime = selfDestructTime;
        }
        public static final int CONSTRUCTOR = 1351440333;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageSendOptions disable_notification:Bool from_background:Bool protect_content:Bool update_order_of_installed_sticker_sets:Bool scheduling_state:MessageSchedulingState sending_id:int32 only_preview:Bool = MessageSendOptions} */
    public static class MessageSendOptions extends Object {
        public boolean disableNotification;
        public boolean fromBackground;
        public boolean protectContent;
        public boolean updateOrderOfInstalledStickerSets;
        public int sendingId;
        public boolean onlyPreview;

        public MessageSendOptions() {}

        /**
         * This stub's constructor takes six arguments and the class has no schedulingState field,
         * so a scheduled send cannot be expressed here; TDLib's constructor takes schedulingState
         * between updateOrderOfInstalledStickerSets and sendingId.
         */
        public MessageSendOptions(boolean disableNotification, boolean fromBackground, boolean protectContent, boolean updateOrderOfInstalledStickerSets, int sendingId, boolean onlyPreview) {
            this.disableNotification = disableNotification;
            this.fromBackground = fromBackground;
            this.protectContent = protectContent;
            this.updateOrderOfInstalledStickerSets = updateOrderOfInstalledStickerSets;
            this.sendingId = sendingId;
            this.onlyPreview = onlyPreview;
        }
        public static final int CONSTRUCTOR = -1664442445;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code messageCopyOptions send_copy:Bool replace_caption:Bool new_caption:formattedText = MessageCopyOptions} */
    public static class MessageCopyOptions extends Object {
        public boolean sendCopy;
        public boolean replaceCaption;
        public FormattedText newCaption;

        public MessageCopyOptions() {}

        public MessageCopyOptions(boolean sendCopy, boolean replaceCaption, FormattedText newCaption) {
            this.sendCopy = sendCopy;
            this.replaceCaption = replaceCaption;
            this.newCaption = newCaption;
        }
        public static final int CONSTRUCTOR = 1208442937;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code inputMessageText text:formattedText link_preview_options:linkPreviewOptions clear_draft:Bool = InputMessageContent} */
    public static class InputMessageText extends InputMessageContent {
        public FormattedText text;
        public LinkPreviewOptions linkPreviewOptions;
        public boolean clearDraft;

        public InputMessageText() {}

        public InputMessageText(FormattedText text, LinkPreviewOptions linkPreviewOptions, boolean clearDraft) {
            this.text = text;
            this.linkPreviewOptions = linkPreviewOptions;
            this.clearDraft = clearDraft;
        }
        public static final int CONSTRUCTOR = -212805484;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code inputMessagePhoto photo:InputFile thumbnail:inputThumbnail added_sticker_file_ids:vector int32 width:int32 height:int32 caption:formattedText self_destruct_type:MessageSelfDestructType has_spoiler:Bool = InputMessageContent} */
    public static class InputMessagePhoto extends InputMessageContent {
        public InputFile photo;
        public InputThumbnail thumbnail;
        public int[] addedStickerFileIds;
        public int width;
        public int height;
        public FormattedText caption;
        public MessageSelfDestructType selfDestructType;
        public boolean hasSpoiler;

        public InputMessagePhoto() {}

        public InputMessagePhoto(InputFile photo, InputThumbnail thumbnail, int[] addedStickerFileIds, int width, int height, FormattedText caption, MessageSelfDestructType selfDestructType, boolean hasSpoiler) {
            this.photo = photo;
            this.thumbnail = thumbnail;
            this.addedStickerFileIds = addedStickerFileIds;
            this.width = width;
            this.height = height;
            this.caption = caption;
            this.selfDestructType = selfDestructType;
            this.hasSpoiler = hasSpoiler;
        }
        public static final int CONSTRUCTOR = -1460959289;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code inputMessageVideo video:InputFile thumbnail:inputThumbnail added_sticker_file_ids:vector int32 duration:int32 width:int32 height:int32 supports_streaming:Bool caption:formattedText self_destruct_type:MessageSelfDestructType has_spoiler:Bool = InputMessageContent} */
    public static class InputMessageVideo extends InputMessageContent {
        public InputFile video;
        public InputThumbnail thumbnail;
        public int[] addedStickerFileIds;
        public int duration;
        public int width;
        public int height;
        public boolean supportsStreaming;
        public FormattedText caption;
        public MessageSelfDestructType selfDestructType;
        public boolean hasSpoiler;

        /**
         * This stub gives the class only this full constructor, while TDLib's binding also gives
         * it a public no-argument constructor, as the other classes in this file have.
         */
        public InputMessageVideo(InputFile video, InputThumbnail thumbnail, int[] addedStickerFileIds, int duration, int width, int height, boolean supportsStreaming, FormattedText caption, MessageSelfDestructType selfDestructType, boolean hasSpoiler) {
            this.video = video;
            this.thumbnail = thumbnail;
            this.addedStickerFileIds = addedStickerFileIds;
            this.duration = duration;
            this.width = width;
            this.height = height;
            this.supportsStreaming = supportsStreaming;
            this.caption = caption;
            this.selfDestructType = selfDestructType;
            this.hasSpoiler = hasSpoiler;
        }
        public static final int CONSTRUCTOR = 1914220652;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code inputMessageSticker sticker:InputFile thumbnail:inputThumbnail width:int32 height:int32 emoji:string = InputMessageContent} */
    public static class InputMessageSticker extends InputMessageContent {
        public InputFile sticker;
        public InputThumbnail thumbnail;
        public int width;
        public int height;
        public String emoji;

        public InputMessageSticker() {}

        public InputMessageSticker(InputFile sticker, InputThumbnail thumbnail, int width, int height, String emoji) {
            this.sticker = sticker;
            this.thumbnail = thumbnail;
            this.width = width;
            this.height = height;
            this.emoji = emoji;
        }
        public static final int CONSTRUCTOR = 1072805625;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code inputMessageVoiceNote voice_note:InputFile duration:int32 waveform:bytes caption:formattedText self_destruct_type:MessageSelfDestructType = InputMessageContent} */
    public static class InputMessageVoiceNote extends InputMessageContent {
        public InputFile voiceNote;
        public int duration;
        public byte[] waveform;
        public FormattedText caption;
        public MessageSelfDestructType selfDestructType;

        public InputMessageVoiceNote() {}

        public InputMessageVoiceNote(InputFile voiceNote, int duration, byte[] waveform, FormattedText caption, MessageSelfDestructType selfDestructType) {
            this.voiceNote = voiceNote;
            this.duration = duration;
            this.waveform = waveform;
            this.caption = caption;
            this.selfDestructType = selfDestructType;
        }
        public static final int CONSTRUCTOR = 1461977004;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code inputMessageForwarded from_chat_id:int53 message_id:int53 in_game_share:Bool copy_options:messageCopyOptions = InputMessageContent} */
    public static class InputMessageForwarded extends InputMessageContent {
        public long fromChatId;
        public long messageId;
        public boolean inGameShare;
        public MessageCopyOptions copyOptions;

        public InputMessageForwarded() {}

        public InputMessageForwarded(long fromChatId, long messageId, boolean inGameShare, MessageCopyOptions copyOptions) {
            this.fromChatId = fromChatId;
            this.messageId = messageId;
            this.inGameShare = inGameShare;
            this.copyOptions = copyOptions;
        }
        public static final int CONSTRUCTOR = 1696232440;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code userStatusEmpty = UserStatus} */
    public static class UserStatusEmpty extends UserStatus {
        public UserStatusEmpty() {}
        public static final int CONSTRUCTOR = 164646985;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code userStatusOffline was_online:int32 = UserStatus} */
    public static class UserStatusOffline extends UserStatus {
        public int wasOnline;

        public UserStatusOffline() {}

        public UserStatusOffline(int wasOnline) {
            this.wasOnline = wasOnline;
        }
        public static final int CONSTRUCTOR = -759984891;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code userStatusRecently by_my_privacy_settings:Bool = UserStatus} */
    public static class UserStatusRecently extends UserStatus {
        public boolean byMyPrivacySettings;

        public UserStatusRecently() {}

        public UserStatusRecently(boolean byMyPrivacySettings) {
            this.byMyPrivacySettings = byMyPrivacySettings;
        }
        public static final int CONSTRUCTOR = 262824117;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code stickers stickers:vector sticker = Stickers} */
    public static class Stickers extends Object {
        public Sticker[] stickers;

        public Stickers() {}

        public Stickers(Sticker[] stickers) {
            this.stickers = stickers;
        }
        public static final int CONSTRUCTOR = 1974859260;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code emojis emojis:vector string = Emojis} */
    public static class Emojis extends Object {
        public String[] emojis;

        public Emojis() {}

        public Emojis(String[] emojis) {
            this.emojis = emojis;
        }
        public static final int CONSTRUCTOR = 950339552;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code stickerSet id:int64 title:string name:string thumbnail:thumbnail thumbnail_outline:vector closedVectorPath is_owned:Bool is_installed:Bool is_archived:Bool is_official:Bool sticker_type:StickerType needs_repainting:Bool is_allowed_as_chat_emoji_status:Bool is_viewed:Bool stickers:vector sticker emojis:vector emojis = StickerSet} */
    public static class StickerSet extends Object {
        public long id;
        public String title;
        public String name;
        public Thumbnail thumbnail;
        public boolean isOwned;
        public boolean isInstalled;
        public boolean isArchived;
        public boolean isOfficial;
        public StickerType stickerType;
        public boolean needsRepainting;
        public boolean isAllowedAsChatEmojiStatus;
        public boolean isViewed;
        public Sticker[] stickers;
        public Emojis[] emojis;

        public StickerSet() {}

        public StickerSet(long id, String title, String name, Thumbnail thumbnail, boolean isOwned, boolean isInstalled, boolean isArchived, boolean isOfficial, StickerType stickerType, boolean needsRepainting, boolean isAllowedAsChatEmojiStatus, boolean isViewed, Sticker[] stickers, Emojis[] emojis) {
            this.id = id;
            this.title = title;
            this.name = name;
            this.thumbnail = thumbnail;
            this.isOwned = isOwned;
            this.isInstalled = isInstalled;
            this.isArchived = isArchived;
            this.isOfficial = isOfficial;
            this.stickerType = stickerType;
            this.needsRepainting = needsRepainting;
            this.isAllowedAsChatEmojiStatus = isAllowedAsChatEmojiStatus;
            this.isViewed = isViewed;
            this.stickers = stickers;
            this.emojis = emojis;
        }
        public static final int CONSTRUCTOR = 607438405;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code stickerSetInfo id:int64 title:string name:string thumbnail:thumbnail thumbnail_outline:vector closedVectorPath is_owned:Bool is_installed:Bool is_archived:Bool is_official:Bool sticker_type:StickerType needs_repainting:Bool is_allowed_as_chat_emoji_status:Bool is_viewed:Bool size:int32 covers:vector sticker = StickerSetInfo} */
    public static class StickerSetInfo extends Object {
        public long id;
        public String title;
        public String name;
        public Thumbnail thumbnail;
        public boolean isOwned;
        public boolean isInstalled;
        public boolean isArchived;
        public boolean isOfficial;
        public StickerType stickerType;
        public boolean needsRepainting;
        public boolean isAllowedAsChatEmojiStatus;
        public boolean isViewed;
        public int size;
        public Sticker[] covers;

        public StickerSetInfo() {}

        public StickerSetInfo(long id, String title, String name, Thumbnail thumbnail, boolean isOwned, boolean isInstalled, boolean isArchived, boolean isOfficial, StickerType stickerType, boolean needsRepainting, boolean isAllowedAsChatEmojiStatus, boolean isViewed, int size, Sticker[] covers) {
            this.id = id;
            this.title = title;
            this.name = name;
            this.thumbnail = thumbnail;
            this.isOwned = isOwned;
            this.isInstalled = isInstalled;
            this.isArchived = isArchived;
            this.isOfficial = isOfficial;
            this.stickerType = stickerType;
            this.needsRepainting = needsRepainting;
            this.isAllowedAsChatEmojiStatus = isAllowedAsChatEmojiStatus;
            this.isViewed = isViewed;
            this.size = size;
            this.covers = covers;
        }
        public static final int CONSTRUCTOR = 1730888790;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code stickerSets total_count:int32 sets:vector stickerSetInfo = StickerSets} */
    public static class StickerSets extends Object {
        public int totalCount;
        public StickerSetInfo[] sets;

        public StickerSets() {}

        public StickerSets(int totalCount, StickerSetInfo[] sets) {
            this.totalCount = totalCount;
            this.sets = sets;
        }
        public static final int CONSTRUCTOR = -1883828812;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code trendingStickerSets total_count:int32 sets:vector stickerSetInfo is_premium:Bool = TrendingStickerSets} */
    public static class TrendingStickerSets extends Object {
        public int totalCount;
        public StickerSetInfo[] sets;
        public boolean isPremium;

        public TrendingStickerSets() {}

        public TrendingStickerSets(int totalCount, StickerSetInfo[] sets, boolean isPremium) {
            this.totalCount = totalCount;
            this.sets = sets;
            this.isPremium = isPremium;
        }
        public static final int CONSTRUCTOR = 41028940;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code phoneNumberAuthenticationSettings allow_flash_call:Bool allow_missed_call:Bool is_current_phone_number:Bool allow_sms_retriever_api:Bool firebase_authentication_settings:FirebaseAuthenticationSettings authentication_tokens:vector string = PhoneNumberAuthenticationSettings} */
    public static class PhoneNumberAuthenticationSettings extends Object {
        public boolean allowFlashCall;
        public boolean allowMissedCall;
        public boolean isCurrentPhoneNumber;
        public boolean allowSmsRetrieverApi;
        public String[] authenticationTokens;

        public PhoneNumberAuthenticationSettings() {}

        /**
         * This stub has no firebaseAuthenticationSettings field, and its constructor takes five
         * arguments; TDLib's constructor takes firebaseAuthenticationSettings between
         * allowSmsRetrieverApi and authenticationTokens, so a call written for one does not
         * compile against the other.
         */
        public PhoneNumberAuthenticationSettings(boolean allowFlashCall, boolean allowMissedCall, boolean isCurrentPhoneNumber, boolean allowSmsRetrieverApi, String[] authenticationTokens) {
            this.allowFlashCall = allowFlashCall;
            this.allowMissedCall = allowMissedCall;
            this.isCurrentPhoneNumber = isCurrentPhoneNumber;
            this.allowSmsRetrieverApi = allowSmsRetrieverApi;
            this.authenticationTokens = authenticationTokens;
        }
        public static final int CONSTRUCTOR = -493266762;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code availableReaction type:ReactionType needs_premium:Bool = AvailableReaction} */
    public static class AvailableReaction extends Object {
        public ReactionType type;
        public boolean needsPremium;

        public AvailableReaction() {}

        public AvailableReaction(ReactionType type, boolean needsPremium) {
            this.type = type;
            this.needsPremium = needsPremium;
        }
        public static final int CONSTRUCTOR = -117292153;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code availableReactions top_reactions:vector availableReaction recent_reactions:vector availableReaction popular_reactions:vector availableReaction allow_custom_emoji:Bool are_tags:Bool unavailability_reason:ReactionUnavailabilityReason = AvailableReactions} */
    public static class AvailableReactions extends Object {
        public AvailableReaction[] topReactions;
        public AvailableReaction[] recentReactions;
        public AvailableReaction[] popularReactions;
        public boolean allowCustomEmoji;
        public boolean areTags;

        public AvailableReactions() {}

        public AvailableReactions(AvailableReaction[] topReactions, AvailableReaction[] recentReactions, AvailableReaction[] popularReactions, boolean allowCustomEmoji, boolean areTags) {
            this.topReactions = topReactions;
            this.recentReactions = recentReactions;
            this.popularReactions = popularReactions;
            this.allowCustomEmoji = allowCustomEmoji;
            this.areTags = areTags;
        }
        public static final int CONSTRUCTOR = 912529522;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code importedContacts user_ids:vector int53 importer_count:vector int32 = ImportedContacts} */
    public static class ImportedContacts extends Object {
        public long[] userIds;
        public int[] importerCount;

        public ImportedContacts() {}

        public ImportedContacts(long[] userIds, int[] importerCount) {
            this.userIds = userIds;
            this.importerCount = importerCount;
        }
        public static final int CONSTRUCTOR = 2068432290;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code pushReceiverId id:int64 = PushReceiverId} */
    public static class PushReceiverId extends Object {
        public long id;

        public PushReceiverId() {}

        public PushReceiverId(long id) {
            this.id = id;
        }
        public static final int CONSTRUCTOR = 371056428;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code checkChatUsernameResultOk = CheckChatUsernameResult} */
    public static class CheckChatUsernameResultOk extends CheckChatUsernameResult {
        public CheckChatUsernameResultOk() {}
        public static final int CONSTRUCTOR = -1498956964;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code checkChatUsernameResultUsernameInvalid = CheckChatUsernameResult} */
    public static class CheckChatUsernameResultUsernameInvalid extends CheckChatUsernameResult {
        public CheckChatUsernameResultUsernameInvalid() {}
        public static final int CONSTRUCTOR = -636979370;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code checkChatUsernameResultUsernameOccupied = CheckChatUsernameResult} */
    public static class CheckChatUsernameResultUsernameOccupied extends CheckChatUsernameResult {
        public CheckChatUsernameResultUsernameOccupied() {}
        public static final int CONSTRUCTOR = 1320892201;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code internalLinkTypeChatInvite invite_link:string = InternalLinkType} */
    public static class InternalLinkTypeChatInvite extends InternalLinkType {
        public String inviteLink;

        public InternalLinkTypeChatInvite() {}

        public InternalLinkTypeChatInvite(String inviteLink) {
            this.inviteLink = inviteLink;
        }
        public static final int CONSTRUCTOR = 428621017;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code internalLinkTypePublicChat chat_username:string = InternalLinkType} */
    public static class InternalLinkTypePublicChat extends InternalLinkType {
        public String chatUsername;

        public InternalLinkTypePublicChat() {}

        public InternalLinkTypePublicChat(String chatUsername) {
            this.chatUsername = chatUsername;
        }
        public static final int CONSTRUCTOR = -1485547717;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code blockListMain = BlockList} */
    public static class BlockListMain extends BlockList {
        public BlockListMain() {}
        public static final int CONSTRUCTOR = 1352930172;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code fileTypeNone = FileType} */
    public static class FileTypeNone extends FileType {
        public FileTypeNone() {}
        public static final int CONSTRUCTOR = 2003009189;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code fileTypeUnknown = FileType} */
    public static class FileTypeUnknown extends FileType {
        public FileTypeUnknown() {}
        public static final int CONSTRUCTOR = -2011566768;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code connectionStateReady = ConnectionState} */
    public static class ConnectionStateReady extends ConnectionState {
        public ConnectionStateReady() {}
        public static final int CONSTRUCTOR = 48608492;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code count count:int32 = Count} */
    public static class Count extends Object {
        public int count;

        public Count() {}

        public Count(int count) {
            this.count = count;
        }
        public static final int CONSTRUCTOR = 1295577348;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code notification id:int32 date:int32 is_silent:Bool type:NotificationType = Notification} */
    public static class Notification extends Object {
        public int id;
        public int date;
        public boolean isSilent;
        public NotificationType type;

        public Notification() {}

        public Notification(int id, int date, boolean isSilent, NotificationType type) {
            this.id = id;
            this.date = date;
            this.isSilent = isSilent;
            this.type = type;
        }
        public static final int CONSTRUCTOR = 788743120;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code notificationGroupTypeMessages = NotificationGroupType} */
    public static class NotificationGroupTypeMessages extends NotificationGroupType {
        public NotificationGroupTypeMessages() {}
        public static final int CONSTRUCTOR = -1702481123;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code optionValueEmpty = OptionValue} */
    public static class OptionValueEmpty extends OptionValue {
        public OptionValueEmpty() {}
        public static final int CONSTRUCTOR = 918955155;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code optionValueInteger value:int64 = OptionValue} */
    public static class OptionValueInteger extends OptionValue {
        public long value;

        public OptionValueInteger() {}

        public OptionValueInteger(long value) {
            this.value = value;
        }
        public static final int CONSTRUCTOR = -186858780;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code optionValueString value:string = OptionValue} */
    public static class OptionValueString extends OptionValue {
        public String value;

        public OptionValueString() {}

        public OptionValueString(String value) {
            this.value = value;
        }
        public static final int CONSTRUCTOR = 756248212;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code optionValueBoolean value:Bool = OptionValue} */
    public static class OptionValueBoolean extends OptionValue {
        public boolean value;

        public OptionValueBoolean() {}

        public OptionValueBoolean(boolean value) {
            this.value = value;
        }
        public static final int CONSTRUCTOR = 63135518;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateNotification notification_group_id:int32 notification:notification = Update} */
    public static class UpdateNotification extends Update {
        public int notificationGroupId;
        public Notification notification;

        public UpdateNotification() {}

        public UpdateNotification(int notificationGroupId, Notification notification) {
            this.notificationGroupId = notificationGroupId;
            this.notification = notification;
        }
        public static final int CONSTRUCTOR = -1897496876;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateNotificationGroup notification_group_id:int32 type:NotificationGroupType chat_id:int53 notification_settings_chat_id:int53 notification_sound_id:int64 total_count:int32 added_notifications:vector notification removed_notification_ids:vector int32 = Update} */
    public static class UpdateNotificationGroup extends Update {
        public int notificationGroupId;
        public NotificationGroupType type;
        public long chatId;
        public long notificationSettingsChatId;
        public long notificationSoundId;
        public int totalCount;
        public Notification[] addedNotifications;
        public int[] removedNotificationIds;

        public UpdateNotificationGroup() {}

        public UpdateNotificationGroup(int notificationGroupId, NotificationGroupType type, long chatId, long notificationSettingsChatId, long notificationSoundId, int totalCount, Notification[] addedNotifications, int[] removedNotificationIds) {
            this.notificationGroupId = notificationGroupId;
            this.type = type;
            this.chatId = chatId;
            this.notificationSettingsChatId = notificationSettingsChatId;
            this.notificationSoundId = notificationSoundId;
            this.totalCount = totalCount;
            this.addedNotifications = addedNotifications;
            this.removedNotificationIds = removedNotificationIds;
        }
        public static final int CONSTRUCTOR = 1381081378;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateActiveNotifications groups:vector notificationGroup = Update} */
    public static class UpdateActiveNotifications extends Update {
        public NotificationGroup[] groups;

        public UpdateActiveNotifications() {}

        public UpdateActiveNotifications(NotificationGroup[] groups) {
            this.groups = groups;
        }
        public static final int CONSTRUCTOR = -1306672221;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateHavePendingNotifications have_delayed_notifications:Bool have_unreceived_notifications:Bool = Update} */
    public static class UpdateHavePendingNotifications extends Update {
        public boolean haveDelayedNotifications;
        public boolean haveUnreceivedNotifications;

        public UpdateHavePendingNotifications() {}

        public UpdateHavePendingNotifications(boolean haveDelayedNotifications, boolean haveUnreceivedNotifications) {
            this.haveDelayedNotifications = haveDelayedNotifications;
            this.haveUnreceivedNotifications = haveUnreceivedNotifications;
        }
        public static final int CONSTRUCTOR = 179233243;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateDeleteMessages chat_id:int53 message_ids:vector int53 is_permanent:Bool from_cache:Bool = Update} */
    public static class UpdateDeleteMessages extends Update {
        public long chatId;
        public long[] messageIds;
        public boolean isPermanent;
        public boolean fromCache;

        public UpdateDeleteMessages() {}

        public UpdateDeleteMessages(long chatId, long[] messageIds, boolean isPermanent, boolean fromCache) {
            this.chatId = chatId;
            this.messageIds = messageIds;
            this.isPermanent = isPermanent;
            this.fromCache = fromCache;
        }
        public static final int CONSTRUCTOR = 1669252686;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateUser user:user = Update} */
    public static class UpdateUser extends Update {
        public User user;

        public UpdateUser() {}

        public UpdateUser(User user) {
            this.user = user;
        }
        public static final int CONSTRUCTOR = 1183394041;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateBasicGroup basic_group:basicGroup = Update} */
    public static class UpdateBasicGroup extends Update {
        public BasicGroup basicGroup;

        public UpdateBasicGroup() {}

        public UpdateBasicGroup(BasicGroup basicGroup) {
            this.basicGroup = basicGroup;
        }
        public static final int CONSTRUCTOR = -1003239581;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateSupergroup supergroup:supergroup = Update} */
    public static class UpdateSupergroup extends Update {
        public Supergroup supergroup;

        public UpdateSupergroup() {}

        public UpdateSupergroup(Supergroup supergroup) {
            this.supergroup = supergroup;
        }
        public static final int CONSTRUCTOR = -76782300;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateFile file:file = Update} */
    public static class UpdateFile extends Update {
        public File file;

        public UpdateFile() {}

        public UpdateFile(File file) {
            this.file = file;
        }
        public static final int CONSTRUCTOR = 114132831;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateOption name:string value:OptionValue = Update} */
    public static class UpdateOption extends Update {
        public String name;
        public OptionValue value;

        public UpdateOption() {}

        public UpdateOption(String name, OptionValue value) {
            this.name = name;
            this.value = value;
        }
        public static final int CONSTRUCTOR = 900822020;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateAuthorizationState authorization_state:AuthorizationState = Update} */
    public static class UpdateAuthorizationState extends Update {
        public AuthorizationState authorizationState;

        public UpdateAuthorizationState() {}

        public UpdateAuthorizationState(AuthorizationState authorizationState) {
            this.authorizationState = authorizationState;
        }
        public static final int CONSTRUCTOR = 1622347490;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateNewMessage message:message = Update} */
    public static class UpdateNewMessage extends Update {
        public Message message;

        public UpdateNewMessage() {}

        public UpdateNewMessage(Message message) {
            this.message = message;
        }
        public static final int CONSTRUCTOR = -563105266;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateMessageSendSucceeded message:message old_message_id:int53 = Update} */
    public static class UpdateMessageSendSucceeded extends Update {
        public Message message;
        public long oldMessageId;

        public UpdateMessageSendSucceeded() {}

        public UpdateMessageSendSucceeded(Message message, long oldMessageId) {
            this.message = message;
            this.oldMessageId = oldMessageId;
        }
        public static final int CONSTRUCTOR = 1815715197;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateMessageContent chat_id:int53 message_id:int53 new_content:MessageContent = Update} */
    public static class UpdateMessageContent extends Update {
        public long chatId;
        public long messageId;
        public MessageContent newContent;

        public UpdateMessageContent() {}

        public UpdateMessageContent(long chatId, long messageId, MessageContent newContent) {
            this.chatId = chatId;
            this.messageId = messageId;
            this.newContent = newContent;
        }
        public static final int CONSTRUCTOR = 506903332;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateMessageInteractionInfo chat_id:int53 message_id:int53 interaction_info:messageInteractionInfo = Update} */
    public static class UpdateMessageInteractionInfo extends Update {
        public long chatId;
        public long messageId;
        public MessageInteractionInfo interactionInfo;

        public UpdateMessageInteractionInfo() {}

        public UpdateMessageInteractionInfo(long chatId, long messageId, MessageInteractionInfo interactionInfo) {
            this.chatId = chatId;
            this.messageId = messageId;
            this.interactionInfo = interactionInfo;
        }
        public static final int CONSTRUCTOR = -1417659394;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateNewChat chat:chat = Update} */
    public static class UpdateNewChat extends Update {
        public Chat chat;

        public UpdateNewChat() {}

        public UpdateNewChat(Chat chat) {
            this.chat = chat;
        }
        public static final int CONSTRUCTOR = 2075757773;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateChatTitle chat_id:int53 title:string = Update} */
    public static class UpdateChatTitle extends Update {
        public long chatId;
        public String title;

        public UpdateChatTitle() {}

        public UpdateChatTitle(long chatId, String title) {
            this.chatId = chatId;
            this.title = title;
        }
        public static final int CONSTRUCTOR = -175405660;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateChatPhoto chat_id:int53 photo:chatPhotoInfo = Update} */
    public static class UpdateChatPhoto extends Update {
        public long chatId;
        public ChatPhotoInfo photo;

        public UpdateChatPhoto() {}

        public UpdateChatPhoto(long chatId, ChatPhotoInfo photo) {
            this.chatId = chatId;
            this.photo = photo;
        }
        public static final int CONSTRUCTOR = -324713921;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateChatPermissions chat_id:int53 permissions:chatPermissions = Update} */
    public static class UpdateChatPermissions extends Update {
        public long chatId;
        public ChatPermissions permissions;

        public UpdateChatPermissions() {}

        public UpdateChatPermissions(long chatId, ChatPermissions permissions) {
            this.chatId = chatId;
            this.permissions = permissions;
        }
        public static final int CONSTRUCTOR = -1622010003;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateChatLastMessage chat_id:int53 last_message:message positions:vector chatPosition = Update} */
    public static class UpdateChatLastMessage extends Update {
        public long chatId;
        public Message lastMessage;
        public ChatPosition[] positions;

        public UpdateChatLastMessage() {}

        public UpdateChatLastMessage(long chatId, Message lastMessage, ChatPosition[] positions) {
            this.chatId = chatId;
            this.lastMessage = lastMessage;
            this.positions = positions;
        }
        public static final int CONSTRUCTOR = -923244537;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateChatPosition chat_id:int53 position:chatPosition = Update} */
    public static class UpdateChatPosition extends Update {
        public long chatId;
        public ChatPosition position;

        public UpdateChatPosition() {}

        public UpdateChatPosition(long chatId, ChatPosition position) {
            this.chatId = chatId;
            this.position = position;
        }
        public static final int CONSTRUCTOR = -8979849;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateChatReadInbox chat_id:int53 last_read_inbox_message_id:int53 unread_count:int32 = Update} */
    public static class UpdateChatReadInbox extends Update {
        public long chatId;
        public long lastReadInboxMessageId;
        public int unreadCount;

        public UpdateChatReadInbox() {}

        public UpdateChatReadInbox(long chatId, long lastReadInboxMessageId, int unreadCount) {
            this.chatId = chatId;
            this.lastReadInboxMessageId = lastReadInboxMessageId;
            this.unreadCount = unreadCount;
        }
        public static final int CONSTRUCTOR = -797952281;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateChatReadOutbox chat_id:int53 last_read_outbox_message_id:int53 = Update} */
    public static class UpdateChatReadOutbox extends Update {
        public long chatId;
        public long lastReadOutboxMessageId;

        public UpdateChatReadOutbox() {}

        public UpdateChatReadOutbox(long chatId, long lastReadOutboxMessageId) {
            this.chatId = chatId;
            this.lastReadOutboxMessageId = lastReadOutboxMessageId;
        }
        public static final int CONSTRUCTOR = 708334213;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateChatNotificationSettings chat_id:int53 notification_settings:chatNotificationSettings = Update} */
    public static class UpdateChatNotificationSettings extends Update {
        public long chatId;
        public ChatNotificationSettings notificationSettings;

        public UpdateChatNotificationSettings() {}

        public UpdateChatNotificationSettings(long chatId, ChatNotificationSettings notificationSettings) {
            this.chatId = chatId;
            this.notificationSettings = notificationSettings;
        }
        public static final int CONSTRUCTOR = -803163050;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateConnectionState state:ConnectionState = Update} */
    public static class UpdateConnectionState extends Update {
        public ConnectionState state;

        public UpdateConnectionState() {}

        public UpdateConnectionState(ConnectionState state) {
            this.state = state;
        }
        public static final int CONSTRUCTOR = 1469292078;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateInstalledStickerSets sticker_type:StickerType sticker_set_ids:vector int64 = Update} */
    public static class UpdateInstalledStickerSets extends Update {
        public StickerType stickerType;
        public long[] stickerSetIds;

        public UpdateInstalledStickerSets() {}

        public UpdateInstalledStickerSets(StickerType stickerType, long[] stickerSetIds) {
            this.stickerType = stickerType;
            this.stickerSetIds = stickerSetIds;
        }
        public static final int CONSTRUCTOR = -1735084182;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code updateRecentStickers is_attached:Bool sticker_ids:vector int32 = Update} */
    public static class UpdateRecentStickers extends Update {
        public boolean isAttached;
        public int[] stickerIds;

        public UpdateRecentStickers() {}

        public UpdateRecentStickers(boolean isAttached, int[] stickerIds) {
            this.isAttached = isAttached;
            this.stickerIds = stickerIds;
        }
        public static final int CONSTRUCTOR = 1906403540;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code chatMemberStatusLeft = ChatMemberStatus} */
    public static class ChatMemberStatusLeft extends ChatMemberStatus {
        public ChatMemberStatusLeft() {}
        public static final int CONSTRUCTOR = -5815259;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code notificationGroup id:int32 type:NotificationGroupType chat_id:int53 total_count:int32 notifications:vector notification = NotificationGroup} */
    public static class NotificationGroup extends Object {
        public int id;
        public NotificationGroupType type;
        public long chatId;
        public int totalCount;
        public Notification[] notifications;

        public NotificationGroup() {}

        public NotificationGroup(int id, NotificationGroupType type, long chatId, int totalCount, Notification[] notifications) {
            this.id = id;
            this.type = type;
            this.chatId = chatId;
            this.totalCount = totalCount;
            this.notifications = notifications;
        }
        public static final int CONSTRUCTOR = 780691541;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code notificationTypeNewMessage message:message show_preview:Bool = NotificationType} */
    public static class NotificationTypeNewMessage extends NotificationType {
        public Message message;
        public boolean showPreview;

        public NotificationTypeNewMessage() {}

        public NotificationTypeNewMessage(Message message, boolean showPreview) {
            this.message = message;
            this.showPreview = showPreview;
        }
        public static final int CONSTRUCTOR = -254745614;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getAuthorizationState = AuthorizationState} */
    public static class GetAuthorizationState extends Function {
        public GetAuthorizationState() {}
        public static final int CONSTRUCTOR = 1949154877;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code setTdlibParameters use_test_dc:Bool database_directory:string files_directory:string database_encryption_key:bytes use_file_database:Bool use_chat_info_database:Bool use_message_database:Bool use_secret_chats:Bool api_id:int32 api_hash:string system_language_code:string device_model:string system_version:string application_version:string = Ok} */
    public static class SetTdlibParameters extends Function {
        public boolean useTestDc;
        public String databaseDirectory;
        public String filesDirectory;
        public byte[] databaseEncryptionKey;
        public boolean useFileDatabase;
        public boolean useChatInfoDatabase;
        public boolean useMessageDatabase;
        public boolean useSecretChats;
        public int apiId;
        public String apiHash;
        public String systemLanguageCode;
        public String deviceModel;
        public String systemVersion;
        public String applicationVersion;

        public SetTdlibParameters() {}

        public SetTdlibParameters(boolean useTestDc, String databaseDirectory, String filesDirectory, byte[] databaseEncryptionKey, boolean useFileDatabase, boolean useChatInfoDatabase, boolean useMessageDatabase, boolean useSecretChats, int apiId, String apiHash, String systemLanguageCode, String deviceModel, String systemVersion, String applicationVersion) {
            this.useTestDc = useTestDc;
            this.databaseDirectory = databaseDirectory;
            this.filesDirectory = filesDirectory;
            this.databaseEncryptionKey = databaseEncryptionKey;
            this.useFileDatabase = useFileDatabase;
            this.useChatInfoDatabase = useChatInfoDatabase;
            this.useMessageDatabase = useMessageDatabase;
            this.useSecretChats = useSecretChats;
            this.apiId = apiId;
            this.apiHash = apiHash;
            this.systemLanguageCode = systemLanguageCode;
            this.deviceModel = deviceModel;
            this.systemVersion = systemVersion;
            this.applicationVersion = applicationVersion;
        }
        public static final int CONSTRUCTOR = -775883218;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code setAuthenticationPhoneNumber phone_number:string settings:phoneNumberAuthenticationSettings = Ok} */
    public static class SetAuthenticationPhoneNumber extends Function {
        public String phoneNumber;
        public PhoneNumberAuthenticationSettings settings;

        public SetAuthenticationPhoneNumber() {}

        public SetAuthenticationPhoneNumber(String phoneNumber, PhoneNumberAuthenticationSettings settings) {
            this.phoneNumber = phoneNumber;
            this.settings = settings;
        }
        public static final int CONSTRUCTOR = 868276259;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code resendAuthenticationCode = Ok} */
    public static class ResendAuthenticationCode extends Function {
        public ResendAuthenticationCode() {}
        public static final int CONSTRUCTOR = -814377191;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code checkAuthenticationCode code:string = Ok} */
    public static class CheckAuthenticationCode extends Function {
        public String code;

        public CheckAuthenticationCode() {}

        public CheckAuthenticationCode(String code) {
            this.code = code;
        }
        public static final int CONSTRUCTOR = -302103382;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code requestQrCodeAuthentication other_user_ids:vector int53 = Ok} */
    public static class RequestQrCodeAuthentication extends Function {
        public long[] otherUserIds;

        public RequestQrCodeAuthentication() {}

        public RequestQrCodeAuthentication(long[] otherUserIds) {
            this.otherUserIds = otherUserIds;
        }
        public static final int CONSTRUCTOR = 1363496527;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code registerUser first_name:string last_name:string disable_notification:Bool = Ok} */
    public static class RegisterUser extends Function {
        public String firstName;
        public String lastName;
        public boolean disableNotification;

        public RegisterUser() {}

        public RegisterUser(String firstName, String lastName, boolean disableNotification) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.disableNotification = disableNotification;
        }
        public static final int CONSTRUCTOR = -1012247828;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code checkAuthenticationPassword password:string = Ok} */
    public static class CheckAuthenticationPassword extends Function {
        public String password;

        public CheckAuthenticationPassword() {}

        public CheckAuthenticationPassword(String password) {
            this.password = password;
        }
        public static final int CONSTRUCTOR = -2025698400;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code logOut = Ok} */
    public static class LogOut extends Function {
        public LogOut() {}
        public static final int CONSTRUCTOR = -1581923301;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code close = Ok} */
    public static class Close extends Function {
        public Close() {}
        public static final int CONSTRUCTOR = -1187782273;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code destroy = Ok} */
    public static class Destroy extends Function {
        public Destroy() {}
        public static final int CONSTRUCTOR = 685331274;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getMe = User} */
    public static class GetMe extends Function {
        public GetMe() {}
        public static final int CONSTRUCTOR = -191516033;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getUser user_id:int53 = User} */
    public static class GetUser extends Function {
        public long userId;

        public GetUser() {}

        public GetUser(long userId) {
            this.userId = userId;
        }
        public static final int CONSTRUCTOR = 1117363211;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getUserFullInfo user_id:int53 = UserFullInfo} */
    public static class GetUserFullInfo extends Function {
        public long userId;

        public GetUserFullInfo() {}

        public GetUserFullInfo(long userId) {
            this.userId = userId;
        }
        public static final int CONSTRUCTOR = -776823720;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getBasicGroup basic_group_id:int53 = BasicGroup} */
    public static class GetBasicGroup extends Function {
        public long basicGroupId;

        public GetBasicGroup() {}

        public GetBasicGroup(long basicGroupId) {
            this.basicGroupId = basicGroupId;
        }
        public static final int CONSTRUCTOR = -1635174828;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getBasicGroupFullInfo basic_group_id:int53 = BasicGroupFullInfo} */
    public static class GetBasicGroupFullInfo extends Function {
        public long basicGroupId;

        public GetBasicGroupFullInfo() {}

        public GetBasicGroupFullInfo(long basicGroupId) {
            this.basicGroupId = basicGroupId;
        }
        public static final int CONSTRUCTOR = -1822039253;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getSupergroup supergroup_id:int53 = Supergroup} */
    public static class GetSupergroup extends Function {
        public long supergroupId;

        public GetSupergroup() {}

        public GetSupergroup(long supergroupId) {
            this.supergroupId = supergroupId;
        }
        public static final int CONSTRUCTOR = 989663458;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getSupergroupFullInfo supergroup_id:int53 = SupergroupFullInfo} */
    public static class GetSupergroupFullInfo extends Function {
        public long supergroupId;

        public GetSupergroupFullInfo() {}

        public GetSupergroupFullInfo(long supergroupId) {
            this.supergroupId = supergroupId;
        }
        public static final int CONSTRUCTOR = 1099776056;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getChat chat_id:int53 = Chat} */
    public static class GetChat extends Function {
        public long chatId;

        public GetChat() {}

        public GetChat(long chatId) {
            this.chatId = chatId;
        }
        public static final int CONSTRUCTOR = 1866601536;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getMessage chat_id:int53 message_id:int53 = Message} */
    public static class GetMessage extends Function {
        public long chatId;
        public long messageId;

        public GetMessage() {}

        public GetMessage(long chatId, long messageId) {
            this.chatId = chatId;
            this.messageId = messageId;
        }
        public static final int CONSTRUCTOR = -1821196160;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getMessageThread chat_id:int53 message_id:int53 = MessageThreadInfo} */
    public static class GetMessageThread extends Function {
        public long chatId;
        public long messageId;

        public GetMessageThread() {}

        public GetMessageThread(long chatId, long messageId) {
            this.chatId = chatId;
            this.messageId = messageId;
        }
        public static final int CONSTRUCTOR = 2062695998;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getRemoteFile remote_file_id:string file_type:FileType = File} */
    public static class GetRemoteFile extends Function {
        public String remoteFileId;
        public FileType fileType;

        public GetRemoteFile() {}

        public GetRemoteFile(String remoteFileId, FileType fileType) {
            this.remoteFileId = remoteFileId;
            this.fileType = fileType;
        }
        public static final int CONSTRUCTOR = 2137204530;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code loadChats chat_list:ChatList limit:int32 = Ok} */
    public static class LoadChats extends Function {
        public ChatList chatList;
        public int limit;

        public LoadChats() {}

        public LoadChats(ChatList chatList, int limit) {
            this.chatList = chatList;
            this.limit = limit;
        }
        public static final int CONSTRUCTOR = -1885635205;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getChats chat_list:ChatList limit:int32 = Chats} */
    public static class GetChats extends Function {
        public ChatList chatList;
        public int limit;

        public GetChats() {}

        public GetChats(ChatList chatList, int limit) {
            this.chatList = chatList;
            this.limit = limit;
        }
        public static final int CONSTRUCTOR = -972768574;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code searchPublicChat username:string = Chat} */
    public static class SearchPublicChat extends Function {
        public String username;

        public SearchPublicChat() {}

        public SearchPublicChat(String username) {
            this.username = username;
        }
        public static final int CONSTRUCTOR = 857135533;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code searchPublicChats query:string = Chats} */
    public static class SearchPublicChats extends Function {
        public String query;

        public SearchPublicChats() {}

        public SearchPublicChats(String query) {
            this.query = query;
        }
        public static final int CONSTRUCTOR = 970385337;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code checkChatUsername chat_id:int53 username:string = CheckChatUsernameResult} */
    public static class CheckChatUsername extends Function {
        public long chatId;
        public String username;

        public CheckChatUsername() {}

        public CheckChatUsername(long chatId, String username) {
            this.chatId = chatId;
            this.username = username;
        }
        public static final int CONSTRUCTOR = -119119344;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getChatHistory chat_id:int53 from_message_id:int53 offset:int32 limit:int32 only_local:Bool = Messages} */
    public static class GetChatHistory extends Function {
        public long chatId;
        public long fromMessageId;
        public int offset;
        public int limit;
        public boolean onlyLocal;

        public GetChatHistory() {}

        public GetChatHistory(long chatId, long fromMessageId, int offset, int limit, boolean onlyLocal) {
            this.chatId = chatId;
            this.fromMessageId = fromMessageId;
            this.offset = offset;
            this.limit = limit;
            this.onlyLocal = onlyLocal;
        }
        public static final int CONSTRUCTOR = -799960451;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code deleteChatHistory chat_id:int53 remove_from_chat_list:Bool revoke:Bool = Ok} */
    public static class DeleteChatHistory extends Function {
        public long chatId;
        public boolean removeFromChatList;
        public boolean revoke;

        public DeleteChatHistory() {}

        public DeleteChatHistory(long chatId, boolean removeFromChatList, boolean revoke) {
            this.chatId = chatId;
            this.removeFromChatList = removeFromChatList;
            this.revoke = revoke;
        }
        public static final int CONSTRUCTOR = -1472081761;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code sendMessage chat_id:int53 message_thread_id:int53 reply_to:InputMessageReplyTo options:messageSendOptions reply_markup:ReplyMarkup input_message_content:InputMessageContent = Message} */
    public static class SendMessage extends Function {
        public long chatId;
        public long messageThreadId;
        public InputMessageReplyTo replyTo;
        public MessageSendOptions options;
        public ReplyMarkup replyMarkup;
        public InputMessageContent inputMessageContent;

        public SendMessage() {}

        public SendMessage(long chatId, long messageThreadId, InputMessageReplyTo replyTo, MessageSendOptions options, ReplyMarkup replyMarkup, InputMessageContent inputMessageContent) {
            this.chatId = chatId;
            this.messageThreadId = messageThreadId;
            this.replyTo = replyTo;
            this.options = options;
            this.replyMarkup = replyMarkup;
            this.inputMessageContent = inputMessageContent;
        }
        public static final int CONSTRUCTOR = -533921303;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code deleteMessages chat_id:int53 message_ids:vector int53 revoke:Bool = Ok} */
    public static class DeleteMessages extends Function {
        public long chatId;
        public long[] messageIds;
        public boolean revoke;

        public DeleteMessages() {}

        public DeleteMessages(long chatId, long[] messageIds, boolean revoke) {
            this.chatId = chatId;
            this.messageIds = messageIds;
            this.revoke = revoke;
        }
        public static final int CONSTRUCTOR = 1130090173;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getMessageAvailableReactions chat_id:int53 message_id:int53 row_size:int32 = AvailableReactions} */
    public static class GetMessageAvailableReactions extends Function {
        public long chatId;
        public long messageId;
        public int rowSize;

        public GetMessageAvailableReactions() {}

        public GetMessageAvailableReactions(long chatId, long messageId, int rowSize) {
            this.chatId = chatId;
            this.messageId = messageId;
            this.rowSize = rowSize;
        }
        public static final int CONSTRUCTOR = 1994098354;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code addMessageReaction chat_id:int53 message_id:int53 reaction_type:ReactionType is_big:Bool update_recent_reactions:Bool = Ok} */
    public static class AddMessageReaction extends Function {
        public long chatId;
        public long messageId;
        public ReactionType reactionType;
        public boolean isBig;
        public boolean updateRecentReactions;

        public AddMessageReaction() {}

        public AddMessageReaction(long chatId, long messageId, ReactionType reactionType, boolean isBig, boolean updateRecentReactions) {
            this.chatId = chatId;
            this.messageId = messageId;
            this.reactionType = reactionType;
            this.isBig = isBig;
            this.updateRecentReactions = updateRecentReactions;
        }
        public static final int CONSTRUCTOR = 1419269613;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code removeMessageReaction chat_id:int53 message_id:int53 reaction_type:ReactionType = Ok} */
    public static class RemoveMessageReaction extends Function {
        public long chatId;
        public long messageId;
        public ReactionType reactionType;

        public RemoveMessageReaction() {}

        public RemoveMessageReaction(long chatId, long messageId, ReactionType reactionType) {
            this.chatId = chatId;
            this.messageId = messageId;
            this.reactionType = reactionType;
        }
        public static final int CONSTRUCTOR = -1756934789;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code setPollAnswer chat_id:int53 message_id:int53 option_ids:vector int32 = Ok} */
    public static class SetPollAnswer extends Function {
        public long chatId;
        public long messageId;
        public int[] optionIds;

        public SetPollAnswer() {}

        public SetPollAnswer(long chatId, long messageId, int[] optionIds) {
            this.chatId = chatId;
            this.messageId = messageId;
            this.optionIds = optionIds;
        }
        public static final int CONSTRUCTOR = -1399388792;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code openChat chat_id:int53 = Ok} */
    public static class OpenChat extends Function {
        public long chatId;

        public OpenChat() {}

        public OpenChat(long chatId) {
            this.chatId = chatId;
        }
        public static final int CONSTRUCTOR = -323371509;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code closeChat chat_id:int53 = Ok} */
    public static class CloseChat extends Function {
        public long chatId;

        public CloseChat() {}

        public CloseChat(long chatId) {
            this.chatId = chatId;
        }
        public static final int CONSTRUCTOR = 39749353;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code viewMessages chat_id:int53 message_ids:vector int53 source:MessageSource force_read:Bool = Ok} */
    public static class ViewMessages extends Function {
        public long chatId;
        public long[] messageIds;
        public MessageSource source;
        public boolean forceRead;

        public ViewMessages() {}

        public ViewMessages(long chatId, long[] messageIds, MessageSource source, boolean forceRead) {
            this.chatId = chatId;
            this.messageIds = messageIds;
            this.source = source;
            this.forceRead = forceRead;
        }
        public static final int CONSTRUCTOR = 960236656;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getInternalLinkType link:string = InternalLinkType} */
    public static class GetInternalLinkType extends Function {
        public String link;

        public GetInternalLinkType() {}

        public GetInternalLinkType(String link) {
            this.link = link;
        }
        public static final int CONSTRUCTOR = -1948428535;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code createPrivateChat user_id:int53 force:Bool = Chat} */
    public static class CreatePrivateChat extends Function {
        public long userId;
        public boolean force;

        public CreatePrivateChat() {}

        public CreatePrivateChat(long userId, boolean force) {
            this.userId = userId;
            this.force = force;
        }
        public static final int CONSTRUCTOR = -947758327;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code createNewBasicGroupChat user_ids:vector int53 title:string message_auto_delete_time:int32 = Chat} */
    public static class CreateNewBasicGroupChat extends Function {
        public long[] userIds;
        public String title;
        public int messageAutoDeleteTime;

        public CreateNewBasicGroupChat() {}

        public CreateNewBasicGroupChat(long[] userIds, String title, int messageAutoDeleteTime) {
            this.userIds = userIds;
            this.title = title;
            this.messageAutoDeleteTime = messageAutoDeleteTime;
        }
        public static final int CONSTRUCTOR = 624404360;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code setChatPermissions chat_id:int53 permissions:chatPermissions = Ok} */
    public static class SetChatPermissions extends Function {
        public long chatId;
        public ChatPermissions permissions;

        public SetChatPermissions() {}

        public SetChatPermissions(long chatId, ChatPermissions permissions) {
            this.chatId = chatId;
            this.permissions = permissions;
        }
        public static final int CONSTRUCTOR = 2138507006;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code setChatNotificationSettings chat_id:int53 notification_settings:chatNotificationSettings = Ok} */
    public static class SetChatNotificationSettings extends Function {
        public long chatId;
        public ChatNotificationSettings notificationSettings;

        public SetChatNotificationSettings() {}

        public SetChatNotificationSettings(long chatId, ChatNotificationSettings notificationSettings) {
            this.chatId = chatId;
            this.notificationSettings = notificationSettings;
        }
        public static final int CONSTRUCTOR = 777199614;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code joinChat chat_id:int53 = Ok} */
    public static class JoinChat extends Function {
        public long chatId;

        public JoinChat() {}

        public JoinChat(long chatId) {
            this.chatId = chatId;
        }
        public static final int CONSTRUCTOR = 326769313;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code leaveChat chat_id:int53 = Ok} */
    public static class LeaveChat extends Function {
        public long chatId;

        public LeaveChat() {}

        public LeaveChat(long chatId) {
            this.chatId = chatId;
        }
        public static final int CONSTRUCTOR = -1825080735;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code toggleChatIsPinned chat_list:ChatList chat_id:int53 is_pinned:Bool = Ok} */
    public static class ToggleChatIsPinned extends Function {
        public ChatList chatList;
        public long chatId;
        public boolean isPinned;

        public ToggleChatIsPinned() {}

        public ToggleChatIsPinned(ChatList chatList, long chatId, boolean isPinned) {
            this.chatList = chatList;
            this.chatId = chatId;
            this.isPinned = isPinned;
        }
        public static final int CONSTRUCTOR = -1485429186;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code downloadFile file_id:int32 priority:int32 offset:int53 limit:int53 synchronous:Bool = File} */
    public static class DownloadFile extends Function {
        public int fileId;
        public int priority;
        public long offset;
        public long limit;
        public boolean synchronous;

        public DownloadFile() {}

        public DownloadFile(int fileId, int priority, long offset, long limit, boolean synchronous) {
            this.fileId = fileId;
            this.priority = priority;
            this.offset = offset;
            this.limit = limit;
            this.synchronous = synchronous;
        }
        public static final int CONSTRUCTOR = 1059402292;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code cancelDownloadFile file_id:int32 only_if_pending:Bool = Ok} */
    public static class CancelDownloadFile extends Function {
        public int fileId;
        public boolean onlyIfPending;

        public CancelDownloadFile() {}

        public CancelDownloadFile(int fileId, boolean onlyIfPending) {
            this.fileId = fileId;
            this.onlyIfPending = onlyIfPending;
        }
        public static final int CONSTRUCTOR = -1954524450;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code checkChatInviteLink invite_link:string = ChatInviteLinkInfo} */
    public static class CheckChatInviteLink extends Function {
        public String inviteLink;

        public CheckChatInviteLink() {}

        public CheckChatInviteLink(String inviteLink) {
            this.inviteLink = inviteLink;
        }
        public static final int CONSTRUCTOR = -496940997;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code joinChatByInviteLink invite_link:string = Chat} */
    public static class JoinChatByInviteLink extends Function {
        public String inviteLink;

        public JoinChatByInviteLink() {}

        public JoinChatByInviteLink(String inviteLink) {
            this.inviteLink = inviteLink;
        }
        public static final int CONSTRUCTOR = -1049973882;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code processPushNotification payload:string = Ok} */
    public static class ProcessPushNotification extends Function {
        public String payload;

        public ProcessPushNotification() {}

        public ProcessPushNotification(String payload) {
            this.payload = payload;
        }
        public static final int CONSTRUCTOR = 786679952;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getPushReceiverId payload:string = PushReceiverId} */
    public static class GetPushReceiverId extends Function {
        public String payload;

        public GetPushReceiverId() {}

        public GetPushReceiverId(String payload) {
            this.payload = payload;
        }
        public static final int CONSTRUCTOR = -286505294;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getOption name:string = OptionValue} */
    public static class GetOption extends Function {
        public String name;

        public GetOption() {}

        public GetOption(String name) {
            this.name = name;
        }
        public static final int CONSTRUCTOR = -1572495746;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code addContact contact:contact share_phone_number:Bool = Ok} */
    public static class AddContact extends Function {
        public Contact contact;
        public boolean sharePhoneNumber;

        public AddContact() {}

        public AddContact(Contact contact, boolean sharePhoneNumber) {
            this.contact = contact;
            this.sharePhoneNumber = sharePhoneNumber;
        }
        public static final int CONSTRUCTOR = 1869640000;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code importContacts contacts:vector contact = ImportedContacts} */
    public static class ImportContacts extends Function {
        public Contact[] contacts;

        public ImportContacts() {}

        public ImportContacts(Contact[] contacts) {
            this.contacts = contacts;
        }
        public static final int CONSTRUCTOR = -215132767;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getContacts = Users} */
    public static class GetContacts extends Function {
        public GetContacts() {}
        public static final int CONSTRUCTOR = -1417722768;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code removeContacts user_ids:vector int53 = Ok} */
    public static class RemoveContacts extends Function {
        public long[] userIds;

        public RemoveContacts() {}

        public RemoveContacts(long[] userIds) {
            this.userIds = userIds;
        }
        public static final int CONSTRUCTOR = 1943858054;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getImportedContactCount = Count} */
    public static class GetImportedContactCount extends Function {
        public GetImportedContactCount() {}
        public static final int CONSTRUCTOR = -656336346;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getUserProfilePhotos user_id:int53 offset:int32 limit:int32 = ChatPhotos} */
    public static class GetUserProfilePhotos extends Function {
        public long userId;
        public int offset;
        public int limit;

        public GetUserProfilePhotos() {}

        public GetUserProfilePhotos(long userId, int offset, int limit) {
            this.userId = userId;
            this.offset = offset;
            this.limit = limit;
        }
        public static final int CONSTRUCTOR = -908132798;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getInstalledStickerSets sticker_type:StickerType = StickerSets} */
    public static class GetInstalledStickerSets extends Function {
        public StickerType stickerType;

        public GetInstalledStickerSets() {}

        public GetInstalledStickerSets(StickerType stickerType) {
            this.stickerType = stickerType;
        }
        public static final int CONSTRUCTOR = 1630467830;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getTrendingStickerSets sticker_type:StickerType offset:int32 limit:int32 = TrendingStickerSets} */
    public static class GetTrendingStickerSets extends Function {
        public StickerType stickerType;
        public int offset;
        public int limit;

        public GetTrendingStickerSets() {}

        public GetTrendingStickerSets(StickerType stickerType, int offset, int limit) {
            this.stickerType = stickerType;
            this.offset = offset;
            this.limit = limit;
        }
        public static final int CONSTRUCTOR = -531085986;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getStickerSet set_id:int64 = StickerSet} */
    public static class GetStickerSet extends Function {
        public long setId;

        public GetStickerSet() {}

        public GetStickerSet(long setId) {
            this.setId = setId;
        }
        public static final int CONSTRUCTOR = 1052318659;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code changeStickerSet set_id:int64 is_installed:Bool is_archived:Bool = Ok} */
    public static class ChangeStickerSet extends Function {
        public long setId;
        public boolean isInstalled;
        public boolean isArchived;

        public ChangeStickerSet() {}

        public ChangeStickerSet(long setId, boolean isInstalled, boolean isArchived) {
            this.setId = setId;
            this.isInstalled = isInstalled;
            this.isArchived = isArchived;
        }
        public static final int CONSTRUCTOR = 449357293;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code getRecentStickers is_attached:Bool = Stickers} */
    public static class GetRecentStickers extends Function {
        public boolean isAttached;

        public GetRecentStickers() {}

        public GetRecentStickers(boolean isAttached) {
            this.isAttached = isAttached;
        }
        public static final int CONSTRUCTOR = -579622241;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code setProfilePhoto photo:InputChatPhoto is_public:Bool = Ok} */
    public static class SetProfilePhoto extends Function {
        public InputChatPhoto photo;
        public boolean isPublic;

        public SetProfilePhoto() {}

        public SetProfilePhoto(InputChatPhoto photo, boolean isPublic) {
            this.photo = photo;
            this.isPublic = isPublic;
        }
        public static final int CONSTRUCTOR = -2048260627;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code deleteProfilePhoto profile_photo_id:int64 = Ok} */
    public static class DeleteProfilePhoto extends Function {
        public long profilePhotoId;

        public DeleteProfilePhoto() {}

        public DeleteProfilePhoto(long profilePhotoId) {
            this.profilePhotoId = profilePhotoId;
        }
        public static final int CONSTRUCTOR = 1319794625;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code setName first_name:string last_name:string = Ok} */
    public static class SetName extends Function {
        public String firstName;
        public String lastName;

        public SetName() {}

        public SetName(String firstName, String lastName) {
            this.firstName = firstName;
            this.lastName = lastName;
        }
        public static final int CONSTRUCTOR = 1711693584;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    /** TL: {@code setUsername username:string = Ok} */
    public static class SetUsername extends Function {
        public String username;

        public SetUsername() {}

        public SetUsername(String username) {
            this.username = username;
        }
        public static final int CONSTRUCTOR = 439901214;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }
}
