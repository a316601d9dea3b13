package net.ralsadex.telegramwatch.models;

/**
 * Pairs a Chat with an InterestingSeparator in one list item; the constructor checks neither for
 * null.
 */
public class InterestingChat {
    public Chat chat;
    public InterestingSeparator separator;

    public InterestingChat(Chat chat, InterestingSeparator separator) {
        this.chat = chat;
        this.separator = separator;
    }

}
