package net.ralsadex.telegramwatch.models;

/**
 * Separator marker whose only state is the watchNow flag given to the constructor.
 */
public class InterestingSeparator {
    public Boolean watchNow = false;

    public InterestingSeparator(Boolean watchNow) {
        this.watchNow = watchNow;
    }

}
