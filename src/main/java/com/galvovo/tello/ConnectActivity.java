package com.galvovo.tello;

import android.app.Activity;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Tells how to join the craft's Wi-Fi; its button and back return to the control screen.
 */
public class ConnectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.connect_back_btn)
    void back() {
        finish();
    }
}
