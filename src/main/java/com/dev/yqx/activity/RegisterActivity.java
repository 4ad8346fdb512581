/*
 * Registration screen. The user enters a phone number, a password twice and an SMS code, and ticks
 * the agreement box; taps arrive in onClick, which checks the fields and then requests a code or
 * registers. Network callbacks never change widgets themselves. They post numbered messages to the
 * shared handler, which re-enables buttons, runs the 90-second resend countdown and, on success,
 * stores the user in CacheBean and finishes with RESULT_OK. Registration takes two requests in
 * order: first a random code is fetched, then the password is encrypted together with it and
 * posted. The fields phone, pwd and validateCode are filled by the check methods and read later by
 * the callbacks, so a check must run before each request.
 */
package com.dev.yqx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.libs.utils.AESUtils;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.http.UserRequest;
import com.dev.yqx.override.ClearEditText;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pridetra.common.Callback;
import org.pridetra.common.utils.ToastUtil;

/**
 * 注册界面
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    /**
     * 注册-标题
     */
    private MyTopTitleLayout rgsTitle;
    /**
     * 注册-密码
     */
    private ClearEditText rgsPwdCet;
    /**
     * 再次确认密码
     */
    private ClearEditText rgsPwd2;
    /**
     * 注册-电话号码
     */
    private ClearEditText rgsPhoneCet;
    /**
     * 注册-验证码
     */
    private ClearEditText rgsCodeCet;
    /**
     * 注册-按钮
     */
    private Button rgsBtn;
    /**
     * 注册-获取验证码
     */
    private Button rgsSendCode;
    /**
     * 注册-获取验证码(灰色)
     */
    private TextView rgsSendCodeGrey;
    /**
     * 注册-同意(TextView)
     */
    private TextView tvRead;
    /**
     * 注册-同意(Button)
     */
    private Button rgsRead;

    /**
     * Root layout of the form; tapping it hides the soft keyboard in onClick.
     */
    private LinearLayout mainLayout;

    /**
     * 正则匹配
     */
    private Pattern pattern = null;
    /**
     * Reassigned on each checkPhone call, which compiles the pattern again every time.
     */
    private Matcher matcher = null;
    /**
     * 手机号码
     */
    private String phone;
    /**
     * Raw password captured by checkRgsPwd; it is encrypted for the register request and stored in
     * CacheBean once registration succeeds.
     */
    private String pwd;
    /**
     * Set only after checkCode finds a non-empty, trimmed code.
     */
    private String validateCode;

    /**
     * 倒计时计时器
     */
    private Timer timer;
    /**
     * Seconds left in the resend countdown. The handler shows it and decrements it on each wait
     * message, and sets it back to 90 when the countdown ends.
     */
    private int maxTime = 90;

    /**
     * 判断是否阅读过协议
     * true--已阅读
     * false--未阅读
     */
    private boolean isRead = false;

    /**
     * Message codes for the handler; HTTP callbacks and the timer thread post these instead of
     * touching views directly.
     */
    private static final int SEND_CODE_SUCCESS = 1;
    private static final int SEND_CODE_ERROR = 2;
    private static final int REGISTER_SUCCESS = 3;
    private static final int REGISTER_ERROR = 4;
    private static final int REGISTER_B_SEND_WAIT = 5;
    private static final int REGISTER_B_SEND_CANCEL = 6;

    /**
     * A Handler built with no Looper attaches to the thread creating it, which here is the
     * activity's main thread, so every case below may update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_CODE_SUCCESS:
                    rgsSendCode.setEnabled(true);
                    rgsSendCode.setClickable(true);
                    ToastUtil.showMessageForCenterShort("验证码已发送至您的手机,请注意查收");
                    rgsSendCode.setVisibility(View.GONE);
                    rgsSendCodeGrey.setVisibility(View.VISIBLE);
                    // First tick runs at once, then one tick every 1000 ms, each posting a wait
                    // message until maxTime reaches 0.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Example: the first tick shows "90s" and leaves 89; after about 90
                            // ticks the label has reached "1s", maxTime is 0, and the next tick
                            // cancels the timer and restores the send button.
                            if (maxTime == 0) {
                                timer.cancel();
                                handler.sendEmptyMessage(REGISTER_B_SEND_CANCEL);
                            } else {
                                handler.sendEmptyMessage(REGISTER_B_SEND_WAIT);
                            }
                        }
                    }, 0, 1000);
                    break;
                case SEND_CODE_ERROR:
                    rgsSendCode.setEnabled(true);
                    rgsSendCode.setClickable(true);
                    rgsSendCode.setSelected(false);
                    break;
                // msg.obj is the "data" entry of the register response, cast to a map so userId
                // can be read; phone and pwd hold the values from the last validation.
                case REGISTER_SUCCESS:
                    rgsBtn.setClickable(true);
                    rgsBtn.setEnabled(true);
                    @SuppressWarnings("unchecked")
                    Map<String, Object> data = (Map<String, Object>) msg.obj;
                    // String.valueOf turns a missing userId into the string "null" rather than
                    // throwing.
                    CacheBean.getClient().setUserId(String.valueOf(data.get("userId")));
                    CacheBean.getClient().setUsername(phone);
                    CacheBean.getClient().setPassword(pwd);
                    ToastUtil.showMessageForCenterShort("注册成功，自动登录");
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    closeLoading();
                    finish();
                    break;
                case REGISTER_ERROR:
                    rgsBtn.setClickable(true);
                    rgsBtn.setEnabled(true);
                    closeLoading();
                    break;
                // Shows the current value before decrementing, so the label counts 90s, 89s, and
                // so on.
                case REGISTER_B_SEND_WAIT:
                    rgsSendCodeGrey.setText(maxTime + "s");
                    maxTime--;
                    break;
                // Resets the count so the next successful send starts again from 90.
                case REGISTER_B_SEND_CANCEL:
                    maxTime = 90;
                    rgsSendCode.setVisibility(View.VISIBLE);
                    rgsSendCodeGrey.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * 返回键直接关闭当前界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and returns false, without calling the superclass
        // handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_title_image:
                finish();
                break;
            case R.id.rgs_ll_top:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.rgs_btn_code:
                if (checkPhone()) {
                    sendCode();
                }
                break;
            case R.id.rgs_btn:
                // The button stays disabled until the handler's success or error case re-enables
                // it.
                if (validate()) {
                    // 防止多次点击
                    rgsBtn.setClickable(false);
                    rgsBtn.setEnabled(false);
                    register();
                }
                break;
            case R.id.rgs_btn_read:
                // Toggles the agreement flag and swaps the checkbox image to match.
                isRead = !isRead;
                setReadBg(isRead);
                break;
            case R.id.rgs_tv_read:
                // Opens the agreement page from the configured server in the in-app web view.
                String url = AppConstant.REQUEST_SERVER_URL + "/agreement.html";
                intent = new Intent(this, ViewWebActivity.class);
                intent.putExtra("title", "向艺葵协议");
                intent.putExtra("loadUrl", url);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initListener needs those
        // views to exist.
        setContentView(R.layout.login_register);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        rgsTitle = (MyTopTitleLayout) findViewById(R.id.rgs_title);
        rgsPwdCet = (ClearEditText) findViewById(R.id.rgs_cet_pwd);
        rgsPwd2 = (ClearEditText) findViewById(R.id.rgs_cet_pwd2);
        rgsPhoneCet = (ClearEditText) findViewById(R.id.rgs_cet_phone);
        rgsCodeCet = (ClearEditText) findViewById(R.id.rgs_cet_code);
        rgsBtn = (Button) findViewById(R.id.rgs_btn);
        rgsSendCode = (Button) findViewById(R.id.rgs_btn_code);
        rgsSendCodeGrey = (TextView) findViewById(R.id.rgs_btn_code_grey);
        tvRead = (TextView) findViewById(R.id.rgs_tv_read);
        rgsRead = (Button) findViewById(R.id.rgs_btn_read);
        mainLayout = (LinearLayout) findViewById(R.id.rgs_ll_top);
    }

    @Override
    protected void initData() {
        rgsTitle.setTitleText("注册信息");
    }

    @Override
    protected void initListener() {
        rgsTitle.getLeftImage().setOnClickListener(this);
        rgsBtn.setOnClickListener(this);
        rgsSendCode.setOnClickListener(this);
        rgsRead.setOnClickListener(this);
        tvRead.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
    }

    /**
     * Checks run phone, then password, then code, and stop at the first failure, so only one toast
     * and one focus change happen; the agreement is checked last.
     */
    private boolean validate() {
        if (checkPhone() && checkRgsPwd() && checkCode()) {
            if (!isRead) {
                ToastUtil.showMessageForCenterShort("请先阅读《向艺葵协议》");
                return false;
            }
            return true;
        }
        return false;
    }

    private boolean checkPhone() {
        // Trimmed before matching: "13800138000" passes, while "+8613800138000" or a 10-digit
        // number fails the exactly-11-digits pattern.
        phone = rgsPhoneCet.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showMessageForCenterShort("电话号码不能为空");
            rgsPhoneCet.requestFocus();
            return false;
        } else {
            pattern = Pattern.compile("^\\d{11}$");
            matcher = pattern.matcher(phone);
            if (!matcher.matches()) {
                ToastUtil.showMessageForCenterShort("电话号码格式不正确");
                rgsPhoneCet.requestFocus();
                return false;
            }
        }
        return true;
    }

    private boolean checkRgsPwd() {
        // Not trimmed, so spaces count toward the length. Lengths 6 to 16 pass (5 fails, 16
        // passes), and the confirmation must match exactly.
        pwd = rgsPwdCet.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showMessageForCenterShort("密码不能为空");
            rgsPwdCet.requestFocus();
            return false;
        } else {
            int pLength  = pwd.length();
            if (pLength < 6 || pLength > 16) {
                ToastUtil.showMessageForCenterShort("密码必须是6~16位以内的字符");
                rgsPwdCet.requestFocus();
                return false;
            } else {
                String pwdAgain = rgsPwd2.getText().toString();
                if (TextUtils.isEmpty(pwdAgain)) {
                    ToastUtil.showMessageForCenterShort("确认密码不能为空");
                    rgsPwd2.requestFocus();
                    return false;
                } else {
                    if (!pwdAgain.equals(pwd)) {
                        ToastUtil.showMessageForCenterShort("两次密码不一致，请重新输入");
                        rgsPwd2.requestFocus();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean checkCode() {
        // Only emptiness is checked; the server judges the code itself.
        String code = rgsCodeCet.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showMessageForCenterShort("验证码不能为空");
            rgsCodeCet.requestFocus();
            return false;
        }
        validateCode = code;
        return true;
    }

    private void sendCode() {
        // 防止多次点击
        rgsSendCode.setEnabled(false);
        rgsSendCode.setClickable(false);
        UserRequest sendCode = UserRequest.sendCode();
        // phone was set by the checkPhone call made just before sendCode; the type "R" is sent as
        // given.
        sendCode.setMobileNo(phone);
        sendCode.setVcType("R");
        HttpUtil.post(sendCode, new Callback.DataCallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                handler.obtainMessage(SEND_CODE_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                // On failure the button comes back, but no countdown is started.
                handler.obtainMessage(SEND_CODE_ERROR).sendToTarget();
            }
        });
    }

    /**
     * 注册请求
     */
    private boolean register() {
        // Validates again, then makes two chained requests: a random code is fetched, and its
        // value is used to build the register post.
        if (validate()) {
            showLoading();
            setDialogCancelable(false);
            HttpUtil.get(UserRequest.getRandomCode(), new Callback.DataCallback<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    UserRequest register = UserRequest.register();
                    // 获取加密的密码
                    String password = result.get("data") + pwd;
                    register.setPassword(Base64.encodeToString(AESUtils.encrypt(password.getBytes(), AppConstant.KEY_BYTES), Base64.DEFAULT));
                    register.setMobileNo(phone);
                    register.setValidateCode(validateCode);
                    register.setUserType("S");
                    // Location is sent only when both coordinates are cached; otherwise it is left
                    // out.
                    if (CacheBean.getClient().getLocLongitude() != null
                            && CacheBean.getClient().getLocLatitude() != null) {
                        register.setLocLongitude(CacheBean.getClient().getLocLongitude());
                        register.setLocLatitude(CacheBean.getClient().getLocLatitude());
                    }
                    HttpUtil.post(register, new Callback.DataCallback<Map<String, Object>>() {
                        @Override
                        public void onSuccess(Map<String, Object> result) {
                            // Passes the response's "data" entry on, which the success case reads
                            // as a map.
                            handler.obtainMessage(REGISTER_SUCCESS, result.get("data")).sendToTarget();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Falls back to a generic failure text when the exception has no
                            // message.
                            ToastUtil.showMessageForCenterShort(ex.getMessage() != null ? ex.getMessage() : "注册失败");
                            handler.obtainMessage(REGISTER_ERROR).sendToTarget();
                        }
                    });
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.showMessageForCenterShort(ex.getMessage());
                    // A failure to get the random code ends the attempt the same way a register
                    // failure does, so the button is re-enabled and loading closes.
                    handler.obtainMessage(REGISTER_ERROR).sendToTarget();
                }
            });
            // true only means the requests were started; the outcome arrives later through the
            // handler.
            return true;
        }
        return false;
    }

    /**
     * Keeps the checkbox image in step with the isRead flag passed in.
     */
    private void setReadBg(boolean isRead) {
        if (isRead) {
            rgsRead.setBackgroundResource(R.drawable.login_read_checked);
        } else {
            rgsRead.setBackgroundResource(R.drawable.login_read_uncheck);
        }
    }
}
