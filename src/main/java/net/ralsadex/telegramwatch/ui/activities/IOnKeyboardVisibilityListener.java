/*
 * Callback that reports whether the on-screen keyboard became visible or hidden.
 */
package net.ralsadex.telegramwatch.ui.activities;

public interface IOnKeyboardVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
