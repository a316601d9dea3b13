package net.ralsadex.telegramwatch.elariapi.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of POST /ecp/tlg/contact: the chats the watch has, in the shape GET /ecp/tlg/contact
 * returns them.
 */
public class ChatListBody {
    @SerializedName("man_id")
    private String manId;

    @SerializedName("dev_type")
    private String devType;

    @Expose
    private List<ChatAccess> data;

    public String getManId() {
        return manId;
    }

    public void setManId(String manId) {
        this.manId = manId;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public List<ChatAccess> getData() {
        return data;
    }

    public void setData(List<ChatAccess> data) {
        this.data = data;
    }
}
