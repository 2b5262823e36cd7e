/*
 * Plays a video full screen from the URL passed in the "VideoUrl" extra, showing a loader dialog
 * until the player is prepared. When prepared, the loader is dismissed and playback starts once
 * without looping. When the video finishes, the activity closes itself. On an error, the loader is
 * dismissed and VideoView's default error handling takes over. onDestroy also dismisses the loader
 * so it does not outlive the activity's window.
 */
package com.galviza.android.activity;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.galviza.android.R;

import app.election.DialogHelper;

public class VideoViewActivity extends AppCompatActivity {
    private VideoView videoView;
    private View videoLayout;
    private Dialog progressDialog;
    private MediaController mediaController;
    private String videoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_video_view);

        if (progressDialog == null) {
            progressDialog = DialogHelper.createLoaderDialog(this, true);
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // The launching intent must carry a "VideoUrl" extra; its string form is used as the video
        // URI.
        videoUrl=getIntent().getExtras().get("VideoUrl").toString();

        videoView = (VideoView)findViewById(R.id.simpleVideoView);
        videoLayout = findViewById(R.id.video_layout);

        if (mediaController == null) {
            mediaController = new MediaController(VideoViewActivity.this);
            // Anchoring places the playback controls over the video view.
            mediaController.setAnchorView(videoView);
        }

        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(videoUrl));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if(progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                mp.setLooping(false);
                // Playback starts only after preparation, so the loader covers the buffering time.
                videoView.start();

            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // Closing on completion returns the user to the previous screen as soon as the
                // video ends.
                finish();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if(progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // Returning false leaves the error unhandled here, so VideoView falls back to its
                // own error reporting.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The loader is dismissed before super.onDestroy so that no dialog stays attached to the
        // window being destroyed.
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
