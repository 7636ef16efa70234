/*
 * Shows the help-at-start setting as a switch and writes each change straight back through
 * SPUtils, so nothing needs saving on leaving.
 */
package com.galvovo.tello;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvovo.tello.utils.SPUtils;

/**
 * The stored setting: whether help shows at start.
 */
public class SettingActivity extends Activity {

    @BindView(R.id.show_help_switch)
    Switch showHelpSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        final SPUtils spUtils = new SPUtils(this);
        // The switch is set before the listener is attached, so this first setChecked does not
        // write the value back.
        showHelpSwitch.setChecked(spUtils.isShowHelp());
        showHelpSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> spUtils.setShowHelp(isChecked));
    }
}
