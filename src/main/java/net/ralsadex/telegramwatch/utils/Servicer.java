/*
 * Holds unrelated static helpers that keep no state apart from constants. Some of them talk to the
 * platform (telephony, contacts, notifications, connectivity, files), some send to TDLib through
 * App.client, and some only build strings. getUpdateSettings runs a loader that downloads and
 * parses a JSON document off the UI thread, then hands back the result, or null, through
 * iGetUpdateSettings. prepaerTextWithLinks runs censored first, so links are matched in the text
 * as it will be shown.
 */
package net.ralsadex.telegramwatch.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.work.WorkManager;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ralsadex.telegramwatch.BuildConfig;
import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Contact;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.ui.activities.SplashActivity;
import net.ralsadex.telegramwatch.ui.adapters.ChatAdapter;
import net.ralsadex.telegramwatch.utils.installer.pojo.KgUpdateSettings;

import org.drinkless.tdlib.TdApi;

/**
 * Static tools shared by the screens: TDLib parameters, the device's identity for the parents'
 * backend, formats of times and sizes, censoring, colours, links in texts, quick sends, the phone
 * book, the update check and the message worker.
 */
public class Servicer {
    /**
     * Action of the broadcast made by sendNewMsgBroudcast. setPackage limits that broadcast to
     * this app.
     */
    public static final String NEW_MSG_ACTION = BuildConfig.APPLICATION_ID + ".NEW_MSG";
    private static final String NEW_MSG_CHANNEL = "NEW_MSG";
    /**
     * Because the id is fixed, each new-message notification replaces the one before it instead of
     * adding another.
     */
    private static final int NEW_MSG_NOTIFICATION_ID = 1;
    /**
     * getUpdateSettings always uses this one id, so a new call replaces a check still running on
     * the same loader manager.
     */
    private static final int UPDATE_SETTINGS_LOADER = 1;
    /**
     * Matches one or more Unicode letters. Digits, spaces and punctuation fall between words and
     * are never starred.
     */
    private static final Pattern WORD = Pattern.compile("\\p{L}+");

    public interface iGetUpdateSettings {
        void settingRes(KgUpdateSettings settings);
    }

    public interface OnLinkClickListener {
        void onLinkClick(String link);
    }

    public static TdApi.TdlibParameters setTdLibAuthParam(Context context) {
        TdApi.TdlibParameters parameters = new TdApi.TdlibParameters();
        // The test data centres are used only when the debug-session preference is set; by default
        // they are not.
        parameters.useTestDc = new SharedPreferencesHelper(context).getBooleanCustomValue(C.IS_DEBUG_SESSION, false);
        // The database and the downloaded files go in two separate folders under the app's private
        // files directory.
        parameters.databaseDirectory = new File(context.getFilesDir(), "tdlib").getPath();
        parameters.filesDirectory = new File(context.getFilesDir(), "tdlib_files").getPath();
        parameters.databaseEncryptionKey = new byte[0];
        parameters.useFileDatabase = true;
        parameters.useChatInfoDatabase = true;
        parameters.useMessageDatabase = true;
        parameters.useSecretChats = false;
        parameters.apiId = SplashActivity.apiId;
        parameters.apiHash = SplashActivity.apiHash;
        // This is the language code alone, such as "en", with no region.
        parameters.systemLanguageCode = Locale.getDefault().getLanguage();
        parameters.deviceModel = Build.MODEL;
        parameters.systemVersion = Build.VERSION.RELEASE;
        parameters.applicationVersion = BuildConfig.VERSION_NAME;
        return parameters;
    }

    /** The watch's IMEI, by which the parents' backend knows it; "" when it can't be read. */
    public static String getIMEI(Context context) {
        try {
            // getDeviceId needs the phone-state permission. Without it a SecurityException is
            // thrown, which is caught below and turned into "".
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void setScreenOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static int pxToDp(int value, DisplayMetrics metrics) {
        // Rounds to the nearest dp. At density 2.0, 30 px gives 15. At density 1.5, 20 px is 13.33
        // and gives 13.
        return Math.round(value / metrics.density);
    }

    /** The chat's type as the parents' backend names it. */
    public static String getChatType(TdApi.ChatType type) {
        // Supergroups are split by their isChannel flag. Any type not tested here, including a
        // private chat, ends as "private".
        if (type instanceof TdApi.ChatTypeSupergroup) {
            return ((TdApi.ChatTypeSupergroup) type).isChannel ? "channel" : "supergroup";
        } else if (type instanceof TdApi.ChatTypeBasicGroup) {
            return "group";
        } else if (type instanceof TdApi.ChatTypeSecret) {
            return "secret";
        }
        return "private";
    }

    public static String getActiveUserName(TdApi.User user) {
        return activeUsername(user.usernames);
    }

    public static String getActiveGroupName(TdApi.Supergroup supergroup) {
        return activeUsername(supergroup.usernames);
    }

    private static String activeUsername(TdApi.Usernames usernames) {
        // Takes the first active username. It gives "" when the object is null or lists no active
        // names.
        return usernames == null || usernames.activeUsernames.length == 0 ? "" : usernames.activeUsernames[0];
    }

    /** Seconds as m:ss. */
    public static String durationToTimePoint(int seconds) {
        // Minutes do not wrap at 60, so 3725 seconds gives 62:05. Use stringForTime to get hours.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Milliseconds as m:ss, or h:mm:ss from an hour on. */
    public static String stringForTime(int positionMs) {
        // Integer division drops the leftover milliseconds. For example, 3725999 ms is 3725 s and
        // shows as 1:02:05.
        int seconds = positionMs / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return durationToTimePoint(seconds);
    }

    public static String fileSizeToString(long bytes) {
        // Below 1024 the exact count is shown, such as "512 B".
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        // Divides by 1024 while it can, and stops at GB. For example, 5242880 bytes is 5120 KB,
        // then 5.0 MB. Two terabytes still show as 2048.0 GB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal mark on every device.
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    public static String downloadProgressString(long downloaded, long expected) {
        return fileSizeToString(downloaded) + " / " + fileSizeToString(expected);
    }

    /**
     * Stars out the bad words of a text: the words of full_bad_words, and the words of bad_words
     * alone or with one of word_endings. Case is ignored; other words stay as they are.
     */
    public static String censored(Context context, String text) {
        if (text == null) {
            return "";
        }
        // The three word lists are read from resources again on every call.
        List<String> fullBadWords = Arrays.asList(context.getResources().getStringArray(R.array.full_bad_words));
        String[] badWords = context.getResources().getStringArray(R.array.bad_words);
        String[] endings = context.getResources().getStringArray(R.array.word_endings);
        StringBuffer result = new StringBuffer();
        Matcher matcher = WORD.matcher(text);
        while (matcher.find()) {
            // The word is lower-cased before the exact comparisons, so an entry in the arrays
            // matches only if it is written in lower case.
            String word = matcher.group().toLowerCase();
            boolean bad = fullBadWords.contains(word);
            for (int i = 0; i < badWords.length && !bad; i++) {
                // A prefix match counts only when the rest of the word is empty or is exactly one
                // of the listed endings. For example, with stem "abc" and ending "s", "abcs" is
                // starred, but "abcde" is kept unless "de" is listed.
                if (word.startsWith(badWords[i])) {
                    String ending = word.substring(badWords[i].length());
                    bad = ending.isEmpty() || Arrays.asList(endings).contains(ending);
                }
            }
            // Each letter of a bad word becomes one star. A kept word is quoted, so
            // appendReplacement copies it literally.
            matcher.appendReplacement(result, bad ? stars(word.length()) : Matcher.quoteReplacement(matcher.group()));
        }
        // Copies whatever follows the last word, such as trailing punctuation.
        matcher.appendTail(result);
        return result.toString();
    }

    private static String stars(int count) {
        char[] stars = new char[count];
        Arrays.fill(stars, '*');
        return new String(stars);
    }

    /** A colour resource of user_color_0..9, the same for the same id. */
    public static int getColorByUserId(long id) {
        int[] colors = {R.color.user_color_0, R.color.user_color_1, R.color.user_color_2, R.color.user_color_3,
                R.color.user_color_4, R.color.user_color_5, R.color.user_color_6, R.color.user_color_7,
                R.color.user_color_8, R.color.user_color_9};
        // id % 10 keeps the sign of id, so abs also maps negative ids into 0..9. For example,
        // -1234 gives -4, which is index 4.
        return colors[(int) Math.abs(id % colors.length)];
    }

    public static void setVectorImageColor(Context context, ImageView imageView, int colorRes) {
        // SRC_IN keeps the drawable's shape and alpha but paints all of it in the one colour.
        imageView.setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN);
    }

    /** Shows the logo in the image until its picture arrives; may be called off the UI thread. */
    public static void setDefaultImg(Context context, Activity activity, ImageView imageView) {
        // The change is posted through the activity, so it happens on the UI thread whichever
        // thread calls this.
        activity.runOnUiThread(() -> imageView.setImageResource(R.drawable.ic_kidgram_logo));
    }

    /**
     * Shows the censored text in the message view with its links clickable: YouTube links go to the
     * YouTube helper, the others to the listener.
     */
    public static void prepaerTextWithLinks(Context context, Activity activity, String text, ChatAdapter.ChatViewHolder holder,
                                            ChatAdapter.YouTubeHelper youTubeHelper, OnLinkClickListener listener) {
        // Links are searched in the censored text, so the span positions match the text that is
        // shown.
        SpannableString spannable = new SpannableString(censored(context, text));
        Matcher matcher = Patterns.WEB_URL.matcher(spannable);
        while (matcher.find()) {
            final String link = matcher.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Any link containing either YouTube host string goes to the helper, wherever
                    // in the link that string appears.
                    if (link.contains("youtube.com/") || link.contains("youtu.be/")) {
                        youTubeHelper.loadVideo(link);
                    } else {
                        listener.onLinkClick(link);
                    }
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.message.setText(spannable);
        // Without LinkMovementMethod the spans are drawn, but taps on them are not delivered to
        // onClick.
        holder.message.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Sends a text to the open chat, as a reply when replyToMessageId is not 0. */
    public static void sendMsg(String text, long replyToMessageId) {
        // Reads ChatActivity's static chatId, so it sends to whichever chat id was last stored
        // there.
        send(text, ChatActivity.chatId, replyToMessageId);
    }

    public static void sendMsgToChat(String text, long chatId) {
        send(text, chatId, 0);
    }

    private static void send(String text, long chatId, long replyToMessageId) {
        TdApi.InlineKeyboardButton[] row = new TdApi.InlineKeyboardButton[]{
                new TdApi.InlineKeyboardButton("https://telegram.org?1", new TdApi.InlineKeyboardButtonTypeUrl()),
                new TdApi.InlineKeyboardButton("https://telegram.org?2", new TdApi.InlineKeyboardButtonTypeUrl()),
                new TdApi.InlineKeyboardButton("https://telegram.org?3", new TdApi.InlineKeyboardButtonTypeUrl())
        };
        TdApi.ReplyMarkup replyMarkup = new TdApi.ReplyMarkupInlineKeyboard(new TdApi.InlineKeyboardButton[][]{row, row, row});
        // Null entities leave the text unformatted.
        TdApi.InputMessageContent content = new TdApi.InputMessageText(new TdApi.FormattedText(text, null), null, true);
        TdApi.InputMessageReplyToMessage replyToMessage = new TdApi.InputMessageReplyToMessage(chatId, replyToMessageId, null);
        // No result handler is passed, so nothing here sees the sent message or an error.
        App.client.send(new TdApi.SendMessage(chatId, 0, replyToMessage, null, replyMarkup, content), null);
    }

    /** The phone book's numbers with their contacts' names. */
    public static ArrayList<Contact> getContactList(Context context) {
        ArrayList<Contact> contacts = new ArrayList<>();
        // Results are sorted by display name, and a contact with several numbers gives one entry
        // per number. Reading the contacts needs the contacts permission.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns 0 and 1 follow the order of the projection: the name, then the number.
                contacts.add(new Contact(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        return contacts;
    }

    /** Removes a file and tells the media store, which lists the files of shared folders, that it is gone. */
    public static void delete(Context context, File file) {
        // The result of delete is not checked, and the scan is requested either way.
        file.delete();
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }

    public static void deleteCache(Context context) {
        // The cache folder itself is deleted too, after its contents.
        deleteDir(context.getCacheDir());
    }

    private static boolean deleteDir(File dir) {
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion.
        // Contents are deleted first, because a folder can only be deleted once it is empty.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }

    public static void StopMsgWorker() {
        // Cancels every WorkManager job carrying C.PUSH_WORKER_TAG, whether pending or running.
        WorkManager.getInstance().cancelAllWorkByTag(C.PUSH_WORKER_TAG);
    }

    /** Shows the new-message notification, with its sound, and tells the open screens. */
    public static void sendNewMsgBroudcast(Context context, String author, String title) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.new_msg);
        // Notification channels exist from Android 8 onward, and there the sound comes from the
        // channel. Once a channel is made, the system keeps its sound and importance, so changing
        // them here later has no effect. Below Android 8, the builder's setSound is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NEW_MSG_CHANNEL, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(sound, null);
            manager.createNotificationChannel(channel);
        }
        // A tap opens SplashActivity. FLAG_IMMUTABLE is required when the app targets Android 12
        // or newer.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NEW_MSG_NOTIFICATION_ID, new NotificationCompat.Builder(context, NEW_MSG_CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(author)
                .setContentText(title)
                .setSound(sound)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
        // The same author and title are also sent to receivers of NEW_MSG_ACTION inside this app.
        context.sendBroadcast(new Intent(NEW_MSG_ACTION).setPackage(context.getPackageName())
                .putExtra("author", author).putExtra("title", title));
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, and that counts as
        // offline.
        return info != null && info.isConnected();
    }

    /** Loads the update document of this watch model (C.LINK_TO_UPDATE_SETTINGS); null when it can't. */
    public static void getUpdateSettings(Context context, FragmentActivity activity, LoaderManager loaderManager, iGetUpdateSettings listener) {
        loaderManager.restartLoader(UPDATE_SETTINGS_LOADER, null, new LoaderManager.LoaderCallbacks<KgUpdateSettings>() {
            @NonNull
            @Override
            public Loader<KgUpdateSettings> onCreateLoader(int id, Bundle args) {
                return new AsyncTaskLoader<KgUpdateSettings>(activity.getApplicationContext()) {
                    @Override
                    protected void onStartLoading() {
                        // AsyncTaskLoader does not load on its own when started, so without
                        // forceLoad nothing would run. Each start downloads again, since no result
                        // is cached.
                        forceLoad();
                    }

                    @Override
                    public KgUpdateSettings loadInBackground() {
                        HttpURLConnection connection = null;
                        try {
                            connection = new HttpsConnectionServicer().getHttpsConnection(new URL(C.LINK_TO_UPDATE_SETTINGS));
                            // Gson reads the JSON straight from the stream as UTF-8. Any network
                            // or parse failure goes to the catch and gives null.
                            return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"), KgUpdateSettings.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        } finally {
                            if (connection != null) {
                                // The connection is closed on both the success and the failure
                                // path.
                                connection.disconnect();
                            }
                        }
                    }
                };
            }

            @Override
            public void onLoadFinished(@NonNull Loader<KgUpdateSettings> loader, KgUpdateSettings data) {
                // The loader is destroyed before the listener runs, so the result is delivered
                // once and not again when the activity is re-created.
                loaderManager.destroyLoader(UPDATE_SETTINGS_LOADER);
                listener.settingRes(data);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<KgUpdateSettings> loader) {
            }
        });
    }

    /**
     * Compares dotted version names part by part as numbers: 1 when latest is newer than
     * installed, -1 when older, 0 when the same.
     */
    public static int compareCodeVersion(String installed, String latest) {
        // split takes a regular expression, which is why the dot is escaped.
        String[] a = installed.split("\\.");
        String[] b = latest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing part counts as 0, so "1.2" and "1.2.0" are equal. A part that is not a
            // number throws NumberFormatException.
            long x = i < a.length ? Long.parseLong(a[i].trim()) : 0;
            long y = i < b.length ? Long.parseLong(b[i].trim()) : 0;
            if (x != y) {
                // For example, with installed "1.10" and latest "1.9", 10 is greater than 9 at the
                // second part, giving -1. Comparing them as strings would call "1.9" newer.
                return y > x ? 1 : -1;
            }
        }
        return 0;
    }
}
