package com.dev.yqx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.libs.utils.JsonUtil;
import com.dev.yqx.CacheBean;
import com.dev.yqx.R;
import com.dev.yqx.activity.MainActivity;
import com.dev.yqx.activity.MyAttentionActivity;
import com.dev.yqx.activity.MyChatRecordActivity;
import com.dev.yqx.activity.MyCollectActivity;
import com.dev.yqx.activity.MyContactActivity;
import com.dev.yqx.activity.MyDetailActivity;
import com.dev.yqx.activity.MyMessageActivity;
import com.dev.yqx.activity.MyModifyActivity;
import com.dev.yqx.activity.MyNotesActivity;
import com.dev.yqx.activity.HomePublishActivity;
import com.dev.yqx.common.BaseVFragment;
import com.dev.yqx.entity.UserInfo;
import com.dev.yqx.http.FileRequest;
import com.dev.yqx.http.UserRequest;
import com.dev.yqx.ui.activity.MyActActivity;
import com.dev.yqx.utils.HttpUtil;

import java.util.Map;

import org.pridetra.common.Callback;
import org.pridetra.common.utils.Log;
import org.pridetra.common.utils.ToastUtil;
import org.pridetra.y;

/**
 * 我的界面
 */
public class MyFragment extends BaseVFragment implements View.OnClickListener
{
    private static MyFragment instance;

    /** 系统消息 未读消息数量TextView */
    private TextView tvUnread;

    private TextView tvUsername, tvPost, tvModify;

    private LinearLayout myDetail, myContact, myMessage, myChat, llComment,
            llCollect, llAttention, myAct;

    private TextView tvProvince, tvCity;

    private ImageView ivPhoto;

    /**
     * 单例实现
     * 
     * @return MyFragment
     */
    public synchronized static MyFragment getInstance()
    {
        if(instance == null)
        {
            instance = new MyFragment();
        }
        return instance;
    }

    /** 销毁实例 */
    public static void releaseInstance()
    {
        instance = null;
    }

    /** 主页面指针 */
    MainActivity mainActivity;

    /**
     * @return MyFragment
     */
    public static MyFragment newInstance()
    {
        MyFragment tabMyFragment = new MyFragment();
        return tabMyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_my, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState); // 必须加
        mainActivity = (MainActivity)getActivity();
        initView();
        initListener();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        // 加载状态为0时不响应点击
        if(loadStatus()==STATUS_LOGIN_FALSE)
        {
            return;
        }
        switch(v.getId())
        {
        // 聊天记录
        case R.id.my_chat_record_ll:
            intent = new Intent();
            intent.setClass(getActivity(), MyChatRecordActivity.class);
            startActivity(intent);
            break;
        // 我的帖子
        case R.id.my_ll_comment:
            intent = new Intent();
            intent.setClass(getActivity(), MyNotesActivity.class);
            intent.putExtra("title", "我的帖子");
            intent.putExtra("flag", "M");
            startActivity(intent);
            break;
        // 我的收藏
        case R.id.my_ll_collect:
            intent = new Intent();
            intent.setClass(getActivity(), MyCollectActivity.class);
            intent.putExtra("title", "我的收藏");
            intent.putExtra("flag", "S");
            startActivity(intent);
            break;
        // 我的关注
        case R.id.my_ll_attention:
            intent = new Intent();
            intent.setClass(getActivity(), MyAttentionActivity.class);
            intent.putExtra("title", "myfocus");
            intent.putExtra("userId", UserInfo.getInstance().getUserId());
            startActivity(intent);
            break;

        // 我的详情
        case R.id.my_lyt_desc:
            intent = new Intent();
            intent.setClass(getActivity(), MyDetailActivity.class);
            startActivity(intent);
            break;

        // 我的联系方式
        case R.id.my_ll_contact:
            intent = new Intent();
            intent.setClass(getActivity(), MyContactActivity.class);
            startActivity(intent);
            break;

        // 我的消息
        case R.id.my_ll_message:
            intent = new Intent();
            intent.setClass(getActivity(), MyMessageActivity.class);
            tvUnread.setVisibility(View.GONE);
            mainActivity.refreshRedDot(0);
            mainActivity.unreadNum=0;
            startActivity(intent);
            break;
          
        // 参与的活动
        case R.id.my_lyt_act:
            intent = new Intent();
            intent.setClass(getActivity(), MyActActivity.class);
            startActivity(intent);
            break;
            
            
        case R.id.my_title_tv_post:
            intent=new Intent();
            intent.setClass(getActivity(), HomePublishActivity.class);
            getActivity().startActivityForResult(intent, 1004);
            break;
            
            
        case R.id.my_title_tv_modify:
            intent=new Intent();
            intent.setClass(getActivity(), MyModifyActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    public void loadData()
    {
        // 省，地区
        String area1 = "", area2 = "";
        if(!TextUtils.isEmpty(UserInfo.getInstance().getArea1()))
        {
            area1 =UserInfo.getInstance().getArea1();
        }
        if(!TextUtils.isEmpty(UserInfo.getInstance().getArea2()))
        {
            area2 = UserInfo.getInstance().getArea2();
        }
        if(tvUsername!=null && !TextUtils.isEmpty(UserInfo.getInstance().getUserNm()))
        {
            tvUsername.setText(UserInfo.getInstance().getUserNm());
        }
        else if(tvUsername!=null)
        {
            tvUsername.setText(getString(R.string.unlogin));
        }

        if(tvProvince!=null)
        {
            tvProvince.setText(area1);
        }
        if(tvCity!=null)
        {
            tvCity.setText(area2);
        }
        //消息记录
        if(mainActivity!=null)
        {
            refreshUnread(mainActivity.unreadNum);
        }
        //加载头像
        if(ivPhoto!=null && !TextUtils.isEmpty(UserInfo.getInstance().getAvatarUid()))
        {
            y.image().displayImage(FileRequest.parserImageUrl(UserInfo.getInstance().getAvatarUid()),ivPhoto);
        }
        else if(ivPhoto!=null)
        {
            ivPhoto.setImageResource(R.drawable.my_photo);
        }
    }

    @Override
    protected void initView()
    {
        tvPost = (TextView)getView().findViewById(R.id.my_title_tv_post);
        tvModify = (TextView)getView().findViewById(R.id.my_title_tv_modify);
        
        ivPhoto = (ImageView)getView().findViewById(R.id.my_desc_iv_photo);
        
        tvUsername = (TextView)getView().findViewById(R.id.my_desc_tv_name);
        tvProvince = (TextView)getView().findViewById(R.id.my_desc_tv_province);
        tvCity = (TextView)getView().findViewById(R.id.my_desc_tv_city);

        tvUnread = (TextView)getView().findViewById(R.id.msg_unread_number);
        tvUnread.setVisibility(View.GONE);
        myChat = (LinearLayout)getView().findViewById(R.id.my_chat_record_ll);
        llComment = (LinearLayout)getView().findViewById(R.id.my_ll_comment);
        llCollect = (LinearLayout)getView().findViewById(R.id.my_ll_collect);
        llAttention = (LinearLayout)getView().findViewById(R.id.my_ll_attention);
        myDetail = (LinearLayout)getView().findViewById(R.id.my_lyt_desc);
        myContact = (LinearLayout)getView().findViewById(R.id.my_ll_contact);
        myMessage = (LinearLayout)getView().findViewById(R.id.my_ll_message);
        myAct = (LinearLayout)getView().findViewById(R.id.my_lyt_act);
    }

    @Override
    protected void initData()
    {
        loadData();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yqx.my.broadcast");
       
    }

    @Override
    protected void initListener()
    {
        tvPost.setOnClickListener(this);
        tvModify.setOnClickListener(this);
        myChat.setOnClickListener(this);
        llCollect.setOnClickListener(this);
        llComment.setOnClickListener(this);
        llAttention.setOnClickListener(this);
        myDetail.setOnClickListener(this);
        myContact.setOnClickListener(this);
        myMessage.setOnClickListener(this);
        myAct.setOnClickListener(this);
    }
    
    /** 获取个人信息成功 */
    private static final int GET_USERINFO_SUCCESS = 0;

    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
            case GET_USERINFO_SUCCESS:
                // 保存用户信息成功，刷新列表
                initData();
                break;
            default:
                break;
            }
        };
    };
    
    /** 获得用户信息 */
    public void getUserInfo()
    {

        UserRequest userRequest = UserRequest.getUserInfo();
        userRequest.setUserId(CacheBean.getClient().getUserId());
        HttpUtil.post(userRequest,
                new Callback.DataCallback<Map<String, Object>>()
                {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Map<String, Object> result)
                    {
                        try
                        {

                            Map<String, Object> data = (Map<String, Object>)result.get(
                                    "data");
                            // 用户实例化对象不为空，先清除缓存，再生成新实例对象

                            if(UserInfo.getInstance() != null)
                            {
                                UserInfo.releaseInstance();
                            }
                            UserInfo.releaseInstance();
                            UserInfo.registerInstance(JsonUtil.mapToObject(data,
                                    UserInfo.class));
                            handler.obtainMessage(GET_USERINFO_SUCCESS).sendToTarget();
                        }
                        catch (Exception e)
                        {
                            Log.e(e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback)
                    {

                        ToastUtil.showMessageForCenterShort(ex.getMessage());
                        Log.e(ex.getMessage(), ex);

                    }

                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
        case LOGIN_REQUEST_CODE:
            if(resultCode == Activity.RESULT_OK)
            {
                // 登陆成功 ,重新获取用户信息 
                if(UserInfo.getInstance().getUserId()==null)
                {
                   getUserInfo();
                }
                // 初始化页面，刷新版面
                initData();
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * 刷新消息列表，显示新消息的条数
     */

    public void refreshUnread(int unreadNum)
    {
       

        if(unreadNum > 0)
        { // 显示未读消息条数
            
            tvUnread.setText(String.valueOf(unreadNum));
            tvUnread.setVisibility(View.VISIBLE);
        }
        else
        {
            tvUnread.setVisibility(View.GONE);
        }
    }
    

}
