package net.ralsadex.telegramwatch.ui.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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

    private Thread downloadTimer;
    /**
     * -1 means no row is playing. Otherwise it holds the adapter position that owns mp.
     */
    private int audioItem = -1;
    private UpdaterFileDownload currentRunnableOfFileDownload;
    private UpdaterProgressBar currentRunnableOfTimer;
    private MediaPlayer mp;
    private final Context c;
    private final ChatActivity.iLoadFileUpdater loadFileUpdater;
    private ChatActivity activity;
    private YouTubeHelper youTubeHelper;
    private final Theme theme;

    /**
     * Background poller that asks its listener to redraw download progress for one file id every
     * half second. It ends when stopped, when interrupted, or when the id leaves the activity's
     * download set.
     */
    class UpdaterFileDownload implements Runnable{
        iFileDownloadLisener listener;
        int fileID;
        boolean isDownloadEnd;

        public UpdaterFileDownload(int fileID, iFileDownloadLisener listener){
            this.listener = listener;
            this.fileID = fileID;
            this.isDownloadEnd = false;
        }

        /**
         * This only sets a flag. The loop notices it after its current sleep, and steps that were
         * already posted skip themselves.
         */
        public void stop(){
            this.isDownloadEnd = true;
        }

        @Override
        public void run() {
            // The poller runs only while the file id is in activity.downloadedFilesids. If the id
            // is not there when the thread starts, the loop body never runs and no step is posted.
            boolean isDownloadingInProgress = activity.downloadedFilesids.contains(fileID);
            while (!isDownloadEnd && isDownloadingInProgress) {
                try {
                    // The poller ticks every 500 ms. An interrupt, sent when DownloadFile or
                    // CancelDownloadFile returns, ends the sleep and leaves the loop at once.
                    Thread.sleep(500);
                } catch (Exception e) {
                    break;
                }
                // Membership is read again after the sleep, so one more step is still posted in
                // the tick where the id leaves the set.
                isDownloadingInProgress = activity.downloadedFilesids.contains(fileID);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is checked again on the UI thread because stop() may have been
                        // called after this runnable was posted but before it ran.
                        if(isDownloadEnd) {
                            return;
                        }
                        listener.downloadStep();
                    }
                });
            }
        }
    }

    // Method for handling audio
    private void showAudio(final ChatViewHolder holder, TdApi.Message messageTDObject, final Message message, final int position) {
        final TdApi.MessageAudio audio = (TdApi.MessageAudio) messageTDObject.content;

        // The bubble is capped at 95% of the screen width. For example, a 1080 px screen gives
        // 1026 px for the bubble, 1016 px for the text and name, and 986 px for the reply.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        holder.messageBackground.setMaxWidth((int) (width * 0.95));
        holder.message.setMaxWidth((int)(width * 0.95) - 10);
        holder.username.setMaxWidth((int)(width * 0.95) - 10);
        holder.replyingMessage.setMaxWidth((int)(width * 0.95) - 40);

        holder.message.setVisibility(View.VISIBLE);

        if (holder.btnDownload != null) {
            holder.btnDownload.setVisibility(View.GONE);
        }

        if (holder.btnAudioSettings != null) {
            holder.btnAudioSettings.setOnClickListener(view -> loadFileUpdater.setAudioVolume());
        }

        // With both performer and title empty, the joined string is just " - ", three characters
        // long. The check below then falls back to the file's own name.
        String filename = audio.audio.performer + " - " + audio.audio.title;
        Servicer.prepaerTextWithLinks(c, activity, audio.caption.text, holder, youTubeHelper, link -> onLinkClick(link));
        holder.message.setVisibility(audio.caption.text != null && !audio.caption.text.isEmpty() ? View.VISIBLE : View.GONE);
        holder.fileName.setText(filename.toCharArray().length > 3 ? filename : audio.audio.fileName);

        holder.imageFrame.setVisibility(View.VISIBLE);
        holder.imageFrame.setBackground(c.getResources().getDrawable(theme.audioMsgBtnPanelBack));
        holder.audioProgress.setVisibility(View.VISIBLE);
        holder.audioProgress.setMax(100);
        holder.audioProgress.setProgress(0);
        holder.playVideo.setVisibility(View.VISIBLE);

        // Sizes are copied from TDLib only while they are still zero, so progress already tracked
        // on the Message survives a rebind.
        if (message.messageDownloadingFile.downloadedSize == 0) {
            message.messageDownloadingFile.downloadedSize = audio.audio.audio.local.downloadedSize;
        }

        if (message.messageDownloadingFile.expectedSize == 0) {
            message.messageDownloadingFile.expectedSize = audio.audio.audio.expectedSize;
        }

        if (holder.downloadProgressBar != null) {
            holder.downloadProgressBar.setVisibility(message.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);
            // While bytes remain, the download icon is shown with a percentage; for example,
            // 1,200,000 of 4,800,000 bytes gives 25. Otherwise the icon shows play or stop to
            // match isPlaying.
            if (message.messageDownloadingFile.expectedSize > message.messageDownloadingFile.downloadedSize) {
                double progress = ((double) message.messageDownloadingFile.downloadedSize / (double) message.messageDownloadingFile.expectedSize) * 100;
                holder.downloadProgressBar.setProgress((int) progress);
                holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_file_download));
            } else {
                holder.downloadProgressBar.setVisibility(View.GONE);
                if (message.isPlaying) {
                    holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_stop));
                } else {
                    holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_play));
                }
            }
        }

        holder.predownloadFileInfo.setText(Servicer.durationToTimePoint(audio.audio.duration)
                + ", " + Servicer.fileSizeToString(audio.audio.audio.expectedSize));

        if (!message.isPlaying) {
            holder.timeLeft.setText("00:00" + "/" + Servicer.durationToTimePoint(audio.audio.duration));
        }

        // Only the row that owns the current MediaPlayer gets its duration and position. The timer
        // is pointed at this holder's bar because a recycled row may have new views.
        if (position == audioItem) {
            holder.audioProgress.setMax(mp.getDuration());
            holder.audioProgress.setProgress(mp.getCurrentPosition());
            if (currentRunnableOfTimer != null) {
                currentRunnableOfTimer.setProgressBar(holder.audioProgress);
            }
        }

        // The file is not fully downloaded, so size and duration are shown in place of player
        // controls, and TDLib is asked for the file by its remote id.
        if (message.messageDownloadingFile.expectedSize > message.messageDownloadingFile.downloadedSize) {
            holder.predownloadFileInfo.setVisibility(View.VISIBLE);
            holder.timeLeft.setVisibility(View.GONE);
            holder.audioProgress.setVisibility(View.GONE);

            App.client.send(new TdApi.GetRemoteFile(audio.audio.audio.remote.id, null), new Client.ResultHandler() {
                @Override
                public void onResult(final TdApi.Object object) {
                    // the result is a TdApi.File
                    if (object.getConstructor() == 1263291956) {
                        final TdApi.File remoteFile = (TdApi.File) object;
                                        // Files up to 5 MiB (5 * 1024 * 1024 = 5,242,880 bytes)
                                        // start downloading as soon as the row is bound. Larger
                                        // files wait for a tap on the play button.
                                        if (remoteFile.size <= 5 * 1024 * 1024) {
                                            holder.playVideo.setImageDrawable(c.getResources()
                                                    .getDrawable(R.drawable.ic_btn_file_download));
                                            // The download is announced to the activity before the
                                            // poller starts, because the poller stops as soon as
                                            // the id is missing from activity.downloadedFilesids.
                                            loadFileUpdater.startFileDownload(remoteFile.id);

                                            currentRunnableOfFileDownload = new UpdaterFileDownload(remoteFile.id, new iFileDownloadLisener() {
                                                @Override
                                                public void downloadStep() {
                                                    if (holder.downloadProgressBar != null) {
                                                        holder.downloadProgressBar.setVisibility(message.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);
                                                        // downloadedSize != 0 keeps the bar hidden until the
                                                        // first bytes are counted. Once the sizes meet, the
                                                        // bar hides and the poller stops itself.
                                                        if (message.messageDownloadingFile.expectedSize > message.messageDownloadingFile.downloadedSize &&
                                                                message.messageDownloadingFile.downloadedSize != 0) {

                                                            double progress = ((double) message.messageDownloadingFile.downloadedSize / (double) message.messageDownloadingFile.expectedSize) * 100;
                                                            holder.downloadProgressBar.setVisibility(View.VISIBLE);
                                                            holder.downloadProgressBar.setProgress((int) progress);
                                                        } else {
                                                            holder.downloadProgressBar.setVisibility(View.GONE);
                                                            currentRunnableOfFileDownload.stop();
                                                        }
                                                    }
                                                }
                                            });
                                            downloadTimer = new Thread(currentRunnableOfFileDownload);
                                            downloadTimer.start();

                                            // Priority 10, offset 0 and limit 0 ask for the whole
                                            // file. With synchronous set to true, the handler
                                            // receives the finished File, not the start of the
                                            // download.
                                            App.client.send(new TdApi.DownloadFile(remoteFile.id, 10, 0L, 0L, true), new Client.ResultHandler() {
                                                @Override
                                                public void onResult(TdApi.Object object) {
                                                    final TdApi.File file = (TdApi.File) object;
                                                    // The interrupt wakes the poller from its sleep so
                                                    // it exits without waiting for the stop flag.
                                                    if (downloadTimer != null) {
                                                        downloadTimer.interrupt();
                                                    }
                                                    holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_play));
                                                    // Marking the file complete and recording its path
                                                    // makes the next bind of this position take the
                                                    // player branch. updateElementAfterLoad triggers
                                                    // that rebind.
                                                    audio.audio.audio.local.isDownloadingCompleted = true;
                                                    message.updatePathToFile(file.local.path);
                                                    message.messageDownloadingFile.downloadedSize = file.size;
                                                    loadFileUpdater.updateElementAfterLoad(position);
                                                    loadFileUpdater.endFileDownload(remoteFile.id);
                                                }
                                            });
                                        } else {
                                            // The result handler is not on the UI thread, so the
                                            // tap listener is installed through runOnUiThread.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    holder.playVideo.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // A tap creates the poller. Its steps switch the
                                                            // button to a cancel icon and replace the click
                                                            // listener with cancellation.
                                                            currentRunnableOfFileDownload = new UpdaterFileDownload(remoteFile.id, new iFileDownloadLisener() {
                                                                @Override
                                                                public void downloadStep() {
                                                                    if (holder.downloadProgressBar != null) {
                                                                        holder.downloadProgressBar.setVisibility(message.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);
                                                                        if (message.messageDownloadingFile.expectedSize > message.messageDownloadingFile.downloadedSize &&
                                                                                message.messageDownloadingFile.downloadedSize != 0) {

                                                                            double progress = ((double) message.messageDownloadingFile.downloadedSize / (double) message.messageDownloadingFile.expectedSize) * 100;
                                                                            holder.downloadProgressBar.setVisibility(View.VISIBLE);
                                                                            holder.downloadProgressBar.setProgress((int) progress);
                                                                        } else {
                                                                            holder.downloadProgressBar.setVisibility(View.GONE);
                                                                            currentRunnableOfFileDownload.stop();
                                                                        }
                                                                    }
                                                                    holder.playVideo.setImageDrawable(c.getResources()
                                                                            .getDrawable(R.drawable.ic_btn_file_cancel));
                                                                    holder.playVideo.setOnClickListener(cancelView -> {
                                                                        // only_if_pending is false, so a download that has
                                                                        // already started is cancelled too. When the reply
                                                                        // arrives, the poller is interrupted and the row is
                                                                        // rebound as inactive.
                                                                        App.client.send(new TdApi.CancelDownloadFile(audio.audio.audio.id, false),
                                                                                new Client.ResultHandler() {
                                                                                    @Override
                                                                                    public void onResult(TdApi.Object object) {
                                                                                        activity.runOnUiThread(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                if (downloadTimer != null) {
                                                                                                    downloadTimer.interrupt();
                                                                                                }
                                                                                                holder.downloadProgressBar.setVisibility(View.GONE);
                                                                                                message.messageDownloadingFile.isDownloadingActive = false;
                                                                                                loadFileUpdater.updateElementAfterLoad(position);
                                                                                            }
                                                                                        });
                                                                                    }
                                                                                });
                                                                    });
                                                                }
                                                            });
                                                            downloadTimer = new Thread(currentRunnableOfFileDownload);
                                                            downloadTimer.start();

                                                            holder.download.setVisibility(View.GONE);
                                                            loadFileUpdater.startFileDownload(remoteFile.id);
                                                            App.client.send(new TdApi.DownloadFile(remoteFile.id, 10, 0L, 0L, true),
                                                                    new Client.ResultHandler() {

                                                                @Override
                                                                public void onResult(TdApi.Object object) {
                                                                    if (downloadTimer != null) {
                                                                        downloadTimer.interrupt();
                                                                    }
                                                                    final TdApi.File file = (TdApi.File) object;
                                                                    audio.audio.audio.local.isDownloadingCompleted = true;
                                                                    message.updatePathToFile(file.local.path);
                                                                    loadFileUpdater.updateElementAfterLoad(position);
                                                                    loadFileUpdater.endFileDownload(remoteFile.id);
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            });
                                        }


                    }
                }
            }, new Client.ExceptionHandler() {
                @Override
                public void onException(Throwable throwable) {

                }
            });

        } else {
            // The file is fully downloaded, so the player controls replace the pre-download info.
            holder.predownloadFileInfo.setVisibility(View.GONE);
            holder.timeLeft.setVisibility(View.VISIBLE);
            holder.audioProgress.setVisibility(View.VISIBLE);
            holder.maxSizeFrame.setVisibility(View.GONE);
            updateAudioElementsToPlayAudio(audio, message, holder, position);
        }
    }

    void updateAudioElementsToPlayAudio(TdApi.MessageAudio audio, Message message, ChatViewHolder holder, int position) {
        holder.playVideo.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_play));
        // TDLib's local path is used first. If it is empty, the pathToFile stored on the Message
        // after a download is used instead.
        String path = audio.audio.audio.local.path.isEmpty() ? message.pathToFile : audio.audio.audio.local.path;
        File f = new File(path);
        // If no file exists at that path, the button keeps the play icon, but no click listener is
        // set here.
        if (f.exists()) {
            holder.playVideo.setVisibility(View.VISIBLE);
            holder.playVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One MediaPlayer is created lazily on the first tap and shared by every row
                    // of the adapter.
                    if (mp == null) {
                        mp = new MediaPlayer();
                    }
                    // A tap toggles between play and pause according to the Message's isPlaying
                    // flag.
                    if (!message.isPlaying) {
                        playMusic(path, holder, message, position);
                    } else {
                        pauseMusic(holder, message);
                    }
                }
            });
        }

    }

    /**
     * Called on the UI thread once per poller tick while a download is tracked.
     */
    public interface iFileDownloadLisener{
        void downloadStep();
    }

}
