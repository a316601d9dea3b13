package net.ralsadex.telegramwatch.elariapi.pojo.channels;

import com.google.gson.annotations.Expose;

/**
 * Body of POST /ecp/tlg/channels: the upper-cased language of the watch, e.g. "EN".
 */
public class ChannelsRequest {
    @Expose
    private String lang;

    public ChannelsRequest setLang(String lang) {
        this.lang = lang;
        return this;
    }
}
