// Stand-in for TDLib's Java API and the Telegram messaging service (not the real library):
// the one in-memory service shared by every Client of the process - local sessions (one per database
// directory), the authorization state machine, and the functions the app sends.
package org.drinkless.tdlib;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers each TdApi function from an in-memory World under one lock, whereas TDLib sends requests
 * to Telegram's servers. handle dispatches a request, turns a thrown Fail into a TdApi.Error and
 * queues the answer on the client, then runs the afterResult tasks, so closing updates and
 * background downloads come after the answer. Sessions are keyed by database directory and
 * remember a login only through a marker file holding the phone number, whereas TDLib keeps its
 * own database there.
 */
final class Server {
    private static Server instance;

    static synchronized Server get() {
        if (instance == null) {
            instance = new Server();
        }
        return instance;
    }

    enum Auth { WAIT_PHONE, WAIT_CODE, WAIT_QR, WAIT_PASSWORD, WAIT_REGISTRATION, READY }

    /** A local TDLib database (keyed by database directory): login state and downloaded files. */
    static final class Session {
        final String key;
        String dir;
        String filesDir;
        Auth auth;
        String phoneInput; // exactly as typed
        String phone; // normalised
        String code;
        String qrToken;
        long pendingUser; // account waiting for its 2FA password
        long userId; // logged-in account, 0 if none
        final Map<Integer, String> local = new HashMap<>(); // file id -> local path
        final List<ClientState> clients = new ArrayList<>();

        Session(String key) {
            this.key = key;
        }
    }

    static final class ClientState {
        final Client client;
        Session session;
        boolean closed;
        final Set<Long> knownChats = new HashSet<>();
        final Set<Long> knownUsers = new HashSet<>();
        final Set<Long> knownGroups = new HashSet<>();
        final Set<Long> openChats = new HashSet<>();

        ClientState(Client client) {
            this.client = client;
        }

        boolean ready() {
            return !closed && session != null && session.auth == Auth.READY;
        }
    }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    static final String[] REACTIONS = {"👍", "❤", "🔥", "🥰", "👏", "😁", "🤔", "😢", "🎉", "🤩"};
    static final int PINNED_MAX = 5;
    static final String MARKER = "td_standin_session.txt";
    private static final Pattern USERNAME = Pattern.compile("[a-zA-Z][a-zA-Z0-9_]{3,31}");

    World world = new World();
    private boolean seeded;
    private final List<ClientState> clients = new ArrayList<>();
    private final Map<Client, ClientState> byClient = new IdentityHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new SecureRandom();
    private final List<Runnable> afterResult = new ArrayList<>();
    private int downloadPart; // bytes a download gets per step; 0: downloads complete at once
    private long downloadStepMillis;
    private int nextNotificationId = 1;

    static Fail fail(int code, String message) {
        return new Fail(code, message);
    }

    // ---- hooks (see StandIn) ------------------------------------------------------------------------

    synchronized void reset() {
        for (ClientState cs : clients) {
            cs.closed = true;
        }
        clients.clear();
        sessions.clear();
        codes.clear();
        world = new World();
        seeded = true;
        downloadPart = 0;
    }

    synchronized void setDownloadPace(int partBytes, long stepMillis) {
        downloadPart = partBytes;
        downloadStepMillis = stepMillis;
    }

    synchronized void loadSeed(java.io.InputStream in) {
        seeded = true;
        world.loadSeed(in);
    }

    private void ensureSeeded() {
        if (!seeded) {
            seeded = true;
            if (World.class.getResource(World.RES + "seed.json") != null) {
                world.loadSeed(World.class.getResourceAsStream(World.RES + "seed.json"));
            }
        }
    }

    synchronized String lastCode(String phone) {
        return codes.get(World.normPhone(phone));
    }

    synchronized long userId(String phone) {
        ensureSeeded();
        World.Account a = world.byPhone(phone);
        return a == null ? 0 : a.id;
    }

    synchronized boolean confirmQr(String tokenOrLink, String phone) {
        ensureSeeded();
        String token = tokenOrLink.contains("token=") ? tokenOrLink.substring(tokenOrLink.indexOf("token=") + 6) : tokenOrLink;
        World.Account a = world.byPhone(phone);
        if (a == null) {
            throw new IllegalArgumentException("no account with phone number " + phone);
        }
        for (Session s : sessions.values()) {
            if (s.auth == Auth.WAIT_QR && token.equals(s.qrToken)) {
                s.qrToken = null;
                if (a.password != null) {
                    s.pendingUser = a.id;
                    setAuth(s, Auth.WAIT_PASSWORD);
                } else {
                    login(s, a);
                }
                return true;
            }
        }
        return false;
    }

    synchronized long sendTextAs(String phone, long chatId, String text) {
        ensureSeeded();
        World.Account a = world.byPhone(phone);
        if (a == null) {
            throw new IllegalArgumentException("no account with phone number " + phone);
        }
        View v = new View(world, a, null, null);
        requireChat(v, chatId);
        return send(v, chatId, 0, new TdApi.InputMessageText(World.text(text), null, false)).id;
    }

    // ---- client plumbing ----------------------------------------------------------------------------

    synchronized void register(Client client) {
        ClientState cs = new ClientState(client);
        clients.add(cs);
        byClient.put(client, cs);
        update(cs, new TdApi.UpdateAuthorizationState(new TdApi.AuthorizationStateWaitTdlibParameters()));
    }

    synchronized void handle(Client client, TdApi.Function f, Client.ResultHandler h, Client.ExceptionHandler eh) {
        ensureSeeded();
        ClientState cs = byClient.get(client);
        TdApi.Object result;
        afterResult.clear();
        try {
            result = dispatch(cs, f);
        } catch (Fail e) {
            result = new TdApi.Error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            result = new TdApi.Error(500, "TDLib stand-in failure: " + e);
        }
        if (result instanceof Later) {
            ((Later) result).answer = file -> client.deliverResult(file, h, eh);
        } else {
            client.deliverResult(result, h, eh);
        }
        List<Runnable> after = new ArrayList<>(afterResult);
        afterResult.clear();
        for (Runnable r : after) {
            try {
                r.run();
            } catch (RuntimeException ignored) {
                // a failed background download just stays not downloaded
            }
        }
    }

    private void update(ClientState cs, TdApi.Update u) {
        if (cs != null && !cs.closed) {
            cs.client.deliverUpdate(u);
        }
    }

    private interface Builder {
        TdApi.Update build(View v);
    }

    private List<ClientState> readyClients(long userId) {
        List<ClientState> list = new ArrayList<>();
        for (ClientState cs : clients) {
            if (cs.ready() && cs.session.userId == userId) {
                list.add(cs);
            }
        }
        return list;
    }

    private View view(ClientState cs) {
        return new View(world, world.accounts.get(cs.session.userId), cs.session, cs);
    }

    /** Sends an update, built per client, to every client logged in as the given account. */
    private void toAccount(long userId, Builder b) {
        for (ClientState cs : readyClients(userId)) {
            update(cs, b.build(view(cs)));
        }
    }

    private void ensureUser(View v, long userId) {
        World.Account u = world.accounts.get(userId);
        if (v.cs != null && u != null && v.cs.knownUsers.add(userId)) {
            update(v.cs, new TdApi.UpdateUser(v.user(u)));
        }
    }

    private void ensureGroup(View v, World.Group g) {
        if (v.cs != null && v.cs.knownGroups.add(g.chatId)) {
            update(v.cs, g.basic ? new TdApi.UpdateBasicGroup(v.basicGroup(g)) : new TdApi.UpdateSupergroup(v.supergroup(g)));
        }
    }

    /** Like TDLib: updateNewChat (and the users/groups it names) before a chat id is first exposed. */
    private void ensureChat(View v, long chatId) {
        if (v.cs == null || v.cs.knownChats.contains(chatId)) {
            return;
        }
        if (chatId > 0) {
            ensureUser(v, chatId);
        } else {
            ensureGroup(v, world.groups.get(chatId));
        }
        World.Msg last = v.last(v.conv(chatId));
        if (last != null) {
            ensureUser(v, last.sender);
        }
        v.cs.knownChats.add(chatId);
        update(v.cs, new TdApi.UpdateNewChat(v.chat(chatId)));
    }

    private void userChanged(World.Account u) {
        for (ClientState cs : clients) {
            if (cs.ready() && cs.knownUsers.contains(u.id)) {
                update(cs, new TdApi.UpdateUser(view(cs).user(u)));
            }
        }
    }

    private void groupChanged(World.Group g) {
        for (ClientState cs : clients) {
            if (cs.ready() && cs.knownGroups.contains(g.chatId)) {
                View v = view(cs);
                update(cs, g.basic ? new TdApi.UpdateBasicGroup(v.basicGroup(g)) : new TdApi.UpdateSupergroup(v.supergroup(g)));
            }
        }
    }

    // ---- authorization ------------------------------------------------------------------------------

    private TdApi.AuthorizationState authState(ClientState cs) {
        if (cs.closed) {
            return new TdApi.AuthorizationStateClosed();
        }
        Session s = cs.session;
        if (s == null) {
            return new TdApi.AuthorizationStateWaitTdlibParameters();
        }
        switch (s.auth) {
            case WAIT_PHONE:
                return new TdApi.AuthorizationStateWaitPhoneNumber();
            case WAIT_CODE:
                // The code type is always SMS with length 5 and the timeout always 60, and the
                // code is never sent anywhere: it only sits in the codes map, where lastCode reads
                // it back. In TDLib the type, length and timeout come from the server.
                return new TdApi.AuthorizationStateWaitCode(new TdApi.AuthenticationCodeInfo(s.phoneInput,
                        new TdApi.AuthenticationCodeTypeSms(5), new TdApi.AuthenticationCodeTypeSms(5), 60));
            case WAIT_QR:
                return new TdApi.AuthorizationStateWaitOtherDeviceConfirmation("tg://login?token=" + s.qrToken);
            case WAIT_PASSWORD:
                World.Account a = world.accounts.get(s.pendingUser);
                return new TdApi.AuthorizationStateWaitPassword(a == null ? "" : a.passwordHint, false, false, "");
            case WAIT_REGISTRATION:
                // The terms of service are a fixed text with no minimum age and no popup, unlike
                // TDLib, which passes on the terms the server sends.
                return new TdApi.AuthorizationStateWaitRegistration(new TdApi.TermsOfService(World.text("Stand-in terms of service."), 0, false));
            default:
                return new TdApi.AuthorizationStateReady();
        }
    }

    private void setAuth(Session s, Auth auth) {
        s.auth = auth;
        for (ClientState cs : s.clients) {
            update(cs, new TdApi.UpdateAuthorizationState(authState(cs)));
        }
    }

    private void login(Session s, World.Account a) {
        s.userId = a.id;
        s.pendingUser = 0;
        s.code = null;
        writeMarker(s, a.phone);
        setAuth(s, Auth.READY);
        for (ClientState cs : s.clients) {
            greet(cs);
        }
    }

    /** First updates of a client that has just become ready. */
    private void greet(ClientState cs) {
        View v = view(cs);
        ensureUser(v, v.me.id);
        update(cs, new TdApi.UpdateOption("my_id", new TdApi.OptionValueInteger(v.me.id)));
    }

    private String code() {
        return String.format(Locale.ROOT, "%05d", random.nextInt(100000));
    }

    private void writeMarker(Session s, String phone) {
        if (s.dir != null && !s.dir.isEmpty()) {
            try {
                World.write(new java.io.File(s.dir, MARKER), phone.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the session is still remembered in memory
            }
        }
    }

    private void deleteMarker(Session s) {
        if (s.dir != null && !s.dir.isEmpty()) {
            new java.io.File(s.dir, MARKER).delete();
        }
    }

    private void closeClients(Session s, boolean wipe, boolean loggingOut) {
        List<ClientState> list = s == null ? new ArrayList<ClientState>() : new ArrayList<>(s.clients);
        for (ClientState cs : list) {
            if (loggingOut) {
                update(cs, new TdApi.UpdateAuthorizationState(new TdApi.AuthorizationStateLoggingOut()));
            }
        }
        if (s != null) {
            s.clients.clear();
            if (wipe) {
                deleteMarker(s);
                for (String path : s.local.values()) {
                    if (s.filesDir != null && path.startsWith(s.filesDir)) {
                        new java.io.File(path).delete();
                    }
                }
                sessions.remove(s.key);
            } else {
                s.auth = null;
            }
        }
        afterResult.add(() -> {
            for (ClientState cs : list) {
                update(cs, new TdApi.UpdateAuthorizationState(new TdApi.AuthorizationStateClosing()));
                update(cs, new TdApi.UpdateAuthorizationState(new TdApi.AuthorizationStateClosed()));
                cs.closed = true;
            }
        });
    }

    private TdApi.Object setTdlibParameters(ClientState cs, TdApi.SetTdlibParameters f) {
        if (cs.session != null) {
            throw fail(400, "Unexpected setTdlibParameters");
        }
        String dir = f.databaseDirectory == null ? "" : f.databaseDirectory;
        String filesDir = f.filesDirectory != null && !f.filesDirectory.isEmpty() ? f.filesDirectory
                : !dir.isEmpty() ? dir : new java.io.File(System.getProperty("java.io.tmpdir"), "tdlib-standin-files").getPath();
        String key = new java.io.File(dir.isEmpty() ? "." : dir).getAbsolutePath();
        Session s = sessions.get(key);
        if (s == null) {
            s = new Session(key);
            s.dir = dir;
            sessions.put(key, s);
            // A login survives a restart only if the marker file in the database directory names
            // the phone of a seeded account; otherwise the session starts at WAIT_PHONE. TDLib
            // instead restores authorization from its database files.
            java.io.File marker = new java.io.File(dir, MARKER);
            if (!dir.isEmpty() && marker.isFile()) {
                try {
                    World.Account a = world.byPhone(new String(World.readFile(marker), StandardCharsets.UTF_8));
                    s.userId = a == null ? 0 : a.id;
                } catch (IOException ignored) {
                    // no remembered login
                }
            }
        }
        s.filesDir = filesDir;
        if (s.auth == null) {
            s.auth = s.userId != 0 ? Auth.READY : Auth.WAIT_PHONE;
        }
        cs.session = s;
        s.clients.add(cs);
        update(cs, new TdApi.UpdateAuthorizationState(authState(cs)));
        // The connection state is reported as ready at once, and no other connection state is ever
        // sent here, unlike TDLib, which also reports its connecting phases.
        update(cs, new TdApi.UpdateConnectionState(new TdApi.ConnectionStateReady()));
        if (s.auth == Auth.READY) {
            greet(cs);
        }
        return new TdApi.Ok();
    }

    private void expect(Session s, String function, Auth... states) {
        for (Auth a : states) {
            if (s.auth == a) {
                return;
            }
        }
        throw fail(400, "Call to " + function + " unexpected");
    }

    private TdApi.Object auth(ClientState cs, TdApi.Function f) {
        Session s = cs.session;
        switch (f.getConstructor()) {
            case TdApi.SetAuthenticationPhoneNumber.CONSTRUCTOR: {
                expect(s, "setAuthenticationPhoneNumber", Auth.WAIT_PHONE, Auth.WAIT_CODE, Auth.WAIT_PASSWORD, Auth.WAIT_REGISTRATION);
                String input = ((TdApi.SetAuthenticationPhoneNumber) f).phoneNumber;
                if (input == null || input.trim().isEmpty()) {
                    throw fail(400, "Phone number must be non-empty");
                }
                String phone = World.normPhone(input);
                if (phone.length() < 5 || phone.length() > 15) {
                    throw fail(400, "PHONE_NUMBER_INVALID");
                }
                s.phoneInput = input;
                s.phone = phone;
                s.code = code();
                codes.put(phone, s.code);
                setAuth(s, Auth.WAIT_CODE);
                return new TdApi.Ok();
            }
            case TdApi.ResendAuthenticationCode.CONSTRUCTOR:
                expect(s, "resendAuthenticationCode", Auth.WAIT_CODE);
                s.code = code();
                codes.put(s.phone, s.code);
                setAuth(s, Auth.WAIT_CODE);
                return new TdApi.Ok();
            case TdApi.CheckAuthenticationCode.CONSTRUCTOR: {
                expect(s, "checkAuthenticationCode", Auth.WAIT_CODE);
                if (!s.code.equals(((TdApi.CheckAuthenticationCode) f).code)) {
                    throw fail(400, "PHONE_CODE_INVALID");
                }
                World.Account a = world.byPhone(s.phone);
                if (a == null) {
                    setAuth(s, Auth.WAIT_REGISTRATION);
                } else if (a.password != null) {
                    s.pendingUser = a.id;
                    setAuth(s, Auth.WAIT_PASSWORD);
                } else {
                    login(s, a);
                }
                return new TdApi.Ok();
            }
            case TdApi.CheckAuthenticationPassword.CONSTRUCTOR: {
                expect(s, "checkAuthenticationPassword", Auth.WAIT_PASSWORD);
                World.Account a = world.accounts.get(s.pendingUser);
                if (a == null || !a.password.equals(((TdApi.CheckAuthenticationPassword) f).password)) {
                    throw fail(400, "PASSWORD_HASH_INVALID");
                }
                login(s, a);
                return new TdApi.Ok();
            }
            case TdApi.RegisterUser.CONSTRUCTOR: {
                expect(s, "registerUser", Auth.WAIT_REGISTRATION);
                TdApi.RegisterUser r = (TdApi.RegisterUser) f;
                String first = r.firstName == null ? "" : r.firstName.trim();
                if (first.isEmpty() || first.length() > 64) {
                    throw fail(400, "FIRSTNAME_INVALID");
                }
                World.Account a = world.newAccount(0, s.phone, first, r.lastName == null ? "" : r.lastName.trim());
                login(s, a);
                contactRegistered(a, r.disableNotification);
                return new TdApi.Ok();
            }
            case TdApi.RequestQrCodeAuthentication.CONSTRUCTOR: {
                expect(s, "requestQrCodeAuthentication", Auth.WAIT_PHONE, Auth.WAIT_CODE, Auth.WAIT_PASSWORD, Auth.WAIT_REGISTRATION, Auth.WAIT_QR);
                byte[] token = new byte[32];
                random.nextBytes(token);
                StringBuilder hex = new StringBuilder();
                for (byte b : token) {
                    hex.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
                }
                s.qrToken = hex.toString();
                setAuth(s, Auth.WAIT_QR);
                return new TdApi.Ok();
            }
            default:
                throw fail(401, "Unauthorized");
        }
    }

    /** A newly registered account becomes a contact of those who imported its number. */
    private void contactRegistered(World.Account a, boolean silent) {
        for (World.Account other : new ArrayList<>(world.accounts.values())) {
            if (other != a && other.imported.contains(a.phone)) {
                other.contacts.put(a.id, new String[]{a.first, a.last});
                if (!silent) {
                    World.Conv conv = world.privateConv(a.id, other.id);
                    World.Msg m = world.append(conv, a.id, false, World.now(), new TdApi.MessageContactRegistered());
                    world.addToList(other, a.id);
                    broadcast(conv, m, a.id);
                }
            }
        }
    }

    // ---- dispatch -----------------------------------------------------------------------------------

    private TdApi.Object dispatch(ClientState cs, TdApi.Function f) {
        if (f == null) {
            throw fail(400, "Request is empty");
        }
        if (cs == null || cs.closed) {
            if (f instanceof TdApi.GetAuthorizationState) {
                return new TdApi.AuthorizationStateClosed();
            }
            throw fail(500, "Request aborted");
        }
        switch (f.getConstructor()) {
            case TdApi.GetAuthorizationState.CONSTRUCTOR:
                return authState(cs);
            case TdApi.SetTdlibParameters.CONSTRUCTOR:
                return setTdlibParameters(cs, (TdApi.SetTdlibParameters) f);
            case TdApi.GetOption.CONSTRUCTOR:
                return option(cs, ((TdApi.GetOption) f).name);
            case TdApi.GetInternalLinkType.CONSTRUCTOR:
                return linkType(((TdApi.GetInternalLinkType) f).link);
            case TdApi.Close.CONSTRUCTOR:
                closeClients(cs.session, false, false);
                closeAlone(cs);
                return new TdApi.Ok();
            case TdApi.Destroy.CONSTRUCTOR:
                closeClients(cs.session, true, false);
                closeAlone(cs);
                return new TdApi.Ok();
            default:
                break;
        }
        if (cs.session == null) {
            throw fail(400, "Initialization parameters are needed: call setTdlibParameters first");
        }
        switch (f.getConstructor()) {
            case TdApi.LogOut.CONSTRUCTOR:
                closeClients(cs.session, true, true);
                return new TdApi.Ok();
            case TdApi.ProcessPushNotification.CONSTRUCTOR:
                // The payload is only checked to be a JSON object and is then ignored, while TDLib
                // processes the notification and may send updates because of it.
                parsePayload(((TdApi.ProcessPushNotification) f).payload);
                return new TdApi.Ok();
            case TdApi.GetPushReceiverId.CONSTRUCTOR:
                parsePayload(((TdApi.GetPushReceiverId) f).payload);
                // The receiver id comes from the session's user id by fixed arithmetic and ignores
                // the payload; for user 5 it is 5 * 1000003 + 17 = 5000032, and before login it is
                // 17. TDLib derives the receiver id from the payload itself.
                return new TdApi.PushReceiverId(cs.session.userId * 1000003L + 17);
            default:
                break;
        }
        if (cs.session.auth != Auth.READY) {
            return auth(cs, f);
        }
        return functions(view(cs), f);
    }

    /** Closes a client that has no session yet (before setTdlibParameters). */
    private void closeAlone(ClientState cs) {
        if (cs.session == null) {
            afterResult.add(() -> {
                update(cs, new TdApi.UpdateAuthorizationState(new TdApi.AuthorizationStateClosing()));
                update(cs, new TdApi.UpdateAuthorizationState(new TdApi.AuthorizationStateClosed()));
                cs.closed = true;
            });
        }
    }

    private static void parsePayload(String payload) {
        try {
            if (payload == null || !JsonParser.parseString(payload).isJsonObject()) {
                throw fail(400, "Failed to parse payload as JSON object");
            }
        } catch (RuntimeException e) {
            if (e instanceof Fail) {
                throw e;
            }
            throw fail(400, "Failed to parse payload as JSON object");
        }
    }

    private TdApi.Object option(ClientState cs, String name) {
        if ("version".equals(name)) {
            // The version is a fixed string here, not the version of any real library build.
            return new TdApi.OptionValueString("1.8.27");
        }
        if ("my_id".equals(name) && cs.ready()) {
            return new TdApi.OptionValueInteger(cs.session.userId);
        }
        if ("notification_group_size_max".equals(name)) {
            return new TdApi.OptionValueInteger(10);
        }
        if ("pinned_chat_count_max".equals(name)) {
            return new TdApi.OptionValueInteger(PINNED_MAX);
        }
        // Only the four names above give a value; any other option, including ones TDLib always
        // sets, gives OptionValueEmpty in this stub.
        return new TdApi.OptionValueEmpty();
    }

    private TdApi.Object functions(View v, TdApi.Function f) {
        World.Account me = v.me;
        switch (f.getConstructor()) {
            case TdApi.SetAuthenticationPhoneNumber.CONSTRUCTOR:
            case TdApi.ResendAuthenticationCode.CONSTRUCTOR:
            case TdApi.CheckAuthenticationCode.CONSTRUCTOR:
            case TdApi.CheckAuthenticationPassword.CONSTRUCTOR:
            case TdApi.RegisterUser.CONSTRUCTOR:
            case TdApi.RequestQrCodeAuthentication.CONSTRUCTOR:
                throw fail(400, "Call to " + f.getClass().getSimpleName() + " unexpected");
            case TdApi.GetMe.CONSTRUCTOR:
                v.cs.knownUsers.add(me.id);
                return v.user(me);
            case TdApi.GetUser.CONSTRUCTOR: {
                World.Account u = account(((TdApi.GetUser) f).userId);
                v.cs.knownUsers.add(u.id);
                return v.user(u);
            }
            case TdApi.GetUserFullInfo.CONSTRUCTOR:
                return v.userFull(account(((TdApi.GetUserFullInfo) f).userId));
            case TdApi.GetUserProfilePhotos.CONSTRUCTOR: {
                TdApi.GetUserProfilePhotos g = (TdApi.GetUserProfilePhotos) f;
                World.Account u = account(g.userId);
                checkRange(g.offset, g.limit);
                List<TdApi.ChatPhoto> photos = new ArrayList<>();
                for (int i = g.offset; i < u.photos.size() && photos.size() < g.limit; i++) {
                    photos.add(v.chatPhoto(u.photos.get(i)));
                }
                return new TdApi.ChatPhotos(u.photos.size(), photos.toArray(new TdApi.ChatPhoto[0]));
            }
            case TdApi.SetProfilePhoto.CONSTRUCTOR: {
                TdApi.InputChatPhoto p = ((TdApi.SetProfilePhoto) f).photo;
                // Only static photos are accepted here; TDLib also accepts animated, sticker-based
                // and previously used profile photos.
                if (!(p instanceof TdApi.InputChatPhotoStatic)) {
                    throw fail(400, "Photo must be a static photo");
                }
                World.FileRec file = inputFile(v, ((TdApi.InputChatPhotoStatic) p).photo, "profile_photos");
                World.Photo photo = new World.Photo();
                photo.id = world.nextPhotoId++;
                photo.fileId = file.id;
                photo.date = World.now();
                me.photos.add(0, photo);
                userChanged(me);
                return new TdApi.Ok();
            }
            case TdApi.DeleteProfilePhoto.CONSTRUCTOR: {
                long id = ((TdApi.DeleteProfilePhoto) f).profilePhotoId;
                World.Photo found = null;
                for (World.Photo p : me.photos) {
                    found = p.id == id ? p : found;
                }
                if (found == null) {
                    throw fail(400, "Profile photo not found");
                }
                me.photos.remove(found);
                userChanged(me);
                return new TdApi.Ok();
            }
            case TdApi.SetName.CONSTRUCTOR: {
                TdApi.SetName n = (TdApi.SetName) f;
                String first = n.firstName == null ? "" : n.firstName.trim();
                if (first.isEmpty() || first.length() > 64) {
                    throw fail(400, "FIRSTNAME_INVALID");
                }
                me.first = first;
                me.last = n.lastName == null ? "" : n.lastName.trim();
                userChanged(me);
                return new TdApi.Ok();
            }
            case TdApi.CheckChatUsername.CONSTRUCTOR: {
                TdApi.CheckChatUsername c = (TdApi.CheckChatUsername) f;
                if (!validUsername(c.username)) {
                    return new TdApi.CheckChatUsernameResultUsernameInvalid();
                }
                long owner = world.usernameOwner(c.username);
                long self = c.chatId == 0 ? me.id : c.chatId;
                return owner != 0 && owner != self ? new TdApi.CheckChatUsernameResultUsernameOccupied() : new TdApi.CheckChatUsernameResultOk();
            }
            case TdApi.SetUsername.CONSTRUCTOR: {
                String name = ((TdApi.SetUsername) f).username;
                if (name == null || name.isEmpty()) {
                    me.username = null;
                } else if (!validUsername(name)) {
                    throw fail(400, "USERNAME_INVALID");
                } else if (world.usernameOwner(name) != 0 && world.usernameOwner(name) != me.id) {
                    throw fail(400, "USERNAME_OCCUPIED");
                } else {
                    me.username = name;
                }
                userChanged(me);
                return new TdApi.Ok();
            }
            case TdApi.GetChat.CONSTRUCTOR: {
                long chatId = ((TdApi.GetChat) f).chatId;
                requireChat(v, chatId);
                ensureChat(v, chatId);
                return v.chat(chatId);
            }
            case TdApi.GetChats.CONSTRUCTOR: {
                TdApi.GetChats g = (TdApi.GetChats) f;
                if (g.limit <= 0) {
                    throw fail(400, "Parameter limit must be positive");
                }
                // Any list other than the main one, such as the archive or a folder, is always
                // empty here, while TDLib returns the chats in those lists.
                List<Long> ids = g.chatList == null || g.chatList instanceof TdApi.ChatListMain ? v.mainList() : new ArrayList<Long>();
                List<Long> page = ids.subList(0, Math.min(g.limit, ids.size()));
                for (long id : page) {
                    ensureChat(v, id);
                }
                return new TdApi.Chats(ids.size(), World.toLongs(page));
            }
            case TdApi.LoadChats.CONSTRUCTOR: {
                TdApi.LoadChats l = (TdApi.LoadChats) f;
                if (l.limit <= 0) {
                    throw fail(400, "Parameter limit must be positive");
                }
                int n = 0;
                for (long id : l.chatList == null || l.chatList instanceof TdApi.ChatListMain ? v.mainList() : new ArrayList<Long>()) {
                    if (n < l.limit && !v.cs.knownChats.contains(id)) {
                        ensureChat(v, id);
                        n++;
                    }
                }
                if (n == 0) {
                    throw fail(404, "Not Found");
                }
                return new TdApi.Ok();
            }
            case TdApi.SearchPublicChat.CONSTRUCTOR: {
                String name = ((TdApi.SearchPublicChat) f).username;
                name = name == null ? "" : name.trim().replaceFirst("^(https?://)?(t\\.me|telegram\\.me)/", "").replaceFirst("^@", "");
                long owner = world.usernameOwner(name);
                if (owner == 0) {
                    throw fail(400, "USERNAME_NOT_OCCUPIED");
                }
                ensureChat(v, owner);
                return v.chat(owner);
            }
            case TdApi.SearchPublicChats.CONSTRUCTOR:
                return searchPublicChats(v, ((TdApi.SearchPublicChats) f).query);
            case TdApi.JoinChat.CONSTRUCTOR: {
                long chatId = ((TdApi.JoinChat) f).chatId;
                World.Group g = group(chatId);
                if (g.members.contains(me.id)) {
                    return new TdApi.Ok();
                }
                if (g.basic || g.username == null) {
                    throw fail(400, g.basic ? "Can't join basic group chats without an invite link" : "CHANNEL_PRIVATE");
                }
                join(v, g, false);
                return new TdApi.Ok();
            }
            case TdApi.JoinChatByInviteLink.CONSTRUCTOR: {
                World.Group g = byInvite(((TdApi.JoinChatByInviteLink) f).inviteLink);
                if (!g.members.contains(me.id)) {
                    join(v, g, true);
                }
                ensureChat(v, g.chatId);
                return v.chat(g.chatId);
            }
            case TdApi.LeaveChat.CONSTRUCTOR: {
                long chatId = ((TdApi.LeaveChat) f).chatId;
                World.Group g = group(chatId);
                if (!g.members.remove(me.id)) {
                    throw fail(400, "USER_NOT_PARTICIPANT");
                }
                removeFromList(me, chatId);
                groupChanged(g);
                return new TdApi.Ok();
            }
            case TdApi.DeleteChatHistory.CONSTRUCTOR: {
                TdApi.DeleteChatHistory d = (TdApi.DeleteChatHistory) f;
                requireChat(v, d.chatId);
                World.Conv conv = v.conv(d.chatId);
                List<Long> ids = new ArrayList<>();
                for (World.Msg m : conv.msgs) {
                    ids.add(m.id);
                }
                deleteMessages(v, d.chatId, ids, d.revoke && d.chatId > 0);
                if (d.removeFromChatList) {
                    removeFromList(me, d.chatId);
                }
                return new TdApi.Ok();
            }
            case TdApi.ToggleChatIsPinned.CONSTRUCTOR: {
                TdApi.ToggleChatIsPinned t = (TdApi.ToggleChatIsPinned) f;
                World.ListEntry e = me.list.get(t.chatId);
                if (e == null || !(t.chatList == null || t.chatList instanceof TdApi.ChatListMain)) {
                    throw fail(400, "Chat is not in the chat list");
                }
                int pinned = 0;
                for (World.ListEntry x : me.list.values()) {
                    pinned += x.pinned ? 1 : 0;
                }
                if (t.isPinned && !e.pinned && pinned >= PINNED_MAX) {
                    throw fail(400, "The maximum number of pinned chats exceeded");
                }
                e.pinned = t.isPinned;
                e.pinSeq = ++world.pinSeq;
                positionChanged(me, t.chatId);
                return new TdApi.Ok();
            }
            case TdApi.CreatePrivateChat.CONSTRUCTOR: {
                World.Account u = account(((TdApi.CreatePrivateChat) f).userId);
                ensureChat(v, u.id);
                return v.chat(u.id);
            }
            case TdApi.CreateNewBasicGroupChat.CONSTRUCTOR: {
                TdApi.CreateNewBasicGroupChat c = (TdApi.CreateNewBasicGroupChat) f;
                String title = c.title == null ? "" : c.title.trim();
                if (title.isEmpty()) {
                    throw fail(400, "Title must be non-empty");
                }
                for (long id : c.userIds == null ? new long[0] : c.userIds) {
                    account(id);
                }
                World.Group g = world.newGroup(0, true, false, title, me.id);
                g.members.add(me.id);
                for (long id : c.userIds == null ? new long[0] : c.userIds) {
                    g.members.add(id);
                }
                for (long id : g.members) {
                    world.addToList(world.accounts.get(id), g.chatId);
                }
                World.Conv conv = world.groupConv(g.chatId);
                broadcast(conv, world.append(conv, me.id, false, World.now(), new TdApi.MessageBasicGroupChatCreate(title, World.toLongs(g.members))), me.id);
                ensureChat(v, g.chatId);
                return v.chat(g.chatId);
            }
            case TdApi.SetChatPermissions.CONSTRUCTOR: {
                TdApi.SetChatPermissions p = (TdApi.SetChatPermissions) f;
                World.Group g = group(p.chatId);
                if (g.creator != me.id || g.channel) {
                    throw fail(400, "Not enough rights to change chat permissions");
                }
                if (p.permissions == null) {
                    throw fail(400, "New permissions must be non-empty");
                }
                g.permissions = TdUtil.copy(p.permissions);
                for (long uid : g.members) {
                    toAccount(uid, x -> new TdApi.UpdateChatPermissions(g.chatId, TdUtil.copy(g.permissions)));
                }
                return new TdApi.Ok();
            }
            case TdApi.SetChatNotificationSettings.CONSTRUCTOR: {
                TdApi.SetChatNotificationSettings s = (TdApi.SetChatNotificationSettings) f;
                requireChat(v, s.chatId);
                if (s.notificationSettings == null) {
                    throw fail(400, "New notification settings must be non-empty");
                }
                if (s.chatId == me.id) {
                    throw fail(400, "Notification settings of the Saved Messages chat can't be changed");
                }
                me.notif.put(s.chatId, TdUtil.copy(s.notificationSettings));
                toAccount(me.id, x -> new TdApi.UpdateChatNotificationSettings(s.chatId, TdUtil.copy(s.notificationSettings)));
                return new TdApi.Ok();
            }
            case TdApi.GetBasicGroup.CONSTRUCTOR:
                return v.basicGroup(basicGroup(((TdApi.GetBasicGroup) f).basicGroupId));
            case TdApi.GetBasicGroupFullInfo.CONSTRUCTOR:
                return v.basicGroupFull(basicGroup(((TdApi.GetBasicGroupFullInfo) f).basicGroupId));
            case TdApi.GetSupergroup.CONSTRUCTOR:
                return v.supergroup(supergroup(((TdApi.GetSupergroup) f).supergroupId));
            case TdApi.GetSupergroupFullInfo.CONSTRUCTOR:
                return v.supergroupFull(supergroup(((TdApi.GetSupergroupFullInfo) f).supergroupId));
            case TdApi.GetMessage.CONSTRUCTOR: {
                TdApi.GetMessage g = (TdApi.GetMessage) f;
                World.Conv conv = convOf(v, g.chatId);
                World.Msg m = message(v, conv, g.messageId);
                ensureUser(v, m.sender);
                return v.message(conv, m);
            }
            case TdApi.GetMessageThread.CONSTRUCTOR: {
                TdApi.GetMessageThread g = (TdApi.GetMessageThread) f;
                message(v, convOf(v, g.chatId), g.messageId);
                // This always fails once the message is found, so no message has a thread in this
                // stub; TDLib returns thread info for messages that have one, such as channel
                // posts with comments.
                throw fail(400, "Message has no thread");
            }
            case TdApi.GetChatHistory.CONSTRUCTOR:
                return history(v, (TdApi.GetChatHistory) f);
            case TdApi.DeleteMessages.CONSTRUCTOR: {
                TdApi.DeleteMessages d = (TdApi.DeleteMessages) f;
                requireChat(v, d.chatId);
                List<Long> ids = new ArrayList<>();
                for (long id : d.messageIds == null ? new long[0] : d.messageIds) {
                    ids.add(id);
                }
                deleteMessages(v, d.chatId, ids, d.revoke);
                return new TdApi.Ok();
            }
            case TdApi.SendMessage.CONSTRUCTOR: {
                TdApi.SendMessage s = (TdApi.SendMessage) f;
                requireChat(v, s.chatId);
                long replyTo = 0;
                if (s.replyTo instanceof TdApi.InputMessageReplyToMessage) {
                    TdApi.InputMessageReplyToMessage r = (TdApi.InputMessageReplyToMessage) s.replyTo;
                    if (r.messageId != 0 && (r.chatId == 0 || r.chatId == s.chatId)) {
                        replyTo = r.messageId;
                    }
                }
                World.Msg m = send(v, s.chatId, replyTo, s.inputMessageContent);
                return v.message(v.conv(s.chatId), m);
            }
            case TdApi.OpenChat.CONSTRUCTOR:
                requireChat(v, ((TdApi.OpenChat) f).chatId);
                v.cs.openChats.add(((TdApi.OpenChat) f).chatId);
                return new TdApi.Ok();
            case TdApi.CloseChat.CONSTRUCTOR:
                requireChat(v, ((TdApi.CloseChat) f).chatId);
                v.cs.openChats.remove(((TdApi.CloseChat) f).chatId);
                return new TdApi.Ok();
            case TdApi.ViewMessages.CONSTRUCTOR:
                viewMessages(v, (TdApi.ViewMessages) f);
                return new TdApi.Ok();
            case TdApi.GetMessageAvailableReactions.CONSTRUCTOR: {
                TdApi.GetMessageAvailableReactions g = (TdApi.GetMessageAvailableReactions) f;
                message(v, convOf(v, g.chatId), g.messageId);
                List<TdApi.AvailableReaction> top = new ArrayList<>();
                for (String e : REACTIONS) {
                    top.add(new TdApi.AvailableReaction(new TdApi.ReactionTypeEmoji(e), false));
                }
                List<TdApi.AvailableReaction> recent = new ArrayList<>();
                for (String e : me.recentReactions) {
                    recent.add(new TdApi.AvailableReaction(new TdApi.ReactionTypeEmoji(e), false));
                }
                // Only the fixed emoji of REACTIONS are offered and accepted, the popular list is
                // always empty and custom emoji are never allowed, unlike TDLib, where the chat
                // and server settings decide this.
                return new TdApi.AvailableReactions(top.toArray(new TdApi.AvailableReaction[0]),
                        recent.toArray(new TdApi.AvailableReaction[0]), new TdApi.AvailableReaction[0], false, false);
            }
            case TdApi.AddMessageReaction.CONSTRUCTOR: {
                TdApi.AddMessageReaction a = (TdApi.AddMessageReaction) f;
                World.Conv conv = convOf(v, a.chatId);
                World.Msg m = message(v, conv, a.messageId);
                String emoji = a.reactionType instanceof TdApi.ReactionTypeEmoji ? ((TdApi.ReactionTypeEmoji) a.reactionType).emoji : null;
                if (emoji == null || !java.util.Arrays.asList(REACTIONS).contains(emoji)) {
                    throw fail(400, "REACTION_INVALID");
                }
                for (Set<Long> users : m.reactions.values()) {
                    users.remove(me.id); // one reaction per user without Telegram Premium
                }
                if (!m.reactions.containsKey(emoji)) {
                    m.reactions.put(emoji, new LinkedHashSet<Long>());
                }
                m.reactions.get(emoji).add(me.id);
                if (a.updateRecentReactions) {
                    me.recentReactions.remove(emoji);
                    me.recentReactions.addFirst(emoji);
                }
                interactionChanged(conv, m);
                return new TdApi.Ok();
            }
            case TdApi.RemoveMessageReaction.CONSTRUCTOR: {
                TdApi.RemoveMessageReaction r = (TdApi.RemoveMessageReaction) f;
                World.Conv conv = convOf(v, r.chatId);
                World.Msg m = message(v, conv, r.messageId);
                String emoji = r.reactionType instanceof TdApi.ReactionTypeEmoji ? ((TdApi.ReactionTypeEmoji) r.reactionType).emoji : null;
                Set<Long> users = m.reactions.get(emoji);
                if (users != null && users.remove(me.id)) {
                    if (users.isEmpty()) {
                        m.reactions.remove(emoji);
                    }
                    interactionChanged(conv, m);
                }
                return new TdApi.Ok();
            }
            case TdApi.SetPollAnswer.CONSTRUCTOR:
                setPollAnswer(v, (TdApi.SetPollAnswer) f);
                return new TdApi.Ok();
            case TdApi.CheckChatInviteLink.CONSTRUCTOR:
                return inviteInfo(v, byInvite(((TdApi.CheckChatInviteLink) f).inviteLink));
            case TdApi.ImportContacts.CONSTRUCTOR:
                return importContacts(v, ((TdApi.ImportContacts) f).contacts);
            case TdApi.GetContacts.CONSTRUCTOR: {
                List<Long> ids = new ArrayList<>(me.contacts.keySet());
                Collections.sort(ids, (a, b) -> v.chat(a).title.compareToIgnoreCase(v.chat(b).title));
                for (long id : ids) {
                    ensureUser(v, id);
                }
                return new TdApi.Users(ids.size(), World.toLongs(ids));
            }
            case TdApi.AddContact.CONSTRUCTOR: {
                TdApi.Contact c = ((TdApi.AddContact) f).contact;
                if (c == null) {
                    throw fail(400, "Contact must be non-empty");
                }
                World.Account u = account(c.userId);
                String first = c.firstName == null || c.firstName.trim().isEmpty() ? u.first : c.firstName.trim();
                me.contacts.put(u.id, new String[]{first, c.lastName == null ? "" : c.lastName.trim()});
                if (c.phoneNumber != null && !World.normPhone(c.phoneNumber).isEmpty()) {
                    me.imported.add(World.normPhone(c.phoneNumber));
                }
                contactChanged(me, u);
                return new TdApi.Ok();
            }
            case TdApi.RemoveContacts.CONSTRUCTOR:
                for (long id : ((TdApi.RemoveContacts) f).userIds == null ? new long[0] : ((TdApi.RemoveContacts) f).userIds) {
                    if (me.contacts.remove(id) != null) {
                        contactChanged(me, world.accounts.get(id));
                    }
                }
                return new TdApi.Ok();
            case TdApi.GetImportedContactCount.CONSTRUCTOR:
                return new TdApi.Count(me.imported.size());
            case TdApi.GetRemoteFile.CONSTRUCTOR: {
                World.FileRec r = world.filesByRemote.get(((TdApi.GetRemoteFile) f).remoteFileId);
                if (r == null) {
                    throw fail(400, "Wrong remote file identifier specified: can't unserialize it");
                }
                return v.file(r.id);
            }
            case TdApi.DownloadFile.CONSTRUCTOR:
                return download(v, (TdApi.DownloadFile) f);
            case TdApi.CancelDownloadFile.CONSTRUCTOR:
                fileRec(((TdApi.CancelDownloadFile) f).fileId);
                // Only the file id is checked; nothing is cancelled, and a download already
                // running in fetchInParts goes on to completion, while TDLib stops the download.
                return new TdApi.Ok();
            case TdApi.GetRecentStickers.CONSTRUCTOR: {
                List<TdApi.Sticker> list = new ArrayList<>();
                // Recently attached stickers are always an empty list here; TDLib returns them.
                if (!((TdApi.GetRecentStickers) f).isAttached) {
                    for (int id : me.recentStickers) {
                        TdApi.Sticker s = v.sticker(id);
                        if (s != null) {
                            list.add(s);
                        }
                    }
                }
                return new TdApi.Stickers(list.toArray(new TdApi.Sticker[0]));
            }
            case TdApi.GetInstalledStickerSets.CONSTRUCTOR: {
                List<TdApi.StickerSetInfo> sets = new ArrayList<>();
                if (((TdApi.GetInstalledStickerSets) f).stickerType == null || ((TdApi.GetInstalledStickerSets) f).stickerType instanceof TdApi.StickerTypeRegular) {
                    for (long id : me.installedSets) {
                        sets.add(v.stickerSetInfo(world.stickerSets.get(id)));
                    }
                }
                return new TdApi.StickerSets(sets.size(), sets.toArray(new TdApi.StickerSetInfo[0]));
            }
            case TdApi.GetTrendingStickerSets.CONSTRUCTOR: {
                TdApi.GetTrendingStickerSets g = (TdApi.GetTrendingStickerSets) f;
                checkRange(g.offset, g.limit);
                List<TdApi.StickerSetInfo> sets = new ArrayList<>();
                if (g.stickerType == null || g.stickerType instanceof TdApi.StickerTypeRegular) {
                    for (int i = g.offset; i < world.trending.size() && sets.size() < g.limit; i++) {
                        sets.add(v.stickerSetInfo(world.stickerSets.get(world.trending.get(i))));
                    }
                }
                return new TdApi.TrendingStickerSets(world.trending.size(), sets.toArray(new TdApi.StickerSetInfo[0]), false);
            }
            case TdApi.GetStickerSet.CONSTRUCTOR:
                return v.stickerSet(stickerSet(((TdApi.GetStickerSet) f).setId));
            case TdApi.ChangeStickerSet.CONSTRUCTOR: {
                TdApi.ChangeStickerSet c = (TdApi.ChangeStickerSet) f;
                stickerSet(c.setId);
                boolean changed = c.isInstalled && !c.isArchived ? !me.installedSets.contains(c.setId) && me.installedSets.add(c.setId)
                        : me.installedSets.remove(c.setId);
                if (changed) {
                    long[] ids = World.toLongs(me.installedSets);
                    toAccount(me.id, x -> new TdApi.UpdateInstalledStickerSets(new TdApi.StickerTypeRegular(), ids.clone()));
                }
                return new TdApi.Ok();
            }
            default:
                // Functions not handled above fail with 400 here even though TDLib supports them.
                throw fail(400, "Method " + f.getClass().getSimpleName() + " is not supported by the TDLib stand-in");
        }
    }

    // ---- helpers: lookups ---------------------------------------------------------------------------

    private World.Account account(long userId) {
        World.Account a = world.accounts.get(userId);
        if (a == null) {
            throw fail(400, "User not found");
        }
        return a;
    }

    private World.Group group(long chatId) {
        if (chatId > 0 && world.accounts.containsKey(chatId)) {
            throw fail(400, "The method can't be used in private chats");
        }
        World.Group g = world.groups.get(chatId);
        if (g == null) {
            throw fail(400, "Chat not found");
        }
        return g;
    }

    private World.Group basicGroup(long id) {
        World.Group g = world.basicGroup(id);
        if (g == null) {
            throw fail(400, "Basic group not found");
        }
        return g;
    }

    private World.Group supergroup(long id) {
        World.Group g = world.supergroup(id);
        if (g == null) {
            throw fail(400, "Supergroup not found");
        }
        return g;
    }

    private World.StickerSetRec stickerSet(long id) {
        World.StickerSetRec r = world.stickerSets.get(id);
        if (r == null) {
            throw fail(400, "STICKERSET_INVALID");
        }
        return r;
    }

    private World.FileRec fileRec(int id) {
        World.FileRec r = world.files.get(id);
        if (r == null) {
            throw fail(400, "Invalid file identifier");
        }
        return r;
    }

    /** The chat must exist and be visible: a user, a group the user is in, a public chat, or one seen before. */
    private void requireChat(View v, long chatId) {
        if (chatId > 0 && world.accounts.containsKey(chatId)) {
            return;
        }
        World.Group g = world.groups.get(chatId);
        if (g == null || !(g.members.contains(v.me.id) || g.username != null || (v.cs != null && v.cs.knownChats.contains(chatId)))) {
            throw fail(400, "Chat not found");
        }
    }

    private World.Conv convOf(View v, long chatId) {
        requireChat(v, chatId);
        return v.conv(chatId);
    }

    private World.Msg message(View v, World.Conv conv, long id) {
        World.Msg m = conv.find(id);
        if (m == null || !v.visible(m)) {
            throw fail(404, "Not Found");
        }
        return m;
    }

    private static void checkRange(int offset, int limit) {
        if (offset < 0) {
            throw fail(400, "Parameter offset must be non-negative");
        }
        if (limit <= 0) {
            throw fail(400, "Parameter limit must be positive");
        }
    }

    static boolean validUsername(String name) {
        return name != null && USERNAME.matcher(name).matches() && !name.endsWith("_") && !name.contains("__");
    }

    // ---- helpers: chats & lists ---------------------------------------------------------------------

    private void positionChanged(World.Account a, long chatId) {
        toAccount(a.id, x -> {
            TdApi.ChatPosition[] p = x.positions(chatId);
            return new TdApi.UpdateChatPosition(chatId, p.length > 0 ? p[0] : new TdApi.ChatPosition(new TdApi.ChatListMain(), 0, false));
        });
    }

    private void removeFromList(World.Account a, long chatId) {
        if (a.list.remove(chatId) != null) {
            positionChanged(a, chatId);
        }
    }

    private TdApi.Chats searchPublicChats(View v, String query) {
        String q = query == null ? "" : query.trim().replaceFirst("^@", "").toLowerCase(Locale.ROOT);
        List<Long> found = new ArrayList<>();
        if (!q.isEmpty()) {
            for (World.Group g : world.groups.values()) {
                if (g.username != null && !v.me.list.containsKey(g.chatId)
                        && (g.username.toLowerCase(Locale.ROOT).contains(q) || g.title.toLowerCase(Locale.ROOT).contains(q))) {
                    found.add(g.chatId);
                }
            }
            for (World.Account a : world.accounts.values()) {
                if (a.username != null && a != v.me && !v.me.contacts.containsKey(a.id) && !v.me.list.containsKey(a.id)
                        && a.username.toLowerCase(Locale.ROOT).contains(q)) {
                    found.add(a.id);
                }
            }
        }
        for (long id : found) {
            ensureChat(v, id);
        }
        return new TdApi.Chats(found.size(), World.toLongs(found));
    }

    private void join(View v, World.Group g, boolean byLink) {
        g.members.add(v.me.id);
        world.addToList(v.me, g.chatId);
        groupChanged(g);
        if (g.channel) {
            ensureChat(v, g.chatId);
            positionChanged(v.me, g.chatId);
            return;
        }
        TdApi.MessageContent c = byLink ? new TdApi.MessageChatJoinByLink() : new TdApi.MessageChatAddMembers(new long[]{v.me.id});
        World.Conv conv = world.groupConv(g.chatId);
        broadcast(conv, world.append(conv, v.me.id, false, World.now(), c), v.me.id);
    }

    private World.Group byInvite(String link) {
        String hash = inviteHash(link);
        World.Group g = hash == null ? null : world.groupByInvite(hash);
        if (g == null) {
            throw fail(400, "INVITE_HASH_EXPIRED");
        }
        return g;
    }

    /** The hash of a t.me/+hash, t.me/joinchat/hash or tg://join?invite=hash link, null if it isn't one. */
    static String inviteHash(String link) {
        if (link == null) {
            return null;
        }
        Matcher m = Pattern.compile("^(?:https?://)?(?:t\\.me|telegram\\.me|telegram\\.dog)/(?:\\+|joinchat/)([\\w-]+)/?$").matcher(link.trim());
        if (m.matches()) {
            return m.group(1);
        }
        m = Pattern.compile("^tg://join\\?invite=([\\w-]+)$").matcher(link.trim());
        return m.matches() ? m.group(1) : null;
    }

    private TdApi.Object linkType(String link) {
        String l = link == null ? "" : link.trim();
        String hash = inviteHash(l);
        if (hash != null) {
            return new TdApi.InternalLinkTypeChatInvite("https://t.me/+" + hash);
        }
        Matcher m = Pattern.compile("^(?:https?://)?(?:t\\.me|telegram\\.me|telegram\\.dog)/([a-zA-Z][\\w]{3,31})/?(?:\\?.*)?$").matcher(l);
        if (!m.matches()) {
            m = Pattern.compile("^tg://resolve\\?domain=([a-zA-Z][\\w]{3,31})(?:&.*)?$").matcher(l);
        }
        if (m.matches() && !m.group(1).equalsIgnoreCase("joinchat") && !m.group(1).equalsIgnoreCase("addstickers")) {
            return new TdApi.InternalLinkTypePublicChat(m.group(1));
        }
        // Only invite links and public username links are recognised; every other internal link,
        // addstickers and message links among them, gives 404 here, while TDLib returns a matching
        // InternalLinkType.
        throw fail(404, "Not Found");
    }

    private TdApi.ChatInviteLinkInfo inviteInfo(View v, World.Group g) {
        boolean access = g.members.contains(v.me.id) || g.username != null;
        if (access) {
            ensureChat(v, g.chatId);
        }
        TdApi.ChatInviteLinkInfo x = new TdApi.ChatInviteLinkInfo();
        x.chatId = access ? g.chatId : 0;
        x.type = g.basic ? new TdApi.InviteLinkChatTypeBasicGroup() : g.channel ? new TdApi.InviteLinkChatTypeChannel() : new TdApi.InviteLinkChatTypeSupergroup();
        x.title = g.title;
        x.photo = v.photoInfo(g.photoFileId);
        // The accent colour is computed from the chat id, for example chat -100 gives 100 % 7 = 2,
        // whereas TDLib takes it from the server.
        x.accentColorId = (int) (Math.abs(g.chatId) % 7);
        x.description = g.description;
        x.memberCount = g.members.size();
        List<Long> known = new ArrayList<>();
        for (long uid : g.members) {
            if (v.me.contacts.containsKey(uid) && known.size() < 3) {
                known.add(uid);
                ensureUser(v, uid);
            }
        }
        x.memberUserIds = World.toLongs(known);
        x.isPublic = g.username != null;
        return x;
    }

    private TdApi.ImportedContacts importContacts(View v, TdApi.Contact[] contacts) {
        if (contacts == null) {
            throw fail(400, "Contacts must be non-empty");
        }
        long[] ids = new long[contacts.length];
        int[] importers = new int[contacts.length];
        for (int i = 0; i < contacts.length; i++) {
            TdApi.Contact c = contacts[i];
            if (c == null) {
                throw fail(400, "Contact must be non-empty");
            }
            String phone = World.normPhone(c.phoneNumber);
            if (phone.isEmpty()) {
                continue;
            }
            v.me.imported.add(phone);
            World.Account a = world.byPhone(phone);
            if (a != null && a != v.me) {
                String first = c.firstName == null || c.firstName.trim().isEmpty() ? a.first : c.firstName.trim();
                v.me.contacts.put(a.id, new String[]{first, c.lastName == null ? "" : c.lastName.trim()});
                contactChanged(v.me, a);
                ids[i] = a.id;
            } else if (a == null) {
                for (World.Account other : world.accounts.values()) {
                    importers[i] += other.imported.contains(phone) ? 1 : 0;
                }
            }
        }
        return new TdApi.ImportedContacts(ids, importers);
    }

    /** Contact list of a changed for u: a's clients get the new user object (names, is_contact). */
    private void contactChanged(World.Account a, World.Account u) {
        for (ClientState cs : readyClients(a.id)) {
            View v = view(cs);
            cs.knownUsers.add(u.id);
            update(cs, new TdApi.UpdateUser(v.user(u)));
        }
        for (ClientState cs : readyClients(u.id)) {
            if (cs.knownUsers.contains(a.id)) {
                update(cs, new TdApi.UpdateUser(view(cs).user(a))); // is_mutual_contact may change
            }
        }
    }

    // ---- helpers: messages --------------------------------------------------------------------------

    private TdApi.Messages history(View v, TdApi.GetChatHistory g) {
        World.Conv conv = convOf(v, g.chatId);
        if (g.limit <= 0) {
            throw fail(400, "Parameter limit must be positive");
        }
        if (g.offset > 0) {
            throw fail(400, "Parameter offset must be non-positive");
        }
        if (g.offset <= -g.limit) {
            throw fail(400, "Parameter limit must be greater than -offset");
        }
        List<World.Msg> all = new ArrayList<>();
        for (int i = conv.msgs.size() - 1; i >= 0; i--) {
            if (v.visible(conv.msgs.get(i))) {
                all.add(conv.msgs.get(i)); // newest first
            }
        }
        int start = 0;
        if (g.fromMessageId != 0) {
            while (start < all.size() && all.get(start).id > g.fromMessageId) {
                start++;
            }
        }
        start = Math.max(0, start + g.offset);
        ensureChat(v, g.chatId);
        List<TdApi.Message> out = new ArrayList<>();
        for (int i = start; i < all.size() && out.size() < Math.min(g.limit, 100); i++) {
            ensureUser(v, all.get(i).sender);
            out.add(v.message(conv, all.get(i)));
        }
        return new TdApi.Messages(out.size(), out.toArray(new TdApi.Message[0]));
    }

    /** Stores a new message from v.me and delivers it; the sender must be allowed to write there. */
    private World.Msg send(View v, long chatId, long replyTo, TdApi.InputMessageContent input) {
        World.Account me = v.me;
        World.Group g = chatId < 0 ? world.groups.get(chatId) : null;
        if (g != null && (!g.members.contains(me.id) || (g.channel && g.creator != me.id)
                || (!g.permissions.canSendBasicMessages && g.creator != me.id))) {
            throw fail(400, "Have no write access to the chat");
        }
        if (input == null) {
            throw fail(400, "Message content must be non-empty");
        }
        World.Conv conv = v.conv(chatId);
        TdApi.MessageContent content;
        TdApi.MessageForwardInfo forward = null;
        if (input instanceof TdApi.InputMessageText) {
            TdApi.InputMessageText t = (TdApi.InputMessageText) input;
            if (t.text == null || t.text.text == null || t.text.text.trim().isEmpty()) {
                throw fail(400, "Message text is empty");
            }
            TdApi.FormattedText text = TdUtil.copy(t.text);
            if (text.entities == null) {
                text.entities = new TdApi.TextEntity[0];
            }
            content = new TdApi.MessageText(text, TdUtil.copy(t.linkPreviewOptions));
        } else if (input instanceof TdApi.InputMessagePhoto) {
            TdApi.InputMessagePhoto p = (TdApi.InputMessagePhoto) input;
            World.FileRec f = inputFile(v, p.photo, "photos");
            int[] wh = {p.width, p.height};
            if (wh[0] <= 0 || wh[1] <= 0) {
                try {
                    wh = World.imageSize(world.bytes(f));
                } catch (IOException e) {
                    wh = new int[]{0, 0};
                }
            }
            content = world.photoContent(f, wh[0], wh[1], p.caption == null ? "" : p.caption.text);
            ((TdApi.MessagePhoto) content).hasSpoiler = p.hasSpoiler;
        } else if (input instanceof TdApi.InputMessageVideo) {
            TdApi.InputMessageVideo p = (TdApi.InputMessageVideo) input;
            World.FileRec f = inputFile(v, p.video, "videos");
            content = world.videoContent(f, Math.max(0, p.duration), p.width, p.height, p.supportsStreaming, p.caption == null ? "" : p.caption.text);
            ((TdApi.MessageVideo) content).hasSpoiler = p.hasSpoiler;
        } else if (input instanceof TdApi.InputMessageVoiceNote) {
            TdApi.InputMessageVoiceNote n = (TdApi.InputMessageVoiceNote) input;
            World.FileRec f = inputFile(v, n.voiceNote, "voice");
            content = world.voiceContent(f, Math.max(0, n.duration), n.waveform, n.caption == null ? "" : n.caption.text);
        } else if (input instanceof TdApi.InputMessageSticker) {
            TdApi.InputMessageSticker s = (TdApi.InputMessageSticker) input;
            World.FileRec f = inputFile(v, s.sticker, "stickers");
            TdApi.Sticker known = world.stickerByFile.get(f.id);
            TdApi.Sticker sticker = known != null ? TdUtil.copy(known) : world.newSticker(f, 0, s.width, s.height, s.emoji);
            content = new TdApi.MessageSticker(TdUtil.copy(sticker), false);
            me.recentStickers.remove((Integer) f.id);
            me.recentStickers.addFirst(f.id);
            while (me.recentStickers.size() > 20) {
                me.recentStickers.removeLast();
            }
            int[] ids = new int[me.recentStickers.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = me.recentStickers.get(i);
            }
            toAccount(me.id, x -> new TdApi.UpdateRecentStickers(false, ids.clone()));
        } else if (input instanceof TdApi.InputMessageForwarded) {
            TdApi.InputMessageForwarded fw = (TdApi.InputMessageForwarded) input;
            World.Conv src = convOf(v, fw.fromChatId);
            World.Msg m = message(v, src, fw.messageId);
            content = TdUtil.copy(m.content);
            TdApi.MessageCopyOptions copy = fw.copyOptions;
            if (copy == null || !copy.sendCopy) {
                forward = world.forwardInfo(src, m);
            } else if (copy.replaceCaption) {
                setCaption(content, copy.newCaption);
            }
        } else {
            // Message content types other than text, photo, video, voice note, sticker and
            // forwarded message fail here, though TDLib sends many more kinds, such as documents,
            // audio and polls.
            throw fail(400, "Unsupported message content " + input.getClass().getSimpleName());
        }
        World.Msg m = world.append(conv, me.id, g != null && g.channel, World.now(), content);
        m.forward = forward;
        if (replyTo != 0 && conv.find(replyTo) != null) {
            m.replyTo = replyTo;
        }
        me.readInbox.put(chatId, m.id);
        if (chatId > 0) {
            world.addToList(me, chatId);
            world.addToList(world.accounts.get(chatId), me.id);
        }
        broadcast(conv, m, me.id);
        return m;
    }

    private static void setCaption(TdApi.MessageContent c, TdApi.FormattedText caption) {
        TdApi.FormattedText text = caption == null ? World.text("") : TdUtil.copy(caption);
        try {
            c.getClass().getField("caption").set(c, text);
        } catch (ReflectiveOperationException ignored) {
            // content without caption
        }
    }

    /** A file to send: a known file (same local path) is reused, else the local file is uploaded. */
    private World.FileRec inputFile(View v, TdApi.InputFile in, String kind) {
        // Only InputFileLocal is accepted; TDLib also takes InputFileId, InputFileRemote and
        // InputFileGenerated.
        if (!(in instanceof TdApi.InputFileLocal) || ((TdApi.InputFileLocal) in).path == null || ((TdApi.InputFileLocal) in).path.isEmpty()) {
            throw fail(400, "File not found: only non-empty InputFileLocal is supported");
        }
        String path = ((TdApi.InputFileLocal) in).path;
        for (Session s : sessions.values()) {
            for (Map.Entry<Integer, String> e : s.local.entrySet()) {
                if (path.equals(e.getValue()) && new java.io.File(path).isFile()) {
                    if (v.s != null) {
                        v.s.local.put(e.getKey(), path);
                    }
                    return world.files.get(e.getKey());
                }
            }
        }
        java.io.File file = new java.io.File(path);
        if (!file.isFile()) {
            throw fail(400, "File not found: " + path);
        }
        try {
            World.FileRec r = world.uploadedFile(file, kind);
            if (v.s != null) {
                v.s.local.put(r.id, path);
            }
            return r;
        } catch (IOException e) {
            throw fail(400, "Can't read file: " + e.getMessage());
        }
    }

    /** Delivers a new message to everyone in the conversation, like TDLib's updates. */
    private void broadcast(World.Conv conv, World.Msg m, long senderId) {
        for (long uid : world.participants(conv)) {
            long chatId = World.chatIdFor(conv, uid);
            for (ClientState cs : readyClients(uid)) {
                View v = view(cs);
                ensureChat(v, chatId);
                ensureUser(v, m.sender);
                TdApi.Message msg = v.message(conv, m);
                update(cs, new TdApi.UpdateNewMessage(msg));
                if (uid == senderId) {
                    update(cs, new TdApi.UpdateMessageSendSucceeded(msg, m.id));
                }
                update(cs, new TdApi.UpdateChatLastMessage(chatId, msg, v.positions(chatId)));
                if (uid != senderId) {
                    int unread = v.unread(conv, chatId);
                    update(cs, new TdApi.UpdateChatReadInbox(chatId, v.me.read(chatId), unread));
                    TdApi.ChatNotificationSettings n = v.me.notif.get(chatId);
                    // Only a stored muteFor of 0 or no stored settings lead to a notification:
                    // useDefaultMuteFor and the scope settings are not consulted, unlike TDLib,
                    // which applies the scope default when that flag is set.
                    if (n == null || n.muteFor == 0) {
                        TdApi.Notification note = new TdApi.Notification(nextNotificationId++, m.date, false, new TdApi.NotificationTypeNewMessage(msg, true));
                        update(cs, new TdApi.UpdateNotificationGroup((int) (Math.abs(chatId) % 1000000) + 1, new TdApi.NotificationGroupTypeMessages(),
                                chatId, chatId, 0, unread, new TdApi.Notification[]{note}, new int[0]));
                    }
                }
            }
        }
    }

    private void interactionChanged(World.Conv conv, World.Msg m) {
        for (long uid : world.participants(conv)) {
            long chatId = World.chatIdFor(conv, uid);
            toAccount(uid, x -> new TdApi.UpdateMessageInteractionInfo(chatId, m.id, x.interaction(conv, m)));
        }
    }

    private void setPollAnswer(View v, TdApi.SetPollAnswer a) {
        World.Conv conv = convOf(v, a.chatId);
        World.Msg m = message(v, conv, a.messageId);
        if (!(m.content instanceof TdApi.MessagePoll)) {
            throw fail(400, "Message is not a poll");
        }
        TdApi.Poll poll = ((TdApi.MessagePoll) m.content).poll;
        if (poll.isClosed) {
            throw fail(400, "Poll is closed");
        }
        int[] ids = a.optionIds == null ? new int[0] : a.optionIds.clone();
        Set<Integer> distinct = new HashSet<>();
        for (int id : ids) {
            if (id < 0 || id >= poll.options.length || !distinct.add(id)) {
                throw fail(400, "Invalid option identifier specified");
            }
        }
        boolean multiple = poll.type instanceof TdApi.PollTypeRegular && ((TdApi.PollTypeRegular) poll.type).allowMultipleAnswers;
        if (ids.length > 1 && !multiple) {
            throw fail(400, "Can't choose more than 1 option in the poll");
        }
        if (ids.length == 0) {
            m.votes.remove(v.me.id);
        } else {
            m.votes.put(v.me.id, ids);
        }
        for (long uid : world.participants(conv)) {
            long chatId = World.chatIdFor(conv, uid);
            toAccount(uid, x -> new TdApi.UpdateMessageContent(chatId, m.id, x.content(m)));
        }
    }

    private void viewMessages(View v, TdApi.ViewMessages f) {
        World.Conv conv = convOf(v, f.chatId);
        if (!f.forceRead && !v.cs.openChats.contains(f.chatId)) {
            return; // like TDLib: messages of closed chats are marked read only with force_read
        }
        long max = 0;
        for (long id : f.messageIds == null ? new long[0] : f.messageIds) {
            World.Msg m = conv.find(id);
            if (m != null && v.visible(m)) {
                max = Math.max(max, id);
            }
        }
        if (max <= v.me.read(f.chatId)) {
            return;
        }
        v.me.readInbox.put(f.chatId, max);
        long read = max;
        toAccount(v.me.id, x -> new TdApi.UpdateChatReadInbox(f.chatId, read, x.unread(conv, f.chatId)));
        for (long uid : world.participants(conv)) {
            if (uid != v.me.id) {
                long chatId = World.chatIdFor(conv, uid);
                toAccount(uid, x -> new TdApi.UpdateChatReadOutbox(chatId, x.readOutbox(conv, chatId)));
            }
        }
    }

    /** Deletes messages for everybody (if allowed and revoke) or only for v.me. */
    private void deleteMessages(View v, long chatId, List<Long> ids, boolean revoke) {
        World.Conv conv = v.conv(chatId);
        World.Group g = world.groups.get(conv.groupChatId);
        List<Long> forAll = new ArrayList<>();
        List<Long> forMe = new ArrayList<>();
        for (Iterator<World.Msg> it = conv.msgs.iterator(); it.hasNext(); ) {
            World.Msg m = it.next();
            if (!ids.contains(m.id) || !v.visible(m)) {
                continue;
            }
            boolean canAll = g == null || m.sender == v.me.id || g.creator == v.me.id;
            if ((revoke || (g != null && !g.basic)) && canAll) {
                it.remove();
                forAll.add(m.id);
            } else if (g == null || g.basic) {
                m.hiddenFor.add(v.me.id);
                forMe.add(m.id);
            } else {
                throw fail(400, "Message can't be deleted");
            }
        }
        for (long uid : world.participants(conv)) {
            List<Long> gone = new ArrayList<>(forAll);
            if (uid == v.me.id) {
                gone.addAll(forMe);
            }
            if (gone.isEmpty()) {
                continue;
            }
            long cid = World.chatIdFor(conv, uid);
            long[] arr = World.toLongs(gone);
            toAccount(uid, x -> new TdApi.UpdateDeleteMessages(cid, arr.clone(), true, false));
            toAccount(uid, x -> {
                World.Msg last = x.last(conv);
                return new TdApi.UpdateChatLastMessage(cid, last == null ? null : x.message(conv, last), x.positions(cid));
            });
        }
    }

    // ---- files --------------------------------------------------------------------------------------

    private TdApi.Object download(View v, TdApi.DownloadFile d) {
        if (d.priority < 1 || d.priority > 32) {
            throw fail(400, "Download priority must be between 1 and 32");
        }
        // Offset and limit are only validated: the whole file is always copied, while TDLib
        // downloads just the requested part when a limit is given.
        if (d.offset < 0 || d.limit < 0) {
            throw fail(400, "Parameters offset and limit must be non-negative");
        }
        World.FileRec r = fileRec(d.fileId);
        Session s = v.s;
        TdApi.File now = v.file(r.id);
        if (now.local.isDownloadingCompleted) {
            return now;
        }
        if (downloadPart > 0 && r.size > downloadPart) {
            Later later = new Later();
            int part = downloadPart;
            long step = downloadStepMillis;
            afterResult.add(() -> {
                Thread t = new Thread(() -> fetchInParts(s, r, part, step, later), "TDLib stand-in download");
                t.setDaemon(true);
                t.start();
            });
            if (d.synchronous) {
                return later;
            }
            now.local.isDownloadingActive = true;
            return now;
        }
        if (!d.synchronous) {
            afterResult.add(() -> fetch(s, r));
            now.local.isDownloadingActive = true;
            return now;
        }
        fetch(s, r);
        return v.file(r.id);
    }

    /** The answer to a synchronous download in parts, given once its last part is in. */
    private static final class Later extends TdApi.Object {
        java.util.function.Consumer<TdApi.Object> answer;

        @Override
        public int getConstructor() {
            return 0;
        }
    }

    /** A download at the set pace: an updateFile after each part, then the whole file as fetch gives it. */
    private void fetchInParts(Session s, World.FileRec r, int part, long step, Later later) {
        try {
            for (long done = part; ; done += part) {
                Thread.sleep(step);
                synchronized (this) {
                    if (done >= r.size) {
                        fetch(s, r);
                        if (later.answer != null) {
                            later.answer.accept(View.file(world, s, r.id));
                        }
                        return;
                    }
                    for (ClientState cs : s.clients) {
                        TdApi.File f = View.file(world, s, r.id);
                        f.local.isDownloadingActive = true;
                        f.local.downloadedPrefixSize = done;
                        f.local.downloadedSize = done;
                        update(cs, new TdApi.UpdateFile(f));
                    }
                }
            }
        } catch (InterruptedException | RuntimeException e) {
            // the file just stays not downloaded
        }
    }

    /** "Downloads" a file: copies its bytes into the session's files directory and sends updateFile. */
    private void fetch(Session s, World.FileRec r) {
        java.io.File dir = new java.io.File(s.filesDir, r.kind);
        java.io.File dest = new java.io.File(dir, r.name);
        try {
            byte[] data = world.bytes(r);
            if (dest.exists() && !java.util.Arrays.equals(data, World.readFile(dest))) {
                dest = new java.io.File(dir, r.id + "_" + r.name); // another file of the same name
            }
            World.write(dest, data);
        } catch (IOException e) {
            throw fail(400, "Failed to download file: " + e.getMessage());
        }
        s.local.put(r.id, dest.getPath());
        for (ClientState cs : s.clients) {
            update(cs, new TdApi.UpdateFile(View.file(world, s, r.id)));
        }
    }
}
