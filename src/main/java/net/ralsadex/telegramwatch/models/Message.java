/*
 * Mutable display model for one chat entry: it wraps a TDLib message or a sponsored message and
 * adds sender details, local file paths, and playback, selection and download state that other
 * code fills in later through the update methods or direct field writes.
 */
package net.ralsadex.telegramwatch.models;

import org.drinkless.tdlib.TdApi;

public class Message {
    public TdApi.Message msg;
    public TdApi.Message replyingMessage = null;

    public TdApi.SponsoredMessage sponseredMsg;


    public long authorOfForwardMessageID;
    /**
     * Text fields start as empty strings rather than null, so they can be read before they are
     * filled.
     */
    public String authorOfForwardMessage = "";


    public long userID;
    public String userName = "";
    public String userFirstName = "";
    public String userLastName = "";
    public String pathToAvatar = "";
    public boolean isNeedLoadAvatar = true;

    public String pathToImg = "";
    public String pathToFile = "";
    public String messageText = "";

    public Boolean isFileDownloadingNow = false;
    /**
     * Each message owns its own progress record, created together with the message.
     */
    public MessageDownloadingFile messageDownloadingFile = new MessageDownloadingFile();

    public boolean isAudio = false;

    public boolean isPlaying = false;

    public boolean isSelect = false;



    public void  updatePathToImg(String pathToImg) {
        this.pathToImg = pathToImg;
    }

    public void updatePathToFile(String pathToFile) {
        this.pathToFile = pathToFile;
    }

    public void updatePathToAvatar(String pathToAvatar) {
        this.pathToAvatar = pathToAvatar;
    }

    public void updateUserName(String userName) {
        this.userName = userName;
    }

    public void updateUserFullName(String firstName, String lastName) {
        this.userFirstName = firstName;
        this.userLastName = lastName;
    }

    public void updateUserID(long userID) {
        this.userID = userID;
    }





};
