package net.ralsadex.telegramwatch.models;

/**
 * A phone-book contact: its name and number, the TDLib user id it was matched to (0 while it has
 * none), the access the parents gave it, its selection in a new group and the local path of its
 * avatar ("" until set).
 */
public class Contact {
    private String name;
    private String number = "";
    private long id;
    public int access;
    public boolean isSelected;
    public String pathToAvatar = "";

    public Contact(String name) {
        this.name = name;
    }

    public Contact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
