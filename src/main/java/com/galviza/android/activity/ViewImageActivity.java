package com.galviza.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.galviza.android.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Full-screen viewer for the image URL in the "ImageUrl" extra, the image twin of
 * VideoViewActivity. Back closes it.
 */
public class ViewImageActivity extends AppCompatActivity {
    private ImageView imageView;
    private ProgressBar progressBar;
    private String imageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_view_image);

        // The intent must carry extras containing "ImageUrl", as the callers always do.
        imageUrl = getIntent().getExtras().get("ImageUrl").toString();

        imageView = findViewById(R.id.act_view_image_iv);
        progressBar = findViewById(R.id.act_view_image_pb);

        // The progress bar stays up until Picasso reports either outcome.
        Picasso.get().load(imageUrl).placeholder(R.drawable.image_placeholder).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
