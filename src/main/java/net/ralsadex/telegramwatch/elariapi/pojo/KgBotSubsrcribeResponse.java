/*
 * Gson fills missing keys with defaults, so a reply without error reads as 0 and one without paid
 * reads as false.
 */
package net.ralsadex.telegramwatch.elariapi.pojo;

import com.google.gson.annotations.Expose;

/**
 * Reply to POST /kidgrambot/subscribepaid.
 */
public class KgBotSubsrcribeResponse {
    @Expose
    private int error;

    @Expose
    private boolean paid;

    public int getError() {
        return error;
    }

    public boolean isPaid() {
        return paid;
    }
}
