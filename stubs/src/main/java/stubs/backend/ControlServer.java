/*
 * Stand-in for the parents' control server: the backend behind RalsadexApiInterface, which keeps
 * each watch's access list and the parent's settings. It also stands in for the host of the
 * app-update documents named in WatchParameters (and of the APK their link names), reached as a
 * plain-http proxy. It runs on 127.0.0.1 for the start and the tests and answers only from what
 * was posted to it and what the start or a test gave it.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.ralsadex.telegramwatch.elariapi.pojo.AccessRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.ChatAccess;
import net.ralsadex.telegramwatch.elariapi.pojo.ChatListBody;
import net.ralsadex.telegramwatch.elariapi.pojo.ChatResponse;
import net.ralsadex.telegramwatch.elariapi.pojo.GetChatsResponse;
import net.ralsadex.telegramwatch.elariapi.pojo.KgBotSubsrcribeResponse;
import net.ralsadex.telegramwatch.elariapi.pojo.NewChatRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.NewChatResponse;
import net.ralsadex.telegramwatch.elariapi.pojo.Response;
import net.ralsadex.telegramwatch.elariapi.pojo.SearchNewChatPossibility;
import net.ralsadex.telegramwatch.elariapi.pojo.SendPushToAppRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.StatRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.Stickers;
import net.ralsadex.telegramwatch.elariapi.pojo.channels.Channels;
import net.ralsadex.telegramwatch.elariapi.pojo.channels.Item;
import net.ralsadex.telegramwatch.elariapi.pojo.sendmessegesrequest.SendMessagesRequest;
import net.ralsadex.telegramwatch.utils.C;
import net.ralsadex.telegramwatch.utils.installer.pojo.KgUpdateSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ControlServer {
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    /** man_id -> chat or contact id -> access (C.ACCESS_WAIT, C.ACCESS_DENIED, C.ACCESS_ALLOWED). */
    private final Map<String, Map<Long, Integer>> accessLists = new HashMap<>();
    /** man_id -> search for new chats disabled; a watch the parent never set has it enabled. */
    private final Map<String, Boolean> searchDisabled = new HashMap<>();
    private final List<Item> channels = new ArrayList<>();
    private final List<Long> deniedStickerSets = new ArrayList<>();
    private final List<StatRequest> messageStats = new ArrayList<>();
    private final List<SendPushToAppRequest> pushes = new ArrayList<>();
    /** Absolute http URL -> update document (JSON). */
    private final Map<String, String> updateDocuments = new HashMap<>();
    /** Absolute http URL -> APK bytes. */
    private final Map<String, byte[]> apks = new HashMap<>();

    private ControlServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts the server on a free port of 127.0.0.1, points C.BASE_URL at it and makes it the
     * JVM's plain-http proxy (http.proxyHost / http.proxyPort). Requests to 127.0.0.1 and
     * localhost still go direct: http.nonProxyHosts defaults to localhost|127.*|[::1].
     * RalsadexApiClient picks the new base URL up on its next updateContext.
     */
    public static ControlServer start() throws IOException {
        ControlServer controlServer = new ControlServer();
        controlServer.server.start();
        String port = String.valueOf(controlServer.server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        C.BASE_URL = "http://127.0.0.1:" + port + "/";
        return controlServer;
    }

    /**
     * Stops the server and removes the proxy settings made by start.
     */
    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * The parent's decision for a chat or contact of the watch man_id.
     */
    public synchronized void decide(String manId, long chatId, int access) {
        accessList(manId).put(chatId, access);
    }

    /**
     * The access the watch man_id has for a chat or contact (C.ACCESS_WAIT while the parent has
     * not decided), or null if it was never reported or asked for.
     */
    public synchronized Integer access(String manId, long chatId) {
        return accessList(manId).get(chatId);
    }

    public synchronized void setSearchDisabled(String manId, boolean disabled) {
        searchDisabled.put(manId, disabled);
    }

    public synchronized void setChannels(List<Item> items) {
        channels.clear();
        channels.addAll(items);
    }

    public synchronized void setDeniedStickerSets(List<Long> setIds) {
        deniedStickerSets.clear();
        deniedStickerSets.addAll(setIds);
    }

    /**
     * Serves settings as the update document at settingsUrl, and apk at settings.getLink(). Both
     * are absolute http URLs; they are answered when requested through the proxy.
     */
    public synchronized void setUpdate(String settingsUrl, KgUpdateSettings settings, byte[] apk) {
        updateDocuments.put(settingsUrl, GSON.toJson(settings));
        apks.put(settings.getLink(), apk);
    }

    /**
     * Statistics posted to /ecp/tlg/msg and /ecp/tlg/msgs, in the order they arrived.
     */
    public synchronized List<StatRequest> getMessageStats() {
        return new ArrayList<>(messageStats);
    }

    /**
     * Pushes posted to /ecp/sendmessage for the parent app, in the order they arrived.
     */
    public synchronized List<SendPushToAppRequest> getPushes() {
        return new ArrayList<>(pushes);
    }

    private Map<Long, Integer> accessList(String manId) {
        Map<Long, Integer> accessList = accessLists.get(manId);
        if (accessList == null) {
            accessList = new LinkedHashMap<>();
            accessLists.put(manId, accessList);
        }
        return accessList;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        // Through the proxy the request line holds the whole URL; a direct request holds the path.
        String url = uri.isAbsolute() ? uri.toString() : "http://" + exchange.getRequestHeaders().getFirst("Host") + uri;
        String body = readBody(exchange.getRequestBody());
        Object reply;
        synchronized (this) {
            if (updateDocuments.containsKey(url)) {
                send(exchange, "application/json", updateDocuments.get(url).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (apks.containsKey(url)) {
                send(exchange, "application/vnd.android.package-archive", apks.get(url));
                return;
            }
            Map<String, String> query = parseQuery(uri.getRawQuery());
            switch (uri.getPath()) {
                case "/ecp/tlg/contact":
                    if ("POST".equals(exchange.getRequestMethod())) {
                        reply = addChats(GSON.fromJson(body, ChatListBody.class));
                    } else {
                        reply = getChats(query.get("man_id"));
                    }
                    break;
                case "/ecp/devconf":
                    reply = getSearchingSettings(query.get("man_id"));
                    break;
                case "/ecp/tlg/contact/add":
                    reply = addChat(GSON.fromJson(body, NewChatRequest.class));
                    break;
                case "/ecp/tlg/access":
                    reply = requestAccess(GSON.fromJson(body, AccessRequest.class));
                    break;
                case "/ecp/tlg/channels":
                    reply = getChannels();
                    break;
                case "/ecp/tlg/msg":
                    messageStats.add(GSON.fromJson(body, StatRequest.class));
                    reply = new Response();
                    break;
                case "/ecp/tlg/msgs":
                    messageStats.addAll(GSON.fromJson(body, SendMessagesRequest.class).getMessages());
                    reply = new Response();
                    break;
                case "/ecp/sendmessage":
                    pushes.add(GSON.fromJson(body, SendPushToAppRequest.class));
                    reply = new Response();
                    break;
                case "/ecp/tlg/stiker":
                    reply = getStickers();
                    break;
                case "/kidgrambot/subscribepaid":
                    // No subscription is ever paid here: error 0, paid false.
                    reply = new KgBotSubsrcribeResponse();
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
        }
        send(exchange, "application/json", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private GetChatsResponse getChats(String manId) {
        List<ChatAccess> data = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : accessList(manId).entrySet()) {
            ChatAccess chatAccess = new ChatAccess();
            chatAccess.setId(entry.getKey());
            chatAccess.setAccess(entry.getValue());
            data.add(chatAccess);
        }
        GetChatsResponse response = new GetChatsResponse();
        response.setData(data);
        return response;
    }

    /**
     * Chats the watch reports that the parent has not seen yet wait for a decision.
     */
    private ChatResponse addChats(ChatListBody chatList) {
        Map<Long, Integer> accessList = accessList(chatList.getManId());
        for (ChatAccess chat : chatList.getData()) {
            if (!accessList.containsKey(chat.getId())) {
                accessList.put(chat.getId(), C.ACCESS_WAIT);
            }
        }
        return new ChatResponse();
    }

    private SearchNewChatPossibility getSearchingSettings(String manId) {
        SearchNewChatPossibility settings = new SearchNewChatPossibility();
        settings.setIsDisabled(Boolean.TRUE.equals(searchDisabled.get(manId)));
        return settings;
    }

    /**
     * A new chat or contact gets the access the watch sent with it; one the parent has already
     * decided keeps its decision.
     */
    private NewChatResponse addChat(NewChatRequest request) {
        Map<Long, Integer> accessList = accessList(request.getManId());
        if (!accessList.containsKey(request.getId())) {
            accessList.put(request.getId(), (int) request.getAccess());
        }
        return new NewChatResponse();
    }

    private Response requestAccess(AccessRequest request) {
        Map<Long, Integer> accessList = accessList(request.getManId());
        if (!accessList.containsKey(request.getId())) {
            accessList.put(request.getId(), C.ACCESS_WAIT);
        }
        return new Response();
    }

    private Channels getChannels() {
        Channels reply = new Channels();
        reply.setItems(new ArrayList<>(channels));
        return reply;
    }

    private Stickers getStickers() {
        Stickers stickers = new Stickers();
        stickers.setDeniedStickerSets(new ArrayList<>(deniedStickerSets));
        return stickers;
    }

    private static String readBody(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream output = exchange.getResponseBody();
        output.write(body);
        output.close();
    }
}
