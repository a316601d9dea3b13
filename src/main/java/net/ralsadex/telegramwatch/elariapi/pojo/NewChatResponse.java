package net.ralsadex.telegramwatch.elariapi.pojo;

import com.google.gson.annotations.Expose;

/**
 * Reply to POST /ecp/tlg/contact/add; error 0 means the request was taken.
 */
public class NewChatResponse {
    @Expose
    private int error;

    public int getError() {
        return error;
    }
}
