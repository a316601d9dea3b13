/*
 * Gson data holder for update settings: the JSON keys file_version and last_kg_version map to
 * fileVersion and lastKgVersion, link maps by its own name, and the accessors only read and write
 * these fields.
 */
package net.ralsadex.telegramwatch.utils.installer.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KgUpdateSettings {
    @SerializedName("file_version")
    private String fileVersion;

    @SerializedName("last_kg_version")
    private String lastKgVersion;

    @Expose
    private String link;

    public String getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(String fileVersion) {
        this.fileVersion = fileVersion;
    }

    public String getLastKgVersion() {
        return lastKgVersion;
    }

    public void setLastKgVersion(String lastKgVersion) {
        this.lastKgVersion = lastKgVersion;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
