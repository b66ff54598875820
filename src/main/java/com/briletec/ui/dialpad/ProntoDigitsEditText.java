package com.briletec.ui.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The dialer's digits field.
 */
public class ProntoDigitsEditText extends EditText {

    public ProntoDigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
