/*
 * Request body for one chat or contact, filled through setters. Gson writes man_id, dev_type and
 * account_id under their annotated names and the other fields under their field names, because the
 * default Gson ignores @Expose. Null strings are left out, while id, account_id and access are
 * always sent, as 0 when unset.
 */
package net.ralsadex.telegramwatch.elariapi.pojo;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /ecp/tlg/contact/add: a chat or contact the watch asks the parent to allow.
 */
public class NewChatRequest {
    @SerializedName("man_id")
    private String manId;

    @SerializedName("dev_type")
    private String devType;

    @Expose
    private String name;

    @Expose
    private long id;

    @Expose
    private String type;

    @Expose
    private String lang;

    @SerializedName("account_id")
    private long accountId;

    @Expose
    private String link;

    @Expose
    private String fio;

    @Expose
    private String phone;

    /**
     * access is a short and is written as a plain JSON number; on a fresh object it is 0.
     */
    @Expose
    private short access;

    public String getManId() {
        return manId;
    }

    public void setManId(String manId) {
        this.manId = manId;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setFio(String fio) {
        this.fio = fio;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public short getAccess() {
        return access;
    }

    public void setAccess(short access) {
        this.access = access;
    }

    /**
     * The JSON body as sent; callers log it.
     */
    @Override
    public String toString() {
        // A new default Gson gives the same keys and null handling as the converter built in
        // RalsadexApiClient, so the logged text matches the body that is sent.
        return new Gson().toJson(this);
    }
}
