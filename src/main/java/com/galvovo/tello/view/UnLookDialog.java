/*
 * Dialog holding a title and a slide-to-unlock control from the dialog_unlock layout. Callers set
 * the title by string resource and get the unlock event through the listener they pass on to the
 * slider.
 */
package com.galvovo.tello.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.galvovo.tello.R;
import com.vison.baselibrary.widgets.SlideUnLockView;

/**
 * Asks the user to slide to unlock before a flight mode starts; the title says which mode.
 */
public class UnLookDialog extends Dialog {
    private TextView titleTv;
    private SlideUnLockView slideUnLockView;

    public UnLookDialog(Context context) {
        super(context);
        // The window feature has to be requested before setContentView, and the views are looked
        // up after it, since they exist only once the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_unlock);
        titleTv = findViewById(R.id.unlock_title_tv);
        slideUnLockView = findViewById(R.id.slide_unlock_view);
    }

    @Override
    public void setTitle(int titleId) {
        titleTv.setText(titleId);
    }

    public void setOnUnLockListener(SlideUnLockView.OnUnLockListener listener) {
        slideUnLockView.setOnUnLockListener(listener);
    }
}
