package com.dev.yqx.override;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.yqx.R;

/**
 * 页签指示器: its children, given in the layout, are the tabs of the pager's pages in order; the
 * current one is highlighted, and a tap on one shows its page.
 */
public class ViewPagerIndicator extends LinearLayout {

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(final ViewPager pager, int pos) {
		for (int i = 0; i < getChildCount(); i++) {
			final int page = i;
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				highlight(position);
			}
		});
		pager.setCurrentItem(pos);
		highlight(pos);
	}

	private void highlight(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			tab.setSelected(i == position);
			if (tab instanceof TextView)
				((TextView) tab).setTextColor(getResources().getColor(i == position ? R.color.top_bg_all : R.color.black));
		}
	}
}
