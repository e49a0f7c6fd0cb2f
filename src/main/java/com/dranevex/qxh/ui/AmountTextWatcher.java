/*
 * Resizes the field's text after every change by measuring it at the max size and scaling down in
 * proportion; setMaxTextSize must be called first, as a max of 0 or less turns the watcher off.
 */
package com.dranevex.qxh.ui;

import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * Shrinks the amount's font, from the max size down to the min size (both in sp), once the text
 * no longer fits the field's width.
 */
public class AmountTextWatcher implements TextWatcher {

    private final EditText editText;
    private float maxTextSize;
    private float minTextSize;

    public AmountTextWatcher(EditText editText) {
        this.editText = editText;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (maxTextSize <= 0) {
            return;
        }
        float size = maxTextSize;
        // Usable width without padding; it is 0 before layout, and then the text goes back to the
        // max size.
        int width = editText.getWidth() - editText.getPaddingLeft() - editText.getPaddingRight();
        if (width > 0 && s.length() > 0) {
            // A copy, so setting the measuring size leaves the field's own paint alone.
            Paint paint = new Paint(editText.getPaint());
            // The max is in sp but measureText works in pixels, hence the conversion.
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, maxTextSize,
                    editText.getResources().getDisplayMetrics()));
            float textWidth = paint.measureText(s.toString());
            if (textWidth > width) {
                // Width grows linearly with size: 400 px of text at 40 sp in a 300 px field gives
                // 40 * 300 / 400 = 30 sp.
                size = maxTextSize * width / textWidth;
            }
        }
        // minTextSize defaults to 0, so unless it is set no lower limit applies.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.max(minTextSize, size));
    }
}
