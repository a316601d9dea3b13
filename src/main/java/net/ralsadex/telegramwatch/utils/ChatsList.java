package net.ralsadex.telegramwatch.utils;

import java.util.ArrayList;

import net.ralsadex.telegramwatch.models.Chat;

/**
 * The user's chat list, one for the whole app and shared by every screen.
 */
public class ChatsList {
    private static ChatsList chatsList;
    private final ArrayList<Chat> chats = new ArrayList<>();

    private ChatsList() {

    }

    public static ChatsList getInstance() {
        if (chatsList == null) {
            chatsList = new ChatsList();
        }
        return chatsList;
    }

    public ArrayList<Chat> getChatList() {
        return chats;
    }
}
