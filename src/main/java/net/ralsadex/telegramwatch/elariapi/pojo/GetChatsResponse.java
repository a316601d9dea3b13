package net.ralsadex.telegramwatch.elariapi.pojo;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply to GET /ecp/tlg/contact: the access list of the watch.
 */
public class GetChatsResponse {
    @Expose
    private List<ChatAccess> data;

    public List<ChatAccess> getData() {
        return data;
    }

    public void setData(List<ChatAccess> data) {
        this.data = data;
    }
}
