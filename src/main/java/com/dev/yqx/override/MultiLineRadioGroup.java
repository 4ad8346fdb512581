package com.dev.yqx.override;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 多行选项组: options (a label and a value each) that wrap over as many lines as they need. A group
 * tagged "radio" (the home filter's) keeps one checked option; others (the hobbies) take several.
 */
public class MultiLineRadioGroup extends ViewGroup implements CompoundButton.OnCheckedChangeListener {

	public MultiLineRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void insert(int index, String label, String value) {
		CheckBox item = new CheckBox(getContext());
		item.setText(label);
		item.setTag(value);
		item.setOnCheckedChangeListener(this);
		addView(item, Math.min(index, getChildCount()));
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		for (int i = 0; isChecked && "radio".equals(getTag()) && i < getChildCount(); i++) {
			if (getChildAt(i) != button)
				((CheckBox) getChildAt(i)).setChecked(false);
		}
	}

	/** Called once the count options are inserted: lays them out. */
	public void setChildCount(int count) {
		requestLayout();
	}

	public void clearChecked() {
		for (int i = 0; i < getChildCount(); i++)
			((CheckBox) getChildAt(i)).setChecked(false);
	}

	/** Checks the option with this value. */
	public void setItemChecked(String value) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getTag().equals(value))
				((CheckBox) getChildAt(i)).setChecked(true);
		}
	}

	/** The values of the checked options, in order. */
	public List<String> getCheckedItems() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < getChildCount(); i++) {
			if (((CheckBox) getChildAt(i)).isChecked())
				list.add((String) getChildAt(i).getTag());
		}
		return list;
	}

	/** The labels of the checked options, in the order of getCheckedItems. */
	public List<String> getCheckedValues() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < getChildCount(); i++) {
			CheckBox item = (CheckBox) getChildAt(i);
			if (item.isChecked())
				list.add(item.getText().toString());
		}
		return list;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
			maxWidth = Integer.MAX_VALUE;
		int x = 0, y = 0, lineHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth();
			width = Math.max(width, x);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(y + lineHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l;
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
