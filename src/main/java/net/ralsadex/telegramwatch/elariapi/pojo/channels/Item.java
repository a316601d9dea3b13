package net.ralsadex.telegramwatch.elariapi.pojo.channels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A recommended public channel: its username, and 1 in default_enabled if the watch joins it
 * without asking.
 */
public class Item {
    @Expose
    private String name;

    @SerializedName("default_enabled")
    private int defaultEnabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDefaultEnabled() {
        return defaultEnabled;
    }

    public void setDefaultEnabled(int defaultEnabled) {
        this.defaultEnabled = defaultEnabled;
    }
}
