package net.ralsadex.telegramwatch.elariapi.pojo.sendmessegesrequest;

import com.google.gson.annotations.Expose;

import net.ralsadex.telegramwatch.elariapi.pojo.StatRequest;

import java.util.List;

/**
 * Body of POST /ecp/tlg/msgs: statistics for a batch of messages.
 */
public class SendMessagesRequest {
    @Expose
    private List<StatRequest> messages;

    public List<StatRequest> getMessages() {
        return messages;
    }

    public void setMessages(List<StatRequest> messages) {
        this.messages = messages;
    }
}
