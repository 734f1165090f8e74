/*
 * Streams one video from a URL into a VideoView with custom play, pause and seek controls. The
 * background step does no work. So after onPreExecute shows the progress bar, onPostExecute on the
 * UI thread hides it, starts playback and wires up the listeners. Once the player is prepared, the
 * seek bar's range is set to the duration and the onEverySecond task starts moving the bar. Drags
 * by the user on the bar seek the video.
 */
package com.midalor.multiservices.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.VideoView;

public class VideoLoader extends AsyncTask<String, Void, String> {

    String TAG = "ImageLoader";
    VideoView videoView;
    ProgressDialog pDialog;
    Context context;
    String videoUrl;
    ProgressBar progressBar;
    ImageView play, pause;
    SeekBar seekBar;

    public VideoLoader(Context context, ProgressBar progressBar, VideoView videoView, String videoUrl, ImageView play, ImageView pause, SeekBar seekBar) {
        this.videoView = videoView;
        this.progressBar = progressBar;
        this.context = context;
        this.videoUrl = videoUrl;
        Log.d(TAG, videoUrl + "");
        this.play = play;
        this.pause = pause;
        this.seekBar = seekBar;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        progressBar.setVisibility(View.GONE);
        // Both buttons start hidden. The info listener reveals pause once frames actually render.
        play.setVisibility(View.INVISIBLE);
        pause.setVisibility(View.INVISIBLE);
        videoView.setZOrderMediaOverlay(true);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.requestFocus();
        videoView.start();
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                // Only the rendering-start event matters here, and pause appears only if the video
                // is still playing at that moment.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (videoView.isPlaying()) {
                        pause.setVisibility(View.VISIBLE);
                        int duration = videoView.getDuration();

                        Log.d("videoduration", "dd " + duration);

                    }
                }
                // Returning false reports the info as not handled.
                return false;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The seek bar counts in milliseconds, matching getDuration and
                // getCurrentPosition, so progress maps straight to a seek position. For example, a
                // 90-second clip gives a max of 90000.
                seekBar.setMax(videoView.getDuration());
                // The first update comes one second after preparation.
                seekBar.postDelayed(onEverySecond, 1000);
            }
        });

       play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play.setVisibility(View.INVISIBLE);
                pause.setVisibility(View.VISIBLE);
                videoView.start();
            }
        });

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.pause();
                play.setVisibility(View.VISIBLE);
                pause.setVisibility(View.INVISIBLE);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. Progress set by onEverySecond also triggers this
                // callback, with fromUser false.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Polls the playback position once a second and reposts itself while the video view is
     * attached to a window. Once the view is detached, it stops rescheduling.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null) {

                seekBar.setProgress(videoView.getCurrentPosition());
            }

            if (ViewCompat.isAttachedToWindow(videoView)) {
                seekBar.postDelayed(onEverySecond, 1000);
            }

        }
    };
}
