/*
 * Stand-in for AudioWife (com.skd.audiowife, not served): plays an audio file with Android's
 * MediaPlayer and shows its progress in a bar added to the caller's view.
 */
package com.skd.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.SeekBar;

public class AudioWife {
    private static AudioWife instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private SeekBar progress;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player != null && progress != null) {
                progress.setProgress(player.getCurrentPosition());
                if (player.isPlaying()) handler.postDelayed(this, 200);
            }
        }
    };

    public static AudioWife getInstance() {
        if (instance == null) instance = new AudioWife();
        return instance;
    }

    public AudioWife init(Context context, Uri uri) {
        release();
        player = MediaPlayer.create(context, uri);
        return this;
    }

    /**
     * Only a disabled SeekBar is added and the inflater is ignored, unlike AudioWife, whose
     * default UI inflates play and pause buttons, a seek bar the user can drag and time labels.
     */
    public AudioWife useDefaultUi(ViewGroup playerContainer, LayoutInflater inflater) {
        progress = new SeekBar(playerContainer.getContext());
        progress.setEnabled(false);
        if (player != null) progress.setMax(player.getDuration());
        playerContainer.addView(progress);
        return this;
    }

    public AudioWife play() {
        if (player != null) {
            player.start();
            handler.post(tick);
        }
        return this;
    }

    public void release() {
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
