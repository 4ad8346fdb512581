/*
 * An EditText that shows a clear icon as its right compound drawable whenever it has focus and
 * holds text. A text watcher and onFocusChanged both recompute the icon. onTouchEvent treats a
 * finger lifted over the right padding as a tap on the icon and empties the field.
 */
package com.dev.yqx.override;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: while it has focus and text, a clear icon shows at its end; a tap on the
 * icon empties it.
 */
public class ClearEditText extends EditText {

	private final Drawable clearIcon;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// Drawn at half its own size; setCompoundDrawables uses the bounds as given, so they must
		// be set here.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth() / 2, clearIcon.getIntrinsicHeight() / 2);
		showClearIcon(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The setText("") of a clear also reaches this watcher, so the icon hides as the
				// length drops to 0.
				showClearIcon(hasFocus() && s.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		showClearIcon(focused && length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void showClearIcon(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables are kept; only the right one is swapped.
		setCompoundDrawables(d[0], d[1], visible ? clearIcon : null, d[3]);
	}
}
