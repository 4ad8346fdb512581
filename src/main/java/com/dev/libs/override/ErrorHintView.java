/*
 * A centred vertical stack of a spinner and a message that covers a screen's content while it
 * loads or after loading ends badly. loadingData shows the spinner with a loading text and removes
 * any tap handler. netError, loadFailure and noData each hide the spinner, show their own text and
 * turn a tap anywhere on the view into a call to the given listener. hideLoading hides only the
 * spinner.
 */
package com.dev.libs.override;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dev.libs.R;

/**
 * Stands in for a screen's content while it loads or when loading failed: a spinner, or the
 * reason, which a tap retries.
 */
public class ErrorHintView extends LinearLayout {

	public interface OperateListener {
		void operate();
	}

	private final ProgressBar progress;
	private final TextView message;

	public ErrorHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		progress = new ProgressBar(context);
		message = new TextView(context);
		message.setGravity(Gravity.CENTER);
		addView(progress);
		addView(message);
	}

	/**
	 * Leaves the view's own visibility, its text and any tap handler as they are.
	 */
	public void hideLoading() {
		progress.setVisibility(GONE);
	}

	public void loadingData() {
		setVisibility(VISIBLE);
		progress.setVisibility(VISIBLE);
		message.setText(R.string.tv_loading);
		// With no handler, a tap while loading does nothing, so it cannot start a second load.
		setOnClickListener(null);
	}

	public void netError(OperateListener listener) {
		show(R.string.tv_load_no_network, listener);
	}

	public void loadFailure(OperateListener listener) {
		show(R.string.tv_load_error, listener);
	}

	public void noData(OperateListener listener) {
		show(R.string.tv_load_no_data, listener);
	}

	private void show(int text, final OperateListener listener) {
		setVisibility(VISIBLE);
		progress.setVisibility(GONE);
		message.setText(text);
		// The handler replaces any earlier one, so only the latest listener passed in is called.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.operate();
			}
		});
	}
}
