/*
 * Replaces a MediaController's own content with a watch-specific layout and routes its buttons,
 * progress bars and volume arc to an iFullScreanBtnClick listener that runs the actual player.
 * setAnchorView must run before setProgress, since it looks up the views that setProgress writes
 * to. Each setAnchorView call rebuilds the views and starts a thread that, every 500 ms, asks the
 * listener on the UI thread to update progress. The listener then pushes position and duration
 * back through setProgress. Round watches get an arc progress and a smaller size, other watches a
 * linear bar.
 */
package net.ralsadex.telegramwatch.utils.video;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.triggertrap.seekarc.SeekArc;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.utils.Servicer;

public class VideoController extends MediaController {

    /**
     * Receives every user action; the controller itself never touches the player.
     */
    private final iFullScreanBtnClick listener;

    /**
     * Both flags are reset on each setAnchorView; isVideoPlay starts true, so the first tap on
     * play pauses.
     */
    boolean isVideoFull = false;
    boolean isVideoPlay = true;
    private ImageView btnPlay;
    private ImageView btnReplay;
    private ImageView btnRoll;
    private ImageView btnBack;
    private TextView timeleft;
    private ImageView fullScreanBtn;
    private ImageView btnDownload;
    private ImageView btnVolume;
    private ImageView btnCloseAudioSettings;
    private TextView lblVolume;
    private ConstraintLayout audioSettingsLayout;
    private ConstraintLayout mainLayout;
    private SeekBar linerProgress;
    private SeekArc arcProgress;
    private SeekArc arcVolume;
    private UpdaterProgressBar currentRunnableOfTimer;
    private Thread timer;
    Activity activity;

    /**
     * Read by the progress thread as its keep-running condition; -1 before any anchor, 100 once a
     * timer is created, then the real duration from setProgress.
     */
    int duration = -1;

    public VideoController(Context context, Activity activity, iFullScreanBtnClick listener) {
        super(context);
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void setAnchorView(View root) {
        super.setAnchorView(root);

        isVideoFull = false;
        isVideoPlay = true;

        int childCount = this.getChildCount();

        // Sizes in pixels: 250 by 300 on round watches, 500 by 350 otherwise.
        int width = WatchParameters.getInstance().isCircleWatch() ? 250 : 500;
        int height = WatchParameters.getInstance().isCircleWatch() ? 300 : 350;

        // Each child is cast to LinearLayout, emptied and refilled with the inflated layout; after
        // the loop the view fields point at the last child's views.
        for (int i = 0; i < childCount; i++) {
            LinearLayout layoutParent = (LinearLayout) getChildAt(i);
            FrameLayout.LayoutParams flParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            flParam.setMargins(0,0,0,0);
            flParam.width = width;
            flParam.height = height;
            flParam.gravity = Gravity.END;
            layoutParent.setLayoutParams(flParam);
            layoutParent.setBackground(null);

            // A tap on the background area hides the controller.
            layoutParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });

            layoutParent.removeAllViews();
            // Layout resource chosen per watch type by WatchParameters.
            View controllerContainer = activity.getLayoutInflater().inflate(WatchParameters.getInstance().getVideoControllerLayoutElement(), null);
            btnPlay = controllerContainer.findViewById(R.id.btn_play);
            timeleft = controllerContainer.findViewById(R.id.lbl_timeleft);
            btnRoll = controllerContainer.findViewById(R.id.btn_roll);
            btnReplay = controllerContainer.findViewById(R.id.btn_reply_video);
            btnVolume = controllerContainer.findViewById(R.id.btn_audio_settings);
            btnBack = controllerContainer.findViewById(R.id.btn_back);
            arcProgress = controllerContainer.findViewById(R.id.arc_progress);
            linerProgress = controllerContainer.findViewById(R.id.liner_progress);
            audioSettingsLayout = controllerContainer.findViewById(R.id.controller_audio_settings);
            mainLayout = controllerContainer.findViewById(R.id.controller_item_back_2);
            btnCloseAudioSettings = controllerContainer.findViewById(R.id.btn_close_volume_settings);
            lblVolume = controllerContainer.findViewById(R.id.lbl_volume);
            arcVolume = controllerContainer.findViewById(R.id.arc_volume);

            // disable full screan click
            ConstraintLayout mainLayout = controllerContainer.findViewById(R.id.controller_item_back_1);
            mainLayout.setClickable(false);
            mainLayout = controllerContainer.findViewById(R.id.controller_item_back_2);
            mainLayout.setClickable(false);

            layoutParent.addView(controllerContainer);
        }

        // Exactly one of the two progress views is shown, matching the watch shape.
        arcProgress.setVisibility(WatchParameters.getInstance().isCircleWatch() ? View.VISIBLE : View.GONE);
        linerProgress.setVisibility(!WatchParameters.getInstance().isCircleWatch() ? View.VISIBLE : View.GONE);

        /** событие паузы/плей **/
        btnPlay.setOnClickListener(v -> {
            if(isVideoPlay){
                isVideoPlay = false;
                listener.pause();
            }else{
                isVideoPlay = true;
                listener.play();
            }
            // The stop icon shows while playing and the play icon while paused.
            btnPlay.setImageDrawable(getResources().getDrawable(isVideoPlay ? R.drawable.ic_video_controller_btn_stop : R.drawable.ic_video_controller_btn_play));
        } );

        /** событие на фул сцрин **/
        btnRoll.setOnClickListener(v -> {
            // Each tap flips between full and half size and tells the listener which one to show.
            isVideoFull = !isVideoFull;
            if (isVideoFull)
                listener.showVideoFull();
            else
                listener.showVideoHalf();
        } );

        /** событие повторить ролик **/
        btnReplay.setOnClickListener(v -> {
            listener.replayVideoMsg();
        } );


        /** событие закрыть **/
        btnBack.setOnClickListener(v -> {
            hide();
            // The closed player needs no progress until a video anchors this again.
            timer.interrupt();
            listener.close();
        });

        /** связь между seek bar and seek arc**/
        linerProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The position is sent only when the finger lifts, not on each move; the bar holds
                // a percentage filled by setProgress.
                listener.setProgress(linerProgress.getProgress());
            }
        });

        arcProgress.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) { }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) { }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                listener.setProgress(arcProgress.getProgress());
            }
        });

        //show, hide volume item
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: volume 7 of max 15 gives 700 / 15 = 46 with integer division.
        int percent = volume * 100 / max;
        lblVolume.setText(" " + percent + "%");
        arcVolume.setProgress(percent);
        arcVolume.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                // Every change passes the arc value straight to the listener and refreshes the
                // label.
                listener.setAudioSettings(arcVolume.getProgress());
                lblVolume.setText(" " + arcVolume.getProgress() + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
            }
        });

        // timer to renev progress
        currentRunnableOfTimer = new UpdaterProgressBar();
        // A new timer thread starts on every setAnchorView call; the last one's ends first.
        if (timer != null)
            timer.interrupt();
        timer = new Thread(currentRunnableOfTimer);
        timer.start();

        btnCloseAudioSettings.setOnClickListener(v -> {
            // Closing the volume panel brings back the normal 3 second auto-hide timeout.
            show(3000);
            mainLayout.setVisibility(View.VISIBLE);
            audioSettingsLayout.setVisibility(View.GONE);
        });
        btnVolume.setOnClickListener(v -> {
            // 999999 ms, about 16.7 minutes, keeps the controller up while the volume panel is
            // open.
            show(999999);
            mainLayout.setVisibility(View.GONE);
            audioSettingsLayout.setVisibility(View.VISIBLE);
        });
        // The empty listener consumes taps on the volume panel so they do not reach the parent's
        // hide listener.
        audioSettingsLayout.setOnClickListener(v ->{

        });
    }


    /**
     * Converts the position to a percentage for both bars, e.g. 30000 of 120000 gives 25; duration
     * must not be 0, and position times 100 must fit in an int.
     */
    public void setProgress(int position, int duration) {
        this.duration = duration;
        timeleft.setText(Servicer.stringForTime(position));
        int percent = position * 100 / duration;
        arcProgress.setProgress(percent);
        linerProgress.setProgress(percent);
    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Runs off the UI thread and reads the shared duration field; it ends when duration drops to 0
     * or below, or when interrupted.
     */
    class UpdaterProgressBar implements Runnable{

        public UpdaterProgressBar() {
            duration = 100;
        }

        @Override
        public void run() {
            while (duration > 0){
                try {
                    Thread.sleep(500);
                } catch (Exception e){
                    break;
                }

                // Progress updates are posted to the UI thread because the listener touches views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.updateProgress();
                    }
                });
            }
        }
    }

    /**
     * Callbacks from the controller to the player screen; setProgress gets a bar value and
     * setAudioSettings gets the volume arc value.
     */
    public static interface iFullScreanBtnClick{
        public void showVideoFull();
        public void showVideoHalf();
        public void replayVideoMsg();
        public void pause();
        public void play();
        public void downloadVideo();
        public void close();
        void updateProgress();
        void setAudioSettings(int progress);
        void setProgress(int progress);
    }
}
