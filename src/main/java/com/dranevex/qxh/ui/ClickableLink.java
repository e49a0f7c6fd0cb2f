/*
 * Subclasses supply onClick; this class only changes how the span is drawn.
 */
package com.dranevex.qxh.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A tappable span without underline. Its colour comes from the ForegroundColorSpan callers lay
 * over the same range.
 */
public abstract class ClickableLink extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so the span neither underlines nor applies the link colour, and the
        // text keeps its own colour.
        ds.setUnderlineText(false);
    }
}
