package net.ralsadex.telegramwatch.elariapi.pojo;

import com.google.gson.annotations.Expose;

/**
 * Reply to the requests that only report an outcome (group access, statistics, pushes to the
 * parent app); error 0 means success.
 */
public class Response {
    @Expose
    private int error;

    public int getError() {
        return error;
    }
}
