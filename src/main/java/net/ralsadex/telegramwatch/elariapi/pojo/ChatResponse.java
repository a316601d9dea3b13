package net.ralsadex.telegramwatch.elariapi.pojo;

import com.google.gson.annotations.Expose;

/**
 * Reply to POST /ecp/tlg/contact (the watch's chat list); error 0 means success.
 */
public class ChatResponse {
    @Expose
    private int error;

    public int getError() {
        return error;
    }
}
