// Stand-in for TDLib's Java API and the Telegram messaging service (not the real library):
// builds fresh TdApi objects (users, chats, messages, files, groups, sticker sets) as one account on one
// local database (session) sees them.
package org.drinkless.tdlib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class View {
    final World w;
    final World.Account me;
    final Server.Session s; // may be null (a message sent "from another device" in tests)
    final Server.ClientState cs; // may be null

    View(World w, World.Account me, Server.Session s, Server.ClientState cs) {
        this.w = w;
        this.me = me;
        this.s = s;
        this.cs = cs;
    }

    // ---- files --------------------------------------------------------------------------------------

    static TdApi.File file(World w, Server.Session s, int id) {
        World.FileRec r = w.files.get(id);
        if (r == null) {
            TdApi.File f = new TdApi.File();
            f.id = id;
            return f;
        }
        String path = s == null ? null : s.local.get(id);
        boolean done = path != null && new java.io.File(path).isFile();
        TdApi.LocalFile local = new TdApi.LocalFile(done ? path : "", true, done, false, done, 0, done ? r.size : 0, done ? r.size : 0);
        TdApi.RemoteFile remote = new TdApi.RemoteFile(r.remoteId, r.uniqueId, false, true, r.size);
        return new TdApi.File(r.id, r.size, r.size, local, remote);
    }

    TdApi.File file(int id) {
        return file(w, s, id);
    }

    /** Replaces every file reference (a TdApi.File carrying only its id) inside o by this session's view of it. */
    <T> T fill(T o) {
        if (o instanceof TdApi.Object) {
            for (java.lang.reflect.Field f : TdUtil.fields(o.getClass())) {
                try {
                    Object v = f.get(o);
                    if (v instanceof TdApi.File) {
                        f.set(o, file(((TdApi.File) v).id));
                    } else {
                        fill(v);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        } else if (o instanceof Object[]) {
            Object[] a = (Object[]) o;
            for (int i = 0; i < a.length; i++) {
                if (a[i] instanceof TdApi.File) {
                    a[i] = file(((TdApi.File) a[i]).id);
                } else {
                    fill(a[i]);
                }
            }
        }
        return o;
    }

    // ---- users --------------------------------------------------------------------------------------

    String[] names(World.Account u) {
        String[] c = u == me ? null : me.contacts.get(u.id);
        return c != null ? c : new String[]{u.first, u.last};
    }

    TdApi.User user(World.Account u) {
        TdApi.User x = new TdApi.User();
        String[] n = names(u);
        x.id = u.id;
        x.firstName = n[0];
        x.lastName = n[1];
        x.usernames = u.username == null ? null : new TdApi.Usernames(new String[]{u.username}, new String[0], u.username);
        x.phoneNumber = u == me || me.contacts.containsKey(u.id) || u.contacts.containsKey(me.id) ? u.phone : "";
        x.status = u == me ? new TdApi.UserStatusOffline(World.now()) : new TdApi.UserStatusRecently(false);
        if (!u.photos.isEmpty()) {
            World.Photo p = u.photos.get(0);
            x.profilePhoto = new TdApi.ProfilePhoto(p.id, file(p.fileId), file(p.fileId), null, false, false);
        }
        x.accentColorId = (int) (u.id % 7);
        x.profileAccentColorId = -1;
        x.isContact = me.contacts.containsKey(u.id);
        x.isMutualContact = x.isContact && u.contacts.containsKey(me.id);
        x.restrictionReason = "";
        x.haveAccess = true;
        x.type = new TdApi.UserTypeRegular();
        x.languageCode = "";
        return x;
    }

    TdApi.ChatPhoto chatPhoto(World.Photo p) {
        TdApi.PhotoSize small = new TdApi.PhotoSize("a", file(p.fileId), 160, 160, new int[0]);
        TdApi.PhotoSize big = new TdApi.PhotoSize("c", file(p.fileId), 640, 640, new int[0]);
        return new TdApi.ChatPhoto(p.id, p.date, null, new TdApi.PhotoSize[]{small, big});
    }

    TdApi.UserFullInfo userFull(World.Account u) {
        TdApi.UserFullInfo x = new TdApi.UserFullInfo();
        x.photo = u.photos.isEmpty() ? null : chatPhoto(u.photos.get(0));
        x.needPhoneNumberPrivacyException = u != me && !u.contacts.containsKey(me.id);
        x.bio = World.text(u.bio);
        if (u != me) {
            for (World.Group g : w.groups.values()) {
                if (g.members.contains(u.id) && g.members.contains(me.id)) {
                    x.groupInCommonCount++;
                }
            }
        }
        return x;
    }

    // ---- chats --------------------------------------------------------------------------------------

    World.Conv conv(long chatId) {
        return chatId > 0 ? w.privateConv(me.id, chatId) : w.groupConv(chatId);
    }

    boolean visible(World.Msg m) {
        return !m.hiddenFor.contains(me.id);
    }

    World.Msg last(World.Conv conv) {
        for (int i = conv.msgs.size() - 1; i >= 0; i--) {
            if (visible(conv.msgs.get(i))) {
                return conv.msgs.get(i);
            }
        }
        return null;
    }

    long order(long chatId) {
        World.ListEntry e = me.list.get(chatId);
        if (e == null) {
            return 0;
        }
        if (e.pinned) {
            return (1L << 60) + e.pinSeq;
        }
        World.Msg m = last(conv(chatId));
        long activity = Math.max(e.added, m == null ? 0 : m.date);
        return (activity << 20) + (m == null ? 0 : (m.id >> 20) & 0xFFFFF);
    }

    TdApi.ChatPosition[] positions(long chatId) {
        World.ListEntry e = me.list.get(chatId);
        if (e == null) {
            return new TdApi.ChatPosition[0];
        }
        return new TdApi.ChatPosition[]{new TdApi.ChatPosition(new TdApi.ChatListMain(), order(chatId), e.pinned)};
    }

    /** Chat ids of the main chat list, in TDLib order (by position order, then chat id, descending). */
    List<Long> mainList() {
        List<Long> ids = new ArrayList<>(me.list.keySet());
        Collections.sort(ids, (a, b) -> {
            int c = Long.compare(order(b), order(a));
            return c != 0 ? c : Long.compare(b, a);
        });
        return ids;
    }

    int unread(World.Conv conv, long chatId) {
        long read = me.read(chatId);
        int n = 0;
        for (World.Msg m : conv.msgs) {
            if (m.id > read && m.sender != me.id && visible(m)) {
                n++;
            }
        }
        return n;
    }

    long readOutbox(World.Conv conv, long chatId) {
        long best = 0;
        for (long uid : w.participants(conv)) {
            World.Account u = w.accounts.get(uid);
            if (u != null && uid != me.id) {
                best = Math.max(best, u.read(World.chatIdFor(conv, uid)));
            }
        }
        return best;
    }

    static TdApi.ChatNotificationSettings defaultNotificationSettings() {
        return new TdApi.ChatNotificationSettings(true, 0, true, 0, true, true, true, false, true, 0, true, false, true, false, true, false);
    }

    TdApi.ChatPhotoInfo photoInfo(int fileId) {
        return fileId == 0 ? null : new TdApi.ChatPhotoInfo(file(fileId), file(fileId), null, false, false);
    }

    TdApi.Chat chat(long chatId) {
        TdApi.Chat c = new TdApi.Chat();
        c.id = chatId;
        World.Conv conv = conv(chatId);
        if (chatId > 0) {
            World.Account u = w.accounts.get(chatId);
            String[] n = names(u);
            c.type = new TdApi.ChatTypePrivate(u.id);
            c.title = (n[0] + " " + n[1]).trim();
            c.photo = u.photos.isEmpty() ? null : photoInfo(u.photos.get(0).fileId);
            c.permissions = World.permissions(true);
            c.permissions.canChangeInfo = false;
            c.permissions.canInviteUsers = false;
            c.permissions.canCreateTopics = false;
            c.canBeDeletedOnlyForSelf = true;
            c.canBeDeletedForAllUsers = u != me;
        } else {
            World.Group g = w.groups.get(chatId);
            c.type = g.basic ? new TdApi.ChatTypeBasicGroup(g.gid) : new TdApi.ChatTypeSupergroup(g.gid, g.channel);
            c.title = g.title;
            c.photo = photoInfo(g.photoFileId);
            c.permissions = TdUtil.copy(g.permissions);
            c.canBeDeletedOnlyForSelf = g.basic || (!g.channel && g.username == null);
            c.canBeDeletedForAllUsers = g.creator == me.id;
            c.canBeReported = g.creator != me.id;
        }
        World.Msg last = last(conv);
        c.lastMessage = last == null ? null : message(conv, last);
        c.positions = positions(chatId);
        c.chatLists = me.list.containsKey(chatId) ? new TdApi.ChatList[]{new TdApi.ChatListMain()} : new TdApi.ChatList[0];
        c.accentColorId = (int) (Math.abs(chatId) % 7);
        c.profileAccentColorId = -1;
        c.unreadCount = unread(conv, chatId);
        c.lastReadInboxMessageId = me.read(chatId);
        c.lastReadOutboxMessageId = readOutbox(conv, chatId);
        TdApi.ChatNotificationSettings n = me.notif.get(chatId);
        c.notificationSettings = n != null ? TdUtil.copy(n) : defaultNotificationSettings();
        c.availableReactions = new TdApi.ChatAvailableReactionsAll();
        c.themeName = "";
        c.clientData = "";
        return c;
    }

    // ---- messages -----------------------------------------------------------------------------------

    TdApi.Message message(World.Conv conv, World.Msg m) {
        long chatId = World.chatIdFor(conv, me.id);
        World.Group g = w.groups.get(conv.groupChatId);
        TdApi.Message x = new TdApi.Message();
        x.id = m.id;
        x.chatId = chatId;
        x.senderId = m.post ? new TdApi.MessageSenderChat(chatId) : new TdApi.MessageSenderUser(m.sender);
        x.isOutgoing = m.sender == me.id;
        x.canBeForwarded = true;
        x.canBeRepliedInAnotherChat = true;
        x.canBeSaved = true;
        x.canBeDeletedOnlyForSelf = g == null || g.basic;
        x.canBeDeletedForAllUsers = x.isOutgoing || g == null || g.creator == me.id;
        x.isChannelPost = m.post;
        x.date = m.date;
        x.forwardInfo = TdUtil.copy(m.forward);
        x.interactionInfo = interaction(conv, m);
        if (m.replyTo != 0) {
            x.replyTo = new TdApi.MessageReplyToMessage(chatId, m.replyTo, null, null, 0, null);
        }
        x.authorSignature = "";
        x.mediaAlbumId = m.mediaAlbumId;
        x.restrictionReason = "";
        x.content = content(m);
        return x;
    }

    TdApi.MessageContent content(World.Msg m) {
        TdApi.MessageContent c = TdUtil.copy(m.content);
        if (c instanceof TdApi.MessagePoll) {
            TdApi.Poll poll = ((TdApi.MessagePoll) c).poll;
            int[] mine = m.votes.get(me.id);
            boolean show = mine != null || poll.isClosed;
            poll.totalVoterCount = m.votes.size();
            for (int i = 0; i < poll.options.length; i++) {
                int count = 0;
                for (int[] v : m.votes.values()) {
                    for (int id : v) {
                        count += id == i ? 1 : 0;
                    }
                }
                TdApi.PollOption o = poll.options[i];
                o.voterCount = show ? count : 0;
                o.votePercentage = show && !m.votes.isEmpty() ? Math.round(100f * count / m.votes.size()) : 0;
                o.isChosen = false;
                for (int id : mine == null ? new int[0] : mine) {
                    o.isChosen |= id == i;
                }
            }
        }
        return fill(c);
    }

    TdApi.MessageInteractionInfo interaction(World.Conv conv, World.Msg m) {
        List<TdApi.MessageReaction> list = new ArrayList<>();
        for (Map.Entry<String, java.util.LinkedHashSet<Long>> e : m.reactions.entrySet()) {
            Set<Long> users = e.getValue();
            if (users.isEmpty()) {
                continue;
            }
            List<TdApi.MessageSender> recent = new ArrayList<>();
            for (long uid : users) {
                if (recent.size() < 3) {
                    recent.add(new TdApi.MessageSenderUser(uid));
                }
            }
            boolean chosen = users.contains(me.id);
            list.add(new TdApi.MessageReaction(new TdApi.ReactionTypeEmoji(e.getKey()), users.size(), chosen,
                    chosen ? new TdApi.MessageSenderUser(me.id) : null, recent.toArray(new TdApi.MessageSender[0])));
        }
        if (list.isEmpty() && !m.post) {
            return null;
        }
        TdApi.MessageReactions reactions = list.isEmpty() ? null : new TdApi.MessageReactions(list.toArray(new TdApi.MessageReaction[0]), false);
        int views = m.post ? w.participants(conv).size() : 0;
        return new TdApi.MessageInteractionInfo(views, 0, null, reactions);
    }

    // ---- groups -------------------------------------------------------------------------------------

    TdApi.ChatMemberStatus status(World.Group g, long uid) {
        if (uid == g.creator && g.members.contains(uid)) {
            return new TdApi.ChatMemberStatusCreator("", false, true);
        }
        return g.members.contains(uid) ? new TdApi.ChatMemberStatusMember() : new TdApi.ChatMemberStatusLeft();
    }

    TdApi.ChatInviteLink inviteLink(World.Group g) {
        if (g.inviteHash == null || g.creator != me.id) {
            return null; // like TDLib: only for administrators allowed to invite users
        }
        return new TdApi.ChatInviteLink("https://t.me/+" + g.inviteHash, "", g.creator, g.date, 0, 0, 0,
                g.members.size(), 0, false, true, false);
    }

    TdApi.BasicGroup basicGroup(World.Group g) {
        return new TdApi.BasicGroup(g.gid, g.members.size(), status(g, me.id), true, 0);
    }

    TdApi.BasicGroupFullInfo basicGroupFull(World.Group g) {
        TdApi.BasicGroupFullInfo x = new TdApi.BasicGroupFullInfo();
        x.description = g.description;
        x.creatorUserId = g.creator;
        List<TdApi.ChatMember> members = new ArrayList<>();
        for (long uid : g.members) {
            members.add(new TdApi.ChatMember(new TdApi.MessageSenderUser(uid), g.creator, g.date, status(g, uid)));
        }
        x.members = members.toArray(new TdApi.ChatMember[0]);
        x.inviteLink = inviteLink(g);
        return x;
    }

    TdApi.Supergroup supergroup(World.Group g) {
        TdApi.Supergroup x = new TdApi.Supergroup();
        x.id = g.gid;
        x.usernames = g.username == null ? null : new TdApi.Usernames(new String[]{g.username}, new String[0], g.username);
        x.date = g.date;
        x.status = status(g, me.id);
        x.memberCount = g.members.size();
        x.joinToSendMessages = true;
        x.isChannel = g.channel;
        x.restrictionReason = "";
        return x;
    }

    TdApi.SupergroupFullInfo supergroupFull(World.Group g) {
        TdApi.SupergroupFullInfo x = new TdApi.SupergroupFullInfo();
        x.description = g.description;
        x.memberCount = g.members.size();
        x.administratorCount = 1;
        x.canGetMembers = !g.channel || g.creator == me.id;
        x.isAllHistoryAvailable = true;
        x.inviteLink = inviteLink(g);
        return x;
    }

    // ---- stickers -----------------------------------------------------------------------------------

    TdApi.Sticker sticker(int fileId) {
        TdApi.Sticker s = w.stickerByFile.get(fileId);
        return s == null ? null : fill(TdUtil.copy(s));
    }

    TdApi.StickerSetInfo stickerSetInfo(World.StickerSetRec r) {
        List<TdApi.Sticker> covers = new ArrayList<>();
        for (TdApi.Sticker s : r.stickers.subList(0, Math.min(5, r.stickers.size()))) {
            covers.add(fill(TdUtil.copy(s)));
        }
        return new TdApi.StickerSetInfo(r.id, r.title, r.name, fill(TdUtil.copy(r.thumbnail)), false,
                me.installedSets.contains(r.id), false, r.official, new TdApi.StickerTypeRegular(), false, false, true,
                r.stickers.size(), covers.toArray(new TdApi.Sticker[0]));
    }

    TdApi.StickerSet stickerSet(World.StickerSetRec r) {
        TdApi.Sticker[] stickers = new TdApi.Sticker[r.stickers.size()];
        TdApi.Emojis[] emojis = new TdApi.Emojis[stickers.length];
        for (int i = 0; i < stickers.length; i++) {
            stickers[i] = fill(TdUtil.copy(r.stickers.get(i)));
            emojis[i] = new TdApi.Emojis(new String[]{stickers[i].emoji});
        }
        return new TdApi.StickerSet(r.id, r.title, r.name, fill(TdUtil.copy(r.thumbnail)), false,
                me.installedSets.contains(r.id), false, r.official, new TdApi.StickerTypeRegular(), false, false, true,
                stickers, emojis);
    }
}
