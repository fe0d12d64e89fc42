package at.privatra.sdk.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import java.io.IOException;

/**
 * Algorithm:
 * - If no sound is playing, prepare and play the MediaPlayer.
 * - If a sound is playing, stop the MediaPlayer and start the sound requested by the latest request.
 */
public class BCUtilMediaPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private MediaPlayer mediaPlayer;

    private Context context;

    private AudioManager audioManager;

    private AudioFocusRequest focusRequest;

    private AudioAttributes audioAttributes;

    protected BCUtilMediaPlayer(Context context) {

        // Any setup failure is swallowed; audioManager may then be null, and playSound returns
        // early in that case.
        try {

            this.context = context;

            // Grab instance of AudioManager from the application's context interface
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // AudioFocusRequest exists only from API 26; older versions use the stream-based focus
            // calls instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Prepare AudioAttributes with meta data about streaming audio interruption
                audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();

                // Prepare FocusRequest with behavior(target) as transient focus-gain
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(audioAttributes)
                        .build();
            }

            // Initialize the MediaPlayer
            initPlayer();

        } catch (Exception ignore) {

            // errors during setup are ignored

        }

    }

    private void initPlayer() {

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);

    }

    @Override
    public void onCompletion(MediaPlayer player) {

        if (player != null) {

            // Focus is given back the same way it was requested in onPrepared, matching the API
            // level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Abandon any requests for gaining focus made via AudioFocusRequest lib.calls
                audioManager.abandonAudioFocusRequest(focusRequest);

            } else {

                // Abandon any requests for gaining focus made via distinct int-focus-target calls
                audioManager.abandonAudioFocus(null);

            }

            // The player is released after each sound, and playSound creates a fresh one next
            // time.
            player.release();

            mediaPlayer = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {

        // Returning false makes MediaPlayer also call onCompletion, which releases the player.
        player.reset();

        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {

        // Focus is requested only once preparation succeeds, just before playback starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Request transient focus
            audioManager.requestAudioFocus(focusRequest);

        } else {

            // Request transient focus
            audioManager.requestAudioFocus(
                    null,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            );

        }

        player.start();

    }

    public void playSound(String fullPath) {

        if (audioManager == null) {

            return;
        }

        // A sound still playing is stopped and dropped, so the latest request wins.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // A player that was created but is not playing is reused; reset brings it back to the idle
        // state that setDataSource needs, also while it is still preparing an earlier sound.
        if (mediaPlayer == null) {

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);

        } else {

            mediaPlayer.reset();
        }

        try {

            // fullPath is a path within the app assets, not on the file system.
            AssetFileDescriptor afd = context.getAssets().openFd(fullPath);

            mediaPlayer.setDataSource(
                    afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength()
            );

            // Closing the descriptor right after setDataSource is fine, because the player keeps
            // its own reference to the data.
            afd.close();

            // Asynchronous prepare; playback starts in onPrepared.
            mediaPlayer.prepareAsync();

        } catch (IOException e) {

            e.printStackTrace();

        }
    }

}
