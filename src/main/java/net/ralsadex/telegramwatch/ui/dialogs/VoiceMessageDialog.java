/*
 * Shows a full-screen dialog over a blurred copy of the chat screen where the user records a voice
 * note, plays it back and sends it to the current chat. Taps on the microphone button drive a
 * MediaRecorder that writes an AAC file while an AsyncTask ticks the elapsed-seconds label; a
 * second tap stops recording and swaps the controls for a playback row and a send button. Playback
 * uses one MediaPlayer shared by the play button, a polling Runnable that moves the progress bar,
 * and onStop, which releases it. Sending hands the file path and measured duration to the TDLib
 * client, then closes the dialog.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.utils.BlurBuilder;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

/**
 * Must be built with a ChatActivity, which also serves as the message helper and supplies the chat
 * id, reply state and reload callback.
 */
public class VoiceMessageDialog extends Dialog {
    private ImageView backButton, startRecordingButton, playVoiceNoteButton;
    private LinearLayout voicePlayLinearLayout;
    private ChatActivity activity;
    private SendMessageDialog.IMessageHelper helper;
    /**
     * True only between a successful recorder start and the next stop; the back paths use it to
     * decide whether stop must be attempted.
     */
    private boolean isRecording = false;
    /**
     * Holds the start time in epoch milliseconds while recording, then the elapsed milliseconds
     * once stopped; send reads the latter.
     */
    private long durationOfVoiceNote = 0L;
    private MediaRecorder voiceNoteRecorder;
    private String pathFileAudioRecord;
    private TextView recordTime;
    private TimeAsyncTask timer;
    /**
     * Playback flag: 1 after playback starts or resumes, -1 once it completes or the dialog is
     * closing. The progress poller only gives up on a stalled position when it is -1, so a paused
     * note keeps its poller alive.
     */
    private int audioItem = -1;
    private MediaPlayer mp;
    private ProgressBar voiceProgressBar;
    private ImageButton sendMessageButton;
    /**
     * False until the first play tap has built and prepared the player; later taps only pause or
     * resume it.
     */
    private boolean wasPlayed = false;
    private Thread progressUpdater;
    private Theme theme;
    private File fileAudioRecord;
    /**
     * Id of the message being answered, or 0 for none; cleared after sending.
     */
    private long replyToMessageId;

    public VoiceMessageDialog(ChatActivity activity, long replyToMessageId){
        super(activity);
        this.activity = activity;
        this.replyToMessageId = replyToMessageId;

        this.helper = activity;
        // The no-title feature must be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.voice_message_dialog);
        View content = activity.findViewById(android.R.id.content).getRootView();
        // Blurring needs a laid-out root view; with zero width the blur waits for the first global
        // layout pass. The listener is not removed, so each later layout pass repeats the blur.
        if (content.getWidth() > 0) {
            Bitmap image = BlurBuilder.blur(content);
            getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), image));
        } else {
            content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Bitmap image = BlurBuilder.blur(content);
                    getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), image));
                }
            });
        }

        // The theme mode is stored by name; a missing entry falls back to DEFAULT, and valueOf
        // throws IllegalArgumentException if the stored string is not a ThemeUtils.Mode constant.
        SharedPreferences preferences = activity.getSharedPreferences("THEME_MODE", Activity.MODE_PRIVATE);
        theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(preferences.getString("THEME_MODE", "DEFAULT")));
        initView();
    }

    /**
     * Looks up the layout's views and paints them from the current theme, so the constructor calls
     * it only after the theme is loaded.
     */
    private void initView(){
        backButton = findViewById(R.id.button_back);
        backButton.setImageResource(theme.backButton);
        startRecordingButton = findViewById(R.id.button_micr);
        recordTime = findViewById(R.id.text_voice);
        voicePlayLinearLayout = findViewById(R.id.linear_voice_note);
        voicePlayLinearLayout.setBackground(getContext().getResources().getDrawable(theme.backgroundVoiceNotePreview));
        playVoiceNoteButton = findViewById(R.id.play_voice_note);
        playVoiceNoteButton.setImageResource(theme.playVoiceNoteImage);
        voiceProgressBar = findViewById(R.id.progress_playing);
        voiceProgressBar.setProgressDrawable(getContext().getResources().getDrawable(theme.progressVoiceNoteDrawable));
        sendMessageButton = findViewById(R.id.button_send_message);
        sendMessageButton.setBackground(getContext().getResources().getDrawable(theme.buttonBackgroundMain));
        sendMessageButton.setImageResource(theme.sendImage);
        ImageView icon = findViewById(R.id.icon_chat);
        icon.setImageResource(theme.microphoneImageIcon);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back while recording stops and frees the recorder, then cancels the timer and
                // closes without sending; any recording file stays on disk and in the cached-file
                // list.
                audioItem = -1;
                if(isRecording) {
                    try { voiceNoteRecorder.stop(); } catch (RuntimeException e) { e.printStackTrace(); }
                    try {
                        voiceNoteRecorder.reset();
                        voiceNoteRecorder.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The timer exists here because onStart creates it below before any tap can reach
                // this handler.
                timer.cancel(true);
                try {
                    voiceNoteRecorder.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isRecording = false;
                cancel();
            }
        });

        // An AsyncTask executes only once, so each dialog start gets a fresh timer; after a
        // recording stops the record button is hidden, so one start never needs a second run.
        timer = new TimeAsyncTask();
        startRecordingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRecording) {
                    // Widens the label to 86 dp converted to pixels for the current density and
                    // shows a zeroed, red-backed clock while recording.
                    recordTime.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 86, activity.getResources().getDisplayMetrics()));
                    recordTime.setText("00:00");
                    recordTime.setBackground(getContext().getResources().getDrawable(theme.redBackgroundVoiceNote));
                    Glide.with(activity).load(R.drawable.ic_stop_recording_voice_note).into(startRecordingButton);
                    // The path ends in the current time in milliseconds, so each recording gets
                    // its own name.
                    pathFileAudioRecord = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "_telegramv_" + System.currentTimeMillis();
                    voiceNoteRecorder = new MediaRecorder();
                    // MediaRecorder requires this order: audio source, then output format, then
                    // encoder and its parameters, then output file, all before prepare. The
                    // settings give mono AAC in an MPEG-4 container at 128,000 bit/s and 48,000
                    // Hz.
                    voiceNoteRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    fileAudioRecord = new File(pathFileAudioRecord);
                    voiceNoteRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    voiceNoteRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    voiceNoteRecorder.setAudioChannels(1);
                    voiceNoteRecorder.setAudioEncodingBitRate(128 * 1000);
                    voiceNoteRecorder.setAudioSamplingRate(48 * 1000);
                    voiceNoteRecorder.setOutputFile(fileAudioRecord.getPath());

                    // Without the storage permission the dialog only asks for it and records
                    // nothing; the recorder stays unprepared, isRecording stays false, and the
                    // user must tap again once the permission is granted.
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
                        // The -1 argument selects the count-until-cancelled mode of TimeAsyncTask.
                        timer.execute(-1);
                        durationOfVoiceNote = System.currentTimeMillis();
                        isRecording = true;
                        SharedPreferences preferences = activity.getSharedPreferences("CASH_FILES", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // remember the recording so the temporary file can be cleaned up later
                        App.filesDuringWork.add(pathFileAudioRecord);
                        // Stores the list size under the base key and the path under the base key
                        // plus that size, so numbering starts at 1: after the third recording the
                        // count is 3 and the path sits under CASH_FILES3.
                        editor.putInt("CASH_FILES", App.filesDuringWork.size());
                        editor.putString("CASH_FILES" + App.filesDuringWork.size(), pathFileAudioRecord);
                        editor.apply();
                    }
                } else {
                    // Elapsed time is measured before stopping: started at 10,000 ms and tapped at
                    // 17,500 ms gives 7,500 ms, later sent as 7 seconds.
                    durationOfVoiceNote = System.currentTimeMillis() - durationOfVoiceNote;
                    // stop throws RuntimeException when no valid audio was captured, as after a
                    // very short press; catching it lets reset and release still run.
                    try { voiceNoteRecorder.stop(); } catch (RuntimeException e) { e.printStackTrace(); }
                    timer.cancel(true);
                    voiceNoteRecorder.reset();
                    voiceNoteRecorder.release();
                    isRecording = false;
                    // Recording happens once per dialog showing: the record controls are hidden
                    // and the preview row and send button shown.
                    recordTime.setVisibility(View.GONE);
                    startRecordingButton.setVisibility(View.GONE);
                    voicePlayLinearLayout.setVisibility(View.VISIBLE);
                    sendMessageButton.setVisibility(View.VISIBLE);
                }

            }
        });

        playVoiceNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap builds a fresh player on the recorded file and prepares it
                // synchronously; if preparing throws, the error is only logged.
                if(mp == null) mp = new MediaPlayer();
                if (!wasPlayed) {
                    mp.stop();
                    mp.reset();
                    try {
                        mp = new MediaPlayer();
                        mp.setDataSource(activity.getApplicationContext(), Uri.parse(pathFileAudioRecord));
                        mp.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // When prepared, the bar's maximum becomes the note length in milliseconds and
                    // a poller thread follows the position.
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            voiceProgressBar.setProgress(0);
                            voiceProgressBar.setMax(mediaPlayer.getDuration());
                            UpdaterProgressBar updaterProgressBar = new UpdaterProgressBar(voiceProgressBar, mediaPlayer.getDuration());
                            mediaPlayer.start();
                            if(progressUpdater == null)progressUpdater = new Thread(updaterProgressBar);
                            playVoiceNoteButton.setImageResource(theme.pauseVoiceNoteImage);
                            progressUpdater.start();
                        }
                    });
                    // Completion resets the icon and marks playback finished so the poller can
                    // stop and a later tap starts a new one.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            playVoiceNoteButton.setImageResource(theme.playVoiceNoteImage);
                            audioItem = -1;
                        }
                    });
                    wasPlayed = true;
                    audioItem = 1;
                } else {
                    if(mp.isPlaying()){
                        mp.pause();
                        playVoiceNoteButton.setImageResource(theme.playVoiceNoteImage);
                    }else {
                        // audioItem of -1 here means the last playback completed and its poller
                        // has exited, so replaying needs a new poller; after a plain pause the old
                        // poller is still running.
                        if(audioItem == -1){
                            UpdaterProgressBar updaterProgressBar = new UpdaterProgressBar(voiceProgressBar, mp.getDuration());
                            new Thread(updaterProgressBar).start();
                        }
                        mp.start();
                        audioItem = 1;
                        playVoiceNoteButton.setImageResource(theme.pauseVoiceNoteImage);
                    }
                }

            }
        });

        // Before any playback the bar shows full, using a max and progress of 1.
        voiceProgressBar.setMax(1);
        voiceProgressBar.setProgress(1);

        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The note is referenced by its local path rather than by any uploaded id.
                TdApi.InputFile file = new TdApi.InputFileLocal();
                ((TdApi.InputFileLocal) file).path = pathFileAudioRecord;
                Log.e("!!!", "!!! " + ((TdApi.InputFileLocal) file).path);
                // Attaches a reply markup of three rows, each holding three URL-type inline
                // buttons.
                TdApi.ReplyMarkupInlineKeyboard replyMarkup = new TdApi.ReplyMarkupInlineKeyboard(
                        new TdApi.InlineKeyboardButton[][]{
                                new TdApi.InlineKeyboardButton[]{
                                        new TdApi.InlineKeyboardButton("https://telegram.org?1", new TdApi.InlineKeyboardButtonTypeUrl()),
                                        new TdApi.InlineKeyboardButton("https://telegram.org?2", new TdApi.InlineKeyboardButtonTypeUrl()),
                                        new TdApi.InlineKeyboardButton("https://telegram.org?3", new TdApi.InlineKeyboardButtonTypeUrl())
                                },
                                new TdApi.InlineKeyboardButton[]{
                                        new TdApi.InlineKeyboardButton("https://telegram.org?1", new TdApi.InlineKeyboardButtonTypeUrl()),
                                        new TdApi.InlineKeyboardButton("https://telegram.org?2", new TdApi.InlineKeyboardButtonTypeUrl()),
                                        new TdApi.InlineKeyboardButton("https://telegram.org?3", new TdApi.InlineKeyboardButtonTypeUrl())
                                },
                                new TdApi.InlineKeyboardButton[]{
                                        new TdApi.InlineKeyboardButton("https://telegram.org?1", new TdApi.InlineKeyboardButtonTypeUrl()),
                                        new TdApi.InlineKeyboardButton("https://telegram.org?2", new TdApi.InlineKeyboardButtonTypeUrl()),
                                        new TdApi.InlineKeyboardButton("https://telegram.org?3", new TdApi.InlineKeyboardButtonTypeUrl())
                                }
                        });

                // The long is cast first and then divided, so milliseconds become whole seconds
                // rounded down: 7,500 gives 7.
                int messageDuration = (int) durationOfVoiceNote / 1000;
                // Besides the file and duration, the other arguments are null or an empty
                // FormattedText.
                TdApi.InputMessageContent content = new TdApi.InputMessageVoiceNote(file, messageDuration, null, new TdApi.FormattedText(null, null), null);

                // Sends to the chat held in ChatActivity.id, replying to replyToMessageId in that
                // same chat; the handler reloads the chat for any result object, errors included.
                App.client.send(new TdApi.SendMessage(ChatActivity.id, 0, new TdApi.InputMessageReplyToMessage(ChatActivity.id, replyToMessageId, null), null, replyMarkup, content), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        activity.reloadChat();
                    }
                });

                // Clears the reply target in both this dialog and the activity so the next message
                // is not sent as a reply.
                if(replyToMessageId != 0){
                    replyToMessageId = 0;
                    activity.setReplyToMessageId(0);
                }

                // Also closes the activity's send dialog, if it has one, before this dialog
                // cancels itself.
                if(activity.sendMessageDialog != null) activity.sendMessageDialog.dismiss();
                audioItem = -1;
                cancel();
            }
        });

    }

    /**
     * Releasing and nulling the player also ends any progress poller, whose loop checks mp, or
     * whose next position read throws and returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The player of the recorded note goes with the dialog, whichever way it closes.
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    /**
     * Hardware back does the same cleanup as the on-screen back button and closes without sending.
     */
    @Override
    public void onBackPressed() {
        audioItem = -1;
        if(isRecording) {
            try { voiceNoteRecorder.stop(); } catch (RuntimeException e) { e.printStackTrace(); }
            try {
                voiceNoteRecorder.reset();
                voiceNoteRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        timer.cancel(true);
        try {
            voiceNoteRecorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isRecording = false;
        cancel();
    }

    /**
     * Counts whole seconds on a background thread and shows them as mm:ss in the record label.
     * With -1 it runs until cancelled; with a positive count it publishes that many ticks and
     * ends.
     */
    class TimeAsyncTask extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected Void doInBackground(Integer... integers) {
            int delay = integers[0];
            // -1 means count seconds until the task is cancelled
            if (delay == -1) {
                int i = 0;
                // cancel(true) interrupts the sleep; the exception is logged and the loop then
                // sees isCancelled and exits.
                while (!isCancelled()) {
                    try {
                        Thread.sleep(1000);
                        publishProgress(++i);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                int i = 0;
                while (i < delay) {
                    try {
                        Thread.sleep(1000);
                        publishProgress(++i);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // A tick delivered after cancel is dropped so the label is not overwritten once
            // recording stops.
            if (!isCancelled()) {
                synchronized (recordTime) {
                    SimpleDateFormat f = new SimpleDateFormat("mm:ss");
                    // The tick count becomes milliseconds formatted in the default time zone: tick
                    // 75 gives 75,000 ms, shown as 01:15 where the zone offset is a whole number
                    // of hours.
                    String seconds = f.format(values[0] * 1000L);
                    Log.d("timer", seconds + " " + values[0]);
                    recordTime.setText(seconds);
                }
            }
        }
    }

    /**
     * Polls the shared player every 100 ms and copies its position into the bar until the note's
     * end, the player's release, or a finished playback whose position has stopped moving.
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
            int position = 0;
            int remember = 0;
            // remember holds the remaining time from the previous poll.
            while (mp != null && position < duration) {
                try {
                    Thread.sleep(100);
                    position = mp.getCurrentPosition();
                } catch (Exception e) {
                    return;
                }
                progressBar.setProgress(position);
                // stop once playback has ended and the position no longer moves
                if(this.duration - position == remember && audioItem == -1){
                    break;
                }
                remember = this.duration - position;
            }
            // Any normal exit fills the bar; the exception path returns early and leaves it where
            // it was.
            progressBar.setProgress(duration);
        }
    }
}
