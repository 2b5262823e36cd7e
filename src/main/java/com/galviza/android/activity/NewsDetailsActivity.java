/*
 * Displays one News item handed over in the launching intent under the "news" key. onCreate reads
 * the parcel, initViews finds the views and bindNews fills them, so the layout keeps its defaults
 * when no extras arrive. The back icon closes the screen.
 */
package com.galviza.android.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.galviza.android.R;
import com.galviza.android.model.News;

import app.election.AppStorage;

public class NewsDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageView newsImage;
    private TextView incidentTypeText,titleText,descText,timeText,dateText;

    /**
     * Stays null when the intent carries no extras, which bindNews checks before touching any
     * field.
     */
    private News news = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            news = bundle.getParcelable("news");
            Log.e("news",""+news.getTitle());
        }
        // initViews must run before bindNews, because binding writes into the views it looks up.
        initViews();
        bindNews();
    }

    private void initViews() {
        backButton = (ImageView)findViewById(R.id.act_news_details_iv_back);
        backButton.setOnClickListener(this);

        newsImage = (ImageView)findViewById(R.id.act_news_details_iv);
        incidentTypeText = (TextView)findViewById(R.id.act_news_details_tv_inc_type);
        titleText = (TextView)findViewById(R.id.act_news_details_tv_title);
        dateText = (TextView)findViewById(R.id.act_news_details_tv_date);
        timeText = (TextView)findViewById(R.id.act_news_details_tv_time);
        descText = (TextView)findViewById(R.id.act_news_details_tv_desc);
    }

    private void bindNews() {
        if (news == null){
            return;
        }
        descText.setText(news.getDescription());
        // Time and date are both built from the same creation value through AppStorage, one
        // formatter each.
        timeText.setText(AppStorage.formatTime(news.getCreatedAt()));
        dateText.setText(AppStorage.formatDate(news.getCreatedAt()));
        titleText.setText(news.getTitle());
        incidentTypeText.setText(news.getIncident_type().getName());
        // An empty image path loads the placeholder, as the news adapters do.
        ("".equals(news.getImage()) ? Picasso.get().load(R.drawable.image_placeholder) : Picasso.get().load(news.getImage()))
                .resize(200, 200)
                .centerCrop().onlyScaleDown().into(newsImage);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.act_news_details_iv_back:
               finish();
                break;
        }
    }
}
