// Stand-in for TDLib's Java API and the Telegram messaging service (not the real library):
// public hooks for the app start and for tests - seeding the world, reading login codes "from the SMS
// inbox", confirming a QR login "as the other device", and writing "from another phone".
package org.drinkless.tdlib;

import java.io.InputStream;

/**
 * Control surface of the in-memory messaging service behind {@link Client}.
 *
 * <p>Unless {@link #reset()} or a {@code loadSeed...} method is called first, the service loads the default
 * seed {@code /tdlib-standin/seed.json} from the class path on first use. Everything lives in memory; the
 * only things written to disk are downloaded files (into the files directory given to SetTdlibParameters)
 * and a small login marker in the database directory, so a restarted app process stays logged in.
 */
public final class StandIn {
    private StandIn() {
    }

    /** Empties the world (no accounts, chats, files or sessions) and closes every existing client silently. */
    public static void reset() {
        Server.get().reset();
    }

    /** Adds the accounts, contacts, groups, sticker sets and messages of a JSON seed (see seed.json) to the world. */
    public static void loadSeed(InputStream json) {
        Server.get().loadSeed(json);
    }

    /** {@link #loadSeed(InputStream)} with a class path resource, e.g. "/tdlib-standin/seed.json". */
    public static void loadSeedResource(String resource) {
        InputStream in = StandIn.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalArgumentException("resource not found: " + resource);
        }
        loadSeed(in);
    }

    /** Loads the default seed the app start uses (accounts, chats and media of /tdlib-standin/seed.json). */
    public static void loadDefaultSeed() {
        loadSeedResource(World.RES + "seed.json");
    }

    /** The last login code "sent by SMS" to a phone number (any formatting), or null if none was sent. */
    public static String lastCode(String phoneNumber) {
        return Server.get().lastCode(phoneNumber);
    }

    /**
     * Confirms a pending QR code login as the other, already logged-in device of the account with the given
     * phone number. tokenOrLink is the tg://login?token=... link of AuthorizationStateWaitOtherDeviceConfirmation
     * or just its token. The waiting client goes to Ready (or WaitPassword if the account has a 2FA password).
     *
     * @return false if no client is waiting for that token
     */
    public static boolean confirmQrCodeAuthentication(String tokenOrLink, String phoneNumber) {
        return Server.get().confirmQr(tokenOrLink, phoneNumber);
    }

    /**
     * Sends a text message as the account with the given phone number (as if typed on that person's phone)
     * into chatId as that account sees it: a user id for a private chat, or a group/channel chat id.
     *
     * @return the id of the new message
     */
    public static long sendTextMessage(String fromPhoneNumber, long chatId, String text) {
        return Server.get().sendTextAs(fromPhoneNumber, chatId, text);
    }

    /**
     * Makes downloads take time, as over a slow network: a file larger than partBytes arrives in parts of partBytes, one
     * every stepMillis, each told by updateFile. 0 (the default, and after reset) makes every download complete at once.
     */
    public static void setDownloadPace(int partBytes, long stepMillis) {
        Server.get().setDownloadPace(partBytes, stepMillis);
    }

    /** User id (= private chat id) of the account with the given phone number, 0 if there is none. */
    public static long userId(String phoneNumber) {
        return Server.get().userId(phoneNumber);
    }
}
