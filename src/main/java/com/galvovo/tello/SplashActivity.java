/*
 * Launcher screen that starts the control screen and then finishes itself, so back from the
 * control screen does not return here.
 */
package com.galvovo.tello;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: opens the control screen and finishes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, ControlActivity.class));
        finish();
    }
}
