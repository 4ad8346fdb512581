/*
 * Shows the guide layout. Its start button opens FilterSetActivity and finishes this screen, so
 * pressing back from there does not return to the guide.
 */
package com.dev.yqx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;

/**
 * 用户引导页: shown on the first start, it leads to the interest picker (FilterSetActivity).
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initListener();
	}

	@Override
	protected void initListener() {
		findViewById(R.id.guide_btn_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.guide_btn_start) {
			intent = new Intent(this, FilterSetActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
