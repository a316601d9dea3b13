package net.ralsadex.telegramwatch.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Message;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    private final boolean isChannel;
    private final Context c;
    private final Theme theme;
    private final ChatActivity.iLoadFileUpdater loadFileUpdater;

    private MediaPlayer mp;

    private UpdaterProgressBar currentRunnableOfTimer;
    private UpdaterFileDownload currentRunnableOfFileDownload;
    private Thread downloadTimer;
    private int audioItem = -1;

    private ChatActivity activity;

    /**
     * Binds a voice-note row: sizes the bubble, picks the button icon from the download and play
     * state, and either downloads the file or attaches play/pause to the button. It is called
     * again for the same position after every load, so each step overwrites whatever an earlier
     * bind or recycled row left.
     */
    void showVoiceNote (final ChatViewHolder holder, final TdApi.Message curMessage, final Message itemMessage, final int position){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // Everything is capped at 95% of the screen width. For example, 1080 px gives a 1026 px
        // bubble, 1016 px for the text and username, and 986 px for the reply preview.
        holder.messageBackground.setMaxWidth((int) ((double) screenWidth * 0.95d));
        holder.message.setMaxWidth((int) ((double) screenWidth * 0.95d) - 10);
        holder.username.setMaxWidth((int) ((double) screenWidth * 0.95d) - 10);
        holder.replyingMessage.setMaxWidth((int) ((double) screenWidth * 0.95d) - 40);
        holder.downloadProgressBar.setVisibility(View.GONE);
        holder.message.setVisibility(View.GONE);
        final TdApi.MessageVoiceNote content = (TdApi.MessageVoiceNote) curMessage.content;
        holder.imageFrame.setVisibility(View.VISIBLE);
        holder.imageFrame.setBackground(c.getResources().getDrawable(theme.audioMsgBtnPanelBack));
        holder.audioProgress.setVisibility(View.VISIBLE);
        holder.audioProgress.setMax(100);
        holder.audioProgress.setProgress(0);
        holder.playVideo.setVisibility(View.VISIBLE);
        if (holder.btnAudioSettings != null) {
            holder.btnAudioSettings.setOnClickListener(v -> {
                loadFileUpdater.setAudioVolume();
            });
        }
        // Counts are copied from the message snapshot only while still 0, so sizes already tracked
        // on itemMessage by a running or finished download win over stale snapshot values.
        if (itemMessage.messageDownloadingFile.downloadedSize == 0) {
            itemMessage.messageDownloadingFile.downloadedSize = content.voiceNote.voice.local.downloadedSize;
        }
        if (itemMessage.messageDownloadingFile.expectedSize == 0L) {
            itemMessage.messageDownloadingFile.expectedSize = content.voiceNote.voice.expectedSize;
        }
        if (holder.downloadProgressBar != null) {
            holder.downloadProgressBar.setVisibility(itemMessage.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);
            if (itemMessage.messageDownloadingFile.expectedSize > itemMessage.messageDownloadingFile.downloadedSize) {
                // Percentage of bytes received. For example, 1,500,000 of 3,000,000 gives 50.
                holder.downloadProgressBar.setProgress((int) (((double) itemMessage.messageDownloadingFile.downloadedSize / (double) itemMessage.messageDownloadingFile.expectedSize) * 100));
                holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_file_download));

            } else {
                holder.downloadProgressBar.setVisibility(View.GONE);
                if (itemMessage.isPlaying) { // Типо Стоп!
                    holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_stop));
                } else {
                    holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_play));
                }
            }
        }
        // This row is the one the player is using, so the bar is reset to the player's duration
        // and position. The timer is pointed at this holder's bar so a recycled view does not keep
        // getting the updates.
        if (position == audioItem) {
            holder.audioProgress.setMax(mp.getDuration());
            holder.audioProgress.setProgress(mp.getCurrentPosition());
            if (currentRunnableOfTimer != null) {
                currentRunnableOfTimer.setProgressBar(holder.audioProgress);
            }
        }
        // While playing, the time text is left to the playback updater.
        if (!itemMessage.isPlaying) {
            holder.timeLeft.setText("00:00/" + Servicer.durationToTimePoint(content.voiceNote.duration));
        }
        // A download starts only while fewer bytes are held than expected; otherwise the file is
        // treated as already local.
        if (itemMessage.messageDownloadingFile.expectedSize > itemMessage.messageDownloadingFile.downloadedSize) {
            App.client.send(new TdApi.GetRemoteFile(content.voiceNote.voice.remote.id, null), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    // Only this constructor is cast to TdApi.File below; any other result ends the
                    // bind with no UI change.
                    if (object.getConstructor() != 1263291956) {
                        return;
                    }
                    TdApi.File file = (TdApi.File) object;
                    // 5242880 bytes is 5 × 1024 × 1024. Larger files wait for a tap on the button,
                    // smaller ones start downloading right away.
                    if ((long) file.size > 5242880) {
                        ChatAdapter.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.playVideo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        currentRunnableOfFileDownload = new UpdaterFileDownload(file.id, new iFileDownloadLisener() {
                                            @Override
                                            public void downloadStep() {
                                                if (holder.downloadProgressBar != null) {
                                                    holder.downloadProgressBar.setVisibility(itemMessage.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);
                                                    // A tick before any bytes arrive, or after all have
                                                    // arrived, hides the bar and stops the poller.
                                                    if (itemMessage.messageDownloadingFile.expectedSize > itemMessage.messageDownloadingFile.downloadedSize && itemMessage.messageDownloadingFile.downloadedSize != 0) {
                                                        holder.downloadProgressBar.setVisibility(View.VISIBLE);
                                                        holder.downloadProgressBar.setProgress((int) ((((double) itemMessage.messageDownloadingFile.downloadedSize) / ((double) itemMessage.messageDownloadingFile.expectedSize)) * 100));
                                                    } else {
                                                        holder.downloadProgressBar.setVisibility(View.GONE);
                                                        currentRunnableOfFileDownload.stop();
                                                    }
                                                }
                                                // On every tick the button becomes a cancel button
                                                // and its click is rebound to cancel this download.
                                                holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_file_cancel));
                                                // Останавливаем файл.
                                                holder.playVideo.setOnClickListener(v1 -> {
                                                    // The second argument false cancels the download
                                                    // even if it has already started.
                                                    App.client.send(new TdApi.CancelDownloadFile(content.voiceNote.voice.id, false), new Client.ResultHandler() {
                                                        @Override
                                                        public void onResult(TdApi.Object object) {
                                                            ChatAdapter.this.activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (downloadTimer != null) {
                                                                        downloadTimer.interrupt();
                                                                    }
                                                                    holder.downloadProgressBar.setVisibility(View.GONE);
                                                                    itemMessage.messageDownloadingFile.isDownloadingActive = false;
                                                                    // Rebinding the row redraws it from the updated
                                                                    // itemMessage state.
                                                                    loadFileUpdater.updateElementAfterLoad(position);

                                                                }
                                                            });
                                                        }
                                                    });
                                                });
                                            }
                                        });
                                        // downloadTimer holds only the latest poller, so any later
                                        // interrupt stops whichever download was started last.
                                        downloadTimer = new Thread(currentRunnableOfFileDownload);
                                        downloadTimer.start();
                                        holder.download.setVisibility(View.GONE);
                                        loadFileUpdater.startFileDownload(file.id);
                                        // Priority 10, offset 0 and limit 0 ask for the whole
                                        // file. Synchronous mode means this callback runs only
                                        // once the download has ended.
                                        App.client.send(new TdApi.DownloadFile(file.id, 10, 0, 0, true), new Client.ResultHandler() {
                                            @Override
                                            public void onResult(TdApi.Object object) {
                                                TdApi.File file1 = (TdApi.File) object;
                                                if (downloadTimer != null) {
                                                    downloadTimer.interrupt();
                                                }
                                                content.voiceNote.voice.local.isDownloadingCompleted = true;
                                                itemMessage.updatePathToFile(file1.local.path);
                                                // Marking downloaded equal to expected makes the
                                                // next bind take the local-file branch.
                                                itemMessage.messageDownloadingFile.downloadedSize = itemMessage.messageDownloadingFile.expectedSize;
                                                loadFileUpdater.updateElementAfterLoad(position);
                                                loadFileUpdater.endFileDownload(file.id);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        return;
                    }
                    // если файл меньше 5 мб тут
                    loadFileUpdater.startFileDownload(file.id);
                    // The download icon stays until the finished callback swaps it for play.
                    holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_file_download));
                    currentRunnableOfFileDownload = new UpdaterFileDownload(file.id, new iFileDownloadLisener() {
                        @Override
                        public void downloadStep() {
                            if (holder.downloadProgressBar != null) {
                                holder.downloadProgressBar.setVisibility(itemMessage.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);
                                if (itemMessage.messageDownloadingFile.expectedSize > itemMessage.messageDownloadingFile.downloadedSize && itemMessage.messageDownloadingFile.downloadedSize != 0) {
                                    holder.downloadProgressBar.setVisibility(View.VISIBLE);
                                    holder.downloadProgressBar.setProgress((int) ((((double) itemMessage.messageDownloadingFile.downloadedSize) / ((double) itemMessage.messageDownloadingFile.expectedSize)) * 100));
                                } else {
                                    holder.downloadProgressBar.setVisibility(View.GONE);
                                    currentRunnableOfFileDownload.stop();
                                }
                            }
                        }
                    });
                    downloadTimer = new Thread(currentRunnableOfFileDownload);
                    downloadTimer.start();
                    App.client.send(new TdApi.DownloadFile(file.id, 10, 0, 0, true), new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {
                            if (downloadTimer != null) {
                                downloadTimer.interrupt();
                            }

                            TdApi.File file1 = (TdApi.File) object;

                            content.voiceNote.voice.local.isDownloadingCompleted = true;
                            itemMessage.updatePathToFile(file1.local.path);
                            holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_play));
                            // Вызывается перерисовка этого элемента.
                            loadFileUpdater.updateElementAfterLoad(position);
                            // Stores the real size so the next bind sees the file as complete.
                            itemMessage.messageDownloadingFile.downloadedSize = file1.size;
                            loadFileUpdater.endFileDownload(file.id);
                        }
                    });
                }
            });
        } else
            // иначе существующий и загруженный данные о файле
            {
            // The client's local path is preferred. The path saved by updatePathToFile is the
            // fallback when the client reports none.
            String filePath = content.voiceNote.voice.local.path.isEmpty() ? itemMessage.pathToFile : content.voiceNote.voice.local.path;
            File voiceMsgFile = new File(filePath);
            // If no file exists at the path, the button keeps its icon but gets no play handler.
            if (voiceMsgFile.exists()) {
                holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_play));

                holder.predownloadFileInfo.setVisibility(View.GONE);
                holder.timeLeft.setVisibility(View.VISIBLE);
                holder.audioProgress.setVisibility(View.VISIBLE);

                // и вешаем листнер click на событие - обработчик
                holder.playVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One MediaPlayer is created lazily and shared by all rows.
                        if (mp == null) {
                            mp = new MediaPlayer();
                        }
                        String pathAudio = filePath;
                        // On API 24 and below, the file is first passed through decodeOpusFile and
                        // the returned path is played.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                            pathAudio = decodeOpusFile(pathAudio);
                        }
                        if (!itemMessage.isPlaying) {
                            playMusic(pathAudio, holder, itemMessage, position);
                        } else {
                            pauseMusic(holder, itemMessage);
                        }
                    }
                });
            }
        }
    }

    /**
     * Binds a document row: names that look like PNG or JPEG files and that have a thumbnail are
     * shown as an image. Everything else is shown as text marked as not supported.
     */
    void showDocument(final ChatViewHolder holder, final TdApi.Message curMessage, final Message itemMessage, int position){
        final TdApi.MessageDocument content = (TdApi.MessageDocument) curMessage.content;
        String robotNameOfDoc = content.document.fileName;
        String caption = content.caption.text;
        if (!content.caption.text.isEmpty()) {
            // The caption is appended to the name, so the extension check below also matches text
            // in the caption.
            robotNameOfDoc += "\n" + Servicer.censored(c, caption);
        }

        ViewGroup.LayoutParams layoutParams = holder.imageFrame.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        layoutParams.width = (int) ((double) width * 0.7d);
        holder.imageFrame.setLayoutParams(layoutParams);
        // The corner dimension is converted to dp and 3 is added. For example, 24 px at density
        // 2.0 gives a radius of 15.
        int px = (int) ((c.getResources().getDimension(R.dimen.corner_full_radius) / c.getResources().getDisplayMetrics().density) + 3.0f);
        if ((robotNameOfDoc.toLowerCase().contains(".png") || robotNameOfDoc.toLowerCase().contains(".jpeg") || robotNameOfDoc.toLowerCase().contains(".jpg")) && content.document.thumbnail != null) {
            holder.message.setText(robotNameOfDoc);
            if (holder.fileDownloadPanel != null) {
                holder.fileDownloadPanel.setVisibility(View.GONE);
            }
            TdApi.MessageDocument messageDocument = (TdApi.MessageDocument) curMessage.content;
            holder.imageFrame.setVisibility(View.VISIBLE);
            holder.img.setVisibility(View.VISIBLE);
            // VISIBLE FOR img and GONE FOR Document

            if ((messageDocument.document.thumbnail.file.local.path != null && !messageDocument.document.thumbnail.file.local.path.isEmpty()) || (itemMessage.pathToImg != null && !itemMessage.pathToImg.isEmpty())) {
                // A path saved by updatePathToImg is preferred over the thumbnail path.
                File file = new File(itemMessage.pathToImg == null || itemMessage.pathToImg.isEmpty() ? messageDocument.document.thumbnail.file.local.path : itemMessage.pathToImg);
                if (file.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (myBitmap != null) {
                        ViewGroup.LayoutParams layoutParams2 = holder.imageFrame.getLayoutParams();
                        // получаем разрешение экрана устройства
                        DisplayMetrics displayMetrics2 = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics2);
                        int width2 = displayMetrics2.widthPixels;

                        double widthScreen = 0.7d;
                        // Both sides are int, so the ratio is truncated. For example, 1000/600
                        // gives 1, which keeps 0.7, while 1200/600 gives 2, which selects 0.5.
                        if (myBitmap.getHeight() / myBitmap.getWidth() >= 2.0d) {
                            widthScreen = 0.5d;
                        }
                        if (myBitmap.getHeight() / myBitmap.getWidth() >= 4.0d) {
                            widthScreen = 0.3d;
                        }
                        // Channel rows always use 95% of the width, overriding the ratio rule.
                        if (isChannel) {
                            widthScreen = 0.95d;
                        }
                        // For example, a 1080 px screen at 0.5 gives a 540 px frame.
                        layoutParams2.width = (int) (width2 * widthScreen);
                        holder.imageFrame.setLayoutParams(layoutParams2);
                        Glide.with(c).load(myBitmap).apply(RequestOptions.bitmapTransform(new RoundedCorners(px))).into(holder.img);
                    }

                    holder.img.setOnClickListener(v -> {
                        // A tap opens the full document at once if it is local. Otherwise the
                        // document is fetched, then opened once it exists on disk.
                        if (content.document.document.local.path != null && !content.document.document.local.path.isEmpty()) {
                            File file2 = new File(content.document.document.local.path);
                            loadFileUpdater.setImage(file2);
                            return;
                        }
                        holder.loading.setVisibility(View.VISIBLE);
                        App.client.send(new TdApi.GetRemoteFile(messageDocument.document.document.remote.id, null), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                holder.loading.setVisibility(View.GONE);
                                if (object.getConstructor() != 1263291956) {
                                    return;
                                }
                                final TdApi.File file3 = (TdApi.File) object;
                                loadFileUpdater.startFileDownload(file3.id);
                                App.client.send(new TdApi.DownloadFile(file3.id, 10, 0, 0, true), new Client.ResultHandler() {
                                    @Override
                                    public void onResult(TdApi.Object object2) {
                                        TdApi.File file4 = (TdApi.File) object2;
                                        itemMessage.updatePathToImg(file4.local.path);
                                        File file5 = new File(file4.local.path);
                                        if (file5.exists()) {
                                            loadFileUpdater.setImage(file5);
                                        }
                                        loadFileUpdater.endFileDownload(file3.id);
                                    }
                                });
                            }
                        }, new Client.ExceptionHandler() {
                            @Override
                            public void onException(Throwable th) {
                            }
                        });
                    });
                    holder.img.requestLayout();
                }
            } else {
                // With no local thumbnail, the thumbnail is downloaded and the row is rebound, so
                // the next bind takes the branch above.
                holder.loading.setVisibility(View.VISIBLE);
                App.client.send(new TdApi.GetRemoteFile(messageDocument.document.thumbnail.file.remote.id, null), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        holder.loading.setVisibility(View.GONE);
                        if (object.getConstructor() != 1263291956) {
                            return;
                        }
                        final TdApi.File file2 = (TdApi.File) object;
                        loadFileUpdater.startFileDownload(file2.id);
                        App.client.send(new TdApi.DownloadFile(file2.id, 10, 0, 0, true), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object2) {
                                TdApi.File file3 = (TdApi.File) object2;
                                itemMessage.updatePathToImg(file3.local.path);
                                loadFileUpdater.updateElementAfterLoad(position);
                                loadFileUpdater.endFileDownload(file2.id);
                            }
                        });
                    }
                }, new Client.ExceptionHandler() {
                    @Override
                    public void onException(Throwable th) {
                    }
                });
            }
        } else {
             // visible message (fileName)
            holder.imageFrame.setVisibility(View.GONE);
            holder.img.setVisibility(View.GONE);
            if (holder.fileDownloadPanel != null) {
                holder.fileDownloadPanel.setVisibility(View.GONE);
            }
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(robotNameOfDoc + " (" + c.getResources().getString(R.string.file_not_supported) + ")");
        }
    }

    /**
     * Called on the UI thread for each poll tick while a download runs.
     */
    public interface iFileDownloadLisener {
        void downloadStep();
    }

    /**
     * Polls download progress every 500 ms on its own thread and posts each tick to the UI thread.
     */
    class UpdaterFileDownload implements Runnable {
        int fileID;
        iFileDownloadLisener listener;
        boolean isDownloadEnd;

        public UpdaterFileDownload(int fileID, iFileDownloadLisener listener) {
            this.listener = listener;
            this.fileID = fileID;
            this.isDownloadEnd = false;
        }

        /**
         * Ends the loop before its next check and drops ticks already posted.
         */
        public void stop() {
            isDownloadEnd = true;
        }

        public void run() {

            // The loop also ends once fileID leaves activity.downloadedFilesids.
            while (!isDownloadEnd && activity.downloadedFilesids.contains(fileID)) {
                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                    // An interrupt during the sleep ends the thread, which is how the download
                    // callbacks stop it.
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Re-checked on the UI thread because a tick can be posted just before
                        // stop() runs.
                        if (isDownloadEnd) {
                            return;
                        }
                        listener.downloadStep();
                    }
                });
            }
        }
    }
}
