/*
 * Shows the page named by the intent's "loadUrl" extra in a WebView, with a title bar, a progress
 * bar and a reusable popup dialog for server error messages. onCreate builds the views. initData
 * then enables JavaScript, registers JavaScriptUtil under "AndroidScript" and hands a LoadCallback
 * to showLoading; that callback's onStarted and onLoading run loadData, which attaches the WebView
 * clients, syncs cookies and starts the load. Page progress comes back through the Handler as
 * message codes. At 100 the page body is passed back into popupMsg, which may show an error popup.
 * Page scripts can also open other activities through the same bridge.
 */
package com.dev.yqx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.override.TopTitleView;
import com.dev.libs.utils.JsonUtil;
import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.http.FileRequest;
import com.dev.yqx.play.MediaPlayActivity;

import java.util.ArrayList;
import java.util.Map;

import org.pridetra.common.Callback.CancelledException;
import org.pridetra.common.Callback.LoadCallback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.SignalUtil;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.y;

public class ViewWebActivity extends BaseActivity implements OnClickListener {

    private LayoutInflater layoutInflater;           //Inflater
    private WebView wvContent;                       //WebView
    private JavaScriptUtil javaScriptUtil;           //JS与Java交互工具
    private String loadUrl;                          //加载的URL

    private ProgressBar progress;                    // 进度条

    private View viewMsgPop = null;                  //消息弹出窗体
    private TextView tvMsgPopTitle;                  //消息弹出窗体显示的标题
    private TextView tvMsgPopMsg;                    //消息弹出窗体显示的消息
    private Button btnMsgPopOK;                      //消息弹出窗体确入按钮
    private AlertDialog alertMsgDialog;              //消息弹出窗体
    private static final int LOAD_SUCCESS = 1;       // 异步线程加载成功
    private static final int LOAD_ERROR = 2;         // 异步线程加载失败
    private static final int NETWORK_ERROR = 3;      // 网络异常
    private LoadCallback<Object> loadCallback;       //加载数据Callback
    private static final int REQUEST_FROM_LOGIN = 111;      //登陆界面回调Code
    /**
     * Serves two kinds of message: the status codes below and raw page progress from
     * onProgressChanged, where what is the percentage (0 to 100). Because both share the what
     * field, a progress of 1, 2 or 3 also runs the matching status case before the finally block
     * updates the bar.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case LOAD_SUCCESS:

                        showLoading(LOAD_SUCCESS, loadCallback);
                        break;
                    case LOAD_ERROR:
                        //加载失败，显示失败提示
                        showLoading(NETWORK_ERROR, loadCallback);
                        progress.setVisibility(View.GONE);
                        break;
                    case NETWORK_ERROR:
                        showLoading(LOAD_ERROR, loadCallback);
                        progress.setVisibility(View.GONE);
                        break;
                }

            } catch (Exception e) {
                //加载失败
                Log.e(e.getMessage(), e);
                showLoading(NETWORK_ERROR, loadCallback);
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            } finally {
                // Runs after every message, status codes included. At 100 it hides the bar, posts
                // LOAD_SUCCESS and asks the page for its body HTML. Any other value becomes the
                // bar's progress, so the LOAD_SUCCESS posted here later sets the hidden bar to 1.
                if (!Thread.currentThread().isInterrupted()) {
                    if (msg.what == 100) {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                        handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
                        if (wvContent != null) {
                            // This reaches JavaScriptUtil.popupMsg because initData registered the
                            // bridge under INTERFACE_NAME "AndroidScript"; wvContent is null after
                            // onClear, hence the check.
                            wvContent.loadUrl("javascript:window.AndroidScript.popupMsg(document.body.innerHTML);");
                        }
                    } else {
                        if (progress != null) {
                            progress.setProgress(msg.what);
                        }
                    }
                    super.handleMessage(msg);
                }
            }
        }
    };

    /**
     * Returns true when the back key is consumed here; other keys return whatever super decides.
     * Offline, back always finishes with RESULT_OK, even if the WebView has history to go back to.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean noSystem = true;
        if (SignalUtil.isNetworkConnected()) {
            if (keyCode == KeyEvent.KEYCODE_BACK && wvContent.canGoBack()) {
                wvContent.goBack();
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            } else {
                noSystem = super.onKeyDown(keyCode, event);
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            } else {
                noSystem = super.onKeyDown(keyCode, event);
            }

        }
        return noSystem;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_img_left:       //回退
                if (SignalUtil.isNetworkConnected()) {
                    if (wvContent.canGoBack()) {
                        wvContent.goBack();
                    } else {
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                } else {
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                }
                break;
            case R.id.public_pop_ok:
                this.closeInfo();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_web);
        initView();
        initData();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= 11) {
            wvContent.onPause();
        }
    }

    @Override
    protected void onDestroy() {

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        OnAudioFocusChangeListener listener = new OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        };
        am.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        super.onDestroy();
    }

    @Override
    protected void onClear() {
        loadCallback = null;
        wvContent = null;
        loadUrl = null;
        progress = null;
        javaScriptUtil = null;
        layoutInflater = null;
        viewMsgPop = null;
        tvMsgPopTitle = null;
        tvMsgPopMsg = null;
        btnMsgPopOK = null;
        alertMsgDialog = null;

    }

    @Override
    protected void initView() {
        mTitleView = (TopTitleView) findViewById(R.id.view_web_title);
        mTitleView.setTitle(getString(R.string.view_web_tv_title));
        mTitleView.getTitle().setTextColor(getResources().getColor(R.color.white));
        mTitleView.setBackgroundColor(getResources().getColor(R.color.top_bg_all));
        mTitleView.setImgLeft(R.drawable.back);
        mErrorHintView = (ErrorHintView) findViewById(R.id.view_web_hint);
        mContent = findViewById(R.id.view_web_content);
        layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup layout is inflated with no parent; popupInfo later places it inside an
        // AlertDialog.
        viewMsgPop = layoutInflater.inflate(R.layout.public_popup, null);

        tvMsgPopTitle = (TextView) viewMsgPop.findViewById(R.id.public_pop_title);
        tvMsgPopMsg = (TextView) viewMsgPop.findViewById(R.id.public_pop_msg);
        btnMsgPopOK = (Button) viewMsgPop.findViewById(R.id.public_pop_ok);
        // Uses the same id as mContent, so the WebView itself is the content area that the loading
        // states toggle.
        wvContent = (WebView) findViewById(R.id.view_web_content);
        progress = (ProgressBar) this.findViewById(R.id.view_web_progress);
    }

    @Override
    protected void initData() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            String title = this.getIntent().getStringExtra("title");
            if (title.length() > 10) {
                title = title.substring(0, 10) + "...";
            }
            mTitleView.setTitle(title);
        }
        javaScriptUtil = new JavaScriptUtil(ViewWebActivity.this);
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.addJavascriptInterface(javaScriptUtil, JavaScriptUtil.INTERFACE_NAME);
        wvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // onStarted and onLoading both call loadData, so each of them re-reads the URL and reloads
        // the page; success and finish do nothing, and failures are only logged.
        loadCallback = new LoadCallback<Object>() {

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.getMessage());

            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e(cex.getMessage());

            }

            @Override
            public void onStarted() {
                loadData();
            }

            @Override
            public void onLoading() {
                loadData();
            }
        };
        showLoading(STATUS_VIEW_LOADING, loadCallback);

    }

    @Override
    protected void initListener() {
        wvContent.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the page's own site stays here, beside the script bridge; others go to the browser
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(loadUrl).getHost())) {
                    loadUrl(view, url);
                } else {
                    openUrl(url);
                }
                // Returning true means the WebView never follows a link on its own. A link on the
                // same host as loadUrl is reloaded here through loadUrl, which also shows the bar;
                // any other host goes to openUrl. Hosts are compared with TextUtils.equals, so two
                // URLs without a host count as the same site.
                return true;
            }

        });
        wvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                handler.sendEmptyMessage(progress);
                super.onProgressChanged(view, progress);
            }
        });
        btnMsgPopOK.setOnClickListener(ViewWebActivity.this);
    }

    /**
     * Shows the bar first, then posts the load to the view's queue, so it runs on the UI thread
     * after the current call returns.
     */
    public void loadUrl(final WebView view, final String url) {
        progress.setVisibility(View.VISIBLE);
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(url);
            }
        });
    }

    /**
     * 内容与别人分享
     */
    public void onClickShare() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, loadUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getTitle()));
    }

    /**
     * Reads the URL from the intent on each call. An empty URL posts LOAD_ERROR and no network
     * posts NETWORK_ERROR. Otherwise the clients are attached and cookies are synced for the URL
     * before the load starts.
     */
    private void loadData() {
        mTitleView.getImgLeft().setOnClickListener(this);
        if (SignalUtil.isNetworkConnected()) {
            loadUrl = this.getIntent().getStringExtra("loadUrl");
            if (TextUtils.isEmpty(loadUrl)) {
                handler.obtainMessage(LOAD_ERROR).sendToTarget();
            } else {
                initListener();
                appBean.synCookies(loadUrl);
                loadUrl(wvContent, loadUrl);
            }
        } else {
            handler.obtainMessage(NETWORK_ERROR).sendToTarget();
        }
    }

    /**
     * The dialog is built only once, around whichever view is passed on that first call; later
     * calls just show it again.
     */
    private void popupInfo(View view) {
        // 弹出消息提示窗口
        if (alertMsgDialog == null) {
            Builder builder = new Builder(this);
            alertMsgDialog = builder.create();
            alertMsgDialog.setView(view, 0, 0, 0, 0);
        }
        alertMsgDialog.show();
    }

    /**
     * cancel keeps the dialog object, so popupInfo can reuse it.
     */
    private void closeInfo() {
        if (alertMsgDialog != null) {
            alertMsgDialog.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_FROM_LOGIN comes from toLoginPage, and the result code is not checked. On most
        // devices the cookies are re-synced and the same page reloads. On the manufacturer named
        // in the check, the activity finishes with RESULT_OK instead.
        switch (requestCode) {
            case REQUEST_FROM_LOGIN:
                setResult(Activity.RESULT_OK, getIntent());
                if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                    appBean.synCookies(loadUrl);
                    loadUrl(wvContent, loadUrl);
                } else {
                    finish();
                }

                break;

            default:
                break;
        }
    }

    class JavaScriptUtil {
        public static final String INTERFACE_NAME = "AndroidScript";
        private Context mContext;

        public JavaScriptUtil(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void popupMsg(String data) {
            // Only a body without "<div" is treated as a JSON reply. Tags are stripped first, so
            // "<pre>{...}</pre>" becomes "{...}". A missing status reads as null, which is not
            // "0", so the popup shows.
            if (data.indexOf("<div") == -1) {
                String str = filterTag(data);
                final Map<String, Object> result = JsonUtil.jsonToMap(str);
                if (!"0".equals(result.get("status"))) {
                    y.task().autoPost(new Runnable() {

                        @Override
                        public void run() {
                            // Marks the content as failed, fills the popup with errorMsg from the
                            // reply and shows the shared dialog.
                            showLoading(NETWORK_ERROR, loadCallback);
                            tvMsgPopTitle.setText(getString(R.string.public_pop_title_error));
                            tvMsgPopMsg.setText((String) result.get("errorMsg"));
                            popupInfo(viewMsgPop);
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void showMsg(String message) {
            ToastUtil.showMessageForCenterShort(message);
        }

        @JavascriptInterface
        public void openBrowser(String url) {
            openUrl(url);
        }

        @JavascriptInterface
        public void toSignEvent(String eventNo) {
            if (!TextUtils.isEmpty(eventNo)) {
                Intent intent = new Intent(ViewWebActivity.this, EventApplyActivity.class);
                intent.putExtra("eventNo", eventNo);
                startActivity(intent);
            } else {
                showMsg("活动编号不能为空");
            }
        }

        @JavascriptInterface
        public void toSubmitWorks(String eventNo) {
            if (!TextUtils.isEmpty(eventNo)) {
                Intent intent = new Intent(ViewWebActivity.this, EventPartActivity.class);
                intent.putExtra("eventNo", eventNo);
                startActivity(intent);
            } else {
                showMsg("活动编号不能为空");
            }
        }

        @JavascriptInterface
        public void viewMyWorks(String eventNo) {
            if (!TextUtils.isEmpty(eventNo)) {
                Intent intent = new Intent(ViewWebActivity.this, EventWorkActivity.class);
                intent.putExtra("eventNo", eventNo);
                startActivity(intent);
            } else {
                showMsg("活动编号不能为空");
            }
        }

        @JavascriptInterface
        public void toLoginPage() {
            Intent intent = new Intent(ViewWebActivity.this, LoginActivity.class);
            startActivityForResult(intent, REQUEST_FROM_LOGIN);
        }

        @JavascriptInterface
        public void viewImg(String imgUid) {
            String uri = FileRequest.parserImageUrl(imgUid);
            Intent intent = new Intent(ViewWebActivity.this, ImageViewActivity.class);
            intent.putExtra("uri", uri);
            startActivity(intent);
        }

        @JavascriptInterface
        public void viewImg(String imgUids, String index) {
            ArrayList<String> urls = new ArrayList<String>();
            if (!TextUtils.isEmpty(imgUids)) {
                String[] uids = imgUids.split(",");
                for (int i = 0; i < uids.length; i++) {
                    if (!TextUtils.isEmpty(uids[i])) {
                        String uri = FileRequest.parserImageUrl(uids[i]);
                        urls.add(uri);
                    }
                }
                Intent intent = new Intent(ViewWebActivity.this, ImageViewActivity.class);
                intent.putExtra("uris", urls);
                intent.putExtra("index", Integer.valueOf(index));
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void viewUserInfo(String userId) {
            Intent intent = new Intent();
            intent.setClass(ViewWebActivity.this, MyDetailActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("target", "nearby");
            startActivity(intent);
        }

        @JavascriptInterface
        public void playVideo(String videoId) {
            Intent intent = new Intent(mContext, MediaPlayActivity.class);
            intent.putExtra("videoId", videoId);
            mContext.startActivity(intent);
        }

        /**
         * Removes everything from each "<" to the next ">", e.g. "<p>ok</p>" becomes "ok"; a "<"
         * with no later ">" is left as it is.
         */
        private String filterTag(String str) {
            String regexstr = "<[^>]*>";
            return str.replaceAll(regexstr, "");
        }


    }

}
