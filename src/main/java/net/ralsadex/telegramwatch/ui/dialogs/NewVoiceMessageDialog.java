/*
 * Records a voice note from the microphone into a file, lets the user play it back with a seek
 * bar, and sends it to the current chat through the TDLib client. The first tap on the record
 * button starts a MediaRecorder and a once-per-second TimeAsyncTask that updates the elapsed-time
 * label. The second tap stops both and swaps the record panel for the send panel. Playback uses a
 * MediaPlayer on the recorded path, and an UpdaterProgressBar thread polls its position every 100
 * ms. The listeners share state through the fields isRecording, wasPlayed, audioItem, mp and
 * durationOfVoiceNote, and onDestroy releases the player and the recorder.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class NewVoiceMessageDialog extends BottomSheetDialogFragment {

    private ImageView btnStartVoiceMsg, btnPlayPouseMsg;
    private TextView btnCancel, btnCancel2, btnSend, timeLeft, msgTime;
    /**
     * durationOfVoiceNote first holds the start timestamp in ms and, after stopping, the elapsed
     * ms; replyToMessageId is reset to 0 once a message is sent.
     */
    private long replyToMessageId, durationOfVoiceNote;
    private ConstraintLayout startVoiceMsgPanel, sendVoiceMsgPanel;
    private ChatActivity activity;
    private ImageView recordIndicator, recordBtnBack1, recordBtnBack2;
    private MediaRecorder voiceNoteRecorder;
    /**
     * Rebuilt in every onStart, because an AsyncTask instance can be executed only once.
     */
    private TimeAsyncTask timer;
    /**
     * isRecording decides whether a tap on the record button starts or stops recording; wasPlayed
     * stays false until the first play tap has built the player.
     */
    private boolean isRecording = false, wasPlayed = false;
    private String pathFileAudioRecord;
    private MediaPlayer mp;
    private SeekBar voiceProgressBar;
    /**
     * audioItem is 1 once playback has been started and -1 before that or after completion; both
     * the play handler and UpdaterProgressBar test for -1.
     */
    private int audioItem = -1;
    /**
     * Created at most once, on the first prepare; later resumes after completion start fresh
     * threads instead.
     */
    private Thread progressUpdater;
    private File fileAudioRecord;

    public NewVoiceMessageDialog(ChatActivity activity, long replyToMessageId) {
        this.activity = activity;
        this.replyToMessageId = replyToMessageId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate so that the theme is set before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    /**
     * Must run before onStart wires the listeners, since every listener uses these fields.
     */
    private void initView(View view){
        timeLeft = view.findViewById(R.id.time_left);
        btnStartVoiceMsg = view.findViewById(R.id.start_voice_message);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel2 = view.findViewById(R.id.btn_cancel_2);
        btnSend = view.findViewById(R.id.btn_send);
        startVoiceMsgPanel = view.findViewById(R.id.start_voice_message_panel);
        sendVoiceMsgPanel = view.findViewById(R.id.send_voice_message_panel);
        recordIndicator = view.findViewById(R.id.record_indicator);
        recordBtnBack1 = view.findViewById(R.id.record_btn_back_1);
        recordBtnBack2 = view.findViewById(R.id.record_btn_back_2);
        btnPlayPouseMsg = view.findViewById(R.id.btn_play);
        voiceProgressBar = view.findViewById(R.id.progressAudio);
        msgTime = view.findViewById(R.id.msg_time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_voice_message_dialog, container, false);
        initView(view);
        // Both cancel buttons just dismiss; the recorder and player cleanup happens in onDestroy.
        btnCancel.setOnClickListener(view1 -> dismiss());
        btnCancel2.setOnClickListener(view1 -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        timer = new TimeAsyncTask();
        startVoiceMsgPanel.setVisibility(View.VISIBLE);
        // A placeholder scale until onPrepared replaces the max with the clip duration in ms.
        voiceProgressBar.setMax(100);
        voiceProgressBar.setProgress(0);

        btnStartVoiceMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRecording) {
                    recordBtnBack1.setVisibility(View.VISIBLE);
                    recordBtnBack2.setVisibility(View.VISIBLE);
                    startRotationAnim(recordBtnBack1, 1700);
                    startRotationAnim(recordBtnBack2, 1300);
                    startBlinkAnim(recordIndicator);
                    timeLeft.setText("00:00");
                    // The suffix is appended to the Documents path string with no separator, so
                    // the file becomes a sibling of that directory, e.g.
                    // ".../Documents_telegramv_12345".
                    pathFileAudioRecord = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "_telegramv_" + System.currentTimeMillis();
                    voiceNoteRecorder = new MediaRecorder();
                    voiceNoteRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    fileAudioRecord = new File(pathFileAudioRecord);
                    // MediaRecorder needs this order: audio source, then output format, then
                    // encoder and its parameters. The result is mono AAC at 128 kbps and 48 kHz in
                    // an MPEG-4 container.
                    voiceNoteRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    voiceNoteRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    voiceNoteRecorder.setAudioChannels(1);
                    voiceNoteRecorder.setAudioEncodingBitRate(128000);
                    voiceNoteRecorder.setAudioSamplingRate(48000);
                    voiceNoteRecorder.setOutputFile(fileAudioRecord.getPath());
                    // Without the permission the tap only asks for it, with request code 1003, and
                    // never prepares. isRecording stays false, so the next tap builds a fresh
                    // recorder.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
                    } else {
                        try {
                            voiceNoteRecorder.prepare();
                        } catch (IOException e) {
                            // An unprepared recorder cannot start; it goes and nothing records.
                            e.printStackTrace();
                            voiceNoteRecorder.release();
                            return;
                        }
                        voiceNoteRecorder.start();
                        // The argument -1 selects the loop that ticks until the task is cancelled.
                        timer.execute(-1);
                        durationOfVoiceNote = System.currentTimeMillis();
                        isRecording = true;
                        // Stores the path in App.filesDuringWork and persists the list size under
                        // "CASH_FILES" and the path under "CASH_FILES" plus that size. The first
                        // recording writes a count of 1 and the key "CASH_FILES1".
                        SharedPreferences pref = activity.getSharedPreferences("CASH_FILES", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        App.filesDuringWork.add(pathFileAudioRecord);
                        editor.putInt("CASH_FILES", App.filesDuringWork.size());
                        editor.putString("CASH_FILES" + App.filesDuringWork.size(), pathFileAudioRecord);
                        editor.apply();
                    }
                }else{
                    // STOP RECORD
                    stopAnim(recordIndicator);
                    // Turns the stored start stamp into elapsed time; a start at 10 000 and a stop
                    // at 17 500 give 7 500 ms.
                    durationOfVoiceNote = System.currentTimeMillis() - durationOfVoiceNote;
                    // MediaRecorder.stop throws a RuntimeException when no valid audio was
                    // captured, for example after a very short tap; catching it lets reset and
                    // release still run.
                    try { voiceNoteRecorder.stop(); } catch (RuntimeException e) { e.printStackTrace(); }
                    // cancel(true) interrupts the sleep; the loop swallows the interrupt and then
                    // exits on isCancelled.
                    timer.cancel(true);
                    voiceNoteRecorder.reset();
                    voiceNoteRecorder.release();
                    isRecording = false;
                    startVoiceMsgPanel.setVisibility(View.GONE);
                    sendVoiceMsgPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        btnSend.setOnClickListener(view -> {
            TdApi.InputFileLocal inputFileLocal = new TdApi.InputFileLocal();
            inputFileLocal.path = pathFileAudioRecord;
            // The same three-button array is reused for all three rows, which gives a 3×3 grid of
            // URL buttons.
            TdApi.InlineKeyboardButton[] row = {new TdApi.InlineKeyboardButton("https://telegram.org?1", new TdApi.InlineKeyboardButtonTypeUrl()), new TdApi.InlineKeyboardButton("https://telegram.org?2", new TdApi.InlineKeyboardButtonTypeUrl()), new TdApi.InlineKeyboardButton("https://telegram.org?3", new TdApi.InlineKeyboardButtonTypeUrl())};
            TdApi.ReplyMarkupInlineKeyboard replyMarkup = new TdApi.ReplyMarkupInlineKeyboard(new TdApi.InlineKeyboardButton[][]{row, row, row});
            // The long is cast to int before dividing, so the duration is whole seconds,
            // truncated: 7 500 ms becomes 7.
            TdApi.InputMessageContent content = new TdApi.InputMessageVoiceNote(inputFileLocal, (int) durationOfVoiceNote / 1000, null, new TdApi.FormattedText(null, null), null);
            TdApi.InputMessageReplyToMessage defaultReplyTo = new TdApi.InputMessageReplyToMessage(ChatActivity.chatId, replyToMessageId, null);
            // The handler reloads the chat for whatever object comes back, whether that is the
            // sent message or an error.
            App.client.send(new TdApi.SendMessage(ChatActivity.chatId, 0L, defaultReplyTo,null, replyMarkup, content), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    activity.reloadChat();
                }
            });
            // Clears the reply target both here and in the activity, so that the next message is
            // not sent as a reply.
            if(replyToMessageId != 0){
                replyToMessageId = 0;
                activity.setReplyToMessageId(0);
            }
            // Closes the activity's send-message dialog, if one is open, before closing this
            // sheet.
            if(activity.sendMessageDialog != null)
                activity.sendMessageDialog.dismiss();
            dismiss();
        });

        btnPlayPouseMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mp == null){
                    mp = new MediaPlayer();
                }
                // On the first play the field is replaced with a new player, which is prepared
                // synchronously from the recorded path parsed as a Uri.
                if(!wasPlayed) {
                    mp.stop();
                    mp.reset();
                    try {
                        mp = new MediaPlayer();
                        mp.setDataSource(activity.getApplicationContext(), Uri.parse(pathFileAudioRecord));
                        mp.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            voiceProgressBar.setProgress(0);
                            // The seek bar is rescaled to the clip length in ms, so its progress
                            // values equal player positions.
                            voiceProgressBar.setMax(mediaPlayer.getDuration());
                            UpdaterProgressBar updaterProgressBar = new UpdaterProgressBar(voiceProgressBar, mediaPlayer.getDuration());
                            mediaPlayer.start();
                            // The Thread is kept in progressUpdater and created only when that
                            // field is null, so later prepares reuse the same object.
                            if(progressUpdater == null)
                                progressUpdater = new Thread(updaterProgressBar);
                            btnPlayPouseMsg.setImageResource(R.drawable.ic_btn_audio_stop);
                            progressUpdater.start();
                        }
                    });
                    // Setting audioItem to -1 lets the running updater stop once the position
                    // stops moving, and makes the next play tap start a new updater.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            btnPlayPouseMsg.setImageResource(R.drawable.ic_btn_audio_play);
                            audioItem = -1;
                        }
                    });
                    // From now on taps toggle pause and resume on the same player instead of
                    // rebuilding it.
                    wasPlayed = true;
                    audioItem = 1;
                }else {
                    if (mp.isPlaying()) {
                        mp.pause();
                        btnPlayPouseMsg.setImageResource(R.drawable.ic_btn_audio_play);
                    } else {
                        // After completion the previous updater thread has ended, so resuming
                        // needs a new one to move the bar again.
                        if (audioItem == -1) {
                            UpdaterProgressBar updaterProgressBar = new UpdaterProgressBar(voiceProgressBar, mp.getDuration());
                            new Thread(updaterProgressBar).start();
                        }
                        mp.start();
                        audioItem = 1;
                        btnPlayPouseMsg.setImageResource(R.drawable.ic_btn_audio_stop);
                    }
                }
            }
        });
        // Seeks to the bar's value only while audio is playing. Returning false leaves the SeekBar
        // to handle the drag itself, so the seek uses the value from before this event.
        voiceProgressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mp != null && mp.isPlaying()) {
                    mp.seekTo(voiceProgressBar.getProgress());
                }
                return false;
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Runs after the sheet is laid out. It sets the peek height to the full screen height and
        // expands the sheet, so it opens fully instead of at its default peek.
        dialog.setOnShowListener((dialogInterface) -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;

            FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior<View> mBehavior = BottomSheetBehavior.from(bottomSheet);
            mBehavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        return dialog;
    }


    /**
     * Counts elapsed seconds in the background and publishes each one. An argument of -1 counts
     * until cancelled; any other value counts up to that many seconds.
     */
    class TimeAsyncTask extends AsyncTask<Integer, Integer, Void>{

        @Override
        protected Void doInBackground(Integer... integers) {
            int count = integers[0];
            int i = 0;
            if(count == -1){
                while (!isCancelled()) {
                    try {
                        Thread.sleep(1000);
                        i++;
                        publishProgress(i);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                while (i < count) {
                    try {
                        Thread.sleep(1000);
                        i++;
                        publishProgress(i);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Drops ticks that were queued before a cancel, so the label keeps its last value
            // after the recording stops.
            if (!isCancelled()){
                synchronized (timeLeft){
                    // Treats the second count as a millisecond offset and shows only minutes and
                    // seconds; 75 becomes 75 000 ms, shown as "01:15".
                    SimpleDateFormat format = new SimpleDateFormat("mm:ss");
                    String date = format.format(values[0] * 1000L);
                    Log.d("timer", date + " " + values[0]);
                    timeLeft.setText(date);
                }
            }
        }
    }

    private void startBlinkAnim(View view){
        Animation blinkingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.blinking_anim);
        blinkingAnim.setRepeatMode(Animation.RESTART);
        view.startAnimation(blinkingAnim);
    }

    /**
     * speed is the length of one rotation in ms; the two ring backgrounds use 1700 and 1300, so
     * they turn at different rates.
     */
    private void startRotationAnim(View view, int speed){
        Animation blinkingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotation);
        blinkingAnim.setRepeatMode(Animation.RESTART);
        blinkingAnim.setDuration(speed);
        view.startAnimation(blinkingAnim);
    }

    private void stopAnim(View view){
        view.clearAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released only if a play tap ever created it.
        if(mp != null){
            mp.stop();
            mp.release();
        }
        // A recording still in progress when the sheet closes is stopped and freed, and each step
        // is guarded so one failure does not skip the rest.
        if(isRecording){
            try { voiceNoteRecorder.stop(); } catch (RuntimeException e) { e.printStackTrace(); }
            try {
                voiceNoteRecorder.reset();
                voiceNoteRecorder.release();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Cancelling ends the tick loop; the timer is created in onStart, so it exists by the time
        // onDestroy runs.
        timer.cancel(true);
        try {
            // The catch-all also absorbs the case where voiceNoteRecorder was never created
            // because recording never started.
            voiceNoteRecorder.release();
        }catch (Exception e){
            e.printStackTrace();
        }
        isRecording = false;
    }

    /**
     * Mirrors the player position onto a progress bar and the msgTime label from a background
     * thread, polling every 100 ms until the end of the clip.
     */
    class UpdaterProgressBar implements Runnable {
        ProgressBar progressBar;
        int duration;
        public UpdaterProgressBar(ProgressBar progressBar, int duration){
            this.progressBar = progressBar;
            this.duration = duration;
        }

        @Override
        public void run() {
            int current = 0;
            int previousMilliSec = 0;
            // The loop also ends early if the player field is cleared, or through the catch when
            // the sleep is interrupted or getCurrentPosition throws; that early return skips the
            // final fill.
            while (mp != null && current < duration){
                try {
                    Thread.sleep(100);
                    current = mp.getCurrentPosition();
                }catch (Exception e){
                    return;
                }
                int finalCurrent = current;
                // finalCurrent gives the lambda a value it can capture, and positions are passed
                // to Servicer in whole seconds.
                activity.runOnUiThread(() -> msgTime.setText(Servicer.durationToTimePoint(finalCurrent / 1000) + " / " + Servicer.durationToTimePoint(duration / 1000)));
                progressBar.setProgress(current);
                // After completion the position stops advancing. With a duration of 5 000 ms and a
                // final position of 4 980, one poll stores 20 remaining and the next sees 20 again
                // and breaks.
                if(audioItem == -1 && previousMilliSec == duration - current){
                    break;
                }else{
                    previousMilliSec = duration - current;
                }
            }
            // Fills the bar completely on a normal exit, even when the last poll stopped short of
            // the duration.
            progressBar.setProgress(duration);
        }
    }
}
