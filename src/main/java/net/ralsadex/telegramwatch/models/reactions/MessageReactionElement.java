/*
 * Pairs a TDLib message reaction with a flag marking whether it is chosen; both values are set in
 * the constructor and exposed through two getters.
 */
package net.ralsadex.telegramwatch.models.reactions;

import org.drinkless.tdlib.TdApi;

public class MessageReactionElement {

    TdApi.MessageReaction messageReaction;
    boolean isChosen;

    public MessageReactionElement(TdApi.MessageReaction messageReaction, boolean isChosen) {
        this.messageReaction = messageReaction;
        this.isChosen = isChosen;
    }

    public boolean isChosen() {
        return isChosen;
    }

    public TdApi.MessageReaction getMessageReaction() {
        return this.messageReaction;
    }
}
