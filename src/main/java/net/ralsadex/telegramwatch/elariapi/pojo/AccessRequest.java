/*
 * Request body that Gson writes with the keys man_id and dev_type, and id under its own name; the
 * default Gson leaves unset strings out and sends an unset id as 0.
 */
package net.ralsadex.telegramwatch.elariapi.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /ecp/tlg/access: asks the parent for access to a new group.
 */
public class AccessRequest {
    @SerializedName("man_id")
    private String manId;

    @SerializedName("dev_type")
    private String devType;

    @Expose
    private long id;

    public String getManId() {
        return manId;
    }

    public void setManId(String manId) {
        this.manId = manId;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
