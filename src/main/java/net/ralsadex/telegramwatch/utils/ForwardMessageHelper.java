package net.ralsadex.telegramwatch.utils;

public class ForwardMessageHelper {
    private static ForwardMessageHelper helper;

    private ForwardMessageHelper() {

    }

    public static ForwardMessageHelper getInstance() {
        if (helper == null) {
            helper = new ForwardMessageHelper();
        }
        return helper;
    }

    public boolean canBeForward = false;
    public long chatId = 0;
    public long forwardMessageId = 0;


}
