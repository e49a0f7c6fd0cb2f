/*
 * Builds a horizontal row at construction. The styled attributes are read once, then three
 * children are added in order: a label, a borderless single-line EditText that takes the free
 * width, and an icon. Callers reach the text through getEditText, getText and setText. They can
 * hook clicks on the icon or, after disableEditing, on the text itself. Only the attribute values
 * read in the constructor shape the row; later changes go through the setters.
 */
package com.dranevex.qxh.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranevex.qxh.R;

/**
 * One input row: an optional label (attribute qxhLabel), the EditText (android:hint,
 * android:inputType) and a trailing help icon (attribute qxhIcon, a placeholder by default).
 */
public class QxhEditText extends LinearLayout {

    private TextView labelView;
    private EditText editText;
    private ImageView iconView;

    public QxhEditText(Context context) {
        this(context, null);
    }

    public QxhEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        String label = null;
        CharSequence hint = null;
        // -1 marks an absent inputType, so the EditText keeps its default. Any value from 0 up is
        // applied, including TYPE_NULL.
        int inputType = -1;
        Drawable icon = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QxhEditText);
            label = a.getString(R.styleable.QxhEditText_qxhLabel);
            hint = a.getText(R.styleable.QxhEditText_android_hint);
            inputType = a.getInt(R.styleable.QxhEditText_android_inputType, -1);
            icon = a.getDrawable(R.styleable.QxhEditText_qxhIcon);
            a.recycle();
        }
        // Covers both a missing attribute and construction from code, where attrs is null.
        if (icon == null) {
            icon = getResources().getDrawable(R.drawable.qxh_edit_text_icon);
        }

        labelView = new TextView(context);
        labelView.setText(label);
        // A null label hides the TextView so it takes no room; an empty string still shows an
        // empty view.
        labelView.setVisibility(label == null ? View.GONE : View.VISIBLE);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        // A null background drops the default underline, so the row's own background shows.
        editText.setBackgroundDrawable(null);
        editText.setSingleLine(true);
        editText.setHint(hint);
        if (inputType >= 0) {
            editText.setInputType(inputType);
        }
        // Width 0 with weight 1 gives the EditText all the space left after the label and icon.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Returns the EditText's own Editable, so reading it later gives the current text.
     */
    public Editable getText() {
        return editText.getText();
    }

    /**
     * Writes the inner EditText, so watchers added to it (binder, formatting) see the change.
     */
    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setTextColor(ColorStateList colors) {
        editText.setTextColor(colors);
    }

    public void setIconOnClickListener(View.OnClickListener listener) {
        iconView.setOnClickListener(listener);
    }

    public void setIconVisibility(int visibility) {
        iconView.setVisibility(visibility);
    }

    /**
     * The text can no longer be typed or focused; it still takes clicks given through
     * setTextOnclickListener.
     */
    public void disableEditing() {
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setCursorVisible(false);
        editText.setKeyListener(null);
    }

    public void setTextOnclickListener(View.OnClickListener listener) {
        editText.setOnClickListener(listener);
    }
}
