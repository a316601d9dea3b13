/*
 * Gson fills this from the reply; a missing code reads as 0 and a missing items stays null, so
 * items can be null even when code is 0.
 */
package net.ralsadex.telegramwatch.elariapi.pojo.channels;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply to POST /ecp/tlg/channels; only code 0 is used.
 */
public class Channels {
    @Expose
    private int code;

    @Expose
    private List<Item> items;

    public int getCode() {
        return code;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
