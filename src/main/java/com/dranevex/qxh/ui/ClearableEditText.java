/*
 * Text field that shows a clear icon at its right end while it has focus and holds text; lifting a
 * touch on the icon area empties the field and notifies the ClearListener. It registers itself as
 * its own focus and touch listener through super. Its overridden setters only store outside
 * listeners, which it calls after its own handling.
 */
package com.dranevex.qxh.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dranevex.qxh.R;

public class ClearableEditText extends EditText implements View.OnFocusChangeListener, View.OnTouchListener, TextInputListener {
  
  private Drawable clearIcon;
  private OnFocusChangeListener focusListener;
  private OnTouchListener touchListener;
  private ClearListener listener;
  
  public ClearableEditText(Context context) {
    super(context);
    init();
  }

  public ClearableEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    // Index 2 of getCompoundDrawables is the right-hand drawable, so an icon set there in the
    // layout is used; otherwise a default is loaded.
    clearIcon = getCompoundDrawables()[2];
    if (clearIcon == null) {
      clearIcon = getResources().getDrawable(R.drawable.presence_offline);
    }
    // setCompoundDrawables does not size drawables itself, so the bounds must be set before the
    // icon can appear.
    clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
    setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.margin_micro));
    
    super.setOnTouchListener(this);
    super.setOnFocusChangeListener(this);
    addTextChangedListener(new ClearTextWatcher(this, this));
    setClearIconVisible(false);
  }

  @Override
  public void onInputChanged(EditText editText, String string) {
    // Text changes while the field is unfocused, such as a setText from code, leave the icon
    // hidden.
    if (isFocused()) {
      setClearIconVisible(!TextUtils.isEmpty(string));
    }
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      setClearIconVisible(!TextUtils.isEmpty(getText()));
    } else {
      setClearIconVisible(false);
    }
    if (focusListener != null) {
      focusListener.onFocusChange(v, hasFocus);
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    boolean touched = false;
    
    // The hit test runs only while the icon is shown; a width of 600, right padding of 20 and a
    // 48-px icon make any touch with x above 532 a hit.
    if (getCompoundDrawables()[2] != null) {
      boolean clearIconTouched = (event.getX() > (getWidth()
          - getPaddingRight() - clearIcon.getIntrinsicWidth()));

      if (clearIconTouched) {
        // Every event in the icon zone is consumed, so the outside touch listener never sees it,
        // but only ACTION_UP clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP) {
          setText(""); 
          if (listener != null) {
            listener.onClear();
          }
        }
        touched = true;
      }
    }

    if (!touched && touchListener != null) {
      touched = touchListener.onTouch(v, event);
    }

    return touched;
  }
  
  protected void setClearIconVisible(boolean visible) {
    Drawable x = visible ? clearIcon : null;
    setCompoundDrawables(getCompoundDrawables()[0],
        getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
  }
  
  public void setListener(ClearListener listener) {
    this.listener = listener;
  }

  @Override
  public void setOnFocusChangeListener(OnFocusChangeListener focusListener) {
    this.focusListener = focusListener;
  }

  @Override
  public void setOnTouchListener(OnTouchListener touchListener) {
    this.touchListener = touchListener;
  }

}
