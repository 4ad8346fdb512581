/*
 * Lets the user pick a province and then a city from two side-by-side lists, then saves the choice
 * to the server and to UserInfo. Area data is fetched over HTTP, and the request callbacks only
 * post codes to handler. handler switches the loading status view and then, after each message
 * while data is loaded, reselects the province and city matching the user's stored names. Three
 * position fields tie the lists together: a left tap records a pending province, a right tap
 * commits it with the city index, and the title's right text submits the update. A province
 * without cities gets one synthetic city entry copied from its own id and name.
 */
package com.dev.yqx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqx.R;
import com.dev.yqx.adapter.MyModifyAddrLeftAdapter;
import com.dev.yqx.adapter.MyModifyAddrRightAdapter;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.http.UserRequest;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.ex.NetWorkErrorException;
import org.pridetra.y;

/**
 * 修改所在地
 */
public class MyModifyAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes posted to handler. The value picks which status or result branch handleMessage
     * runs.
     */
    private static final int GET_AREA_INFO = 0;

    private static final int UPDATE_AREA_SUCCESS = 1;
    private static final int LOAD_ERROR = 2;
    private static final int NETWORK_ERROR = 3;
    private static final int UPDATE_AREA_ERROR = 4;

    private ListView lvLeft, lvRight;
    private MyTopTitleLayout titleLayout;
    private MyModifyAddrLeftAdapter leftAdapter;
    private MyModifyAddrRightAdapter rightAdapter;

    /**
     * Each province map carries area1Id, area1Nm and an optional "area2" list of city maps with
     * area2Id and area2Nm. initAddressList replaces this list rather than filling it.
     */
    List<Map<String, Object>> areaData = new ArrayList<Map<String, Object>>();//省
    List<Map<String, Object>> cityData = new ArrayList<Map<String, Object>>();//市
    /**
     * tempPosition is the province last tapped, proPosition the province a city was chosen under,
     * and cityPosition the chosen city index. -1 in each means nothing is chosen yet.
     */
    int tempPosition = -1;
    int proPosition = -1;
    int cityPosition = -1;

    /**
     * Map key names, each holding the same text as its field name, used to read names and ids out
     * of areaData and cityData.
     */
    String area1Nm = "area1Nm";
    String area1Id = "area1Id";
    String area2Nm = "area2Nm";
    String area2Id = "area2Id";

    /**
     * Its onStarted and onLoading both empty areaData and start a new fetch. onSuccess and
     * onFinished do nothing, and the error callbacks only log.
     */
    private Callback.LoadCallback<Object> loadCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_my_modify_address);

        initView();
        initData();
        initListener();

    }

    @Override
    protected void initView() {
        titleLayout = (MyTopTitleLayout) findViewById(R.id.mdaddr_main_title);
        lvLeft = (ListView) findViewById(R.id.md_address_left);
        lvRight = (ListView) findViewById(R.id.md_address_right);
        // mErrorHintView and mContent are not declared in this class, so these assignments fill
        // inherited fields.
        mErrorHintView = (ErrorHintView) findViewById(R.id.md_address_view_item_hint);
        mContent = findViewById(R.id.md_address_lyt_main);
    }


    @Override
    protected void initData() {
        titleLayout.setTitleText("修改所在地");
        // The right text acts as the submit button that onClick routes to updateAreaThread.
        titleLayout.getRightText().setVisibility(View.VISIBLE);

        // The adapter is built on the current areaData list. A fetch later replaces that list, so
        // handler must pass the new one through refreshAdapter.
        leftAdapter = new MyModifyAddrLeftAdapter(this, areaData);
        lvLeft.setAdapter(leftAdapter);

        loadCallback = new Callback.LoadCallback<Object>() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e(throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e(e.getMessage());
            }

            @Override
            public void onStarted() {
                clearData();
                initAddressList();
            }

            @Override
            public void onLoading() {
                clearData();
                initAddressList();
            }
        };

        // The status passed here and in handler selects the state shown. loadCallback is what
        // starts the actual fetch, through onStarted or onLoading.
        showLoading(STATUS_VIEW_LOADING, loadCallback);

    }

    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
        titleLayout.getRightText().setOnClickListener(this);
        lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tapping a province only records it in tempPosition. proPosition changes only
                // once a city is picked on the right.
                leftAdapter.setSelectItem(position);
                tempPosition = position;
                // A new province needs its own city, so an earlier city pick no longer counts.
                cityPosition = -1;
                leftAdapter.notifyDataSetChanged();

                cityData = (List<Map<String, Object>>) areaData.get(position).get("area2");
                // Example: a province with no "area2" list, id P and name N, yields a cityData
                // with one map whose area2Id is P and area2Nm is N. That way the right list always
                // has something to pick.
                if (cityData == null || cityData.size() <= 0) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("area2Id", areaData.get(position).get("area1Id"));
                    map.put("area2Nm", areaData.get(position).get("area1Nm"));
                    cityData = new ArrayList<Map<String, Object>>();
                    cityData.add(map);
                }
                // A new right adapter and listener are created on each province tap, bound to that
                // province's cityData.
                rightAdapter = new MyModifyAddrRightAdapter(cityData, MyModifyAddressActivity.this);
                lvRight.setAdapter(rightAdapter);
                lvRight.setVisibility(View.VISIBLE);
                lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking a city is what commits the pending province, so proPosition and
                        // cityPosition describe the same province/city pair.
                        proPosition = tempPosition;
                        cityPosition = position;
                        rightAdapter.setSelectItem(position);
                        rightAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }


    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity. The HTTP callbacks post codes here, and the view changes happen in
     * handleMessage.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case GET_AREA_INFO:
                        // A null or empty list from the server shows the no-data state instead of
                        // the lists.
                        if (areaData != null && areaData.size() > 0) {
                            showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
                        } else {
                            showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);
                        }
                        break;
                    case LOAD_ERROR:
                        showLoading(STATUS_VIEW_LOAD_ERROR, loadCallback);
                        break;
                    case NETWORK_ERROR:
                        showLoading(STATUS_VIEW_NETWORK_ERROR, loadCallback);
                        break;
                    case UPDATE_AREA_ERROR:
                        // The update failed, so the submit text is enabled again for another try
                        // after updateAreaThread disabled it.
                        titleLayout.getRightText().setClickable(true);
                        titleLayout.getRightText().setEnabled(true);
                        break;
                    case UPDATE_AREA_SUCCESS:
                        ToastUtil.showMessageForCenterShort("修改成功");
                        Intent intent = new Intent();
                        // The caller gets RESULT_OK with an empty Intent. The new area names were
                        // already written to UserInfo in updateAreaThread.
                        setResult(RESULT_OK, intent);
                        titleLayout.getRightText().setClickable(true);
                        titleLayout.getRightText().setEnabled(true);
                        finish();
                        break;
                }
            } catch (Exception e) {
                Log.e(e.getMessage(), e);
            } finally {
                // Runs after every message code, errors and a successful update included, whenever
                // area data is loaded. It restores the user's saved province and city in the
                // lists.
                if (leftAdapter != null && areaData != null && areaData.size() > 0) {
                    y.task().autoPost(new Runnable() {
                        @Override
                        public void run() {
                            // Compares the user's stored area1 name to each province name. With
                            // duplicate names the last match wins, and with no match proPosition
                            // keeps its earlier value.
                            for (int i = 0; i < areaData.size(); i++) {
                                if (!TextUtils.isEmpty(UserInfo.getInstance().getArea1()) && UserInfo.getInstance().getArea1().equals(areaData.get(i).get(area1Nm).toString())) {
                                    proPosition = i;
                                }
                            }
                            leftAdapter.refreshAdapter(areaData);
                            // lvLeft.setSelection only moves the list to that row. Whether the
                            // city list is rebuilt depends on leftAdapter.getSelectItem below,
                            // which this block never sets directly.
                            lvLeft.setSelection(proPosition);

                            if (leftAdapter.getSelectItem() > -1) {
                                cityData = (List<Map<String, Object>>) areaData.get(leftAdapter.getSelectItem()).get("area2");
                                if (cityData != null && cityData.size() > 0) {
                                    for (int i = 0; i < cityData.size(); i++) {
                                        // Same last-match rule for cities. When no name matches,
                                        // cityPosition keeps its previous value, possibly -1.
                                        if (!TextUtils.isEmpty(UserInfo.getInstance().getArea2()) && UserInfo.getInstance().getArea2().equals(cityData.get(i).get(area2Nm).toString())) {
                                            cityPosition = i;
                                        }
                                    }
                                } else {
                                    // Province without cities gets the same single synthetic entry
                                    // that a left-list tap builds.
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("area2Id", areaData.get(leftAdapter.getSelectItem()).get("area1Id"));
                                    map.put("area2Nm", areaData.get(leftAdapter.getSelectItem()).get("area1Nm"));
                                    cityData = new ArrayList<Map<String, Object>>();
                                    cityData.add(map);
                                }
                                rightAdapter = new MyModifyAddrRightAdapter(cityData, MyModifyAddressActivity.this);
                                lvRight.setAdapter(rightAdapter);
                                lvRight.setVisibility(View.VISIBLE);
                                lvRight.setSelection(cityPosition);
                                // Same listener as in initListener, so a city pick after the
                                // restore commits tempPosition as the province.
                                lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        proPosition = tempPosition;
                                        cityPosition = position;
                                        rightAdapter.setSelectItem(position);
                                        rightAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    };


    private void initAddressList() {
        UserRequest areaInfo = UserRequest.getAreaInfo();

        HttpUtil.post(areaInfo, new Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // The response's "data" value becomes the new areaData. If it is missing, areaData
                // becomes null, which handler treats as no data and clearData tolerates.
                areaData = (List<Map<String, Object>>) map.get("data");
                handler.obtainMessage(GET_AREA_INFO).sendToTarget();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.showMessageForCenterShort(throwable.getMessage());
                // NetWorkErrorException gets its own status, and every other failure shows the
                // generic load error. The toast appears in both cases.
                if (throwable instanceof NetWorkErrorException) {
                    handler.obtainMessage(NETWORK_ERROR).sendToTarget();
                } else {
                    handler.obtainMessage(LOAD_ERROR).sendToTarget();
                }
            }
        });
    }


    private void clearData() {
        // Clears in place, so an adapter still holding this same list sees it emptied.
        if (areaData != null && areaData.size() > 0) {
            areaData.clear();
        }
    }

    /**
     * 更新所在地
     */
    private void updateAreaThread() {
        // cityPosition stays -1 until a city is tapped or the restore matches one, and each left
        // tap resets it. A province alone is therefore never submitted.
        if (cityPosition == -1){
            ToastUtil.showMessageForCenterShort("您还未选择所在地，请选择");
        }else {
            // Disabled to block repeat submits while the request runs. handler re-enables it on
            // UPDATE_AREA_SUCCESS or UPDATE_AREA_ERROR.
            titleLayout.getRightText().setClickable(false);
            titleLayout.getRightText().setEnabled(false);

            // The province is read from the left adapter's highlighted row, not from tempPosition.
            proPosition = leftAdapter.getSelectItem();

            // UserInfo gets the new province name here, before the request is sent.
            UserInfo.getInstance().setArea1(areaData.get(proPosition).get(area1Nm).toString());

            UserRequest updArea = UserRequest.updateAreaInfo();

            updArea.setUserId(UserInfo.getInstance().getUserId());
            updArea.setNewArea1Id(areaData.get(proPosition).get(area1Id).toString());

            // If the province has cities in "area2", the city name and id come from cityData at
            // cityPosition. A province without any, which uses the synthetic entry, sends an empty
            // area2 id and stores an empty area2 name.
            if (areaData.get(proPosition).get("area2") != null && !((List<?>) areaData.get(proPosition).get("area2")).isEmpty()) {
                UserInfo.getInstance().setArea2(cityData.get(cityPosition).get(area2Nm).toString());
                updArea.setNewArea2Id(cityData.get(cityPosition).get(area2Id).toString());
            } else {
                UserInfo.getInstance().setArea2("");
                updArea.setNewArea2Id("");
            }

            HttpUtil.post(updArea, new Callback.DataCallback<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> map) {
                    handler.obtainMessage(UPDATE_AREA_SUCCESS).sendToTarget();
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    ToastUtil.showMessageForCenterShort(throwable.getMessage());
                    // Only the code is delivered, as on the success path, and the handler branch
                    // re-enables the submit text.
                    handler.sendEmptyMessage(UPDATE_AREA_ERROR);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title's left image leaves without saving or setting a result.
            case R.id.my_title_image:
                finish();
                break;
            case R.id.my_title_right:
                updateAreaThread();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes without a result and returns false instead of passing the key to the
            // superclass.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
