package net.ralsadex.telegramwatch.elariapi.pojo;

import com.google.gson.annotations.Expose;

/**
 * The parent's decision for one chat or contact: access 0 wait, 1 denied, 2 allowed
 * (C.ACCESS_WAIT, C.ACCESS_DENIED, C.ACCESS_ALLOWED).
 */
public class ChatAccess {
    @Expose
    private long id;

    @Expose
    private int access;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAccess() {
        return access;
    }

    public void setAccess(int access) {
        this.access = access;
    }
}
