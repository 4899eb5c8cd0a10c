// Stand-in for easyform's EasyTextInputLayout: the design library's TextInputLayout as a layout places it (callers
// use only its edit text).
package com.nortetra.easyform;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

public class EasyTextInputLayout extends TextInputLayout {
    public EasyTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
