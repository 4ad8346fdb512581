/*
 * Shows a list of hobby types from the server, pre-checks the hobbies already cached in UserInfo,
 * and saves up to five picks. The type request is sent during creation. Its callback stores the
 * list and posts a message to the handler, which rebuilds the radio group. Saving disables the
 * title-bar Save text, validates the selection, and posts the checked ids. Every network callback
 * hands its outcome to the handler as a message code, and the handler updates views, writes the
 * cache and finishes the screen.
 */
package com.dev.yqx.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.dev.yqx.R;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.http.UserRequest;
import com.dev.yqx.override.MultiLineRadioGroup;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pridetra.common.utils.ToastUtil;

/**
 * 类描述：我的-修改兴趣爱好
 */
public class MyModifyHobbyActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Message codes that the network callbacks send to the handler; each one picks a branch in
     * handleMessage.
     */
    private static final int GET_HOBBY_TYPE_SUCCESS = 0;
    private static final int EDIT_STUDENT_HOBBY_SUCCESS = 1;
    private static final int EDIT_STUDENT_HOBBY_ERROR = 2;

    private MyTopTitleLayout titleLayout;          //App顶部标题栏
    private MultiLineRadioGroup rgHobby;
    /**
     * Hobby types from the server, each a map read by its "name" and "id" keys; replaced as a
     * whole when a response carries "data".
     */
    private List<Map<String,Object>> hobbyTypeList = new ArrayList<>();
    /**
     * Id/name pairs of the last submitted selection, written to UserInfo only after the server
     * accepts the save.
     */
    private List<Map<String,Object>> studentHobbyList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_my_modify_hobby);
        // The request can start before the views are bound, because its result comes back as a
        // handler message that the main thread handles only after onCreate returns.
        getHobbyType();
        initView();
        initData();
        initListener();
    }
    @Override
    protected void initView() {
        rgHobby = (MultiLineRadioGroup)findViewById(R.id.modify_radio_group_hobby);
        titleLayout = (MyTopTitleLayout)findViewById(R.id.mdf_hobby_main_title);
    }
    @Override
    protected void initData() {
        titleLayout.setTitleText("修改兴趣爱好");
        titleLayout.getRightText().setText("保存");
        titleLayout.getRightText().setVisibility(View.VISIBLE);
    }
    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
        titleLayout.getRightText().setOnClickListener(this);
    }
    private void initViewData(){
        // Nothing is drawn when the types request failed or returned no "data", so the group keeps
        // its current children.
        if(hobbyTypeList == null || hobbyTypeList.size() <= 0){
            return;
        }
        List<Map<String,Object>> teacherClass = UserInfo.getInstance().getHobby();
        rgHobby.removeAllViews();
        rgHobby.clearChecked();
        for (int j=0;j<hobbyTypeList.size();j++){
            Map<String,Object> temp = hobbyTypeList.get(j);
            // Missing names or ids become empty strings, so a bad entry still gets a row instead
            // of throwing.
            String name = temp.get("name")== null?"":temp.get("name").toString();
            String id = temp.get("id")== null?"":temp.get("id").toString();
            rgHobby.insert(j, name, id);
            if(teacherClass != null) { //设置默认选中
                for (int i = 0; i < teacherClass.size(); i++) {
                    // The cached ids are applied again after each insert; String.valueOf turns a
                    // missing cached id into the text "null".
                    rgHobby.setItemChecked(String.valueOf(teacherClass.get(i).get("id")));
                }
            }
        }
        rgHobby.setChildCount(hobbyTypeList.size());
    }
    /**
     * 获取兴趣爱好
     */
    private void getHobbyType(){
        UserRequest hobbyType = UserRequest.hobbyType();
        HttpUtil.post(hobbyType, new org.pridetra.common.Callback.DataCallback< Map<String, Object>>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }
            @Override
            public void onSuccess(Map<String, Object> result) {
                if(result != null && result.containsKey("data")) {
                    hobbyTypeList = (List<Map<String,Object>>) result.get("data");
                }
                // Sent even when "data" is absent, so the handler always runs; initViewData's
                // empty check covers that case.
                handler.obtainMessage(GET_HOBBY_TYPE_SUCCESS).sendToTarget();
            }
        });

    }
    
    /**
     * 数据校验
     */
    private boolean validate(){
        // Accepts one to five checked items; for example, six checked items show the limit message
        // and return false.
        List<String> course = rgHobby.getCheckedItems();
        if(course != null && course.size() != 0){
        	if(course.size() > 5){
        		ToastUtil.showMessageForCenterShort("兴趣爱好最多可选择5项");
        		return false;
        	}
            return true;
        }
        ToastUtil.showMessageForCenterShort("请选择兴趣爱好");
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_title_image//返回
                    :
                finish();
                break;
            case R.id.my_title_right:
                // Save is disabled before validation so a second tap cannot send a duplicate
                // request; it is enabled again here on failure, or by the handler once the request
                // ends.
                titleLayout.getRightText().setClickable(false);
                titleLayout.getRightText().setEnabled(false);
                if(validate()) {
                    editStudentHobby();
                }else{
                    titleLayout.getRightText().setClickable(true);
                    titleLayout.getRightText().setEnabled(true);
                }
                break;
        }
    }

    /**
     * 保存兴趣爱好
     */

    private void editStudentHobby(){
        UserRequest hobbyRequest = UserRequest.editStudentHobby();
        List<String> item = rgHobby.getCheckedItems();
        List<String> nameList = rgHobby.getCheckedValues();
        String courseId = "";
        // Cleared first so that a second save attempt does not carry over pairs from the first
        // one.
        studentHobbyList.clear();
        if(item != null && item.size()>0){
            for (int i = 0;i<item.size();i++) {
                // Empty ids are skipped, and nameList is read at the same index, so the two
                // checked lists must line up.
                if(!TextUtils.isEmpty(item.get(i))){
                    courseId += item.get(i) + "|";
                    Map<String,Object> map = new HashMap<>();
                    map.put("id",item.get(i));
                    map.put("name",nameList.get(i));
                    studentHobbyList.add(map);
                }
            }
            // Removes the trailing separator: checked ids "3" and "7" build "3|7|", which becomes
            // "3|7". When no id is left, setHobby is never called, but the request is still sent.
            if(courseId.length()>0){
                courseId = courseId.substring(0,courseId.length()-1);
                hobbyRequest.setHobby(courseId);
            }
        }
        HttpUtil.post(hobbyRequest, new org.pridetra.common.Callback.DataCallback<Map<String,Object>>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                handler.obtainMessage(EDIT_STUDENT_HOBBY_ERROR).sendToTarget();
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                ToastUtil.showMessageForCenterShort("修改成功");
                handler.obtainMessage(EDIT_STUDENT_HOBBY_SUCCESS).sendToTarget();
            }
        });
    }

    /**
     * Created with the activity on the main thread, so message handling, and the view and cache
     * updates in it, run there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case GET_HOBBY_TYPE_SUCCESS://获取兴趣爱好类型成功
                    initViewData();
                    break;
                case EDIT_STUDENT_HOBBY_SUCCESS://修改兴趣爱好成功
                    titleLayout.getRightText().setClickable(true);
                    titleLayout.getRightText().setEnabled(true);
                    // The cache keeps its old hobbies when the submitted list is empty.
                    if(studentHobbyList != null && studentHobbyList.size() > 0){
                        UserInfo.getInstance().setHobby(studentHobbyList);
                    }
                    finish();
                    break;
                case EDIT_STUDENT_HOBBY_ERROR://修改兴趣爱好异常
                    titleLayout.getRightText().setClickable(true);
                    titleLayout.getRightText().setEnabled(true);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 类描述：将手机返回键监听事件与程序中的返回键功能联系上
     * Override the system method when the return key [KEY_CODE_BACK] is pressed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes the screen the same way as the title-bar back image.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
