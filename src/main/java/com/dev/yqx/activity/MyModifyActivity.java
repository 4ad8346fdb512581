/*
 * Shows and edits the signed-in user's profile. initData fills the rows from the UserInfo
 * singleton and the client in CacheBean, and each row's click opens an editing activity for a
 * result, shows the sex dialog or opens the avatar popup. Network calls go through HttpUtil and
 * OSSHttpUtil callbacks, which only post message codes to handler; handler then updates views and
 * UserInfo and reloads MyFragment. An avatar change runs in order: pick or capture an image,
 * compress and save it, fetch a uuid, PUT the file to object storage under newUid, then report
 * newUid with updateHeadImage. Logout clears cached credentials only after the server accepts it,
 * then logs out of the chat manager and closes the screen.
 */
package com.dev.yqx.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.ali.oss.OSS;
import com.dev.ali.oss.http.OSSParams;
import com.dev.ali.oss.utils.OSSHttpUtil;
import com.dev.libs.utils.SynUtils;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.common.BaseVFragment;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.fragment.MyFragment;
import com.dev.yqx.http.FileRequest;
import com.dev.yqx.http.FileUuidParams;
import com.dev.yqx.http.UserRequest;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.http.HttpMethod;
import org.pridetra.image.BitmapFactory;
import org.pridetra.y;

/**
 * One listener serves every row, title button, dialog button and popup item; onClick switches on
 * the view id.
 */
public class MyModifyActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout lytPhoto, lytUpdname, lytUpdsex, lytUpdpwd, lytUpdtitle, lytUpdarea, lytUpdphone, lytMain,lytHobby;
    private ImageView ivPhoto;
    private TextView tvName, tvSex, tvTitle, tvProvince, tvPhone, tvId;
    private Button btnExit, btnMale, btnFemale;
    private MyTopTitleLayout titleLayout;
    /**
     * Window of alertDialog; its content is replaced by the sex layout each time the dialog is
     * shown, so btnMale and btnFemale only exist after the first sex-row click.
     */
    private Window window;
    private AlertDialog alertDialog;
    private PopupWindow popWindow;
    private int screenHeight;
    private int screenWidth;
    private File file;
    private Intent intent;
    /**
     * These two are Intent extra keys, not names: nameValue carries the current name to the name
     * editor, and updNameValue reads the edited name back in onActivityResult.
     */
    String updNameValue = "updNameValue";//当前的名字
    String nameValue = "nameValue";//用户的名字
    String newTitleId = "newTitleId";//用户新的称号Id
    /**
     * M and F are the sex codes sent to the server and passed through handler; the text shown to
     * the user comes from string resources.
     */
    String M = "M", F = "F";//设置性别
    /**
     * Storage object name of the latest upload, shared by uploadImage (which sets it before the
     * PUT), updateHeadImage and handler.
     */
    private String newUid;//更新头像的UID

    /**
     * Request codes are matched only in onActivityResult and message codes only in handleMessage,
     * so the values 4 and 5 appearing in both sets do not collide.
     */
    private final static int REQUEST_CODE_PICK_IMAGE = 0;
    private final static int REQUEST_CODE_UPDNAME = 1;//修改名字
    private final static int REQUEST_CODE_UPDTITLE = 2;//修改头衔
    private final static int REQUEST_CODE_UPDAREA = 3;//修改地区
    private final static int REQUEST_CODE_UPDPHONE = 4;//修改手机号
    private final static int SELECT_PIC_BY_TAKE_PHOTO = 5;//相机拍照常量
    private final static int UPDATE_SEX_SUCCESS = 4;//成功修改性别
    private final static int UPDATE_HEADIMAGE_SUCCESS = 7;//成功修改头像
    private final static int UPLOAD_IMAGE_SUCCESS = 5;    //上传头像步骤中，图片上传阿里云成功
    private final static int UPLOAD_IMAGE_ERROR = 6;    //上传头像失败
    private final static int GET_PHONE_SUCCESS = 8;    //获取绑定的手机号成功
    /**
     * Static, so it keeps the last saved image path between instances; the catch in
     * onActivityResult uses it to decide whether there is a file to delete.
     */
    private static String path;
    private Uri photoUri;
    /**
     * Set by updateSexThread just before its request and read back in that request's success
     * callback.
     */
    private static String newSex;  //将要修改的性别

    /** 记录sp对象 */
    private SharedPreferences sp = null;
    /**
     * A Handler built with no Looper binds to the thread that creates the activity, the main
     * thread, so every message posted from network callbacks is handled where views may be
     * touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_SEX_SUCCESS:
                    // msg.obj is the code M or F; tvSex shows the matching resource text, and that
                    // displayed text, not the code, is stored in UserInfo, which is why onClick
                    // compares UserInfo's sex with the resource strings.
                    String sex = String.valueOf(msg.obj);
                    if (sex.equals(M)) {
                        tvSex.setText(R.string.my_modify_tv_sex_male);
                    } else if (sex.equals(F)) {
                        tvSex.setText(R.string.my_modify_tv_sex_female);
                    }
                    UserInfo.getInstance().setSex(tvSex.getText().toString());
                    // The dialog closes only after the server confirmed the change; on error it
                    // stays open.
                    alertDialog.cancel();
                    break;
                case UPDATE_HEADIMAGE_SUCCESS:
                    UserInfo.getInstance().setAvatarUid(newUid);
                    ToastUtil.showMessageForCenterShort("头像修改成功");
                    break;
                case GET_PHONE_SUCCESS:
                    // getMobilePhone stored the number in CacheBean before posting this message;
                    // an empty number shows as empty text.
                    tvPhone.setText(TextUtils.isEmpty(CacheBean.getClient().getMobileNo()) ? "" : CacheBean.getClient().getMobileNo());
                    break;
                // Code 0 is posted only when the chat logout succeeds in logout.
                case 0:
                    btnExit.setVisibility(View.GONE);
                    ToastUtil.showMessageForCenterShort("退出成功");
                    finish();
                    closeLoading();
                    break;
                // The file is now in storage; updateHeadImage reports newUid to the server, and
                // the avatar row is re-enabled right away, before that request ends.
                case UPLOAD_IMAGE_SUCCESS:
                    updateHeadImage();
                    lytPhoto.setClickable(true);
                    lytPhoto.setEnabled(true);
                    break;
                case UPLOAD_IMAGE_ERROR:
                    // Re-enables the avatar row that onActivityResult disabled when a picked image
                    // began uploading.
                    lytPhoto.setClickable(true);
                    lytPhoto.setEnabled(true);
                    break;
            }
            // Runs after every message, including failures and code 0, so MyFragment reloads on
            // each update.
            MyFragment.getInstance().loadData();
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the activity and returns false, so super.onKeyDown is never reached
            // for the back key.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_modify_lyt_photo:
                // Shows the full-screen avatar popup built in initPopWindow, centered over the
                // main layout.
                popWindow.showAtLocation(lytMain, Gravity.CENTER, 0, 0);
                break;
            case R.id.my_modify_updname:
                intent = new Intent(this, MyModifyNameActivity.class);
                // REORDER_TO_FRONT brings an existing name editor forward instead of starting
                // another; the current name goes along under the nameValue key.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(nameValue, tvName.getText().toString());
                startActivityForResult(intent, REQUEST_CODE_UPDNAME);
                break;
            case R.id.my_modify_updsex:
                // setContentView runs after show so the sex layout replaces the dialog's own
                // content; the buttons are looked up afterwards because they only exist once that
                // layout is set.
                alertDialog.show();
                window.setContentView(R.layout.activity_fragment_my_modify_sex);
                btnMale = (Button) window.findViewById(R.id.mdf_sex_male);
                btnFemale = (Button) window.findViewById(R.id.mdf_sex_female);
                // Turns the displayed sex text in UserInfo back into M or F; if it matches neither
                // resource, sex stays empty and checkSex changes neither button.
                String sex = "";
                if (getString(R.string.my_modify_tv_sex_male).equals(UserInfo.getInstance().getSex())) {
                    sex = M;
                } else if (getString(R.string.my_modify_tv_sex_female).equals(UserInfo.getInstance().getSex())) {
                    sex = F;
                }
                checkSex(sex);
                btnMale.setOnClickListener(this);
                btnFemale.setOnClickListener(this);
                break;
            case R.id.my_modify_updarea:
                intent = new Intent(this, MyModifyAddressActivity.class);
                startActivityForResult(intent, REQUEST_CODE_UPDAREA);
                break;
            case R.id.my_modify_updtitle:
                intent = new Intent(this, MyModifyHtitleActivity.class);
                startActivityForResult(intent, REQUEST_CODE_UPDTITLE);
                break;
            case R.id.my_modify_updphone:
                intent = new Intent(this, MyModifyPhoneActivity.class);
                startActivityForResult(intent, REQUEST_CODE_UPDPHONE);
                break;
            // Hobby and password editors start without a request code, so onActivityResult updates
            // no row for them.
            case R.id.my_modify_hobby:
              intent = new Intent(this, MyModifyHobbyActivity.class);
                startActivity(intent);
                break;
            case R.id.my_modify_updpwd:
                intent = new Intent(this, MyModifyPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.my_modify_btn_exit:
                logout();
                break;
            case R.id.mdf_sex_male:
                // The highlight changes at once; tvSex, UserInfo and the dialog only change after
                // the server accepts the new sex.
                checkSex(M);
                updateSexThread(M);
                break;
            case R.id.mdf_sex_female:
                checkSex(F);
                updateSexThread(F);
                break;
            case R.id.mypublish_tv_close:
                popWindow.dismiss();
                break;
            case R.id.mypublish_take_photo:
                // The popup is dismissed before the camera or picker starts.
                popWindow.dismiss();
                takePhoto();
                break;
            case R.id.mypublish_sel_photo:
                popWindow.dismiss();
                // Opens a picker for any openable image; the chosen content Uri comes back in
                // data.getData() and is read in onActivityResult.
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                break;
            case R.id.my_title_image:
                finish();
                break;
            case R.id.my_title_right:
                // The right title text, labelled in initData, opens the position screen.
                intent = new Intent(this, MyModifyPositionActivity.class);
                startActivity(intent);
                break;
        }
    }
    /**
     * File system path read from the MediaStore row that takePhoto inserted.
     */
    String picPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picked images are handled before the switch; a null data, as on cancel, skips this
        // block. REQUEST_CODE_PICK_IMAGE is 0 and has no case below, so the switch falls to
        // default and only the MyFragment reload runs.
        if (null != data && requestCode == REQUEST_CODE_PICK_IMAGE ){
            // The avatar row stays disabled until handler receives UPLOAD_IMAGE_SUCCESS or
            // UPLOAD_IMAGE_ERROR or the catch below re-enables it, so a second pick can't start
            // during an upload.
            lytPhoto.setClickable(false);
            lytPhoto.setEnabled(false);
            try {
                // 压缩图片
                Uri uri = data.getData();

                // Decodes the picked stream with BitmapFactory.getBitmap, then compressBitmap with
                // 15 reduces it before it is saved, shown and uploaded.
                Bitmap photo = BitmapFactory.getBitmap(getContentResolver().openInputStream(uri), am.getMemoryClass());
                photo = SynUtils.compressBitmap(photo, 15);

                // Every pick overwrites this same file in the chosen cache directory; the leading
                // slash is needed because the name is appended straight to the directory's
                // canonical path.
                String filename = "/tmp_image.jpg";
                // 判断sd卡是否存在，如果不存在就保存在应用的专用目录下
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 获取sd卡的地址
                    File sdCardDir = appBean.getExternalCacheDir();
                    // External cache when storage is mounted, otherwise internal cache; both
                    // branches set path before writing, so the catch can delete a partly written
                    // file.
                    path = sdCardDir.getCanonicalPath() + filename;
                    SynUtils.bitmapToFile(photo, sdCardDir.getCanonicalPath(), filename);
                }
                else {
                    // 获取应用的专用目录
                    File cardDir = appBean.getCacheDir();
                    path = cardDir.getCanonicalPath() + filename;
                    SynUtils.bitmapToFile(photo, cardDir.getCanonicalPath(), filename);
                }
                // uploadImage takes the extension from this name, so the object is stored as the
                // uuid followed by .jpg.
                file = new File(path);
                ivPhoto.setImageBitmap(photo);

                uploadImage(file);
                System.gc(); // Force a gc
            }
            catch (Exception e) {
                e.printStackTrace();
                // Fallback position when there are errors; the avatar row works again
                lytPhoto.setClickable(true);
                lytPhoto.setEnabled(true);
                System.gc(); // Force a gc
                // An empty path means no file was ever saved, so there is nothing to delete;
                // otherwise the temp file at path is removed.
                if (TextUtils.isEmpty(path)) {
                    ToastUtil.showMessageForBottomShort("图片路径找不到,添加失败！");

                }
                else {
                    // Delete file
                    SynUtils.deleteFile(path);
                    ToastUtil.showMessageForBottomShort("程序异常,添加失败！");
                }
            }
        }


        // data may be null when an editor is cancelled; the cases that read data do so only after
        // RESULT_OK.
        switch (requestCode) {
            case REQUEST_CODE_UPDNAME:
                if (resultCode == RESULT_OK) {
                    tvName.setText(data.getStringExtra(updNameValue));
                }
                break;
            case REQUEST_CODE_UPDTITLE:
                if (resultCode == RESULT_OK) {
                    // The title and area editors store their results in UserInfo, so only the
                    // views are refreshed from there.
                    tvTitle.setText(UserInfo.getInstance().getTitle());
                }
                break;
            case REQUEST_CODE_UPDAREA:
                if (resultCode == RESULT_OK) {
                    tvProvince.setText(UserInfo.getInstance().getArea1() + " " + UserInfo.getInstance().getArea2());
                }
                break;
            case REQUEST_CODE_UPDPHONE:
                if (resultCode == RESULT_OK) {
                    tvPhone.setText(CacheBean.getClient().getMobileNo());
                }
                break;
            // takePhoto started the camera with no output Uri, so photoUri points at an empty
            // MediaStore row; its DATA column supplies a file path, and the bitmap in the "data"
            // extra is written to that path.
            case SELECT_PIC_BY_TAKE_PHOTO:
                // photoUri is null when the insert in takePhoto failed.
                if (photoUri == null) {
                    Toast.makeText(MyModifyActivity.this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    // This return skips the MyFragment reload at the end; the break paths below
                    // still reach it.
                    return;
                }
                String[] pojo = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(photoUri, pojo, null, null, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
                    if (cursor.moveToFirst())
                        picPath = cursor.getString(columnIndex);
                    cursor.close();
                }
                // A cancelled capture has no extras and returns here, also skipping the reload.
                if (data == null || data.getExtras() == null) {
                    return;
                }
                // Only paths ending in .png, .PNG, .jpg or .JPG are accepted; a path ending in
                // .jpeg, for example, shows the error toast.
                if (picPath == null || data.getExtras().get("data") == null || !(picPath.endsWith(".png") ||
                        picPath.endsWith(".PNG") || picPath.endsWith(".jpg") ||
                        picPath.endsWith(".JPG"))) {
                    Toast.makeText(MyModifyActivity.this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
                    break;
                } else {
                    // The camera's returned bitmap is compressed and always written as JPEG at
                    // quality 80 whatever the path's extension, so a .png path ends up holding
                    // JPEG bytes.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    photo = SynUtils.compressBitmap(photo, 15);
                    File myCaptureFile = new File(picPath);
                    BufferedOutputStream bos;
                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                        photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                        bos.close();
                    } catch (FileNotFoundException e) {
                        // A failed write is only printed; the photo is still shown and uploadImage
                        // still runs on myCaptureFile.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ivPhoto.setImageBitmap(photo);
                    uploadImage(myCaptureFile);
                }
                break;
            default:
                break;
        }
        // Reached for every request code except the early returns in the camera case.
        MyFragment.getInstance().loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_my_modify);
        // Must run before initView, because initPopWindow, called from initView, sizes the popup
        // from screenWidth and screenHeight.
        initScreenWidth();
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        ivPhoto = (ImageView) findViewById(R.id.my_modify_iv_photo);
        titleLayout = (MyTopTitleLayout) findViewById(R.id.my_modify_main_title);
        lytPhoto = (LinearLayout) findViewById(R.id.my_modify_lyt_photo);
        lytUpdname = (LinearLayout) findViewById(R.id.my_modify_updname);
        lytUpdsex = (LinearLayout) findViewById(R.id.my_modify_updsex);
        lytUpdpwd = (LinearLayout) findViewById(R.id.my_modify_updpwd);
        lytUpdtitle = (LinearLayout) findViewById(R.id.my_modify_updtitle);
        lytUpdarea = (LinearLayout) findViewById(R.id.my_modify_updarea);
        lytUpdphone = (LinearLayout) findViewById(R.id.my_modify_updphone);
        lytMain = (LinearLayout) findViewById(R.id.mymodify_lyt_main);
        lytHobby = (LinearLayout) findViewById(R.id.my_modify_hobby);
        btnExit = (Button) findViewById(R.id.my_modify_btn_exit);
        tvName = (TextView) findViewById(R.id.my_modify_old_name);
        tvSex = (TextView) findViewById(R.id.my_modify_old_sex);
        tvTitle = (TextView) findViewById(R.id.my_modify_old_title);
        tvProvince = (TextView) findViewById(R.id.my_modify_old_province);
        tvPhone = (TextView) findViewById(R.id.my_modify_old_phone);
        tvId = (TextView) findViewById(R.id.my_modify_id_value);
        //获取当前要显示的对话框
        alertDialog = (new AlertDialog.Builder(this)).create();
        // One dialog is created here and reused for each sex change; its window is kept so onClick
        // can swap in the sex layout.
        window = alertDialog.getWindow();
        initPopWindow();
    }

    @Override
    protected void initData() {
        // Asks the server for the phone number and hobbies; the number arrives later through
        // GET_PHONE_SUCCESS, while the other rows are filled at once from UserInfo.
        getMobilePhone();
        btnExit.setVisibility(View.VISIBLE);
        tvName.setText(TextUtils.isEmpty(UserInfo.getInstance().getUserNm()) ? "" : UserInfo.getInstance().getUserNm());
        tvSex.setText(TextUtils.isEmpty(UserInfo.getInstance().getSex()) ? "" : UserInfo.getInstance().getSex());
        tvTitle.setText(TextUtils.isEmpty(UserInfo.getInstance().getTitle()) ? "" : UserInfo.getInstance().getTitle());
        tvId.setText(UserInfo.getInstance().getUserId());
        String area1 = UserInfo.getInstance().getArea1();
        String area2 = UserInfo.getInstance().getArea2();
        if (TextUtils.isEmpty(area1)) {area1 = "";}
        if (TextUtils.isEmpty(area2)) {area2 = "";}
        // Shows "area1 area2" when both exist, area1 alone when area2 is empty, and empty text
        // when both are empty.
        tvProvince.setText(TextUtils.isEmpty(area2) ? area1
            : area1 + " " + area2);
        // Loads the avatar from the URL FileRequest builds from the stored uid; with no uid the
        // layout's default image stays.
        if (UserInfo.getInstance().getAvatarUid() != null && !TextUtils.isEmpty(UserInfo.getInstance().getAvatarUid())) {
            y.image().displayImage(FileRequest.parserImageUrl(UserInfo.getInstance().getAvatarUid()), ivPhoto);
        }
        titleLayout.setTitleText("个人信息");
        titleLayout.getRightText().setText("定位");
        titleLayout.getRightText().setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        lytPhoto.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        lytUpdname.setOnClickListener(this);
        lytUpdsex.setOnClickListener(this);
        lytUpdpwd.setOnClickListener(this);
        lytUpdtitle.setOnClickListener(this);
        lytUpdarea.setOnClickListener(this);
        lytUpdphone.setOnClickListener(this);
        lytHobby.setOnClickListener(this);
        titleLayout.getLeftImage().setOnClickListener(this);
        titleLayout.getRightText().setOnClickListener(this);
    }

    private void logout(){
        // The preferences object is fetched once and reused on later logouts.
        if (sp == null){
            sp = getSharedPreferences("getUserInfo", MODE_PRIVATE);
        }

        // Local login flags are written before the request, so "isMemory" becomes "no" and the
        // filters are saved even if the server logout fails.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("isMemory", "no");
        editor.putString("filters", CacheBean.getClient().getFilters());
        // commit writes synchronously, so the values are stored before the request starts.
        editor.commit();

        showLoading();
        setDialogCancelable(false);
        UserRequest request =UserRequest.logout();
        HttpUtil.post(request, new Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // Credentials and login status in CacheBean are cleared and UserInfo released only
                // on server success; the chat manager logout follows.
                CacheBean.getClient().setUsername("");
                CacheBean.getClient().setPassword("");
                CacheBean.getClient().setSessionId("");
                CacheBean.getClient().setUserId("");
                CacheBean.getClient().setStatus(BaseVFragment.STATUS_LOGIN_FALSE);
                UserInfo.releaseInstance();
                EMChatManager.getInstance().logout(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // Only chat logout success posts code 0, which finishes the screen; on
                        // chat error the loading dialog is closed and the screen stays open.
                        handler.obtainMessage(0).sendToTarget();
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                        closeLoading();
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.d("环信登出："+message);
                        closeLoading();
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the cached credentials are kept and the screen stays open.
                ToastUtil.showMessageForCenterShort("退出失败");
                Log.e(ex.getMessage(), ex);
                closeLoading();
            }
        });

    }

    private void initPopWindow() {
        // Built once; the null check keeps repeated calls from inflating a second popup.
        if (popWindow == null) {
            View contentView =
                    this.getLayoutInflater().inflate(R.layout.activity_fragment_my_publish_photo, null, false);
            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);
            TextView tvClose = (TextView) contentView.findViewById(R.id.mypublish_tv_close);
            LinearLayout lytTakePhoto = (LinearLayout) contentView.findViewById(R.id.mypublish_take_photo);
            LinearLayout lytSelPhoto = (LinearLayout) contentView.findViewById(R.id.mypublish_sel_photo);
            TextView pubTitle = (TextView) contentView.findViewById(R.id.mypublish_tv_title);
            pubTitle.setText("上传头像");
            lytTakePhoto.setOnClickListener(this);
            lytSelPhoto.setOnClickListener(this);
            tvClose.setOnClickListener(this);
            // The popup covers the whole screen with the sizes from initScreenWidth and is
            // focusable, so it takes touches until dismissed.
            popWindow = new PopupWindow(contentView, screenWidth, screenHeight, true);
            popWindow.setFocusable(true);
            popWindow.setOutsideTouchable(true);
            // A background drawable, here one wrapping a null bitmap, lets outside touches and
            // back dismiss the popup on older platform versions.
            popWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        }
    }

    private void getMobilePhone(){
        UserRequest userRequest = UserRequest.getMyselfInfo();
        userRequest.setUserId(CacheBean.getClient().getUserId());
        HttpUtil.post(userRequest, new Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // Missing or null mobileNo and hobby entries leave the cached values unchanged;
                // GET_PHONE_SUCCESS is posted either way, so the phone row shows whatever
                // CacheBean holds.
                Map<String,Object> map = (Map<String, Object>) result.get("data");
                if (map.containsKey("mobileNo") && map.get("mobileNo") != null){
                    CacheBean.getClient().setMobileNo(map.get("mobileNo").toString());
                }

                //保存兴趣爱好列表
                if (map.containsKey("hobby") && map.get("hobby") != null){
                    UserInfo.getInstance().setHobby((List) map.get("hobby"));
                }
                handler.obtainMessage(GET_PHONE_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                Log.e(ex.getMessage());
            }
        });
    }

    /**
     * 获取屏幕宽度
     */
    private void initScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        // The values are in pixels from the app's current resources.
        dm = this.getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // 判断sd卡是否存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            // Inserts an empty image row into external MediaStore to obtain a Uri and file path;
            // the capture intent carries no extras, so the camera returns a bitmap in the "data"
            // extra.
            photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Log.d("-----come--photoUri =" + photoUri);
            startActivityForResult(intent, SELECT_PIC_BY_TAKE_PHOTO);
        } else {
            ToastUtil.showMessageForCenterShort("内存卡不存在");
        }
    }

    /**
     * 上传头像
     */
    private void uploadImage(final File file){
        // Two chained requests: first a uuid from the server, then a PUT of the file to object
        // storage. Every failure path posts UPLOAD_IMAGE_ERROR, which re-enables the avatar row.
        FileUuidParams uuidParams = FileUuidParams.getUuid();
        HttpUtil.post(uuidParams, new Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                Map<String, Object> map = (Map<String, Object>) result.get("data");
                String uid = null;
                String filename = file.getName();
                // The file name must contain a dot; filetype keeps it, so tmp_image.jpg gives
                // .jpg.
                String filetype = filename.substring(filename.lastIndexOf("."));
                if (map != null && map.containsKey("uuid")) {
                    uid = String.valueOf(map.get("uuid"));
                    filename = uid + filetype;
                }
                // With no uuid in the response, uid stays null and the upload stops with
                // UPLOAD_IMAGE_ERROR.
                if (TextUtils.isEmpty(uid)) {
                    handler.obtainMessage(UPLOAD_IMAGE_ERROR).sendToTarget();
                } else {
                    // The object name is "img/", the current day as yyyyMMdd, "/", then the uuid
                    // plus extension; it becomes newUid, the value later sent as the avatar uid.
                    String objectName = "img/" + SynUtils.getCurrentTime("yyyyMMdd")  + "/" + filename;
                    newUid = objectName;
                    OSSParams ossParams = OSSParams.putObject("/" + objectName);
                    ossParams.clearParams();    // 清除框架中的所有请求参数
                    ossParams.setMethod(HttpMethod.PUT);    // 设置请求类型

                    // 定义截止时间
                    String expiration = OSS.genGMTDate(System.currentTimeMillis() + ossParams.getConnectTimeout() * 10);

                    // 生成请求标记字符串
                    String canonicalizedAmzHeaders = null;
                    String contentType = "application/octet-stream";
                    // Signs method, content type and expiry for the resource path made of a fixed
                    // prefix and objectName; contentType is the same value passed to
                    // addBodyParameter below.
                    String canonicalizedRequest = OSS.genSignature(ossParams.getMethod(), canonicalizedAmzHeaders, contentType, expiration, "yqxmidea/"+objectName);

                    // The download name in Content-Disposition is the uuid-based filename, not the
                    // local file's name.
                    ossParams.addHeader("Content-Disposition", "attachment;filename="+filename);
                    ossParams.addHeader("Date", expiration);
                    ossParams.addHeader("Authorization", OSS.sign("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET", canonicalizedRequest));
                    ossParams.addBodyParameter("file", file, contentType);

                    OSSHttpUtil.upload(ossParams, new Callback.DataCallback<Map<String, Object>>() {
                        @Override
                        public void onSuccess(Map<String, Object> result) {
                            Map<String, Object> map1 = (Map<String, Object>) result.get("data");
                            handler.obtainMessage(UPLOAD_IMAGE_SUCCESS).sendToTarget();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Falls back to the load_data_error text when the exception has no
                            // message.
                            ToastUtil.showMessageForCenterShort(TextUtils.isEmpty(ex.getMessage())? getString(R.string.load_data_error) : ex.getMessage());
                            Log.e(ex.getMessage(), ex);
                            handler.obtainMessage(UPLOAD_IMAGE_ERROR).sendToTarget();
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(TextUtils.isEmpty(ex.getMessage())? getString(R.string.load_data_error) : ex.getMessage());
                Log.e(ex.getMessage(), ex);
                handler.obtainMessage(UPLOAD_IMAGE_ERROR).sendToTarget();
            }
        });
    }

    /**
     * 修改头像
     */
    private void updateHeadImage() {
        // Sends newUid, set in uploadImage, as the new avatar; success posts
        // UPDATE_HEADIMAGE_SUCCESS, which copies it into UserInfo.
        UserRequest request = UserRequest.updateHeadImage();
        request.setUserId(UserInfo.getInstance().getUserId());
        request.setNewAvatarUid(newUid);
        HttpUtil.post(request, new Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure only a toast appears; UserInfo keeps the old avatar uid while ivPhoto
                // already shows the new image.
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                handler.obtainMessage(UPDATE_HEADIMAGE_SUCCESS).sendToTarget();
            }
        });
    }

    /**
     * 修改性别
     */
    private void updateSexThread(final String newSexTemp) {
        // Stored in the static field before the request so the success callback can post it to
        // handler.
        newSex = newSexTemp;
        UserRequest request = UserRequest.updateSex();
        request.setUserId(UserInfo.getInstance().getUserId());
        request.setNewSex(newSex);
        HttpUtil.post(request, new Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                handler.obtainMessage(UPDATE_SEX_SUCCESS,newSex).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error only a toast appears; the dialog stays open with the requested button
                // already highlighted by checkSex.
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                Log.e(ex.getMessage(),ex);
            }
        });
    }

    /**
     * 选择性别
     */
    private void checkSex(String sex) {
        // An empty or unknown code matches neither branch and leaves both button backgrounds
        // unchanged.
        if (M.equals(sex)) {
            btnMale.setBackgroundResource(R.drawable.login_read_checked);
            btnFemale.setBackgroundResource(R.drawable.login_read_uncheck);
        }else if (F.equals(sex)) {
            btnMale.setBackgroundResource(R.drawable.login_read_uncheck);
            btnFemale.setBackgroundResource(R.drawable.login_read_checked);
        }
    }
}
