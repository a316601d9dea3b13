/*
 * Push body assembled through setters and written by the default Gson. The annotated fields go out
 * as man_id, notification_available and content_available, and the others under their field names.
 * Unset strings and a null data are left out, while both booleans are always sent, false unless
 * set.
 */
package net.ralsadex.telegramwatch.elariapi.pojo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /ecp/sendmessage: a push sent to the parent app of the watch named by man_id.
 */
public class SendPushToAppRequest {
    @SerializedName("man_id")
    private String manId;

    @Expose
    private String message;

    @Expose
    private String title;

    @Expose
    private String prefix;

    @SerializedName("notification_available")
    private boolean notificationAvailable;

    /**
     * A JsonObject is embedded as a nested JSON object, not as an escaped string.
     */
    @Expose
    private JsonObject data;

    @SerializedName("content_available")
    private boolean contentAvailable;

    public void setManId(String manId) {
        this.manId = manId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setNotificationAvailable(boolean notificationAvailable) {
        this.notificationAvailable = notificationAvailable;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    public void setContentAvailable(boolean contentAvailable) {
        this.contentAvailable = contentAvailable;
    }

    /**
     * The JSON body as sent; callers log it.
     */
    @Override
    public String toString() {
        // This gives the same output as the request converter's default Gson, so the log shows the
        // actual body.
        return new Gson().toJson(this);
    }
}
