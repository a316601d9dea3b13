package net.ralsadex.telegramwatch.elariapi.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /kidgrambot/subscribepaid: asks whether the watch's account has a paid
 * subscription.
 */
public class KGBotSubscribeRequest {
    @SerializedName("man_id")
    private String manId;

    @SerializedName("account_id")
    private long accountId;

    public void setManId(String manId) {
        this.manId = manId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }
}
