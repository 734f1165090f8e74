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
    String imgUrl;
    ProgressBar progressBar;
    ImageView play, pause;
    SeekBar mProgressBar;

    public VideoLoader(Context context, ProgressBar progressBar, VideoView videoView, String imgUrl, ImageView play, ImageView pause, SeekBar mProgressBar) {
        this.videoView = videoView;
        this.progressBar = progressBar;
        this.context = context;
        this.imgUrl = imgUrl;
        Log.d(TAG, imgUrl + "");
        this.play = play;
        this.pause = pause;
        this.mProgressBar = mProgressBar;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(String... params) {
        String imgUrl = this.imgUrl;
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        progressBar.setVisibility(View.GONE);
        play.setVisibility(View.INVISIBLE);
        pause.setVisibility(View.INVISIBLE);
        videoView.setZOrderMediaOverlay(true);
        videoView.setVideoURI(Uri.parse(imgUrl));
        videoView.requestFocus();
        videoView.start();
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (videoView.isPlaying()) {
                        pause.setVisibility(View.VISIBLE);
                        int duration = videoView.getDuration();
                        Boolean onsubmit = true;

                        Log.d("videoduration", "dd " + duration);

                    }
                }
                return false;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mProgressBar.setMax(videoView.getDuration());
                mProgressBar.postDelayed(onEverySecond, 1000);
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

        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                if (fromUser) {
                    videoView.seekTo(i);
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

    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (mProgressBar != null) {

                mProgressBar.setProgress(videoView.getCurrentPosition());
            }

            if (ViewCompat.isAttachedToWindow(videoView)) {
                mProgressBar.postDelayed(onEverySecond, 1000);
            }

        }
    };
}
