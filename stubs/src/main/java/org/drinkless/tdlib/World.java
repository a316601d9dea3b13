// Stand-in for TDLib's Java API and the Telegram messaging service (not the real library):
// the in-memory "server side" data - accounts, contacts, chats, message histories, files, sticker sets -
// and the JSON seed loader (Gson).
package org.drinkless.tdlib;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class World {
    /** Class path folder of the default seed and the media files it names. */
    static final String RES = "/tdlib-standin/";
    static final long SUPERGROUP_CHAT_BASE = 1000000000000L;

    static final class Account {
        long id;
        String phone; // normalised: digits only
        String first;
        String last = "";
        String username;
        String password; // 2FA password, null if none
        String passwordHint = "";
        String bio = "";
        int lastSeen = now();
        final List<Photo> photos = new ArrayList<>(); // newest first
        final LinkedHashMap<Long, String[]> contacts = new LinkedHashMap<>(); // user id -> {first, last}
        final Set<String> imported = new LinkedHashSet<>(); // normalised phones ever imported
        final Map<Long, ListEntry> list = new HashMap<>(); // main chat list
        final Map<Long, TdApi.ChatNotificationSettings> notif = new HashMap<>();
        final Map<Long, Long> readInbox = new HashMap<>(); // chat id -> last read incoming message id
        final List<Long> installedSets = new ArrayList<>();
        final LinkedList<Integer> recentStickers = new LinkedList<>(); // file ids
        final LinkedList<String> recentReactions = new LinkedList<>();

        /** Last read incoming message id of a chat, 0 if none. */
        long read(long chatId) {
            Long id = readInbox.get(chatId);
            return id == null ? 0 : id;
        }
    }

    static final class Photo {
        long id;
        int fileId;
        int date;
    }

    static final class ListEntry {
        boolean pinned;
        long pinSeq;
        int added = now();
    }

    static final class Group {
        long chatId;
        long gid; // basic group id or supergroup id
        boolean basic;
        boolean channel;
        String title;
        String description = "";
        String username; // public chats only
        String inviteHash;
        int photoFileId;
        long creator;
        int date = now();
        final LinkedHashSet<Long> members = new LinkedHashSet<>();
        TdApi.ChatPermissions permissions = permissions(true);
    }

    static final class Msg {
        long id;
        long sender; // user id (author, also for channel posts)
        boolean post; // channel post: sent on behalf of the chat
        int date;
        TdApi.MessageContent content; // canonical; TdApi.File fields carry only the file id
        long replyTo;
        long mediaAlbumId;
        TdApi.MessageForwardInfo forward;
        final Map<String, LinkedHashSet<Long>> reactions = new LinkedHashMap<>();
        final Map<Long, int[]> votes = new HashMap<>();
        final Set<Long> hiddenFor = new HashSet<>(); // deleted only for these users
    }

    static final class Conv {
        final String key;
        final long groupChatId; // 0 for private chats
        final long userA;
        final long userB;
        final List<Msg> msgs = new ArrayList<>(); // ascending ids
        long seq;

        Conv(String key, long groupChatId, long userA, long userB) {
            this.key = key;
            this.groupChatId = groupChatId;
            this.userA = userA;
            this.userB = userB;
        }

        Msg find(long id) {
            for (Msg m : msgs) {
                if (m.id == id) {
                    return m;
                }
            }
            return null;
        }
    }

    static final class FileRec {
        int id;
        String remoteId;
        String uniqueId;
        long size;
        String kind; // sub folder in files directory, as TDLib names it
        String name;
        String resource; // class path resource (seed media) ...
        java.io.File stored; // ... or a copy in the stand-in's "cloud" folder
    }

    static final class StickerSetRec {
        long id;
        String name;
        String title;
        boolean official;
        TdApi.Thumbnail thumbnail;
        final List<TdApi.Sticker> stickers = new ArrayList<>();
    }

    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<String, Conv> convs = new LinkedHashMap<>();
    final Map<Integer, FileRec> files = new HashMap<>();
    final Map<String, FileRec> filesByRemote = new HashMap<>();
    final Map<Long, StickerSetRec> stickerSets = new LinkedHashMap<>();
    final List<Long> trending = new ArrayList<>();
    final Map<Integer, TdApi.Sticker> stickerByFile = new HashMap<>();
    long nextUserId = 500001;
    long nextBasicGroupId = 900001;
    long nextSupergroupId = 1900001;
    long nextPhotoId = 1;
    int nextFileId = 1;
    long pinSeq;
    private java.io.File cloud;

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    static String normPhone(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    static TdApi.ChatPermissions permissions(boolean v) {
        return new TdApi.ChatPermissions(v, v, v, v, v, v, v, v, v, v, v, v, v, v);
    }

    Account byPhone(String phone) {
        String p = normPhone(phone);
        for (Account a : accounts.values()) {
            if (!p.isEmpty() && a.phone.equals(p)) {
                return a;
            }
        }
        return null;
    }

    /** Owner (user or public chat) of a username, case-insensitively: user id or group chat id, 0 if free. */
    long usernameOwner(String username) {
        if (username == null || username.isEmpty()) {
            return 0;
        }
        for (Account a : accounts.values()) {
            if (username.equalsIgnoreCase(a.username)) {
                return a.id;
            }
        }
        for (Group g : groups.values()) {
            if (username.equalsIgnoreCase(g.username)) {
                return g.chatId;
            }
        }
        return 0;
    }

    Group groupByInvite(String hash) {
        for (Group g : groups.values()) {
            if (hash != null && hash.equals(g.inviteHash)) {
                return g;
            }
        }
        return null;
    }

    Group basicGroup(long id) {
        return groups.get(-id);
    }

    Group supergroup(long id) {
        return groups.get(-(SUPERGROUP_CHAT_BASE + id));
    }

    Account newAccount(long id, String phone, String first, String last) {
        Account a = new Account();
        a.id = id != 0 ? id : nextUserId++;
        nextUserId = Math.max(nextUserId, a.id + 1);
        a.phone = normPhone(phone);
        a.first = first;
        a.last = last == null ? "" : last;
        accounts.put(a.id, a);
        return a;
    }

    Group newGroup(long gid, boolean basic, boolean channel, String title, long creator) {
        Group g = new Group();
        g.basic = basic;
        g.channel = channel && !basic;
        if (basic) {
            g.gid = gid != 0 ? gid : nextBasicGroupId++;
            nextBasicGroupId = Math.max(nextBasicGroupId, g.gid + 1);
            g.chatId = -g.gid;
        } else {
            g.gid = gid != 0 ? gid : nextSupergroupId++;
            nextSupergroupId = Math.max(nextSupergroupId, g.gid + 1);
            g.chatId = -(SUPERGROUP_CHAT_BASE + g.gid);
        }
        g.title = title;
        g.creator = creator;
        if (g.channel) {
            g.permissions = permissions(false);
        }
        groups.put(g.chatId, g);
        return g;
    }

    static String privateKey(long a, long b) {
        return "u" + Math.min(a, b) + ":" + Math.max(a, b);
    }

    Conv privateConv(long a, long b) {
        String key = privateKey(a, b);
        Conv c = convs.get(key);
        if (c == null) {
            c = new Conv(key, 0, Math.min(a, b), Math.max(a, b));
            convs.put(key, c);
        }
        return c;
    }

    Conv groupConv(long chatId) {
        String key = "g" + chatId;
        Conv c = convs.get(key);
        if (c == null) {
            c = new Conv(key, chatId, 0, 0);
            convs.put(key, c);
        }
        return c;
    }

    /** Appends a message (id = sequence << 20, like server message ids in TDLib). */
    Msg append(Conv conv, long sender, boolean post, int date, TdApi.MessageContent content) {
        Msg m = new Msg();
        m.id = ++conv.seq << 20;
        m.sender = sender;
        m.post = post;
        m.date = date;
        m.content = content;
        conv.msgs.add(m);
        return m;
    }

    /** Users taking part in a conversation (receivers of its updates). */
    List<Long> participants(Conv conv) {
        List<Long> ids = new ArrayList<>();
        if (conv.groupChatId == 0) {
            ids.add(conv.userA);
            if (conv.userB != conv.userA) {
                ids.add(conv.userB);
            }
        } else {
            Group g = groups.get(conv.groupChatId);
            if (g != null) {
                ids.addAll(g.members);
            }
        }
        return ids;
    }

    void addToList(Account a, long chatId) {
        if (a != null && !a.list.containsKey(chatId)) {
            a.list.put(chatId, new ListEntry());
        }
    }

    // ---- files -------------------------------------------------------------------------------------

    private FileRec newFile(String kind, String name, long size) {
        FileRec f = new FileRec();
        f.id = nextFileId++;
        f.kind = kind;
        f.name = name;
        f.size = size;
        f.uniqueId = "AQADstandin" + f.id;
        f.remoteId = "BQACAgIAAxkBAAEStandIn" + kind.replace("_", "") + f.id + "x" + Integer.toHexString((name + f.id).hashCode());
        files.put(f.id, f);
        filesByRemote.put(f.remoteId, f);
        return f;
    }

    FileRec resourceFile(String path, String kind) {
        byte[] data = readResource(path);
        FileRec f = newFile(kind, path.substring(path.lastIndexOf('/') + 1), data.length);
        f.resource = path;
        return f;
    }

    /** Uploads a local file: its bytes are kept in the stand-in's cloud folder. */
    FileRec uploadedFile(java.io.File local, String kind) throws IOException {
        if (cloud == null) {
            cloud = java.io.File.createTempFile("tdlib-standin-cloud", "");
            if (!cloud.delete() || !cloud.mkdirs()) {
                throw new IOException("cannot create " + cloud);
            }
        }
        FileRec f = newFile(kind, local.getName(), local.length());
        f.stored = new java.io.File(cloud, f.id + "_" + local.getName());
        write(f.stored, readFile(local));
        return f;
    }

    byte[] bytes(FileRec f) throws IOException {
        if (f.resource != null) {
            return readResource(f.resource);
        }
        return readFile(f.stored);
    }

    static byte[] readResource(String path) {
        try (InputStream in = World.class.getResourceAsStream(RES + path)) {
            if (in == null) {
                throw new IllegalArgumentException("stand-in seed resource not found: " + RES + path);
            }
            return readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void write(java.io.File dest, byte[] data) throws IOException {
        java.io.File dir = dest.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(dest)) {
            out.write(data);
        }
    }

    /**
     * Sets only the id and leaves size, local and remote state at their defaults, unlike the File
     * objects TDLib itself returns, which fill those fields in.
     */
    static TdApi.File fileRef(FileRec f) {
        TdApi.File file = new TdApi.File();
        file.id = f.id;
        return file;
    }

    /** Width and height of a PNG or JPEG image, {0, 0} if unknown. */
    static int[] imageSize(byte[] d) {
        if (d.length > 24 && (d[0] & 0xFF) == 0x89 && d[1] == 'P') {
            return new int[]{be(d, 16), be(d, 20)};
        }
        for (int i = 2; i + 9 < d.length && (d[0] & 0xFF) == 0xFF; ) {
            if ((d[i] & 0xFF) != 0xFF) {
                break;
            }
            int marker = d[i + 1] & 0xFF;
            int len = ((d[i + 2] & 0xFF) << 8) | (d[i + 3] & 0xFF);
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                return new int[]{((d[i + 7] & 0xFF) << 8) | (d[i + 8] & 0xFF), ((d[i + 5] & 0xFF) << 8) | (d[i + 6] & 0xFF)};
            }
            i += 2 + len;
        }
        return new int[]{0, 0};
    }

    private static int be(byte[] d, int o) {
        return ((d[o] & 0xFF) << 24) | ((d[o + 1] & 0xFF) << 16) | ((d[o + 2] & 0xFF) << 8) | (d[o + 3] & 0xFF);
    }

    static byte[] readFile(java.io.File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            return readAll(in);
        }
    }

    // ---- content factories ------------------------------------------------------------------------

    static TdApi.FormattedText text(String s) {
        return new TdApi.FormattedText(s == null ? "" : s, new TdApi.TextEntity[0]);
    }

    TdApi.MessagePhoto photoContent(FileRec f, int width, int height, String caption) {
        TdApi.PhotoSize size = new TdApi.PhotoSize("x", fileRef(f), width, height, new int[0]);
        return new TdApi.MessagePhoto(new TdApi.Photo(false, null, new TdApi.PhotoSize[]{size}), text(caption), false, false);
    }

    TdApi.MessageVideo videoContent(FileRec f, int duration, int width, int height, boolean supportsStreaming, String caption) {
        return new TdApi.MessageVideo(new TdApi.Video(duration, width, height, f.name, mime(f.name), false, supportsStreaming, null, null, fileRef(f)),
                text(caption), false, false);
    }

    TdApi.MessageVoiceNote voiceContent(FileRec f, int duration, byte[] waveform, String caption) {
        TdApi.VoiceNote note = new TdApi.VoiceNote(duration, waveform == null ? new byte[0] : waveform, "audio/ogg", fileRef(f));
        return new TdApi.MessageVoiceNote(note, text(caption), false);
    }

    TdApi.Sticker newSticker(FileRec f, long setId, int width, int height, String emoji) {
        boolean tgs = f.name.endsWith(".tgs");
        TdApi.Sticker s = new TdApi.Sticker(f.id, setId, width, height, emoji == null ? "" : emoji,
                tgs ? new TdApi.StickerFormatTgs() : new TdApi.StickerFormatWebp(),
                new TdApi.StickerFullTypeRegular(null), null, fileRef(f));
        stickerByFile.put(f.id, s);
        return s;
    }

    TdApi.MessagePoll pollContent(String question, List<String> options) {
        TdApi.PollOption[] opts = new TdApi.PollOption[options.size()];
        for (int i = 0; i < opts.length; i++) {
            opts[i] = new TdApi.PollOption(options.get(i), 0, 0, false, false);
        }
        long id = 5000000000L + nextPhotoId++;
        return new TdApi.MessagePoll(new TdApi.Poll(id, question, opts, 0, new TdApi.MessageSender[0], true,
                new TdApi.PollTypeRegular(false), 0, 0, false));
    }

    // ---- seed ---------------------------------------------------------------------------------------

    /** Adds the accounts, contacts, chats, messages and sticker sets described by a JSON seed. */
    void loadSeed(InputStream in) {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, FileRec> media = new HashMap<>();
        int now = now();
        for (JsonElement e : arr(root, "accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = newAccount(num(o, "id"), str(o, "phone", null), str(o, "firstName", ""), str(o, "lastName", ""));
            a.username = str(o, "username", null);
            a.password = str(o, "password", null);
            a.passwordHint = str(o, "passwordHint", "");
            a.bio = str(o, "bio", "");
            if (o.has("photo")) {
                Photo p = new Photo();
                p.id = nextPhotoId++;
                p.fileId = media(media, str(o, "photo", null), "profile_photos").id;
                p.date = now - 86400;
                a.photos.add(p);
            }
        }
        for (JsonElement e : arr(root, "contacts")) {
            JsonObject o = e.getAsJsonObject();
            Account owner = need(str(o, "owner", null));
            String phone = normPhone(str(o, "phone", null));
            owner.imported.add(phone);
            Account target = byPhone(phone);
            if (target != null) {
                owner.contacts.put(target.id, new String[]{str(o, "firstName", target.first), str(o, "lastName", "")});
            }
        }
        Map<Long, Group> seedGroups = new HashMap<>();
        for (JsonElement e : arr(root, "groups")) {
            JsonObject o = e.getAsJsonObject();
            String type = str(o, "type", "basic");
            Account creator = need(str(o, "creator", null));
            Group g = newGroup(num(o, "id"), "basic".equals(type), "channel".equals(type), str(o, "title", "Group"), creator.id);
            g.description = str(o, "description", "");
            g.username = str(o, "username", null);
            String link = str(o, "inviteLink", null);
            g.inviteHash = link == null ? null : Server.inviteHash(link);
            g.date = now - 60 * (int) num(o, "createdMinutesAgo", 60 * 24 * 7);
            if (o.has("photo")) {
                g.photoFileId = media(media, str(o, "photo", null), "profile_photos").id;
            }
            g.members.add(creator.id);
            for (JsonElement m : arr(o, "members")) {
                g.members.add(need(m.getAsString()).id);
            }
            for (long id : g.members) {
                addToList(accounts.get(id), g.chatId);
                accounts.get(id).list.get(g.chatId).added = g.date;
            }
            TdApi.MessageContent create = g.basic
                    ? new TdApi.MessageBasicGroupChatCreate(g.title, toLongs(g.members))
                    : new TdApi.MessageSupergroupChatCreate(g.title);
            append(groupConv(g.chatId), creator.id, g.channel, g.date, create);
            seedGroups.put(num(o, "id"), g);
        }
        for (JsonElement e : arr(root, "stickerSets")) {
            JsonObject o = e.getAsJsonObject();
            StickerSetRec s = new StickerSetRec();
            s.id = num(o, "id");
            s.name = str(o, "name", "set" + s.id);
            s.title = str(o, "title", s.name);
            s.official = o.has("official") && o.get("official").getAsBoolean();
            for (JsonElement x : arr(o, "stickers")) {
                JsonObject so = x.getAsJsonObject();
                FileRec f = media(media, str(so, "file", null), "stickers");
                s.stickers.add(newSticker(f, s.id, (int) num(so, "width", 512), (int) num(so, "height", 512), str(so, "emoji", "")));
            }
            if (o.has("thumbnail")) {
                FileRec f = media(media, str(o, "thumbnail", null), "thumbnails");
                TdApi.ThumbnailFormat format = f.name.endsWith(".tgs") ? new TdApi.ThumbnailFormatTgs() : new TdApi.ThumbnailFormatPng();
                s.thumbnail = new TdApi.Thumbnail(format, 100, 100, fileRef(f));
            }
            stickerSets.put(s.id, s);
            if (o.has("trending") && o.get("trending").getAsBoolean()) {
                trending.add(s.id);
            }
            for (JsonElement p : arr(o, "installedBy")) {
                need(p.getAsString()).installedSets.add(s.id);
            }
        }
        List<Msg> seeded = new ArrayList<>();
        List<Conv> seededConv = new ArrayList<>();
        for (JsonElement e : arr(root, "messages")) {
            JsonObject o = e.getAsJsonObject();
            Account from = need(str(o, "from", null));
            Conv conv;
            if (o.has("to")) {
                Account to = need(str(o, "to", null));
                conv = privateConv(from.id, to.id);
                addToList(from, to.id);
                addToList(to, from.id);
            } else {
                Group g = seedGroups.get(num(o, "chat"));
                if (g == null) {
                    throw new IllegalArgumentException("seed message names unknown group " + o.get("chat"));
                }
                conv = groupConv(g.chatId);
            }
            int date = now - 60 * (int) num(o, "minutesAgo", 1);
            TdApi.MessageContent content;
            TdApi.MessageForwardInfo forward = null;
            if (o.has("forwardOf")) {
                int i = (int) num(o, "forwardOf");
                Msg src = seeded.get(i);
                Conv srcConv = seededConv.get(i);
                content = TdUtil.copy(src.content);
                forward = forwardInfo(srcConv, src);
            } else if (o.has("photo")) {
                FileRec f = media(media, str(o, "photo", null), "photos");
                int[] wh = imageSize(readResource(f.resource));
                content = photoContent(f, wh[0], wh[1], str(o, "caption", ""));
            } else if (o.has("voice")) {
                FileRec f = media(media, str(o, "voice", null), "voice");
                content = voiceContent(f, (int) num(o, "duration", 1), null, str(o, "caption", ""));
            } else if (o.has("video")) {
                FileRec f = media(media, str(o, "video", null), "videos");
                content = videoContent(f, (int) num(o, "duration", 1), (int) num(o, "width", 0), (int) num(o, "height", 0), true, str(o, "caption", ""));
            } else if (o.has("videoNote")) {
                FileRec f = media(media, str(o, "videoNote", null), "video_notes");
                content = new TdApi.MessageVideoNote(new TdApi.VideoNote((int) num(o, "duration", 1), new byte[0], (int) num(o, "length", 0),
                        null, null, fileRef(f)), false, false);
            } else if (o.has("animation")) {
                FileRec f = media(media, str(o, "animation", null), "animations");
                content = new TdApi.MessageAnimation(new TdApi.Animation((int) num(o, "duration", 1), (int) num(o, "width", 0), (int) num(o, "height", 0),
                        f.name, mime(f.name), false, null, null, fileRef(f)), text(str(o, "caption", "")), false, false);
            } else if (o.has("audio")) {
                FileRec f = media(media, str(o, "audio", null), "music");
                content = new TdApi.MessageAudio(new TdApi.Audio((int) num(o, "duration", 1), str(o, "title", ""), str(o, "performer", ""),
                        f.name, mime(f.name), null, null, new TdApi.Thumbnail[0], fileRef(f)), text(str(o, "caption", "")));
            } else if (o.has("document")) {
                FileRec f = media(media, str(o, "document", null), "documents");
                TdApi.Thumbnail thumbnail = null;
                if (o.has("thumbnail")) {
                    FileRec t = media(media, str(o, "thumbnail", null), "thumbnails");
                    int[] wh = imageSize(readResource(t.resource));
                    TdApi.ThumbnailFormat format = t.name.endsWith(".png") ? new TdApi.ThumbnailFormatPng() : new TdApi.ThumbnailFormatJpeg();
                    thumbnail = new TdApi.Thumbnail(format, wh[0], wh[1], fileRef(t));
                }
                content = new TdApi.MessageDocument(new TdApi.Document(f.name, mime(f.name), null, thumbnail, fileRef(f)), text(str(o, "caption", "")));
            } else if (o.has("animatedEmoji")) {
                JsonObject so = o.getAsJsonObject("animatedEmoji");
                TdApi.Sticker sticker = TdUtil.copy(stickerSets.get(num(so, "set")).stickers.get((int) num(so, "index")));
                content = new TdApi.MessageAnimatedEmoji(new TdApi.AnimatedEmoji(sticker, sticker.width, sticker.height, 0, null), sticker.emoji);
            } else if (o.has("sticker")) {
                JsonObject so = o.getAsJsonObject("sticker");
                StickerSetRec set = stickerSets.get(num(so, "set"));
                content = new TdApi.MessageSticker(TdUtil.copy(set.stickers.get((int) num(so, "index"))), false);
            } else if (o.has("poll")) {
                JsonObject po = o.getAsJsonObject("poll");
                List<String> options = new ArrayList<>();
                for (JsonElement x : arr(po, "options")) {
                    options.add(x.getAsString());
                }
                content = pollContent(str(po, "question", "?"), options);
            } else {
                content = new TdApi.MessageText(text(str(o, "text", "")), null);
            }
            Msg m = append(conv, from.id, groups.containsKey(conv.groupChatId) && groups.get(conv.groupChatId).channel, date, content);
            m.forward = forward;
            m.mediaAlbumId = num(o, "album");
            if (o.has("replyTo")) {
                m.replyTo = seeded.get((int) num(o, "replyTo")).id;
            }
            if (o.has("reactions")) {
                for (Map.Entry<String, JsonElement> r : o.getAsJsonObject("reactions").entrySet()) {
                    LinkedHashSet<Long> users = new LinkedHashSet<>();
                    for (JsonElement p : r.getValue().getAsJsonArray()) {
                        users.add(need(p.getAsString()).id);
                    }
                    m.reactions.put(r.getKey(), users);
                }
            }
            if (o.has("poll") && o.getAsJsonObject("poll").has("votes")) {
                for (Map.Entry<String, JsonElement> v : o.getAsJsonObject("poll").getAsJsonObject("votes").entrySet()) {
                    JsonArray a = v.getValue().getAsJsonArray();
                    int[] ids = new int[a.size()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = a.get(i).getAsInt();
                    }
                    m.votes.put(need(v.getKey()).id, ids);
                }
            }
            from.readInbox.put(chatIdFor(conv, from.id), Math.max(m.id, from.read(chatIdFor(conv, from.id))));
            for (JsonElement p : arr(o, "readBy")) {
                Account r = need(p.getAsString());
                r.readInbox.put(chatIdFor(conv, r.id), m.id);
            }
            seeded.add(m);
            seededConv.add(conv);
        }
    }

    /** Chat id of a conversation as seen by a user. */
    static long chatIdFor(Conv conv, long viewer) {
        if (conv.groupChatId != 0) {
            return conv.groupChatId;
        }
        return conv.userA == viewer ? conv.userB : conv.userA;
    }

    TdApi.MessageForwardInfo forwardInfo(Conv srcConv, Msg src) {
        if (src.forward != null) {
            return TdUtil.copy(src.forward);
        }
        TdApi.MessageOrigin origin = src.post
                ? new TdApi.MessageOriginChannel(srcConv.groupChatId, src.id, "")
                : new TdApi.MessageOriginUser(src.sender);
        return new TdApi.MessageForwardInfo(origin, src.date, null, "");
    }

    /** MIME type of a seed media file, by its extension. */
    static String mime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "mp4":
                return "video/mp4";
            case "mp3":
                return "audio/mpeg";
            case "pdf":
                return "application/pdf";
            case "jpg":
                return "image/jpeg";
            case "png":
                return "image/png";
            default:
                return "application/octet-stream";
        }
    }

    private FileRec media(Map<String, FileRec> cache, String path, String kind) {
        FileRec f = cache.get(path);
        if (f == null) {
            f = resourceFile(path, kind);
            cache.put(path, f);
        }
        return f;
    }

    private Account need(String phone) {
        Account a = byPhone(phone);
        if (a == null) {
            throw new IllegalArgumentException("seed names unknown account " + phone);
        }
        return a;
    }

    static long[] toLongs(Iterable<Long> ids) {
        List<Long> list = new ArrayList<>();
        for (Long id : ids) {
            list.add(id);
        }
        long[] r = new long[list.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = list.get(i);
        }
        return r;
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    private static long num(JsonObject o, String key) {
        return num(o, key, 0);
    }

    private static long num(JsonObject o, String key, long def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : def;
    }
}
