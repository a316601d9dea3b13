/*
 * Item for an emoji list that is either a symbol, optionally with a TDLib reaction type, or a
 * separator row carrying caption text.
 */
package net.ralsadex.telegramwatch.models;

import java.util.ArrayList;

import org.drinkless.tdlib.TdApi;

public class EmojisElement {
    private boolean isSeporator = false;
    public String simbol;
    public String seporatorText;

    TdApi.ReactionType reactionType;

    public EmojisElement(String simbol) {
        this.simbol = simbol;
    }

    /**
     * Returns this, so a separator can be built in one expression.
     */
    public EmojisElement setSeporator(String text) {
        seporatorText = text;
        isSeporator = true;
        return this;
    }

    public boolean isSeporator() {
        return isSeporator;
    }

    /**
     * Compares symbols ignoring case and stops at the first match; an empty list gives false.
     */
    public static boolean hasEmojiInList(ArrayList<EmojisElement> list, String simbol) {
        for (EmojisElement emoji: list) {
            if (emoji.simbol.equalsIgnoreCase(simbol))
                return true;
        }

        return false;
    }

    public TdApi.ReactionType getReactionType() {
        return reactionType;
    }

    public EmojisElement setReactionType(TdApi.ReactionType reactionType) {
        this.reactionType = reactionType;
        return this;
    }
}
