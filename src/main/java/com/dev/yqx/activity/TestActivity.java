/*
 * A debug screen that lets the user save the request server address, send a GET request to a typed
 * URL and read back the request and response text, view the cached client as JSON, and pick an
 * image into a cached PNG file. Every click goes through onClick, which dispatches on the view id,
 * and the image pick comes back through onActivityResult. useAddr writes the addresses to the
 * "getAddr" preferences, and initData reads them back into AppConstant.REQUEST_SERVER_URL, a
 * static value the rest of the app also reads. Each result is built up in resultStr and then shown
 * by TextResultActivity.
 */
package com.dev.yqx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.libs.utils.JsonUtil;
import com.dev.libs.utils.SynUtils;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.utils.HttpUtil;

import java.io.File;
import java.util.Map;

import org.pridetra.common.Callback;
import org.pridetra.common.utils.KeyValue;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.http.RequestParams;
import org.pridetra.image.BitmapFactory;

/**
 * 测试界面
 */
public class TestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Preferences file "getAddr". initData sets it, and useAddr opens it itself if it is still
     * null.
     */
    private SharedPreferences       sp              = null;
    private ImageView               imgBack;
    private ImageView               imgDown;
    private ImageView               imgMenu;
    private EditText                etUid;
    private TextView                tvUrl;
    private TextView                tvFileUrl;
    private EditText                etUrl;
    private EditText                etFileUrl;
    private EditText                etTest;
    private Button                  btnOK;
    private Button                  btnRequest;
    private Button                  btnTest;
    /**
     * Holds the saved "isMemory" flag. Only the exact value "yes" makes initData restore the saved
     * addresses.
     */
    private String                  isMemory        = "";

    /**
     * Canonical path of the last saved picked image. It keeps its value across picks, and the
     * error branch of onActivityResult uses it to decide between deleting a file and reporting a
     * missing path.
     */
    private String                  path;
    /**
     * Text passed as "content" to TextResultActivity. onClick clears it, startProcess and the HTTP
     * callbacks append to it, and the menu branch overwrites it.
     */
    private String                  resultStr;
    private File                    image;
    private Bitmap                  photo;

    /**
     * Message codes for handler: UPLOAD_SUCCESS is 1 and UPLOAD_ERROR is 2.
     */
    private static final int        UPLOAD_SUCCESS  = 1;
    private static final int        UPLOAD_ERROR    = UPLOAD_SUCCESS + 1;

    private static final int REQUEST_CODE_PICK_IMAGE = 0;

    /**
     * Both codes make imgDown clickable and enabled again, undoing the disable done in
     * onActivityResult. The no-argument Handler is bound to the looper of the thread that builds
     * the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    imgDown.setClickable(true);
                    imgDown.setEnabled(true);
                    break;
                case UPLOAD_ERROR:
                    imgDown.setClickable(true);
                    imgDown.setEnabled(true);
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
        resultStr = "";
        switch (v.getId()) {
            case R.id.test_img_back:
                finish();
                break;
            case R.id.test_img:
                // CATEGORY_OPENABLE asks for content that can be opened as a stream, which
                // onActivityResult needs for openInputStream.
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                intent.setType("image/*");// 相片类型
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                break;
            case R.id.test_btn_test:
                String test = etTest.getText().toString();
                // The typed text is used as the request URI. The request block is appended before
                // the asynchronous call, so the transcript lists the request ahead of the response
                // or error.
                RequestParams requestParams = new RequestParams(test);
                Log.d("请求:" + test);
                resultStr += startProcess(requestParams);
                // The callbacks run after onClick has returned. Each one appends to resultStr and
                // opens TextResultActivity with the text gathered so far; the error path also
                // shows a toast with the message.
                HttpUtil.get(requestParams, new Callback.DataCallback<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        String json = JsonUtil.toJson(result, true);
                        Log.d("结果:" + json);

                        resultStr += endProcess(result);
                        intent = new Intent(TestActivity.this, TextResultActivity.class);
                        intent.putExtra("title", getString(R.string.view_web_tv_title));
                        intent.putExtra("content", resultStr);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Log.e(ex.getMessage(), ex);

                        resultStr += "错误:\n" + ex.getMessage() + "\n";
                        intent = new Intent(TestActivity.this, TextResultActivity.class);
                        intent.putExtra("title", getString(R.string.view_web_tv_title));
                        intent.putExtra("content", resultStr);
                        startActivity(intent);

                        ToastUtil.showMessageForCenterShort(ex.getMessage());
                    }
                });
                break;
            case R.id.test_img_menu:
                resultStr = JsonUtil.toJson(CacheBean.getClient(), true);
                intent = new Intent(TestActivity.this, TextResultActivity.class);
                intent.putExtra("title", getString(R.string.view_web_tv_title));
                intent.putExtra("content", resultStr);
                startActivity(intent);
                break;
            case R.id.test_btn_ok:
                useAddr();

                // Both addresses are saved first, but only the request URL becomes the live
                // AppConstant value; the file address is only stored. Appending "" turns the
                // Editable into a String.
                AppConstant.REQUEST_SERVER_URL = etUrl.getText() + "";
                tvUrl.setText(getResources().getString(R.string.test_tv_request_prefix) + etUrl.getText());
                ToastUtil.showMessageForBottomShort("保存成功!");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("S1:" + (data != null));
        Log.d("S2:" + (requestCode == REQUEST_CODE_PICK_IMAGE));
        // Only a non-null data intent and the pick request code gate this; resultCode is not
        // looked at.
        if (data != null && requestCode == REQUEST_CODE_PICK_IMAGE) {
            Uri uri = null;
            try {
                uri = data.getData();
                // The stream is decoded with the memory class reported by am as a bound, and the
                // bitmap is then passed through SynUtils.compressBitmap with 15.
                photo = BitmapFactory.getBitmap(getContentResolver().openInputStream(uri), am.getMemoryClass());
                photo = SynUtils.compressBitmap(photo, 15);

                // Uses the external cache directory when external storage is mounted and the
                // internal cache otherwise. Both branches write to "/tmp_image.png", so each pick
                // replaces the previous file; a directory of ".../cache" gives the path
                // ".../cache/tmp_image.png".
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File sdCardDir = appBean.getExternalCacheDir();
                    String filename = "/tmp_image.png";// 图片文件名
                    path = sdCardDir.getCanonicalPath() + filename;// 图片文件路径
                    SynUtils.bitmapToFile(photo, sdCardDir.getCanonicalPath(), filename);// 将Bitmap保存到SD卡
                } else {
                    File sdCardDir = appBean.getCacheDir();
                    String filename = "/tmp_image.png";// 图片文件名
                    path = sdCardDir.getCanonicalPath() + filename;// 图片文件路径
                    SynUtils.bitmapToFile(photo, sdCardDir.getCanonicalPath(), filename);// 将Bitmap保存到缓存目录
                }
                image = new File(path);

                imgDown.setImageBitmap(photo);
                ViewGroup.LayoutParams para = imgDown.getLayoutParams();
                // Changes the LayoutParams fields in place without calling setLayoutParams, so the
                // new sizes apply at the view's next layout pass.
                para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                para.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The view is disabled and UPLOAD_SUCCESS is posted right away, so handler enables
                // it again on a later pass of the message queue.
                imgDown.setClickable(false);
                imgDown.setEnabled(false);
                handler.obtainMessage(UPLOAD_SUCCESS).sendToTarget();
            } catch (Exception e) {
                Log.e(e.getMessage(), e);
                // An empty path means no pick has yet reached the line that sets it. Otherwise the
                // file at the last known path is deleted, and that file may come from an earlier
                // pick.
                if (TextUtils.isEmpty(path)) {
                    ToastUtil.showMessageForBottomLong("图片路径找不到,添加失败！");
                } else {
                    SynUtils.deleteFile(path);
                    ToastUtil.showMessageForBottomLong("程序异常,添加失败！");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views, and initData and initListener use
        // the views found there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        imgBack = (ImageView)findViewById(R.id.test_img_back);
        imgMenu = (ImageView)findViewById(R.id.test_img_menu);
        imgDown = (ImageView)findViewById(R.id.test_img);
        etUid = (EditText)findViewById(R.id.test_et_img_uid);
        btnRequest = (Button)findViewById(R.id.test_btn_dowload);
        etTest = (EditText)findViewById(R.id.test_et_request_test);
        btnTest = (Button)findViewById(R.id.test_btn_test);
        tvUrl = (TextView)findViewById(R.id.test_tv_request);
        tvFileUrl = (TextView)findViewById(R.id.test_tv_file_request);
        etUrl = (EditText)findViewById(R.id.test_et_request);
        etFileUrl = (EditText)findViewById(R.id.test_et_file_request);
        btnOK = (Button)findViewById(R.id.test_btn_ok);
    }

    @Override
    protected void initData() {
        sp = getSharedPreferences("getAddr", MODE_PRIVATE);
        isMemory = sp.getString("isMemory", "");

        // The label is filled before the saved address is applied below, so it shows the value
        // AppConstant held when the screen opened.
        tvUrl.setText(getResources().getString(R.string.test_tv_request_prefix) + AppConstant.REQUEST_SERVER_URL);

        if(isMemory.equals("yes")){
            etUrl.setText(sp.getString("sevAddr", ""));
            etFileUrl.setText(sp.getString("fileSevAddr", ""));

            AppConstant.REQUEST_SERVER_URL = sp.getString("sevAddr", "");
        }
    }

    @Override
    protected void initListener() {
        imgBack.setOnClickListener(this);
        imgMenu.setOnClickListener(this);
        imgDown.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        btnRequest.setOnClickListener(this);
        btnTest.setOnClickListener(this);
    }

    private void useAddr(){
        if (sp == null) {
            sp = getSharedPreferences("getAddr", MODE_PRIVATE);
        }
        // commit writes the file before returning. Setting "isMemory" to "yes" makes the next
        // initData restore these addresses.
        SharedPreferences.Editor edit = sp.edit();

        edit.putString("sevAddr", etUrl.getText() + "");
        edit.putString("fileSevAddr", etFileUrl.getText() + "");
        edit.putString("isMemory", "yes");
        edit.commit();
    }

    private static String startProcess(RequestParams requestParams) {
        if (requestParams == null) {
            return null;
        }

        String rlt = "\n";

        rlt += "/******请求信息******/\n";
        rlt += requestParams.getUri() + "\n";

        rlt += "/****参数信息****/\n";
        for (KeyValue keyValue : requestParams.getBodyParams()) {
            rlt += keyValue.key + ":" + keyValue.value + "\n";
        }

        return rlt;
    }

    /**
     * Builds the response block: a header followed by the pretty-printed JSON of the result map. A
     * null map returns null.
     */
    private static String endProcess(Map<String, Object> result) {
        if(result == null){
            return null;
        }

        String rlt = "\n";
        rlt += "/******响应信息******/\n";
        rlt += JsonUtil.toJson(result, true) + "\n";

        return rlt;
    }
}
