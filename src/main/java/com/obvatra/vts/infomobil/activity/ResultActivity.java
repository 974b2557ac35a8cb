/*
 * Shows the activity_result layout and closes itself after about 200 ms, using a CountDownTimer
 * whose 100 ms ticks do nothing.
 */
package com.obvatra.vts.infomobil.activity;

import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;

import com.obvatra.vts.infomobil.R;

public class ResultActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // Only onFinish acts, firing once when the 200 ms total has run out.
        CountDownTimer timer = new CountDownTimer(200, 100) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                cancel();
                finish();
            }
        };
        timer.start();
    }
}
