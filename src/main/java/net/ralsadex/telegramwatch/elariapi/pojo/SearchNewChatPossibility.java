package net.ralsadex.telegramwatch.elariapi.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to GET /ecp/devconf: whether the parent has disabled searching for new chats on this
 * watch. Only a reply with error 0 is used.
 */
public class SearchNewChatPossibility {
    @Expose
    private int error;

    @SerializedName("is_disabled")
    private boolean isDisabled;

    public int getError() {
        return error;
    }

    public boolean getIsDisabled() {
        return isDisabled;
    }

    public void setIsDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }
}
