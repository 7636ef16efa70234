/*
 * Shows the fly-mode choices and hands the pick back to the screen that started this one. Either
 * button sets result code 200 with MODE_INDEX and finishes, so the caller reads it in its result
 * callback.
 */
package com.galvovo.tello;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Offers the fly modes. A choice returns result code 200 with MODE_INDEX: 1 long-distance flight,
 * 2 360° flight.
 */
public class FlyModeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fly_mode);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.long_distance_btn, R.id.surround_btn})
    void onClick(View v) {
        // Any id other than long_distance_btn maps to 2, and surround_btn is the only other id
        // bound here.
        setResult(200, new Intent().putExtra("MODE_INDEX", v.getId() == R.id.long_distance_btn ? 1 : 2));
        finish();
    }
}
