/*
 * A bottom sheet for picking an image from device storage and sending it as a photo reply in the
 * open chat, or for starting the camera to take a photo or a video. onCreateView inflates a layout
 * that depends on the watch shape and attaches an empty three-column grid adapter. loadFiles then
 * scans folders on a background thread into filesFromGallery and passes the reversed list to the
 * adapter on the UI thread. Picking an item sends the local file through TDLib as a reply to
 * replyToMessageId and reloads the chat when the result arrives. Errors during setup, or errors
 * the adapter reports, go to the iOnError listener and close the sheet.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.ui.adapters.AttachFileAdapter;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class AttachFileDialog extends BottomSheetDialogFragment implements AttachFileAdapter.IClickListener {
    RecyclerView recyclerView;
    private ProgressBar loading;
    AttachFileAdapter adapter;
    private ImageView btnStartPhoto, btnStartVideo;
    /**
     * Filled by addFiles on the background thread and read on the UI thread only after the scan
     * ends; it is never cleared here, so each loadFiles call appends to it.
     */
    private ArrayList<File> filesFromGallery = new ArrayList<>();
    private ChatActivity activity;
    private long replyToMessageId;
    iOnError listener;

    public interface iOnError {
        void onError();
    }

    /**
     * The activity is used to start the camera, to post back to the UI thread and to reload the
     * chat; replyToMessageId becomes the message the sent photo replies to.
     */
    public AttachFileDialog(ChatActivity activity, long replyToMessageId, iOnError onError) {
        this.activity = activity;
        this.replyToMessageId = replyToMessageId;
        this.listener = onError;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, or the custom bottom-sheet
        // theme is not used.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Round watches get their own layout; both layouts are expected to contain the same view
        // ids that initView looks up.
        if (WatchParameters.getInstance().isCircleWatch()) {
            view = inflater.inflate(
                    R.layout.layout_attach_file_bottom_dialog, container, false);
        } else {
            view = inflater.inflate(
                    R.layout.layout_attach_file_bottom_dialog_mim, container, false);
        }
        initView(view);
        // Only the setup and the queuing of the scan are covered: loadFiles returns at once, so an
        // exception thrown inside the background scan is not caught here.
        try {
            ArrayList<File> files = new ArrayList<>();
            adapter = new AttachFileAdapter(files, this, false);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
            recyclerView.setAdapter(adapter);
            loadFiles();
        } catch (Exception e) {
            listener.onError();
            dismiss();
        }

        // The photo button passes false and the video button passes true to startCameraActivity,
        // and both close the sheet.
        btnStartPhoto.setOnClickListener(view1 -> {
            activity.startCameraActivity(false);
            getDialog().dismiss();
        });
        btnStartVideo.setOnClickListener(view1 -> {
            activity.startCameraActivity(true);
            getDialog().dismiss();
        });

        return view;
    }

    private void initView(View view) {
        loading = view.findViewById(R.id.loading_message);
        recyclerView = view.findViewById(R.id.rvPhotos);
        btnStartPhoto = view.findViewById(R.id.btn_start_photo);
        btnStartVideo = view.findViewById(R.id.btn_start_video);
    }

    void loadFiles() {
        // AsyncTask.execute runs the folder scan off the main thread; the adapter and the views
        // are touched only in the runOnUiThread block.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                addFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reversing puts the files found last first: a scan order of
                        // [first-subfolder files, Gallery, Download] becomes Download files first.
                        // The null checks cover views or an adapter that were never set.
                        Collections.reverse(filesFromGallery);
                        if (adapter != null) {
                            adapter.update(filesFromGallery);
                        }
                        if (loading != null) {
                            loading.setVisibility(View.GONE);
                        }
                        if (recyclerView != null) {
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    // Collects the non-video files of the first subfolder of the given directory,
    // then the .jpg/.png files of the sibling "Gallery" and "Download" folders.
    private void addFiles(File file) {
        // Gallery and Download are searched among the siblings of the given directory, inside its
        // parent.
        File parentFile = file.getParentFile();
        if (file.exists() && file.isDirectory()) {
            File[] folders = file.listFiles();
            if (folders != null && folders.length > 0) {
                // Only the first entry that listFiles returns is read, and listFiles does not
                // guarantee any order. If that entry is a plain file, listFiles returns null and
                // nothing is added.
                File[] files = folders[0].listFiles();
                if (files != null) {
                    for (File fil : files) {
                        // Any path that contains ".mp4" anywhere is skipped; every other file is
                        // kept, whatever its type.
                        if (!fil.getAbsolutePath().contains(".mp4")) {
                            filesFromGallery.add(fil);
                        }
                    }
                }
            }
        }
        ArrayList<String> extensions = new ArrayList<>();
        extensions.add(".jpg");
        extensions.add(".png");
        ArrayList<String> dirs = new ArrayList<>();
        dirs.add("Gallery");
        dirs.add("Download");
        File[] folders = parentFile.listFiles();
        for (String dir : dirs) {
            if (folders != null) {
                for (File sys_dir : folders) {
                    // The match is a case-sensitive substring test on the whole path, so a folder
                    // named "Downloads" also matches "Download".
                    if (sys_dir.getAbsolutePath().contains(dir)) {
                        File[] sys_files = sys_dir.listFiles();
                        if (sys_files != null) {
                            for (File fil : sys_files) {
                                String path = fil.getAbsolutePath();
                                int dotIndex = path.lastIndexOf(".");
                                // The extension is taken from the last dot in the full path and
                                // compared case-sensitively: "a.png" gives ".png" and is kept,
                                // while "a.JPG" gives ".JPG" and is dropped.
                                if (dotIndex >= 0 && extensions.contains(path.substring(dotIndex))) {
                                    filesFromGallery.add(fil);
                                }
                            }
                            // The search for this name stops after the first matching folder that
                            // can be listed; a match whose listing is null does not stop it.
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(String url) {
        // The same three-button row array is used three times below, which gives a three-by-three
        // inline keyboard attached to the sent message.
        TdApi.InlineKeyboardButton[] row = new TdApi.InlineKeyboardButton[]{
                new TdApi.InlineKeyboardButton("https://telegram.org?1", new TdApi.InlineKeyboardButtonTypeUrl()),
                new TdApi.InlineKeyboardButton("https://telegram.org?2", new TdApi.InlineKeyboardButtonTypeUrl()),
                new TdApi.InlineKeyboardButton("https://telegram.org?3", new TdApi.InlineKeyboardButtonTypeUrl())
        };
        TdApi.ReplyMarkupInlineKeyboard replyMarkup = new TdApi.ReplyMarkupInlineKeyboard(new TdApi.InlineKeyboardButton[][]{
                row,
                row,
                row
        });

        TdApi.InputFileLocal inputFile = new TdApi.InputFileLocal();
        inputFile.path = url;
        // The picked path is wrapped as a local input file for the photo; the other arguments are
        // left null, zero or empty.
        TdApi.InputMessagePhoto content = new TdApi.InputMessagePhoto(inputFile, null, new int[]{0}, 0, 0, new TdApi.FormattedText(null, null), null, false);
        TdApi.InputMessageReplyToMessage reply = new TdApi.InputMessageReplyToMessage(
                ChatActivity.chatId,
                replyToMessageId,
                null
        );
        // The result handler never looks at the returned object, so the chat is reloaded after a
        // success and after an error alike.
        App.client.send(new TdApi.SendMessage(ChatActivity.chatId, 0, reply, null, replyMarkup, content), new Client.ResultHandler() {
            @Override
            public void onResult(TdApi.Object object) {
                activity.reloadChat();
            }
        });
        // The sheet closes right away and does not wait for the send result.
        dismiss();
    }

    @Override
    public void startCamera() {
        activity.startCameraActivity(false);
        getDialog().dismiss();
    }

    @Override
    public void onError() {
        listener.onError();
        dismiss();
    }
}
