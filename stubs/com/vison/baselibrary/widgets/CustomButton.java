// Stand-in for the maker's SDK button: an image button.
package com.vison.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class CustomButton extends ImageButton {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0);
        setPadding(0, 0, 0, 0);
    }
}
