package net.ralsadex.telegramwatch.models;

import org.drinkless.tdlib.TdApi;

/**
 * Pairs a TDLib chat with the access the parents gave it (C.ACCESS_WAIT, ACCESS_DENIED or
 * ACCESS_ALLOWED), an override that always allows it, and the local path of its icon ("" until
 * set).
 */
public class Chat {
    private TdApi.Chat chat;
    private short access;
    private boolean alwaysAccess = false;
    private String pathToIcon = "";

    public Chat(TdApi.Chat chat) {
        this.chat = chat;
    }

    public TdApi.Chat getChat() {
        return chat;
    }

    public short getAccess() {
        return access;
    }

    public void setAccess(short access) {
        this.access = access;
    }

    public boolean getAlwaysAccess() {
        return alwaysAccess;
    }

    public void setAlwaysAccess(boolean alwaysAccess) {
        this.alwaysAccess = alwaysAccess;
    }

    public String getPathToIcon() {
        return pathToIcon;
    }

    public void setPathToIcon(String pathToIcon) {
        this.pathToIcon = pathToIcon;
    }
}
