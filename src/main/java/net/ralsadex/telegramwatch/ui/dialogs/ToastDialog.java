package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;

import net.ralsadex.telegramwatch.R;

/**
 * A short message in the middle of the screen (layout toast_dialog), hidden again after about
 * two seconds. A message shown while another is on screen waits in a queue and follows it.
 *
 * It is a toast with its own view, not a window of the activity, so it stays on screen when
 * the dialog or activity that showed it closes right after.
 */
public class ToastDialog {
    private static final long SHOW_TIME_MS = 2000;

    private static ToastDialog instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<ToastMessage> queue = new LinkedList<>();
    private Toast current;

    private ToastDialog() {
    }

    /**
     * All screens share one queue, so messages from different screens never overlap. activity is
     * the calling screen and may be null.
     */
    public static ToastDialog getInstance(Activity activity) {
        if (instance == null) {
            instance = new ToastDialog();
        }
        return instance;
    }

    /**
     * Shows the message now, or after the ones already waiting. A message made without an
     * activity is dropped.
     */
    public void show(ToastMessage message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Toasts and the queue belong to the UI thread
            handler.post(() -> show(message));
            return;
        }
        if (message == null || message.context == null) return;
        queue.add(message);
        if (current == null) showNext();
    }

    private void showNext() {
        ToastMessage message = queue.poll();
        if (message == null) {
            current = null;
            return;
        }
        View view = LayoutInflater.from(message.context).inflate(R.layout.toast_dialog, null);
        ((TextView) view.findViewById(R.id.text)).setText(message.text);

        current = new Toast(message.context);
        current.setView(view);
        current.setDuration(Toast.LENGTH_SHORT);
        current.setGravity(Gravity.CENTER, 0, 0);
        current.show();

        // The toast is hidden here rather than left to the system, so the next message starts
        // exactly when this one ends.
        final Toast shown = current;
        handler.postDelayed(() -> {
            shown.cancel();
            showNext();
        }, SHOW_TIME_MS);
    }

    public static class ToastMessage {
        /** The application context: the message may be shown after its activity has closed. */
        final Context context;
        final String text;

        public ToastMessage(Activity activity, String text) {
            this.context = activity != null ? activity.getApplicationContext() : null;
            this.text = text;
        }
    }
}
