/*
 * Loads the signed-in user's contacts for flag "S", sorts them into letter groups and shows them
 * in a searchable list with a letter side bar. onCreateView inflates the layout, then
 * onActivityCreated runs initView and then initListener. initView ends by calling showLoading with
 * loadCallback, whose onStarted and onLoading clear dataList and call filledData. filledData posts
 * the request; its callbacks tag each row with a sort letter and send a message to handler. On
 * success with rows, handler runs initData, which sorts dataList and builds both adapters. Search
 * text goes to filterData, which narrows and re-sorts the rows shown by contactAdapter.
 */
package com.dev.yqx.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqx.R;
import com.dev.yqx.activity.MyDetailActivity;
import com.dev.yqx.adapter.MyContactAdapter;
import com.dev.yqx.adapter.SideBarAdapter;
import com.dev.yqx.common.BaseV4Fragment;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.http.MyContactRequest;
import com.dev.yqx.override.ClearEditText;
import com.dev.yqx.override.SideBarListView;
import com.dev.yqx.utils.CharacterParser;
import com.dev.yqx.utils.HttpUtil;
import com.dev.yqx.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback.DataCallback;
import org.pridetra.common.Callback.LoadCallback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.ex.NetWorkErrorException;

/**
 * @ClassName: com.dev.yqx.fragment.ContactStudentFragment</p>
 * @Description: 通讯录fragment
 */
public class ContactStudentFragment extends BaseV4Fragment {

    /**
     * Each text change in this box runs filterData, so the list narrows with every keystroke.
     */
    private ClearEditText mClearEditText; // 搜索框

    // 侧边栏控件
    private SideBarListView sideBar;
    // 列表
    private ListView list;
    // 列表适配器
    private MyContactAdapter contactAdapter;
    /**
     * Created only in initData, so the side bar has no rows before the first non-empty load; a
     * side bar click therefore always finds contactAdapter set.
     */
    private SideBarAdapter sidebarAdapter;
    // 汉字转拼音
    private CharacterParser characterParser;

    /**
     * Used both when the adapter is first built and after every filter, so the rows keep one order
     * in both paths.
     */
    private PinyinComparator pinyinComparator;

    /**
     * 联系人
     */
    List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    /**
     * Passed to showLoading on every status change; the fetch starts from its onStarted and
     * onLoading.
     */
    private LoadCallback<Object> loadCallback;

    /**
     * 加载成功
     */
    private static final int GET_FRIENDS_SUCCESS = 0x00;
    /**
     * 加载异常
     */
    private static final int LOAD_ERROR = 0x01;
    /**
     * 网络异常
     */
    private static final int NETWORK_ERROR = 0x02;


    /**
     * Map keys: filledData reads the name under userNm and writes the computed group letter under
     * sortLetter.
     */
    private String userNm = "userNm";
    private String sortLetter = "sortLetter";

    // 定义静态字符串
    // 首字母数据源
    public static List<String> sideBarLetters = Arrays.asList("☆", "A", "B",
            "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#");

    // *****************************************************
    // 重写的handler，用于处理异步的ui操作
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // Runs on the thread whose looper this Handler took when the fragment was built, so the
        // HTTP callbacks only send a code and all view changes happen here.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // STATUS_VIEW_LOAD_NO_DATA shows when the load ended with no contacts. Adapters are
                // built by initData only when there is at least one.
                case GET_FRIENDS_SUCCESS: // 隐藏对话框
                    if (dataList == null || dataList.size() <= 0)
                        showLoading(STATUS_VIEW_LOAD_NO_DATA, loadCallback);
                    else {
                        // The content is made visible before initData attaches the adapters that
                        // fill it.
                        showLoading(STATUS_VIEW_VISIBILITY, loadCallback);
                        initData();
                    }
                    break;
                // Sent by filledData's onError for any failure other than NetWorkErrorException.
                case LOAD_ERROR:
                    showLoading(STATUS_VIEW_LOAD_ERROR, loadCallback);
                    break;
                // Sent only when the request failed with NetWorkErrorException, so the hint can
                // tell a network problem apart from other errors.
                case NETWORK_ERROR:
                    showLoading(STATUS_VIEW_NETWORK_ERROR, loadCallback);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Root view from onCreateView; initView finds every child view through it.
     */
    View baseView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        View view = inflater.inflate(R.layout.fragment_my_contact_content, container,
                false);
        baseView = view;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initListener attaches listeners to the views that initView looks up, so it must run
        // second.
        initView();
        initListener();

    }

    @Override
    protected void initView() {
        // These inherited hint and content views are assigned before the showLoading call at the
        // end of this method.
        mErrorHintView = (ErrorHintView) getView().findViewById(R.id.contact_view_item_hint);
        mContent = (LinearLayout) baseView.findViewById(R.id.contact_lyt_main);

        // 加载主界面
        list = (ListView) baseView.findViewById(R.id.contact_lv_link);

        sideBar = (SideBarListView) baseView.findViewById(R.id.contact_sidrbar);
        mClearEditText = (ClearEditText) baseView.findViewById(R.id.contact_search);

        // 设置汉字转拼音
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        // onError and onCancelled only log; onSuccess and onFinished do nothing.
        loadCallback = new LoadCallback<Object>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.getMessage());
            }

            @Override
            public void onCancelled(org.pridetra.common.Callback.CancelledException cex) {
                Log.e(cex.getMessage());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onLoading() {
                // Clearing first means a failed or empty response leaves dataList empty, so the
                // handler shows the no-data state.
                clearData();
                filledData();
            }

            @Override
            public void onStarted() {
                clearData();
                filledData();
            }
        };


        // The fetch is not called directly here; it starts through loadCallback.
        showLoading(STATUS_VIEW_LOADING, loadCallback);

    }

    @Override
    protected void initData() {
        // The side bar always gets all 28 entries of sideBarLetters (☆, A to Z, #), whatever
        // letters the rows use.
        sidebarAdapter = new SideBarAdapter(sideBarLetters, getActivity());
        sideBar.setAdapter(sidebarAdapter);

        // The list is sorted in place, and the adapter receives this same list object, so
        // clearData and an empty search both act on the rows on screen.
        Collections.sort(dataList, pinyinComparator);
        contactAdapter = new MyContactAdapter(dataList, getActivity());
        list.setAdapter(contactAdapter);

    }

    @Override
    protected void initListener() {
        sideBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // 该字母首次出现的位置
                int index = contactAdapter.getPositionForSection(sideBarLetters
                        .get(position).charAt(0));
                // getPositionForSection returns -1 when no row starts with that letter, and then
                // the list stays where it is. For example, tapping position 1 passes 'A' and jumps
                // to the first row in group A, if there is one.
                if (index != -1) {
                    list.setSelection(index);
                }

            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clears any row marked by a long press before leaving for the detail screen.
                contactAdapter.setSelectItem(-1, null, null);
                contactAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyDetailActivity.class);
                // String.valueOf turns a missing userId into the text "null" instead of throwing.
                intent.putExtra("userId",
                        String.valueOf(((Map<String, Object>) parent.getItemAtPosition(position)).get("userId")));
                intent.putExtra("target", "nearby");
                startActivity(intent);

            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                Map<String, Object> row = (Map<String, Object>) parent.getItemAtPosition(position);
                // Unlike the click path, this calls toString directly, so the row must hold
                // non-null userId and userNm values.
                contactAdapter.setSelectItem(position, row.get("userId").toString(), row.get("userNm").toString());
                contactAdapter.notifyDataSetChanged();
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });

        mClearEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Applied on both gaining and losing focus, so the hint and text stay left-aligned
                // either way.
                mClearEditText.setGravity(Gravity.LEFT
                        | Gravity.CENTER_VERTICAL);
            }
        });

        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void filledData() {

        MyContactRequest contact = MyContactRequest.getFriend();
        contact.setUserId(UserInfo.getInstance().getUserId());
        // "S" is the flag value that sets this fragment's request apart from others built by
        // MyContactRequest.getFriend.
        contact.setFlag("S");


        HttpUtil.post(contact, new DataCallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                List<Map<String, Object>> mSortList = new ArrayList<Map<String, Object>>();
                // The list arrives under the "data" key; the empty ArrayList made just above is
                // always replaced by this cast.
                mSortList = (List<Map<String, Object>>) result.get("data");
                //只有在获取到数据的情况下才会建立新的列表
                if (mSortList != null && mSortList.size() > 0) {
                    // A fresh list replaces dataList only when rows arrived; otherwise dataList
                    // stays as clearData left it.
                    dataList = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < mSortList.size(); i++) {
                        Map<String, Object> sortModel = mSortList.get(i);
                        // 汉字转换成拼音
                        String pinyin = characterParser.getSpelling(
                                sortModel.get(userNm).toString());

                        // The row needs a non-null userNm whose spelling has at least one
                        // character, or this call throws. Example: a spelling that starts with "z"
                        // gives "Z", and one that starts with "7" gives "7".
                        String sortString = pinyin.substring(0, 1).toUpperCase();

                        // 正则表达式，判断首字母是否是英文字母
                        if (sortString.matches("[A-Z]")) {
                            sortModel.put(sortLetter, sortString.toUpperCase());
                        } else {
                            // Any first character outside A to Z, such as "7", is grouped under
                            // "#", the last side bar entry.
                            sortModel.put(sortLetter, "#");
                        }
                        dataList.add(sortModel);
                    }
                }
                // Sent even when no rows came back; the handler decides between the no-data state
                // and the list.
                handler.obtainMessage(GET_FRIENDS_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error message is shown as a toast before the status message goes to the
                // handler.
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                if (ex instanceof NetWorkErrorException) {
                    handler.obtainMessage(NETWORK_ERROR).sendToTarget();
                } else {
                    handler.obtainMessage(LOAD_ERROR).sendToTarget();
                }
                Log.e("fillData error=" + ex.getMessage());
            }

        });
    }

    // *****************************************************

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // An empty filter reuses dataList itself, so the sort below reorders the master list in
        // place.
        List<Map<String, Object>> filterDateList = new ArrayList<Map<String, Object>>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = dataList;
        } else {
            filterDateList.clear();
            for (Map<String, Object> sortModel : dataList) {
                String name = sortModel.get(userNm).toString();
                // Matches either way: the filter appears anywhere in the name, ignoring case ("ab"
                // matches "Abby"), or the name's spelling starts with the filter exactly as typed,
                // with case counting.
                if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || characterParser.getSpelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // contactAdapter is only assigned by initData, after a non-empty load; an empty tab keeps its hint.
        if (contactAdapter != null)
            contactAdapter.updateListView(filterDateList);
    }

    /**
     * Clears the list in place, which also empties the list the current contactAdapter holds.
     */
    private void clearData() {
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
    }

}
