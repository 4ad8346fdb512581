/*
 * Shows a teacher's profile. With target "nearby" it shows the user whose id comes in the intent,
 * otherwise the logged-in user. onCreate sends a user-info request, whose reply is parsed into
 * curUserInfo and passed through the handler to initData; initData fills the views and, for counts
 * above zero, requests one note and one video. Those replies land in notesList and videosList and
 * return through the handler to refreshNote and refreshVideo. Pull-to-refresh repeats the chain,
 * with isLoading telling later steps to stop the spinner, and clicks open list, chat, image and
 * web screens or send follow and friend requests.
 */
package com.dev.yqx.activity;

import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pridetra.common.Callback.DataCallback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.y;

public class MyDetailTeacherActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Holds the note maps from the last notes reply; refreshNote reads only index 0. It is
	 * replaced whole on each reply and becomes null if the reply has no data entry, which
	 * refreshNote treats as no notes.
	 */
	private List<Map<String, Object>> notesList = new ArrayList<Map<String,Object>>();
	/**
	 * Videos from the last reply; a reply without a data key keeps the earlier list, so
	 * refreshVideo can still show it.
	 */
	private List<Video> videosList = new ArrayList<Video>();
	/**
	 * Shared by most onClick branches; each branch assigns a new Intent before starting an
	 * activity.
	 */
	private Intent intent;
	private TextView tvVideotitle;
	private TextView tvVideoplay;
	
	private MyTopTitleLayout titleLayout;
	private LinearLayout morePost,moreVideo,lytNote,lytFans,lytFocus,lytVideo,lytVideonull,lytCourse,lytInfo,lytVideocontent;

	private TextView tvName,tvHeadtitle,tvLocation,tvSchool,tvNull,tvCourse,tvInfo,tvId;
	private TextView tvTNotenum,tvTVideonum,tvTFansnum,tvTFocusnum,tvTnotenum,tvTvideonum,tvNotecontent;
	private ImageView ivNoteimage;
	
	private NoScrolGridView gvNoteImage;
	
	private CircleImageView civHeadImage;
	private Button btnAttention,btnAddContact;
	private ImageView ivVideoimage;
	/**
	 * userId is the id the profile is loaded for and is reused by pull-to-refresh; target is the
	 * launch source, compared with "nearby" to choose between own-profile and other-user wording
	 * and buttons.
	 */
	private String userId,target;
	
	/**
	 * Upper bounds in pixels for the single note image; refreshNote clamps each side on its own,
	 * so the ratio is not kept: 1024x300 becomes 700x300.
	 */
	private int maxWidth = 700;
	private int maxHeight = 400;
	
	/**
	 * Set by a pull-to-refresh and cleared, together with the spinner, by the next notes reply,
	 * request error or initData run.
	 */
	private boolean isLoading = false;
	
	/**
	 * Starts empty and is replaced by the parsed server copy on each user-info reply; the views
	 * and the later requests all read this object.
	 */
	private UserInfo curUserInfo = new UserInfo();
	
	private SwipeRefreshLayout refreshView;
	
	/**
	 * Message codes for the handler; GET_NOTES_ERROR is also sent when the user-info request
	 * fails, since both cases only need the spinner stopped.
	 */
	private final static int GET_NOTES_SUCCESS = 0;
	private final static int GET_USERINFO_SUCCESS = 1;
	private final static int ATTENTION_FRIEND_SUCCESS = 2;
	private final static int GET_VIDEOS_SUCCESS = 3;
	private final static int GET_NOTES_ERROR = 4;
	
	/**
	 * Created on the UI thread with the default constructor, so its messages are handled there;
	 * the network callbacks post here instead of touching views themselves.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case GET_USERINFO_SUCCESS:
				// 更新View数据
				initData();
				
				break;
			case GET_NOTES_SUCCESS:
				refreshNote();
				
				// 停止加载状态
				refreshView.setRefreshing(false);
				isLoading = false;
				break;
			case GET_VIDEOS_SUCCESS:
				refreshVideo();
				break;
			case ATTENTION_FRIEND_SUCCESS:
				// msg.obj is the operateFlag string from attentionFriend; A means the follow was
				// added and R that it was removed, and the button image swaps to the opposite
				// action.
				String operateFlag= msg.obj.toString();
				if("A".equals(operateFlag)){
					ToastUtil.showMessageForCenterShort("添加关注成功");
					btnAttention.setBackground(getResources().getDrawable(R.drawable.cancel_attention));
				}else if("R".equals(operateFlag)){
					ToastUtil.showMessageForCenterShort("取消关注成功");
					btnAttention.setBackground(getResources().getDrawable(R.drawable.attention));
				}
				break;
			case GET_NOTES_ERROR:
				refreshView.setRefreshing(false);
				isLoading = false;
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my_detail_teacher);
		
		Intent intent=getIntent();  
		target = intent.getStringExtra("target");
		// Only a "nearby" launch reads the userId extra; any other launch, including one with no
		// target, shows the logged-in user.
		if(target != null && "nearby".equals(target)){//getting target is nearby
			userId=intent.getStringExtra("userId");
		}else {
			userId = UserInfo.getInstance().getUserId();
		}
		
		// The reply reaches initData through the handler, which cannot run until onCreate returns,
		// so initView has found the views before initData uses them.
		getUserInfo(userId) ;
		
		initView();
		
		initListener();
	}
	
	@Override
	protected void initView() {
		titleLayout = (MyTopTitleLayout) findViewById(R.id.detail_teacher_main_title);
		morePost = (LinearLayout) findViewById(R.id.mydetail_t_morepost);
		moreVideo = (LinearLayout) findViewById(R.id.mydetail_t_morevideo);
		lytNote = (LinearLayout) findViewById(R.id.mydetail_lyt_t_note);
		lytFans = (LinearLayout) findViewById(R.id.mydetail_lyt_t_fans);
		lytFocus = (LinearLayout) findViewById(R.id.mydetail_lyt_t_focus);
		lytVideo = (LinearLayout) findViewById(R.id.mydetail_lyt_t_video);
		lytVideocontent = (LinearLayout) findViewById(R.id.mydetail_video_lyt_content);
		tvName = (TextView) findViewById(R.id.mydetail_t_tv_name);
		tvHeadtitle = (TextView) findViewById(R.id.mydetail_t_title_1);
		tvLocation = (TextView) findViewById(R.id.mydetail_t_title_2);
		tvSchool = (TextView) findViewById(R.id.mydetail_t_title_3);
		tvNull = (TextView) findViewById(R.id.mydetail_t_null_content);
		lytVideonull = (LinearLayout) findViewById(R.id.mydetail_t_null_video);
		lytCourse = (LinearLayout) findViewById(R.id.tdetail_lyt_course);
		lytInfo = (LinearLayout) findViewById(R.id.tdetail_lyt_info);
		tvId = (TextView) findViewById(R.id.tdetail_tv_id);
		tvCourse = (TextView) findViewById(R.id.tdetail_tv_course);
		tvInfo = (TextView) findViewById(R.id.tdetail_tv_info);
		tvTNotenum = (TextView) findViewById(R.id.mydetail_t_note_num);
		tvTVideonum = (TextView) findViewById(R.id.mydetail_t_video_num);
		tvTFansnum = (TextView) findViewById(R.id.mydetail_t_fans_num);
		tvTFocusnum = (TextView) findViewById(R.id.mydetail_t_foucs_num);
		tvTnotenum = (TextView) findViewById(R.id.mydetail_t_title_notenum);
		tvTvideonum = (TextView) findViewById(R.id.mydetail_t_title_videonum);
		tvVideotitle = (TextView) findViewById(R.id.mydetail_t_video_title);
		tvVideoplay = (TextView) findViewById(R.id.mydetail_t_video_playnum);
		tvNotecontent= (TextView) findViewById(R.id.mydetail_t_note_content);
		ivNoteimage= (ImageView) findViewById(R.id.mydetail_t_note_image);
		ivVideoimage = (ImageView) findViewById(R.id.mydetai_item_choice_item_photo);
		
		gvNoteImage = (NoScrolGridView)findViewById(R.id.mydetail_t_note_image_gv);
		
		civHeadImage = (CircleImageView) findViewById(R.id.mydetail_t_civ_headimage);
		btnAttention = (Button) findViewById(R.id.mydetail_t_btn_attention);
		btnAddContact = (Button) findViewById(R.id.mydetail_t_add_contact);
		refreshView = (SwipeRefreshLayout) findViewById(R.id.my_detail_teacher_main_content);

		// Notes and video start in the empty state; refreshNote and refreshVideo switch to the
		// content views only when a reply has at least one entry.
		this.morePost.setVisibility(View.GONE);
		this.tvNotecontent.setVisibility(View.GONE);
		this.tvNull.setVisibility(View.VISIBLE);
		this.lytVideocontent.setVisibility(View.GONE);
		this.moreVideo.setVisibility(View.GONE);
		this.lytVideonull.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		// 帖子信息
		if (curUserInfo.getNoteNum() > 0) {
			getNotesThread();
		}
		// 视频信息
		if (curUserInfo.getVideoNum() > 0) {
			getVideo();
		}

		// Follow and contact buttons are shown only for another user's profile; friendFlag 1 turns
		// the contact button into a chat entry, matching the branch in onClick.
		if (target != null && "nearby".equals(target)) {
			if ("1".equals(this.curUserInfo.getFriendFlag())) {
				this.btnAddContact.setText("与TA聊天");
			} else {
				this.btnAddContact.setText(this.getString(R.string.add_contact));
			}
			btnAttention.setVisibility(View.VISIBLE);
			btnAddContact.setVisibility(View.VISIBLE);
		}

		tvName.setText(this.curUserInfo.getUserNm());
		tvHeadtitle.setText(this.curUserInfo.getTitle() == null ? "" : this.curUserInfo.getTitle());
		String area1 = curUserInfo.getArea1();
		String area2 = curUserInfo.getArea2();
		// Null or empty area parts become empty strings; the location shows only when area2 is
		// set, so A and B give A-B, while an empty area1 with B gives -B.
		if (TextUtils.isEmpty(area1)) {
			area1 = "";
		}
		if (TextUtils.isEmpty(area2)) {
			area2 = "";
		}
		tvLocation.setText(TextUtils.isEmpty(area2) ? "" : area1 + "-" + area2);
		tvSchool.setText(this.curUserInfo.getSchool() == null ? "" : this.curUserInfo.getSchool());

		tvTnotenum.setText("(" + this.curUserInfo.getNoteNum() + ")");
		tvTNotenum.setText(String.valueOf(this.curUserInfo.getNoteNum()));
		tvTVideonum.setText(String.valueOf(this.curUserInfo.getVideoNum()));
		tvTvideonum.setText("(" + String.valueOf(this.curUserInfo.getVideoNum()) + ")");
		tvTFansnum.setText(String.valueOf(this.curUserInfo.getFansNum()));
		tvTFocusnum.setText(String.valueOf(this.curUserInfo.getFoucsNum()));

		titleLayout.setTitleText("老师详情");
		tvId.setText(this.curUserInfo.getUserId());
		// The course and intro rows hide only for null values; an empty string still shows the
		// row.
		if (this.curUserInfo.getGoodats() != null) {
			tvCourse.setText(this.curUserInfo.getGoodats());
			lytCourse.setVisibility(View.VISIBLE);
		} else {
			lytCourse.setVisibility(View.GONE);
		}
		if (this.curUserInfo.getRemark() != null) {
			tvInfo.setText(this.curUserInfo.getRemark());
			lytInfo.setVisibility(View.VISIBLE);
		} else {
			lytInfo.setVisibility(View.GONE);
		}
		// Any focusFlag other than 1 or 0 leaves the button background as it was.
		String focusFlag = this.curUserInfo.getFocusFlag();
		if ("1".equals(focusFlag)) {
			btnAttention.setBackground(getResources().getDrawable(R.drawable.cancel_attention));
		} else if ("0".equals(focusFlag)) {
			btnAttention.setBackground(getResources().getDrawable(R.drawable.attention));
		}

		// FileRequest turns the avatar uid into a URL; with no uid the bundled placeholder photo
		// is shown.
		if (!TextUtils.isEmpty(this.curUserInfo.getAvatarUid())) {
			y.image().displayImage(FileRequest.parserImageUrl(this.curUserInfo.getAvatarUid()), civHeadImage);
		} else {
			civHeadImage.setImageResource(R.drawable.my_photo);
		}
		// The avatar is wired once the loaded user has an avatar id.
		if(curUserInfo.getAvatarUid() !=null){
			civHeadImage.setOnClickListener(this);
		}
		// Ends a pull-to-refresh here as well, so the spinner stops even when the user has no
		// notes to reload.
		if (isLoading) {
			refreshView.setRefreshing(false);
			isLoading = false;
		}

	}
	
	@Override
	protected void initListener() {
		refreshView.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// 加载监听器
		refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Marks the refresh so the next initData or notes reply stops the spinner;
				// reloading user info also reloads notes and video through initData.
				isLoading = true;
				getUserInfo(userId);
			}
		});

		// All clickable views share this activity as listener, and onClick tells them apart by
		// view id.
		titleLayout.getLeftImage().setOnClickListener(this);
		morePost.setOnClickListener(this);
		btnAttention.setOnClickListener(this);
		btnAddContact.setOnClickListener(this);
		lytNote.setOnClickListener(this);
		moreVideo.setOnClickListener(this);
		lytFans.setOnClickListener(this);
		lytFocus.setOnClickListener(this);
		lytVideo.setOnClickListener(this);
		ivVideoimage.setOnClickListener(this);
		
	}
	
	/**
	 * Posts a user-info request for the given id; on success the data map becomes a UserInfo and
	 * GET_USERINFO_SUCCESS leads to initData, while a conversion exception is only logged. On
	 * error it shows a toast and sends GET_NOTES_ERROR to stop the refresh spinner.
	 */
	public void getUserInfo(String userId){
		UserRequest user = UserRequest.getUserInfo();
		user.setUserId(userId);
		
		HttpUtil.post(user, new DataCallback<Map<String,Object>>() {

			@Override
			public void onSuccess(Map<String, Object> response) {
				
				try {
					Map<String,Object> map = (Map<String, Object>) response.get("data");
					
					curUserInfo = JsonUtil.mapToObject(map, UserInfo.class) ;
					handler.obtainMessage(GET_USERINFO_SUCCESS).sendToTarget();
				} catch (Exception e) {
					Log.e(e.getMessage(), e);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtil.showMessageForCenterShort(ex.getMessage());
				Log.e(ex.getMessage(), ex);
				handler.obtainMessage(GET_NOTES_ERROR).sendToTarget();
			}
		});
	}
	
	/**
	 * 获取某个帖子详情, 此异步线程进行帖子信息获取, 图片在请求返回时绑定即可
	 */
	private void getNotesThread() {
		// Asks for page 1, page size 1, of the loaded user's notes with flag M, so one note is
		// requested for the preview.
		UserRequest noteRequest = UserRequest.getNotes();
		noteRequest.setUserId(curUserInfo.getUserId());
		noteRequest.setFlag("M");
		noteRequest.setPageSize(1);
		noteRequest.setPageNo(1);
		HttpUtil.post(noteRequest, new DataCallback<Map<String, Object>>() {
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtil.showMessageForCenterShort(ex.getMessage());
				handler.obtainMessage(GET_NOTES_ERROR).sendToTarget();
			}
			
			public void onSuccess(Map<String, Object> response) {
				// The data entry is stored without checks and the success message is sent either
				// way.
				notesList = (List<Map<String, Object>>) response.get("data");
				
				handler.obtainMessage(GET_NOTES_SUCCESS).sendToTarget();
			}
		});
	}

	/**
	 * Fetches page 1, size 1, of the loaded user's videos and maps the data list to Video objects;
	 * GET_VIDEOS_SUCCESS is sent even when the reply had no data key, and errors only show a
	 * toast.
	 */
	private void getVideo() {
		VideoRequest userVideos = VideoRequest.getUserVideos();
		userVideos.setUserId(curUserInfo.getUserId());
		userVideos.setPageNo(1);
		userVideos.setPageSize(1);
		HttpUtil.post(userVideos, new DataCallback<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> response) {
				if (response.containsKey("data"))
					videosList = JsonUtil.listMapToObject((List<Map<String, Object>>) response.get("data"), Video.class);
				handler.obtainMessage(GET_VIDEOS_SUCCESS).sendToTarget();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtil.showMessageForCenterShort(ex.getMessage());
			}
		});
	}
	
	//添加好友
	private void addFriend() {
		// Sends a friend request from the logged-in user to the profile user; success only shows a
		// toast and leaves friendFlag unchanged, so the button keeps its add wording until user
		// info is reloaded.
		MyContactRequest contact = MyContactRequest.addFriend();
		contact.setUserId(UserInfo.getInstance().getUserId());
		contact.setFriendId(this.curUserInfo.getUserId());
		HttpUtil.post(contact, new DataCallback<Map<String, Object>>() {

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtil.showMessageForCenterShort(ex.getMessage());
			}

			@Override
			public void onSuccess(Map<String, Object> response) {
				ToastUtil.showMessageForCenterShort("添加好友申请成功，等待好友确认");
			}
		});
	}
	
	// 关注取消关注
	private void attentionFriend() {
		// When no user is logged in, only the login screen opens. Otherwise the request toggles
		// following, and the server's operateFlag decides which toast and button image follow.
		if (checkLogin()){
		MyContactRequest contact = MyContactRequest.attentionFriend();
		contact.setUserId(UserInfo.getInstance().getUserId());
		contact.setOnUserId(this.curUserInfo.getUserId());
		HttpUtil.post(contact, new DataCallback<Map<String, Object>>() {

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

				ToastUtil.showMessageForCenterShort(ex.getMessage());

			}

			@Override
			public void onSuccess(Map<String, Object> response) {
				// Expects data.operateFlag in the reply; it travels to the handler as msg.obj.
				Map<String, Object> object = ((Map<String, Object>) response.get("data"));
				String operateFlag = object.get("operateFlag").toString();

				handler.obtainMessage(ATTENTION_FRIEND_SUCCESS, operateFlag).sendToTarget();
			}
		});
		}
	}
		
		
	@Override
	public void onClick(View v) {
		// Notes and more-post share one branch, as do video and more-video; the list screens get
		// the profile user's id, and a nearby launch switches titles to the other-user wording.
		switch (v.getId()) {
		case R.id.mydetail_lyt_t_note:
		case R.id.mydetail_t_morepost:
			intent = new Intent();
			intent.setClass(this, MyNotesActivity.class);
			if(target != null && "nearby".equals(target)){//getting target is nearby
				intent.putExtra("title", "TA的帖子");
			}else {
				intent.putExtra("title", "我的帖子");
			}
			intent.putExtra("userId", this.curUserInfo.getUserId());
			intent.putExtra("flag", "M");
			startActivity(intent);
			break;
		case R.id.mydetail_lyt_t_video:
		case R.id.mydetail_t_morevideo:
			intent = new Intent(this, MyVideoActivity.class);
			intent.putExtra("userId", this.curUserInfo.getUserId());
			startActivity(intent);
			break;
		case R.id.mydetail_lyt_t_fans:
			intent = new Intent(this, MyAttentionActivity.class);
			if (target != null && "nearby".equals(target)) {// getting target is
															// nearby
				intent.putExtra("title", "tafans");
			} else {
				intent.putExtra("title", "myfans");
			}
			intent.putExtra("userId", this.curUserInfo.getUserId());
			startActivity(intent);

			break;
		case R.id.mydetail_lyt_t_focus:
			intent = new Intent(this, MyAttentionActivity.class);
			if (target != null && "nearby".equals(target)) {// getting target is
															// nearby
				intent.putExtra("title", "tafocus");
			} else {
				intent.putExtra("title", "myfocus");
			}
			intent.putExtra("userId", this.curUserInfo.getUserId());
			startActivity(intent);

			break;
		// Opens the first video's note detail page in ViewWebActivity; the URL is the server base
		// URL, the note detail path, its noteId and noteType V. Nothing happens while no video
		// list has loaded.
		case R.id.mydetai_item_choice_item_photo:			if (videosList != null && videosList.size() > 0) {
				String url = AppConstant.REQUEST_SERVER_URL + NoteRequest.REQUEST_NOTE_DETAIL
						+ "?noteId=" + videosList.get(0).getNoteId() + "&noteType=V";
				Intent intent = new Intent(this, ViewWebActivity.class);
				intent.putExtra("title", this.getString(R.string.view_web_tv_title));
				intent.putExtra("loadUrl", url);
				startActivity(intent);
			}
			break;
		case R.id.mydetail_t_civ_headimage:
			intent = new Intent(this,ImageViewActivity.class);
			// String.valueOf would turn a null uid into text, but initData sets this listener only
			// when the uid is non-null.
			String uri = FileRequest.parserImageUrl(String.valueOf(this.curUserInfo.getAvatarUid()));
			intent.putExtra("uri", uri);
			this.startActivity(intent);
			break;
		case R.id.mydetail_t_btn_attention:
			attentionFriend();
			break;
		case R.id.mydetail_t_add_contact:
			// Works only after login; friendFlag 1 opens a chat with both users' avatars and the
			// online flag, otherwise a friend request is sent.
			if (checkLogin()) {
				if ("1".equals(this.curUserInfo.getFriendFlag())) {
					intent = new Intent(this, MyChattingActivity.class);
					intent.putExtra("userId", this.curUserInfo.getUserId());
					String userNm = this.curUserInfo.getUserNm();
					intent.putExtra("userNm", userNm);
					intent.putExtra("sendAvatarUid", UserInfo.getInstance().getAvatarUid());
					intent.putExtra("avatarUid", this.curUserInfo.getAvatarUid());
					intent.putExtra("onlineFlag", this.curUserInfo.getOnlineFlag());
					this.startActivity(intent);
				} else {
					addFriend();
				}
						
			}
			break;
		// Id of the title layout's left image, whose listener initListener sets; tapping it closes
		// the screen.
		case R.id.my_title_image:
			this.finish();
			break;
		default:
			break;
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back finishes the activity and returns false, so super.onKeyDown is not called for it.
        case KeyEvent.KEYCODE_BACK:
        	this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
	 * 刷新帖子信息
	 */
	private void refreshNote() {
		// Shows only the first note; with none, the empty-note placeholder comes back.
		if (this.notesList != null && this.notesList.size() > 0) {
			Map<String, Object> note = this.notesList.get(0);
			String noteDesc = note.get("noteDesc").toString();
			
			this.tvNotecontent.setText(noteDesc);
			
			String resourceFlag = note.get("resourceFlag").toString();
			// resourceFlag 1 means the note has a resources list: one entry fills the single image
			// view and more than one fill the grid, while audio entries, found by audio/ in their
			// URL, are left out in both cases.
			if ("1".equals(resourceFlag)) {
				List<Map<String, Object>> resourceMap = (List<Map<String, Object>>) note.get("resources");
				if (resourceMap.size() == 1) {
					Map<String, Object> map = resourceMap.get(0);
					String uri = FileRequest.parserImageUrl(map.get("resourceUid"));
					if (!TextUtils.isEmpty(uri) && (uri.indexOf("audio/") != -1)) {
						//音频,不做任何处理
					} else {
						// sizeX and sizeY may arrive as decimal text, so only the part before the
						// dot is parsed; 1024.0 gives 1024, which then clamps to maxWidth 700.
						String xStr = map.get("sizeX").toString();
						int sizeX =xStr.indexOf(".")>-1?Integer.parseInt(xStr.substring(0, xStr.indexOf("."))):Integer.parseInt(xStr);
						
						String yStr = map.get("sizeY").toString();
						int sizeY = yStr.indexOf(".")>-1?Integer.parseInt(yStr.substring(0, yStr.indexOf("."))):Integer.parseInt(yStr);
						
						int imgWidth = sizeX > maxWidth ? maxWidth : sizeX;
						int imgHeight = sizeY > maxHeight ? maxHeight : sizeY;
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgHeight);
						params.leftMargin = 25;
						params.bottomMargin = 12;
						this.ivNoteimage.setLayoutParams(params);
						this.ivNoteimage.setVisibility(View.VISIBLE);
						y.image().displayImage(uri, ivNoteimage);
					}
				} else if (resourceMap.size() > 1) {
					List<Map<String, Object>> resourceList = new ArrayList<Map<String, Object>>();
					for (Map<String, Object> map : resourceMap) {
						String uri = FileRequest.parserImageUrl(map.get("resourceUid"));
						if(!TextUtils.isEmpty(uri) && (uri.indexOf("audio/")!=-1)){
							//音频,不做任何处理
						} else {
							resourceList.add(map);
						}
						
					}
					// Only the non-audio resources reach the adapter, so a note with two images
					// and one audio file shows a two-cell grid.
					HomeImgGridItemAdapter gridItemAdapter = new HomeImgGridItemAdapter(this, resourceList);
					gvNoteImage.setAdapter(gridItemAdapter);
					
					gvNoteImage.setVisibility(View.VISIBLE);
				}

			} else {
				this.ivNoteimage.setVisibility(View.GONE);
				this.gvNoteImage.setVisibility(View.GONE);
			}
			
			this.morePost.setVisibility(View.VISIBLE);
			this.tvNotecontent.setVisibility(View.VISIBLE);
			this.tvNull.setVisibility(View.GONE);
		} else {
			this.morePost.setVisibility(View.GONE);
			this.tvNotecontent.setVisibility(View.GONE);
			this.tvNull.setVisibility(View.VISIBLE);
		}
	}
    
	private void refreshVideo() {
		Log.d("videoList="+videosList);
		// Shows the first video's cover, title and play count, so 12 plays reads 已播放12次; with no
		// videos the empty-video placeholder is shown instead.
		if (this.videosList != null && this.videosList.size() > 0) {
			Video video = videosList.get(0);
			if (!TextUtils.isEmpty(video.getImgUrl())) {
				y.image().displayImage(video.getImgUrl(), ivVideoimage);
			}
			this.tvVideotitle.setText(video.getTitle() == null ? "" : video.getTitle());
			String str = "已播放" + video.getPlayTimes() + "次";
			this.tvVideoplay.setText(str);
			this.lytVideocontent.setVisibility(View.VISIBLE);
			this.moreVideo.setVisibility(View.VISIBLE);
			this.lytVideonull.setVisibility(View.GONE);
		} else {
			this.lytVideocontent.setVisibility(View.GONE);
			this.moreVideo.setVisibility(View.GONE);
			this.lytVideonull.setVisibility(View.VISIBLE);
		}

	}
    
    public boolean checkLogin() {
		// Opens LoginActivity and returns false when the cached client status is
		// STATUS_LOGIN_FALSE; callers skip their action on false.
		if (CacheBean.getClient().getStatus() == BaseVFragment.STATUS_LOGIN_FALSE) {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			return false;
		} else {
			return true;
		}
	}
}
