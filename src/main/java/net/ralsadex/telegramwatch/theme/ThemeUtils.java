/*
 * Builds a new Theme for the given mode on each call, caching nothing.
 */
package net.ralsadex.telegramwatch.theme;

public class ThemeUtils {

    public static Theme getTheme(Mode mode) {
        return new Theme(mode);
    }

    public enum Mode {
        DEFAULT,
        DARK
    }
}
