/*
 * Steps through a fixed list of help images on one ImageView. The next button advances one page
 * until the last page, then finishes, and finish records in the stored settings that help need not
 * show again.
 */
package com.galvovo.tello;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvovo.tello.utils.SPUtils;

/**
 * The help pages, one after another. Leaving after the last page stores that help was seen.
 */
public class HelpImagePageActivity extends Activity {
    private final static int[] PAGES = {R.drawable.img_help_1, R.drawable.img_help_2, R.drawable.img_help_3};

    @BindView(R.id.help_iv)
    ImageView helpIv;

    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ButterKnife.bind(this);
        helpIv.setImageResource(PAGES[page]);
    }

    @OnClick(R.id.help_next_btn)
    void next() {
        // page stays within 0..PAGES.length-1: with three pages, clicks move 0→1→2, and the third
        // click finishes.
        if (page < PAGES.length - 1) {
            helpIv.setImageResource(PAGES[++page]);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Only leaving from the last page turns help off, so a back press on page 0 or 1 leaves
        // the setting as it was.
        if (page == PAGES.length - 1) {
            new SPUtils(this).setShowHelp(false);
        }
        super.finish();
    }
}
