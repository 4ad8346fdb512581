/*
 * Collects an applicant's details for an event sign-up and posts them to the server. Tapping the
 * title's right text runs validate, and eventSign builds and sends an EventRequest only when
 * validate passes; a successful reply closes the screen. Sex is chosen in a dialog whose buttons
 * set the shared sex field, and checkSex highlights the chosen button. The event number comes from
 * the launching intent's "eventNo" extra, which initData reads.
 */
package com.dev.yqx.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.http.EventRequest;
import com.dev.yqx.override.ClearEditText;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.CharacterParser;
import com.dev.yqx.utils.HttpUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pridetra.common.Callback.DataCallback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;

/***
 * 幼趣学报名
 */
public class EventApplyActivity extends BaseActivity implements
		View.OnClickListener {

	private MyTopTitleLayout titleLayout;
	private ClearEditText cetName, cetAge, cetCell, cetNum, cetAddress, cetPhone,
			cetEmail;
	private TextView tvSex;
	private LinearLayout lytMain;
	private AlertDialog alertDialog;
	private Window window;
	private Button btnMale, btnFemale;
	/**
	 * Holds M or F once a choice is made in the dialog; it stays null until then, and validate
	 * rejects that.
	 */
	String sex;
	String M = "M", F = "F";
	/**
	 * Replaced in initData by the intent's "eventNo" extra.
	 */
	String eventNo = "E2016030403";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply);
		// Views must be looked up before initData and initListener use them.
		initView();
		initData();
		initListener();
	}

	protected void initView() {
		titleLayout = (MyTopTitleLayout) findViewById(R.id.apply_title);
		cetName = (ClearEditText) findViewById(R.id.apply_cet_name);
		cetAge = (ClearEditText) findViewById(R.id.apply_cet_age);
		cetNum = (ClearEditText) findViewById(R.id.apply_cet_id_num);
		cetPhone = (ClearEditText) findViewById(R.id.apply_cet_phone);
		cetCell = (ClearEditText) findViewById(R.id.apply_cet_cell);
		cetAddress = (ClearEditText) findViewById(R.id.apply_cet_address);
		cetEmail = (ClearEditText) findViewById(R.id.apply_cet_email);
		tvSex = (TextView) findViewById(R.id.apply_cet_sex);
		lytMain = (LinearLayout) findViewById(R.id.apply_lyt_main);
		// One dialog is created up front and reused for every sex choice; its window is kept so
		// the layout can be set each time the dialog opens.
		alertDialog = new AlertDialog.Builder(this).create();
		window = alertDialog.getWindow();
	}

	protected void initData() {
		titleLayout.setTitleText(getResources()
				.getString(R.string.apply_title));
		titleLayout.getRightText().setText("报名");
		titleLayout.getRightText().setVisibility(View.VISIBLE);

		eventNo = getIntent().getStringExtra("eventNo");
	}

	protected void initListener() {
		titleLayout.getLeftImage().setOnClickListener(this);
		titleLayout.getRightText().setOnClickListener(this);
		tvSex.setOnClickListener(this);
		lytMain.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_title_image:
			finish();
			break;

		case R.id.apply_lyt_main:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
			break;
		case R.id.my_title_right:
			if (validate()) {
				eventSign();
			}
			break;
		case R.id.apply_cet_sex:
			// The dialog is shown before its window content is set, because AlertDialog installs
			// its own content on show and would replace a layout set earlier; the buttons can only
			// be found after this.
			alertDialog.show();
			window.setContentView(R.layout.activity_fragment_my_modify_sex);
			btnMale = (Button) window.findViewById(R.id.mdf_sex_male);
			btnFemale = (Button) window.findViewById(R.id.mdf_sex_female);
			// The buttons are new each time the layout is set, so the earlier choice is
			// highlighted again and the listeners are attached again.
			if (sex != null) {
				checkSex(sex);
			}
			btnMale.setOnClickListener(this);
			btnFemale.setOnClickListener(this);
			break;
		case R.id.mdf_sex_male:
			sex = M;
			tvSex.setText("男");
			checkSex(M);
			alertDialog.dismiss();
			break;
		case R.id.mdf_sex_female:
			sex = F;
			tvSex.setText("女");
			checkSex(F);
			alertDialog.dismiss();
			break;
		}
	}

	/**
	 * Checks the fields in a fixed order: name, sex, ID number, mobile, email. It stops at the
	 * first failure, shows a toast and usually focuses the bad field, and returns true only when
	 * every check passes. Age, landline and address are not checked here.
	 */
	private boolean validate() {
		boolean curIsOk = false;
		String name = cetName.getText().toString().trim();
		if (TextUtils.isEmpty(name) || name.length() == 0) {
			ToastUtil.showMessageForCenterShort("姓名不能为空");
			cetName.requestFocus();
		} else if (CharacterParser.getInstance().getStringLength(name) > 10) {
			ToastUtil.showMessageForCenterShort("长度不能超过10");
			cetName.requestFocus();
		} else if (TextUtils.isEmpty(sex)) {
			ToastUtil.showMessageForCenterShort("性别不能为空");
		} else {
			String idCard = cetNum.getText().toString();
			// Accepts 18 characters: a six-digit prefix and a four-digit year, neither starting
			// with 0, a month from 01 to 12, a two-digit day, then either four digits or three
			// digits followed by X or x.
			Pattern p = Pattern
					.compile("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$");
			// 合法的身份证号码规则
			Matcher m = p.matcher(idCard);
			if (TextUtils.isEmpty(idCard) || idCard.length() == 0) {
				ToastUtil.showMessageForCenterShort("身份证号不能为空");
				cetNum.requestFocus();
			} else if (!m.matches()) {
				ToastUtil.showMessageForCenterShort("身份证号格式有误");
				cetNum.requestFocus();
			} else {
				String phonePattern;
				String phoneStr = cetPhone.getText().toString();
				// Exactly eleven digits: an 11-digit string passes, while 10 digits or a leading
				// plus sign fails.
				phonePattern = "^\\d{11}$";
				p = Pattern.compile(phonePattern);
				m = p.matcher(phoneStr);
				if (phoneStr == null || "".equals(phoneStr)) {
					ToastUtil.showMessageForCenterShort("手机号码不能为空！");
					cetPhone.requestFocus();
				} else if (!m.matches()) {
					ToastUtil.showMessageForCenterShort("手机号码格式不正确！");
					cetPhone.requestFocus();
				} else {
					// 验证邮箱格式
					String emailStr = cetEmail.getText().toString();
					String em = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
					p = Pattern.compile(em);
					m = p.matcher(emailStr);
					if (emailStr == null || emailStr.length() <= 0) {
						curIsOk = true;
					} else {
						if (m.matches()) {
							curIsOk = true;
						} else {
							ToastUtil.showMessageForCenterShort("Email地址格式不正确！");
							cetEmail.requestFocus();
						}
					}
				}
			}
		}
		return curIsOk;
	}

	/** 报名 **/
	private void eventSign() {
		EventRequest event = EventRequest.eventSign();
		event.setEventNo(eventNo);
		event.setSignerName(cetName.getText().toString().trim());
		event.setIdNo(cetNum.getText().toString().trim());
		event.setMobileNo(cetPhone.getText().toString().trim());
		if (sex != null && sex.length() > 0) {
			event.setSex(sex);
		}

		String age = cetAge.getText().toString().trim();
		if (age != null && age.length() > 0) {
			try {
				event.setAge(Integer.parseInt(age));
			} catch (NumberFormatException e) {
				ToastUtil.showMessageForCenterShort("年龄格式不正确！");
				cetAge.requestFocus();
				return;
			}
		}

		String cell = cetCell.getText().toString().trim();
		if (cell != null && cell.length() > 0) {
			event.setTelNo(cell);
		}

		String address = cetAddress.getText().toString().trim();
		if (address != null && address.length() > 0) {
			event.setAddress(address);
		}

		String email = cetEmail.getText().toString().trim();
		if (email != null && email.length() > 0) {
			event.setEmailAddress(email);
		}

		// On success the screen closes. On failure the exception message is shown in a toast and
		// logged, and the form stays open for another try.
		HttpUtil.post(event,
				new DataCallback<Map<String, Object>>() {

					@Override
					public void onSuccess(Map<String, Object> result) {
						ToastUtil.showMessageForCenterShort("报名成功");
						finish();
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						ToastUtil.showMessageForCenterShort(ex.getMessage());
						Log.e(ex.getMessage(), ex);
					}
				});
	}

	/**
	 * Only valid after the dialog layout has been set, since it uses the buttons found there; a
	 * value other than M or F leaves both backgrounds unchanged.
	 */
	private void checkSex(String sex) {
		if (M.equals(sex)) {
			btnMale.setBackgroundResource(R.drawable.login_read_checked);
			btnFemale.setBackgroundResource(R.drawable.login_read_uncheck);
		} else if (F.equals(sex)) {
			btnMale.setBackgroundResource(R.drawable.login_read_uncheck);
			btnFemale.setBackgroundResource(R.drawable.login_read_checked);
		}

	}

	/**
	 * Back finishes the screen directly and returns false; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			flag = false;
			finish();
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

}
