/*
 * Shows a user's profile page: the signed-in user's own profile, or another user's when it is
 * opened with target "nearby" and a userId extra. onCreate sends the profile request, and its
 * reply is posted as GET_USERINFO_SUCCESS to the Handler. The Handler runs initData, which starts
 * the notes and video requests only when their counts are positive, then calls setData to fill the
 * header and the student or teacher block. Each HTTP callback posts a message code to the same
 * Handler, which updates the views and re-enables any button disabled while a request was in
 * flight. Pull-to-refresh reruns the whole chain, and the shared isLoading flag tells the later
 * steps to stop the spinner.
 */
package com.dev.yqx.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.libs.override.CircleImageView;
import com.dev.libs.override.NoScrolGridView;
import com.dev.libs.utils.JsonUtil;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.adapter.HomeImgGridItemAdapter;
import com.dev.yqx.common.AppConstant;
import com.dev.yqx.common.BaseActivity;
import com.dev.yqx.common.BaseVFragment;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.entity.Video;
import com.dev.yqx.http.FileRequest;
import com.dev.yqx.http.MyContactRequest;
import com.dev.yqx.http.NoteRequest;
import com.dev.yqx.http.UserRequest;
import com.dev.yqx.http.VideoRequest;
import com.dev.yqx.override.MyTopTitleLayout;
import com.dev.yqx.utils.HttpUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback.DataCallback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.y;

/**
 * 个人详情页面
 */
public class MyDetailActivity extends BaseActivity implements View.OnClickListener {

    private MyTopTitleLayout titleLayout;
    private LinearLayout morePost;
    private TextView tvNull;
    private LinearLayout lytStudent;
    private LinearLayout lytTeacher;
    private LinearLayout lytSNote;
    private LinearLayout lytSFans;
    private LinearLayout lytSFocus;

    private TextView tvName;
    private TextView tvHeadtitle;
    private TextView tvLocation;
    private TextView tvSchool;
    /**
     * Header count shown as "(n)" next to the post title. Not the same view as tvTNotenum below,
     * whose name differs only in letter case.
     */
    private TextView tvTnotenum;
    private TextView tvNotecontent;
    private ImageView ivNoteimage;
    private NoScrolGridView gvNoteImage;

    /**
     * Counters in the student block. The tvT* fields below belong to the teacher block, and
     * setData fills only one of the two sets.
     */
    private TextView tvSNotenum;
    private TextView tvSFansnum;
    private TextView tvSFocusnum;
    private TextView tvTNotenum;
    private TextView tvTVideonum;
    private TextView tvTFansnum;
    private TextView tvTFocusnum;
    private TextView tvVideoplay;
    private TextView tvVideotitle;
    /**
     * Header video count shown as "(n)". Not the same view as tvTVideonum, which is the plain
     * teacher-block counter.
     */
    private TextView tvTvideonum;
    private ImageView ivVideoimage;
    private CircleImageView civHeadImage;
    private Button btnAttention;
    private Button btnAddContact;
    private SwipeRefreshLayout refreshView;
    private LinearLayout lytVideonull;

    private LinearLayout lytHobby;
    private TextView tvHobby;
    private TextView tvHobTitle;
    private TextView tvId;
    private LinearLayout lytInfo;
    private TextView tvInfo;

    /**
     * Reused by onClick and onKeyDown to build outgoing intents. Locals named intent in onCreate
     * and some onClick cases shadow this field.
     */
    private Intent intent;
    private ImageView ivStatus;

    private LinearLayout moreVideo;
    private LinearLayout lytDetailVideo;

    private LinearLayout lytNote;
    private LinearLayout lytFans;
    private LinearLayout lytFocus;
    private LinearLayout lytVideo;
    // 帖子列表信息
    private List<Map<String, Object>> notesList = new ArrayList<Map<String, Object>>();
    // 视频列表信息
    private List<Video> videosList = new ArrayList<Video>();
    // 图片最大宽度
    private int maxWidth = 600;
    // 图片最大高度
    private int maxHeight = 400;
    // 视频布局
    private LinearLayout lytVideocontent;
    // 页面来源
    private String target;
    // 是否刷新
    private boolean isLoading = false;
    // 用户ID
    private String userId;

    // 定义获取帖子成功消息
    private static final int GET_NOTES_SUCCESS = 0;
    // 定义获取用户信息成功消息
    private static final int GET_USERINFO_SUCCESS = 1;
    // 定义关注好友成功的消息
    private static final int ATTENTION_FRIEND_SUCCESS = 2;
    // 定义关注好友失败的消息
    private static final int ATTENTION_FRIEND_ERROR = 3;
    // 定义加好友成功
    private static final int ADD_FRIEND_SUCCESS = 4;
    // 定义加好友失败
    private static final int ADD_FRIEND_ERROR = 5;
    // 获取帖子失败
    private static final int GET_NOTES_ERROR = 6;
    // 获取视频成功
    private static final int GET_VIDEOS_SUCCESS = 7;
    // 当前用户信息
    private UserInfo curUserInfo = new UserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_detail);

        // This local shadows the intent field, so the field is left untouched here.
        Intent intent = getIntent();
        target = intent.getStringExtra("target");
        // Only "nearby" shows another user's profile. Any other value, or none, falls back to the
        // signed-in user's id.
        if (target != null && "nearby".equals(target)) {
            userId = intent.getStringExtra("userId");
        } else {
            userId = UserInfo.getInstance().getUserId();
        }
        // The request goes out before initView binds the views. This is still fine because the
        // reply is applied through a Handler message, and that message can only be processed after
        // onCreate returns.
        getUserInfo(userId);
        initView();
        initListener();
    }

    /**
     * Binds every view and puts the page in its empty state: the "no posts" and "no video"
     * placeholders are shown and the detail blocks are hidden. refreshNote, refreshVideo and
     * setData later reveal what the data supports.
     */
    @Override
    protected void initView() {
        titleLayout = (MyTopTitleLayout) findViewById(R.id.detail_main_title);
        morePost = (LinearLayout) findViewById(R.id.my_detail_morepost);
        tvNull = (TextView) findViewById(R.id.my_detail_null_content);
        lytStudent = (LinearLayout) findViewById(R.id.mydetail_lyt_student);
        lytSNote = (LinearLayout) findViewById(R.id.mydetail_lyt_s_note);
        lytSFans = (LinearLayout) findViewById(R.id.mydetail_lyt_s_fans);
        lytSFocus = (LinearLayout) findViewById(R.id.mydetail_lyt_s_focus);
        tvName = (TextView) findViewById(R.id.my_detail_tv_name);
        tvHeadtitle = (TextView) findViewById(R.id.my_detail_title_1);
        tvLocation = (TextView) findViewById(R.id.my_detail_title_2);
        tvSchool = (TextView) findViewById(R.id.my_detail_title_3);

        tvSNotenum = (TextView) findViewById(R.id.mydetail_s_note_num);
        tvSFansnum = (TextView) findViewById(R.id.mydetail_s_fans_num);
        tvSFocusnum = (TextView) findViewById(R.id.mydetail_s_foucs_num);
        tvTnotenum = (TextView) findViewById(R.id.my_detail_title_notenum);
        tvNotecontent = (TextView) findViewById(R.id.my_detail_note_content);
        ivNoteimage = (ImageView) findViewById(R.id.my_detail_note_image);
        gvNoteImage = (NoScrolGridView) findViewById(R.id.my_detail_note_image_gv);
        civHeadImage = (CircleImageView) findViewById(R.id.my_detail_civ_headimage);
        btnAttention = (Button) findViewById(R.id.my_detail_btn_attention);
        btnAddContact = (Button) findViewById(R.id.my_detail_add_contact);
        refreshView = (SwipeRefreshLayout) findViewById(R.id.my_detail_main_content);

        lytHobby = (LinearLayout) findViewById(R.id.mydetail_lyt_hobby);
        tvHobby = (TextView) findViewById(R.id.mydetail_tv_hobby);
        tvHobTitle = (TextView) findViewById(R.id.mydetail_tv_htitle);
        tvId = (TextView) findViewById(R.id.mydetail_tv_id);
        lytInfo = (LinearLayout) findViewById(R.id.tdetail_lyt_info);
        // 更多视频
        moreVideo = (LinearLayout) findViewById(R.id.mydetail_t_morevideo);
        lytDetailVideo = (LinearLayout) findViewById(R.id.mydetail_t_lyt_video);

        lytNote = (LinearLayout) findViewById(R.id.mydetail_lyt_t_note);
        lytFans = (LinearLayout) findViewById(R.id.mydetail_lyt_t_fans);
        lytFocus = (LinearLayout) findViewById(R.id.mydetail_lyt_t_focus);
        lytVideo = (LinearLayout) findViewById(R.id.mydetail_lyt_t_video);
        lytTeacher = (LinearLayout) findViewById(R.id.mydetail_lyt_teacher);

        tvInfo = (TextView) findViewById(R.id.tdetail_tv_info);
        tvTNotenum = (TextView) findViewById(R.id.mydetail_t_note_num);
        tvTVideonum = (TextView) findViewById(R.id.mydetail_t_video_num);
        tvTFansnum = (TextView) findViewById(R.id.mydetail_t_fans_num);
        tvTFocusnum = (TextView) findViewById(R.id.mydetail_t_foucs_num);

        tvTvideonum = (TextView) findViewById(R.id.mydetail_t_title_videonum);
        tvVideotitle = (TextView) findViewById(R.id.mydetail_t_video_title);
        tvVideoplay = (TextView) findViewById(R.id.mydetail_t_video_playnum);
        ivVideoimage = (ImageView) findViewById(R.id.mydetai_item_choice_item_photo);

        ivStatus = (ImageView) findViewById(R.id.my_detail_iv_status);
        lytVideocontent = (LinearLayout) findViewById(R.id.mydetail_video_lyt_content);
        lytVideonull = (LinearLayout) findViewById(R.id.mydetail_t_null_video);

        lytDetailVideo.setVisibility(View.GONE);
        lytHobby.setVisibility(View.GONE);
        lytInfo.setVisibility(View.GONE);
        morePost.setVisibility(View.GONE);
        tvNotecontent.setVisibility(View.GONE);
        tvNull.setVisibility(View.VISIBLE);
        lytVideocontent.setVisibility(View.GONE);
        moreVideo.setVisibility(View.GONE);
        lytVideonull.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the main thread once curUserInfo holds the fetched profile. setData runs right away,
     * before the notes and video replies can arrive, so the header appears first and those
     * sections fill in later.
     */
    @Override
    protected void initData() {
        // 获取动态
        if (curUserInfo.getNoteNum() > 0) {
            // With a note count of zero no request is sent, so the section keeps whatever state it
            // already shows.
            getNotesThread();
        }
        // 获取视频
        if ("T".equals(curUserInfo.getUserType())) {
            lytDetailVideo.setVisibility(View.VISIBLE);
            if (curUserInfo.getVideoNum() > 0) {
                getVideo();
            }
        }
        setData();
    }

    @Override
    protected void initListener() {
        // 设置刷新色
        refreshView.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // A swipe marks isLoading and reloads the profile. setData, or the notes-error branch on
        // failure, later clears the flag and the spinner.
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoading = true;
                getUserInfo(userId);
            }
        });
        // 点击监听
        titleLayout.getLeftImage().setOnClickListener(this);
        morePost.setOnClickListener(this);
        btnAttention.setOnClickListener(this);
        btnAddContact.setOnClickListener(this);
        // 学生布局
        lytSNote.setOnClickListener(this);
        lytSFans.setOnClickListener(this);
        lytSFocus.setOnClickListener(this);
        // 老师布局
        moreVideo.setOnClickListener(this);
        lytNote.setOnClickListener(this);
        lytFans.setOnClickListener(this);
        lytFocus.setOnClickListener(this);
        lytVideo.setOnClickListener(this);
        ivVideoimage.setOnClickListener(this);
    }

    /**
     * 设置显示数据
     */
    private void setData() {
        // 从附近的人过来
        if (target != null && "nearby".equals(target)) {
            // Friend flag "1" turns this button into "chat with TA". onClick checks the same flag
            // to choose between opening a chat and sending a friend request.
            if ("1".equals(curUserInfo.getFriendFlag())) {
                btnAddContact.setText("与TA聊天");
            } else {
                btnAddContact.setText(getString(R.string.add_contact));
            }
            // Only the nearby case makes these two buttons visible; this method never makes them
            // visible when viewing your own profile.
            btnAttention.setVisibility(View.VISIBLE);
            btnAddContact.setVisibility(View.VISIBLE);
        }
        tvId.setText(curUserInfo.getUserId());
        tvName.setText(curUserInfo.getUserNm());
        tvHeadtitle.setText(curUserInfo.getTitle() == null ? "" : curUserInfo.getTitle());
        String area1 = curUserInfo.getArea1();
        String area2 = curUserInfo.getArea2();
        // Location text appears only when area2 is non-empty. Example: area1 "A" with area2 "B"
        // gives "A-B"; area1 "A" with an empty area2 gives ""; an empty area1 with area2 "B" gives
        // "-B".
        area1 = TextUtils.isEmpty(area1) ? "" : area1;
        area2 = TextUtils.isEmpty(area2) ? "" : area2;
        tvLocation.setText(TextUtils.isEmpty(area2) ? "" : area1 + "-" + area2);
        tvSchool.setText(curUserInfo.getSchool() == null ? "" : curUserInfo.getSchool());
        tvTnotenum.setText("(" + curUserInfo.getNoteNum() + ")");
        // 学生布局
        if ("S".equals(curUserInfo.getUserType())) {
            tvSNotenum.setText(String.valueOf(curUserInfo.getNoteNum()));
            tvSFansnum.setText(String.valueOf(curUserInfo.getFansNum()));
            tvSFocusnum.setText(String.valueOf(curUserInfo.getFoucsNum()));
            lytStudent.setVisibility(View.VISIBLE);
            lytTeacher.setVisibility(View.GONE);
            titleLayout.setTitleText("学生详情");
            // 爱好
            if (curUserInfo.getHobbies() != null && curUserInfo.getHobbies().length() > 0) {
                lytHobby.setVisibility(View.VISIBLE);
                tvHobby.setText(curUserInfo.getHobbies());
            }
        } else if ("T".equals(curUserInfo.getUserType())) { // 老师布局
            tvTNotenum.setText(String.valueOf(curUserInfo.getNoteNum()));
            tvTVideonum.setText(String.valueOf(curUserInfo.getVideoNum()));
            tvTvideonum.setText("(" + String.valueOf(curUserInfo.getVideoNum()) + ")");
            tvTFansnum.setText(String.valueOf(curUserInfo.getFansNum()));
            tvTFocusnum.setText(String.valueOf(curUserInfo.getFoucsNum()));
            lytStudent.setVisibility(View.GONE);
            lytTeacher.setVisibility(View.VISIBLE);
            titleLayout.setTitleText("老师详情");
            // 认证标志
            if (ivStatus != null && !TextUtils.isEmpty(curUserInfo.getAuthStatus())) {
                ivStatus.setVisibility(View.VISIBLE);
                if ("2".equals(curUserInfo.getAuthStatus().toString())) { // 已认证
                    ivStatus.setBackground(getResources().getDrawable(R.drawable.wo_renzheng));
                } else {// 未认证
                    ivStatus.setBackground(getResources().getDrawable(R.drawable.wo_weirenzhen));
                }
            } else if (ivStatus != null) {
                ivStatus.setVisibility(View.GONE);
            }
            // 教授课程
            if (curUserInfo.getGoodats() != null && curUserInfo.getGoodats().length() > 0) {
                tvHobTitle.setText("教授课程");
                tvHobby.setText(curUserInfo.getGoodats());
                lytHobby.setVisibility(View.VISIBLE);
            }
            //老师简介
            if (curUserInfo.getRemark() != null && curUserInfo.getRemark().length() > 0) {
                tvInfo.setText(curUserInfo.getRemark());
                lytInfo.setVisibility(View.VISIBLE);
            }
        }
        // Flag "1" shows the cancel-follow drawable and "0" shows the follow drawable. Any other
        // value leaves the button's background unchanged.
        String focusFlag = curUserInfo.getFocusFlag();
        if ("1".equals(focusFlag)) {
            btnAttention.setBackground(this.getResources().getDrawable(R.drawable.cancel_attention));
        } else if ("0".equals(focusFlag)) {
            btnAttention.setBackground(this.getResources().getDrawable(R.drawable.attention));
        }

        // 设置头像
        if (!TextUtils.isEmpty(curUserInfo.getAvatarUid())) {
            y.image().displayImage(FileRequest.parserImageUrl(curUserInfo.getAvatarUid()), civHeadImage);
        } else {
            civHeadImage.setImageResource(R.drawable.my_photo);
        }
        // The avatar becomes clickable for any non-null id. This is a looser test than the isEmpty
        // check above, so an avatar showing the default image can still open the viewer.
        if (curUserInfo.getAvatarUid() != null) {
            civHeadImage.setOnClickListener(this);
        }
        // On the refresh path, the spinner stops as soon as the profile is drawn, without waiting
        // for the notes and video requests.
        if (isLoading) {
            refreshView.setRefreshing(false);
            isLoading = false;
        }
    }

    /**
     * Loads the profile for userId. Success leads through GET_USERINFO_SUCCESS to initData; an
     * error shows a toast, writes a log line and stops a pull-to-refresh spinner.
     */
    @SuppressWarnings("unchecked")
    public void getUserInfo(String userId) {
        UserRequest user = UserRequest.getUserInfo();
        user.setUserId(userId);
        HttpUtil.post(user, new DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> arg0) {
                try {
                    // The whole "data" map becomes a new UserInfo that replaces curUserInfo.
                    // Nothing from the previous load is kept.
                    Map<String, Object> map = (Map<String, Object>) arg0.get("data");
                    curUserInfo = JsonUtil.mapToObject(map, UserInfo.class);
                    handler.obtainMessage(GET_USERINFO_SUCCESS).sendToTarget();
                } catch (Exception e) {
                    // A conversion failure is only logged and no message is posted, so the page
                    // keeps its previous contents.
                    Log.e(e.getMessage(), e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean arg1) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                Log.e(ex.getMessage(), ex);
                handler.obtainMessage(GET_NOTES_ERROR).sendToTarget();
            }
        });
    }

    /**
     * 获取视频
     */
    @SuppressWarnings("unchecked")
    private void getVideo() {
        // Requests the first page with a page size of one, because refreshVideo only ever shows a
        // single video.
        VideoRequest userVideos = VideoRequest.getUserVideos();
        userVideos.setUserId(curUserInfo.getUserId());
        userVideos.setPageNo(1);
        userVideos.setPageSize(1);

        HttpUtil.post(userVideos, new DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // With no "data" key, videosList keeps its earlier value, yet the success message
                // is still posted, so refreshVideo redraws from that older list.
                if (result.containsKey("data")) {
                    videosList = JsonUtil.listMapToObject((List<Map<String, Object>>) result.get("data"), Video.class);
                }
                handler.obtainMessage(GET_VIDEOS_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures only show a toast. No message is posted, so the video section stays as
                // it was.
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }
        });
    }

    /**
     * 获取帖子
     */
    @SuppressWarnings("unchecked")
    private void getNotesThread() {
        // Flag "M" together with page size 1 fetches a single post for the preview. onClick sends
        // the same "M" flag when it opens the full post list.
        UserRequest noteRequest = UserRequest.getNotes();
        noteRequest.setUserId(curUserInfo.getUserId());
        noteRequest.setFlag("M");
        noteRequest.setPageSize(1);
        noteRequest.setPageNo(1);

        HttpUtil.post(noteRequest, new DataCallback<Map<String, Object>>() {
            @Override
            public void onError(Throwable ex, boolean arg1) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                // Sends the notes-error code so the Handler stops a running refresh spinner.
                handler.obtainMessage(GET_NOTES_ERROR).sendToTarget();
            }

            @Override
            public void onSuccess(Map<String, Object> arg0) {
                // If "data" is absent this sets the list to null, which refreshNote treats the
                // same as an empty list.
                notesList = (List<Map<String, Object>>) arg0.get("data");
                handler.obtainMessage(GET_NOTES_SUCCESS).sendToTarget();
            }
        });
    }

    /**
     * 加到联系人
     */
    private void addFriend() {
        // The request goes from the signed-in user to the user being shown. onClick has already
        // disabled the button, and the Handler re-enables it whichever way the request ends.
        MyContactRequest contact = MyContactRequest.addFriend();
        contact.setUserId(UserInfo.getInstance().getUserId());
        contact.setFriendId(curUserInfo.getUserId());
        HttpUtil.post(contact, new DataCallback<Map<String, Object>>() {
            @Override
            public void onError(Throwable ex, boolean arg1) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                handler.obtainMessage(ADD_FRIEND_ERROR).sendToTarget();
            }

            @Override
            public void onSuccess(Map<String, Object> arg0) {
                ToastUtil.showMessageForCenterShort("添加好友申请成功，等待好友确认");
                handler.obtainMessage(ADD_FRIEND_SUCCESS).sendToTarget();
            }
        });
    }

    /**
     * 关注好友
     */
    private void attentionFriend() {
        // When the user is not logged in, checkLogin opens the login screen and the follow request
        // is never sent.
        if (checkLogin()) {
            // The button is disabled so repeated taps cannot send overlapping follow/unfollow
            // requests. Both outcomes re-enable it in the Handler.
            btnAttention.setClickable(false);
            btnAttention.setEnabled(false);
            MyContactRequest contact = MyContactRequest.attentionFriend();
            contact.setUserId(UserInfo.getInstance().getUserId());
            contact.setOnUserId(curUserInfo.getUserId());
            HttpUtil.post(contact, new DataCallback<Map<String, Object>>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(Map<String, Object> arg0) {
                    // The server toggles the follow state and reports what it did in operateFlag.
                    // The Handler reads "A" as followed and "R" as unfollowed, and passes the flag
                    // along as msg.obj.
                    Map<String, Object> map = (Map<String, Object>) arg0.get("data");
                    String operateFlag = map.get("operateFlag").toString();
                    handler.obtainMessage(ATTENTION_FRIEND_SUCCESS, operateFlag).sendToTarget();
                }

                @Override
                public void onError(Throwable ex, boolean arg1) {
                    ToastUtil.showMessageForCenterShort(ex.getMessage());
                    // On failure only the button is re-enabled; its background keeps the state it
                    // showed before the tap.
                    handler.sendEmptyMessage(ATTENTION_FRIEND_ERROR);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click registered in initListener and setData, selected by view id.
        switch (v.getId()) {
            case R.id.my_detail_add_contact: // 加到联系人
                if (checkLogin()) {
                    // The button is disabled before either branch. The chat branch re-enables it
                    // at once because it sends no request, while the friend-request branch waits
                    // for the Handler.
                    btnAddContact.setClickable(false);
                    btnAddContact.setEnabled(false);
                    if ("1".equals(curUserInfo.getFriendFlag())) {
                        Intent intent = new Intent(this, MyChattingActivity.class);
                        intent.putExtra("userId", curUserInfo.getUserId());
                        intent.putExtra("userNm", curUserInfo.getUserNm());
                        intent.putExtra("sendAvatarUid", UserInfo.getInstance().getAvatarUid());
                        intent.putExtra("avatarUid", curUserInfo.getAvatarUid());
                        intent.putExtra("onlineFlag", curUserInfo.getOnlineFlag());
                        startActivity(intent);
                        btnAddContact.setClickable(true);
                        btnAddContact.setEnabled(true);
                    } else {
                        addFriend();
                    }
                }
                break;
            case R.id.my_detail_btn_attention: // 关注好友
                attentionFriend();
                break;
            // Leaves the screen with RESULT_OK and an empty intent, the same way the back key does
            // in onKeyDown.
            case R.id.my_title_image: // 返回
                intent = new Intent();
                this.setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.mydetai_item_choice_item_photo:
                // The thumbnail opens the first fetched video's detail page in a web view. The URL
                // is built from the server base, the note-detail path, the video's noteId and
                // noteType=V. With no videos loaded, the tap does nothing.
                if (videosList != null && videosList.size() > 0) {
                    String url = AppConstant.REQUEST_SERVER_URL + NoteRequest.REQUEST_NOTE_DETAIL
                            + "?noteId=" + videosList.get(0).getNoteId() + "&noteType=V";
                    Intent intent = new Intent(this, ViewWebActivity.class);
                    intent.putExtra("title", getString(R.string.view_web_tv_title));
                    intent.putExtra("loadUrl", url);
                    startActivity(intent);
                }
                break;
            case R.id.my_detail_civ_headimage: // 头像
                Intent intent = new Intent(this, ImageViewActivity.class);
                // String.valueOf is safe here because this listener is attached only when
                // avatarUid is non-null.
                String uri = FileRequest.parserImageUrl(String.valueOf(curUserInfo.getAvatarUid()));
                intent.putExtra("uri", uri);
                startActivity(intent);
                break;
            // The student counter, the teacher counter and the "more posts" link all open the same
            // post list for the shown user.
            case R.id.mydetail_lyt_s_note: // 帖子
            case R.id.mydetail_lyt_t_note:
            case R.id.my_detail_morepost:
                this.intent = new Intent();
                this.intent.setClass(this, MyNotesActivity.class);
                if (target != null && "nearby".equals(target)) {
                    this.intent.putExtra("title", "TA的帖子");
                } else {
                    this.intent.putExtra("title", "我的帖子");
                }
                this.intent.putExtra("userId", curUserInfo.getUserId());
                this.intent.putExtra("flag", "M");
                startActivity(this.intent);
                break;
            case R.id.mydetail_lyt_s_fans: // 我的粉丝
            case R.id.mydetail_lyt_t_fans:
                this.intent = new Intent(this, MyAttentionActivity.class);
                // The title extra carries a short code string, chosen by whether the page was
                // opened from nearby or shows your own profile.
                if (target != null && "nearby".equals(target)) {
                    this.intent.putExtra("title", "tafans");
                } else {
                    this.intent.putExtra("title", "myfans");
                }
                this.intent.putExtra("userId", curUserInfo.getUserId());
                startActivity(this.intent);
                break;
            case R.id.mydetail_lyt_s_focus: // 我关注的
            case R.id.mydetail_lyt_t_focus:
                this.intent = new Intent(this, MyAttentionActivity.class);
                if (target != null && "nearby".equals(target)) {
                    this.intent.putExtra("title", "tafocus");
                } else {
                    this.intent.putExtra("title", "myfocus");
                }
                this.intent.putExtra("userId", curUserInfo.getUserId());
                startActivity(this.intent);
                break;
            case R.id.mydetail_lyt_t_video: // 我的视频
            case R.id.mydetail_t_morevideo:
                this.intent = new Intent(this, MyVideoActivity.class);
                this.intent.putExtra("userId", curUserInfo.getUserId());
                startActivity(this.intent);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the client's status is anything other than STATUS_LOGIN_FALSE. Otherwise
     * it opens LoginActivity and returns false, so the caller drops the action.
     */
    public boolean checkLogin() {
        boolean flag = true;
        if (CacheBean.getClient().getStatus() == BaseVFragment.STATUS_LOGIN_FALSE) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            flag = false;
        }
        return flag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                intent = new Intent();
                this.setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Redraws the post preview and also ends a pull-to-refresh that may still be
                // running.
                case GET_NOTES_SUCCESS: // 刷新帖子
                    refreshNote();
                    refreshView.setRefreshing(false);
                    isLoading = false;
                    break;
                // Also received from getUserInfo on failure, because this branch's spinner reset
                // is all that path needs.
                case GET_NOTES_ERROR:
                    refreshView.setRefreshing(false);
                    isLoading = false;
                    break;
                case GET_VIDEOS_SUCCESS:
                    refreshVideo();
                    break;
                case GET_USERINFO_SUCCESS: // 获取用户信息
                    initData();
                    break;
                case ATTENTION_FRIEND_SUCCESS: // 关注好友成功
                    // msg.obj is the operateFlag that attentionFriend put into the message. A flag
                    // other than "A" or "R" changes nothing but re-enables the button.
                    String operateFlag = msg.obj.toString();
                    if ("A".equals(operateFlag)) {
                        ToastUtil.showMessageForCenterShort("添加关注成功");
                        btnAttention.setBackground(getResources().getDrawable(R.drawable.cancel_attention));
                    } else if ("R".equals(operateFlag)) {
                        ToastUtil.showMessageForCenterShort("取消关注成功");
                        btnAttention.setBackground(getResources().getDrawable(R.drawable.attention));
                    }
                    btnAttention.setClickable(true);
                    btnAttention.setEnabled(true);
                    break;
                case ATTENTION_FRIEND_ERROR: // 关注失败！
                    btnAttention.setClickable(true);
                    btnAttention.setEnabled(true);
                    break;
                // Both outcomes only re-enable the button; the success path has already shown its
                // toast in the callback.
                case ADD_FRIEND_SUCCESS: // 添加好友申请成功
                    btnAddContact.setClickable(true);
                    btnAddContact.setEnabled(true);
                    break;
                case ADD_FRIEND_ERROR: // 申请失败
                    btnAddContact.setClickable(true);
                    btnAddContact.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 刷新帖子
     */
    @SuppressWarnings("unchecked")
    private void refreshNote() {
        // Only the first note is previewed, which matches the page size of 1 used in
        // getNotesThread.
        if (notesList != null && notesList.size() > 0) {
            Map<String, Object> seasonNote = notesList.get(0);
            tvNotecontent.setText(seasonNote.get("noteDesc").toString());
            // Exactly one resource goes into the single image view, several go into the grid, and
            // an empty list leaves both image views unchanged while the text is still shown.
            if (seasonNote.containsKey("resources") && seasonNote.get("resources") != null) {
                List<Map<String, Object>> resourceMap = (List<Map<String, Object>>) seasonNote.get("resources");
                if (resourceMap.size() == 1) {
                    Map<String, Object> map = resourceMap.get(0);
                    String uri = FileRequest.parserImageUrl(map.get("resourceUid"));
                    String xStr = String.valueOf(map.get("sizeX"));
                    // A single audio resource shows only the note text and returns early, so no
                    // image is laid out for it.
                    if (!TextUtils.isEmpty(uri) && uri.indexOf("audio/") != -1) {
                        morePost.setVisibility(View.VISIBLE);
                        tvNotecontent.setVisibility(View.VISIBLE);
                        tvNull.setVisibility(View.GONE);
                        return;
                    }
                    // 图片信息
                    int width;
                    int height;

                    // Sizes may arrive as decimal text, so only the part before the dot is parsed.
                    // Example: sizeX "800.0" gives 800, capped at maxWidth 600; sizeY "300" stays
                    // 300; the view becomes 600x300. If either key is missing, the full 600x400 is
                    // used.
                    if (map.containsKey("sizeX") && map.containsKey("sizeY")) {
                        int X;
                        if (xStr.indexOf(".") > -1) {
                            X = Integer.parseInt(xStr.substring(0, xStr.indexOf(".")));
                        } else {
                            X = Integer.parseInt(xStr);
                        }

                        String yStr = map.get("sizeY").toString();
                        int Y;
                        if (yStr.indexOf(".") > -1) {
                            Y = Integer.parseInt(yStr.substring(0, yStr.indexOf(".")));
                        } else {
                            Y = Integer.parseInt(yStr);
                        }

                        width = X > maxWidth ? maxWidth : X;
                        height = Y > maxHeight ? maxHeight : Y;
                    } else {
                        width = maxWidth;
                        height = maxHeight;
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                    // The margins are raw pixel values, not density-scaled.
                    params.leftMargin = 25;
                    params.bottomMargin = 12;
                    ivNoteimage.setLayoutParams(params);
                    ivNoteimage.setVisibility(View.VISIBLE);
                    // 等比例加载
                    int w = ivNoteimage.getMeasuredWidth() > 0 ? ivNoteimage.getMeasuredWidth() : 400;
                    int i = ivNoteimage.getMeasuredHeight() > 0 ? ivNoteimage.getMeasuredHeight() : 400;

                    // The "@!style1" suffix is appended to the resolved URL. Placeholder and error
                    // drawables cover the loading and failed states.
                    Picasso.with(this).load(uri + "@!style1")
                            .resize(w, i)
                            .centerInside().config(Bitmap.Config.ALPHA_8)
                            .placeholder(R.drawable.pic_load)
                            .error(R.drawable.pic_load_error)
                            .into(ivNoteimage);
                } else if (resourceMap.size() > 1) {
                    List<Map<String, Object>> resourceList = new ArrayList<Map<String, Object>>();
                    // Audio resources are dropped, and only the remaining ones are handed to the
                    // grid adapter.
                    for (Map<String, Object> map : resourceMap) {
                        String uri = FileRequest.parserImageUrl(map.get("resourceUid"));
                        if (!TextUtils.isEmpty(uri) && uri.indexOf("audio/") != -1) {
                            continue;
                        } else {
                            resourceList.add(map);
                        }
                    }

                    HomeImgGridItemAdapter gridItemAdapter = new HomeImgGridItemAdapter(this, resourceList);
                    gvNoteImage.setAdapter(gridItemAdapter);
                    gvNoteImage.setVisibility(View.VISIBLE);
                }
            } else {
                // A note with no resources hides both the single image view and the grid.
                ivNoteimage.setVisibility(View.GONE);
                gvNoteImage.setVisibility(View.GONE);
            }
            morePost.setVisibility(View.VISIBLE);
            tvNotecontent.setVisibility(View.VISIBLE);
            tvNull.setVisibility(View.GONE);
        } else {
            morePost.setVisibility(View.GONE);
            tvNotecontent.setVisibility(View.GONE);
            tvNull.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新视频
     */
    private void refreshVideo() {
        // Shows only the first video. When its imgUrl is empty, the thumbnail keeps its current
        // image.
        if (videosList != null && videosList.size() > 0) {
            Video video = videosList.get(0);
            if (!TextUtils.isEmpty(video.getImgUrl())) {
                y.image().displayImage(video.getImgUrl(), ivVideoimage);
            }
            tvVideotitle.setText(video.getTitle() == null ? "" : video.getTitle());
            // The play count is embedded in the label; for example, 12 plays gives "已播放12次".
            String str = "已播放" + video.getPlayTimes() + "次";
            tvVideoplay.setText(str);
            lytVideocontent.setVisibility(View.VISIBLE);
            moreVideo.setVisibility(View.VISIBLE);
            lytVideonull.setVisibility(View.GONE);
        } else {
            // An empty or null list restores the "no video" placeholder that initView first
            // showed.
            lytVideocontent.setVisibility(View.GONE);
            moreVideo.setVisibility(View.GONE);
            lytVideonull.setVisibility(View.VISIBLE);
        }

    }
}
