package com.galviza.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galviza.android.R;

/**
 * Confirmation shown after a result is sent. The button goes back to Home.
 */
public class ThankYouResultActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;
    private TextView homeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_thank_you_result);
        activity = this;

        homeButton = findViewById(R.id.act_thank_you_result_bt_home);
        homeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_thank_you_result_bt_home:
                // Clearing the task leaves Home as the only screen, as the saved dialogs do.
                Intent intent = new Intent(activity, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }
}
