/*
 * Lets the user pick one interest filter from four buttons that fan out around the central button
 * on entry, then continues to MainActivity. onCreate lays out the views, fills filterMap with a
 * tag per button id and wires every button to onClick. A pick restyles the chosen button and
 * stores its tag in tempFilter. The main button saves that tag to CacheBean's client and then
 * shares the skip path, which sets a "hasApp" flag in shared preferences, opens MainActivity,
 * finishes and clears the fields.
 */
package com.dev.yqx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.TextView;

import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.pridetra.common.utils.ToastUtil;

/**
 * 首页元素筛选
 */
public class FilterSetActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Length in milliseconds of each button's fan-out animation.
	 */
	private static final long DURATION_SHORT = 400;
	private SharedPreferences sp = null;
	private TextView mBtnMusic;
	private TextView mBtnArt;
	private TextView mBtnHandwriting;
	private TextView mBtnIdea;
	private TextView mBtnMain;
	private TextView mBtnSkip;

	/**
	 * Maps a filter button's view id to the tag stored when that button is picked; initData fills
	 * it.
	 */
	private Map<Integer, String> filterMap = new HashMap<Integer, String>();
	/**
	 * Tag of the last picked button; it stays null until a pick, and while null the main button is
	 * refused.
	 */
	private String tempFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page_filters);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void initView() {
		mBtnMusic = (TextView) findViewById(R.id.btn_music);
		mBtnArt = (TextView) findViewById(R.id.btn_art);
		mBtnHandwriting = (TextView) findViewById(R.id.btn_handwriting);
		mBtnIdea = (TextView) findViewById(R.id.btn_idea);
		mBtnMain = (TextView) findViewById(R.id.btn_main);
		mBtnSkip = (TextView) findViewById(R.id.btn_skip);

		int minWidth = mBtnMain.getMinWidth();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;

		// Radius is half the width left after the main button's minimum width and 14 px, with int
		// division truncating: a 1080 px screen and min width 200 give (1080 - 200 - 14) / 2 =
		// 433.
		float radius = ((screenWidth - minWidth - 14) / 2);

		// Positions 1 to 4 put the buttons at 180, 240, 300 and 360 degrees, so they spread from
		// the left, over the top, to the right of where they start.
		show(mBtnMusic, 1, (int) radius);
		show(mBtnArt, 2, (int) radius);
		show(mBtnHandwriting, 3, (int) radius);
		show(mBtnIdea, 4, (int) radius);
	}

	@Override
	protected void initData() {
		filterMap.put(R.id.btn_music, "T12");
		filterMap.put(R.id.btn_art, "T06");
		filterMap.put(R.id.btn_handwriting, "T01");
		filterMap.put(R.id.btn_idea, "T09");
	}

	@Override
	protected void initListener() {
		mBtnMusic.setOnClickListener(this);
		mBtnArt.setOnClickListener(this);
		mBtnHandwriting.setOnClickListener(this);
		mBtnIdea.setOnClickListener(this);
		mBtnMain.setOnClickListener(this);
		mBtnSkip.setOnClickListener(this);
	}

	/**
	 * 
	 * @param view
	 *            View对象
	 * @param position
	 *            布局位置 1-5 从180度角起排列
	 * @param dist
	 *            移动距离
	 */
	private final void show(View view, int position, int dist) {

		// The angle starts at 180 degrees and steps 60 degrees per position; position 5 takes 270
		// degrees, and any other value stays at 180 like position 1.
		float degree = 180;
		switch (position) {
		case 1: {
			degree += 0;
			break;
		}
		case 2: {
			degree += 360 / 6;
			break;
		}
		case 3: {
			degree += 2 * (360 / 6);
			break;
		}
		case 4: {
			degree += 3 * (360 / 6);
			break;
		}
		case 5: {
			degree += 270;
			break;
		}
		default:
			break;
		}
		float radian = (float) (degree * Math.PI / 180);
		// Screen y grows downward, so a negative sine moves the view up: with dist 433 and
		// position 2 (240 degrees), x = 433 * -0.5 ≈ -217 and y = 433 * -0.866 ≈ -375.
		Float posiX = (float) dist * (float) Math.cos(radian);
		Float posiY = (float) dist * (float) Math.sin(radian);
		// Translation is relative to the view's laid-out spot, so calling this again ends in the
		// same place rather than moving further.
		view.animate().setDuration(DURATION_SHORT).translationX(posiX).translationY(posiY).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_music: {
			// Each pick first resets all four buttons, so only one shows the dark, white-text
			// style at a time.
			clearStyle();
			if (filterMap.containsKey(v.getId())) {
				tempFilter = filterMap.get(v.getId());
			}
			mBtnMusic.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_darker_orange));
			mBtnMusic.setTextColor(getResources().getColor(R.color.white));
			break;
		}
		case R.id.btn_art: {
			clearStyle();
			mBtnArt.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_darker_indigo));
			mBtnArt.setTextColor(getResources().getColor(R.color.white));
			if (filterMap.containsKey(v.getId())) {
				tempFilter = filterMap.get(v.getId());
			}
			break;
		}
		case R.id.btn_handwriting: {
			clearStyle();
			mBtnHandwriting.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_darker_green));
			mBtnHandwriting.setTextColor(getResources().getColor(R.color.white));
			if (filterMap.containsKey(v.getId())) {
				tempFilter = filterMap.get(v.getId());
			}
			break;
		}
		case R.id.btn_idea: {
			clearStyle();
			mBtnIdea.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_darker_yellow));
			mBtnIdea.setTextColor(getResources().getColor(R.color.white));
			if (filterMap.containsKey(v.getId())) {
				tempFilter = filterMap.get(v.getId());
			}
			break;
		}
		case R.id.btn_main: {
			// With no pick yet, the toast shows and break stops here, so no tag is saved and the
			// screen stays open.
			if (TextUtils.isEmpty(tempFilter)) {
				ToastUtil.showMessageForCenterShort("请选一个您感兴趣的筛选条件");
				break;
			}
			CacheBean.getClient().setFilterTag(tempFilter);
			// 保存筛选条件后继续进入主页
		}
		case R.id.btn_skip: {
			ToastUtil.showMessageForCenterShort("欢迎加入向艺葵!");
			// Runs for both skip and a confirmed main press; onClear comes after startActivity and
			// finish, so the fields are dropped only once MainActivity has been launched.
			hasApp();
			intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
			onClear();
			break;
		}
		default:
			break;
		}
		// Plays for every click, including a refused main press.
		v.playSoundEffect(SoundEffectConstants.CLICK);
	}

	/**
	 * Writes "yes" under "hasApp" in the "getClientInfo" preferences, opening them lazily on first
	 * use; commit writes synchronously.
	 */
	private void hasApp() {
		if (sp == null) {
			sp = getSharedPreferences("getClientInfo", MODE_PRIVATE);
		}
		SharedPreferences.Editor sed = sp.edit();
		sed.putString("hasApp", "yes");
		sed.commit();
	}

	/**
	 * Restores the light default background and filter_font_color text on all four filter buttons;
	 * the main and skip buttons are left as they are.
	 */
	private void clearStyle() {
		mBtnMusic.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_orange));
		mBtnMusic.setTextColor(getResources().getColor(R.color.filter_font_color));
		mBtnArt.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_indigo));
		mBtnArt.setTextColor(getResources().getColor(R.color.filter_font_color));
		mBtnHandwriting.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_green));
		mBtnHandwriting.setTextColor(getResources().getColor(R.color.filter_font_color));
		mBtnIdea.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_yellow));
		mBtnIdea.setTextColor(getResources().getColor(R.color.filter_font_color));
	}

	@Override
	protected void onClear() {
		mBtnMusic = null;
		mBtnArt = null;
		mBtnHandwriting = null;
		mBtnIdea = null;
		mBtnMain = null;
		mBtnSkip = null;
		sp = null;
		tempFilter = null;
		filterMap.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass, so the base key handling
		// never runs on this screen.
		return false;
	}
}
