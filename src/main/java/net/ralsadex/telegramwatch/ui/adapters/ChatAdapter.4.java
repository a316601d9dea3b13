package net.ralsadex.telegramwatch.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.Message;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

/**
 * Adapter for chat message rows. The video path lays out the preview frame, shows a thumbnail, and
 * drives the TDLib download of the video file while polling progress into the row.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    /**
     * Compared with the sender's user id to decide which side the forward label is anchored to.
     */
    private TdApi.User user;

    private final Context c;
    private final boolean isChannel;

    private final ChatActivity.iLoadFileUpdater loadFileUpdater;
    /**
     * One polling thread reference shared by every row. Starting a download in another row
     * replaces it, so later interrupts reach only the newest poller.
     */
    private Thread downloadTimer;
    private ChatActivity activity;
    private UpdaterFileDownload currentRunnableOfFileDownload;
    private UpdaterFileDownload currentRunnableOfFileDownload2;
    private Chat thisChat;

    private YouTubeHelper youTubeHelper;

    /**
     * Polls every 500 ms and posts a progress step to the UI thread. It keeps running while it has
     * not been stopped and activity.downloadedFilesids still contains the file id.
     */
    class UpdaterFileDownload implements Runnable {
        int fileID;
        iFileDownloadLisener listener;
        boolean isDownloadEnd;

        public UpdaterFileDownload(int fileID, iFileDownloadLisener listener) {
            this.listener = listener;
            this.fileID = fileID;
            isDownloadEnd = false;
        }

        public void stop() {
            isDownloadEnd = true;
        }

        @Override
        public void run() {
            // Interrupting the thread during its sleep ends the loop through the catch below. That
            // is how the download result handlers stop it.
            while (!isDownloadEnd && activity.downloadedFilesids.contains(fileID)) {
                try {
                    Thread.sleep(500);
                } catch (Exception ignored) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, because stop() can happen after the step
                        // was posted but before it runs.
                        if (isDownloadEnd) return;
                        listener.downloadStep();
                    }
                });
            }
        }
    }

    /**
     * Called on the UI thread once per poll tick to redraw download progress.
     */
    public interface iFileDownloadLisener {
        void downloadStep();
    }

    /**
     * Does nothing unless the content is a MessageVideo. Binds frame size, caption, thumbnail and
     * download state for that row.
     */
    private void showVideo(ChatViewHolder holder, TdApi.Message tdMessage, Message itemMessage, int position) {
        if (tdMessage.content instanceof TdApi.MessageVideo) {
            TdApi.MessageVideo messageVideo = (TdApi.MessageVideo) tdMessage.content;
            holder.imageFrame.setVisibility(View.VISIBLE);
            holder.img.setVisibility(View.VISIBLE);
            boolean isPrivate =
                    thisChat.getChat().type instanceof TdApi.ChatTypePrivate ||
                            thisChat.getChat().type instanceof TdApi.ChatTypeSecret;

            ViewGroup.LayoutParams params = holder.imageFrame.getLayoutParams();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            int imageW = messageVideo.video.width;
            // Guards the division below against a zero width. A negative width still skips the
            // height calculation.
            if (imageW == 0) imageW = 1;
            int imageH = messageVideo.video.height;
            // Taller videos get a narrower share of the screen width. A height/width ratio of at
            // least 2 uses 0.5 and at least 4 uses 0.3.
            double ration = 0.7;
            if (imageW > 0) {
                double ration2 = (double) imageH / (double) imageW;
                if (ration2 >= 2)
                    ration = 0.5;
                if (ration2 >= 4)
                    ration = 0.3;
                // Scales the frame width share by the video's aspect. On a 1080 px screen with a
                // 720x1280 video, 1080 * 0.7 = 756, and 756 * 1280 / 720 = 1344.
                params.height = ((int) ((double) width * ration)) * imageH / imageW;
                holder.img.getLayoutParams().height = Servicer.pxToDp(params.height, c.getResources().getDisplayMetrics());
            }
            // Applied after the height is computed, so in channels only the width grows to 95% of
            // the screen.
            if (isChannel)
                ration = 0.95;
            params.width = ((int) ((double) width * ration));

            // A zero video height, or a skipped height calculation, leaves height at 0 or below.
            // 220 is used instead.
            if (params.height <= 0)
                params.height = 220;
            if (params.width <= 0)
                params.width = 220;
            holder.img.getLayoutParams().width = Servicer.pxToDp(params.width, c.getResources().getDisplayMetrics());
            holder.imageFrame.setLayoutParams(params);

            // Converts the corner dimension from pixels to dp and subtracts 3, so the image
            // corners sit inside the frame's rounded corners.
            int radius = (int) (c.getResources().getDimension(R.dimen.corner_full_radius) / c.getResources().getDisplayMetrics().density - 3);
            holder.downloadProgress.setVisibility(itemMessage.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);

            if (!messageVideo.caption.text.isEmpty()) {
                holder.message.setVisibility(View.VISIBLE);
                Servicer.prepaerTextWithLinks(c, activity, messageVideo.caption.text, holder, youTubeHelper, link -> {
                    onLinkClick(link);
                });

            }
            // Seeded from the TDLib message only while still zero, so progress already tracked on
            // the item is not reset by a rebind.
            if (itemMessage.messageDownloadingFile.downloadedSize == 0) {
                itemMessage.messageDownloadingFile.downloadedSize = messageVideo.video.video.local.downloadedSize;
            }
            if (itemMessage.messageDownloadingFile.expectedSize == 0) {
                itemMessage.messageDownloadingFile.expectedSize = messageVideo.video.video.expectedSize;
            }
            if (holder.downloadProgressBar != null) {
                holder.downloadProgressBar.setVisibility(itemMessage.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);
                if (itemMessage.messageDownloadingFile.expectedSize > itemMessage.messageDownloadingFile.downloadedSize) {
                    holder.download.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_file_download));
                    // Percentage of bytes received, for example 2,621,440 of 5,242,880 gives 50.
                    holder.downloadProgressBar.setProgress((int) ((double) itemMessage.messageDownloadingFile.downloadedSize / (double) itemMessage.messageDownloadingFile.expectedSize * 100));
                } else {
                    holder.download.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_play));
                    holder.downloadProgressBar.setVisibility(View.GONE);
                }
            }
            // Not fully downloaded yet: look up the file by its remote id, then download it either
            // automatically or on a tap.
            if (itemMessage.messageDownloadingFile.expectedSize > itemMessage.messageDownloadingFile.downloadedSize) {
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadProgress.setText(Servicer.downloadProgressString(itemMessage.messageDownloadingFile.downloadedSize, itemMessage.messageDownloadingFile.expectedSize));

                App.client.send(new TdApi.GetRemoteFile(messageVideo.video.video.remote.id, null), new Client.ResultHandler() {
                    @Override
                    public void onResult(final TdApi.Object object) {
                        // constructor id of TdApi.File
                        if (object.getConstructor() == 1263291956) {
                            TdApi.File remoteFile = ((TdApi.File) object);
                            // Files up to 5 * 1024 * 1024 = 5,242,880 bytes start downloading at
                            // once. Larger ones wait for a tap on the size frame or the download
                            // button.
                            if (remoteFile.size <= (5 * 1024 * 1024)) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        loadFileUpdater.startFileDownload(remoteFile.id);
                                        itemMessage.messageDownloadingFile.isDownloadingActive = true;
                                        itemMessage.messageDownloadingFile.expectedSize = remoteFile.size;
                                        // Progress restarts from zero, with the total taken from
                                        // the remote file size.
                                        itemMessage.messageDownloadingFile.downloadedSize = 0;
                                        holder.download.setVisibility(View.VISIBLE);
                                        holder.download.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_file_cancel));
                                        holder.maxSizeFrame.setVisibility(View.VISIBLE);
                                        currentRunnableOfFileDownload = new UpdaterFileDownload(remoteFile.id, new iFileDownloadLisener() {
                                            @Override
                                            public void downloadStep() {
                                                if (itemMessage.messageDownloadingFile.expectedSize > itemMessage.messageDownloadingFile.downloadedSize) {
                                                    if (holder.downloadProgress != null) {
                                                        holder.downloadProgressBar.setVisibility(View.VISIBLE);
                                                        holder.downloadProgressBar.setProgress((int) ((double) itemMessage.messageDownloadingFile.downloadedSize / (double) itemMessage.messageDownloadingFile.expectedSize * 100));
                                                        holder.downloadProgress.setVisibility(itemMessage.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);
                                                        holder.downloadProgress.setText(Servicer.downloadProgressString(itemMessage.messageDownloadingFile.downloadedSize, itemMessage.messageDownloadingFile.expectedSize));
                                                    }
                                                } else {
                                                    holder.downloadProgressBar.setVisibility(View.GONE);
                                                    // Download complete: stop the poller and wake it
                                                    // from its sleep so the thread ends now.
                                                    currentRunnableOfFileDownload.stop();
                                                    downloadTimer.interrupt();
                                                }
                                            }
                                        });
                                        downloadTimer = new Thread(currentRunnableOfFileDownload);
                                        downloadTimer.start();
                                    }
                                });
                                //Download original file
                                App.client.send(new TdApi.DownloadFile(remoteFile.id, 10, 0, 0, true), new Client.ResultHandler() {
                                    @Override
                                    public void onResult(final TdApi.Object object) {
                                        if (downloadTimer != null)
                                            downloadTimer.interrupt();
                                        // Runs on the TDLib client thread, not the UI thread. The
                                        // row is refreshed through loadFileUpdater.
                                        itemMessage.messageDownloadingFile.isDownloadingActive = false;
                                        TdApi.File file = ((TdApi.File) object);
                                        itemMessage.updatePathToFile(file.local.path);
                                        loadFileUpdater.updateElementAfterLoad(position);
                                        loadFileUpdater.endFileDownload(remoteFile.id);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Large file: show the size frame without its background
                                        // and wait for a tap before downloading.
                                        holder.maxSizeFrame.setVisibility(View.VISIBLE);
                                        holder.maxSizeFrame.setBackground(null);
                                        View.OnClickListener fileClick = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                loadFileUpdater.startFileDownload(remoteFile.id);
                                                itemMessage.messageDownloadingFile.isDownloadingActive = true;
                                                itemMessage.messageDownloadingFile.expectedSize = remoteFile.size;
                                                itemMessage.messageDownloadingFile.downloadedSize = 0;

                                                currentRunnableOfFileDownload2 = new UpdaterFileDownload(remoteFile.id, new iFileDownloadLisener() {
                                                    @Override
                                                    public void downloadStep() {
                                                        // Progress is drawn only once some bytes have
                                                        // arrived and the total has not been reached yet.
                                                        if (itemMessage.messageDownloadingFile.expectedSize > itemMessage.messageDownloadingFile.downloadedSize && itemMessage.messageDownloadingFile.downloadedSize != 0) {
                                                            if (holder.downloadProgress != null) {
                                                                holder.downloadProgressBar.setVisibility(View.VISIBLE);
                                                                holder.downloadProgressBar.setProgress((int) ((double) itemMessage.messageDownloadingFile.downloadedSize / (double) itemMessage.messageDownloadingFile.expectedSize * 100));
                                                                holder.downloadProgress.setVisibility(itemMessage.messageDownloadingFile.isDownloadingActive ? View.VISIBLE : View.GONE);
                                                                holder.downloadProgress.setText(Servicer.downloadProgressString(itemMessage.messageDownloadingFile.downloadedSize, itemMessage.messageDownloadingFile.expectedSize));
                                                            }
                                                        } else {
                                                            holder.downloadProgressBar.setVisibility(View.GONE);
                                                            currentRunnableOfFileDownload2.stop();
                                                        }
                                                        // Each tick re-arms the download button as a cancel
                                                        // button, replacing the start listener set below for
                                                        // as long as polling continues.
                                                        holder.download.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_file_cancel));
                                                        holder.download.setOnClickListener(view -> {
                                                            // With the second argument false, the download is
                                                            // cancelled even if it is already in progress, not
                                                            // only while pending.
                                                            App.client.send(new TdApi.CancelDownloadFile(messageVideo.video.video.id, false), new Client.ResultHandler() {
                                                                @Override
                                                                public void onResult(TdApi.Object object) {
                                                                    activity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            holder.download.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_btn_audio_play));
                                                                            if (downloadTimer != null)
                                                                                downloadTimer.interrupt();
                                                                            holder.downloadProgressBar.setVisibility(View.GONE);
                                                                            itemMessage.messageDownloadingFile.isDownloadingActive = false;
                                                                            loadFileUpdater.updateElementAfterLoad(position);
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        });
                                                    }
                                                });
                                                downloadTimer = new Thread(currentRunnableOfFileDownload2);
                                                downloadTimer.start();

                                                App.client.send(new TdApi.DownloadFile(remoteFile.id, 10, 0, 0, true), new Client.ResultHandler() {
                                                    @Override
                                                    public void onResult(final TdApi.Object object) {

                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The result can be an error instead of a File, for
                                                                // example after a cancel, and then the item is left
                                                                // unchanged.
                                                                if (object instanceof TdApi.File) {

                                                                    itemMessage.messageDownloadingFile.isDownloadingActive = false;
                                                                    TdApi.File file = ((TdApi.File) object);
                                                                    itemMessage.updatePathToFile(file.local.path);
                                                                    loadFileUpdater.updateElementAfterLoad(position);
                                                                }
                                                            }
                                                        });
                                                        // Called on the client thread right away, without
                                                        // waiting for the queued UI update above.
                                                        loadFileUpdater.endFileDownload(remoteFile.id);
                                                    }
                                                });
                                            }
                                        };
                                        holder.maxSizeFrame.setOnClickListener(fileClick);
                                        holder.download.setOnClickListener(fileClick);
                                    }
                                });
                            }
                            // The thumbnail is handled in both size branches, so the frame is
                            // never empty while the video downloads.
                            if (messageVideo.video.thumbnail != null) {
                                if (messageVideo.video.thumbnail.file.local != null && !messageVideo.video.thumbnail.file.local.path.isEmpty()) {
                                    File imgFile = new File(messageVideo.video.thumbnail.file.local.path);
                                    if (imgFile.exists()) {
                                        final Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                        if (myBitmap != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Glide.with(c).load(myBitmap).apply(RequestOptions.bitmapTransform(new RoundedCorners(radius))).into(holder.img);
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    // No local thumbnail: show the small inline minithumbnail
                                    // immediately, then fetch the full thumbnail in the
                                    // background.
                                    if (
                                            messageVideo.video.minithumbnail != null &&
                                                    messageVideo.video.minithumbnail.data.length > 0) {
                                        final Bitmap update_bitmap = BitmapFactory.decodeByteArray(messageVideo.video.minithumbnail.data, 0, messageVideo.video.minithumbnail.data.length);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Glide.with(c).load(update_bitmap).into(holder.img);
                                            }
                                        });
                                    } else {
                                        Servicer.setDefaultImg(c, activity, holder.img);
                                    }
                                    App.client.send(new TdApi.GetRemoteFile(messageVideo.video.thumbnail.file.remote.id, null), new Client.ResultHandler() {
                                        @Override
                                        public void onResult(TdApi.Object obj) {
                                            if (obj.getConstructor() == 1263291956) {
                                                TdApi.File file = (TdApi.File) obj;
                                                loadFileUpdater.startFileDownload(file.id);
                                                App.client.send(new TdApi.DownloadFile(file.id, 10, 0, 0, true), new Client.ResultHandler() {
                                                    @Override
                                                    public void onResult(TdApi.Object obj) {
                                                        TdApi.File file1 = (TdApi.File) obj;
                                                        // Writes the downloaded path back into the message,
                                                        // so the next bind takes the local thumbnail branch.
                                                        messageVideo.video.thumbnail.file.local.path = file1.local.path;
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (downloadTimer != null)
                                                                    downloadTimer.interrupt();
                                                                holder.downloadProgressBar.setVisibility(View.GONE);
                                                                itemMessage.messageDownloadingFile.isDownloadingActive = false;
                                                                loadFileUpdater.updateElementAfterLoad(position);
                                                            }
                                                        });
                                                        loadFileUpdater.endFileDownload(file.id);
                                                        loadFileUpdater.updateElementAfterLoad(position);
                                                    }
                                                });
                                            }
                                        }
                                    }, new Client.ExceptionHandler() {
                                        // Errors from this lookup are dropped, and the placeholder
                                        // or minithumbnail stays shown.
                                        @Override
                                        public void onException(Throwable throwable) {
                                        }
                                    });
                                }
                            } else {
                                // No thumbnail at all: the minithumbnail or the default image is
                                // all that will be shown.
                                if (
                                        messageVideo.video.minithumbnail != null &&
                                                messageVideo.video.minithumbnail.data.length > 0) {
                                    final Bitmap update_bitmap = BitmapFactory.decodeByteArray(messageVideo.video.minithumbnail.data, 0, messageVideo.video.minithumbnail.data.length);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Glide.with(c).load(update_bitmap).into(holder.img);
                                        }
                                    });
                                } else {
                                    Servicer.setDefaultImg(c, activity, holder.img);
                                }
                            }
                        }
                    }
                }, new Client.ExceptionHandler() {
                    @Override
                    public void onException(Throwable throwable) {
                    }
                });
            } else {
                // Fully downloaded branch. If TDLib reports no local path, the path saved on the
                // item is used instead.
                holder.downloadProgressBar.setVisibility(View.GONE);
                final File file = new File(messageVideo.video.video.local.path.isEmpty() ? itemMessage.pathToFile : messageVideo.video.video.local.path);
                Bitmap localImg = null;
                if (file.exists()) {
                    if (messageVideo.video != null && messageVideo.video.thumbnail != null && messageVideo.video.thumbnail.file.local != null && !messageVideo.video.thumbnail.file.local.path.isEmpty()) {
                        //Поиск превью
                        File imgFile = new File(messageVideo.video.thumbnail.file.local.path);

                        if (imgFile.exists()) {
                            final Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            if (myBitmap != null) {
                                localImg = myBitmap;
                            }
                        }
                    }
                    // Without a usable thumbnail file, a frame is taken from the downloaded video
                    // itself.
                    if (localImg == null)
                        localImg = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), 2);
                    if (localImg != null)
                        Glide.with(c).load(localImg).apply(RequestOptions.bitmapTransform(new RoundedCorners(radius))).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The play button appears only after the preview has loaded.
                                // Returning false lets Glide still set the drawable.
                                holder.playVideo.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }).into(holder.img);
                    holder.messageBackground.setBackground(null);
                    final TdApi.MessageVideo messageVideo1 = messageVideo;
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // Checked again at click time, because the file can be removed after
                            // the row was bound.
                            if (file.exists()) {
                                // Only videos wider than tall are sent to the player view. Square
                                // and portrait videos pass false.
                                boolean isDisplayInPlayer = messageVideo1.video.width > messageVideo1.video.height;
                                loadFileUpdater.setVideo(itemMessage, file, isDisplayInPlayer);
                            }
                        }
                    };
                    holder.img.setOnClickListener(listener);
                    holder.playVideo.setOnClickListener(listener);
                } else {
                    // The file is gone: both stored paths are cleared so later code does not treat
                    // it as present.
                    itemMessage.updatePathToFile("");
                    messageVideo.video.video.local.path = "";
                    // Deferred so the row update runs after the current bind has returned, not in
                    // the middle of it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadFileUpdater.updateElementAfterLoad(position);
                        }
                    });
                }

                if (tdMessage.senderId instanceof TdApi.MessageSenderUser) {

                    if (((TdApi.MessageSenderUser) tdMessage.senderId).userId == user.id) {
                        // Own message: the label is detached from the parent's start (-1 is unset)
                        // and pinned to its end (0 is the parent).
                        ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) holder.forvardUser.getLayoutParams();
                        constraintParams.startToStart = -1;
                        constraintParams.endToEnd = 0;
                        holder.forvardUser.requestLayout();
                    } else {
                        // Someone else's message: the label is pinned to the parent's start and
                        // released from the end.
                        ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) holder.forvardUser.getLayoutParams();
                        constraintParams.startToStart = 0;
                        constraintParams.endToEnd = -1;
                        holder.forvardUser.requestLayout();
                    }

                }
            }
        }
    }

}
