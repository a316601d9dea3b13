/*
 * Per-message statistics record, sent alone to POST /ecp/tlg/msg or as an element of
 * SendMessagesRequest.messages for the batch endpoint; Gson writes it with the same keys in both
 * cases.
 */
package net.ralsadex.telegramwatch.elariapi.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /ecp/tlg/msg: statistics for a single message of a chat on the watch.
 */
public class StatRequest {
    @SerializedName("man_id")
    private String manId;

    @SerializedName("dev_type")
    private String devType;

    /**
     * chat_id and message_id are longs, so ids beyond the int range are written exactly as JSON
     * numbers.
     */
    @SerializedName("chat_id")
    private long chatId;

    @SerializedName("message_id")
    private long messageId;

    /**
     * date is written under its field name and goes out as 0 when unset.
     */
    @Expose
    private int date;

    public String getManId() {
        return manId;
    }

    public void setManId(String manId) {
        this.manId = manId;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }
}
