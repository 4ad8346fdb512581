/*
 * Shows one video type's videos as a paged list, with one radio button per subtype built from the
 * VideoTypes object in the launching intent. Selecting a subtype, or opening a type with no
 * subtypes, stores the type and subtype in the search request and calls showLoading with
 * loadCallback, whose onStarted and onLoading clear the list and call loadData. loadData posts a
 * page request and reports the outcome to the handler, which sets the status view, resets
 * isLoading and pushes videoList into the adapter. Reaching the list end loads the next page, a
 * swipe at the top reloads page one, and returning from a video's detail page refreshes that
 * single row through refreshSingleNote.
 */
package com.dev.yqx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dev.libs.override.ErrorHintView;
import com.dev.libs.override.TopTitleView;
import com.dev.libs.utils.JsonUtil;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.adapter.VideoChoiceAdapter;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.common.BaseVFragment;
import com.dev.yqx.entity.Video;
import com.dev.yqx.entity.VideoTypes;
import com.dev.yqx.http.NoteRequest;
import com.dev.yqx.http.VideoRequest;
import com.dev.yqx.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.ex.NetWorkErrorException;
import org.pridetra.y;

public class VideoClassActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes for handler: the first three report the outcome of a page load from loadData,
     * and the fourth carries one refreshed Video from refreshSingleNote.
     */
    private static final int LOAD_SUCCESS = 1;
    private static final int LOAD_ERROR = 2;
    private static final int NETWORK_ERROR = 3;
    private static final int GET_SINGLENOTE_SUCCESS = 4;

    private ListView lvContent;
    private RadioGroup radioGroup;
    private VideoChoiceAdapter choiceAdapter;
    private SwipeRefreshLayout refreshView;

    private Callback.LoadCallback<Object> loadCallback;
    private VideoRequest search;

    // 最后可视item
    private int visibleLastIndex = 0;
    // 数据已经全部加载完成，没有更多数据的标志
    private boolean isNotMoreData = false;
    // 防止滚动抖动加载两次数据的标志
    private boolean isLoading = false;

    /**
     * Type received in the intent; its id is the videoType of every request, and its subType maps,
     * read by the keys subTypeId and subTypeNm, become the radio buttons.
     */
    private VideoTypes types = null;
    private List<Map<String, Object>> menuList = null;
    /**
     * All rows loaded so far across pages; onSuccess appends each non-empty page, clearData
     * empties it, and the handler hands it to the adapter after every load.
     */
    private List<Video> videoList = new ArrayList<Video>();
    /**
     * Next page to request, starting at 1; it only advances after a page arrives with at least one
     * video, so a failed or empty load asks for the same page again.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Type and subtype of the current selection, forwarded to SearchActivity by the search icon;
     * loadData reads its own copies from the search request instead.
     */
    String videoType = "";
    String videoSubType = "";

    @SuppressWarnings("unchecked")// 异步处理类
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A single-row refresh only redraws that row and, unlike a page load, leaves isLoading
            // and the status view untouched.
            if (msg.what == GET_SINGLENOTE_SUCCESS) {
                Object obj = msg.obj;
                int position = msg.arg1;
                if (obj instanceof Video) {
                    Video video = (Video) obj;
                    if (video != null) {
                        choiceAdapter.refreshSingleRow(lvContent, video, position);
                    }
                }
            } else {
                try {
                    switch (msg.what) {
                        case LOAD_SUCCESS:
                            // A successful load that leaves no rows at all, such as an empty first
                            // page, shows the no-data state instead of the list.
                            if (videoList != null && videoList.size() > 0) {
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

                        default:
                            break;
                    }
                } catch (Exception e) {
                    Log.e(e.getMessage(), e);
                } finally {
                    isLoading = false;
                    y.task().autoPost(new Runnable() {
                        @Override
                        public void run() {
                            if(choiceAdapter != null){
                                choiceAdapter.updateData(videoList);
                            }
                            // The swipe spinner is stopped after every load, whether or not a
                            // swipe started it.
                            refreshView.setRefreshing(false);
                        }
                    });
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        switch (KeyCode) {
            // Back closes the screen directly and reports the key as not consumed by returning
            // false.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
            default:
                return super.onKeyDown(KeyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_img_left:
                finish();
                break;
            case R.id.title_img_right:
                // The search screen receives the current type and subtype; both are empty strings
                // until a selection or the initial load sets them.
                intent = new Intent(this, SearchActivity.class);
                intent.putExtra("searchTag", "allVideo");
                intent.putExtra("videoType", videoType);
                intent.putExtra("videoSubType", videoSubType);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_video_class);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        //获取intent传递过来的全部视频实体对象
        types = (VideoTypes) getIntent().getSerializableExtra(VideoTypes.class.getSimpleName());

        // The VideoTypes extra, stored under the class's simple name, must be present, because
        // getTypeNm is called on it right away.
        mTitleView = (TopTitleView) findViewById(R.id.video_more_class_title);
        mTitleView.setTitle(types.getTypeNm());
        mTitleView.getTitle().setTextColor(getResources().getColor(R.color.black));
        mTitleView.setBackgroundColor(getResources().getColor(R.color.white));
        mTitleView.setImgLeft(R.drawable.back_black);
        mTitleView.setImgRight(R.drawable.video_btn_search);
        mErrorHintView = (ErrorHintView) findViewById(R.id.video_more_class_hint);
        mContent = findViewById(R.id.video_more_class_content);
        radioGroup = (RadioGroup) findViewById(R.id.video_more_class_radio_group);
        lvContent = (ListView) findViewById(R.id.video_more_class_list);
        // refreshView is looked up by the same id as mContent, so both fields point at one view.
        refreshView = (SwipeRefreshLayout) findViewById(R.id.video_more_class_content);
    }

    @Override
    protected void initData() {
        List<Video> list = new ArrayList<>();
        // The adapter starts empty; rows reach it only through updateData(videoList) after each
        // load.
        choiceAdapter = new VideoChoiceAdapter(this, list);
        lvContent.setAdapter(choiceAdapter);

        // Passed to every showLoading call; onStarted and onLoading both clear state before
        // loadData, so whichever fires, the reload starts at page one rather than appending to old
        // rows.
        loadCallback = new Callback.LoadCallback<Object>() {

            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onStarted() {
                clearData();
                loadData();
            }

            @Override
            public void onLoading() {
                clearData();
                loadData();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e(cex.getMessage());
            }
        };

        // A null subtype list creates no buttons, which sends initListener to the branch that
        // loads the whole type.
        menuList = types.getSubType();

        if(menuList != null){
            //动态创建子类型单选按钮
            for (Map<String, Object> map : menuList) {
                // Buttons get no explicit id; RadioGroup assigns one to each child added without
                // an id, and the initial check in initListener uses it to find the first button.
                RadioButton child = new RadioButton(this);
                // A transparent drawable hides the radio circle, so each subtype appears as a
                // plain text tab.
                child.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The tag holds the subtype id used in requests; a map without subTypeId gives a
                // null tag and later an empty subtype.
                child.setTag(map.get("subTypeId"));
                child.setText(String.valueOf(map.get("subTypeNm")));
                child.setTextColor(getResources().getColor(R.color.black));
                child.setTextSize(18);
                child.setPadding(15,15,15,15);
                radioGroup.addView(child);
            }
        }

    }

    @Override
    protected void initListener() {
        mTitleView.getImgLeft().setOnClickListener(this);
        mTitleView.getImgRight().setOnClickListener(this);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radio = (RadioButton) radioGroup.findViewById(i);
                // All buttons are reset to black before the selected one turns blue, so only the
                // selected tab stays highlighted.
                for (int k = 0; k < radioGroup.getChildCount(); k++) {
                    ((RadioButton) radioGroup.getChildAt(k)).setTextColor(getResources().getColor(R.color.black));
                }
                radio.setTextColor(getResources().getColor(R.color.blue));
                videoType = types.getTypeId();
                videoSubType = radio.getTag() != null ? String.valueOf(radio.getTag()) : "";
                // A fresh request carries only type and subtype here; loadData copies those two
                // and adds paging when the reload runs.
                search = VideoRequest.list();
                search.setVideoType(videoType);
                search.setVideoSubType(videoSubType);
                showLoading(STATUS_VIEW_LOADING, loadCallback);
            }
        });
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> radioGroup, View view, int position, long i) {
                Video videos = videoList.get(position);
                // For example noteId 42 gives ...?noteId=42&noteType=V, and a client adds
                // &userId=<id> whenever its status is anything other than STATUS_LOGIN_FALSE.
                String url = AppConstant.REQUEST_SERVER_URL + NoteRequest.REQUEST_NOTE_DETAIL +
                        "?noteId=" + videos.getNoteId() + "&noteType=V";
                if (CacheBean.getClient().getStatus() != BaseVFragment.STATUS_LOGIN_FALSE)
                    url += "&userId=" + CacheBean.getClient().getUserId();
                intent = new Intent(VideoClassActivity.this, ViewWebActivity.class);
                intent.putExtra("title",getString(R.string.view_web_tv_title));
                intent.putExtra("loadUrl", url);
                intent.putExtra("noteId",videos.getNoteId());
                intent.putExtra("videoId",videos.getVideoId());
                // The row id, cast to int, travels as position and comes back in the result, where
                // it picks the row that refreshSingleRow redraws.
                intent.putExtra("position",(int) i);
                // Request code 1003 is the one onActivityResult matches to refresh the viewed row.
                VideoClassActivity.this.startActivityForResult(intent, 1003);
            }
        });
        refreshView.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // clearData sets isLoading to false, so the flag has to be raised after it.
                clearData();
                // The refresh is a load in flight, so the list end starts no second one.
                isLoading = true;
                loadData();
            }
        });
        lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: with 20 rows lastIndex is 19; once onScroll has recorded a last visible
                // index of 19 and scrolling stops, the next page is requested, unless the end was
                // already reached or a load is running.
                int lastIndex = choiceAdapter.getCount() - 1; //数据集最后一项的索引
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex >= lastIndex
                        && !isNotMoreData
                        && !isLoading) {
                    // 滚动到底部时加载下一页
                    isLoading = true;
                    loadData();
                    // Selecting the position just past the current rows keeps the view at the
                    // bottom while the next page arrives.
                    view.setSelection(choiceAdapter.getCount());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index of the last visible row; for example first row 5 with 6 rows showing gives
                // 10.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
                View firstView = view.getChildAt(firstVisibleItem);
                // Swipe-to-refresh is enabled only when the first row is showing and its top sits
                // at the list's top edge, so a downward drag mid-list scrolls instead of
                // reloading.
                if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0))
                    refreshView.setEnabled(true);
                else
                    refreshView.setEnabled(false);
            }
        });

        // Checking the first button fires onCheckedChanged, which builds the request and starts
        // the first load. With no subtype buttons the type's videos load with an empty subtype,
        // as for a button without a subTypeId tag.
        if (radioGroup.getChildCount() > 0) {
            int checkId = radioGroup.getChildAt(0).getId();
            View checkedView = findViewById(checkId);
            if (checkedView != null && checkedView instanceof RadioButton)
                ((RadioButton) checkedView).setChecked(true);
        } else {
            videoType = types.getTypeId();
            videoSubType = "";
            search = VideoRequest.list();
            search.setVideoType(videoType);
            search.setVideoSubType(videoSubType);
            showLoading(STATUS_VIEW_LOADING, loadCallback);
        }

    }

    /**
     * 加载数据
     */
    private void loadData() {
        // 获取请求条件参数
        String videoType = search.getVideoType();
        // Type and subtype come from the current request, so search must already have been set by
        // onCheckedChanged or the initial load; the request is then rebuilt with the current
        // pageNo and pageSize.
        String videoSubType = search.getVideoSubType();

        search = VideoRequest.list();
        search.setPageNo(pageNo);
        search.setPageSize(pageSize);
        search.setVideoSubType(videoSubType);
        search.setVideoType(videoType);

        HttpUtil.post(search, new Callback.DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // A response without a data key marks the end only after page one, setting
                // isNotMoreData and showing a toast; a data list with no rows changes nothing, so
                // pageNo stays put.
                if (result.containsKey("data")) {
                        // json解析操作
                    List<Video> tmpList = JsonUtil.listMapToObject((List<Map<String, Object>>) result.get("data"), Video.class);
                        if (tmpList != null && tmpList.size() > 0) {
                            videoList.addAll(tmpList);
                            // pageNo advances only here; for example a first page of 10 videos
                            // makes the next request ask for page 2.
                            pageNo++;
                        }
                    } else {
                        if (pageNo > 1) {
                            isNotMoreData = true;
                            ToastUtil.showMessageForCenterShort(getString(R.string.no_more_data));
                        }
                    }
                    // LOAD_SUCCESS is sent on every path through onSuccess, including the
                    // end-of-data case, so the handler resets isLoading afterwards.
                    handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.getMessage(), ex);
                // Network failures get their own status view; any other error shows the general
                // load error.
                if (ex instanceof NetWorkErrorException)
                    handler.obtainMessage(NETWORK_ERROR).sendToTarget();
                else
                    handler.obtainMessage(LOAD_ERROR).sendToTarget();
            }
        });
    }

    /**
     * 加载数据前清空数据
     */
    private void clearData() {
        // Paging and both scroll flags are reset along with the rows, so a reload starts at page 1
        // and end-of-list loading is allowed again.
        if (videoList != null && videoList.size() > 0)
            videoList.clear();
        pageNo = 1;
        visibleLastIndex = 0;
        isNotMoreData = false;
        isLoading = false;
    }

    /**
     * 刷新单条笔记记录
     */
    private void refreshSingleNote(String noteId, String videoId, final int position) {
        // Both ids are needed to look up the note's video; with either one empty nothing is
        // requested and the row stays as it was.
        if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(noteId)) {
            return;
        }
        VideoRequest videoRequest = VideoRequest.findVideo();
        videoRequest.setNoteType("V");
        videoRequest.setNoteId(noteId);
        videoRequest.setVideoId(videoId);
        HttpUtil.post(videoRequest,new Callback.DataCallback<Map<String,Object>>(){

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.getMessage(), ex);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                // The refreshed Video and its row position go to the handler, which redraws only
                // that row through refreshSingleRow; a failed request is only logged.
                Message msg = handler.obtainMessage(GET_SINGLENOTE_SUCCESS);
                Video video = JsonUtil.mapToObject((Map<String, Object>) result.get("data"), Video.class);
                msg.obj = video;
                msg.arg1 = position;
                msg.sendToTarget();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1003:
                // -10 is the default used when position is missing, so the refresh runs only for
                // an OK result carrying noteId, videoId and a position.
                if (resultCode == Activity.RESULT_OK && data.getStringExtra("noteId") != null && -10 != data.getIntExtra("position", -10) && data.getStringExtra("videoId") != null) {
                    String noteId = String.valueOf(data.getStringExtra("noteId"));
                    String videoId = String.valueOf(data.getStringExtra("videoId"));
                    int position = data.getIntExtra("position", -10);
                    refreshSingleNote(noteId, videoId, position);
                }
                break;
            default:
                break;
        }
    }


}
