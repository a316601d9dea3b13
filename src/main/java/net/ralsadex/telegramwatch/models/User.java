package net.ralsadex.telegramwatch.models;

import org.drinkless.tdlib.TdApi;

/**
 * Pairs a TDLib user with the name shown for it and the local path of its avatar ("" until set).
 */
public class User {
    private TdApi.User user;
    private String name = "";
    private String pathToAvatar = "";

    public User(TdApi.User user) {
        this.user = user;
    }

    public TdApi.User getUser() {
        return user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPathToAvatar() {
        return pathToAvatar;
    }

    public void setPathToAvatar(String pathToAvatar) {
        this.pathToAvatar = pathToAvatar;
    }
}
